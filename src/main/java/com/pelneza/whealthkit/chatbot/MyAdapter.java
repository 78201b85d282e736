/*
 * Binds a list of DiseaseItem entries into RecyclerView rows, each showing a title, a percentage
 * on a 0–100 arc chart and a possibility label whose color comes from the item's number. The
 * context captured when a row is created is reused during binding for colors, the premium check
 * and starting the details screen. Each row's "more" button opens ConditionDetailsActivity with
 * the item's title as the "condition" extra. When the premium check fails, the button is disabled
 * and the row is locked and blurred.
 */
package com.pelneza.whealthkit.chatbot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.ConditionDetailsActivity;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.helpers.Utils;
import com.txusballesteros.widgets.FitChart;
import com.txusballesteros.widgets.FitChartValue;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; every bind and the row count read it directly.
     */
    private List<DiseaseItem> myDataset;
    /**
     * Taken from the first inflated row and needed before any bind, since colors, the premium
     * check and the click intent all use it.
     */
    private Context cont;
    /**
     * Shared by all rows and overwritten on each create and bind, so it only points at the row
     * handled most recently.
     */
    Button more;

    /**
     * Looks up the row's child views once, so binding can set them without searching the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView myTitle;
        public FitChart fitChart;
        public TextView tvPercent;
        public TextView tvSeverity;
        public ImageView imvLock;
        public BlurView blurView;
        public ConstraintLayout cover;
        public ViewHolder(View view) {
            super(view);
            myTitle = view.findViewById(R.id.title);
            fitChart = view.findViewById(R.id.fitChart);
            tvPercent = view.findViewById(R.id.tvPercent);
            tvSeverity = view.findViewById(R.id.tvSeverity);
            imvLock = view.findViewById(R.id.imvLock);
            blurView = view.findViewById(R.id.blurView);
            cover = view.findViewById(R.id.cover);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyAdapter(List<DiseaseItem> myDataset) {
        this.myDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        more = view.findViewById(R.id.more);
        // The constructor gets no context, so it is taken here; RecyclerView always creates a
        // holder before binding it, so cont is set before any bind reads it.
        cont = view.getContext();
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        more = holder.itemView.findViewById(R.id.more);
        holder.myTitle.setText(myDataset.get(position).getTitle());
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(cont, ConditionDetailsActivity.class);
                i.putExtra("condition", myDataset.get(position).getTitle());
                cont.startActivity(i);
            }
        });
        // The percentage is shown with "%" appended, so 72 becomes "72%".
        holder.tvPercent.setText(myDataset.get(position).getPercentage() + "%");
        holder.fitChart.setMinValue(0f);
        holder.fitChart.setMaxValue(100f);
        // A fresh single-value list on each bind replaces whatever values a recycled chart held.
        List<FitChartValue> fitChartValues = new ArrayList<>();
        // Severity comes from the number: 4 or more is red "High", exactly 3 is orange "Medium",
        // and anything lower uses the theme color with "Low". For example, number 3 with
        // percentage 60 draws a 60-of-100 orange arc, an orange "60%" and "Possibility: Medium".
        if (myDataset.get(position).getNumber()>=4) {
            fitChartValues.add(new FitChartValue(myDataset.get(position).getPercentage(), ContextCompat.getColor(cont,R.color.red)));
            holder.fitChart.setValues(fitChartValues);
            holder.tvPercent.setTextColor(ContextCompat.getColor(cont,R.color.red));
            holder.tvSeverity.setText("Possibility: High");
        }
        else if (myDataset.get(position).getNumber()==3) {
            fitChartValues.add(new FitChartValue(myDataset.get(position).getPercentage(), ContextCompat.getColor(cont,R.color.orange)));
            holder.fitChart.setValues(fitChartValues);
            holder.tvPercent.setTextColor(ContextCompat.getColor(cont,R.color.orange));
            holder.tvSeverity.setText("Possibility: Medium");
        }
        else if (myDataset.get(position).getNumber()==2) {
            fitChartValues.add(new FitChartValue(myDataset.get(position).getPercentage(), ContextCompat.getColor(cont,R.color.theme_color)));
            holder.fitChart.setValues(fitChartValues);
            holder.tvPercent.setTextColor(ContextCompat.getColor(cont,R.color.theme_color));
            holder.tvSeverity.setText("Possibility: Low");
        }
        else {
            fitChartValues.add(new FitChartValue(myDataset.get(position).getPercentage(), ContextCompat.getColor(cont,R.color.theme_color)));
            holder.fitChart.setValues(fitChartValues);
            holder.tvPercent.setTextColor(ContextCompat.getColor(cont,R.color.theme_color));
            holder.tvSeverity.setText("Possibility: Low");
        }

        // Both branches set the button and lock state, so a recycled row that was locked for one
        // item is unlocked again when a premium user sees it.
        if (!Utils.getPremium(cont)) {
            more.setEnabled(false);
            holder.imvLock.setVisibility(View.VISIBLE);
            // The blur draws the whole root view behind the cover, clears each frame with the
            // root's background, uses radius 20 and refreshes automatically.
            final ViewGroup rootView = (ViewGroup) holder.cover.getRootView();
            final Drawable windowBackground = rootView.getBackground();
            holder.blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(cont))
                    .setBlurRadius(20f)
                    .setBlurAutoUpdate(true)
                    .setHasFixedTransformationMatrix(true);
        }
        else {
            more.setEnabled(true);
            holder.imvLock.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset, showing at most five rows
    @Override
    public int getItemCount() {

        // The count is the smaller of the list size and five, so an empty list gives no rows and a
        // list of eight shows only its first five.
        return myDataset.size() <= 5 ? myDataset.size() : 5;
    }
}
