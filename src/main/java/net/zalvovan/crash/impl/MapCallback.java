/*
 * Receives a crash result with an untyped map of parameters.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

interface MapCallback {
    void handle(CrashResult crashResult, Map params);
}
