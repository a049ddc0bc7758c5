/*
 * RecyclerView adapter that shows the TimerAvatar list, picking a layout for each avatar type. It
 * hands each bound avatar its row's timer text, so the avatar's own countdown updates the row.
 * Binding starts the countdown and assigns ids: SOS_RECEIVE avatars get rising ids from currentId,
 * and the other types get -1. Removal by id or by type stops the removed avatars' timers and
 * refreshes the whole list. The list passed in is held, not copied, so getData and outside changes
 * share the same items.
 */
package com.app.wayo.components.timerAvatars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.timerAvatars.TimerAvatar.TIMER_TYPE;
import com.app.wayo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class TimerAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Next id given to a SOS_RECEIVE avatar when it is bound; it only grows, so binding the same
     * avatar again gives it a new id.
     */
    private int currentId = 0;
    private List<TimerAvatar> data;
    private Context context;

    /**
     * Row layout codes, returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int SOS_SEND = 1;
        public static final int SOS_RECEIVE = 2;
        public static final int SHARE_URL = 3;
        public static final int FOLLOW = 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each TIMER_TYPE to its layout code, and any other value to -1.
        switch (data.get(position).getType()) {
            case SOS_SEND:
                return VIEW_TYPES.SOS_SEND;
            case SOS_RECEIVE:
                return VIEW_TYPES.SOS_RECEIVE;
            case SHARE_URL:
                return VIEW_TYPES.SHARE_URL;
            default:
                return -1;
        }
    }

    public TimerAvatarAdapter(Context context, List<TimerAvatar> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderGeneric generic = null;

        switch (viewType) {
            case VIEW_TYPES.SOS_SEND:
                // attachToRoot is false so the RecyclerView adds the row itself while the parent's
                // layout params still apply.
                generic =
                        new ViewHolderSosSend(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.timer_sos_send_avatar_layout, parent, false));
                break;
            case VIEW_TYPES.SOS_RECEIVE:
                generic =
                        new ViewHolderSosReceive(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.timer_sos_receive_avatar_layout, parent, false));
                break;
            case VIEW_TYPES.SHARE_URL:
                generic =
                        new ViewHolderShareUrl(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.timer_share_url_avatar_layout, parent, false));
                break;
            case VIEW_TYPES.FOLLOW:
                break;
        }
        return generic;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder casts below hold because onCreateViewHolder built each holder from the code
        // that getItemViewType gave for the same avatar type.
        final TimerAvatar item = data.get(position);

        if (item.getType() == TIMER_TYPE.SOS_SEND) {
            item.setTimerText(((ViewHolderSosSend) holder).timerText);
            // SOS_SEND avatars share id -1 with SHARE_URL ones, so removeItem(-1) drops both
            // kinds; removing by type tells them apart.
            item.setId(-1);
            item.startTime();
        } else if (item.getType() == TIMER_TYPE.SOS_RECEIVE) {
            // An empty or null URL loads the bundled default avatar instead; fit() scales the
            // image to the ImageView's measured size.
            if (!StringUtils.isEmptyOrNull(((SosReceiveAvatar) item).getUrlAvatar())) {
                Picasso.with(context).load(((SosReceiveAvatar) item).getUrlAvatar())
                        .fit()
                        .into(((ViewHolderSosReceive) holder).avatarImage);
            } else {
                Picasso.with(context).load(R.drawable.avatar_default).fit().into(((ViewHolderSosReceive) holder).avatarImage);
            }
            item.setTimerText(((ViewHolderSosReceive) holder).timerText);
            // Example: with currentId at 0, binding two receive avatars gives them ids 0 and 1 and
            // leaves currentId at 2.
            item.setId(currentId);
            currentId++;
            // startTime runs on every bind, so a row scrolled back into view starts a fresh
            // countdown from the current time to finishDate.
            item.startTime();
        } else if (item.getType() == TIMER_TYPE.SHARE_URL) {
            item.setTimerText(((ViewHolderShareUrl) holder).timerText);
            item.startTime();
            item.setId(-1);
        }

        ((ViewHolderGeneric) holder).content.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on each bind and holds the item for this position, so a
            // recycled row forwards taps to its current avatar.
            @Override
            public void onClick(View view) {
                item.onClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public TimerAvatar getItem(int position) {
        return data.get(position);
    }

    /**
     * Appends at the end and refreshes every row, which rebinds visible rows and so restarts the
     * timers of all avatars shown.
     */
    public void addItem(TimerAvatar data) {
        this.data.add(data);
        this.notifyDataSetChanged();
    }

    /**
     * Removes every avatar with this id, not just the first, and stops its timer, calling
     * notifyDataSetChanged once per match; removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    public void removeItem(int id) {
        Iterator<TimerAvatar> iterator = data.iterator();
        while (iterator.hasNext()) {
            TimerAvatar item = iterator.next();
            if (item.getId() == id) {
                iterator.remove();
                item.stopTimer();
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like removeItem(int) but matches by type, so removeItem(TIMER_TYPE.SOS_SEND) drops
     * every send avatar whatever its id.
     */
    public void removeItem(TIMER_TYPE type) {
        Iterator<TimerAvatar> iterator = data.iterator();
        while (iterator.hasNext()) {
            TimerAvatar item = iterator.next();
            if (item.getType() == type) {
                iterator.remove();
                item.stopTimer();
                this.notifyDataSetChanged();
            }
        }
    }

    public void sortData(){

    }

    /**
     * Base holder for all three row layouts: each must contain a RelativeLayout with id content,
     * which gets the tap handler at bind time.
     */
    class ViewHolderGeneric extends RecyclerView.ViewHolder {

        public RelativeLayout content;

        public ViewHolderGeneric(View v) {
            super(v);
            content = (RelativeLayout) v.findViewById(R.id.content);
        }
    }

    class ViewHolderSosSend extends ViewHolderGeneric {

        public TextView timerText;

        public ViewHolderSosSend(View v) {
            super(v);
            timerText = (TextView) v.findViewById(R.id.timer_text);
        }
    }

    /**
     * Holds the avatar image that onBindViewHolder fills through Picasso, plus the timer text the
     * avatar's countdown writes to.
     */
    class ViewHolderSosReceive extends ViewHolderGeneric {

        public TextView timerText;
        public ImageView avatarImage;

        public ViewHolderSosReceive(View v) {
            super(v);
            timerText = (TextView) v.findViewById(R.id.timer_text);
            avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
        }
    }

    class ViewHolderFollow extends ViewHolderGeneric {

        public TextView timerText;
        public ImageView avatarImage;

        public ViewHolderFollow(View v) {
            super(v);
            timerText = (TextView) v.findViewById(R.id.timer_text);
            avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
        }
    }

    class ViewHolderShareUrl extends ViewHolderGeneric {

        public TextView timerText;

        public ViewHolderShareUrl(View v) {
            super(v);
            timerText = (TextView) v.findViewById(R.id.timer_text);
        }
    }

    /**
     * Returns the live list itself; changes made through it skip the adapter's notify calls, so
     * the caller must notify.
     */
    public List<TimerAvatar> getData(){
        return data;
    }
}
