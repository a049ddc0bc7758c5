/*
 * Dialog that lists the activities able to handle a given intent, sorted by display name, with the
 * caller's item-click listener attached to the list. The list is built in init, which also shows
 * the dialog, so init must be called after construction. Only the constructor that takes an Intent
 * sets mIntent, which init then queries.
 */
package com.app.wayo.components.popups.chooserdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.wayo.R;

import java.util.Collections;
import java.util.List;

public class ChooserDialog extends Dialog {

    private ListView mListView;
    private Context mContext;
    private Intent mIntent;

    public ChooserDialog(@NonNull Context context, Intent intent) {
        super(context);
        mContext = context;
        mIntent = intent;
    }

    public ChooserDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected ChooserDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void init(AdapterView.OnItemClickListener onItemClikListener) {
        // requestWindowFeature must come before setContentView, so the window is set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParamas = getWindow().getAttributes();
            layoutParamas.gravity = Gravity.CENTER;
            getWindow().setAttributes(layoutParamas);
        }
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_chooser);
        show();

        mListView = (ListView) findViewById(R.id.chooser_listview);
        PackageManager pm = mContext.getPackageManager();
        // A flags value of 0 asks for every matching activity with no extra filter; no match gives
        // an empty list. That list is then sorted in place by the label each app shows.
        List<ResolveInfo> launchablesData = pm.queryIntentActivities(mIntent, 0);
        Collections.sort(launchablesData, new ResolveInfo.DisplayNameComparator(pm));

        ChooserAdapter chooserAdapter = new ChooserAdapter(launchablesData, mContext);
        mListView.setAdapter(chooserAdapter);
        // Item clicks go straight to the caller's listener; nothing here dismisses the dialog on a
        // click.
        mListView.setOnItemClickListener(onItemClikListener);
    }
}
