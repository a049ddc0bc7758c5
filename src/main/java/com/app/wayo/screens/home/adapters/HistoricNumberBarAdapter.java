/*
 * Supplies the time labels for the history timeline, one every ten minutes starting at 00:00 and
 * ending with "23:59". Each label is sized to ten times the intrinsic width of the historic_line
 * drawable. The text is built by adding position × 10 minutes to today's midnight and formatting
 * the result as HH:mm.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wayo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoricNumberBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    public HistoricNumberBarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_number, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Set layout width to match image
        Drawable targetDrawable = context.getResources().getDrawable(R.drawable.historic_line);

        if (targetDrawable != null) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((ViewHolder) holder).view.getLayoutParams();
            // The row becomes ten drawable-widths wide, so each label spans ten of those units.
            params.width = targetDrawable.getIntrinsicWidth() * 10;
            ((ViewHolder) holder).view.setLayoutParams(params);

        }

        // Position 144 would be 1440 minutes, which formats as 00:00 of the next day, so the last
        // label is written as 23:59 instead.
        if (position == 6 * 24) {

            ((ViewHolder) holder).valueText.setText("23:59");

        } else {

            // Example: position 15 gives 150 minutes, which formats as 02:30.
            int time = (position * 10); // Each label covers 10 minutes
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MINUTE, time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            ((ViewHolder) holder).valueText.setText(formatter.format(c.getTime()));
        }
    }

    @Override
    public int getItemCount() {

        // 144 ten-minute labels covering 00:00 to 23:50, plus the final 23:59 label.
        return 144 + 1;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public TextView valueText;

        public ViewHolder(View v) {
            super(v);
            view = v;
            valueText = (TextView) v.findViewById(R.id.valueText);
        }

    }

}
