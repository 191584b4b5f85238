/*
 * Single-method callback that SignThread invokes with the status code and body string.
 */
package net.zalvovan.m.platform.sign.network;

/**
 * Callback Interface.
 */
public abstract interface SignCallback {
    abstract public void onReceive(int errorCode, String data);
}
