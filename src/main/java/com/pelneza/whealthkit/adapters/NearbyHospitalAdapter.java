/*
 * Binds each nearby place to a row showing its name, address and a distance formatted in metres or
 * kilometres. It reads the list it is given by reference. setList only swaps that reference, so
 * callers must notify the adapter afterwards. Each row's click listener is re-created on bind with
 * that row's place, and the separator is hidden under the last row only.
 */
package com.pelneza.whealthkit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.helpers.NearbyHospitalDetails;
import com.pelneza.whealthkit.listeners.MapListener;

import java.util.List;
import java.util.Locale;

/**
 * Shows each nearby place with its name, address and distance; a tap on a row hands the place to
 * the MapListener.
 */
public class NearbyHospitalAdapter extends RecyclerView.Adapter<NearbyHospitalAdapter.ListViewHolder> {

    /**
     * Not copied, so changes the owner makes to this list show up on the next bind.
     */
    private List<NearbyHospitalDetails> list;
    private MapListener listener;

    public NearbyHospitalAdapter(List<NearbyHospitalDetails> list, MapListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_item, parent, false);
        return new NearbyHospitalAdapter.ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
        final NearbyHospitalDetails place = list.get(position);
        holder.name.setText(place.getName());
        holder.address.setText(place.getAddress());
        // Under a kilometre in whole metres, e.g. "350 m"; farther in km with one decimal, "1.2 km".
        if(place.getDistance() < 1000) {
            // Math.round turns a float into an int, so 349.6 shows as "350 m"; 999.6 still takes
            // this branch and shows as "1000 m".
            holder.distance.setText(String.format(Locale.US, "%d m", Math.round(place.getDistance())));
        } else {
            // For example, 1234 / 1000 = 1.234 gives "1.2 km"; Locale.US keeps the decimal point a
            // dot.
            holder.distance.setText(String.format(Locale.US, "%.1f km", place.getDistance() / 1000));
        }
        // Set on every bind so that a recycled row reports the place it shows now, not one it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(place);
            }
        });
        // Both branches are needed because recycled rows keep the visibility set for the place
        // they showed earlier.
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
     * Does not notify; callers call notifyDataSetChanged after it, as MapActivity does.
     */
    public void setList(List<NearbyHospitalDetails> list) {
        this.list = list;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView distance;
        View separator;
        ListViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            address = itemView.findViewById(R.id.tvAddress);
            distance = itemView.findViewById(R.id.tvDistance);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
