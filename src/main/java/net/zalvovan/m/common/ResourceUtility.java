/*
 * Resolves resource ids at run time from names, e.g. getLayoutId(context, "main") finds the layout
 * named main.
 */
package net.zalvovan.m.common;

import android.content.Context;

/**
 * Looks resources up by name in the application package; 0 when there is none.
 */
public class ResourceUtility {
	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	private static int getResourceId(Context context, String name, String defType) {
		// Only the context's package is searched; a zero result must be checked before it is
		// passed to a view or inflater.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
