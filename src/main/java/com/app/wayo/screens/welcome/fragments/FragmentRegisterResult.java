/*
 * Shows the final welcome step with the user's avatar. After the activity is created, it looks up
 * the views and calls init(). init() reads the avatar URL from the global user data and, when it
 * is present, loads it with Picasso and makes the avatar view visible. The step takes no input, so
 * obtainData() returns an empty array and setError does nothing.
 */
package com.app.wayo.screens.welcome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.utils.GlobalDataManager;
import com.squareup.picasso.Picasso;

public class FragmentRegisterResult extends FragmentRegister {

    CoordinatorLayout coordinatorLayout;

    RelativeLayout mainContent;

    ImageView welcomeUserAvatar;

    ImageView imageBackground;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_result, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // With no view nothing is looked up, and init() is skipped.
        if (view != null) {
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
            mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
            welcomeUserAvatar = (ImageView) view.findViewById(R.id.welcome_user_avatar);
            imageBackground = (ImageView)view.findViewById(R.id.image_background);
            init();
        }
    }

    void init() {
        try {
            // Any null in this chain, such as no stored user yet, throws a NullPointerException
            // that the empty catch swallows, leaving the avatar as laid out.
            String avatarUrl = GlobalDataManager.getInstance(getContext()).getGlobalData().getUser().getAvatarUrl();
            // Visibility changes only for a non-null URL, so with no URL the avatar keeps whatever
            // visibility the layout gives it.
            if (avatarUrl != null) {
                // Picasso loads the image asynchronously, so the view is shown right away and
                // fills once the image arrives.
                Picasso.with(getActivity())
                        .load(avatarUrl)
                        .into(welcomeUserAvatar);
                welcomeUserAvatar.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public String[] obtainData() {
        return new String[0];
    }

    @Override
    public void setError(String errorMsg) {

    }
}
