/*
 * Drives registration through ActivityWelcome under Robolectric against the shared test server,
 * then the wizard, the Samsung battery screen and the silent sign-in that follows.
 * registerUntilPhotoStep chains the helpers in the order the screens need: launchWelcome,
 * fillName, sendPhone (country, phone and the SMS code read back from the log), typeCode, then
 * Next. It waits until the server holds the user with the given name and the photo button is
 * visible. From the photo step, tests upload through gallery and crop, skip the step, or go back
 * to the code step. Settings can also open the wizard, and skipping it there must not lead home.
 */
package com.app.wayo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.settings.SettingsActivity;
import com.app.wayo.screens.welcome.ActivityWelcome;
import com.app.wayo.screens.welcome.fragments.samsungBattery.wizard.SamsungBatteryActivity;
import com.app.wayo.screens.welcome.fragments.wizard.WizardActivity;
import com.app.wayo.utils.SharedPreferencesManager;
import com.google.firebase.auth.PhoneAuthProvider;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

public class RegistrationTest extends AppTestCase {

    @Test
    public void registrationWithPhotoStoresNameAndAvatar() throws IOException {
        String phone = newPhone();
        ActivityWelcome welcome = registerUntilPhotoStep("Ana", phone);
        ApiServer.User user = server.findUser(phone);
        // Spain was picked in the country list, so the server stores country code 34.
        assertEquals(34, user.countryCode);

        welcome.findViewById(R.id.btn_upload_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // gallery
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent gallery = shadowOf(welcome).getNextStartedActivityForResult().intent;
        File picked = imageFile(new File(welcome.getCacheDir(), "picked.jpg"));
        // The gallery returns a file URI to an 8×8 JPEG. The app must then start the crop with
        // UCrop's request code and a maximum width of 300.
        shadowOf(welcome).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropStart = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, cropStart.requestCode);
        Intent crop = cropStart.intent;
        assertEquals(300, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes a real image where the crop screen would write its output, and returns
        // that URI as the crop's result.
        File cropped = imageFile(new File(out.getPath()));
        shadowOf(welcome).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        // Waits until the server has avatar bytes and the result step's avatar view exists.
        idleUntil("the avatar upload", () -> user.avatar != null && welcome.findViewById(R.id.welcome_user_avatar) != null);
        ImageView avatar = (ImageView) welcome.findViewById(R.id.welcome_user_avatar);
        // The drawable shown before the image loads is kept so the loop below can tell when it has
        // been replaced.
        Drawable placeholder = avatar.getDrawable();
        // Picasso's dispatcher batches its answers 200 ms later by the device clock, which moves only when told to.
        idleUntil("the avatar on the result step", () -> {
            // Each check advances the clock by 100 ms, so a 200 ms batch can arrive no earlier
            // than the second check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() != placeholder;
        });
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The server's avatar must match the cropped file byte for byte, and the stored token must
        // match the server's.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), user.avatar);
        assertEquals(welcome.getString(R.string.register_lets_go), text(welcome.getWindow().getDecorView(), R.id.btn_next));
        assertEquals(user.token, new SharedPreferencesManager(welcome).readPreference("shared_preferences_token", ""));

        launch(); // the next start signs in silently with what registration stored
        assertNotNull(follow(ActivityHome.class));
    }

    @Test
    public void wrongSmsCodeShowsTheCodeError() {
        ActivityWelcome welcome = launchWelcome();
        fillName(welcome, "Bea");
        String code = sendPhone(welcome, newPhone());
        // Chooses a six-digit code that differs from the real one: "000000", unless that is the
        // real code, in which case "111111".
        String wrong = code.equals("000000") ? "111111" : "000000";
        typeCode(welcome, wrong);
        welcome.findViewById(R.id.btn_next).performClick();
        idleUntil("the code error", () -> !text(welcome.getWindow().getDecorView(), R.id.register_error).isEmpty());
        // The error text must mention the verification code, and the code boxes must stay on
        // screen.
        assertTrue(text(welcome.getWindow().getDecorView(), R.id.register_error).contains("verification code"));
        assertNotNull(welcome.findViewById(R.id.input_code_1));
    }

    @Test
    public void validatingTheCodeAgainKeepsTheCountryCode() {
        String phone = newPhone();
        ActivityWelcome welcome = launchWelcome();
        fillName(welcome, "Fran");
        String code = sendPhone(welcome, phone);
        typeCode(welcome, code);
        welcome.findViewById(R.id.btn_next).performClick();
        idleUntil("the photo step", () -> welcome.findViewById(R.id.btn_upload_photo).getVisibility() == View.VISIBLE);
        // Back from the photo step returns to the code step, where the same code is entered and
        // validated a second time. Afterwards the stored preference must still read "34" and the
        // server must still hold 34.
        welcome.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typeCode(welcome, code);
        welcome.findViewById(R.id.btn_next).performClick();
        idleUntil("the photo step again", () -> welcome.findViewById(R.id.btn_upload_photo).getVisibility() == View.VISIBLE);
        assertEquals("34", new SharedPreferencesManager(welcome).readPreference("shared_preferences_country_code", ""));
        assertEquals(34, server.findUser(phone).countryCode);
    }

    @Test
    public void aRefusedNameUpdateGoesBackToTheNameStep() throws InterruptedException {
        String phone = newPhone();
        ActivityWelcome welcome = launchWelcome();
        fillName(welcome, "Gala");
        typeCode(welcome, sendPhone(welcome, phone));
        // The click and the looper drain happen while the test holds the server object's lock,
        // which is released before the polling loop below.
        synchronized (server) {
            // The server is busy with the sign-in until the test changes the user's token.
            welcome.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls at most 500 times, 20 ms apart (about 10 seconds), until the server has created
        // the user, so findUser is not null on the next line.
        for (int i = 0; server.findUser(phone) == null && i < 500; i++) {
            Thread.sleep(20);
        }
        server.findUser(phone).token = "stale"; // the name update that follows is refused
        // The app must return to the name step, and the server's name must stay the empty string.
        idleUntil("the name step", () -> welcome.findViewById(R.id.register_name) != null);
        assertEquals("", server.findUser(phone).name);
    }

    @Test
    public void skipPhotoThenWizardLastPageReachesHome() {
        String phone = newPhone();
        ActivityWelcome welcome = registerUntilPhotoStep("Carla", phone);
        // Skipping the photo leaves the server avatar null and turns Next into the "let's go"
        // action, which opens the wizard.
        welcome.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.register_lets_go), text(welcome.getWindow().getDecorView(), R.id.btn_next));
        assertNull(server.findUser(phone).avatar);
        welcome.findViewById(R.id.btn_next).performClick();

        WizardActivity wizard = follow(WizardActivity.class);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.wizard_pager);
        // The wizard has 4 pages. Jumping to index 3 without animation lands on the last page,
        // where the skip button is gone and the start button ends the wizard.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wizard.findViewById(R.id.wizard_skip_btn).getVisibility());
        lastPageStart(pager).performClick();

        // Starting from the last page must finish the wizard, set the shown-first-time flag and
        // lead to ActivityHome.
        assertTrue(wizard.isFinishing());
        assertTrue(new SharedPreferencesManager(wizard).readPreference("shared_preferences_wizard_showed_first_time", false));
        assertNotNull(follow(ActivityHome.class));
    }

    @Test
    public void samsungShowsBatteryScreenThenWizard() {
        ActivityWelcome welcome = registerUntilPhotoStep("Dani", newPhone());
        welcome.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Build.MANUFACTURER is a static field. Setting it to "samsung" before Next makes the
        // welcome screen start SamsungBatteryActivity for a result.
        org.robolectric.util.ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        welcome.findViewById(R.id.btn_next).performClick();

        Intent started = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(SamsungBatteryActivity.class.getName(), started.getComponent().getClassName());
        SamsungBatteryActivity battery = follow(SamsungBatteryActivity.class);
        battery.findViewById(R.id.samsung_battery_continue_btn).performClick();
        assertTrue(battery.isFinishing());
        // The battery screen's result is handed to welcome under its own starting intent. Welcome
        // must then start the wizard and finish.
        shadowOf(welcome).receiveResult(started, shadowOf(battery).getResultCode(), null);

        assertNotNull(follow(WizardActivity.class));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void wizardSkipGoesHomeAndSetsTheFlag() {
        ActivityWelcome welcome = registerUntilPhotoStep("Eva", newPhone());
        welcome.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.btn_next).performClick();
        WizardActivity wizard = follow(WizardActivity.class);
        wizard.findViewById(R.id.wizard_skip_btn).performClick();
        assertTrue(new SharedPreferencesManager(wizard).readPreference("shared_preferences_wizard_showed_first_time", false));
        assertNotNull(follow(ActivityHome.class));
    }

    @Test
    public void wizardFromSettingsSkipReturnsToSettings() {
        // Here the user is only signed in, without registering, and the wizard is opened from
        // settings.
        signedIn(34, newPhone());
        launch();
        ActivityHome home = follow(ActivityHome.class);
        home.findViewById(R.id.nav_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.settings_get_started).performClick();
        WizardActivity wizard = follow(WizardActivity.class);
        wizard.findViewById(R.id.wizard_skip_btn).performClick();
        assertTrue(wizard.isFinishing());
        // Drains every remaining started intent. Intents with no component are allowed, but none
        // may target ActivityHome.
        for (Intent i; (i = nextStarted()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(ActivityHome.class.getName()));
        }
        assertTrue(new SharedPreferencesManager(wizard).readPreference("shared_preferences_wizard_showed_first_time", false));
    }

    private static View lastPageStart(ViewPager pager) {
        // Searches the pages the ViewPager currently holds as children for a visible start button,
        // and fails with an AssertionError if there is none.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.wizard_page_start_btn);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                return b;
            }
        }
        throw new AssertionError("no start button on the last page");
    }

    private static File imageFile(File f) throws IOException {
        // Writes a real 8×8 RGB JPEG, so the picked and cropped files hold a valid image rather
        // than arbitrary bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static ActivityWelcome launchWelcome() {
        launch();
        ActivityWelcome welcome = follow(ActivityWelcome.class);
        // Drains the main looper so the first step is ready before the caller types into it.
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    private static void fillName(ActivityWelcome welcome, String name) {
        ((TextView) welcome.findViewById(R.id.register_name)).setText(name);
        welcome.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks Spain in the country picker, types the phone, sends it and returns the code the SMS carried. */
    private static String sendPhone(ActivityWelcome welcome, String phone) {
        welcome.findViewById(R.id.login_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the entry labelled "Spain (+34)". The loop does not stop at the match, so every
        // matching row is clicked. Afterwards no dialog may be shown, and the code button must
        // read "+34".
        ListView list = (ListView) shownDialog(welcome).getView().findViewById(R.id.country_picker_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals("Spain (+34)")) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(welcome));
        assertEquals("+34", text(welcome.getWindow().getDecorView(), R.id.login_country_code));
        ((TextView) welcome.findViewById(R.id.login_phone)).setText(phone);
        // The log is cleared right before Next, so the last PhoneAuthProvider entry comes from
        // this send. The last six characters of its message are taken as the code; a message
        // ending in "482913" yields "482913".
        ShadowLog.clear();
        welcome.findViewById(R.id.btn_next).performClick();
        idleUntil("the code step", () -> welcome.findViewById(R.id.input_code_1) != null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PhoneAuthProvider.LOG_TAG);
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    private static void typeCode(ActivityWelcome welcome, String code) {
        // Puts one character into each of the six boxes, character i into box i. A code shorter
        // than six characters would make substring throw.
        int[] boxes = {R.id.input_code_1, R.id.input_code_2, R.id.input_code_3, R.id.input_code_4, R.id.input_code_5, R.id.input_code_6};
        for (int i = 0; i < 6; i++) {
            ((TextView) welcome.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    private static ActivityWelcome registerUntilPhotoStep(String name, String phone) {
        ActivityWelcome welcome = launchWelcome();
        fillName(welcome, name);
        typeCode(welcome, sendPhone(welcome, phone));
        welcome.findViewById(R.id.btn_next).performClick();
        // The wait ends only when the server has the user, the user's name equals the one typed,
        // and the photo button is visible.
        idleUntil("the name on the server and the photo step", () -> server.findUser(phone) != null
                && name.equals(server.findUser(phone).name)
                && welcome.findViewById(R.id.btn_upload_photo).getVisibility() == View.VISIBLE);
        return welcome;
    }
}
