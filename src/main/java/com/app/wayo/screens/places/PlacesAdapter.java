/*
 * Binds a list of Place objects to rows of the row_place layout and reports a tapped row to the
 * listener set with setOnPlacesClickListener. The adapter keeps the given list by reference, so a
 * caller that changes it must notify the adapter itself.
 */
package com.app.wayo.screens.places;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.Place;

import java.util.ArrayList;

/**
 * Lists a group's places with name and address. A null list shows no rows.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    public interface PlacesAdapterListener {
        void onPlaceSelected(Place place);
    }

    private Context context;
    private ArrayList<Place> places;
    private PlacesAdapterListener listener;

    public PlacesAdapter(Context context, ArrayList<Place> places) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never need
        // a null check.
        this.places = places != null ? places : new ArrayList<Place>();
    }

    public void setOnPlacesClickListener(PlacesAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_place, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Place place = places.get(position);
        holder.name.setText(place.getName());
        holder.address.setText(place.getAddress());
        // The listener is read when the row is clicked, not when it is bound, so a listener set
        // after binding still gets the click. Without a listener, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaceSelected(place);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Looks up the two text views once per row view, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.row_place_name);
            address = (TextView) v.findViewById(R.id.row_place_address);
        }
    }
}
