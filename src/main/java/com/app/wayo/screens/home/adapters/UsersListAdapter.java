/*
 * Shows a list of users in a RecyclerView, one row each with avatar, name, battery, address,
 * distance and last-seen time, and tracks one selected row. onBindViewHolder decides what each row
 * shows from the user's id (compared with the signed-in user's id read once in the constructor),
 * status, visibility flag and last known position, then attaches a click listener through
 * ViewHolder.onUserClick. Clicks change selectedPosition and report to the BottomSheetController
 * listener: a first click on a row selects it and a second one opens the detail. Helper methods
 * update users in place by id or index, and the position-map update changes entries without
 * notifying the view.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.wayo.R;
import com.app.wayo.components.images.CircleCachedImageView;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.TimeUtils;
import com.app.wayo.utils.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UsersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "UsersListAdapter";
    private Context context;
    private List<UserData> data;
    private String myId;
    /**
     * Parses position dates of the form year-month-dayTHH:mm:ss as UTC; built once and reused on
     * every bind.
     */
    private SimpleDateFormat formatter;
    /**
     * -1 means no row is selected, so no arrow is shown until a click or setSelectedPosition sets
     * an index.
     */
    private int selectedPosition = -1;
    private BottomSheetController.UserListBottomSheetListener callback;

    public UsersListAdapter(Context context, List<UserData> data, final BottomSheetController.UserListBottomSheetListener callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
        // Read once here; the adapter does not see a later change of the signed-in user.
        this.myId = GlobalDataManager.getInstance(context).getGlobalData().getUser().getId();

        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public List<UserData> getData() {
        return data;
    }

    public void setData(List<UserData> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Copies each user's entry from the map, keyed by user id, onto the matching UserData in
     * place; users without an entry keep their old position. Observable.fromIterable with no
     * scheduler runs this on the calling thread before returning, and nothing is notified here, so
     * rows show the new positions only after a later notify call.
     */
    public void setData(final Map<String, LastPosition> newData){
        Observable.fromIterable(data).subscribe(updatePositionsObserver(newData));
    }

    /**
     * onSubscribe, onError and onComplete do nothing; all the work happens per user in onNext.
     */
    private Observer<UserData> updatePositionsObserver(final Map<String, LastPosition> newData){
        return new Observer<UserData>(){
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Nothing to do
            }

            @Override
            public void onNext(@NonNull UserData user) {
                Log.d(TAG, "Update position of " + user.getName());
                // A null map value is treated the same as a missing key.
                LastPosition lastPosition = newData.get(user.getId());
                if (lastPosition != null){
                    user.setLastPosition(lastPosition);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Nothing to do
            }

            @Override
            public void onComplete() {
                // Nothing to do
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_list_home, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder row, int position) {

        // A null entry skips both the field binding and the click listener, so the reused holder
        // keeps what it showed before.
        UserData rowData = data.get(position);

        if (rowData != null) {

            // The arrow and selected state need both the selected index and a visible user, so a
            // hidden user at the selected index shows no arrow. Both branches set both values
            // because holders are reused across positions.
            if(selectedPosition ==  position && rowData.isVisible()){
                ((ViewHolder) row).arrow.setVisibility(View.VISIBLE);
                row.itemView.setSelected(true);
            } else {
                ((ViewHolder) row).arrow.setVisibility(View.INVISIBLE);
                row.itemView.setSelected(false);
            }

            // Users without a name are shown by phone number.
            if (StringUtils.isEmptyOrNull(rowData.getName())) {
                ((ViewHolder) row).name.setText(rowData.getPhone());
            } else {
                ((ViewHolder) row).name.setText(rowData.getName());
            }

            // Both branches record the current avatar URL in previousImage, including an empty or
            // null one.
            if(StringUtils.isEmptyOrNull(rowData.getAvatarUrl())){
                ((ViewHolder) row).image.loadImageResource(R.drawable.avatar_default);
                rowData.previousImage = rowData.getAvatarUrl();
            } else {
                ((ViewHolder) row).image.loadImageUrl(rowData.getAvatarUrl());
                rowData.previousImage = rowData.getAvatarUrl();
            }

            LastPosition lastPosition = rowData.getLastPosition();
            if (lastPosition != null) {
                ((ViewHolder) row).batteryText.setText(lastPosition.getBattery() + "%");
                int batteryImage = ViewUtils.getBatteryImage(lastPosition.getBattery());
                // previousBatteryImage starts at 0 in each holder, so the first bind always sets
                // the image; later binds skip setImageResource when the resource id is unchanged.
                if (((ViewHolder) row).previousBatteryImage != batteryImage) {
                    ((ViewHolder) row).batteryImage.setImageResource(batteryImage);
                    ((ViewHolder) row).previousBatteryImage = batteryImage;
                }

                // An empty address shows the searching text until setAddress stores one and the
                // row is bound again.
                if(!StringUtils.isEmptyOrNull(rowData.getAddress())){
                    ((ViewHolder) row).address.setText(rowData.getAddress());
                } else {
                    ((ViewHolder) row).address.setText(context.getString(R.string.location_searching));
                }

                ((ViewHolder) row).address.setVisibility(View.VISIBLE);
                // If is my self i will only show the battery
                if (rowData.getId().equals(myId)) {
                    ((ViewHolder) row).batteryText.setVisibility(View.VISIBLE);
                    ((ViewHolder) row).batteryImage.setVisibility(View.VISIBLE);
                    ((ViewHolder) row).animation.setVisibility(View.GONE);
                    ((ViewHolder) row).distance.setVisibility(View.GONE);
                    ((ViewHolder) row).last.setVisibility(View.GONE);
                    ((ViewHolder) row).distanceLayout.setVisibility(View.GONE);

                    // For the signed-in user the battery stays shown either way; hideImage is the
                    // only sign that the visibility flag is off.
                    if(rowData.isVisible()){
                        ((ViewHolder) row).hideImage.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) row).hideImage.setVisibility(View.VISIBLE);
                    }

                } else {

                    // If I can see the data
                    if (rowData.getStatus() == 1) {
                        // Private shows nothing
                        if (rowData.isVisible()) {
                            ((ViewHolder) row).batteryText.setVisibility(View.VISIBLE);
                            ((ViewHolder) row).batteryImage.setVisibility(View.VISIBLE);
                            ((ViewHolder) row).hideImage.setVisibility(View.GONE);
                            ((ViewHolder) row).distanceLayout.setVisibility(View.VISIBLE);

                            // Success Animation
                            if(rowData.isCheckAnimation() && !rowData.isCheckAnimationDone()){
                                ((ViewHolder) row).animation.setAnimation("loading-correct.json");
                                ((ViewHolder) row).animation.loop(false);
                                ((ViewHolder) row).animation.playAnimation();
                                ((ViewHolder) row).animation.setVisibility(View.VISIBLE);
                                // Marking it done stops the one-shot success animation from
                                // replaying on later binds of this user, whereas the loading
                                // animation plays on every bind while its flag is set.
                                rowData.setCheckAnimationDone(true);
                            } else if(rowData.isLoadingAnimation()){
                                ((ViewHolder) row).animation.setAnimation("loading.json");
                                ((ViewHolder) row).animation.loop(true);
                                ((ViewHolder) row).animation.playAnimation();
                                ((ViewHolder) row).animation.setVisibility(View.VISIBLE);
                            } else {
                                ((ViewHolder) row).animation.setVisibility(View.GONE);
                            }

                            // Only distances above 0 and below Integer.MAX_VALUE - 1 are written; otherwise
                            // the text from an earlier bind stays. 1534 gives "1.5km", 1000 gives
                            // "1000m" and 850 gives "850m". The decimal separator follows the
                            // default locale.
                            if(rowData.getDistance() < Integer.MAX_VALUE - 1 && rowData.getDistance() > 0){
                                ((ViewHolder) row).distance.setVisibility(View.VISIBLE);
                                if(rowData.getDistance() > 1000){
                                    ((ViewHolder) row).distance.setText(String.format("%.1f",rowData.getDistance() / 1000.0) + "km");
                                } else {
                                    ((ViewHolder) row).distance.setText((int)rowData.getDistance() + "m");
                                }
                            }

                            ((ViewHolder) row).distance.setVisibility(View.VISIBLE);

                            // 0 stands for no time: if the date fails to parse, the last-seen text
                            // and its visibility are left as they were.
                            long timestamp = 0;
                            try {
                                timestamp = formatter.parse(lastPosition.getDate()).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (timestamp != 0) {
                                ((ViewHolder) row).last.setText(TimeUtils.getRoundedTimeString(context,timestamp));
                                ((ViewHolder) row).last.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ((ViewHolder) row).batteryText.setVisibility(View.GONE);
                            ((ViewHolder) row).batteryImage.setVisibility(View.GONE);
                            ((ViewHolder) row).address.setText(context.getString(R.string.hidden_location));
                            ((ViewHolder) row).hideImage.setVisibility(View.VISIBLE);
                            ((ViewHolder) row).distanceLayout.setVisibility(View.GONE);

                            ((ViewHolder) row).animation.setVisibility(View.GONE);
                            ((ViewHolder) row).distance.setVisibility(View.GONE);
                            ((ViewHolder) row).last.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolder) row).batteryText.setVisibility(View.GONE);
                        ((ViewHolder) row).batteryImage.setVisibility(View.GONE);
                        ((ViewHolder) row).address.setText(context.getString(R.string.pending_confirmation));
                        ((ViewHolder) row).hideImage.setVisibility(View.GONE);
                        ((ViewHolder) row).distanceLayout.setVisibility(View.GONE);

                        ((ViewHolder) row).animation.setVisibility(View.GONE);
                        ((ViewHolder) row).distance.setVisibility(View.GONE);
                        ((ViewHolder) row).last.setVisibility(View.GONE);
                    }
                }

            } else {

                // With no position, status 0 shows the pending text and every other status the
                // unknown-location text; all location views are hidden.
                if (rowData.getStatus() == 0) {
                    ((ViewHolder) row).address.setText(context.getString(R.string.pending_confirmation));
                } else {
                    ((ViewHolder) row).address.setText(context.getString(R.string.location_unknown));
                }

                ((ViewHolder) row).batteryText.setVisibility(View.GONE);
                ((ViewHolder) row).batteryImage.setVisibility(View.GONE);
                ((ViewHolder) row).hideImage.setVisibility(View.GONE);
                ((ViewHolder) row).animation.setVisibility(View.GONE);
                ((ViewHolder) row).distance.setVisibility(View.GONE);
                ((ViewHolder) row).last.setVisibility(View.GONE);
                ((ViewHolder) row).distanceLayout.setVisibility(View.GONE);
            }
        }

        // The listener is set again on every bind so it carries the current user and position,
        // since a reused holder would otherwise keep those of its old row.
        if(data.get(position) != null) {
            ((ViewHolder) row).onUserClick(data.get(position), callback, position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the views of one row; previousBatteryImage remembers the battery resource last set on
     * this holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public CircleCachedImageView image;
        public TextView name;
        public TextView address;
        public TextView distance;
        public TextView last;
        public TextView batteryText;
        public ImageView batteryImage;
        private LinearLayout batteryLayout;
        public ImageView hideImage;
        private LinearLayout distanceLayout;
        public ImageView arrow;
        private LottieAnimationView animation;

        private int previousBatteryImage;

        public ViewHolder(View v) {
            super(v);
            view = v;
            image = (CircleCachedImageView) v.findViewById(R.id.row_map_list_image);
            name = (TextView) v.findViewById(R.id.row_map_list_name);
            address = (TextView) v.findViewById(R.id.row_map_list_address);
            distance = (TextView) v.findViewById(R.id.row_map_list_distance);
            last = (TextView) v.findViewById(R.id.row_map_list_last);
            batteryText = (TextView) v.findViewById(R.id.row_map_list_battery_text);
            batteryImage = (ImageView) v.findViewById(R.id.row_map_list_battery_image);
            batteryLayout = (LinearLayout) v.findViewById(R.id.row_map_list_battery_layout);
            hideImage = (ImageView) v.findViewById(R.id.row_map_hide_image);
            distanceLayout = (LinearLayout) v.findViewById(R.id.row_map_list_distance_layout);
            arrow = (ImageView) v.findViewById(R.id.row_map_arrow);
            animation = (LottieAnimationView) v.findViewById(R.id.row_map_list_animation);
        }

        /**
         * Sets the listener on the row's root view; users whose status is not 1 ignore clicks.
         */
        public void onUserClick(final UserData userData, final BottomSheetController.UserListBottomSheetListener callback, final int position) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (userData.getStatus() == 1) {

                        // First tap on an unselected row redraws the new and old rows so the arrow
                        // moves, then tells the listener onMySelfClick or onUserClick. Tapping the
                        // already selected row opens the detail instead.
                        if(position != selectedPosition){
                            // Kept before overwriting so the previously selected row can be
                            // redrawn without its arrow.
                            int previousSelected = selectedPosition;
                            selectedPosition = position;
                            notifyItemChanged(position);
                            notifyItemChanged(previousSelected);

                            if(userData.getId().equals(myId)){
                                callback.onMySelfClick();
                            } else {
                                callback.onUserClick(userData);
                            }

                        } else {
                            if(userData.getId().equals(myId)){
                                callback.openMySelfDetail();
                            } else {
                                callback.openUserDetail(userData);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Stores the address on the first user whose id matches and stops; no row is redrawn, so the
     * text appears on the next bind.
     */
    public void setAddress(String userId,String address){
        for(int i = 0; i < data.size() ; i++){
            UserData user = data.get(i);
            if(user.getId().equals(userId)){
                user.setAddress(address);
                break;
            }
        }
    }

    /**
     * Returns the index of the first user with a matching id, or 0 when userId is null or no user
     * matches, so a miss cannot be told apart from a match on the first row.
     */
    public int getPositionByUserId(String userId){
        int index = 0;
        if(userId != null) {
            for (int i = 0; i < data.size(); i++) {
                UserData user = data.get(i);
                // The catch skips entries that are null or have a null id and the search goes on.
                try {
                    if (user.getId().equals(userId)) {
                        index = i;
                        break;
                    }
                }catch(NullPointerException n){
                    //Do nothing
                }
            }
        }
        return index;
    }

    /**
     * Unlike a click, this redraws every row and does not call the listener; any index is
     * accepted.
     */
    public void setSelectedPosition(int selectedRow){
        selectedPosition = selectedRow;
        notifyDataSetChanged();
    }

    /**
     * Index 0 is taken to be the signed-in user, so the list must keep that user first;
     * changeMyName relies on the same rule.
     */
    public void changeMyAvatar(String avatarUrl){
        data.get(0).setAvatarUrl(avatarUrl);
        notifyDataSetChanged();
    }
    public void changeMyName(String name){
        data.get(0).setName(name);
        notifyDataSetChanged();
    }

}
