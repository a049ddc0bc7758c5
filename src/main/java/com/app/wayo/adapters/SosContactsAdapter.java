/*
 * Lists the contacts an SOS alert will go to, inside a dialog that counts down before sending.
 * Each row shows the contact's name and avatar, a remove control that takes the contact out of the
 * shared list and either updates the count text or, when none are left, asks the listener to close
 * the dialog, and a phone control that stops the countdown and calls the contact.
 */
package com.app.wayo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.users.SOSContact;
import com.app.wayo.screens.home.ActivityHome;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SosContactsAdapter extends ArrayAdapter<SOSContact> {

    private Context context;
    private List<SOSContact> data;
    private TextView sendinText;
    private CountDownTimer timerCountdown;
    private SosDialogListener callback;

    /**
     * Sets none of the fields that getView and getItem read; rows need the other constructor.
     */
    public SosContactsAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SosContactsAdapter(Context context, List<SOSContact> data, TextView sendingText, CountDownTimer timerCountdown, SosDialogListener listener) {
        // The same list goes to ArrayAdapter and into data, so a removal from data also changes
        // the count and rows the adapter shows.
        super(context, R.layout.row_sos_dialog_user, data);
        this.context = context;
        this.data = data;
        this.sendinText = sendingText;
        this.timerCountdown = timerCountdown;
        this.callback = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SOSContact item = data.get(position);
        View v = convertView;
        if(v == null){
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout_ attributes from the XML are not
            // applied.
            v = vi.inflate(R.layout.row_sos_dialog_user, null);
        }
        if(item != null) {
            TextView name = (TextView)v.findViewById(R.id.row_sos_user_name);
            ImageView image = (ImageView)v.findViewById(R.id.row_sos_user_image);
            ImageView delete = (ImageView)v.findViewById(R.id.row_sos_remove);
            ImageView phone = (ImageView)v.findViewById(R.id.row_sos_phone);

            name.setText(item.getName());
            // A contact without an avatar URL shows the default avatar.
            if(item.getAvatarUrl() != null)
                Picasso.with(context).load(item.getAvatarUrl()).fit().into(image);
            else
                Picasso.with(context).load(R.drawable.avatar_default).fit().into(image);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With three contacts, removing one sets the sos_we_send text with 2; removing
                    // the last one closes the dialog instead.
                    data.remove(item);
                    notifyDataSetChanged();
                    if(data.isEmpty()){
                        callback.onCloseDialog();
                    }else{
                        sendinText.setText(context.getString(R.string.sos_we_send, "" + data.size()));
                    }
                }
            });

            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown before dialing. ACTION_CALL places the call directly and
                    // needs the CALL_PHONE permission, which is asked for first if missing.
                    timerCountdown.cancel();
                    if (!ActivityHome.hasCallPermission((Activity) context)) {
                        return;
                    }
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + item.getPhoneNumber()));
                    context.startActivity(phoneIntent);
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
     * Returns the same list the rows use, so it reflects removals made in the dialog.
     */
    public List<SOSContact> getData() {
        return data;
    }

    public interface SosDialogListener {
        void onCloseDialog();
    }

}
