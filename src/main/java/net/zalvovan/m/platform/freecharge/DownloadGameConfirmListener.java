package net.zalvovan.m.platform.freecharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.zalvovan.m.platform.api.Log;

/**
 * Positive action of the download dialog: opens the store url with ACTION_VIEW.
 */
class DownloadGameConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Held but never read here.
	 */
	final DownloadGameRunnable owner;
	private final String url;
	private final Activity activity;
	
	DownloadGameConfirmListener(DownloadGameRunnable owner, String url, Activity activity) {
		this.owner = owner;
		this.url = url;
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			Log.d(DialogUtility.TAG, "downLoadUrl : " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		DialogUtility.isShowPopup = false;
	}

}
