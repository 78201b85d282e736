/*
 * Drives the symptom-checker chat through its views in Robolectric. Helpers type into the input,
 * press buttons on the newest row and advance the main looper's clock so each bot reply appears
 * before the next assertion. The tests cover the full interview up to the ranked condition list,
 * replies to messages sent in quick succession, rejected and edited symptoms, and restarting. They
 * also cover how the premium flag locks or opens each condition row. Each test builds its activity
 * afresh through start(), which also sets the chatList field the row helpers read.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.chatbot.ChatMessage;
import com.pelneza.whealthkit.dialogs.PremiumUpgradeDialog;
import com.pelneza.whealthkit.fragments.ChatFragment;
import com.pelneza.whealthkit.helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Heading of the reply that carries the condition list.
     */
    private static final String DIAGNOSIS = "You may be suffering from one of the following conditions:";

    private ChatActivity activity;
    private ListView chatList;

    // what is due now (a dialog button's click), then one bot reply
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Sets the activity and chatList fields that every other helper reads, so it must run first in
     * each test. The idle lets the greeting show.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chatList = activity.findViewById(R.id.chatlist);
        idle();
    }

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
    }

    /**
     * Types into the input and presses send as a user would, then waits out one bot reply.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(R.id.msgtyped)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        idle();
    }

    /**
     * A ListView keeps children only for rows on screen, so the first visible position is
     * subtracted from the adapter position to get the child index. A row scrolled off screen gives
     * null.
     */
    private View row(int position) {
        return chatList.getChildAt(position - chatList.getFirstVisiblePosition());
    }

    private View lastRow() {
        return row(chatList.getCount() - 1);
    }

    private void click(int id) {
        lastRow().findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the newest message from the adapter rather than from a view, so it works even when
     * that row is not laid out.
     */
    private String lastText() {
        return ((ChatMessage) chatList.getItemAtPosition(chatList.getCount() - 1)).getText();
    }

    // greeting, name, age, gender, then "I have fever and a cough"
    private void interview() {
        start();
        send("Alex");
        send("30");
        click(R.id.btnMale);
        send("I have fever and a cough");
    }

    /**
     * The condition list sits inside the newest row as a RecyclerView of its own.
     */
    private RecyclerView diseases() {
        return lastRow().findViewById(R.id.rvDiseases);
    }

    private String diseaseText(int position, int id) {
        return ((TextView) diseases().getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void interviewListsConditionsSharingMostSymptomsFirst() {
        // Starts from the home screen, so the test also checks that the floating button opens the
        // chat.
        MainActivity main = AppHost.launchMain().get();
        main.findViewById(R.id.fab).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        start(chat);
        assertTrue(lastText().startsWith("Hello! I'm an automatic symptom checker"));
        send("Alex");
        assertEquals("How old are you, Alex?", lastText());
        send("30");
        assertEquals("Are you male or female?", lastText());
        // While the gender buttons are shown, the text input is disabled.
        assertFalse(activity.findViewById(R.id.msgtyped).isEnabled());
        // Kept before answering, because each later row moves the newest index.
        int genderRow = chatList.getCount() - 1;
        click(R.id.btnMale);
        assertTrue(lastText().startsWith("What concerns you most"));
        // the answered question's buttons no longer answer
        assertFalse(row(genderRow).findViewById(R.id.btnFemale).isEnabled());

        send("I have fever and a cough");
        assertEquals("Your symptoms are: fever, cough", lastText());
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.symptomAnswers).getVisibility());
        click(R.id.btnAddMore);
        assertEquals("What else would you like to report?", lastText());
        send("also a headache and chills");
        assertEquals("Your symptoms are: fever, cough, headache, chills", lastText());
        click(R.id.btnSubmit);

        // Expected order and labels for fever, cough, headache and chills. Only the first and last
        // percentages are checked, and only as the ranges 80 to 84 and 20 to 24.
        assertEquals(DIAGNOSIS, lastText());
        assertEquals(5, diseases().getChildCount());
        String[] titles = {"Influenza", "Pneumonia", "Sinusitis", "Strep throat", "Chickenpox"};
        String[] possibilities = {"High", "Medium", "Medium", "Low", "Low"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], diseaseText(i, R.id.title));
            assertEquals("Possibility: " + possibilities[i], diseaseText(i, R.id.tvSeverity));
        }
        assertTrue(diseaseText(0, R.id.tvPercent).matches("8[0-4]%"));
        assertTrue(diseaseText(4, R.id.tvPercent).matches("2[0-4]%"));
    }

    // Sends "Alex", then "30" before the first reply shows, and gives the rows after the greeting.
    private static List<String> twoQuickAnswers(View root) {
        // Both clicks run before any idle, so the second message goes out while the first reply is
        // still pending.
        for (String answer : new String[]{"Alex", "30"}) {
            ((EditText) root.findViewById(R.id.msgtyped)).setText(answer);
            root.findViewById(R.id.send_btn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView rows = root.findViewById(R.id.chatlist);
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip the greeting row.
        for (int i = 1; i < rows.getCount(); i++) {
            texts.add(((ChatMessage) rows.getItemAtPosition(i)).getText());
        }
        return texts;
    }

    @Test
    public void aSecondMessageBeforeTheReplyKeepsBothReplies() {
        // Both user messages come before both replies, and the replies answer the messages in
        // order.
        List<String> expected = Arrays.asList("Alex", "30", "How old are you, Alex?", "Are you male or female?");
        start();
        assertEquals(expected, twoQuickAnswers(activity.getWindow().getDecorView()));

        // the chat page, begun in a host of its own
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment's views at once, so the begin button can be found right
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commitNow();
        host.findViewById(R.id.begin).performClick();
        idle();
        assertEquals(expected, twoQuickAnswers(host.getWindow().getDecorView()));
    }

    @Test
    public void unknownSymptomAsksAgainAndKeepsEarlierOnes() {
        start();
        send("Alex");
        send("30");
        click(R.id.btnFemale);
        send("fever");
        click(R.id.btnAddMore);
        send("I feel strange");
        // Unrecognised text gets a request to enter it again, and the send button stays usable for
        // the retry.
        assertEquals("I don't think your input relating to medical symptoms! Please enter again!", lastText());
        assertTrue(activity.findViewById(R.id.send_btn).isEnabled());
        send("a cough too");
        // Fever, given before the rejected message, is kept, and cough is added after it.
        assertEquals("Your symptoms are: fever, cough", lastText());
    }

    @Test
    public void viewSymptomsRestatesCheckedOnesAndRestartBeginsAgain() {
        interview();
        click(R.id.btnViewSymptoms);
        // The dialog's checks reflect the symptoms found so far: fever and cough at rows 0 and 1
        // are checked, and headache at row 2 is not.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView symptoms = dialog.getListView();
        assertTrue(symptoms.isItemChecked(0) && symptoms.isItemChecked(1));
        assertFalse(symptoms.isItemChecked(2));
        // Checking row 2 and confirming adds headache to the restated list.
        symptoms.performItemClick(symptoms.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Your symptoms are: fever, cough, headache", lastText());

        click(R.id.btnSubmit);
        click(R.id.btnRestart);
        // Restart clears the history back to the single greeting row and re-enables typing.
        assertEquals(1, chatList.getCount());
        assertTrue(lastText().startsWith("Hello!"));
        assertTrue(activity.findViewById(R.id.msgtyped).isEnabled());
    }

    @Test
    public void withoutPremiumRowsAreLockedAndBuyGrantsNothing() {
        // a connected network, so payment() goes on to the billing service, which is unavailable here
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        interview();
        click(R.id.btnSubmit);
        View first = diseases().getChildAt(0);
        // Without premium, the top row shows its lock and its more button is disabled.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imvLock).getVisibility());
        assertFalse(first.findViewById(R.id.more).isEnabled());

        // The info icon opens the upgrade dialog. It is dismissed so that the next getLatestDialog
        // call only sees dialogs opened after this.
        activity.findViewById(R.id.imvInfo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpgradeDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.btnViewTreatments);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof PremiumUpgradeDialog);
        // Buying while the billing service is unreachable shows a connection message, closes the
        // upgrade dialog and leaves the premium flag false.
        premium.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection and try again.",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertFalse(premium.isShowing());
        // The network check still passes, so the connection message appears even though that check
        // succeeds.
        assertTrue(Utils.isNetworkAvailable(activity));
        assertFalse(Utils.getPremium(activity));
    }

    @Test
    public void withPremiumMoreOpensTheRowsCondition() {
        // The flag is set before the chat starts, because the info icon's visibility is checked
        // right after the interview.
        Utils.setPremium(RuntimeEnvironment.getApplication(), true);
        interview();
        assertEquals(View.GONE, activity.findViewById(R.id.imvInfo).getVisibility());
        click(R.id.btnSubmit);
        View first = diseases().getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.imvLock).getVisibility());
        assertTrue(first.findViewById(R.id.more).isEnabled());
        first.findViewById(R.id.more).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConditionDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The top row's title travels as the "condition" extra, the same key ConditionDetailsTest
        // puts on its intents.
        assertEquals("Influenza", started.getStringExtra("condition"));
    }
}
