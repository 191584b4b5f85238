/*
 * Callback reporting, through onCreate, the Result of creating a popup.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface CreatePopupListener {
    public void onCreate(Result result);
}
