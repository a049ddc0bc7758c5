/*
 * Robolectric tests of the group screens, run against the test ApiServer: creating, inviting,
 * renaming, deleting, leaving, kicking out, searching and joining. Most tests sign a fresh phone
 * in through home(), which stores the phone, launches the splash and follows to Home. They then
 * drive views by click and wait with idleUntil, because the server answers on other threads.
 * Results of child activities are carried back by hand with returnResult. Assertions check both
 * the screens and the server's group objects, which the server changes in place. contacts()
 * installs PhoneBook as the contacts provider, so the invite screen reads the names and numbers
 * given to it.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import android.text.InputType;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.app.wayo.adapters.SearchGroupsAdapter;
import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.screens.group_management.GroupGestionActivity;
import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.invite.InviteActivity;
import com.app.wayo.screens.searchgroup.SearchGroupsActivity;
import com.app.wayo.screens.user_detail.DetailUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

public class GroupsTest extends AppTestCase {

    @Test
    public void createsAPrivateGroupWithInvitedPhonesAndHomeSwitchesToIt() {
        String phone = newPhone();
        // The friend is a registered user. The phone book lists the friend's number in
        // international form with code 34, which normalising turns back into the national number
        // the server holds: "+34 600100001" gives "600100001".
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        contacts("Ana Friend", "+34 " + friend.phone);
        ActivityHome home = home(phone);
        NewGroupActivity create = newGroupScreen(home);

        // Inviting from the new-group screen goes through InviteActivity and back. The picked
        // contact returns as the child's result, which returnResult hands to the create screen.
        create.findViewById(R.id.new_group_add_new_user).performClick();
        InviteActivity invite = follow(InviteActivity.class);
        inviteButton(invite, "Ana Friend").performClick();
        invite.onBackPressed();
        returnResult(create, invite);

        nameGroup(create, "Climbers");
        ((EditText) create.findViewById(R.id.new_group_description)).setText("Weekend trips");
        create.findViewById(R.id.new_group_create_btn).performClick();
        // The create screen finishes only after the server has answered the creation.
        idleUntil("the group creation", create::isFinishing);

        ApiServer.User me = server.findUser(phone);
        ApiServer.Group created = server.groupsOf(me).stream().filter(g -> g.name.equals("Climbers")).findFirst().get();
        assertEquals("Weekend trips", created.description);
        assertTrue(created.invited.contains(friend.id));
        // Home learns of the new group from the create screen's result and makes it current, which
        // the toolbar title shows.
        returnResult(home, create);
        idleUntil("Home switching group", () -> text(home, R.id.toolbar_title).equals("Climbers"));
    }

    @Test
    public void invitesAnAppUserToTheGroupAndSharesWithOthers() {
        String phone = newPhone();
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        contacts("Ana Friend", "+34 " + friend.phone, "Bob Stranger", "699 000 001", "Carla Other", "699000002");
        // A sharing app registered for ACTION_SEND with plain text, so the share chooser lists
        // exactly one entry.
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
        // Joining the friend's group gives the friend one group in common with me, which the
        // friend's row shows as the count 1.
        server.addToGroup(server.findGroup(friend.selectedGroupId), server.findUser(phone));

        home.findViewById(R.id.floating_button_add_user).performClick();
        InviteActivity invite = follow(InviteActivity.class);
        ListView list = contactsList(invite);
        View ana = inviteButton(invite, "Ana Friend");
        // A contact who is a registered user shows the app logo in the row.
        assertEquals(View.VISIBLE, ((View) ana.getParent()).findViewById(R.id.row_user_wayo_user_logo).getVisibility());
        assertEquals("1 " + invite.getString(R.string.friends_in_wayo), text((View) ana.getParent(), R.id.row_user_with_button_friends_in_wayo));
        EditText search = (EditText) invite.findViewById(R.id.search_edit_text);
        // A filter of three letters or more narrows the list by name, leaving only the friend's
        // row.
        search.setText("ana");
        idleUntil("the filter", () -> list.getAdapter().getCount() == 1);
        inviteButton(invite, "Ana Friend").performClick();
        // Inviting a registered user goes straight to the server, which adds the friend to my
        // group's invited list.
        idleUntil("the group update", () -> group.invited.contains(friend.id));
        search.setText("an");
        // With two letters no filter applies, so all three contacts are listed again.
        idleUntil("no filter under three letters", () -> list.getAdapter().getCount() == 3);

        // A contact who is not a registered user is invited by sharing a text, so the click opens
        // the chooser dialog of sharing apps.
        View bob = inviteButton(invite, "Bob Stranger");
        bob.performClick();
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.chooser_listview);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = nextStarted();
        assertEquals("org.example.messenger.Share", shared.getComponent().getClassName());
        assertEquals(invite.getString(R.string.invite_share_text), shared.getStringExtra(Intent.EXTRA_TEXT));
        // The row reads as invited once the share has started.
        assertEquals(invite.getString(R.string.btn_invited), text(bob, R.id.row_user_with_button_btn_text));
        // Ana's row, shown first, now shows Bob, who shares no group with me.
        search.setText("bob");
        // Waits for a single row, which is the view that showed the friend's row before.
        idleUntil("Bob's row alone", () -> list.getChildCount() == 1 && "Bob Stranger".equals(text(list.getChildAt(0), R.id.row_user_with_button_name)));
        assertEquals("", text(list.getChildAt(0), R.id.row_user_with_button_friends_in_wayo));
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        String phone = newPhone();
        NewGroupActivity create = newGroupScreen(home(phone));
        // The name dialog accepts an empty name; the refusal comes only when create is pressed.
        nameGroup(create, "");
        ((EditText) create.findViewById(R.id.new_group_description)).setText("No name");
        create.findViewById(R.id.new_group_create_btn).performClick();
        // One idle is enough: the name check makes no server call to wait for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(create, create.getString(R.string.new_group_must_enter_name)));
        assertFalse(create.isFinishing());
        // Still only the one group that each new user starts with.
        assertEquals(1, server.groupsOf(server.findUser(phone)).size());
    }

    @Test
    public void aPublicGroupNeedsPremium() {
        String phone = newPhone();
        NewGroupActivity create = newGroupScreen(home(phone));
        nameGroup(create, "Open club");
        ((EditText) create.findViewById(R.id.new_group_description)).setText("For all");
        // Choosing public without premium brings up the premium popup instead of creating the
        // group.
        create.findViewById(R.id.new_group_privacity_public).performClick();
        create.findViewById(R.id.new_group_create_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownDialog(create) instanceof PremiumPopUp);
        assertEquals(1, server.groupsOf(server.findUser(phone)).size());
    }

    @Test
    public void theOwnerRenamesAndDeletesAGroup() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Me", 40.4, -3.7);
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        ApiServer.Group mine = server.findGroup(me.selectedGroupId), other = server.findGroup(friend.selectedGroupId);
        other.name = "Ana's group";
        server.addToGroup(mine, friend);
        server.addToGroup(other, me);
        ActivityHome home = home(phone);
        GroupGestionActivity gestion = groupScreen(home);
        // Waits for the member rows, so the screen has loaded the group before acting on it.
        memberRow(gestion, "Ana Friend");

        gestion.findViewById(R.id.group_gestion_group_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_text)).setText("");
        // An empty name keeps the rename dialog open with the mandatory-data error.
        positive(rename);
        assertEquals(gestion.getString(R.string.error_all_data_mandatory), text(rename.findViewById(android.R.id.content), R.id.dialog_error_text));
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.dialog_edit_text)).setText("Family");
        positive(rename);
        // Waits on the server's own group object, which the server renames in place.
        idleUntil("the rename", () -> "Family".equals(mine.name));
        assertEquals("Family", text(gestion, R.id.group_gestion_group_name_txt));

        gestion.findViewById(R.id.group_gestion_delete_btn).performClick();
        positive(ShadowDialog.getLatestDialog());
        // The screen finishes once the server has deleted the group.
        idleUntil("the deletion", gestion::isFinishing);
        assertNull(server.findGroup(mine.id));
        returnResult(home, gestion);
        idleUntil("Home switching to the other group", () -> text(home, R.id.toolbar_title).equals(other.name));
    }

    @Test
    public void aMemberLeavesAGroup() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Me", 40.4, -3.7);
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        ApiServer.Group other = server.findGroup(friend.selectedGroupId);
        other.name = "Ana's group";
        server.addToGroup(other, me);
        // The friend's group is current and not mine, so the management screen offers leaving
        // instead of deleting.
        me.selectedGroupId = other.id;
        ActivityHome home = home(phone);
        GroupGestionActivity gestion = groupScreen(home);
        assertEquals(gestion.getString(R.string.leave_group), text(gestion, R.id.group_gestion_delete_btn));

        gestion.findViewById(R.id.group_gestion_delete_btn).performClick();
        positive(ShadowDialog.getLatestDialog());
        idleUntil("leaving", gestion::isFinishing);
        // Leaving takes me out of the group's members on the server.
        assertFalse(other.members.contains(me.id));
        // The server answers Home's reload once the snackbar is seen: Home's redraw of the remaining
        // group runs Robolectric's frame clock past the snackbar's time.
        synchronized (server) {
            returnResult(home, gestion);
            idleUntil("the snackbar", () -> shows(home, home.getString(R.string.group_leaved)));
        }
        // After the snackbar, Home switches to my own group, the only one left, as the single
        // switcher item confirms.
        idleUntil("Home switching to my group", () -> text(home, R.id.toolbar_title).equals("My group"));
        assertEquals(1, switcher(home).getAdapter().getItemCount());
    }

    @Test
    public void aRenameTheServerRefusesKeepsTheSavedName() {
        String phone = newPhone();
        ActivityHome home = home(phone);
        GroupGestionActivity gestion = groupScreen(home);
        // A token that no longer matches makes the server refuse the app's next request, here the
        // rename.
        server.findUser(phone).token = "stale";

        gestion.findViewById(R.id.group_gestion_group_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = (EditText) rename.findViewById(R.id.dialog_edit_text);
        // The rename field takes plain text, checked on its class bits only.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("Family");
        positive(rename);
        idleUntil("the refusal", () -> shows(gestion, gestion.getString(R.string.server_response_error)));
        // After the refusal the screen still shows the saved name.
        assertEquals("My group", text(gestion, R.id.group_gestion_group_name_txt));
        gestion.onBackPressed();
        // The result carries no new-group id, so Home gets no group to switch to.
        assertFalse(shadowOf(gestion).getResultIntent().hasExtra(ActivityHome.PARAM_ID_NEW_GROUP));
    }

    @Test
    public void anInviteTheServerRefusesIsNotShownAsSent() {
        String phone = newPhone();
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        contacts("Ana Friend", "+34 " + friend.phone);
        ActivityHome home = home(phone);
        ApiServer.Group group = server.groupsOf(server.findUser(phone)).get(0);
        home.findViewById(R.id.floating_button_add_user).performClick();
        InviteActivity invite = follow(InviteActivity.class);
        // The rows must be shown before the token changes, so that the invite is the request the
        // server refuses.
        contactsList(invite);
        server.findUser(phone).token = "stale";

        inviteButton(invite, "Ana Friend").performClick();
        // After the refusal the button must be neither selected nor disabled, as it was before the
        // click.
        idleUntil("the row uninvited again", () -> !inviteButton(invite, "Ana Friend").isSelected()
                && inviteButton(invite, "Ana Friend").isEnabled());
        assertFalse(group.invited.contains(friend.id));
    }

    @Test
    public void theGroupFilterFindsAnyCaseAndKeepsLaterPages() {
        // Builds the adapter directly with three groups to search among, without any activity.
        SearchGroupsAdapter adapter = new SearchGroupsAdapter(app(), new ArrayList<>(),
                groups("Alpine Club", "Alpine Huts", "Beach Runners"), null);
        adapter.showLoader();
        // Matching ignores case, so "alpine" below finds the same groups as "Alpine".
        adapter.filterList("Alpine");
        idleUntil("the search", () -> names(adapter).equals(Arrays.asList("Alpine Club", "Alpine Huts")));
        adapter.filterList("zzz");
        idleUntil("no match", () -> adapter.getItemCount() == 0);
        // A page added after a search that matched nothing must still be searched by the next
        // filter, giving three matches.
        adapter.addNearest(groups("Alpine Lodge"));
        adapter.filterList("alpine");
        idleUntil("the later page in a new search",
                () -> names(adapter).equals(Arrays.asList("Alpine Club", "Alpine Huts", "Alpine Lodge")));
    }

    @Test
    public void theLastGroupIsNeitherDeletedNorLeft() {
        String phone = newPhone();
        ActivityHome home = home(phone);
        GroupGestionActivity gestion = groupScreen(home);
        gestion.findViewById(R.id.group_gestion_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With one group, the delete button only shows this notice. Accepting it closes the dialog
        // and keeps the group.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You can't delete or leave your last group"));
        positive(ShadowDialog.getLatestDialog());
        assertFalse(gestion.isFinishing());
        assertEquals(1, server.groupsOf(server.findUser(phone)).size());
    }

    @Test
    public void theOwnerKicksOutAMemberFromTheirCard() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Me", 40.4, -3.7);
        ApiServer.User friend = server.addUser(34, newPhone(), "Ana Friend", 40.4, -3.7);
        ApiServer.Group mine = server.findGroup(me.selectedGroupId);
        server.addToGroup(mine, friend);
        ActivityHome home = home(phone);
        GroupGestionActivity gestion = groupScreen(home);

        // A member row opens that member's card, which holds the kick-out action.
        memberRow(gestion, "Ana Friend").performClick();
        DetailUserActivity card = follow(DetailUserActivity.class);
        assertEquals(friend.phone, text(card, R.id.user_detail_phone));
        card.findViewById(R.id.detail_user_kick_out).performClick();
        positive(ShadowDialog.getLatestDialog());
        idleUntil("the kick out", card::isFinishing);
        assertFalse(mine.members.contains(friend.id));

        // The card's result makes the management screen drop the member and show the kicked
        // notice.
        returnResult(gestion, card);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(gestion, gestion.getString(R.string.group_gestion_user_kicked)));
        ListView members = (ListView) gestion.findViewById(R.id.group_gestion_users_list);
        assertEquals(2, members.getAdapter().getCount()); // the "add user" header and me
        assertFalse(shows(members, "Ana Friend"));
    }

    @Test
    public void searchesPublicGroupsAroundMeAndJoinsOne() {
        String phone = newPhone();
        String tag = "Peaks" + phone;
        server.addUser(34, phone, "Me", 61.5, 23.8);
        // Fourteen public groups, each owned by its own user and placed where that owner is.
        ApiServer.Group[] found = new ApiServer.Group[14];
        for (int i = 0; i < found.length; i++) {
            // The further down the list, the nearer to me.
            ApiServer.User owner = server.addUser(34, newPhone(), "Owner", 61.5 + (found.length - i) * 0.01, 23.8);
            found[i] = server.findGroup(owner.selectedGroupId);
            // Names end in 01 to 14, zero-padded, so name order matches index order. The tag
            // carries my phone, which keeps groups from other tests out of the search.
            found[i].name = String.format("%s %02d", tag, i + 1);
            found[i].publicGroup = true;
        }
        ActivityHome home = home(phone);
        home.findViewById(R.id.nav_search).performClick();
        SearchGroupsActivity search = follow(SearchGroupsActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.groups_list);
        idleUntil("the first results", () -> list.getAdapter() != null);

        EditText text = (EditText) search.findViewById(R.id.search_edit_text);
        text.setText(tag);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // For you: the three biggest (here by name); near me: the nearest first, ten a page.
        idleUntil("the search", () -> names(list).indexOf(found[0].name) == 1);
        List<String> shown = names(list);
        // For-you entries at 1 to 3 are found[0], found[1] and found[2], and index 4 is the
        // near-me header. Ten near entries fill indexes 5 to 14, from found[13], the nearest, down
        // to found[4].
        assertEquals(Arrays.asList(found[1].name, found[2].name), shown.subList(2, 4));
        assertEquals(found[13].name, shown.get(5));
        assertEquals(found[4].name, shown.get(14));
        // Scrolling to the last item asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("the next page", () -> names(list).contains(found[3].name));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The second page brings only found[3], at index 15, and no page follows: 16 entries in
        // all.
        idleUntil("the end of the pages", () -> names(list).size() == 16 && found[3].name.equals(names(list).get(15)));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are found only when laid out, hence the scroll back to the top first.
        View row = groupRow(list, found[0].name);
        row.findViewById(R.id.row_search_groups_item_button).performClick();
        // Confirming the join dialog sends the request, after which the row shows the applied
        // text.
        positive(ShadowDialog.getLatestDialog());
        idleUntil("the join", () -> found[0].members.contains(server.findUser(phone).id));
        idleUntil("the applied row", () -> shows(groupRow(list, found[0].name), search.getString(R.string.search_groups_applied)));
        search.onBackPressed();
        returnResult(home, search);
        // Home learns of the joined group from the result, and its switcher grows to two groups.
        idleUntil("the joined group in Home's switcher", () -> switcher(home).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aModeratedGroupLeavesTheJoinPendingAndAFullOneRefuses() {
        String phone = newPhone();
        String tag = "Lakes" + phone;
        server.addUser(34, phone, "Me", 61.6, 24.8);
        ApiServer.Group moderated = server.findGroup(server.addUser(34, newPhone(), "Owner", 61.6, 24.8).selectedGroupId);
        ApiServer.Group full = server.findGroup(server.addUser(34, newPhone(), "Owner", 61.6, 24.8).selectedGroupId);
        moderated.name = tag + " moderated";
        // Moderation turns a join into a pending request.
        moderated.publicGroup = moderated.moderation = true;
        full.name = tag + " full";
        full.publicGroup = true;
        // Filling the group up to ApiServer.MAX_MEMBERS makes the server refuse any further join.
        while (full.members.size() < ApiServer.MAX_MEMBERS) {
            server.addToGroup(full, server.addUser(34, newPhone(), "Member", 0, 0));
        }
        ActivityHome home = home(phone);
        ApiServer.User me = server.findUser(phone);
        home.findViewById(R.id.nav_search).performClick();
        SearchGroupsActivity search = follow(SearchGroupsActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.groups_list);
        idleUntil("the first results", () -> list.getAdapter() != null);
        EditText text = (EditText) search.findViewById(R.id.search_edit_text);
        text.setText(tag);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the search", () -> names(list).contains(full.name) && names(list).contains(moderated.name));

        groupRow(list, moderated.name).findViewById(R.id.row_search_groups_item_button).performClick();
        positive(ShadowDialog.getLatestDialog());
        idleUntil("the pending request", () -> shows(search, search.getString(R.string.search_group_moderated)));
        assertTrue(moderated.pending.contains(me.id));
        assertFalse(moderated.members.contains(me.id));

        groupRow(list, full.name).findViewById(R.id.row_search_groups_item_button).performClick();
        positive(ShadowDialog.getLatestDialog());
        idleUntil("the refusal", () -> shows(search, search.getString(R.string.search_group_limit_exceeded)));
        assertFalse(full.members.contains(me.id));
    }
    /**
     * Searches the activity's window, which does not include dialog windows, for a text view with
     * exactly that text.
     */
    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /** The shown member row with that name. */
    private static View memberRow(GroupGestionActivity gestion, String name) {
        ListView list = (ListView) gestion.findViewById(R.id.group_gestion_users_list);
        // More than one child means a member row has arrived, since the first row is the add-user
        // header.
        idleUntil("the member rows", () -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows lack the name view, so they are skipped before their text is read.
            if (row.findViewById(R.id.row_group_gestion_user_name) != null && name.equals(text(row, R.id.row_group_gestion_user_name))) {
                return row;
            }
        }
        // Only rows laid out on screen are searched, so a member scrolled off counts as missing.
        throw new AssertionError("no member row for " + name);
    }

    /** The names of the listed groups and headers, in list order. */
    private static List<String> names(RecyclerView list) {
        return names((SearchGroupsAdapter) list.getAdapter());
    }

    private static List<String> names(SearchGroupsAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Headers are items too and carry a name, so they appear in the list in their places.
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    private static List<GroupInfoData> groups(String... names) {
        List<GroupInfoData> groups = new ArrayList<>();
        for (String name : names) {
            // Each group gets a name and nothing else.
            GroupInfoData g = new GroupInfoData();
            g.setName(name);
            groups.add(g);
        }
        return groups;
    }

    /** The row of that group, once the list shows it. */
    private static View groupRow(RecyclerView list, String name) {
        View[] found = new View[1];
        // Retries until the list lays out a row with that title; rows off screen are never found.
        idleUntil("the row of " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.row_search_groups_title) != null && name.equals(text(row, R.id.row_search_groups_title))) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView switcher(ActivityHome home) {
        return home.findViewById(R.id.toolbar_selector_list);
    }

    private ActivityHome home(String phone) {
        // Country code 34 matches the numbers the tests give the server's users.
        signedIn(34, phone);
        launch();
        return follow(ActivityHome.class);
    }

    /** Opens the group management screen from Home's drawer. */
    private static GroupGestionActivity groupScreen(ActivityHome home) {
        home.findViewById(R.id.nav_group).performClick();
        return follow(GroupGestionActivity.class);
    }

    /** Opens the new-group screen from Home's group switcher. */
    private static NewGroupActivity newGroupScreen(ActivityHome home) {
        // The create entry sits in the group switcher, which the first click opens.
        home.findViewById(R.id.toolbar_selector).performClick();
        home.findViewById(R.id.toolbar_selector_create_new_group).performClick();
        return follow(NewGroupActivity.class);
    }

    /** Types the name in the name dialog and accepts it. */
    private static void nameGroup(NewGroupActivity create, String name) {
        // The name is typed in a dialog that the name field opens, then accepted through its
        // positive button.
        create.findViewById(R.id.new_group_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_text)).setText(name);
        positive(ShadowDialog.getLatestDialog());
    }

    /**
     * Handles support and platform AlertDialog alike; any other dialog type throws
     * ClassCastException.
     */
    private static void positive(Dialog dialog) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Idling runs what the click posted on the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inviteListShowsNamedContactsByNameBeforeUnnamedOnes() {
        // Given as the Z name, an unnamed contact and the A name, the list must show the A name,
        // then the Z name, with the unnamed contact last.
        contacts("Zoe Last", "699000001", "", "699000002", "Amy First", "699000003");
        ActivityHome home = home(newPhone());
        home.findViewById(R.id.floating_button_add_user).performClick();
        ListView list = contactsList(follow(InviteActivity.class));
        // Three rows mean the unnamed contact is listed as well.
        idleUntil("the three contacts", () -> list.getChildCount() == 3);
        assertEquals("Amy First", text(list.getChildAt(0), R.id.row_user_with_button_name));
        assertEquals("Zoe Last", text(list.getChildAt(1), R.id.row_user_with_button_name));
    }

    /** Hands the finished child's result to the activity that started it, as the system would. */
    private static void returnResult(Activity caller, Activity child) {
        // Robolectric hands the child's own intent, result code and result data to the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static ListView contactsList(InviteActivity invite) {
        idleUntil("the checked contacts", () -> {
            ListView l = (ListView) invite.findViewById(R.id.contacts_list);
            // Ready only when the list exists, has an adapter and has at least one row laid out.
            return l != null && l.getAdapter() != null && l.getChildCount() > 0;
        });
        return (ListView) invite.findViewById(R.id.contacts_list);
    }

    /** The invite button of the shown contact row with that name. */
    private static View inviteButton(InviteActivity invite, String name) {
        ListView list = contactsList(invite);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first shown row with exactly that name wins.
            if (name.equals(text(row, R.id.row_user_with_button_name))) {
                return row.findViewById(R.id.row_user_with_button_invite);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Fills the phone book: name, number pairs. */
    private static void contacts(String... nameNumber) {
        // rows is static and read at each query, so it must be set before the app queries the
        // provider.
        PhoneBook.rows = nameNumber;
        // Registers the provider under the contacts authority, so the app's Phone.CONTENT_URI
        // query reaches it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts provider, serving the phone numbers of the phone book. */
    public static class PhoneBook extends DeviceProvider {
        /**
         * Flat pairs: each even index holds a name and the next index its number. An odd length
         * throws on the last pair.
         */
        static String[] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns follow the app's projection, so the cursor serves whatever the app asks
            // for in that order.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i += 2) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    // Only name and number are filled; any other column, such as the thumbnail,
                    // stays null, so the app loads no photo.
                    row[k] = projection[k].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? rows[i]
                            : projection[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows[i + 1] : null;
                }
                c.addRow(row);
            }
            return c;
        }
    }
}
