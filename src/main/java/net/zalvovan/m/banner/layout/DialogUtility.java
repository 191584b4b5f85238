/*
 * Shows a modal, untitled dialog built from DialogLayout, with the caller's message and two
 * buttons whose labels and actions also come from the caller. Each button first calls the caller's
 * DialogInterface listener and then cancels the dialog. Back presses and outside touches are
 * disabled, so the buttons are the only way to close it.
 */
package net.zalvovan.m.banner.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogUtility {
	public static void showAlertDialog(Activity activity, String message, String positiveButton, String negativeButton, final OnClickListener positiveListener, final OnClickListener negativeListener) {
		final Dialog dialog = new Dialog(activity);
		DialogLayout dialogLayout = null;

		if( null == dialogLayout ) {
			dialogLayout = new DialogLayout(activity);
		}

		// The title feature must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(false);

		TextView MessageTextView = dialogLayout.getMessageTextView();
		MessageTextView.setText(message);

		Button PositiveButton = dialogLayout.getPositiveButton();
		PositiveButton.setText(positiveButton);
		// Both listeners must be non-null, or the click throws. Each button passes 0 as the which
		// argument, so a shared listener cannot tell the buttons apart by it.
		PositiveButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				positiveListener.onClick(dialog, 0);

				dialog.cancel();
			}
		});
		Button NegativeButton = dialogLayout.getNegativeButton();
		NegativeButton.setText(negativeButton);
		NegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				negativeListener.onClick(dialog, 0);

				dialog.cancel();
			}

		});

		dialog.setOnDismissListener(new OnDismissListener() {
			// This parameter shadows the outer dialog, so cancel is called on the dialog passed
			// in.
			public void onDismiss(DialogInterface dialog) {
				dialog.cancel();
			}

		});

		dialog.show();
	}
}
