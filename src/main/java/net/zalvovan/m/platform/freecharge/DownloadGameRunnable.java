/*
 * Shows the download-game confirmation when run; DialogUtility posts it to the UI thread because
 * it builds a dialog. It pairs a DownloadGameConfirmListener, which opens the stored link, with a
 * DownloadGameCancelListener, and loads the message and button texts by resource name before
 * calling showAskDialog. The isShowPopup guard, already held by showRunorInstallGame, is set again
 * once the dialog is up. Either listener, or the dialog's dismissal, clears it.
 */
package net.zalvovan.m.platform.freecharge;

import android.app.Activity;
import android.content.DialogInterface;

import net.zalvovan.m.common.ResourceUtility;

class DownloadGameRunnable implements Runnable {
	private final Activity activity;
	private final String url;
	
	DownloadGameRunnable(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		final DialogInterface.OnClickListener positiveListener = new DownloadGameConfirmListener(this, url, activity);
        final DialogInterface.OnClickListener negativeListener = new DownloadGameCancelListener(this);
		
		int startGameMessageTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogDownloadGameMessage");
		String startGameMessageText = activity.getApplicationContext().getResources().getString(startGameMessageTextId);
		
		int dialogPositiveTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogDownloadGamePositiveText");
		String dialogPositiveText = activity.getApplicationContext().getResources().getString(dialogPositiveTextId);
		
		int dialogNegativeTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogDownloadGameNegativeText");
		String dialogNegativeText = activity.getApplicationContext().getResources().getString(dialogNegativeTextId);
		
        DialogUtility.showAskDialog(activity, 
        		startGameMessageText,
        		dialogPositiveText,
        		dialogNegativeText,
                positiveListener,
                negativeListener);

        DialogUtility.isShowPopup = true;
	}
}
