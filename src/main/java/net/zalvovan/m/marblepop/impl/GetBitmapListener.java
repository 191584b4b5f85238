package net.zalvovan.m.marblepop.impl;

import android.graphics.Bitmap;

interface GetBitmapListener {		
	/**
	 * Receives the result of fetching an image.
	 */
	public void onGetBitmap(int errorCode, Bitmap bitmap);	// 이미지 요청 결과: errorCode가 0이면 성공
}
