package net.zalvovan.m.community.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.Base62;
import net.zalvovan.m.common.DeviceManager;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.CommunityActivity;
import net.zalvovan.m.community.Error;
import net.zalvovan.m.community.callback.OnAccessCallback;
import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetAllGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyNumCallback;
import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetFixedGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGameMasterListCallback;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.callback.OnGetGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.callback.OnGetLastTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetMyLastReadTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.callback.OnGetRecentGamePlayHistoryCallback;
import net.zalvovan.m.community.callback.OnGetTalkGroupReadSeqListCallback;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.callback.OnInitializeCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.callback.OnSendGroupTalkCallback;
import net.zalvovan.m.community.callback.OnSetNicknameCallback;
import net.zalvovan.m.community.callback.OnSetPushActivateCallback;
import net.zalvovan.m.community.callback.OnUpdateProfileCallback;
import net.zalvovan.m.community.callback.OnWriteNotificationEventCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.BuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.community.data.gamemaster.GameMasterList;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistory;
import net.zalvovan.m.community.data.gamemaster.GamePlayHistoryList;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.community.data.profile.User;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.community.data.talk.FixedGroupList;
import net.zalvovan.m.community.data.talk.GroupList;
import net.zalvovan.m.community.data.talk.NewTalkNumList;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkGroupProfileList;
import net.zalvovan.m.community.data.talk.TalkGroupReadSeqList;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.community.impl.cache.Cache;
import net.zalvovan.m.community.impl.network.DukeCallback;
import net.zalvovan.m.community.impl.network.NetworkManager;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Community 구현클래스.
 */
public class CommunityImpl extends Community{

    // SDK 버전
    static final String VERSION = "1.1.1_r4";

    // Controller type
    static final String CONTROLLER_TYPE = "controller_type";

    // 게임코드
    public static final String GAME_CODE = "game_code";
    // 쿠키
    public static final String COOKIE = "cookie";
    // Device Key
    public static final String ENCRYPTED_DEVICE_KEY = "encrypted_device_key";
    // agreement url key
    public static final String URL_AGREEMENT = "agreement_url";
    // profile url key
    public static final String URL_PROFILE = "profile_url";
    // community url key
    public static final String URL_COMMUNITY = "community_url";
    // talk url key
    public static final String URL_TALK = "talk_url";
    // game info url key
    public static final String URL_GAME_INFO = "game_info_url";
    // set profile url key
    public static final String URL_SET_PROFILE = "set_profile_url";
    // set profile complete url key
    public static final String URL_SET_PROFILE_COMPLETE = "set_profile_complete_url";

    // 닉네임 등록 requestCode
    static final int SET_NICKNAME = 20000;

    // Member variables
    // context
    private Context context;
    // 네트워크 실행자
    private NetworkManager networkManager = null;
    // 등록된 게임코드
    private String gameCode = null;
    // Device key
    private String encryptedDeviceKey = null;
    // 작업 실행자
    private ThreadPoolExecutor threadPool = null;
    // 닉네임 설정 콜백
    private OnSetNicknameCallback setNicknameCallback = null;

    // 설정값
    private Environment environment = null;
    // 암호화 옵션
    public CipherOption cipherOption;

    // 프로파일 리스트 반복 요청 콜백
    DukeCallback profileListByFacebookIdCallback;
    DukeCallback profileListByUserIdCallback;
    DukeCallback profileListByNicknameCallback;
    DukeCallback profileListByCnCallback;
    DukeCallback profileListByMobileNumberCallback;
    DukeCallback profileListByPinIdCallback;


    // 불러온 설정값에 대한 환경
    private Environment getEnvironment(String gameCode, boolean isLogging) {
        Environment env = null;
        String agreementUrl = Session.getConstants("netmarbles",URL_AGREEMENT);
        if(agreementUrl != null) {
            String profileUrl = Session.getConstants("netmarbles",URL_PROFILE);
            if(profileUrl != null) {
                String communityUrl = Session.getConstants("netmarbles",URL_COMMUNITY);
                if(communityUrl != null) {
                    String talkUrl = Session.getConstants("netmarbles",URL_TALK);
                    if(talkUrl != null) {
                        String gameInfoUrl = Session.getConstants("netmarbles",URL_GAME_INFO);
                        if(gameInfoUrl != null) {
                            String setProfileUrl = Session.getConstants("netmarbles",URL_SET_PROFILE);
                            if(setProfileUrl != null) {
                                String setProfileCompleteUrl = Session.getConstants("netmarbles",URL_SET_PROFILE_COMPLETE);
                                if(setProfileCompleteUrl != null) {
                                    // The Environment object is created only after every lookup
                                    // has succeeded, so a non-null result always has all of its
                                    // URLs set.
                                    env = new Environment();
                                    env.agreementUrl = agreementUrl;
                                    env.profileUrl = profileUrl;
                                    env.setProfileUrl = setProfileUrl;
                                    env.setProfileCompleteUrl = setProfileCompleteUrl;
                                    env.communityUrl = communityUrl;
                                    env.talkUrl = talkUrl;
                                    env.gameInfoUrl = gameInfoUrl;
                                    env.gameCode = gameCode;
                                    env.isLogging = isLogging;
                                }
                            }
                        }
                    }
                }
            }
        }

        return env;
    }

    // 캐시
    private Cache cache;

    /*
     * 생성자.
     */
    public CommunityImpl() {
        // The pool comes from Session, so NetworkManager and Session share the same executor.
        // Shutting it down in destroy affects both.
        threadPool = Session.getThreadPool();
        networkManager = new NetworkManager(threadPool);
        cache = new Cache();
    }

    /**
     * 버전 반환.
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * 초기화와 함께 세션초기화 한다.
     */
    @Override
    public void initialize(final Activity activity, final OnInitializeCallback callback) {
        this.context = activity;

        // 세션 초기화
        if(2 <= Session.getSessionStatus()) {
            // 세션 초기화 완료 상태이면
            // 진행
            initialize(callback);
        } else {
            // 세션 초기화 작업
            Session.initialize(activity, new Session.StatusCallback() {
                @Override
                public void onChanged(int result, int status) {
                    // The same threshold of 2 decides success inside the session callback. Any
                    // lower status is passed straight to the caller as the result code.
                    if (2 <= status) {
                        // 세션 초기화 성공
                        // 초기화 진행
                        CommunityImpl.this.initialize(callback);
                    } else {
                        // 세션 초기화 실패
                        // 초기화 실패 콜백 호출
                        callback.onReceive(result);
                    }
                }
            });
        }

    }

    /**
     * 본 초기화.
     */
    private void initialize(OnInitializeCallback callback) {
        // The logging flag is read once here and copied into both NetworkManager and Environment.
        // Later changes in Session are not seen by this instance.
        boolean isLogging = Session.isLogging();
        // 게임코드와 암호화 옵션 획득
        this.gameCode = Session.getGameCode();
        this.cipherOption = Session.getCipherOption();

        // 디바이스 키 획득
        String macAddress = DeviceManager.getMacAddress(context);
        // The device key is derived from the MAC address, so the context stored by the public
        // initialize must already be set.
        String deviceKey = DeviceManager.generateDeviceKey(context, macAddress);

        // 디바이스 키 암호화
        try {
            encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey, cipherOption);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 네트워킹 매니저에 설정
        networkManager.setIsLogging(isLogging);
        networkManager.setCipherOption(cipherOption);

        // Every request method reads URLs from environment. When this returns null, those methods
        // dereference a null environment.
        environment = getEnvironment(gameCode, isLogging);
        // The init callback reports 86017 when the environment cannot be built, and 0 otherwise.
        if(environment == null) {
            callback.onReceive(86017);
        } else {
            callback.onReceive(0);
        }
    }


    /**
     * 종료
     */
    @Override
    public void destroy(Context context) {
        // Shuts down the executor obtained from Session. Requests queued afterwards go through the
        // same pool.
        threadPool.shutdown();
    }

    /**
     * Activity 결과 콜백
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the nickname screen's request code is handled. Results for other request codes
            // are ignored.
            case SET_NICKNAME:
                if(setNicknameCallback != null) {
                    setNicknameCallback.onReceive(resultCode);
                    // The stored callback is cleared after one use, so a repeated or stale
                    // activity result cannot fire it twice.
                    setNicknameCallback = null;
                }
                break;
        }
    }

    /**
     * 캐쉬 데이터를 클리어한다.
     */
    @Override
    public void clearCache() {
        this.cache.clear();
    }


    /**
     * 닉네임 설정.
     */
    @Override
    public void setNickname(Activity activity, List<String> cookie, boolean isCreate, OnSetNicknameCallback callback) {
        // 콜백 설정
        setNicknameCallback = callback;

        // CONTROLLER_TYPE tells CommunityActivity which screen to run. Here it carries the same
        // value as the request code.
        Intent intent = new Intent(activity, CommunityActivity.class);
        // Controller Type
        intent.putExtra(CONTROLLER_TYPE, SET_NICKNAME);

        // When creating a profile, the activity also needs the agreement page with
        // type=setProfile, the game code and the encrypted device key. Editing an existing profile
        // sends only the profile URL.
        if(isCreate) {
            // 약관 동의 url 전달
            intent.putExtra(URL_AGREEMENT, environment.agreementUrl+"?type=setProfile");
            // 게임코드 전달
            intent.putExtra(GAME_CODE, gameCode);
            // Device Key 전달
            intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
            // 프로필 설정 url
            intent.putExtra(URL_SET_PROFILE, environment.setProfileUrl);
        } else {
            // 프로필 설정 url
            intent.putExtra(URL_SET_PROFILE, environment.setProfileUrl);
        }

        // 프로필 등록 완료 url
        intent.putExtra(URL_SET_PROFILE_COMPLETE, environment.setProfileCompleteUrl);
        // 쿠키 전달
        intent.putStringArrayListExtra(COOKIE, (ArrayList<String>)cookie);

        // 닉네임 설정용 액티비티 시작
        activity.startActivityForResult(intent, SET_NICKNAME);
    }


    /**
     * Duke 접속.
     */
    @Override
    public boolean access(List<String> cookie, final OnAccessCallback callback)
    {
        // All three precondition failures record the same error code 4865 and return false without
        // starting a request.
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        if(cookie == null) {
            Error.setLastError(4865);
            return false;
        }

        if(gameCode == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                // Every Duke handler in this class uses the same scheme: 200 means a normal body,
                // 510 means a JSON body whose "msg" is mapped to an SDK code, and any other status
                // is passed to the callback unchanged.
                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // CN
                        String cn = "";
                        // The CN arrives Base62-encoded and is decoded before it is handed out. A
                        // missing "cn" or "nickname" is reported as an empty string, not as null.
                        if (root.has("cn")) {
                            cn = Base62.fromBase62String(root.getString("cn"));
                        }
                        // 닉네임
                        String nickname = "";
                        if (root.has("nickname")) {
                            nickname = root.getString("nickname");
                        }

                        // 완료 처리
                        callback.onReceive(0, cn, nickname);
                    } catch (JSONException e) {
                        if (environment.isLogging) {
                            e.printStackTrace();
                        }
                        // An unparseable body on a 200 status is reported as 4354 with null
                        // values, so callers cannot tell it apart from a JSON error on a 510
                        // status.
                        callback.onReceive(4354, null, null);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if (root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null, null);
                    } catch (JSONException e) {
                        if (environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null, null);
                }
            }
        };

        // 네트워킹
        networkManager.access(url, cookie, gameCode, dukeCallback);

        return true;
    }


    /**
     * CN에 해당하는 유저정보 가져오기
     *
     * @param cookie
     * - 인증 쿠키
     * @param cn
     * - 가져와야 하는 CN 정보
     * @param callback
     * - Duke에서 가져온 유저 정보를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getUser(List<String> cookie, String cn, final OnGetUserCallback callback)
    {
        if(cn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // Any failure in decryption or User parsing is reported as 4356. This
                        // differs from the 4354 used for malformed 510 bodies.
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);
                        User info = new User();
                        info.LoadJSON(decrypted);

                        // 완료 처리
                        callback.onReceive(0, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getUser(url, cookie, cn, dukeCallback);

        return true;
    }


    /**
     * CN에 해당하는 프로파일 가져오기 .
     *
     * @param cookie
     * - 인증 쿠키
     * @param cn
     * - 가져와야 하는 CN 정보
     * @param callback
     * - Duke에서 가져온 프로파일 정보를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getProfile(List<String> cookie, String cn, final OnGetProfileCallback callback)
    {
        if(cn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);
                        // 파싱하여 준비하기
                        ProfileList infos = new ProfileList();
                        infos.LoadJSON(decrypted);
                        // 프로파일 정보
                        Profile info;
                        // An empty result still reports success, with a blank Profile instead of
                        // null, so callers must check the fields rather than test for null.
                        if (infos.infos.size() > 0) {
                            info = infos.infos.get(0);
                        } else {
                            info = new Profile();
                        }
                        // 완료 처리
                        callback.onReceive(0, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getProfile(url, cookie, cn, dukeCallback);

        return true;
    }

    /**
     * FacebookID에 해당하는 프로파일 리스트 가져오기.
     *
     */
    @Override
    public boolean getProfileListByFacebookIdList(final List<String> cookie, List<String> facebookIdList, final OnGetProfileListCallback callback)
    {
        // A null or empty list is rejected up front. Empty-string entries are skipped silently
        // later on.
        if(facebookIdList == null || facebookIdList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> facebookIdQueue = new LinkedBlockingQueue<String>();
        facebookIdQueue.addAll(facebookIdList);

        String facebookIds = null;
        String facebookId = facebookIdQueue.poll();
        int facebookIdCount = 0;
        // Example of batching: 250 non-empty IDs give requests of 99, 99 and 52 IDs. The first
        // batch is built here and the rest are built inside the callback.
        while(facebookId != null) {
            // facebookId 비어있는지 확인.
            if(facebookId.length() == 0) {
                // 건너 뛴다.
                facebookId = facebookIdQueue.poll();
                continue;
            }

            // 첫번째 facebookId이면 new String 생성.
            if (facebookIds == null) {
                facebookIds = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                facebookIds += ",";
            }
            // 가져온 facebookId 추가.
            facebookIds += facebookId;
            // 처리된 facebookId 숫자 증가.
            facebookIdCount++;

            // facebookId의 최대 개수가 초과되었으면 중지한다.
            if(facebookIdCount >= 99) {
                break;
            }

            // 다음 facebookId 가져오기.
            facebookId = facebookIdQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();
        // 콜백 정의
        profileListByFacebookIdCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // The null check is on the raw response, which is already decrypted by
                        // this point.
                        if(responseData != null) {
                            // 가져오기
                            infos.addJSON(decrypted);
                        }

                        // 반복 처리
                        String list = null;
                        String id = facebookIdQueue.poll();
                        int count = 0;
                        while(id != null) {
                            // facebookId 비어있는지 확인.
                            if(id.length() == 0) {
                                // 건너 뛴다.
                                id = facebookIdQueue.poll();
                                continue;
                            }

                            // 첫번째 facebookId이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 facebookId 추가.
                            list += id;
                            // 처리된 facebookId 숫자 증가.
                            count++;

                            // facebookId의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 facebookId 가져오기.
                            id = facebookIdQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByFacebookIdList(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in a later batch reports 4356 with null, and the profiles
                        // already gathered are discarded.
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByFacebookIdList(url, cookie, facebookIds, profileListByFacebookIdCallback);

        return true;
    }

    /**
     * UserID에 해당하는 프로파일 리스트 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param userIdList
     * - UserID List
     * @param callback
     * - Duke에서 가져온 프로파일 리스트 정보를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getProfileListByUserIds(List<String> cookie, List<String> userIdList, final OnGetProfileListCallback callback)
    {
        if(userIdList == null || userIdList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> userIdQueue = new LinkedBlockingQueue<String>();
        userIdQueue.addAll(userIdList);

        String userIds = null;
        String userId = userIdQueue.poll();
        int userIdCount = 0;
        while(userId != null) {
            // userId 비어있는지 확인.
            if(userId.length() == 0) {
                // 건너 뛴다.
                userId = userIdQueue.poll();
                continue;
            }

            // 첫번째 userId이면 new String 생성.
            if (userIds == null) {
                userIds = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                userIds += ",";
            }
            // 가져온 userId 추가.
            userIds += userId;
            // 처리된 userId 숫자 증가.
            userIdCount++;

            // userId의 최대 개수가 초과되었으면 중지한다.
            if(userIdCount >= 99) {
                break;
            }

            // 다음 userId 가져오기.
            userId = userIdQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();

        // 콜백 정의
        profileListByUserIdCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                // A non-200 status at any batch stops the chain and reports that error alone. The
                // batches already merged into the list are not delivered.
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // 가져오기
                        infos.addJSON(decrypted);

                        // 반복 처리
                        String list = null;
                        String id = userIdQueue.poll();
                        int count = 0;
                        while(id != null) {
                            // userId 비어있는지 확인.
                            if(id.length() == 0) {
                                // 건너 뛴다.
                                id = userIdQueue.poll();
                                continue;
                            }

                            // 첫번째 userId이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 userId 추가.
                            list += id;
                            // 처리된 userId 숫자 증가.
                            count++;

                            // userId의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 userId 가져오기.
                            id = userIdQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByUserIds(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByUserIds(url, cookie, userIds, profileListByUserIdCallback);

        return true;
    }


    /**
     * 닉네임에 해당하는 프로파일 리스트 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param nicknameList
     * - Nickname list
     * @param callback
     * - Duke에서 가져온 프로파일 리스트 정보를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getProfileListByNickName(List<String> cookie, List<String> nicknameList, final OnGetProfileListCallback callback)
    {
        if(nicknameList == null || nicknameList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> nicknameQueue = new LinkedBlockingQueue<String>();
        nicknameQueue.addAll(nicknameList);

        String nicknames = null;
        String nickname = nicknameQueue.poll();
        int nicknameCount = 0;
        while(nickname != null) {
            // nickname 비어있는지 확인.
            if(nickname.length() == 0) {
                // 건너 뛴다.
                nickname = nicknameQueue.poll();
                continue;
            }

            // 첫번째 nickname이면 new String 생성.
            if (nicknames == null) {
                nicknames = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                nicknames += ",";
            }
            // 가져온 nickname 추가.
            nicknames += nickname;
            // 처리된 nickname 숫자 증가.
            nicknameCount++;

            // nickname의 최대 개수가 초과되었으면 중지한다.
            if(nicknameCount >= 99) {
                break;
            }

            // 다음 nickname 가져오기.
            nickname = nicknameQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();
        // 콜백 정의
        profileListByNicknameCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // 가져오기
                        infos.addJSON(decrypted);

                        // 반복 처리
                        String list = null;
                        String name = nicknameQueue.poll();
                        int count = 0;
                        while(name != null) {
                            // nickname 비어있는지 확인.
                            if(name.length() == 0) {
                                // 건너 뛴다.
                                name = nicknameQueue.poll();
                                continue;
                            }

                            // 첫번째 nickname이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 nickname 추가.
                            list += name;
                            // 처리된 nickname 숫자 증가.
                            count++;

                            // nickname의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 nickname 가져오기.
                            name = nicknameQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByNickName(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByNickName(url, cookie, nicknames, profileListByNicknameCallback);

        return true;
    }

    /**
     * CN에 해당하는 프로파일 리스트 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param cnList
     * - CN list
     * @param callback
     * - Duke에서 가져온 프로파일 리스트 정보를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getProfileListByCNList(List<String> cookie, List<String> cnList, final OnGetProfileListCallback callback)
    {
        if(cnList == null || cnList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> cnQueue = new LinkedBlockingQueue<String>();
        cnQueue.addAll(cnList);

        String cns = null;
        String cn = cnQueue.poll();
        int cnCount = 0;
        while(cn != null) {
            // cn 비어있는지 확인.
            if(cn.length() == 0) {
                // 건너 뛴다.
                cn = cnQueue.poll();
                continue;
            }

            // 첫번째 cn이면 new String 생성.
            if (cns == null) {
                cns = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                cns += ",";
            }
            // 가져온 cn 추가.
            cns += cn;
            // 처리된 cn 숫자 증가.
            cnCount++;

            // cn의 최대 개수가 초과되었으면 중지한다.
            if(cnCount >= 99) {
                break;
            }

            // 다음 cn 가져오기.
            cn = cnQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();
        // 콜백 정의
        profileListByCnCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // 가져오기
                        infos.addJSON(decrypted);

                        // 반복 처리
                        String list = null;
                        String id = cnQueue.poll();
                        int count = 0;
                        while(id != null) {
                            // cn 비어있는지 확인.
                            if(id.length() == 0) {
                                // 건너 뛴다.
                                id = cnQueue.poll();
                                continue;
                            }

                            // 첫번째 cn이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 cn 추가.
                            list += id;
                            // 처리된 cn 숫자 증가.
                            count++;

                            // cn의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 cn 가져오기.
                            id = cnQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByCNList(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByCNList(url, cookie, cns, profileListByCnCallback);

        return true;
    }


    /**
     * 전화번호에 해당하는 프로파일 리스트 가져오기.
     *
     */
    @Override
    public boolean getProfileListByMobileNumbers(List<String> cookie, List<String> mobileNumberList, final OnGetProfileListCallback callback)
    {
        if(mobileNumberList == null || mobileNumberList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> mobileNumberQueue = new LinkedBlockingQueue<String>();
        mobileNumberQueue.addAll(mobileNumberList);

        String mobileNumbers = null;
        String mobileNumber = mobileNumberQueue.poll();
        int mobileNumberCount = 0;
        while(mobileNumber != null) {
            // mobileNumber 비어있는지 확인.
            if(mobileNumber.length() == 0) {
                // 건너 뛴다.
                mobileNumber = mobileNumberQueue.poll();
                continue;
            }

            // 첫번째 mobileNumber이면 new String 생성.
            if (mobileNumbers == null) {
                mobileNumbers = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                mobileNumbers += ",";
            }
            // 가져온 mobileNumber 추가.
            mobileNumbers += mobileNumber;
            // 처리된 mobileNumber 숫자 증가.
            mobileNumberCount++;

            // mobileNumber의 최대 개수가 초과되었으면 중지한다.
            if(mobileNumberCount >= 99) {
                break;
            }

            // 다음 mobileNumber 가져오기.
            mobileNumber = mobileNumberQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();

        // 콜백 정의
        profileListByMobileNumberCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // 가져오기
                        infos.addJSON(decrypted);

                        // 반복 처리
                        String list = null;
                        String number = mobileNumberQueue.poll();
                        int count = 0;
                        while(number != null) {
                            // mobileNumber 비어있는지 확인.
                            if(number.length() == 0) {
                                // 건너 뛴다.
                                number = mobileNumberQueue.poll();
                                continue;
                            }

                            // 첫번째 mobileNumber이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 mobileNumber 추가.
                            list += number;
                            // 처리된 mobileNumber 숫자 증가.
                            count++;

                            // mobileNumber의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 mobileNumber 가져오기.
                            number = mobileNumberQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByMobileNumbers(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByMobileNumbers(url, cookie, mobileNumbers, profileListByMobileNumberCallback);

        return true;
    }


    /**
     * Pin ID에 해당하는 프로파일 리스트 가져오기.
     *
     */
    @Override
    public boolean getProfileListByPinIds(List<String> cookie, List<String> pinIdList, final OnGetProfileListCallback callback)
    {
        if(pinIdList == null || pinIdList.size() == 0) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.profileUrl;
        // 큐 생성.
        final Queue<String> pinIdQueue = new LinkedBlockingQueue<String>();
        pinIdQueue.addAll(pinIdList);

        String pinIds = null;
        String pinId = pinIdQueue.poll();
        int pinIdCount = 0;
        while(pinId != null) {
            // pinId 비어있는지 확인.
            if(pinId.length() == 0) {
                // 건너 뛴다.
                pinId = pinIdQueue.poll();
                continue;
            }

            // 첫번째 pinId이면 new String 생성.
            if (pinIds == null) {
                pinIds = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                pinIds += ",";
            }
            // 가져온 pinId 추가.
            pinIds += pinId;
            // 처리된 pinId 숫자 증가.
            pinIdCount++;

            // pinId의 최대 개수가 초과되었으면 중지한다.
            if(pinIdCount >= 99) {
                break;
            }

            // 다음 pinId 가져오기.
            pinId = pinIdQueue.poll();
        }

        // 프로파일 리스트
        final ProfileList infos = new ProfileList();

        // 콜백 정의
        profileListByPinIdCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    // 복호화된 데이터로 다시 세팅한다.
                    try {
                        // 대칭키 복호화
                        String decrypted = SimpleCrypto.decrypt(responseData, cipherOption);

                        // 가져오기
                        infos.addJSON(decrypted);

                        // 반복 처리
                        String list = null;
                        String id = pinIdQueue.poll();
                        int count = 0;
                        while(id != null) {
                            // pinId 비어있는지 확인.
                            if(id.length() == 0) {
                                // 건너 뛴다.
                                id = pinIdQueue.poll();
                                continue;
                            }

                            // 첫번째 pinId이면 new String 생성.
                            if (list == null) {
                                list = new String();
                            } else {
                                // 두번째부터는 쉼표 추가.
                                list += ",";
                            }
                            // 가져온 pinId 추가.
                            list += id;
                            // 처리된 pinId 숫자 증가.
                            count++;

                            // pinId의 최대 개수가 초과되었으면 중지한다.
                            if(count >= 99) {
                                break;
                            }

                            // 다음 pinId 가져오기.
                            id = pinIdQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(list != null) {
                            // 반복이 남아 있음.
                            networkManager.getProfileListByPinIds(url, cookie, list, this);
                        } else {
                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, infos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReceive(4356, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 프로파일 정보 가져오기.
        networkManager.getProfileListByPinIds(url, cookie, pinIds, profileListByPinIdCallback);

        return true;
    }

    /**
     * 프로파일 업데이트 .
     *
     * @param cookie
     * - 인증 쿠키
     * @param info
     * - 프로파일 정보
     * @param callback
     * - Duke에 프로파일 정보를 업데이트한 결과를 전달
     *
     * @return 성공 시 true
     */
    @Override
    public boolean updateProfile(List<String> cookie, Profile info, final OnUpdateProfileCallback callback)
    {
        if(info == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // 완료 처리
                        callback.onReceive(0, success, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false, null);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // 에러 코드
                        String error = null;
                        // On a 510 status, the raw "error" string from the server is forwarded as
                        // well as the mapped code. It stays null when absent.
                        if(root.has("error")) {
                            error = root.getString("error");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        callback.onReceive(errorCode, false, error);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false, null);
                }
            }
        };

        // 네트워킹
        networkManager.updateProfile(url, cookie, info, dukeCallback);

        return true;
    }




    /**
     * 친구목록 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 친구목록 정보를 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBuddyList(List<String> cookie, OnGetBuddyListCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // 저장된 캐시된 친구 목록을 가져온다.
        BuddyList infos = cache.getAllBuddyList();
        if(infos != null) {
            // 캐시된 친구 목록을 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                // Community responses are decrypted before the status is checked, so 510 error
                // bodies are decrypted too. If decryption throws, responseData keeps the raw text
                // and is parsed as is.
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BuddyList infos = new BuddyList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setAllBuddyList(infos);
                    // 친구 정보를 반환한다.
                    callback.onReceive(0, infos);
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getBuddyList(url, cookie, dukeCallback);

        return true;
    }



    /**
     * gameCode에 해당하는 친구목록 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param gameCode
     * - 친구목록을 조회할 게임코드 정보
     * @param callback
     * - 친구목록 정보를 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBuddyList(List<String> cookie, final String gameCode, final OnGetBuddyListCallback callback)
    {
        if(gameCode == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // 저장된 캐시된 친구 목록을 가져온다.
        BuddyList infos = cache.getGameBuddyList(gameCode);
        if(infos != null) {
            // 캐시된 친구 목록을 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BuddyList infos = new BuddyList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setGameBuddyList(gameCode, infos);
                    // 친구 정보를 반환한다.
                    callback.onReceive(0, infos);
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getBuddyList(url, cookie, gameCode, dukeCallback);

        return true;
    }


    /**
     * 친구 수 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 친구 수를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBuddyNum(List<String> cookie, OnGetBuddyNumCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // buddy 개수 획득
                        int buddyNum = 0;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("buddyNum")) {
                            buddyNum = root.getInt("buddyNum");
                        }
                        // 콜백 완료
                        callback.onReceive(0, buddyNum);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, 0);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, 0);
                }
            }
        };

        // 네트워킹
        networkManager.getBuddyNum(url, cookie, dukeCallback);

        return true;
    }

    /**
     * 차단한 친구목록 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 차단한 친구 정보를 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBlockBuddyList(List<String> cookie, OnGetBlockBuddyListCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // 저장된 캐시된 차단 목록을 가져온다.
        BlockBuddyList infos = cache.getBlockList();
        if(infos != null) {
            // 캐시된 차단 목록을 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BlockBuddyList infos = new BlockBuddyList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setBlockList(infos);
                    // 친구 정보를 반환한다.
                    callback.onReceive(0, infos);
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getBlockBuddyList(url, cookie, dukeCallback);

        return true;
    }


    /*
     * Add buddy 반복 요청 콜백.
     */
    DukeCallback addBuddyCallback;

    /**
     * 친구 추가하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param buddyCnList
     * - 친구 CN List
     * @param callback
     * - 친구 추가 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean addBuddy(final List<String> cookie, List<String> buddyCnList, final OnAddBuddyCallback callback)
    {
        if(buddyCnList == null) {
            Error.setLastError(4865);
            return false;
        }

        if(buddyCnList.size() == 0) {
            Error.setLastError(4866);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        final String url = environment.communityUrl;

        // 큐 생성.
        final Queue<String> buddyCnQueue = new LinkedBlockingQueue<String>();
        buddyCnQueue.addAll(buddyCnList);

        // Unlike the profile lookups, CNs are passed as a List rather than a comma-joined string.
        final List<String> buddyCns = new ArrayList<String>();
        String cn = buddyCnQueue.poll();
        int cnCount = 0;
        while(cn != null) {
            // cn 비어있는지 확인.
            if(cn.length() == 0) {
                // 건너 뛴다.
                cn = buddyCnQueue.poll();
                continue;
            }

            buddyCns.add(cn);

            // 처리된 cn 숫자 증가.
            cnCount++;
            // cn의 최대 개수가 초과되었으면 중지한다.
            if(cnCount >= 99) {
                break;
            }

            // 다음 cn 가져오기.
            cn = buddyCnQueue.poll();
        }


        // 콜백정의
        addBuddyCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // buddy seq 획득
                        long buddySeq = -1;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("buddySeq")) {
                            buddySeq = root.getLong("buddySeq");
                        }

                        // 친구 추가를 계속 한다.

                        // 반복 처리
                        int cnCount = 0;

                        // A new list is built for each follow-up batch, so the list still held by
                        // a request in flight is never changed.
                        final List<String> buddyCns = new ArrayList<String>();
                        String cn = buddyCnQueue.poll();

                        while(cn != null) {
                            // cn 비어있는지 확인.
                            if(cn.length() == 0) {
                                // 건너 뛴다.
                                cn = buddyCnQueue.poll();
                                continue;
                            }

                            buddyCns.add(cn);

                            // 처리된 cn 숫자 증가.
                            cnCount++;
                            // cn의 최대 개수가 초과되었으면 중지한다.
                            if(cnCount >= 99) {
                                break;
                            }

                            // 다음 cn 가져오기.
                            cn = buddyCnQueue.poll();
                        }
                        // 반복 여부에 따라 분기
                        if(buddyCns.size() != 0) {
                            // 반복이 남아 있음.
                            networkManager.addBuddy(url, cookie, buddyCns, this);
                        } else {
                            // Duke 캐시 정보 삭제
                            cache.setAllBuddyList(null);
                            cache.clearGameBuddyList();
                            cache.setBuddyPlayedGameList(null);
                            cache.clearBuddyPlayedGame();

                            // 다 돌았으므로 콜백 호출
                            callback.onReceive(0, buddySeq);
                        }

                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, -1);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, -1);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, -1);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, -1);
                }
            }
        };

        // 네트워킹
        networkManager.addBuddy(url, cookie, buddyCns, addBuddyCallback);

        return true;
    }


    /**
     * 친구 삭제하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param buddyCn
     * - 친구 CN
     * @param callback
     * - 친구 삭제 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean removeBuddy(List<String> cookie, String buddyCn, OnRemoveBuddyCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // Duke 캐시 정보 삭제
                        cache.setAllBuddyList(null);
                        cache.clearGameBuddyList();
                        cache.setDeletionBuddyList(null);
                        cache.setBuddyPlayedGameList(null);
                        cache.clearBuddyPlayedGame();

                        // 완료 처리
                        callback.onReceive(0, success);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, false);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false);
                }
            }
        };

        // 네트워킹
        networkManager.removeBuddy(url, cookie, buddyCn, dukeCallback);

        return true;
    }


    /**
     * 차단 친구 추가하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param blockBuddyCn
     * - 차단할 친구 CN List
     * @param callback
     * - 차단 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean addBlockBuddy(List<String> cookie, List<String> blockBuddyCn, OnAddBlockBuddyCallback callback)
    {
        if(blockBuddyCn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(blockBuddyCn.size() == 0) {
            Error.setLastError(4866);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (200 == status) {
                    // 정상 응답.
                    try {
                        // block seq 획득
                        long blockSeq = -1;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("blockSeq")) {
                            blockSeq = root.getLong("blockSeq");
                        }

                        // Duke 캐시 정보 삭제
                        cache.setBlockList(null);

                        // 완료 처리
                        callback.onReceive(0, blockSeq);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, -1);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, -1);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, -1);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, -1);
                }
            }
        };

        // 네트워킹
        networkManager.addBlockBuddy(url, cookie, blockBuddyCn, dukeCallback);

        return true;
    }


    /**
     * 차단 친구 삭제하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param blockBuddyCn
     * - 차단 해제할 친구 CN
     * @param callback
     * - 차단 해제 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean removeBlockBuddy(List<String> cookie, String blockBuddyCn, OnRemoveBlockBuddyCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // Duke 캐시 정보 삭제
                        cache.setBlockList(null);
                        cache.setDeletionBuddyList(null);
                        cache.setAllBuddyList(null);
                        cache.clearGameBuddyList();
                        cache.setBuddyPlayedGameList(null);
                        cache.clearBuddyPlayedGame();

                        // 완료 처리
                        callback.onReceive(0, success);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, false);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false);
                }
            }
        };

        // 네트워킹
        networkManager.removeBlockBuddy(url, cookie, blockBuddyCn, dukeCallback);

        return true;
    }


    /**
     * 친구가 플레이한 게임 목록 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 게임 목록을 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBuddyPlayedGames(List<String> cookie, OnGetBuddyPlayedGameCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }
        // 저장된 캐시된 정보를 가져온다.
        BuddyPlayedGameList infos = cache.getBuddyPlayedGameList();
        if(infos != null) {
            // 캐시된 정보를 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BuddyPlayedGameList infos = new BuddyPlayedGameList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setBuddyPlayedGameList(infos);
                    // 게임 목록을 반환한다.
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getBuddyPlayedGames(url, cookie, dukeCallback);

        return true;
    }


    /**
     * gameCode에 해당하는 친구의 게임 정보 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - gameCode에 해당하는 게임 정보를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getBuddyPlayedGames(List<String> cookie, String gameCode, OnGetBuddyPlayedGameCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        if(gameCode == null) {
            Error.setLastError(4865);
            return false;
        }

        // 저장된 캐시된 정보를 가져온다.
        BuddyPlayedGameList infos = cache.getBuddyPlayedGame(gameCode);
        if(infos != null) {
            // 캐시된 정보를 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BuddyPlayedGameList infos = new BuddyPlayedGameList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setBuddyPlayedGame(gameCode, infos);
                    // 게임 정보를 반환한다.
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getBuddyPlayedGames(url, cookie, gameCode, dukeCallback);

        return true;
    }


    /**
     * 삭제된 친구 목록 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 삭제된 친구목록 정보를 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getDeletionBuddyList(List<String> cookie, OnGetDeletionBuddyListCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // 저장된 캐시된 친구 목록을 가져온다.
        BuddyList infos = cache.getDeletionBuddyList();
        if(infos != null) {
            // 캐시된 친구 목록을 반환.
            callback.onReceive(0, infos);
            return true;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    BuddyList infos = new BuddyList();
                    infos.LoadJSON(responseData);
                    // 캐시에 저장한다.
                    cache.setDeletionBuddyList(infos);
                    // 삭제된 친구 정보를 반환한다.
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getDeletionBuddyList(url, cookie, dukeCallback);

        return true;
    }

    /**
     * 그룹 리스트 가져오기
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 기존에 생성된 그룹 리스트를 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getGroupList(List<String> cookie, OnGetGroupListCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                // 복호화 수행
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    GroupList infos = new GroupList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGroupList(url, cookie, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 그룹 추가하기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 생성된 그룹 SEQ를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean addGroup(List<String> cookie, String buddyCn, String fixedGroup, String groupName, final OnAddGroupCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // 그룹 시퀀스 획득
                        long groupSeq = 0;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("groupSeq")) {
                            groupSeq = root.getLong("groupSeq");
                        }
                        // 완료 처리
                        callback.onReceive(0, groupSeq, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0, null);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        String description = "";
                        if(root.has("description")) {
                            description = root.getString("description");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, 0, description);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, 0, null);
                }
            }
        };

        // 네트워킹
        networkManager.addGroup(url, cookie, buddyCn, fixedGroup, groupName, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 그룹 삭제하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 그룹 삭제 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean removeGroup(List<String> cookie, long groupSeq, OnRemoveGroupCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // 완료 처리
                        callback.onReceive(0, success);

                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, false);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false);
                }
            }
        };

        // 네트워킹
        networkManager.removeGroup(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 그룹에 초대하기
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param buddyCnList
     * - 그룹에 초대할 친구 목록 CN List
     * @param callback
     * - 초대 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean inviteGroup(List<String> cookie, long groupSeq, List<String> buddyCnList, OnInviteGroupCallback callback ) {
        if(buddyCnList == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // 완료 처리
                        callback.onReceive(0, success);

                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, false);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false);
                }
            }
        };

        // 네트워킹
        networkManager.inviteGroup(url, cookie, groupSeq, buddyCnList, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 그룹 프로파일 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 그룹 멤버의 프로파일 목록을 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getGroupProfiles(List<String> cookie, long groupSeq, OnGetGroupProfileListCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive (int status, String responseData) {

                // 복호화 수행
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);

                        // With logging enabled, the decrypted group profile payload is printed to
                        // standard output.
                        if(environment.isLogging) {
                            System.out.println("decrypted response : " + responseData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    TalkGroupProfileList infos = new TalkGroupProfileList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGroupProfiles(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 그룹 대화 최신 리스트 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param limit
     * - 그룹 대화 가져오는 개수 제한
     * @param callback
     * - 그룹 대화 목록을 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getGroupTalkList(List<String> cookie, long groupSeq, int limit, OnGetGroupTalkListCallback callback ) {
        if(limit < 0) {
            Error.setLastError(4866);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive (int status, String responseData) {
                // 복호화 수행
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    TalkList infos = new TalkList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, limit, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, limit, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, limit, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, limit, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGroupTalkList(url, cookie, groupSeq, limit, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 그룹 대화 가져오기.
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param limit
     * - 그룹 대화 가져오는 개수 제한
     * @param talkSeq
     * - 기준 그룹 대화 SEQ
     * @param type
     * - 불러오기 방향
     * @param callback
     * - 그룹 대화 목록을 가져온다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getGroupTalkList(List<String> cookie, long groupSeq, int limit, long talkSeq, String type,
                                    OnGetGroupTalkListCallback callback) {
        if(limit < 0) {
            Error.setLastError(4866);
            return false;
        }

        if(type == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }


        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive (int status, String responseData) {
                // 복호화 수행
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    TalkList infos = new TalkList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, limit, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, limit, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, limit, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, limit, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGroupTalkList(url, cookie, groupSeq, limit, talkSeq, type, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 그룹의 새 대화 수 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 새 대화 수를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getGroupNewTalkNum(List<String> cookie, long groupSeq, OnGetGroupNewTalkNumCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // 새 대화 수 획득
                        int talkNum = 0;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("talkNum")) {
                            talkNum = root.getInt("talkNum");
                        }
                        // 완료 처리
                        callback.onReceive(0, talkNum);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, 0);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, 0);
                }
            }
        };

        // 네트워킹
        networkManager.getGroupNewTalkNum(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 전체 그룹의 새 대화 수 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 그룹별 새 대화 수 목록을 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getAllGroupNewTalkNum(List<String> cookie, final OnGetAllGroupNewTalkNumCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    NewTalkNumList infos = new NewTalkNumList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getAllGroupNewTalkNum(url, cookie, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 대화 보내기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param gameCode
     * - 게임코드
     * @param groupSeq
     * - 그룹 SEQ
     * @param content
     * - 대화 내용
     * @param contentType
     * - 대화 타입
     * @param callback
     * - clientTalkSeq와 서버의 대화 SEQ를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean sendGroupTalk(List<String> cookie, String gameCode, long groupSeq, String content, int contentType, final long clientTalkSeq, OnSendGroupTalkCallback callback ) {
        if(content == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // 대화 시퀀스 획득
                        long talkSeq = -1;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("talkSeq")) {
                            talkSeq = root.getLong("talkSeq");
                        }

                        // 완료 처리
                        callback.onReceive(0, clientTalkSeq, talkSeq);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, clientTalkSeq, -1);
                    }
                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, clientTalkSeq, -1);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, clientTalkSeq, -1);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, clientTalkSeq, -1);
                }
            }
        };

        // 네트워킹
        networkManager.sendGroupTalk(url, cookie, gameCode, groupSeq, content, contentType, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 고정된 그룹 리스트 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param callback
     * - 고정된 그룹 리스트를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getFixedGroupList(List<String> cookie, OnGetFixedGroupListCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    FixedGroupList infos = new FixedGroupList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getFixedGroupList(url, cookie, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 고정된 그룹 삭제하기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 고정 그룹 SEQ
     * @param callback
     * - 삭제 결과를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean removeFixedGroup(List<String> cookie, long groupSeq, OnRemoveFixedGroupCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (200 == status) {
                    // 정상 응답.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 결과 값
                        boolean success = false;
                        if(root.has("result")) {
                            success = root.getBoolean("result");
                        }

                        // 완료 처리
                        callback.onReceive(0, success);

                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, false);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, false);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, false);
                }
            }
        };

        // 네트워킹
        networkManager.removeFixedGroup(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 톡그룹 읽은 시퀀스 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 읽은 시퀀스 목록을 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getTalkGroupReadSeq(List<String> cookie, long groupSeq, OnGetTalkGroupReadSeqListCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    TalkGroupReadSeqList infos = new TalkGroupReadSeqList();
                    infos.LoadJSON(responseData);

                    // 완료 처리
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getTalkGroupReadSeq(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 나의 톡그룹 마지막 읽은 시퀀스 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 마지막으로 읽은 대화 시퀀스를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getMyLastReadTalkSeq(List<String> cookie, long groupSeq, OnGetMyLastReadTalkSeqCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    TalkGroupReadSeqList infos = new TalkGroupReadSeqList();
                    infos.LoadJSON(responseData);

                    // 첫 번째 항목의 시퀀스를 사용
                    long mySeq = 0;
                    if(infos.infos.size() > 0) {
                        mySeq = infos.infos.get(0).talkSeq;
                    }
                    // 완료 처리
                    callback.onReceive(0, mySeq);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, 0);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, 0);
                }
            }
        };

        // 네트워킹
        networkManager.getMyLastReadTalkSeq(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 마지막 대화 시퀀스 가져오기
     *
     * @param cookie
     * - 인증 쿠키
     * @param groupSeq
     * - 그룹 SEQ
     * @param callback
     * - 마지막 대화 시퀀스를 전달한다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean getLastTalkSeq(List<String> cookie, long groupSeq, OnGetLastTalkSeqCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    try {
                        // 대화 시퀀스 획득
                        long talkSeq = 0;
                        JSONObject root = new JSONObject(responseData);
                        if(root.has("talkSeq")) {
                            talkSeq = root.getLong("talkSeq");
                        }
                        // 완료 처리
                        callback.onReceive(0, talkSeq);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, 0);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, 0);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, 0);
                }
            }
        };

        // 네트워킹
        networkManager.getLastTalkSeq(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }



    /*
     * 친구의 Push 상태 가져오기 반복 요청 콜백
     */
    DukeCallback getPushActivateCallback;

    /**
     * 푸쉬 비활성화
     *
     * @param cookie
     * - 인증 쿠키
     * @param gameCode
     * - 게임 코드
     * @param callback
     * - 비활성화 마치고 콜백 호출시킨다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean setDisablePushActivate(List<String> cookie, String gameCode, final OnSetPushActivateCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    callback.onReceive(0, responseData);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.setDisablePushActivate(url, cookie, gameCode, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 푸쉬 활성화
     *
     * @param cookie
     * - 인증 쿠키
     * @param gameCode
     * - 게임 코드
     * @param callback
     * - 활성화 마치고 콜백 호출시킨다.
     *
     * @return 성공 시 true
     */
    @Override
    public boolean setEnablePushActivate(List<String> cookie, String gameCode, final OnSetPushActivateCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.communityUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    callback.onReceive(0, responseData);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.setEnablePushActivate(url, cookie, gameCode, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 푸쉬의 활성화 상태 가져오기
     *
     */
    @Override
    public boolean getPushActivate(final List<String> cookie, List<String> cnList, final OnGetPushActivateCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        // URL
        final String url = environment.communityUrl;
        // 큐 생성.
        final Queue<String> cnQueue = new LinkedBlockingQueue<String>();
        cnQueue.addAll(cnList);

        String cns = null;
        String cn = cnQueue.poll();
        int cnCount = 0;
        while(cn != null) {
            // cn 비어있는지 확인.
            if(cn.length() == 0) {
                // 건너 뛴다.
                cn = cnQueue.poll();
                continue;
            }

            // 첫번째 cn이면 new String 생성.
            if (cns == null) {
                cns = new String();
            } else {
                // 두번째부터는 쉼표 추가.
                cns += ",";
            }
            // 가져온 cn 추가.
            cns += cn;
            // 처리된 cn 숫자 증가.
            cnCount++;

            // cn의 최대 개수가 초과되었으면 중지한다.
            if(cnCount >= 99) {
                break;
            }

            // 다음 cn 가져오기.
            cn = cnQueue.poll();
        }


        // 결과값 리스트
        final ActivationList infos = new ActivationList();

        // 콜백 정의
        getPushActivateCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (200 == status) {
                    // 정상 응답.
                    // 가져오기
                    infos.addJSON(responseData);

                    // 반복 처리
                    String list = null;
                    String id = cnQueue.poll();
                    int count = 0;
                    while(id != null) {
                        // cn 비어있는지 확인.
                        if(id.length() == 0) {
                            // 건너 뛴다.
                            id = cnQueue.poll();
                            continue;
                        }

                        // 첫번째 cn이면 new String 생성.
                        if (list == null) {
                            list = new String();
                        } else {
                            // 두번째부터는 쉼표 추가.
                            list += ",";
                        }
                        // 가져온 cn 추가.
                        list += id;
                        // 처리된 cn 숫자 증가.
                        count++;

                        // cn의 최대 개수가 초과되었으면 중지한다.
                        if(count >= 99) {
                            break;
                        }

                        // 다음 cn 가져오기.
                        id = cnQueue.poll();
                    }
                    // 반복 여부에 따라 분기
                    if(list != null) {
                        // 반복이 남아 있음.
                        networkManager.getPushActivate(url, cookie, gameCode, list, this);
                    } else {
                        // 다 돌았으므로 콜백 호출
                        callback.onReceive(0, infos);
                    }

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getPushActivate(url, cookie, gameCode, cns, getPushActivateCallback);

        // 성공 처리
        return true;
    }




    /**
     * 알림 이벤트 읽음 처리.
     *
     * @param cookie	사용자 인증 토큰 값.
     * @param groupSeq 대상 groupSeq
     * @param talkNo 대상 talkSeq
     * @param pushLocationCode 이벤트 UUID
     * @param pushActionCode 캐스트 타입
     * @param callback 결과 콜백.
     * - errorCode
     *
     * @return 실행결과
     */
    @Override
    public boolean readNotificationEvent(List<String> cookie, long groupSeq, long talkNo, String pushLocationCode, String pushActionCode,
                                         OnNotificationEventCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 완료 처리
                    callback.onReceive(0);

                } else if (500 == status){
                    // 내부 처리 오류.
                    callback.onReceive(9985);
                } else {
                    // 기타 에러
                    callback.onReceive(status);
                }
            }
        };

        // 네트워킹
        networkManager.readNotificationEvent(url, cookie, groupSeq, talkNo, pushLocationCode, pushActionCode, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 알림 이벤트 기록.
     *
     * @param cookie	사용자 인증 토큰 값.
     * @param groupSeq 대상 groupSeq
     * @param talkSeq 대상 talkSeq
     * @param pushUuid 이벤트 UUID
     * @param callback 결과 콜백.
     * - errorCode, Talk
     *
     * @return 실행결과
     */
    @Override
    public boolean writeNotificationEvent(List<String> cookie, long groupSeq, long talkSeq, String pushUuid,
                                          OnWriteNotificationEventCallback callback) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (200 == status) {
                    // 완료 처리
                    Talk info = new Talk();
                    info.LoadJSONNotification(responseData);
                    callback.onReceive(0, info);

                } else if (500 == status){
                    // 내부 처리 오류.
                    callback.onReceive(9985, null);
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.writeNotificationEvent(url, cookie, groupSeq, talkSeq, pushUuid, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 푸시 메시지 전송.
     *
     * @param cookie	사용자 인증 토큰 값.
     * @param groupSeq 대상 groupSeq
     * @param listenKey 리스너키 정보
     * @param cast 송신 캐스팅 타입
     * @param content 송신할 메시지 내용
     * @param contentType 송신할 메시지 타입
     * @param callback 결과 콜백.
     * - errorCode, Talk
     *
     * @return 실행결과
     */
    @Override
    public boolean writeNotificationEvent(List<String> cookie, long groupSeq, String listenKey, String cast,
                                          String content, String contentType, OnWriteNotificationEventCallback callback) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if(responseData != null) {
                    try {
                        responseData = SimpleCrypto.decrypt(responseData, cipherOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (200 == status) {
                    // 완료 처리
                    Talk info = new Talk();
                    info.LoadJSONNotification(responseData);
                    callback.onReceive(0, info);

                } else if (500 == status){
                    // 내부 처리 오류.
                    callback.onReceive(9985, null);
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.writeNotificationEvent(url, cookie, groupSeq, listenKey, cast, content, contentType, gameCode, dukeCallback);

        // 성공 처리
        return true;
    }

    /**
     * 그룹 초대 알림 이벤트.
     *
     * @param cookie	사용자 인증 토큰 값.
     * @param groupSeq 대상 groupSeq
     * @param inviteCnt 초대할 인원수
     * @param callback 결과 콜백.
     * - errorCode
     *
     * @return 실행결과
     */
    @Override
    public boolean goInNotificationEvent(List<String> cookie, long groupSeq, int inviteCnt,
                                         final OnNotificationEventCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 완료 처리
                    callback.onReceive(0);

                } else if (500 == status){
                    // 내부 처리 오류.
                    callback.onReceive(9985);
                } else {
                    // 기타 에러
                    callback.onReceive(status);
                }
            }
        };

        // 네트워킹
        networkManager.goInNotificationEvent(url, cookie, groupSeq, inviteCnt, dukeCallback);

        // 성공 처리
        return true;
    }


    /**
     * 그룹 나가기 알림 이벤트.
     *
     * @param cookie	사용자 인증 토큰 값.
     * @param groupSeq 대상 groupSeq
     * @param callback 결과 콜백.
     * - errorCode
     *
     * @return 실행결과
     */
    @Override
    public boolean goOutNotificationEvent(List<String> cookie, long groupSeq,
                                          final OnNotificationEventCallback callback ) {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.talkUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 완료 처리
                    callback.onReceive(0);

                } else if (500 == status){
                    // 내부 처리 오류.
                    callback.onReceive(9985);
                } else {
                    // 기타 에러
                    callback.onReceive(status);
                }
            }
        };

        // 네트워킹
        networkManager.goOutNotificationEvent(url, cookie, groupSeq, dukeCallback);

        // 성공 처리
        return true;
    }



    /**
     * 게임 마스터 목록을 가져온다.
     *
     */
    @Override
    public boolean getGameMasterList(OnGetGameMasterListCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.gameInfoUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    GameMasterList infos = new GameMasterList();
                    infos.LoadJSON(responseData);
                    // 게임정보 반환
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGameMasterList(url, dukeCallback);

        return true;
    }



    /**
     * 확장 게임 마스터 목록을 요청한다.
     */
    @Override
    public boolean getGameMasterExtendList(OnGetGameMasterListCallback callback)
    {
        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.gameInfoUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    GameMasterList infos = new GameMasterList();
                    infos.LoadJSON(responseData);
                    // 게임정보 반환
                    callback.onReceive(0, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGameMasterExtendList(url, dukeCallback);

        return true;
    }


    /**
     * CN에 해당하는 유저의 게임 히스토리 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param cn
     * - 유저 CN
     * @param callback
     * - Duke에서 가져온 게임 히스토리를 전달
     */
    @Override
    public boolean getGamePlayHistoryList(List<String> cookie, String cn, OnGetGamePlayHistoryListCallback callback)
    {
        if(cn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    GamePlayHistoryList infos = new GamePlayHistoryList();
                    infos.LoadJSON(responseData);
                    callback.onReceive(0, cn, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, cn, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, cn, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, cn, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGamePlayHistoryList(url, cookie, cn, null, dukeCallback);

        return true;
    }


    /**
     * CN에 해당하는 유저의 게임 히스토리 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param cn
     * - 유저 CN
     * @param gameCode
     * - 게임코드
     * @param callback
     * - Duke에서 가져온 게임 히스토리를 전달
     */
    @Override
    public boolean getGamePlayHistoryList(List<String> cookie, final String cn, final String gameCode, final OnGetGamePlayHistoryListCallback callback)
    {
        if(cn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(gameCode == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    GamePlayHistoryList infos = new GamePlayHistoryList();
                    infos.LoadJSON(responseData);
                    callback.onReceive(0, cn, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, cn, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, cn, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, cn, null);
                }
            }
        };

        // 네트워킹
        networkManager.getGamePlayHistoryList(url, cookie, cn, gameCode, dukeCallback);

        return true;
    }



    /**
     * CN에 해당하는 마지막 게임 히스토리 가져오기.
     *
     * @param cookie
     * - 인증 쿠키
     * @param cn
     * - 유저 CN
     * @param callback
     * - Duke에서 가져온 마지막 게임 히스토리를 전달
     */
    @Override
    public boolean getRecentGamePlayHistory(List<String> cookie, final String cn, OnGetRecentGamePlayHistoryCallback callback)
    {
        if(cn == null) {
            Error.setLastError(4865);
            return false;
        }

        if(callback == null) {
            Error.setLastError(4865);
            return false;
        }

        String url = environment.profileUrl;
        DukeCallback dukeCallback = new DukeCallback() {
            @Override
            public void onReceive(int status, String responseData) {
                if (200 == status) {
                    // 정상 응답.
                    GamePlayHistory infos = new GamePlayHistory();
                    infos.LoadJSON(responseData);
                    callback.onReceive(0, cn, infos);

                } else if (510 == status) {
                    // 실패 응답
                    // duke error code 가져오기.
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // 에러 메시지
                        String msg = "";
                        if(root.has("msg")) {
                            msg = root.getString("msg");
                        }
                        // duke error code 얻기
                        int errorCode = Error.getDukeCustomError(msg);

                        // 완료 처리
                        callback.onReceive(errorCode, cn, null);
                    } catch (JSONException e) {
                        if(environment.isLogging) {
                            e.printStackTrace();
                        }
                        callback.onReceive(4354, cn, null);
                    }
                } else {
                    // 기타 에러
                    callback.onReceive(status, cn, null);
                }
            }
        };

        // 네트워킹
        networkManager.getRecentGamePlayHistory(url, cookie, cn, dukeCallback);

        return true;
    }
}
