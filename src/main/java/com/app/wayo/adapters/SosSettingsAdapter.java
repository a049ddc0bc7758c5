/*
 * Lets the user pick SOS contacts from a list, toggling each with an add button, and saves the
 * choice to the server after every toggle. The checked flag lives on each SOSContact, so getView
 * draws from it and the click handler flips it; getSelectedUsers then gathers the checked contacts
 * and setSOSContacts sends their ids with the token. A saved choice is stored in
 * GlobalDataManager's global data, and a failure shows a snackbar whose retry sends the same
 * choice again.
 */
package com.app.wayo.adapters;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpRequest.users.SOSRequest;
import com.app.wayo.entities.httpResponse.users.SOSContact;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.Utils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SosSettingsAdapter extends ArrayAdapter<SOSContact> {

    private Context context;
    private List<SOSContact> data;
    /**
     * Sent with every save request.
     */
    private String token;
    /**
     * Hosts the snackbar shown when a save fails.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Sets none of the fields that getView reads; rows need the other constructor.
     */
    public SosSettingsAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SosSettingsAdapter(Context context, List<SOSContact> data, String token, CoordinatorLayout coordinatorLayout) {
        super(context, R.layout.row_sos_user_with_button, data);
        this.context = context;
        this.data = data;
        this.token = token;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SOSContact item = data.get(position);
        View v = convertView;
        if(v == null){
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_sos_user_with_button, null);
        }
        if(item != null) {
            final TextView name = (TextView)v.findViewById(R.id.row_sos_user_with_button_name);
            TextView phone = (TextView)v.findViewById(R.id.row_sos_user_with_button_phone);
            ImageView image = (ImageView)v.findViewById(R.id.row_sos_user_with_button_image);
            final LinearLayout button = (LinearLayout)v.findViewById(R.id.row_sos_user_with_button_add);
            final TextView textButton = (TextView)v.findViewById(R.id.row_sos_user_with_button_btn_text);
            final ImageView check = (ImageView) v.findViewById(R.id.row_sos_user_with_button_check);

            name.setText(item.getName());
            phone.setText(item.getPhoneNumber());
            if(item.getAvatarUrl() != null)
                Picasso.with(context).load(item.getAvatarUrl()).fit().into(image);
            else
                Picasso.with(context).load(R.drawable.avatar_default).fit().into(image);

            // Both branches set selection, check mark and label, because a recycled row keeps the
            // previous contact's look.
            if(item.isChecked()){
                button.setSelected(true);
                item.setChecked(true);
                check.setVisibility(View.VISIBLE);
                textButton.setText(context.getString(R.string.btn_added));
            }else{
                button.setSelected(false);
                item.setChecked(false);
                check.setVisibility(View.GONE);
                textButton.setText(context.getString(R.string.btn_add));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag and redraws only this row's views, without
                    // notifyDataSetChanged.
                    if(item.isChecked()){
                        view.setSelected(false);
                        item.setChecked(false);
                        check.setVisibility(View.GONE);
                        textButton.setText(context.getString(R.string.btn_add));
                    }else{
                        view.setSelected(true);
                        item.setChecked(true);
                        check.setVisibility(View.VISIBLE);
                        textButton.setText(context.getString(R.string.btn_added));
                    }

                    // The selection is read from every contact after the flip, so the request
                    // carries the whole set. For example, with A checked, checking B sends [A, B];
                    // unchecking A afterwards sends [B].
                    List<SOSContact> selectedUsers = getSelectedUsers();
                    setSOSContacts(token, selectedUsers);

                }
            });
        }
        return v;
    }

    @Override
    public SOSContact getItem(int position) {
        return data.get(position);
    }

    /**
     * fromIterable with no scheduler emits on the calling thread, so the list is filled, in list
     * order, before it is returned.
     */
    public List<SOSContact> getSelectedUsers(){
        final List<SOSContact> filteredUsers = new ArrayList<>();
        Observable.fromIterable(data)
                .filter(new Predicate<SOSContact>() {
                    @Override
                    public boolean test(@NonNull SOSContact sosContact) throws Exception {
                        return sosContact.isChecked();
                    }
                })
                .subscribe(new Observer<SOSContact>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SOSContact sosContact) {
                        filteredUsers.add(sosContact);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return filteredUsers;
    }

    private void setSOSContacts(final String token, final List<SOSContact> selectedUsers){
        // Only user ids go to the server; the full contact objects are kept for local storage.
        List<String> selectedIds = new ArrayList<>(selectedUsers.size());
        for(SOSContact c : selectedUsers){
            selectedIds.add(c.getUserId());
        }

        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, where the snackbar is shown.
        final UsersService service = ServicesFactory.getInstance().getUsersService();
        final Call<Void> response = service.setSOSContacts(new SOSRequest(token, selectedIds));
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a saved selection is kept; an error answer offers the retry as a failure does.
                if (response.isSuccessful()) {
                    // Stores the contact objects, replacing the earlier saved choice.
                    GlobalDataManager.getInstance(getContext()).getGlobalData().setContactsToSendSOS(selectedUsers);
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Retry resends the selection captured when the button was clicked, even if rows
                // have been toggled since.
                Utils.showSnackBar(coordinatorLayout, context.getString(R.string.server_response_error), context.getString(R.string.btn_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSOSContacts(token, selectedUsers);
                    }
                });
            }
        });
    }

}
