/*
 * Blocking spinner dialog: constructing it builds and shows a separate inner ProgressDialog with a
 * transparent, centered window and the progress_bar_custom layout. dismiss then acts on that inner
 * dialog, not on this one.
 */
package com.app.wayo.components.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;

import com.app.wayo.R;

public class CustomProgressDialog extends ProgressDialog {

    ProgressDialog progressDialog;

    public CustomProgressDialog(Context context) {
        super(context);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            try {
                progressDialog.show();
            } catch (Exception ex) {
            }

            progressDialog.setContentView(R.layout.progress_bar_custom);
            // With cancelable false, the back key does not close the spinner; only dismiss does.
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            // Clearing the reference makes a second dismiss log a message and do nothing else. If
            // dismiss throws IllegalArgumentException, the stack trace is printed and the
            // reference is still cleared.
            progressDialog = null;
        } else Log.d("PROGRESS", "We can't dismiss");
    }
}
