/*
 * Shows the apps that can handle an intent as a list, one row per ResolveInfo with the app's icon
 * and label loaded through the PackageManager. The adapter keeps the list it is given and indexes
 * it directly by position, so getItem for a tapped row returns that app's ResolveInfo.
 */
package com.app.wayo.components.popups.chooserdialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.wayo.R;

import java.util.List;

/**
 * One row per app of the chooser, with its icon and label, in the order given, so a row's
 * position indexes the same list the caller sorted.
 */
public class ChooserAdapter extends BaseAdapter {

    private List<ResolveInfo> launchables;
    private Context context;
    private PackageManager packageManager;

    public ChooserAdapter(List<ResolveInfo> launchables, Context context) {
        this.launchables = launchables;
        this.context = context;
        // The PackageManager is fetched once and reused for the icon and label of every row.
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return launchables.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return launchables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A row is inflated only when there is none to recycle; icon and label are set on
            // every bind.
            v = LayoutInflater.from(context).inflate(R.layout.row_chooser_app, parent, false);
        }
        ResolveInfo launchable = launchables.get(position);
        ((ImageView) v.findViewById(R.id.row_chooser_app_icon)).setImageDrawable(launchable.loadIcon(packageManager));
        ((TextView) v.findViewById(R.id.row_chooser_app_label)).setText(launchable.loadLabel(packageManager));
        return v;
    }
}
