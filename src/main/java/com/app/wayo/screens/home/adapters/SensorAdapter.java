/*
 * Adapts a list of Sensor entries to a RecyclerView, where a sensor titled "Empty" is a
 * placeholder drawn with its own layout and every other sensor becomes a title/value row.
 * getItemViewType picks the layout from the title, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills only real rows, shading them by position. The list is held by
 * reference, so setData and swapData replace it and redraw everything.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.Sensor;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        // Only the exact title "Empty" marks a placeholder; any other title, including "empty",
        // gives a normal row.
        return data.get(position).getTitle().equals("Empty") ? VIEW_TYPES.EMPTY : VIEW_TYPES.ROW;
    }

    private class VIEW_TYPES {
        public static final int ROW = 1;
        public static final int EMPTY = 2;
    }

    private Context context;
    private List<Sensor> data;

    public SensorAdapter (Context context, List<Sensor> data){
        this.context = context;
        this.data = data;
    }

    /**
     * When a different list is passed, the old list object is emptied before it is replaced, so
     * any other code still holding that list sees it cleared.
     */
    public void setData(List<Sensor> data) {
        // The same list passed again keeps its rows.
        if (this.data != data) {
            this.data.clear();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only returns ROW or EMPTY, so one of these cases always sets the holder.
        switch (viewType) {
            case VIEW_TYPES.ROW:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sensors, parent, false));
                break;
            case VIEW_TYPES.EMPTY:
                holder = new ViewHolderEmpty(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sensors_empty, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder row, int position) {

        Sensor rowData = data.get(position);
        // Placeholder rows get no binding; this is the same title test as getItemViewType, so the
        // cast to ViewHolder matches the holder that was created.
        if(!rowData.getTitle().equals("Empty")) {
            ((ViewHolder) row).title.setText(rowData.getTitle());
            ((ViewHolder) row).value.setText(rowData.getValue());

            // Even positions get the tinted color and odd ones white, e.g. positions 0 and 2
            // tinted, 1 and 3 white.
            if(position % 2 == 0){
                ((ViewHolder) row).content.setBackgroundColor(Color.parseColor("#D6CEE6"));
            } else {
                ((ViewHolder) row).content.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public TextView title;
        public TextView value;
        public RelativeLayout content;

        public ViewHolder(View v) {
            super(v);
            view = v;
            title = (TextView) v.findViewById(R.id.sensor_title);
            value = (TextView) v.findViewById(R.id.sensor_value);
            content = (RelativeLayout) v.findViewById(R.id.sensor_layout);

        }
    }

    class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolderEmpty (View v) {
            super(v);
            view = v;
        }
    }

    /**
     * Unlike setData, the previous list is left untouched.
     */
    public void swapData(ArrayList<Sensor> sensorItems) {
        this.data = sensorItems;
        notifyDataSetChanged();
    }

}
