/*
 * Callback reporting the Result of self authentication through onSelfAuthed.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SelfAuthListener {
    public void onSelfAuthed(Result result);
}
