/*
 * Receives a review request's Result and its JSON body, empty on failure.
 */
package net.zalvovan.m.customersupport.impl;

import net.zalvovan.m.platform.api.Result;

import org.json.JSONObject;

public interface NetworkListener {
    void onCompleted(Result result, JSONObject body);
}
