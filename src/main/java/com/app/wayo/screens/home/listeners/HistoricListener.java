/*
 * Keeps a minute-of-day timeline in step with a horizontally scrolled list. Each scroll delta is
 * mirrored onto the number list, added to a running pixel offset and turned into an hour and
 * minute. That time is written into the shared seekBarDate calendar and compared with the historic
 * timestamps. When one lies within 30 seconds, its position's coordinates go to the callback, and
 * the selected time is shown as HH:mm in a label. The offset changes only by scroll deltas, so
 * callers must reset it through resetOverallXScroll or setOverallXScroll whenever the list is
 * repositioned without scrolling.
 */
package com.app.wayo.screens.home.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.app.wayo.entities.httpResponse.historic.HistoricalPosition;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HistoricListener extends RecyclerView.OnScrollListener {

    Context context;
    RecyclerView detailHistoricTimePager;
    RecyclerView numberHistoricTimePager;
    Calendar seekBarDate = Calendar.getInstance();
    List<HistoricalPosition> positionsHistoric;
    /**
     * Timestamps in milliseconds, matched to positionsHistoric by index.
     */
    List<Long> positionsHistoricTimes;
    Marker historicMarker;
    Calendar historicTimeSelected;
    TextView detailHistoricRangeCurrentValue;
    /**
     * Formats the selected time as 24-hour HH:mm for the label.
     */
    final SimpleDateFormat format;
    /**
     * Sum of every dx since the last reset, in pixels.
     */
    int overallXScroll;
    int fullScroll;
    BottomSheetController.HistoricBottomSheetListener callback;

    public HistoricListener(Context context, RecyclerView detailHistoricTimePager, RecyclerView numberHistoricTimePager,
                            Calendar seekBarDate, List<HistoricalPosition> positionsHistoric, List<Long> positionsHistoricTimes,
                            TextView detailHistoricRangeCurrentValue, BottomSheetController.HistoricBottomSheetListener callback) {
        this.context = context;
        this.detailHistoricTimePager = detailHistoricTimePager;
        this.numberHistoricTimePager = numberHistoricTimePager;
        this.seekBarDate = seekBarDate;
        this.positionsHistoric = positionsHistoric;
        this.positionsHistoricTimes = positionsHistoricTimes;
        this.historicTimeSelected = Calendar.getInstance();
        this.detailHistoricRangeCurrentValue = detailHistoricRangeCurrentValue;
        this.format = new SimpleDateFormat("HH:mm");
        this.overallXScroll = 0;
        // Pixel width of a whole day: 9 dp per minute times the 1440 minutes of a day.
        this.fullScroll =  ViewUtils.dpToPx(context,9.0) * 1440;
        this.callback = callback;
    }

    /**
     * Needed when the list goes back to its start without scroll events; otherwise every later
     * time is shifted by the stale offset.
     */
    public void resetOverallXScroll() {
        overallXScroll = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Mirrors the detail list's scroll onto the number list so both move together.
        numberHistoricTimePager.scrollBy(dx, dy);
        overallXScroll = overallXScroll + dx;
        Log.d("SCROLL", "Scroll: " + overallXScroll);
        // Converts pixels to minutes: the offset times 1.5, truncated, divided by the pixel width
        // of 9 dp. If 9 dp is 27 px, an offset of 900 px gives 1350 / 27 = 50, which is 00:50.
        int position = (int) (overallXScroll * 1.5) / ViewUtils.dpToPx(context,9.0);
        // Clamps exactly 1440, the end of the day, to 1439 so the hour stays 23 rather than
        // becoming 24.
        if (position == 1440)
            position--;
        int correctPosition = Math.round(position);
        // For example, 1439 gives hour 23 and minute 59.
        int selectedHour = correctPosition / 60;
        int selectedMinute = correctPosition % 60;
        seekBarDate.set(Calendar.HOUR_OF_DAY, selectedHour);
        seekBarDate.set(Calendar.MINUTE, selectedMinute);
        // Epoch milliseconds of the selected minute on seekBarDate's day; seconds and milliseconds
        // keep whatever seekBarDate already held.
        long selectedTime = seekBarDate.getTime().getTime();
        long minorDistance = Long.MAX_VALUE;
        int currentSelected = 0;
        boolean finded = false;
        // Picks the first index whose timestamp is closer than every earlier one and within 30000
        // ms of the selected time, then stops. With times 10:00:00 and 10:00:20 and a selection of
        // 10:00:10, index 0 wins at 10000 ms and 10:00:20 is never checked.
        for (int j = 0; j < positionsHistoric.size(); j++) {
            try {
                // Throws IndexOutOfBoundsException when the times list is shorter than
                // positionsHistoric; the catch skips that index and the loop continues.
                long current = positionsHistoricTimes.get(j);
                if (minorDistance > Math.abs(current - selectedTime)) {
                    minorDistance = Math.abs(current - selectedTime);
                    if (minorDistance < 30000) {
                        currentSelected = j;
                        finded = true;
                        break;
                    }
                } else {
                    if (finded) {
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        // When no timestamp is within 30 s, no callback is made, but the label below still
        // updates.
        if (finded) {
            try {
                callback.onHistoricScroll(new LatLng(positionsHistoric.get(currentSelected).getLatitude(),
                        positionsHistoric.get(currentSelected).getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A separate calendar from seekBarDate, so the label takes only hour and minute from the
        // scroll and keeps its own date.
        historicTimeSelected.set(Calendar.HOUR_OF_DAY, selectedHour);
        historicTimeSelected.set(Calendar.MINUTE, selectedMinute);
        detailHistoricRangeCurrentValue.setText(format.format(historicTimeSelected.getTime()));

    }

    public void setDetailHistoricTimePager(RecyclerView detailHistoricTimePager) {
        this.detailHistoricTimePager = detailHistoricTimePager;
    }

    public void setNumberHistoricTimePager(RecyclerView numberHistoricTimePager) {
        this.numberHistoricTimePager = numberHistoricTimePager;
    }

    public void setSeekBarDate(Calendar seekBarDate) {
        this.seekBarDate = seekBarDate;
    }

    public void setPositionsHistoric(List<HistoricalPosition> positionsHistoric) {
        this.positionsHistoric = positionsHistoric;
    }

    public void setPositionsHistoricTimes(List<Long> positionsHistoricTimes) {
        this.positionsHistoricTimes = positionsHistoricTimes;
    }

    public void setHistoricMarker(Marker historicMarker) {
        this.historicMarker = historicMarker;
    }

    public void setHistoricTimeSelected(Calendar historicTimeSelected) {
        this.historicTimeSelected = historicTimeSelected;
    }

    public void setDetailHistoricRangeCurrentValue(TextView detailHistoricRangeCurrentValue) {
        this.detailHistoricRangeCurrentValue = detailHistoricRangeCurrentValue;
    }

    public void setOverallXScroll(int overallXScroll) {
        this.overallXScroll = overallXScroll;
    }
}
