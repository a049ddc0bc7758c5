/*
 * Lists the users at a place, each with a name or phone number, avatar, battery level, address and
 * distance from the place. setData replaces the user list and the place together and redraws the
 * list. What a row shows depends on whether the user has a last position, on the user's status and
 * on their visible flag. Battery and distance appear only for users who have a position, have
 * status 1 and are visible.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.images.CircleCachedImageView;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.app.wayo.utils.ViewUtils;

import java.util.List;

public class PlaceUsersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "PlaceUsersListAdapter";

    private Context context;
    private List<UserData> data;
    private Place place;

    public PlaceUsersListAdapter(final Context context, List<UserData> data, Place place) {

        this.context = context;
        this.data = data;
        this.place = place;
    }

    public List<UserData> getData() {
        // Returns the adapter's own list reference, the same one rows are bound from.
        return data;
    }

    public void setData(List<UserData> data, Place place) {
        this.data = data;
        this.place = place;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_place_user_list_home, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final UserData item = data.get(position);
        if (item != null) {

            // Reset the recycled row's hidden-location icon
            ((ViewHolder) holder).hideImage.setVisibility(View.GONE);

            // The phone number stands in when the name is empty or null.
            if (StringUtils.isEmptyOrNull(item.getName())) {
                ((ViewHolder) holder).name.setText(item.getPhone());
            } else {
                ((ViewHolder) holder).name.setText(item.getName());
            }

            if (StringUtils.isEmptyOrNull(item.getAvatarUrl())) {
                ((ViewHolder) holder).image.loadImageResource(R.drawable.avatar_default);
                // Both branches store the avatar URL as it is, including an empty or null value,
                // in previousImage.
                item.previousImage = item.getAvatarUrl();
            } else {
                ((ViewHolder) holder).image.loadImageUrl(item.getAvatarUrl());
                item.previousImage = item.getAvatarUrl();
            }

            LastPosition lastPosition = item.getLastPosition();
            if (lastPosition != null) {

                ((ViewHolder) holder).batteryText.setText(lastPosition.getBattery() + "%");
                // ViewUtils picks the battery icon from the percentage shown in the text beside
                // it.
                int batteryImageId = ViewUtils.getBatteryImage(lastPosition.getBattery());
                ((ViewHolder) holder).batteryImage.setImageResource(batteryImageId);

                // Without an address text, the row shows the "searching" string.
                if (!StringUtils.isEmptyOrNull(item.getAddress())) {

                    ((ViewHolder) holder).address.setText(item.getAddress());

                } else {
                    ((ViewHolder) holder).address.setText(context.getString(R.string.location_searching));
                }

                ((ViewHolder) holder).address.setVisibility(View.VISIBLE);

                // With a position, any status other than 1 is shown as pending confirmation.
                if (item.getStatus() == 1) { // User has accepted
                    if (item.isVisible()) {
                        ((ViewHolder) holder).batteryText.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).batteryImage.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).distanceLayout.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).distance.setVisibility(View.VISIBLE);

                        // The result is treated as meters by the formatting below.
                        double distanceValue = Utils.calcDist(item.getLastPosition().getLatitude(), item.getLastPosition().getLongitude(), place.getLatitude(), place.getLongitude());
                        String distanceString = "";

                        // Distances at or below 0, and at or above Integer.MAX_VALUE - 1, show no text.
                        // The upper bound stays under Integer.MAX_VALUE (2,147,483,647), which the
                        // int cast below relies on.
                        if (distanceValue < Integer.MAX_VALUE - 1 && distanceValue > 0.0) {

                            if (distanceValue > 1000) {

                                // %.1f uses the default locale, so the decimal separator may be a
                                // comma.
                                distanceString = String.format("%.1f", (distanceValue / 1000)) + "km";
                            } else {

                                distanceString = ((int) distanceValue) + "m";
                            }

                        } else {

                            distanceString = "";
                        }
                        ((ViewHolder) holder).distance.setText(distanceString);
                    } else {
                        ((ViewHolder) holder).batteryText.setVisibility(View.GONE);
                        ((ViewHolder) holder).batteryImage.setVisibility(View.GONE);

                        ((ViewHolder) holder).address.setText(context.getString(R.string.hidden_location));
                        ((ViewHolder) holder).hideImage.setVisibility(View.VISIBLE);

                        ((ViewHolder) holder).distanceLayout.setVisibility(View.GONE);
                        ((ViewHolder) holder).distance.setVisibility(View.GONE);
                    }
                } else { // User hasn't accepted yet
                    ((ViewHolder) holder).batteryText.setVisibility(View.GONE);
                    ((ViewHolder) holder).batteryImage.setVisibility(View.GONE);

                    ((ViewHolder) holder).address.setText(context.getString(R.string.pending_confirmation));

                    ((ViewHolder) holder).distanceLayout.setVisibility(View.GONE);
                    ((ViewHolder) holder).distance.setVisibility(View.GONE);

                }
            } else {
                // Without a position, only status 0 counts as pending, and every other status
                // shows "location unknown".
                if (item.getStatus() == 0) {
                    ((ViewHolder) holder).address.setText(context.getString(R.string.pending_confirmation));
                } else {
                    ((ViewHolder) holder).address.setText(context.getString(R.string.location_unknown));
                }
                ((ViewHolder) holder).batteryText.setVisibility(View.GONE);
                ((ViewHolder) holder).batteryImage.setVisibility(View.GONE);
                ((ViewHolder) holder).distance.setVisibility(View.GONE);

                ((ViewHolder) holder).distanceLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // data must not be null here because size() is called on it directly.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public CircleCachedImageView image;
        public TextView name;
        public TextView address;
        public ImageView hideImage;
        public TextView distance;
        public TextView batteryText;
        public ImageView batteryImage;
        public ImageView arrow;
        /**
         * Wraps the distance text and is shown or hidden together with it.
         */
        private LinearLayout distanceLayout;

        public ViewHolder(View v) {
            super(v);
            view = v;
            image = (CircleCachedImageView) v.findViewById(R.id.row_map_list_image);
            name = (TextView) v.findViewById(R.id.row_map_list_name);
            address = (TextView) v.findViewById(R.id.row_map_list_address);
            distance = (TextView) v.findViewById(R.id.row_map_list_distance);
            batteryText = (TextView) v.findViewById(R.id.row_map_list_battery_text);
            batteryImage = (ImageView) v.findViewById(R.id.row_map_list_battery_image);
            hideImage = (ImageView) v.findViewById(R.id.row_map_hide_image);
            distanceLayout = (LinearLayout) v.findViewById(R.id.row_map_list_distance_layout);
            arrow = (ImageView) v.findViewById(R.id.row_map_arrow);
        }

    }

}
