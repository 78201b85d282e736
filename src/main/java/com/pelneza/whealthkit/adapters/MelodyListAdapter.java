/*
 * Shows MelodyItem entries as numbered rows with a title and description. The selected melody gets
 * a pause icon and an animated equalizer, and the other rows get a play icon. A tap on a row's
 * icon passes that row's item to the MelodyOnClickListener given at construction; the adapter
 * changes no selection state itself. getListdata returns the adapter's own list, so a caller can
 * change selection flags on it and then have the rows bound again.
 */
package com.pelneza.whealthkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.listeners.MelodyOnClickListener;
import com.pelneza.whealthkit.models.MelodyItem;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Locale;

public class MelodyListAdapter extends RecyclerView.Adapter<MelodyListAdapter.ViewHolder> {
    /**
     * Read on every bind, and its size is the row count, so a changed item shows only after its
     * row is bound again.
     */
    private ArrayList<MelodyItem> listdata;
    private Context context;
    private MelodyOnClickListener listener;


    public MelodyListAdapter(Context context, ArrayList<MelodyItem> listdata, MelodyOnClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.listdata = listdata;
    }

    @Override
    public MelodyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.melody_item, parent,false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MelodyListAdapter.ViewHolder holder, int position) {
        MelodyItem myListData = this.listdata.get(position);

        // Two digits at least: positions 0–8 show "01"–"09", position 9 shows "10".
        holder.tvNum.setText(String.format(Locale.US, "%02d", position + 1));
        holder.tvTitle.setText(myListData.getTitle());
        holder.tvDescription.setText(myListData.getDescription());
        // Each branch sets both the icon and the equalizer visibility, since a recycled holder
        // would otherwise keep the pause icon or the running equalizer from an earlier selected
        // row.
        if(myListData.getIsSelected()){
            Glide.with(context).load(R.drawable.ic_pause_circle_regular).centerCrop().into(holder.imvIcon);
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
        }else {
            Glide.with(context).load(R.drawable.ic_play_circle_regular).centerCrop().into(holder.imvIcon);
            holder.equalizerView.setVisibility(View.GONE);

        }

        // A new listener is attached on each bind, so a tap reports the item bound now, not the
        // one the holder showed before it was recycled.
        holder.imvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMelodyItem(myListData);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public ArrayList<MelodyItem> getListdata() {
        return listdata;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvNum;
        public TextView tvTitle;
        public TextView tvDescription;
        public ImageView imvIcon;
        public EqualizerView equalizerView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.tvNum = itemView.findViewById(R.id.tvNum);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvDescription = itemView.findViewById(R.id.tvDescription);
            this.imvIcon = itemView.findViewById(R.id.imvIcon);
            this.equalizerView = itemView.findViewById(R.id.equalizer_view);
        }

    }

}
