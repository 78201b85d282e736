/*
 * Opens ConditionDetailsActivity with a condition name in the "condition" extra and checks what
 * the screen shows in three cases: a condition with medicines, a known condition without any, and
 * a name the activity does not know.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConditionDetailsTest {
    private ConditionDetailsActivity activity;

    /**
     * The idle lets anything posted during setup finish before the views are read.
     */
    private void start(String condition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConditionDetailsActivity.class)
                .putExtra("condition", condition);
        activity = Robolectric.buildActivity(ConditionDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Reads a TextView's text as a String for the equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConditionsDetailsAndMedicines() {
        start("Common cold");
        // the location-settings task never completes here, and the screen is up regardless
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals("Common cold", text(R.id.tvTitle));
        assertEquals("A mild viral infection of the nose and throat. It usually clears by itself within a week or two.",
                text(R.id.tvOverview));
        // Symptoms are joined with ", ", and precautions are bullet lines separated by newlines.
        assertEquals("cough, sore throat, runny nose, sneezing, fatigue", text(R.id.tvSymptom));
        assertEquals("\u2022 rest and keep warm\n\u2022 drink plenty of fluids\n\u2022 wash your hands often\n"
                + "\u2022 cover coughs and sneezes", text(R.id.tvPrecaution));
        assertEquals("There is no cure; it clears by itself in about a week.\nRest and drink plenty of fluids.\n"
                + "A pain reliever eases aches and fever, saline spray a blocked nose and lozenges a sore throat.",
                text(R.id.tvTreatmentDescription));

        // Three medicine rows: the second row's title and drawable resource are checked, and the
        // last row's separator is hidden.
        RecyclerView medicines = activity.findViewById(R.id.rvMedicine);
        assertEquals(3, medicines.getChildCount());
        View second = medicines.getChildAt(1);
        assertEquals("saline nasal spray", ((TextView) second.findViewById(R.id.title)).getText().toString());
        ImageView image = second.findViewById(R.id.image);
        assertEquals(R.drawable.saline_nasal_spray, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, medicines.getChildAt(2).findViewById(R.id.separator).getVisibility());
        // Where-to-buy is shown when the list has medicines.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBuy).getVisibility());
    }

    @Test
    public void conditionWithoutMedicinesHidesWhereToBuy() {
        start("Pneumonia");
        // A known condition without medicines still gets an adapter, just an empty one, and
        // where-to-buy is hidden.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvMedicine)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvBuy).getVisibility());
    }

    @Test
    public void unknownConditionLeavesTheLayout() {
        start("Moonburn");
        assertEquals("Not available.", text(R.id.tvOverview));
        assertEquals("Not available.", text(R.id.tvSymptom));
        assertEquals("Not available.", text(R.id.tvPrecaution));
        assertEquals("Not available.", text(R.id.tvTreatmentDescription));
        // For an unknown name no adapter is set at all, and where-to-buy stays visible, unlike a
        // known condition with no medicines.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvMedicine)).getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBuy).getVisibility());
    }
}
