/*
 * Builds and dispatches the client's HTTP requests for profiles, buddies, chat groups and talks,
 * push activation and talk notification events. Each public method formats an endpoint from the
 * caller's base url, wraps it with an HTTP verb in a NetworkEnvironment, and creates a DukeThread
 * that shares this object's thread pool, logging flag and cipher option. It then adds an Accept
 * header and the caller's cookie list, and starts the thread with no argument, a parameter map or
 * a string body. Identifiers are usually encrypted with SimpleCrypto before they go into a path,
 * query or map. Encryption failures reach the callback as code 4356 and JSON build failures as
 * 4354, both with a null payload.
 */
package net.zalvovan.m.community.impl.network;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's default-locale warning is silenced here because every endpoint is built with
 * String.format without an explicit Locale, including the %d group sequence numbers.
 */
@SuppressLint("DefaultLocale")
public class NetworkManager {
    /**
     * Handed unchanged to every DukeThread this class creates, so all requests run on the pool the
     * caller supplied at construction.
     */
    private ThreadPoolExecutor threadPool = null;
    /**
     * Read at the moment each request method runs, so setIsLogging affects only requests built
     * after the call.
     */
    private boolean isLogging = false;
    /**
     * Stays null until setCipherOption is called. Each request reads it at call time and passes it
     * both to SimpleCrypto.encrypt and to the DukeThread, so set it before issuing requests that
     * encrypt parameters.
     */
    private CipherOption cipherOption = null;

    /**
     * Leaves logging off and the cipher option null, so setCipherOption is still needed before any
     * encrypted call.
     */
    public NetworkManager(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

    /**
     * Same as the one-argument constructor, but also sets the initial logging flag.
     */
    public NetworkManager(ThreadPoolExecutor threadPool, boolean isLogging) {
        this.threadPool = threadPool;
        this.isLogging = isLogging;
    }

    public void setIsLogging(boolean isEnable) {
        this.isLogging = isEnable;
    }

    public void setCipherOption(CipherOption cipherOption) {
        this.cipherOption = cipherOption;
    }

    /**
     * Sends a PUT with the game code placed unencrypted in the path and no parameters. For
     * example, url "base" and gameCode "G1" give "base/v2-2/access/G1".
     */
    public void access(String url, List<String> headers, String gameCode, DukeCallback duke) {
        String domain = String.format("%s/v2-2/access/%s", url, gameCode);
        NetworkEnvironment env = new NetworkEnvironment (domain, "PUT");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", headers);
        thread.start();
    }

    /**
     * Encrypts the user identifier before anything else. If encryption throws, the callback gets
     * 4356 and the method returns without creating a thread; otherwise the ciphertext becomes the
     * last path segment.
     */
    public void getUser(String url, List<String> header, String cn, DukeCallback duke) {
        String encryptedUserId = null;
        try {
            encryptedUserId = SimpleCrypto.encrypt(cn, cipherOption);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
            return;
        }

        String domain = String.format("%s/v2-2/users/%s", url, encryptedUserId);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);
        thread.start();
    }

    // 프로필 정보 가져오기
    public void getProfile(String url, List<String> header, String cn, DukeCallback duke) {
        // The thread is built before encryption. If encrypt throws, that thread is never started
        // and the callback receives 4356 in its place. The encrypted value travels in the
        // parameter map, not in the path.
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedCN = SimpleCrypto.encrypt(cn, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("cn", encryptedCN);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * Shares the /v2-2/profiles endpoint with the other list lookups. Only the parameter key,
     * "userId" here, tells the server which kind of identifiers the encrypted string holds.
     */
    public void getProfileListByUserIds(String url, List<String> header, String userIds, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            // The whole userIds string is encrypted as one value, so any joining of several ids
            // must already be done by the caller.
            String encryptedIds = SimpleCrypto.encrypt(userIds, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", encryptedIds);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * Same profiles lookup, keyed by "nickname". An encryption failure reports 4356 and the
     * request is not started.
     */
    public void getProfileListByNickName(String url, List<String> header, String nickName, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedNickName = SimpleCrypto.encrypt(nickName, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("nickname", encryptedNickName);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * Sends the encrypted list under "cn", the same key getProfile uses for a single identifier.
     * The two calls differ only in what the caller puts in the string.
     */
    public void getProfileListByCNList(String url, List<String> header, String cnList, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedCNList = SimpleCrypto.encrypt(cnList, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("cn", encryptedCNList);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * Profiles lookup keyed by "mobileNumbers", with the whole argument encrypted as a single
     * value.
     */
    public void getProfileListByMobileNumbers(String url, List<String> header, String mobileNumbers, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedMobileNumber = SimpleCrypto.encrypt(mobileNumbers, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("mobileNumbers", encryptedMobileNumber);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * The argument is named pinIds, but the server receives it under the key "displayCn".
     */
    public void getProfileListByPinIds(String url, List<String> header, String pinIds, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedPinIds = SimpleCrypto.encrypt(pinIds, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("displayCn", encryptedPinIds);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    /**
     * Sends a PUT to the singular /v2-2/profile path. Each field is included only when it is
     * non-null, so a partial Profile updates just those fields. If all four are null, an empty map
     * is still sent.
     */
    public void updateProfile(String url, List<String> header, Profile profile, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profile", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "PUT");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            Map<String, String> params = new HashMap<String, String>();

            // Each field is encrypted separately inside one try block. A failure on any field
            // abandons the whole update, so fields encrypted earlier are never sent either.
            if (null != profile.nickname) {
                String encryptedNickname = SimpleCrypto.encrypt(profile.nickname, cipherOption);
                params.put("nickname", encryptedNickname);
            }

            if (null != profile.profileImage) {
                String encryptedProfileImage = SimpleCrypto.encrypt(profile.profileImage, cipherOption);
                params.put("profileImage", encryptedProfileImage);
            }

            if (null != profile.profileThumbnailImage) {
                String encryptedProfileThumbnailImage = SimpleCrypto.encrypt(profile.profileThumbnailImage,
                        cipherOption);
                params.put("profileThumbnailImage", encryptedProfileThumbnailImage);
            }

            if (null != profile.introduceText) {
                String encryptedIntroduceText = SimpleCrypto.encrypt(profile.introduceText, cipherOption);
                params.put("introduceText", encryptedIntroduceText);
            }

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    // 친구 목록 조회
    public void getBuddyList(String url, List<String> header, DukeCallback duke) {
        // Delegates with a null service code, which leaves the buddies URL without a query string.
        this.getBuddyList(url, header, null, duke);
    }

    public void getBuddyList(String url, List<String> header, String serviceCode, DukeCallback duke) {
        String domain = String.format("%s/v2-3/buddies", url);
        // A GET sends no body (NetworkConnector drops it), so the service code goes in the
        // encrypted query, as in getBuddyPlayedGames.
        if(serviceCode != null) {
            try {
                // The query is the ciphertext of the whole "serviceCode=X" pair, not a key with an
                // encrypted value. For serviceCode "ABC", the domain becomes "base/v2-3/buddies?"
                // followed by encrypt("serviceCode=ABC").
                domain += "?" + SimpleCrypto.encrypt("serviceCode=" + serviceCode, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                // Returns before any thread is created, so a failed encryption produces only this
                // one callback.
                duke.onReceive(4356, null);
                return;
            }
        }
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);
        // An empty string body selects DukeThread's string overload of start rather than the
        // no-argument one.
        String params = "";

        thread.start(params);
    }

    /**
     * Takes no parameters and sends an empty string body, matching the other v2-3 GET calls.
     */
    public void getBuddyNum(String url, List<String> header, DukeCallback duke) {
        String domain = String.format("%s/v2-3/buddies/count", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);
        String params = "";
        thread.start(params);
    }

    // 블럭된 친구 목록 조회
    public void getBlockBuddyList(String url, List<String> header, DukeCallback duke) {
        // Lists blocked buddies from the /block sub-path using a plain GET with an empty body.
        String domain = String.format("%s/v2-3/buddies/block", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    // 친구 추가
    public void addBuddy(String url, List<String> header, List<String> buddies, DukeCallback duke) {
        // The buddy identifiers go into a JSON body without encryption, unlike the path and query
        // identifiers elsewhere in this class. For example, ["a","b"] becomes {"cn":["a","b"]},
        // and an empty list sends {"cn":[]}.
        String domain = String.format("%s/v2-3/buddies", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        JSONArray cnList = new JSONArray();
        for (String cn : buddies) {
            cnList.put(cn);
        }

        JSONObject root = new JSONObject();
        try {
            root.put("cn", cnList);
            thread.start(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            duke.onReceive(4354, null);
        }
    }

    // 친구 삭제
    public void removeBuddy(String url, List<String> header, String cn, DukeCallback duke) {
        // Everything sits inside the try block, so an encryption failure reports 4356 before any
        // environment or thread exists.
        try {
            String encryptedCN = SimpleCrypto.encrypt(cn, cipherOption);
            // The encrypted cn is placed directly in the path, giving
            // "base/v2-3/buddies/<ciphertext>" for the DELETE.
            String domain = String.format("%s/v2-3/buddies/%s", url, encryptedCN);
            NetworkEnvironment env = new NetworkEnvironment (domain, "DELETE");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            String params = "";

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    // 친구 블럭
    public void addBlockBuddy(String url, List<String> header, List<String> blockBuddies, DukeCallback duke) {
        // Same body shape as addBuddy, {"cn":[...]} with unencrypted identifiers, but POSTed to
        // the /block sub-path.
        String domain = String.format("%s/v2-3/buddies/block", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        JSONArray cnList = new JSONArray();
        for (String cn : blockBuddies) {
            cnList.put(cn);
        }

        JSONObject root = new JSONObject();
        try {
            root.put("cn", cnList);
            thread.start(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            duke.onReceive(4354, null);
        }
    }

    // 블럭 해제
    public void removeBlockBuddy(String url, List<String> header, String cn, DukeCallback duke) {
        try {
            String encryptedCN = SimpleCrypto.encrypt(cn, cipherOption);
            // Unblocking targets "buddies/<encrypted cn>/block" with DELETE, which mirrors the
            // POST used by addBlockBuddy.
            String domain = String.format("%s/v2-3/buddies/%s/block", url, encryptedCN);
            NetworkEnvironment env = new NetworkEnvironment (domain, "DELETE");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            String params = "";

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    // 친구의 플레이 게임 리스트 조회
    public void getBuddyPlayedGames(String url, List<String> header, DukeCallback duke) {
        // Delegates with a null service code. The built URL then ends in "play-games?" with
        // nothing after the question mark.
        this.getBuddyPlayedGames(url, header, null, duke);
    }

    public void getBuddyPlayedGames(String url, List<String> header, String serviceCode, DukeCallback duke) {
        String params = "";
        // Without a service code, params stays "". With one, it is replaced by the ciphertext of
        // "serviceCode=X", which becomes the whole query string.
        if(serviceCode != null) {
            params = "serviceCode=" + serviceCode;

            try {
                params = SimpleCrypto.encrypt(params, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                duke.onReceive(4356, null);
                return;
            }
        }
        // The '?' is always in the format string. For example, serviceCode null gives
        // "base/v2-3/buddies/play-games?".
        String domain = String.format("%s/v2-3/buddies/play-games?%s", url, params);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);
        thread.start("");
    }

    // 삭제된 친구 목록 조회
    public void getDeletionBuddyList(String url, List<String> header, DukeCallback duke) {
        // Fetches the deleted-buddies list with a GET, cookie and empty body. It takes no
        // parameters.
        String domain = String.format("%s/v2-3/buddies/deletion", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    public void getGameMasterList(String url, DukeCallback duke) {
        // The caller's url is used as the complete endpoint with no path appended.
        String domain = url;
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        // No cookie is added here or in getGameMasterExtendList, so both requests carry only the
        // Accept header.
        thread.addHeader("Accept", "*/*");

        thread.start();
    }

    public void getGameMasterExtendList(String url, DukeCallback duke) {
        // Appends the v2-1 extend path to the base url and sends no parameters and no cookie.
        String domain = String.format("%s/v2-1/extend", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");

        thread.start();
    }

    public void getGamePlayHistoryList(String url, List<String> header, String cn, String serviceCode,
                                       DukeCallback duke) {
        String domain = String.format("%s/v2-1/access/last-login", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        // Here cn is Base62-encoded from its bytes in the platform default charset instead of
        // being encrypted with SimpleCrypto, so cipherOption has no effect on this parameter.
        String cnBase62String = Base62.toBase62String(cn.getBytes());

        Map<String, String> params = new HashMap<String, String>();
        params.put("cn", cnBase62String);

        // The service code is sent unencrypted under the key "gameCode", and only when it is
        // non-null.
        if(serviceCode != null) {
            params.put("gameCode", serviceCode);
        }

        thread.start(params);
    }

    // 최근 플레이한 게임 정보 조회
    public void getRecentGamePlayHistory(String url, List<String> header, String cn, DukeCallback duke) {
        // Uses the same Base62 encoding of cn as getGamePlayHistoryList, sent as the only map
        // parameter "cn".
        String domain = String.format("%s/v2-1/access/recent-play", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String cnBase62String = Base62.toBase62String(cn.getBytes());

        Map<String, String> params = new HashMap<String, String>();
        params.put("cn", cnBase62String);

        thread.start(params);
    }

    public void getGroupList(String url, List<String> header, DukeCallback duke) {
        // Lists the user's groups with a GET, cookie and empty body. It takes no parameters.
        String domain = String.format("%s/v2-3/groups", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    public void addGroup(String url, List<String> header, String buddyCn, String fixedGroupFlag, String groupName, DukeCallback duke) {
        String domain = String.format("%s/v2-3/groups", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        // Keys are added only for non-null inputs, except fixedGroupFlag. For example, buddyCn
        // "c1", a null flag and groupName "Friends" give an object with buddiesCn ["c1"],
        // fixedGroupFlag "N" and groupName "Friends".
        JSONObject rootObj = new JSONObject();

        try {
            if (null != buddyCn) {
                // The single buddy is wrapped in a one-element array because the body uses the
                // same buddiesCn array key that inviteGroup sends.
                JSONArray jarr = new JSONArray();
                jarr.put(buddyCn);
                rootObj.put("buddiesCn", jarr);
            }

            if (null != fixedGroupFlag) {
                rootObj.put("fixedGroupFlag", fixedGroupFlag);
            }
            else {
                // A missing flag is sent as "N" rather than left out, so this key is always
                // present in the body.
                rootObj.put("fixedGroupFlag", "N");
            }

            if (null != groupName) {
                rootObj.put("groupName", groupName);
            }

            thread.start(rootObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            duke.onReceive(4354, null);
        }
    }

    public void removeGroup(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // The group sequence is formatted with %d. groupSeq 42 gives "base/v2-3/groups/42" for the
        // DELETE.
        String domain = String.format("%s/v2-3/groups/%d", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "DELETE");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    // 대화방으로 초대
    public void inviteGroup(String url, List<String> header, long groupSeq, List<String> buddiesCN, DukeCallback duke) {
        // Invites go to "groups/<seq>/invite". The member identifiers are sent unencrypted in a
        // buddiesCn JSON array, and an empty list sends an empty array.
        String domain = String.format("%s/v2-3/groups/%d/invite", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        JSONArray buddies = new JSONArray();
        for (String buddy : buddiesCN){
            buddies.put(buddy);
        }

        JSONObject root = new JSONObject();
        try {
            root.put("buddiesCn", buddies);
            thread.start(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();

            duke.onReceive(4354, null);
        }
    }

    // 대화방에 등록된 유저 정보 조회
    public void getGroupProfiles(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Fetches the profiles of a group's members. groupSeq 42 gives
        // "base/v2-3/groups/42/profiles".
        String domain = String.format("%s/v2-3/groups/%d/profiles", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    // 대화 내역 얻기
    public void getGroupTalkList(String url, List<String> header, long groupSeq, int limit, DukeCallback duke) {
        // The load type is fixed to "B" in this overload. limit 20 gives "limit=20&loadType=B",
        // which is encrypted as one string and appended after the '?'.
        String params = "limit=" + limit + "&loadType=B";

        try {
            String encryptedParams = SimpleCrypto.encrypt(params, cipherOption);

            String domain = String.format("%s/v2-3/groups/%d/talks?%s", url, groupSeq, encryptedParams);
            NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            // params is reused as the empty body once its query text has been encrypted into the
            // URL.
            params = "";
            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    public void getGroupTalkList(String url, List<String> header, long groupSeq, int limit, long talkSeq, String loadType, DukeCallback duke) {
        // Adds a starting talk sequence and a caller-chosen load type. limit 20, talkSeq 105 and
        // loadType "B" give "limit=20&talkSeq=105&loadType=B" before encryption.
        String params = "limit=" + limit + "&talkSeq=" + talkSeq + "&loadType="+ loadType;

        try {
            String encryptedParams = SimpleCrypto.encrypt(params, cipherOption);

            String domain = String.format("%s/v2-3/groups/%d/talks?%s", url, groupSeq, encryptedParams);
            NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            params = "";
            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    // 그룹별 새로운 대화 수 얻기
    public void getGroupNewTalkNum(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Formats "base/groups/<seq>/talks/new-count" without a version segment and starts with no
        // body. groupSeq 7 gives "base/groups/7/talks/new-count".
        String domain = String.format("%s/groups/%d/talks/new-count", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        thread.start();
    }

    // 전체 그룹의 새로운 대화 수 얻기
    public void getAllGroupNewTalkNum(String url, List<String> header, DukeCallback duke){
        // Asks for new-talk counts across all groups with one GET, in contrast with the per-group
        // getGroupNewTalkNum.
        String domain = String.format("%s/v2-3/groups/talks/new-count", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);
        String params = "";
        thread.start(params);
    }

    // 대화 상대에게 대화내용을 전송함
    public void sendGroupTalk(String url, List<String> header, String gameCode, long groupSeq, String content, int type, DukeCallback duke) {
        // The message goes in a JSON body with content, serviceCode (taken from gameCode) and the
        // integer contentType. None of these values is encrypted by this method.
        String domain = String.format("%s/v2-3/groups/%d/talks", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        JSONObject root = new JSONObject();
        try {
            root.put("content", content);
            root.put("serviceCode", gameCode);
            root.put("contentType", type);

            System.out.println(root.toString());

            thread.start(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            duke.onReceive(4354, null);
        }
    }

    public void getFixedGroupList(String url, List<String> header, DukeCallback duke) {
        // Lists fixed groups from the /fixed sub-path using a GET with an empty body.
        String domain = String.format("%s/v2-3/groups/fixed", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    // 고정 대화방 삭제
    public void removeFixedGroup(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Deletes the fixed marking of one group with a DELETE. groupSeq 42 gives
        // "base/v2-3/groups/42/fixed".
        String domain = String.format("%s/v2-3/groups/%d/fixed", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "DELETE");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    public void getTalkGroupReadSeq(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Reads the group's read sequence from "groups/<seq>/talks/readed" with an empty body.
        String domain = String.format("%s/v2-3/groups/%d/talks/readed", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    // 나의 챗 대화 마지막 읽은 번호 얻기
    public void getMyLastReadTalkSeq(String url, List<String> header, long seq, DukeCallback duke) {
        // The searchType=CN query is plain text, not encrypted, and the path has no version
        // segment. The request starts with no argument.
        String domain = String.format("%s/groups/%d/talks/readed?searchType=CN", url, seq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        thread.start();
    }

    public void getLastTalkSeq(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Fetches the last talk sequence of one group. groupSeq 42 gives
        // "base/v2-3/groups/42/talks/last-seq".
        String domain = String.format("%s/v2-3/groups/%d/talks/last-seq", url, groupSeq);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        String params = "";

        thread.start(params);
    }

    /**
     * Profiles lookup keyed by "facebookIds", with the whole id list string encrypted as a single
     * value.
     */
    public void getProfileListByFacebookIdList(String url, List<String> header, String facebookIdList, DukeCallback duke) {
        String domain = String.format("%s/v2-2/profiles", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        try {
            String encryptedIds = SimpleCrypto.encrypt(facebookIdList, cipherOption);

            Map<String, String> params = new HashMap<String, String>();
            params.put("facebookIds", encryptedIds);

            thread.start(params);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    public void setDisablePushActivate(String url, List<String> header, String serviceCode, DukeCallback duke) {
        // The service code goes unencrypted in a JSON body {"serviceCode":...}, and the request is
        // a POST to the activate endpoint.
        String domain = String.format("%s/v2-3/application/activate", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        JSONObject root = new JSONObject();
        try {
            root.put("serviceCode", serviceCode);

            thread.start(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            duke.onReceive(4354, null);
        }
    }

    public void setEnablePushActivate(String url, List<String> header, String serviceCode, DukeCallback duke) {
        // StringBuffer.append writes a null service code as the text "null", so the encrypted
        // query would read "serviceCode=null".
        StringBuffer params = new StringBuffer();
        params.append("serviceCode=");
        params.append(serviceCode);

        try {
            String encryptedParams = SimpleCrypto.encrypt(params.toString(), cipherOption);
            // The whole encrypted pair follows "activate/?", with a slash before the question
            // mark, and is sent as a DELETE with an empty body.
            String domain = String.format("%s/v2-3/application/activate/?%s", url, encryptedParams);
            NetworkEnvironment env = new NetworkEnvironment (domain, "DELETE");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            String p = "";
            thread.start(p);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    public void getPushActivate(String url, List<String> header, String serviceCode, String cnList, DukeCallback duke) {
        // Both values are joined into one query before encryption. serviceCode "S" and cnList "c1"
        // give "serviceCode=S&cn=c1", and that text is encrypted as a single string.
        StringBuffer params = new StringBuffer();
        params.append("serviceCode=");
        params.append(serviceCode);
        params.append("&cn=");
        params.append(cnList);

        try {
            String encryptedParams = SimpleCrypto.encrypt(params.toString(), cipherOption);
            String domain = String.format("%s/v2-3/application/activate?%s", url, encryptedParams);
            NetworkEnvironment env = new NetworkEnvironment (domain, "GET");
            DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
            thread.addHeader("Accept", "*/*");
            thread.addCookie("Cookie", header);

            String p = "";
            thread.start(p);
        } catch (Exception e) {
            e.printStackTrace();
            duke.onReceive(4356, null);
        }
    }

    public void readNotificationEvent(String url, List<String> header, long groupSeq, long talkSeq, String listenKey, String cast, DukeCallback duke) {
        // Posts a read event to talk/v2/read. The values are placed in the map as given, with no
        // encryption in this method.
        String domain = String.format("%s/talk/v2/read", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupSeq", (Long.toString(groupSeq)));
        // The talk sequence is sent under the key "talkNo", not talkSeq. Long.toString turns 105
        // into "105".
        params.put("talkNo", (Long.toString(talkSeq)));
        // listenKey and cast are stored as given, and HashMap accepts null values, so a null
        // argument reaches DukeThread as a null entry.
        params.put("listenKey", listenKey);
        params.put("cast", cast);

        thread.start(params);
    }

    public void writeNotificationEvent(String url, List<String> header, long groupSeq, long talkSeq, String listenKey, DukeCallback duke) {
        // Same as readNotificationEvent without the cast entry, posted to talk/v2/write.
        String domain = String.format("%s/talk/v2/write", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupSeq", (Long.toString(groupSeq)));
        params.put("talkNo", (Long.toString(talkSeq)));
        params.put("listenKey", listenKey);

        thread.start(params);
    }

    // talk/v3/write api
    public void writeNotificationEvent(String url, List<String> header, long groupSeq, String listenKey, String cast, String content, String contentType, String serviceCode, DukeCallback duke) {
        // The v3 write event carries the message itself: content, contentType and serviceCode. It
        // has no talk number, unlike the v2 overload.
        String domain = String.format("%s/talk/v3/write", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupSeq", (Long.toString(groupSeq)));
        params.put("listenKey", listenKey);
        // cast is the only optional key here. The other entries are put even when their value is
        // null.
        if(cast != null)
            params.put("cast", cast);
        params.put("content", content);
        params.put("contentType", contentType);
        params.put("serviceCode", serviceCode);

        thread.start(params);
    }

    public void goInNotificationEvent(String url, List<String> header, long groupSeq, int castUserCount, DukeCallback duke) {
        // Posts a join event. castUserCount goes out as the string "inviteCnt", so 3 becomes "3".
        String domain = String.format("%s/talk/goin", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupSeq", (Long.toString(groupSeq)));
        params.put("inviteCnt", (Integer.toString(castUserCount)));

        thread.start(params);
    }

    public void goOutNotificationEvent(String url, List<String> header, long groupSeq, DukeCallback duke) {
        // Posts a leave event with groupSeq as its only parameter.
        String domain = String.format("%s/talk/goout", url);
        NetworkEnvironment env = new NetworkEnvironment (domain, "POST");
        DukeThread thread = new DukeThread(env, threadPool, duke, isLogging, cipherOption);
        thread.addHeader("Accept", "*/*");
        thread.addCookie("Cookie", header);

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupSeq", (Long.toString(groupSeq)));

        thread.start(params);
    }
}
