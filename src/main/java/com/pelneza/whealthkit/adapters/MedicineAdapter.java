/*
 * Shows a list of strings as rows, where each string is both the row title and the name of a
 * drawable resource looked up when the row is bound. Rows are inflated from medicine_item, their
 * views are cached in ListViewHolder, and the last row hides its separator.
 */
package com.pelneza.whealthkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.R;

import java.util.List;

public class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.ListViewHolder> {

    private Context context;
    private List<String> list;


    public MedicineAdapter(List<String> list, Context context ) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicine_item, parent,  false);
        return new MedicineAdapter.ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // Underscores become spaces only for display: "vitamin_c" is shown as "vitamin c", while
        // the unchanged string is used for the drawable lookup below.
        holder.title.setText(list.get(position).replace("_"," "));
        // If no drawable has this name, getIdentifier returns 0.
        int drawableResourceId = context.getResources().getIdentifier(list.get(position), "drawable", context.getPackageName());
        holder.image.setImageResource(drawableResourceId);
        // Both branches are needed because holders are recycled, so a holder that once showed the
        // last row must get its separator back; INVISIBLE keeps the separator's space.
        if(position == list.size()-1){
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only swaps the reference; nothing here tells the adapter that the data changed.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView image;
        TextView title;
        View separator;
        ListViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frameLayout);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
