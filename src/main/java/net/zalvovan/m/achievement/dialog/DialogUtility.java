/*
 * Shows a two-button dialog built from the layout passed in as dialogId, and allows only one such
 * dialog at a time through a static flag. Each button stores its choice in a shared flag and
 * cancels the dialog. The dismiss listener then reads that flag, calls the matching listener and
 * resets both flags so that the next call can show a dialog.
 */
package net.zalvovan.m.achievement.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.platform.api.Log;

public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();
    public static volatile boolean isShowPopup = false;
    public static volatile boolean isPositive = false;

    public static void showAlertDialog(final Activity activity, final int dialogId, String content, String positive, String negative, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        // A call made while a dialog is open returns without showing anything, because this flag
        // is cleared only in the dismiss listener.
        if(isShowPopup) {
            Log.d(TAG, "Already popup is showing");
            return;
        }
        isShowPopup = true;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(65280));

        // Views are looked up by resource name, so the layout passed as dialogId must contain
        // these ids.
        int textViewId = ResourceUtility.getViewId(activity, "dialog_message_text");
        TextView dialogTextView = (TextView) dialog.findViewById(textViewId);
        dialogTextView.setText(content);

        int rightButtonId = ResourceUtility.getViewId(activity, "dialog_right_button");
        Button rightButton = (Button) dialog.findViewById(rightButtonId);
        rightButton.setText(positive);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = true;
                // Cancelling also dismisses the dialog, so the choice is acted on in the dismiss
                // listener below.
                dialog.cancel();
            }
        });

        int leftButtonId = ResourceUtility.getViewId(activity, "dialog_left_button");
        Button leftButton = (Button) dialog.findViewById(leftButtonId);
        leftButton.setText(negative);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = false;
                dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal not started by the right button, such as the back key or an
                // outside touch, leaves isPositive false and runs the negative listener.
                if (isPositive == true) {
                    // Right Button
                    positiveListener.onClick(dialog, 0);
                } else {
                    // Left Button
                    negativeListener.onClick(dialog, 0);
                }
                isPositive = false;
                isShowPopup = false;
            }
        });

        // Display
        dialog.show();
    }
}
