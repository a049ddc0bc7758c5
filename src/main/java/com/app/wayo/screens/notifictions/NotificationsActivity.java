/*
 * Shows a paged list of the user's notifications fetched over Retrofit and lets the user answer
 * the ones that ask a question. onCreate binds the views, then init sets up the toolbar and calls
 * restartList, which creates a scroll listener and loads page 0. Later pages arrive through that
 * listener's onLoadMore. Page 0 builds the adapter, whose click listener opens a join/reject
 * dialog for type 0 rows or an accept/reject dialog for type 6 rows. Those dialogs call
 * acceptGroup or acceptUser, which remove the answered row by position and record newGroupId;
 * onBackPressed hands that id back to the caller as a result extra. The options menu can delete
 * every notification on the server and then reload page 0.
 */
package com.app.wayo.screens.notifictions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.adapters.NotificationListAdapter;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.httpRequest.DeleteAllRequest;
import com.app.wayo.entities.httpRequest.groups.AcceptRejectUserRequest;
import com.app.wayo.entities.httpRequest.groups.JoinRejectGroupRequest;
import com.app.wayo.entities.httpRequest.users.DeleteNotificationRequest;
import com.app.wayo.entities.httpResponse.NotificationsResponse;
import com.app.wayo.entities.httpResponse.users.NotificationData;
import com.app.wayo.listeners.EndlessScrollListener;
import com.app.wayo.listeners.OnNotificationClickListener;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.BadgeUtils;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.TimeComparator;
import com.app.wayo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity
{

    /**
     * View references are looked up once in onCreate and then used from the Retrofit callbacks,
     * which Retrofit delivers on the Android main thread.
     */
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    RecyclerView notificationsList;
    LinearLayout notificationEmpty;

    public static final String PARAM_NEW_NOTIFICATIONS = "param_new_notifications";

    /**
     * Holds the items of the most recent page received and is replaced on each 200 reply. For page
     * 0 it is sorted and filtered, and the adapter is built from that list.
     */
    List<NotificationData> notificationsData;

    /**
     * The same manager is given to the scroll listener's constructor and set on the RecyclerView
     * at page 0, so the listener reads positions from the list it watches.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Dismissed when a page-0 load ends or any load fails. The delete-all action replaces it with
     * a new instance built on the application context.
     */
    CustomProgressDialog progressDialog;

    /**
     * Group id from the last join, reject or moderation answer that got a 200. While it is empty,
     * onBackPressed leaves the extra out of the result intent.
     */
    String newGroupId = "";

    /**
     * Assigned only in the page-0 branch of downloadNotifications, when the page has items. Later
     * pages, the dialogs and the delete callbacks all read or change rows through it.
     */
    NotificationListAdapter adapter;

    /**
     * Replaced on each restartList. stop(true) ends paging when a later page comes back empty, and
     * stop(false) turns paging back on after page 0 fills the list.
     */
    EndlessScrollListener endlessScrollListener;

    /**
     * The views are bound before init because init, and the first download it starts, use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        notificationsList = (RecyclerView) findViewById(R.id.notifications_list);
        notificationEmpty = (LinearLayout) findViewById(R.id.notification_empty);
        init();
    }

    /**
     * Makes the toolbar the action bar with a back arrow that calls onBackPressed. Both the arrow
     * and the system back button therefore set the result intent. The method then clears the app
     * badge and starts the first load.
     */
    void init()
    {
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.notifications_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // The default title is hidden because the title text goes in the toolbar's own TextView,
        // set above.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        BadgeUtils.clearBadge(this);

        // The layout manager must exist before restartList runs, because the scroll listener takes
        // it in its constructor.
        linearLayoutManager = new LinearLayoutManager(this);
        progressDialog = new CustomProgressDialog(this);
        restartList();
    }

    /**
     * Creates a fresh scroll listener, then loads page 0. The listener is attached to the list
     * only after page 0 has built the adapter, so onLoadMore pages always follow page 0.
     */
    private void restartList()
    {
        endlessScrollListener = new EndlessScrollListener(linearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                downloadNotifications(current_page);
            }
        };
        downloadNotifications(0);
    }

    /**
     * Fetches one page with the token stored in shared preferences. The page number picks the
     * branch: 0 sorts with TimeComparator, drops type 12 items and builds a new adapter, while a
     * higher page appends to the existing adapter. Every error path offers a retry of the same
     * page.
     */
    private void downloadNotifications(final int page)
    {
        // A page above 0 shows the loader row while the request runs. This uses the adapter built
        // by page 0.
        if (page > 0)
        {
            adapter.showLoader();
        }
        String token = new SharedPreferencesManager(this).readPreference("shared_preferences_token", "");
        UsersService service = ServicesFactory.getInstance().getUsersService();

        Call<NotificationsResponse> response = service.getNotifications(token, page);
        response.enqueue(new Callback<NotificationsResponse>()
        {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response)
            {
                if (response != null)
                {
                    // Only 200 counts as success. A 401 goes to the login redirect, and any other
                    // code shows a retry snackbar.
                    if (response.code() == 200)
                    {
                        notificationsData = response.body().getNotifications();
                        // Example: after page 0, the listener calls onLoadMore(1). An empty page 1
                        // stops the listener, and a non-empty one is filtered, appended and
                        // followed by the loader row again.
                        if (page > 0)
                        {
                            adapter.hideLoader();
                            if (notificationsData.isEmpty())
                            {
                                // An empty later page means there is no more data, so scrolling
                                // stops requesting pages.
                                endlessScrollListener.stop(true);
                            }
                            else
                            {
                                // Later pages drop type 12 items as page 0 does.
                                adapter.addAll(withoutPlaceAlerts(notificationsData));
                                adapter.showLoader();
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // An empty first page shows the empty view in place of the list. No
                            // adapter is created and the scroll listener stays detached.
                            if (notificationsData.isEmpty())
                            {
                                notificationEmpty.setVisibility(View.VISIBLE);
                                notificationsList.setVisibility(View.GONE);
                                progressDialog.dismiss();
                            }
                            else
                            {
                                // The whole page is sorted before filtering. Pages appended later
                                // through addAll are added in the order they arrive.
                                Collections.sort(notificationsData, new TimeComparator());

                                // Filtering runs after the sort, and the new list keeps the sorted
                                // order.
                                notificationsData = withoutPlaceAlerts(notificationsData);

                                // The adapter wraps the filtered list. The click handling is
                                // written here because it needs this activity's dialog methods.
                                adapter = new NotificationListAdapter(NotificationsActivity.this, notificationsData, new OnNotificationClickListener()
                                {
                                    @Override
                                    public void onNotificationClick(NotificationData item, int position)
                                    {
                                        // Rows of any type other than 0 or 6 ignore clicks. Type 0
                                        // passes param1 as the group id. Type 6 passes param1 as
                                        // the user id and param4 as the group id, in the order
                                        // showModerateGroupDialog expects.
                                        if (item.getType() == 0)
                                        {
                                            showNavigationDialog(getString(R.string.notification_add_group_question), item.getParam1(), position);
                                        }
                                        else if (item.getType() == 6)
                                        {
                                            showModerateGroupDialog(getString(R.string.notification_moderate_accept_question), item.getParam1(), item.getParam4(), position);
                                        }
                                    }
                                });
                                notificationsList.setLayoutManager(linearLayoutManager);
                                notificationsList.setAdapter(adapter);
                                progressDialog.dismiss();
                                // The empty view is rechecked against the adapter count because
                                // filtering can empty a non-empty page. For example, a page of
                                // three type 12 items leaves zero rows, so the empty view is
                                // shown.
                                notificationEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                                // The scroll listener is attached only now that the adapter
                                // exists, and stop(false) leaves paging active for the new list.
                                notificationsList.setOnScrollListener(endlessScrollListener);
                                endlessScrollListener.stop(false);
                                adapter.hideLoader();
                            }
                        }
                    }
                    else if (response.code() == 401)
                    {
                        // A 401 means the server refused the saved token, so the user is sent to
                        // log in again.
                        tokenExpired();
                    }
                    else
                    {
                        progressDialog.dismiss();
                        // The retry button reruns the same page number captured from the enclosing
                        // call.
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                downloadNotifications(page);
                            }
                        });
                    }
                }
                else
                {
                    // A null response gets the same retry snackbar as an error code.
                    progressDialog.dismiss();
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            downloadNotifications(page);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t)
            {
                // A transport or parsing failure also dismisses the progress dialog and offers a
                // retry of the same page.
                progressDialog.dismiss();
                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        downloadNotifications(page);
                    }
                });
            }
        });
    }

    /**
     * Asks about joining the group named in a type 0 notification. The accept button joins and the
     * reject button rejects, both through acceptGroup with the row position captured at click
     * time.
     */
    private void showNavigationDialog(String text, final String groupId, final int itemPosition)
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        acceptGroup(true, groupId, itemPosition);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_reject, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        acceptGroup(false, groupId, itemPosition);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks whether to admit a user into a group, for a type 6 notification. Both buttons call
     * acceptUser. AlertDialog buttons close the dialog themselves after their handler runs, so no
     * explicit dismiss is needed.
     */
    private void showModerateGroupDialog(String text, final String userId, final String groupId, final int itemPosition)
    {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        acceptUser(true, userId, groupId, itemPosition);
                    }
                })
                .setNegativeButton(R.string.btn_reject, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        acceptUser(false, userId, groupId, itemPosition);
                    }
                }).show();
    }

    /**
     * Sends a join or reject for groupId with the stored token. On 200 the row at itemPosition is
     * removed and groupId is kept for the result. A 403 shows a message, and a 409 deletes the
     * notification on the server and then drops the row. Other codes, null and failures offer a
     * retry with the same arguments.
     */
    private void acceptGroup(final boolean accept, final String groupId, final int itemPosition)
    {
        GroupsService service = ServicesFactory.getInstance().getGroupsService();
        final String token = new SharedPreferencesManager(this).readPreference("shared_preferences_token", "");
        JoinRejectGroupRequest joinRejectGroupRequest = new JoinRejectGroupRequest(token, groupId);
        Call<Void> response;
        // accept picks the endpoint, and both endpoints take the same request body.
        if (accept)
        {
            response = service.joinGroup(joinRejectGroupRequest);
        }
        else
        {
            response = service.rejectGroup(joinRejectGroupRequest);
        }

        response.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response != null)
                {
                    if (response.code() == 200)
                    {
                        try
                        {
                            // Removes by the position captured when the row was tapped, applied to
                            // the adapter's current list.
                            adapter.getData().remove(itemPosition);
                            // Saved after a 200 for both join and reject.
                            newGroupId = groupId;
                            adapter.notifyDataSetChanged();
                            notificationEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            e.printStackTrace();
                            // An index past the end of the list is caught, and the empty view is
                            // shown instead of a crash.
                            notificationEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (response.code() == 401)
                    {
                        tokenExpired();
                    }
                    else if (response.code() == 403)
                    {
                        // A 403 shows the search_group_limit_exceeded message with no retry, and
                        // the row stays.
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.search_group_limit_exceeded), Snackbar.LENGTH_LONG);
                    }
                    else if (response.code() == 409)
                    {
                        // On a 409, the notification id for the row is looked up and, if found,
                        // deleted on the server. The row is dropped once that delete gets any
                        // reply.
                        String notiId = null;
                        try
                        {
                            // A NullPointerException from the lookup is logged and leaves notiId
                            // null, so no delete is sent.
                            notiId = adapter.getNotificationIdByPosition(itemPosition);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                        // With a null or empty id nothing is sent and the row stays in the list.
                        if (!StringUtils.isEmptyOrNull(notiId))
                        {
                            UsersService service = ServicesFactory.getInstance().getUsersService();
                            // The delete reuses the token read at the start of acceptGroup.
                            final Call<Void> responseRemove = service.deleteNotification(new DeleteNotificationRequest(token, notiId));
                            responseRemove.enqueue(new Callback<Void>()
                            {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response)
                                {
                                    // Retrofit calls onResponse for any HTTP status, so the row is
                                    // removed from the adapter data whatever the delete reply code
                                    // is, and the list is told, as after a 200.
                                    adapter.getData().remove(itemPosition);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t)
                                {
                                    // Only a transport failure of the delete reaches here. The row
                                    // stays in the list and no retry is offered.
                                    Utils.showSnackBar(coordinatorLayout, "Conflict error", Snackbar.LENGTH_LONG);
                                }
                            });
                        }
                    }
                    else
                    {

                        // Retry repeats the same join or reject with the same row position.
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                acceptGroup(accept, groupId, itemPosition);
                            }
                        });
                    }
                }
                else
                {

                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            acceptGroup(accept, groupId, itemPosition);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                // A transport failure of the join or reject call offers the same retry.
                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        acceptGroup(accept, groupId, itemPosition);
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as acceptGroup for a moderation answer, sending groupId and userId to
     * acceptUser or rejectUser. On 200, a snackbar says whether the user was accepted or rejected
     * before the row is removed. This method has no separate 401 branch, so that code reaches the
     * generic retry snackbar.
     */
    private void acceptUser(final boolean accept, final String userId, final String groupId, final int itemPosition)
    {
        GroupsService service = ServicesFactory.getInstance().getGroupsService();
        final String token = new SharedPreferencesManager(this).readPreference("shared_preferences_token", "");
        AcceptRejectUserRequest request = new AcceptRejectUserRequest(token, groupId, userId);
        Call<Void> response;
        if (accept)
        {
            response = service.acceptUser(request);
        }
        else
        {
            response = service.rejectUser(request);
        }

        response.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response != null)
                {
                    if (response.code() == 200)
                    {
                        if (accept)
                        {
                            Utils.showSnackBar(coordinatorLayout, getString(R.string.notification_moderate_user_accepted), Snackbar.LENGTH_LONG);
                        }
                        else
                        {
                            Utils.showSnackBar(coordinatorLayout, getString(R.string.notification_moderate_user_rejected), Snackbar.LENGTH_LONG);
                        }

                        try
                        {
                            // Out-of-range positions are only logged.
                            adapter.getData().remove(itemPosition);
                            // Keeps the moderated group's id so onBackPressed reports it the same
                            // way as a joined group.
                            newGroupId = groupId;
                            adapter.notifyDataSetChanged();
                            notificationEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (response.code() == 403)
                    {
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.search_group_limit_exceeded), Snackbar.LENGTH_LONG);
                    }
                    else if (response.code() == 409)
                    {
                        // On a 409 the same lookup-then-delete sequence as in acceptGroup runs,
                        // using the token read at the start of this method.
                        String notiId = null;
                        try
                        {
                            notiId = adapter.getNotificationIdByPosition(itemPosition);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                        if (!StringUtils.isEmptyOrNull(notiId))
                        {
                            UsersService service = ServicesFactory.getInstance().getUsersService();
                            final Call<Void> responseRemove = service.deleteNotification(new DeleteNotificationRequest(token, notiId));
                            responseRemove.enqueue(new Callback<Void>()
                            {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response)
                                {
                                    // The row is removed for any HTTP reply to the delete, because
                                    // Retrofit calls onResponse for every status code.
                                    adapter.getData().remove(itemPosition);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t)
                                {
                                    Utils.showSnackBar(coordinatorLayout, "Conflict error", Snackbar.LENGTH_LONG);
                                }
                            });
                        }
                    }
                    else
                    {
                        // Retry resends the same accept or reject for the same user, group and
                        // position.
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                acceptUser(accept, userId, groupId, itemPosition);
                            }
                        });
                    }
                }
                else
                {
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            acceptUser(accept, userId, groupId, itemPosition);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        acceptUser(accept, userId, groupId, itemPosition);
                    }
                });
            }
        });
    }

    /**
     * The notifications without type 12 items, which the inbox lists on no page.
     */
    private static List<NotificationData> withoutPlaceAlerts(List<NotificationData> notifications)
    {
        // Copies the kept items into a new list, so the input is not changed and order is
        // preserved. For example, types [0, 12, 6, 12] give [0, 6].
        List<NotificationData> onlyValidsNotifications = new ArrayList<>();
        for (NotificationData not : notifications)
        {
            if (not.getType() != 12)
            {
                onlyValidsNotifications.add(not);
            }
        }
        return onlyValidsNotifications;
    }

    /**
     * Hands off to the shared login redirect with both the activity and the application context.
     */
    private void tokenExpired()
    {
        Utils.goToLoginTokenExpired(this, getApplicationContext());
    }

    /**
     * Shows the dialog_add layout in a dialog without a title. Both its close image and its button
     * only dismiss it.
     */
    private void showAddDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add);
        // The dialog is not cancelable, so back or an outside tap leaves it open and only the two
        // controls close it.
        dialog.setCancelable(false);
        dialog.show();

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        Button seeAdd = (Button) dialog.findViewById(R.id.dialog_see_add_btn);
        seeAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Always returns RESULT_OK. The new group extra is added only when a join, reject or
     * moderation answer succeeded, which lets the caller act on that group.
     */
    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        if (!StringUtils.isEmptyOrNull(newGroupId))
        {
            returnIntent.putExtra(ActivityHome.PARAM_ID_NEW_GROUP, newGroupId);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Inflates the clear menu, whose action_clear item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clear, menu);
        return true;
    }

    /**
     * Handles action_clear with a yes/no confirmation and sends any other item to the base class.
     * Returning true marks the click as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnVal;

        switch (item.getItemId())
        {
            case R.id.action_clear:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("Do you want to delete all notifications?")
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // A new progress dialog replaces the old one, built on the
                                // application context. The failure callback dismisses it, and on a
                                // reply downloadNotifications dismisses it on its page-0 paths.
                                progressDialog = new CustomProgressDialog(getApplicationContext());

                                UsersService service = ServicesFactory.getInstance().getUsersService();
                                // The token here comes from GlobalDataManager, while the rest of
                                // this class reads it from shared preferences.
                                Call<Void> response = service.deleteAllNotifications(new DeleteAllRequest(GlobalDataManager.getInstance(getApplicationContext()).getGlobalData().getToken()));
                                response.enqueue(new Callback<Void>()
                                {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response)
                                    {
                                        // Any HTTP reply reloads page 0, which either rebuilds the
                                        // adapter or shows the empty view. The call goes straight
                                        // to downloadNotifications, not restartList, so the
                                        // current scroll listener is kept and stop(false) turns it
                                        // back on when the list has rows.
                                        downloadNotifications(0);
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t)
                                    {
                                        System.out.println("Failure");
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                            }
                        }).show();

                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }
}
