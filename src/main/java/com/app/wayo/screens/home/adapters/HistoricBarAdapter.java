/*
 * Draws a one-day timeline with one row per minute and marks the minutes that have recorded
 * position times. The constructor moves the given Calendar to midnight and keeps it. Each row's
 * time is that midnight plus its position in minutes. A row shows a colored position mark when any
 * recorded time lies within 30 seconds of it. Otherwise it shows a start or end mark, a larger
 * tick every tenth minute, or a default tick.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.utils.ViewUtils;

import java.util.Calendar;
import java.util.List;

public class HistoricBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Calendar calendar;
    private List<Long> data;

    public HistoricBarAdapter(final Context context, List<Long> positionsHistoricTimes, Calendar selected) {

        this.context = context;
        this.data = positionsHistoricTimes;
        this.calendar = selected;

        // This changes the caller's Calendar object itself, so the caller also sees its hour,
        // minute and second set to zero.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_page, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ViewHolder) holder).valueDefault.setVisibility(View.GONE);
        ((ViewHolder) holder).valueBig.setVisibility(View.GONE);
        ((ViewHolder) holder).valueStart.setVisibility(View.GONE);
        ((ViewHolder) holder).valueEnd.setVisibility(View.GONE);
        ((ViewHolder) holder).valuePosition.setVisibility(View.GONE);

        // Example: position 90 gives midnight plus 5,400,000 ms, which is 01:30.
        long selectedTime = calendar.getTimeInMillis() + (60 * 1000 * position);

        boolean found = false;

        //Show bars
        try {
            for (Long time : data) {

                // Both ends of the window are inclusive. A time of 01:30:30 therefore marks both
                // the 01:30 and 01:31 rows, because it is exactly 30 seconds from each.
                if (selectedTime >= (time - 30 * 1000) && selectedTime <= (time + 30 * 1000)) {

                    found = true;
                    break;

                }
            }
        } catch (Exception e) {
            // A null data list throws on iteration and is caught here, so the row gets no position
            // mark.
            e.printStackTrace();
        }

        // A recorded position takes priority over the start, end and ten-minute marks.
        if (found) {

            ((ViewHolder) holder).valuePosition.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).valuePosition.setColorFilter(ViewUtils.getColorByTime(selectedTime), PorterDuff.Mode.ADD);

        } else if (position == 0) {

            ((ViewHolder) holder).valueStart.setVisibility(View.VISIBLE);

        } else if (position == 23 * 60 + 59) {

            ((ViewHolder) holder).valueEnd.setVisibility(View.VISIBLE);

        } else if (position % 10 == 0) {

            ((ViewHolder) holder).valueBig.setVisibility(View.VISIBLE);

        } else {

            ((ViewHolder) holder).valueDefault.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        // 1440 rows, one for each minute from 00:00 to 23:59.
        return 24 * 60;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public ImageView valueStart;
        public ImageView valueEnd;
        public ImageView valueDefault;
        public RelativeLayout valueBig;
        public ImageView valuePosition;

        public ViewHolder(View v) {
            super(v);
            view = v;
            valueStart = (ImageView) v.findViewById(R.id.valueStart);
            valueEnd = (ImageView) v.findViewById(R.id.valueEnd);
            valueDefault = (ImageView) v.findViewById(R.id.valueDefault);
            valueBig = (RelativeLayout) v.findViewById(R.id.valueBig);
            valuePosition = (ImageView) v.findViewById(R.id.valuePosition);

        }

    }

}
