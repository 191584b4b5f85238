/*
 * Shows one custom two-button dialog at a time from a caller-supplied layout and routes the choice
 * to one of two listeners. The static isShowPopup flag turns away any request made while a dialog
 * is up, and isPositive records which button was pressed. Both buttons cancel the dialog; the
 * dismiss listener then reads isPositive, calls the matching listener and clears both flags.
 */
package net.zalvovan.m.marblepop.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.m.common.ResourceUtility;

public class DialogUtility
{
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Shared by all callers. It is set before the dialog is built and cleared only in the dismiss
     * listener, so a second call in between returns without showing anything.
     */
    public volatile static boolean isShowPopup = false;
    /**
     * Defaults to false, so a dismissal by the back key or an outside touch goes to the negative
     * listener.
     */
    public volatile static boolean isPositive = false;
    
	public static void showAlertDialog(final Activity activity, int dialogId, String content, String positiveString, String negativeString,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener) {
	    
	    if (isShowPopup) {
	        Log.d(TAG, "Already popup is showing");
	        return;
	    }
	    isShowPopup = true;
	    
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogId);
		// alpha가 0인 색으로 배경을 투명하게 합니다.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x0000FF00));
		// The layout must contain views with these names; they are looked up by name through
		// ResourceUtility and cast to TextView and Button.
		int layoutid = ResourceUtility.getViewId(activity, "dialog_message_text");
		TextView tv = (TextView) dialog.findViewById(layoutid);
		tv.setText(content);

		int button1 = ResourceUtility.getViewId(activity, "dialog_right_button");
		Button btn_pos = (Button) dialog.findViewById(button1);
		btn_pos.setText(positiveString);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    isPositive = true;
				dialog.cancel();
			}
		});

		int button = ResourceUtility.getViewId(activity, "dialog_left_button");
		Button btn_neg = (Button) dialog.findViewById(button);
		btn_neg.setText(negativeString);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    isPositive = false;
				dialog.cancel();
			}
		});

		// 일본 로케일에서는 버튼 글자 크기를 줄입니다.
		if (Locale.getDefault().toString().contains("JP")) {
			btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			btn_neg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		// This check runs after the locale check, so on a low-density screen the text size ends at
		// 11sp even under a JP locale.
		switch (activity.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			btn_neg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			break;
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isPositive) {
					// Both listeners receive 0 as the which argument, so it cannot tell the
					// buttons apart.
					positiveListener.onClick(dialog, 0);
				} else {
					negativeListener.onClick(dialog, 0);
				}
				// The flags are reset only after the listener returns, so a dialog requested from
				// inside a listener is still rejected.
				isPositive = false;
				isShowPopup = false;
			}
		});

		dialog.show();

	}

}
