/*
 * Reads the first item of the primary clip as text through the clipboard system service.
 */
package net.zalvovan.m.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {
	/**
	 * Returns the text of the primary clip, or "" (never null) when there is none: some callers
	 * log the value before checking it.
	 */
	public static String getClipData(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = (clipboard == null) ? null : clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		// coerceToText also turns a URI or intent item into text, so non-text clips still give a
		// string; later items are ignored.
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return (text == null) ? "" : text.toString();
	}
}
