package net.zalvovan.m.achievement;

import net.zalvovan.m.platform.api.Result;

import org.json.JSONObject;

/**
 * Completion callback for reportAchievement. It is called at most once per call path; a network
 * transport failure comes with the transport code as the result code.
 */
public interface AchivementListener {
    /*
    *   result
    *       0 : Success,
    *       non-zero : Error
    *   message
    *       jsonObject {
    *           "result" : result,
    *           "message" : message
    *       }
    * */

    void onCompleted(Result result, JSONObject message);
}
