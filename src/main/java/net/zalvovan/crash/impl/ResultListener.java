/*
 * Receives a request's CrashResult with response headers and body, both null on failure.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

interface ResultListener
{
    void onResult(CrashResult result, Map resHeader, String resBody);
}
