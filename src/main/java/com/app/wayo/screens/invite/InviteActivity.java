/*
 * Runs the invite screen: a toolbar and a tab strip over a ViewPager whose only page is a
 * ContactsFragment. onCreate reads the group and the update flag from the intent extras. init then
 * takes the current user from GlobalDataManager, sets up the toolbar, builds the fragment with the
 * user's phone, country code, group and preselected invitees, and attaches the pager and tabs.
 * When the user leaves, onBackPressed collects the phones of checked contacts from the fragment's
 * adapter and returns them with the user data as the activity result.
 */
package com.app.wayo.screens.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.users.Contact;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.utils.GlobalDataManager;

import java.util.ArrayList;

public class InviteActivity extends BaseActivity implements ViewPager.OnPageChangeListener, InviteActivityListener {

    /**
     * Intent extra keys: onCreate reads PARAM_GROUP and PARAM_UPDATE, and onBackPressed writes
     * PARAM_USER_DATA into the result.
     */
    public static final String PARAM_UPDATE = "param_update";
    public static final String PARAM_USER_DATA = "param_user_data";
    public static final String PARAM_USER_PHONE = "param_user_phone";
    public static final String PARAM_USER_COUNTRY_CODE = "param_user_country_code";
    public static final String PARAM_GROUP = "param_group";

    private static final int MAX_FRGS = 2;

    /**
     * Position of the contacts page in mFragments.
     */
    private static final int FRG_CONTACTS = 0;
    private static final int FRG_FACEBOOK = 1;

    Toolbar toolbar;

    TextView toolbarTitle;

    TabLayout tabLayout;

    ViewPager viewpager;

    private GlobalDataManager globalDataManager;

    private InviteFriendsAdapter mAdapter;

    private Fragment[] mFragments;
    
    /**
     * Phones the caller passed under NewGroupActivity.PARAM_INVITE_USERS, handed on to the
     * contacts fragment.
     */
    private ArrayList<String> mIntentInviteUsers;

    /**
     * Current user from the global data; onFacebookLogged sets its Facebook id and onBackPressed
     * returns it.
     */
    UserData mUserData;

    boolean update = false;

    GroupInfoData group;

    String userPhone;

    int userCountryCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // getExtras() is used without a check, so the starting intent must carry extras. The group
        // is read before init because initFragments passes it to the fragment.
        group = getIntent().getExtras().getParcelable(PARAM_GROUP);
        update = getIntent().getExtras().getBoolean(PARAM_UPDATE, false);

        init();
    }

    void init(){
        globalDataManager = GlobalDataManager.getInstance(InviteActivity.this);
        mUserData = globalDataManager.getGlobalData().getUser();
        userPhone = globalDataManager.getGlobalData().getUser().getPhone();
        userCountryCode = globalDataManager.getGlobalData().getUser().getCountryCode();
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.invite_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        // The navigation arrow takes the same path as the system back key, so both return the
        // invite result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Null when the caller sent no list; it is passed on as it is.
        mIntentInviteUsers = getIntent().getStringArrayListExtra(NewGroupActivity.PARAM_INVITE_USERS);
        mAdapter = new InviteFriendsAdapter(getSupportFragmentManager(), initFragments());

        // setupWithViewPager creates the tabs from the adapter, so setupTabs has to run after it
        // to label them.
        viewpager.setAdapter(mAdapter);
        viewpager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewpager);
        setupTabs();
    }

    @Override
    public void onBackPressed() {
        // Collects the phone of each checked contact among the items the adapter holds at this
        // moment.
        ArrayList<String> inviteUsers = new ArrayList<>();
        InviteContactListAdapter adapter = ((ContactsFragment)mFragments[FRG_CONTACTS]).getAdapter();
        // Without an adapter no result is set, and the activity finishes with its default result.
        if(adapter != null){
            for (int i=0;i<adapter.getCount();i++){
                Contact item = adapter.getItem(i);
                if(item.isChecked()){
                    inviteUsers.add(item.getPhone());
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra(NewGroupActivity.PARAM_INVITE_USERS, inviteUsers);
            returnIntent.putExtra(PARAM_USER_DATA, mUserData);
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    private void setupTabs(){
        // Titles are matched to tabs by position, so the tab_titles array needs at least as many
        // entries as there are tabs.
        String[] titles = getResources().getStringArray(R.array.tab_titles);

        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null)
                tab.setText(titles[i]);
        }
    }

    private Fragment[] initFragments(){
        // The array holds just the contacts page, at FRG_CONTACTS. The fragment receives the
        // user's country code and phone, the group and the preselected phones through its
        // arguments Bundle, under these string keys.
        mFragments = new Fragment[1];

        ContactsFragment fragment = new ContactsFragment();


        Bundle b = new Bundle();
        b.putInt("userCountryCode", userCountryCode);
        b.putString("userPhone", userPhone);
        b.putParcelable("group", group);
        b.putStringArrayList("intentInviteUsers",mIntentInviteUsers);
        fragment.setArguments(b);
        mFragments[FRG_CONTACTS] = fragment;

        return mFragments;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the soft keyboard on every page change, so a keyboard opened on the contacts page
        // does not stay up.
        if(mFragments == null || mFragments.length == 0) return;

        ContactsFragment frg = (ContactsFragment)mFragments[FRG_CONTACTS];

        if (frg != null)
            frg.hideSoftKeyBoard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFacebookLogged(String facebookId) {
        // This user object is the one returned under PARAM_USER_DATA when the screen closes.
        mUserData.setFacebookId(facebookId);
    }
}
