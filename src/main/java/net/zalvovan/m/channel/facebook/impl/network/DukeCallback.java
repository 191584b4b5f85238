/*
 * Receives DukeThread's result: an HTTP status code and the UTF-8 body, or 69633 with a null body
 * when the request failed.
 */
package net.zalvovan.m.channel.facebook.impl.network;

public interface DukeCallback {
    void onReceive(int errorCode, String response);
}
