/*
 * Negative button action for the download-game dialog: closes the dialog and clears the shared
 * isShowPopup guard so another popup may open.
 */
package net.zalvovan.m.platform.freecharge;

import android.content.DialogInterface;

class DownloadGameCancelListener implements DialogInterface.OnClickListener {
	final DownloadGameRunnable owner;
	DownloadGameCancelListener(DownloadGameRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DialogUtility.isShowPopup = false;
	}
}
