/*
 * Shows a title-less error dialog on a transparent window, picking a portrait or landscape layout
 * by the current orientation, and closes it from its confirm button.
 */
package net.zalvovan.m.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

class ErrorDialog extends Dialog {


    private Activity activity;

    public ErrorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the activity's set window flags so the dialog matches, for example, a fullscreen
        // activity.
        int flags = activity.getWindow().getAttributes().flags;
        getWindow().setFlags(flags, flags);

        // fully transparent background (alpha 0)
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        // The layout is chosen once, at creation, from the orientation at that moment.
        if (activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_portrait"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_landscape"));
        }


        Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() notifies any cancel listener before the dialog is dismissed.
                cancel();
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // Drops the activity reference once the dialog closes.
        activity = null;
        super.dismiss();
    }

}
