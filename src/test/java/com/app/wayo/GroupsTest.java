package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.invite.InviteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

public class GroupsTest extends AppTestCase {

    @Test
    public void createsAPrivateGroupWithInvitedPhonesAndHomeSwitchesToIt() {
        String phone = newPhone();
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        contacts("Ana Friend", "+34 " + friend.phone);
        ActivityHome home = home(phone);
        home.findViewById(R.id.toolbar_selector).performClick();
        home.findViewById(R.id.toolbar_selector_create_new_group).performClick();
        NewGroupActivity create = follow(NewGroupActivity.class);

        create.findViewById(R.id.new_group_add_new_user).performClick();
        InviteActivity invite = follow(InviteActivity.class);
        inviteButton(invite, "Ana Friend").performClick();
        invite.onBackPressed();
        returnResult(create, invite);

        create.findViewById(R.id.new_group_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_text)).setText("Climbers");
        positive(ShadowDialog.getLatestDialog());
        ((EditText) create.findViewById(R.id.new_group_description)).setText("Weekend trips");
        create.findViewById(R.id.new_group_create_btn).performClick();
        idleUntil("the group creation", create::isFinishing);

        ApiServer.User me = server.findUser(phone);
        ApiServer.Group created = server.groupsOf(me).stream().filter(g -> g.name.equals("Climbers")).findFirst().get();
        assertEquals("Weekend trips", created.description);
        assertTrue(created.invited.contains(friend.id));
        returnResult(home, create);
        idleUntil("Home switching group", () -> text(home, R.id.toolbar_title).equals("Climbers"));
    }

    @Test
    public void invitesAnAppUserToTheGroupAndSharesWithOthers() {
        String phone = newPhone();
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        contacts("Ana Friend", "+34 " + friend.phone, "Bob Stranger", "699 000 001", "Carla Other", "699000002");
        ResolveInfo messenger = new ResolveInfo();
        messenger.nonLocalizedLabel = "Messenger";
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.name = "org.example.messenger.Share";
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "org.example.messenger";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        ActivityHome home = home(phone);
        ApiServer.Group group = server.groupsOf(server.findUser(phone)).get(0);

        home.findViewById(R.id.floating_button_add_user).performClick();
        InviteActivity invite = follow(InviteActivity.class);
        ListView list = contactsList(invite);
        View ana = inviteButton(invite, "Ana Friend");
        assertEquals(View.VISIBLE, ((View) ana.getParent()).findViewById(R.id.row_user_wayo_user_logo).getVisibility());
        EditText search = (EditText) invite.findViewById(R.id.search_edit_text);
        search.setText("an");
        idleUntil("no filter under three letters", () -> list.getAdapter().getCount() == 3);
        search.setText("ana");
        idleUntil("the filter", () -> list.getAdapter().getCount() == 1);

        inviteButton(invite, "Ana Friend").performClick();
        idleUntil("the group update", () -> group.invited.contains(friend.id));
        search.setText("");
        idleUntil("the whole list", () -> list.getAdapter().getCount() == 3);

        View bob = inviteButton(invite, "Bob Stranger");
        bob.performClick();
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.chooser_listview);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = nextStarted();
        assertEquals("org.example.messenger.Share", shared.getComponent().getClassName());
        assertEquals(invite.getString(R.string.invite_share_text), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(invite.getString(R.string.btn_invited), text(bob, R.id.row_user_with_button_btn_text));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private ActivityHome home(String phone) {
        signedIn(34, phone);
        launch();
        return follow(ActivityHome.class);
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result to the activity that started it, as the system would. */
    private static void returnResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static ListView contactsList(InviteActivity invite) {
        idleUntil("the checked contacts", () -> {
            ListView l = (ListView) invite.findViewById(R.id.contacts_list);
            return l != null && l.getAdapter() != null && l.getChildCount() > 0;
        });
        return (ListView) invite.findViewById(R.id.contacts_list);
    }

    /** The invite button of the shown contact row with that name. */
    private static View inviteButton(InviteActivity invite, String name) {
        ListView list = contactsList(invite);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.row_user_with_button_name))) {
                return row.findViewById(R.id.row_user_with_button_invite);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Fills the phone book: name, number pairs. */
    private static void contacts(String... nameNumber) {
        PhoneBook.rows = nameNumber;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts provider, serving the phone numbers of the phone book. */
    public static class PhoneBook extends ContentProvider {
        static String[] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i += 2) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    row[k] = projection[k].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? rows[i]
                            : projection[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows[i + 1] : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
