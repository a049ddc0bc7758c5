/*
 * Exercises the signed-in profile and settings screens under Robolectric against the shared test
 * server, checking both what the screens show and what the server stores for the user. Each test
 * starts from home, which adds a user, signs it in and launches to ActivityHome. Child screens are
 * built by openForResult from the intent the parent queued, and back hands the child's result to
 * the parent the way the system would. Photo flows feed fake gallery, camera and crop results
 * through the shadow activity, writing small files at the paths the app names. The default locale
 * is captured per instance and restored after each test.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.profile.EditProfileActivity;
import com.app.wayo.screens.settings.SettingsActivity;
import com.app.wayo.screens.settings.locale.LocaleSettingsActivity;
import com.app.wayo.screens.settings.map.MapSettingsActivity;
import com.app.wayo.screens.sosconfig.SosSettingsActivity;
import com.app.wayo.screens.welcome.fragments.wizard.WizardActivity;
import com.google.android.gms.maps.GoogleMap;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

public class ProfileSettingsTest extends AppTestCase {
    /**
     * Captured when JUnit builds the instance for a test, so restoreLocale can undo the
     * Locale.setDefault call in chosenLanguageIsAppliedAgainAtStart before the next test runs.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void editProfileChangesNameEmailAndAvatar() throws Exception {
        String phone = newPhone();
        ActivityHome home = home(phone);
        home.findViewById(R.id.nav_edit_profile).performClick();
        EditProfileActivity edit = openForResult(home, EditProfileActivity.class);
        // A freshly added user is expected to show a group count of "1" on the edit screen.
        assertEquals("1", text(edit.getWindow().getDecorView(), R.id.edit_profile_number_groups));

        // Each field opens an edit dialog that accept fills in and confirms. The check handed to
        // idleUntil passes only once the server's record holds the new value.
        edit.findViewById(R.id.edit_profile_name).performClick();
        accept("Ana Maria");
        idleUntil("the new name", () -> "Ana Maria".equals(server.findUser(phone).name));
        edit.findViewById(R.id.edit_profile_email).performClick();
        accept("ana@example.com");
        idleUntil("the new email", () -> "ana@example.com".equals(server.findUser(phone).email));

        edit.findViewById(R.id.btn_add_photo).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView options = choose.getListView();
        // Item 1 of the photo source list is the gallery choice, which the app starts as a chooser
        // intent; item 0 is the camera choice used in the next test.
        options.performItemClick(options.getChildAt(1), 1, 1);
        // Moves the main looper clock 300 ms forward, so work posted with a delay after the item
        // click has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        write(picked);
        // The gallery answers with a file URI to a three-byte file. Receiving it makes the app
        // start the crop screen with UCrop's request code.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen actually runs, so the test writes the file at the output URI the app
        // chose and then reports success with that same URI.
        write(new File(out.getPath()));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // write always stores the bytes 1, 2 and 3, so an avatar of length 3 on the server means
        // the cropped file was the one uploaded.
        idleUntil("the new avatar", () -> server.findUser(phone).avatar != null && server.findUser(phone).avatar.length == 3);

        // The checks below run only after home has received the edit screen's result.
        back(home, edit);
        assertEquals("Ana Maria", text(home.getWindow().getDecorView(), R.id.navigation_drawer_user_name));
        // homeController is private, so its getUser is called by reflection. The cached user must
        // carry the same avatar URL the server now holds.
        UserData me = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(home, "homeController"), "getUser");
        assertEquals(server.findUser(phone).avatarUrl, me.getAvatarUrl());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedGoesToTheCrop() {
        ActivityHome home = home(newPhone());
        home.findViewById(R.id.nav_edit_profile).performClick();
        // The intent home started is kept so EditProfileActivity can be built twice from it, once
        // before the recreation and once after.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.TakePhoto";
        // Gives the package manager an activity that matches the capture intent, and sets up the
        // MediaScanner provider under the media authority.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, open).setup();

        controller.get().findViewById(R.id.btn_add_photo).performClick();
        ListView options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Item 0 is the camera choice. The started intent must be ACTION_IMAGE_CAPTURE and carry
        // an output URI in MediaStore.EXTRA_OUTPUT.
        options.performItemClick(options.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The system recreates the screen while the camera app is in front.
        Bundle saved = new Bundle();
        // The first instance saves its state and is torn down. The second is built from the same
        // intent and the saved bundle, and only the second receives the camera result, with no
        // data intent.
        controller.saveInstanceState(saved).pause().stop().destroy();
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class, open).setup(saved).get();
        shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop input must be the file the camera was told to write, so the output URI has to
        // survive the recreation through the saved bundle.
        assertEquals(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
    }

    @Test
    public void badEmailIsRefusedWithTheCodesError() {
        String phone = newPhone();
        ActivityHome home = home(phone);
        home.findViewById(R.id.nav_edit_profile).performClick();
        EditProfileActivity edit = openForResult(home, EditProfileActivity.class);
        edit.findViewById(R.id.edit_profile_email).performClick();
        // "ana@example" has no domain suffix. The dialog must stay open with the email error text,
        // and the server's email must remain the empty string.
        AlertDialog dialog = accept("ana@example");
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.error_email_incorrect), text(dialog.getWindow().getDecorView(), R.id.dialog_error_text));
        assertEquals("", server.findUser(phone).email);
    }

    @Test
    public void settingsRowsOpenWhatTheCodeGives() {
        ActivityHome home = home(newPhone());
        home.findViewById(R.id.nav_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        // "Version 1.0.0" is what the version row shows for the test build.
        assertEquals("Version 1.0.0", text(settings.getWindow().getDecorView(), R.id.settings_version_code));

        // clickFor checks each row's request code and returns the class name of the activity the
        // row started.
        assertEquals(MapSettingsActivity.class.getName(), clickFor(settings, R.id.settings_map, SettingsActivity.REQUEST_MAP));
        assertEquals(LocaleSettingsActivity.class.getName(), clickFor(settings, R.id.settings_locale, SettingsActivity.REQUEST_LOCALE));
        assertEquals(SosSettingsActivity.class.getName(), clickFor(settings, R.id.settings_sos, SettingsActivity.REQUEST_SOS));
        settings.findViewById(R.id.settings_get_started).performClick();
        // The get-started row opens the wizard with PARAM_COME_FROM_SETTINGS set to true. The two
        // help rows start intents whose data are the fixed URLs below.
        Intent wizard = nextStarted();
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra(WizardActivity.PARAM_COME_FROM_SETTINGS, false));
        settings.findViewById(R.id.settings_problems).performClick();
        assertEquals("http://locator.example/faq-en/", nextStarted().getDataString());
        settings.findViewById(R.id.settings_about_us).performClick();
        assertEquals("http://locator.example/about-us/", nextStarted().getDataString());
    }

    @Test
    public void chosenMapTypeReachesHomesMap() {
        String phone = newPhone();
        ActivityHome home = home(phone);
        home.findViewById(R.id.nav_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.settings_map).performClick();
        MapSettingsActivity map = openForResult(settings, MapSettingsActivity.class);
        map.findViewById(R.id.settings_map_satelit).performClick();
        // back hands the map screen's result to settings, which then relabels the selected map row
        // as satellite.
        back(settings, map);
        assertEquals(settings.getString(R.string.settings_map_satelit), text(settings.getWindow().getDecorView(), R.id.settings_map_selected));

        // A fresh launch creates a new ActivityHome. Its map field is filled later, so the test
        // waits for it before reading the map type.
        launch();
        ActivityHome again = follow(ActivityHome.class);
        idleUntil("the map", () -> ReflectionHelpers.getField(again, "map") != null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, ReflectionHelpers.<GoogleMap>getField(again, "map").getMapType());
    }

    @Test
    public void chosenLanguageIsAppliedAgainAtStart() {
        ActivityHome home = home(newPhone());
        home.findViewById(R.id.nav_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.settings_locale).performClick();
        LocaleSettingsActivity locale = openForResult(settings, LocaleSettingsActivity.class);
        locale.findViewById(R.id.settings_locale_es).performClick();
        back(settings, locale);
        // Picking Spanish relabels the row and switches the application's resource locale to "es".
        // A newly opened settings screen then shows the Spanish title.
        assertEquals("Español", text(settings.getWindow().getDecorView(), R.id.settings_locale_selected));
        assertEquals("es", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
        home.findViewById(R.id.nav_settings).performClick();
        assertEquals("Ajustes", text(follow(SettingsActivity.class).getWindow().getDecorView(), R.id.toolbar_title));

        // A new process starts in the device language; the application then applies the stored one.
        Locale.setDefault(Locale.ENGLISH);
        android.content.res.Configuration c = app().getResources().getConfiguration();
        c.setLocale(Locale.ENGLISH);
        app().getResources().updateConfiguration(c, app().getResources().getDisplayMetrics());
        // Running the application's onCreate again must bring "es" back from what was stored, even
        // though the configuration was just reset to English.
        app().onCreate();
        assertEquals("es", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
        launch();
        // The relaunched home must show the Spanish text somewhere in its view tree.
        assertTrue(shows(follow(ActivityHome.class).getWindow().getDecorView(), "Ajustes"));
    }

    /**
     * Adds the user to the server with country code 34 and fixed coordinates, marks it signed in,
     * launches the app and returns the ActivityHome it reaches.
     */
    private static ActivityHome home(String phone) {
        server.addUser(34, phone, "Ana", 40.4168, -3.7038);
        signedIn(34, phone);
        launch();
        return follow(ActivityHome.class);
    }

    /** Brings up the activity the caller started for a result. */
    private static <T extends Activity> T openForResult(Activity caller, Class<T> type) {
        // peek leaves the started intent queued, unlike get. The activity is built from that same
        // intent, so it receives the caller's extras. The helper fails if nothing was started or
        // if the intent names another class.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Presses Back on the child and hands its result to the caller, as the system would. */
    private static void back(Activity caller, Activity child) {
        // A child that is already finishing is not sent Back again. In either case its result code
        // and data are handed to the caller under the child's own starting intent, and then the
        // main looper is drained so the caller's handling runs.
        if (!child.isFinishing()) {
            child.onBackPressed();
        }
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String clickFor(Activity activity, int row, int requestCode) {
        activity.findViewById(row).performClick();
        // Uses get, not peek, so each row's intent is consumed and the next row's click is read
        // fresh.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent.getComponent().getClassName();
    }

    /** Types the value into the shown edit dialog and presses its accept button. */
    private static AlertDialog accept(String value) {
        // The first idle lets the dialog opened by the earlier click appear; the second lets the
        // positive button's handling run. The dialog is returned so callers can check that it is
        // still shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The device's media provider, which the system asks to scan the file handed to the camera app. */
    public static class MediaScanner extends DeviceProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call, whatever the method name, with a Bundle whose EXTRA_STREAM is a
            // file URI for the path passed as arg.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /**
     * Writes exactly three bytes, 1, 2 and 3. The avatar check later relies on that length of 3.
     */
    private static void write(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
    }
}
