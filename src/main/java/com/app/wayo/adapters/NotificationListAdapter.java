/*
 * Shows notifications in a RecyclerView with two view types: one notification row per entry in
 * data and, while loading is set, one progress row after them. addAll appends a page, and
 * showLoader and hideLoader add or drop the extra row. Each of these calls notifyDataSetChanged,
 * so the whole list is bound again. A tap hands the item and its current adapter position to the
 * OnNotificationClickListener.
 */
package com.app.wayo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.users.NotificationData;
import com.app.wayo.listeners.OnNotificationClickListener;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Lists notifications, each with its message and age, and a trailing loader row while the next
 * page loads. The list passed in is the one shown, so callers may remove from getData().
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_NOTIFICATION = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;

    private Context context;
    private List<NotificationData> data;
    private final OnNotificationClickListener listener;
    /**
     * The loader row is not in the data list, so positions below data.size() always match it.
     */
    private boolean loading = false;

    public NotificationListAdapter(Context context, List<NotificationData> data, OnNotificationClickListener listener) {
        this.context = context;
        // The list is kept by reference, so addAll changes the caller's list too.
        this.data = data;
        this.listener = listener;
    }

    public List<NotificationData> getData() {
        return data;
    }

    public void addAll(List<NotificationData> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public String getNotificationIdByPosition(int position) {
        // A position at or past data.size(), such as the loader row's, throws
        // IndexOutOfBoundsException.
        return data.get(position).getNotificationId();
    }

    public void showLoader() {
        loading = true;
        notifyDataSetChanged();
    }

    public void hideLoader() {
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from data.size() on is the loader row, and only one such position exists
        // while loading is true.
        return position < data.size() ? VIEW_TYPE_NOTIFICATION : VIEW_TYPE_PROGRESS;
    }

    @Override
    public int getItemCount() {
        // Example: 3 notifications with loading on give a count of 4, and position 3 gets the
        // progress type.
        return data.size() + (loading ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PROGRESS) {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The progress holder has nothing to bind, so only notification rows are filled.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(data.get(position));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView message;
        TextView date;

        ViewHolder(View v) {
            super(v);
            message = (TextView) v.findViewById(R.id.row_notification_message);
            date = (TextView) v.findViewById(R.id.row_notification_date);
        }

        void bind(final NotificationData item) {
            message.setText(item.getMessage());
            // A null or empty date, or one that parseDate returns null for, shows as empty text
            // instead of an age.
            Date parsed = StringUtils.isEmptyOrNull(item.getDate()) ? null : StringUtils.parseDate(item.getDate());
            date.setText(parsed != null ? Utils.getTimeString(context, parsed.getTime()) : "");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position at tap time, which the caller uses to remove the row later.
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the row is being removed or before the next layout.
                    // The size check keeps a stale position from reading past the end after items
                    // were removed through getData().
                    if (position != RecyclerView.NO_POSITION && position < data.size()) {
                        listener.onNotificationClick(data.get(position), position);
                    }
                }
            });
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }
}
