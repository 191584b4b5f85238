/*
 * Callback for bitmap loads: result 0 with a bitmap, or -1 with null.
 */
package net.zalvovan.m.push.gcm.impl;

import android.graphics.Bitmap;

public interface GetBitmapListener
{
	public void onGetBitmap(int result, Bitmap bitmap);
}
