/*
 * Checks the splash screen's three start-up routes against the stub server. With nothing stored it
 * goes to Welcome. With a stored sign-in it logs in silently, opens Home and keeps the server's
 * user id and token. A server version status of 2 makes it show the mandatory update popup.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.app.wayo.components.popups.UpdateMandatoryPopUp;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.splash.ActivitySplash;
import com.app.wayo.screens.welcome.ActivityWelcome;
import com.app.wayo.utils.GlobalDataManager;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void freshInstallGoesToWelcome() {
        launch();
        assertNotNull(follow(ActivityWelcome.class));
    }

    @Test
    public void storedSignInLogsInSilentlyAndOpensHome() {
        String phone = newPhone();
        signedIn(34, phone);
        launch();
        ActivityHome home = follow(ActivityHome.class);
        assertEquals(server.findUser(phone).id, GlobalDataManager.getInstance(home).getGlobalData().getUser().getId());
        // The token is read from shared preferences with an empty default, so a missing token
        // fails the comparison.
        assertEquals(server.findUser(phone).token, new com.app.wayo.utils.SharedPreferencesManager(home)
                .readPreference("shared_preferences_token", ""));
    }

    @Test
    public void mandatoryUpdateShowsItsPopup() {
        server.setVersionStatus(2);
        ActivitySplash splash = launch();
        DialogFragment popup = shownDialog(splash);
        assertTrue(popup instanceof UpdateMandatoryPopUp);
    }
}
