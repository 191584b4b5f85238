/*
 * Hides the PopupImpl constructor behind one static method, and calling it also starts MarblePop
 * creation with the given activity, data and listener.
 */
package net.zalvovan.m.platform.popup;

import android.app.Activity;

import java.util.Map;

import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

public class PopupFactory {

    private PopupFactory() {}

    public static Popup createPopup(Activity activity, Map<String, String> data, final CreatePopupListener listener) {
        return new PopupImpl(activity, data, listener);
    }
}
