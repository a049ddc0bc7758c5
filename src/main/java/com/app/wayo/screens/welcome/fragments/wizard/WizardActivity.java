/*
 * Runs a four-page intro pager whose background cross-fades between gradients as the user swipes,
 * and records in shared preferences that the intro has been seen when the user leaves it. onCreate
 * binds the views and reads the PARAM_COME_FROM_SETTINGS flag, then init wires the skip button,
 * the fragment adapter and the page listener. The listener compares the newly selected page with
 * lastPage to pick which two-gradient TransitionDrawable to show and whether to play it forward or
 * backward. exitWizard either opens ActivityHome and finishes, or goes back when the flag was set.
 */
package com.app.wayo.screens.welcome.fragments.wizard;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.utils.SharedPreferencesManager;
import com.viewpagerindicator.CirclePageIndicator;

public class WizardActivity extends BaseActivity {
    ImageView wizardBackgroundImage;
    ViewPager wizardPager;
    CirclePageIndicator wizardPagerIndicator;
    TextView wizardSkipBtn;
    RelativeLayout wizardSkipLayout;
    /**
     * Index of the previously selected page; onPageSelected compares it with the new position to
     * tell a forward swipe from a backward one, and every case updates it. Starts at 0 because the
     * pager opens on the first page.
     */
    int lastPage = 0;
    /**
     * Cross-fade length in milliseconds, passed to every forward and reverse transition below.
     */
    private int ANIMATION_TIME = 700;
    /**
     * Intent extra key; when its value is true, exitWizard returns with onBackPressed instead of
     * launching the home screen.
     */
    public static final String PARAM_COME_FROM_SETTINGS = "param_come_from_settings";
    boolean fromSettings = false;
    /**
     * Must match the cases in getItem, which returns null for any position past 3.
     */
    private static final int NUM_PAGES = 4;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        wizardPager = (ViewPager) findViewById(R.id.wizard_pager);
        wizardPagerIndicator = (CirclePageIndicator) findViewById(R.id.wizard_pager_indicator);
        wizardSkipBtn = (TextView) findViewById(R.id.wizard_skip_btn);
        wizardSkipLayout = (RelativeLayout) findViewById(R.id.wizard_skip_layout);
        wizardBackgroundImage = (ImageView) findViewById(R.id.wizard_background_image);

        // Get parameters
        if (getIntent().hasExtra(PARAM_COME_FROM_SETTINGS)) {
            // Read only when the extra exists, so a missing extra keeps the default false;
            // hasExtra being true also means getExtras is not null here.
            fromSettings = getIntent().getExtras().getBoolean(PARAM_COME_FROM_SETTINGS, false);
        }

        // init uses the views found above, so it has to run after they are bound.
        init();
    }

    public void exitWizard() {

        // Save in sharedPrefereces that we already show wizard at least 1 time
        SharedPreferencesManager sharedPreferencesManager =  new SharedPreferencesManager(this);
        // Written before either exit path, so leaving through the skip button and returning to the
        // caller both mark the intro as shown.
        sharedPreferencesManager.writeIntoPreferences("shared_preferences_wizard_showed_first_time", true);

        // When opened from settings, onBackPressed closes the intro and returns to whatever
        // started it; otherwise ActivityHome is started and finish removes the intro so back does
        // not show it again.
        if (!fromSettings){
            Intent i = new Intent(this, ActivityHome.class);
            startActivity(i);
            finish();
        } else {
            onBackPressed();
        }
    }

    void init() {

        wizardSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWizard();
            }
        });

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        wizardPager.setAdapter(mPagerAdapter);

        // One two-layer cross-fader per boundary between neighbouring pages: gradients 1→2, 2→3
        // and 3→4. Each pair ends on the gradient the next pair starts with, so the image stays
        // continuous whichever fader is active.
        Drawable background1[] = new Drawable[2];
        Drawable background2[] = new Drawable[2];
        Drawable background3[] = new Drawable[2];

        Resources res = getResources();

        background1[0] = res.getDrawable(R.drawable.gradient_wizard1);
        background1[1] = res.getDrawable(R.drawable.gradient_wizard2);

        background2[0] = res.getDrawable(R.drawable.gradient_wizard2);
        background2[1] = res.getDrawable(R.drawable.gradient_wizard3);

        background3[0] = res.getDrawable(R.drawable.gradient_wizard3);
        background3[1] = res.getDrawable(R.drawable.gradient_wizard4);

        final TransitionDrawable crossfader1 = new TransitionDrawable(background1);
        final TransitionDrawable crossfader2 = new TransitionDrawable(background2);
        final TransitionDrawable crossfader3 = new TransitionDrawable(background3);

        // The indicator is attached to the pager first, and page events are then received through
        // the indicator's listener.
        wizardPagerIndicator.setViewPager(wizardPager);
        wizardPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page i shows gradient i+1. Forward moves run a fader from its first layer to its
                // second; backward moves jump a fader to its second layer with startTransition(0)
                // and reverse it. Example: going from page 2 to page 1 sets crossfader2 fully to
                // gradient 3, then fades back to gradient 2 over 700 ms.
                switch (position) {
                    case 0:
                        wizardPagerIndicator.setVisibility(View.VISIBLE);
                        wizardBackgroundImage.setImageDrawable(crossfader1);
                        // Page 0 is handled as a backward arrival: crossfader1 jumps to gradient 2
                        // and fades back to gradient 1.
                        crossfader1.startTransition(0);
                        crossfader1.reverseTransition(ANIMATION_TIME);
                        lastPage = position;
                        wizardSkipBtn.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        wizardPagerIndicator.setVisibility(View.VISIBLE);
                        if (lastPage > position) {
                            wizardBackgroundImage.setImageDrawable(crossfader2);
                            crossfader2.startTransition(0);
                            crossfader2.reverseTransition(ANIMATION_TIME);
                        } else if (lastPage < position) {
                            wizardBackgroundImage.setImageDrawable(crossfader1);
                            // resetTransition returns the fader to its first layer before the
                            // forward fade, so a fader left at its second layer by an earlier move
                            // still animates.
                            crossfader1.resetTransition();
                            crossfader1.startTransition(ANIMATION_TIME);
                        }
                        lastPage = position;
                        wizardSkipBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        wizardPagerIndicator.setVisibility(View.VISIBLE);
                        if (lastPage > position) {
                            wizardBackgroundImage.setImageDrawable(crossfader3);
                            crossfader3.startTransition(0);
                            crossfader3.reverseTransition(ANIMATION_TIME);
                        } else if (lastPage < position) {
                            wizardBackgroundImage.setImageDrawable(crossfader2);
                            crossfader2.resetTransition();
                            crossfader2.startTransition(ANIMATION_TIME);
                        }
                        lastPage = position;
                        wizardSkipBtn.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // On the last page the indicator is hidden but keeps its space
                        // (INVISIBLE), while the skip button is removed from the layout (GONE).
                        wizardPagerIndicator.setVisibility(View.INVISIBLE);
                        wizardBackgroundImage.setImageDrawable(crossfader3);
                        crossfader3.resetTransition();
                        crossfader3.startTransition(ANIMATION_TIME);
                        lastPage = position;
                        wizardSkipBtn.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates a new fragment each time a position is requested; FragmentStatePagerAdapter may
     * destroy off-screen pages and call getItem again when they come back.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position outside 0 to 3; getCount keeps the pager within that
            // range.
            Fragment f = null;

            switch (position) {
                case 0:
                    f = new Wizard1Fragment();
                    break;
                case 1:
                    f = new Wizard2Fragment();
                    break;
                case 2:
                    f = new Wizard3Fragment();
                    break;
                case 3:
                    f = new Wizard4Fragment();
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
