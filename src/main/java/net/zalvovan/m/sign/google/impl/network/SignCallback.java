/*
 * Receives a request's result code and body text, which may be null.
 */
package net.zalvovan.m.sign.google.impl.network;

public interface SignCallback {

    public abstract void onReceive(int errCode, String output);

}
