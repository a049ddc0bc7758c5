package com.app.wayo.screens.invite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the invite screen, one per fragment given. InviteActivity sets the tab texts itself.
 */
public class InviteFriendsAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public InviteFriendsAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
