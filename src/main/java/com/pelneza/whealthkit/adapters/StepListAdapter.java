/*
 * Shows StepItem entries as cards whose look depends on each item's selected flag. A selected step
 * gets a taller card with narrower side margins, larger text, full opacity, raised elevation and a
 * visible activity icon. Other steps are shorter, half transparent, flat and tinted with the
 * step_item color, and their icon is hidden. Sizes and margins go through Utils.dpToPx with the
 * adapter's context. getListdata returns the adapter's own list so a caller can change selection
 * flags in place before rows are bound again.
 */
package com.pelneza.whealthkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.models.StepItem;

import java.util.ArrayList;

public class StepListAdapter extends RecyclerView.Adapter<StepListAdapter.ViewHolder> {
    private ArrayList<StepItem> listdata;
    private Context context;


    public StepListAdapter(Context context, ArrayList<StepItem> listdata ) {
        this.context = context;
        this.listdata = listdata;
    }

    @Override
    public StepListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.step_item, parent,false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(StepListAdapter.ViewHolder holder, int position) {
        // Number, description and time come straight from the item; only the styling below depends
        // on selection and position.
        StepItem myListData = this.listdata.get(position);

        holder.tvNum.setText(myListData.getNum());
        holder.tvDescription.setText(myListData.getDescription());
        holder.tvTime.setText(myListData.getTime());

        if(myListData.getSelected()){
            // A selected card is 80 high with side margins of 30, against 70 high with side
            // margins of 40 when unselected, so the chosen step is both taller and wider. Plain
            // text-size numbers are read by setTextSize as scaled pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(80, this.context));
            layoutParams.setMargins(
                    Utils.dpToPx(30, this.context),
                    Utils.dpToPx(5, this.context),
                    Utils.dpToPx(30, this.context),
                    Utils.dpToPx(5, this.context));
            holder.view.setLayoutParams(layoutParams);
            holder.tvNum.setTextSize(22);
            holder.tvDescription.setTextSize(20);
            holder.tvTime.setTextSize(16);
            holder.view.setAlpha(1);
            holder.view.setElevation(10);
            // When selected, only position 1 shows the running drawable; a selected step at any
            // other position shows the walking drawable.
            if(position == 1){
                Glide.with(context).load(R.drawable.ic_running_2).centerCrop().into(holder.imvIcon);
            }else {
                Glide.with(context).load(R.drawable.ic_walking_1).centerCrop().into(holder.imvIcon);
            }
            holder.imvIcon.setVisibility(View.VISIBLE);
        }else {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(70, this.context));
            layoutParams.setMargins(
                    Utils.dpToPx(40, this.context),
                    Utils.dpToPx(5, this.context),
                    Utils.dpToPx(40, this.context),
                    Utils.dpToPx(5, this.context));
            // This branch sets size, margins, text sizes, alpha and elevation again, because a
            // recycled holder would otherwise keep the enlarged look from a previous selected
            // bind.
            holder.view.setLayoutParams(layoutParams);
            holder.tvNum.setTextSize(20);
            holder.tvDescription.setTextSize(18);
            holder.tvTime.setTextSize(14);
            holder.view.setAlpha(0.5f);
            holder.view.setElevation(0);
            holder.view.setBackgroundColor(context.getResources().getColor(R.color.step_item));
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the selection moves.
            holder.imvIcon.setVisibility(View.INVISIBLE);

        }


    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public ArrayList<StepItem> getListdata() {
        return listdata;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvNum;
        public TextView tvDescription;
        public TextView tvTime;
        public ImageView imvIcon;
        public RelativeLayout view;


        public ViewHolder(View itemView) {
            super(itemView);
            this.tvNum = itemView.findViewById(R.id.tvNum);
            this.tvDescription = itemView.findViewById(R.id.tvDescription);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.imvIcon = itemView.findViewById(R.id.imvIcon);
            this.view = itemView.findViewById(R.id.relativeLayout);
        }

    }

}
