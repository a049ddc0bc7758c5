/*
 * Loads the device contacts in the background, asks the server which of them are app users, and
 * shows them sorted by name in a list that can be filtered and used for invitations. Control runs
 * from onCreateView, which reads the arguments, to onActivityCreated, which binds views, then
 * onViewCreated, which sets up the search box and starts loading. From there showContacts makes
 * the server call, and MergeContacstAsyncTask sorts, merges and sets the adapter. A map of
 * contacts keyed by phone is shared by these steps and updated in place with the server's results.
 * Server errors show a snackbar whose retry calls showContacts again with the same map. sendInvite
 * sends the checked contacts' phones in a group update and goes back without waiting for the
 * reply.
 */
package com.app.wayo.screens.invite;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.httpRequest.groups.UpdateGroupRequest;
import com.app.wayo.entities.httpRequest.users.CheckWayoUserRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.users.Contact;
import com.app.wayo.entities.httpResponse.users.ContactWayoUser;
import com.app.wayo.entities.httpResponse.users.WayoContactResponse;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.PhoneUtils;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;
import com.app.wayo.utils.comparators.NameComparator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsFragment extends Fragment {

    EditText searchEditText;
    LinearLayout inviteEmpty;
    LinearLayout placesSearchBox;
    CoordinatorLayout coordinatorLayout;
    ListView contactsList;
    TextView contactsListDisclaimer;
    InviteContactListAdapter adapter;
    GroupInfoData group;
    CustomProgressDialog progressDialog;
    /**
     * Read from the arguments and passed, together with userPhone, to PhoneUtils.getPhoneContacts.
     */
    int userCountryCode;
    String userPhone;
    /**
     * Read from the arguments and only handed on to the adapter.
     */
    ArrayList<String> intentInviteUsers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are required here; the group may be absent, in which case it is null and the
        // adapter receives false as its last flag.
        userCountryCode = getArguments().getInt("userCountryCode");
        userPhone = getArguments().getString("userPhone");
        group = getArguments().getParcelable("group");
        intentInviteUsers = getArguments().getStringArrayList("intentInviteUsers");

        return inflater.inflate(R.layout.fragment_invite_contacts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout inflated in onCreateView; if it were null, no views would be
        // bound and the contact load would never start.
        View view = getView();
        if (view != null) {
            searchEditText = view.findViewById(R.id.search_edit_text);
            inviteEmpty = view.findViewById(R.id.invite_empty);
            placesSearchBox = view.findViewById(R.id.places_search_box);
            coordinatorLayout = view.findViewById(R.id.coordinator_layout);
            contactsList = view.findViewById(R.id.contacts_list);
            contactsListDisclaimer = view.findViewById(R.id.contacts_list_disclaimer);

            // Called directly once the views are bound; this is the package-private method below,
            // not the framework's onViewCreated(View, Bundle).
            onViewCreated();
        }
    }

    void onViewCreated() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filter only once the contacts adapter exists
                if (adapter != null) {
                    String text = editable.toString();
                    // Filter with more than 2 characters, otherwise show all
                    if (text.length() > 2) {
                        // For example, typing "ann" filters, and deleting back to "an" shows every
                        // contact again.
                        adapter.getFilter().filter(editable.toString());
                    } else {
                        adapter.getFilter().filter("");
                    }
                }
            }
        });

        // Add ime action monitoring in input text
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only events that carry an enter KeyEvent close the keyboard; IME actions that
                // arrive with a null event are not consumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Close keyboard
                    Utils.hideKeyboard(searchEditText, getActivity());
                    consumed = true;
                }
                return consumed;
            }
        });

        // The loader stays until hideLoader runs on an empty result, on an error, or after the
        // adapter is set.
        showLoader();
        // An AsyncTask instance can run only once, and this one is a field, so this line must not
        // be reached twice for the same fragment.
        retrieveAndShowContacts.execute();
    }

    /**
     * Reads the phone book off the main thread and logs how long it took; onPostExecute passes the
     * map, keyed by phone, to showContacts on the main thread.
     */
    private AsyncTask<Void, Void, Void> retrieveAndShowContacts = new AsyncTask<Void, Void, Void>() {

        HashMap<String, Contact> phoneContacts;
        long t1;
        long t2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            t1 = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            phoneContacts = PhoneUtils.getPhoneContacts(getActivity(), userCountryCode, userPhone);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            t2 = System.currentTimeMillis();

            Log.d("CONTACTS", "time retrieve contacts: " + (t2 - t1));

            showContacts(phoneContacts);
        }
    };

    public void showContacts(HashMap<String, Contact> phoneContacts) {
        // Does nothing once the fragment is detached.
        if (isAdded()) {
            // An empty address book shows the empty view without calling the server.
            if (phoneContacts == null || phoneContacts.isEmpty()) {
                hideLoader();
                inviteEmpty.setVisibility(View.VISIBLE);
            } else {
                String token = new SharedPreferencesManager(getActivity()).readPreference("shared_preferences_token", "");

                // Contacts Call

                final ArrayList<Contact> contacts = new ArrayList<>(phoneContacts.values());
                final long t1 = System.currentTimeMillis();
                UsersService service = ServicesFactory.getInstance().getUsersService();
                // The request carries the stored token and every contact from the map.
                CheckWayoUserRequest request = new CheckWayoUserRequest(token, contacts);
                Log.d("RBM", "Contacts request => " + request.toString());
                Call<WayoContactResponse> response = service.checkWayoUser(request);
                response.enqueue(new Callback<WayoContactResponse>() {
                    @Override
                    public void onResponse(Call<WayoContactResponse> call, Response<WayoContactResponse> response) {
                        if (response != null) {
                            long t2 = System.currentTimeMillis();
                            Log.d("CONTACTS", "time server: " + (t2 - t1));
                            try {
                                // 401 sends the user to login. 500 and any code other than 200
                                // offer a retry, as does an exception in these branches.
                                if (response.code() == 401) {
                                    tokenExpired();
                                } else if (response.code() == 500) {
                                    hideLoader();
                                    showRetrySnackBar(phoneContacts);
                                } else if (response.code() == 200) {
                                    final List<ContactWayoUser> responseContacts = response.body().getContactsWayoUser();
                                    // Flags the local contacts, found by phone key, that the
                                    // server marks as users. With no schedulers this runs
                                    // synchronously, so it finishes before the merge task starts.
                                    Observable
                                            .fromIterable(responseContacts)
                                            .filter(new Predicate<ContactWayoUser>() {
                                                @Override
                                                public boolean test(@NonNull ContactWayoUser item) throws Exception {
                                                    return item.isWayoUser();
                                                }
                                            })
                                            .subscribe(new Observer<ContactWayoUser>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {

                                                }

                                                @Override
                                                public void onNext(@NonNull ContactWayoUser contactWayoUser) {
                                                    phoneContacts.get(contactWayoUser.getPhone()).setWayoUser(true);
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {

                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                    // Started after the flags are set, so the sorted list it
                                    // builds already carries them.
                                    new MergeContacstAsyncTask(phoneContacts, responseContacts).execute();

                                } else {
                                    hideLoader();
                                    showRetrySnackBar(phoneContacts);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideLoader();
                                showRetrySnackBar(phoneContacts);
                            }
                        } else {
                            hideLoader();
                            showRetrySnackBar(phoneContacts);
                        }
                    }

                    @Override
                    public void onFailure(Call<WayoContactResponse> call, Throwable t) {
                        hideLoader();
                        showRetrySnackBar(phoneContacts);
                    }
                });
            }
        }
    }

    private void tokenExpired() {
        Utils.goToLoginTokenExpired(getActivity(), getActivity());
    }

    /**
     * Retrying reruns showContacts with the same map, so the phone book is not read again.
     */
    private void showRetrySnackBar(final HashMap<String, Contact> phoneContacts) {
        if (isAdded()) {
            Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContacts(phoneContacts);
                }
            });
        }
    }

    private void showLoader() {
        // Each call creates a new dialog and replaces the reference, so hideLoader dismisses only
        // the latest one.
        progressDialog = new CustomProgressDialog(getContext());
        contactsListDisclaimer.setVisibility(View.VISIBLE);
    }

    /**
     * Must follow showLoader, because progressDialog is null until then.
     */
    private void hideLoader() {
        progressDialog.dismiss();
        contactsListDisclaimer.setVisibility(View.GONE);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private void sendInvite() {
        ArrayList<String> inviteUsers = new ArrayList<>();
        // Reads the adapter set by MergeContacstAsyncTask; before that it is null and nothing is
        // sent.
        InviteContactListAdapter adapter = (InviteContactListAdapter) contactsList.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Contact item = adapter.getItem(i);
                // Only checked contacts are invited, identified by their phone.
                if (item.isChecked()) {
                    inviteUsers.add(item.getPhone());
                }
            }

            String token = new SharedPreferencesManager(getActivity()).readPreference("shared_preferences_token", "");
            GroupsService service = ServicesFactory.getInstance().getGroupsService();
            // Re-sends the group's current id, name and flags with the new invitees, so group must
            // be non-null here.
            Call<GroupInfoData> response = service.updateGroup(new UpdateGroupRequest(token, group.getId(), group.getName(), group.isPublicGroup(), group.isModeration(), inviteUsers));
            // The reply is only logged, and the screen is left right after enqueueing.
            response.enqueue(new Callback<GroupInfoData>() {
                @Override
                public void onResponse(Call<GroupInfoData> call, Response<GroupInfoData> response) {
                    Log.d("UPDATE GROUP", "Correct");
                }

                @Override
                public void onFailure(Call<GroupInfoData> call, Throwable t) {
                    Log.d("UPDATE GROUP", "Failure");
                }
            });
            // Go back
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns null before the contacts are loaded or when contactsList is not yet bound.
     */
    public InviteContactListAdapter getAdapter() {
        InviteContactListAdapter adapter = null;
        try {
            adapter = (InviteContactListAdapter) contactsList.getAdapter();
        } catch (NullPointerException e) {
        }
        return adapter;
    }

    public void hideSoftKeyBoard() {
        // Hides the keyboard only while the fragment is attached and visible.
        if (isAdded() && isVisible()) {
            if (searchEditText != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Compares every contact with every server entry, so 200 contacts and 200 entries make 40,000
     * phone comparisons. On a match, the friend count and avatar are copied onto the contact,
     * which is changed in place and returned.
     */
    private ArrayList<Contact> mergeContanctsInfo(ArrayList<Contact> contacts, ArrayList<ContactWayoUser> contactWayoUsers) {
        for (Contact contact : contacts) {
            for (ContactWayoUser contactWayoUser : contactWayoUsers) {
                if (contact.getPhone().equals(contactWayoUser.getPhone())) {
                    contact.setFriendsInWayo(contactWayoUser.getFriendsInWayo());
                    contact.setAvatarUrl(contactWayoUser.getAvatarUrl());
                }
            }
        }
        return contacts;
    }

    /**
     * Sorts in onPreExecute on the main thread, merges in doInBackground, and builds the adapter
     * in onPostExecute.
     */
    private class MergeContacstAsyncTask extends AsyncTask<Void, Void, Void> {

        ArrayList<Contact> contactsArray;
        HashMap<String, Contact> phoneContacts;
        List<ContactWayoUser> responseContacts;

        public MergeContacstAsyncTask(HashMap<String, Contact> phoneContacts, List<ContactWayoUser> responseContacts) {
            this.phoneContacts = phoneContacts;
            this.responseContacts = responseContacts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Sort contacts by name on the main thread
            contactsArray = new ArrayList<>(phoneContacts.values());
            Collections.sort(contactsArray, new NameComparator());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Copies the response list before merging; the contacts are the same objects that are
            // held in phoneContacts.
            contactsArray = mergeContanctsInfo(contactsArray, new ArrayList<>(responseContacts));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment has lost its activity, only the loader is hidden and no list is
            // shown.
            if (getActivity() == null) {
                hideLoader();
            } else {
                // The last flag is true only when a group argument was given.
                adapter = new InviteContactListAdapter(getActivity(), contactsArray, intentInviteUsers, group, group != null);
                contactsList.setAdapter(adapter);

                hideLoader();
            }
        }
    }
}
