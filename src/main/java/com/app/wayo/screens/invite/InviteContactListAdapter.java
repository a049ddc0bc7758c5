/*
 * Binds Contact rows for the invite list and handles the invite button on each row. For a contact
 * who is not a Wayo user, the button opens a share chooser, and picking an app sends the invite
 * text through it. For a Wayo user, the button toggles a checked flag stored on the Contact
 * itself. When the adapter serves an existing group, checking a Wayo user also sends a group
 * update with that phone, and a failed update unchecks the contact again. A name filter rebuilds
 * the shown list from a copy of the contacts taken at construction.
 */
package com.app.wayo.screens.invite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.images.CircleCachedImageView;
import com.app.wayo.components.popups.chooserdialog.ChooserDialog;
import com.app.wayo.entities.httpRequest.groups.UpdateGroupRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.users.Contact;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteContactListAdapter extends ArrayAdapter<Contact> {
	/**
	 * Position and button view of the last non-Wayo contact whose invite was clicked; the
	 * chooser's item listener marks that row as invited.
	 */
	private int mClickedPosition;
	private View mClickedView;
	private ChooserDialog mChooserDialog;
	/**
	 * Share targets found on the last chooser opening, sorted by display name; the chooser's
	 * clicked index is looked up here.
	 */
	private List<ResolveInfo> mLaunchablesData;
	private Context context;
	/**
	 * Phones that must show as already invited; null means none.
	 */
	private ArrayList<String> inviteUsers = null;
	/**
	 * data is the list handed to ArrayAdapter, so clear() and add() in the filter change it.
	 * original is a separate list of the same Contact objects, so checked flags set through data
	 * are still there after refiltering.
	 */
	private ArrayList<Contact> data;
	private ArrayList<Contact> original;
	/**
	 * True when inviting into an existing group: checking a Wayo user then updates the group on
	 * the server at once.
	 */
	private boolean fromCreatedGroup;
	private GroupInfoData group;
	
	class ViewHolder {
		TextView name;
		TextView friends;
		CircleCachedImageView image;
		LinearLayout button;
		TextView textButton;
		ImageView check;
		OnDialogClickListener onDialogClickListener;
		ImageView wayoLogo;
	}
	public InviteContactListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public InviteContactListAdapter(final Context context, ArrayList<Contact> objects, ArrayList<String> inviteUsers, GroupInfoData group, boolean fromCreatedGroup)
	{
		super(context, R.layout.row_user_with_button, objects);
		this.context = context;
		data = objects;
		original = new ArrayList<Contact>(objects);
		this.inviteUsers = inviteUsers;
		this.group = group;
		this.fromCreatedGroup = fromCreatedGroup;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Get view for row item
		View v = convertView;
		final ViewHolder vh;

		// A row is inflated only when there is no recycled view, and its children are cached in a
		// ViewHolder kept as the view's tag.
		if(v == null){
			vh = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.row_user_with_button, null);
			vh.name = (TextView) v.findViewById(R.id.row_user_with_button_name);
			vh.friends = (TextView) v.findViewById(R.id.row_user_with_button_friends_in_wayo);
			vh.image = (CircleCachedImageView) v.findViewById(R.id.row_user_with_button_image);
			vh.button = (LinearLayout) v.findViewById(R.id.row_user_with_button_invite);
			vh.textButton = (TextView) v.findViewById(R.id.row_user_with_button_btn_text);
			vh.check = (ImageView) v.findViewById(R.id.row_user_with_button_check);
			vh.wayoLogo = (ImageView) v.findViewById(R.id.row_user_wayo_user_logo);
			vh.onDialogClickListener = new OnDialogClickListener();
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}

		final Contact item = data.get(position);


		if(item != null){
			// Set data
			vh.name.setText(item.getName());

			if(item.getFriendsInWayo() > 0)
				vh.friends.setText(item.getFriendsInWayo() + " " + context.getString(R.string.friends_in_wayo));
			else // a recycled row would keep another contact's count
				vh.friends.setText("");
			if(item.getPhoto() != null)
				vh.image.setImageBitmap(item.getPhoto());
			else if(item.getAvatarUrl() != null)
				vh.image.loadImageUrl(item.getAvatarUrl());
			else
				vh.image.setImageResource(R.drawable.avatar_default);

			// Each bind resets the button, check and text from the contact's flag, because a
			// recycled view still shows the previous contact's state. A checked contact's button
			// is disabled.
			if (item.isChecked()) {
				vh.button.setSelected(true);
				vh.check.setVisibility(View.VISIBLE);
				vh.textButton.setText(context.getString(R.string.btn_invited));
				item.setChecked(true);
				vh.button.setEnabled(false);
			} else {
				vh.button.setSelected(false);
				vh.check.setVisibility(View.GONE);
				vh.textButton.setText(context.getString(R.string.btn_invite));
				item.setChecked(false);
				vh.button.setEnabled(true);
			}
			// A new listener is set on each bind, since the position a recycled row stands for
			// changes.
			vh.button.setOnClickListener(new OnInviteClickListener(vh, position));

			// A contact whose phone is in inviteUsers is forced to checked and disabled, Wayo user
			// or not, overriding the state set just above.
			if(inviteUsers != null) {
				// Contacts already invited are shown as invited
				if (inviteUsers.contains(item.getPhone())) {
					if (item.isWayoUser()) {
						vh.button.setSelected(true);
						vh.check.setVisibility(View.VISIBLE);

						item.setChecked(true);

						vh.textButton.setText(context.getString(R.string.btn_invited));
						vh.button.setEnabled(false);
					}
					else {
						vh.button.setSelected(true);
						vh.check.setVisibility(View.VISIBLE);
						vh.textButton.setText(context.getString(R.string.btn_invited));
						vh.button.setEnabled(false);
						item.setChecked(true);
					}
				}

			}
			// If contact is Wayo user
			if(item.isWayoUser()){
				vh.wayoLogo.setVisibility(View.VISIBLE);
			} else {
				vh.wayoLogo.setVisibility(View.GONE);
			}
		}

		return v;
	}

	@Override
	public Contact getItem(int position) {
		// Reads from data, which after filtering holds only the matching contacts, so positions
		// refer to the filtered list.
		return data.get(position);
	}



	@Override
	public Filter getFilter() {


		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// results.values is the list built in performFiltering; clearing and re-adding
				// makes the adapter show exactly that list.
				ArrayList<Contact> fitems = (ArrayList<Contact>) results.values;

				clear();
				// Add filtered values to list view
				try {
					int count = fitems.size();
					for (int i = 0; i < count; i++) {
						Contact contact = fitems.get(i);
						add(contact);
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Matching is a case-insensitive substring test on the name. For example, the
				// filter "an" keeps "Diana" and "ANNA". A null or empty filter restores every
				// contact in original.
				String prefix = constraint == null ? null : constraint.toString().toLowerCase();
				//Filter text is empty
				if (prefix == null || prefix.length() == 0) {
					ArrayList<Contact> list = new ArrayList<Contact>(original);
					results.values = list;
					results.count = list.size();
				}else { // Filter text is not empty
					ArrayList<Contact> list = new ArrayList<Contact>(original);
					ArrayList<Contact> nlist = new ArrayList<Contact>();
					int count = list.size();
					for (int i = 0; i < count; i++) {
						Contact contact = list.get(i);
						String value = contact.getName().toLowerCase();
						if (value.toLowerCase().contains(prefix)) {
							nlist.add(contact);
						}
					}
					results.values = nlist;
					results.count = nlist.size();


				}
				return results;
			}
		};
		return filter;
	}


	private ArrayList<Contact> filterResults(CharSequence text){
		ArrayList<Contact> res = new ArrayList<Contact>();
		for(Contact c : data){
			if(c.getName().toLowerCase().contains(((String)text).toLowerCase())){
				res.add(c);
			}
		}
		return res;
	}

	private class OnInviteClickListener implements View.OnClickListener{
		private ViewHolder mVh;
		private int position;


		public OnInviteClickListener(ViewHolder viewHolder, int position) {
			super();
			mVh = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Looks the contact up in data at click time, using the position captured at bind.
			final Contact item = data.get(position);

			// Non-Wayo contacts get an invite shared through another app instead of a check
			// toggle.
			if(!item.isWayoUser()){
				mClickedView = view;
				mClickedPosition = position;

				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("text/plain");

				final PackageManager pm = context.getPackageManager();
				// Lists each activity that accepts a plain-text ACTION_SEND, sorted by its label.
				mLaunchablesData = pm.queryIntentActivities(shareIntent, 0);
				Collections.sort(mLaunchablesData, new ResolveInfo.DisplayNameComparator(pm));

				// The dialog is built once with this row's dialog listener and then reused; later
				// clicks only call show() on it.
				if (mChooserDialog == null) {
					mChooserDialog = new ChooserDialog(context, shareIntent);
					mChooserDialog.init(mVh.onDialogClickListener);
				} else {
					mChooserDialog.show();
				}
			} else {
				// For Wayo users the button toggles the flag. Unchecking inside an existing group
				// leaves the button disabled, and checking there also sends the invite.
				if(item.isChecked()) {
					view.setSelected(false);
					mVh.check.setVisibility(View.GONE);
					item.setChecked(false);
					if(fromCreatedGroup)
						view.setEnabled(false);
				}
				else {
					view.setSelected(true);
					mVh.check.setVisibility(View.VISIBLE);
					item.setChecked(true);
					if (fromCreatedGroup) {
						ArrayList<String> inviteUsers = new ArrayList<>();
						inviteUsers.add(item.getPhone());

						SharedPreferencesManager sph = new SharedPreferencesManager(context);
						// The token is read from shared preferences. The request repeats the
						// group's current name, visibility and moderation, with only this
						// contact's phone as the new invitee.
						String token = sph.readPreference("shared_preferences_token", "");

						GroupsService service = ServicesFactory.getInstance().getGroupsService();
						Call<GroupInfoData> response = service.updateGroup(new UpdateGroupRequest(token,group.getId(),group.getName(),group.isPublicGroup(),group.isModeration(),inviteUsers));

						response.enqueue(new Callback<GroupInfoData>() {
							@Override
							public void onResponse(Call<GroupInfoData> call, Response<GroupInfoData> response) {
								// An unsuccessful response and a network failure are handled
								// alike: the contact is unchecked.
								if (response.isSuccessful()) {
									Log.d("UPDATE GROUP", "Correct");
								} else {
									Log.d("UPDATE GROUP", "Failure");
									notInvited(item);
								}
							}

							@Override
							public void onFailure(Call<GroupInfoData> call, Throwable t) {
								Log.d("UPDATE GROUP", "Failure");
								notInvited(item);
							}
						});

						// Disabled while the request runs; a failed one unchecks and enables the row
						// again.
						view.setEnabled(false);
					}
				}
			}
		}

	}

	/**
	 * The group update for this contact failed: the row shows it uninvited again.
	 */
	private void notInvited(Contact item) {
		item.setChecked(false);
		// The rebind makes getView enable the button again, unless the contact's phone is in
		// inviteUsers.
		notifyDataSetChanged();
	}

	private class OnDialogClickListener implements AdapterView.OnItemClickListener{

		public OnDialogClickListener(){
			super();
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
			// Closes the chooser before the picked app is launched.
			if(mChooserDialog != null && mChooserDialog.isShowing()){
				mChooserDialog.dismiss();
			}

			// Returns early when no share target was found, leaving the row unmarked.
			if (mLaunchablesData == null || mLaunchablesData.size() == 0) {
				return;
			}

			final Intent shareIntent = new Intent();
			// index is taken as a position in mLaunchablesData.
			final ResolveInfo launchable = mLaunchablesData.get(index);
			final ActivityInfo activity = launchable.activityInfo;
			final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

			// An explicit intent to the chosen app's activity, carrying the invite text.
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setComponent(name);
			shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_share_text));

			context.startActivity(shareIntent);

			// The row is marked invited only after the share app was started. The view is changed
			// directly through mClickedView, and the flag on its contact keeps that state on later
			// binds.
			mClickedView.setSelected(true);
			((ImageView) mClickedView.findViewById(R.id.row_user_with_button_check)).setVisibility(View.VISIBLE);
			String text = context.getString(R.string.btn_invited);
			((TextView) mClickedView.findViewById(R.id.row_user_with_button_btn_text)).setText(text);
			mClickedView.setEnabled(false);

			data.get(mClickedPosition).setChecked(true);

		}
	}
}
