package net.zalvovan.m.gmc2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.gmc2.network.callback.OnGetGMC2Callback;
import net.zalvovan.m.gmc2.network.request.GetGMC2Request;
import net.zalvovan.m.platform.api.Result;

public class GMC2Controller {
	/**
	 * 클라이언트와 서버의 gmc2 최신버전이 다를때 응답값
	 */
	public static final int NEED_CHANGE_CONST			= 0;
	/**
	 * 클라이언트와 서버의 gmc2 최신버전이 같을때 응답값
	 */
	public static final int NO_NEED_CHANGE_CONSTS		= 1;
	/**
	 * 완전히 실패
	 */
	public static final int ERROR_OCCURE				= -1;
	
	private static String PROTOCOL = "https://";
	private static String GMC2_URL = "https://mmobileapi.sample.example/v2/commonCs/getKey";
	
	/**
	 * Each thread caches the shared instance to avoid taking the lock again; every thread gets the
	 * same single object.
	 */
	static final ThreadLocal<GMC2Controller> perThreadInstance = new ThreadLocal<GMC2Controller>();
	static final Object lock = new Object();
	
	static GMC2Controller theInstance;
	private ThreadPoolExecutor threadPool = null;
	private SettingConfig config;
	private Map<String, String> preConsts;
	private boolean isSave = true;
	
	private Map<String, Map<String, String>> commonCS = new HashMap<String, Map<String, String>>();
	
	/**
	 * 싱글톤 객체화 작업을 진행하고 GMC2Controller객체를 돌려주는 메소드
	 */
	public static GMC2Controller getInstance() {
		GMC2Controller instance = perThreadInstance.get();
		if(instance == null) {
			synchronized (lock) {
				instance = theInstance;
				if(instance == null) {
					instance = new GMC2Controller();
					theInstance = instance;
				}
			}
			perThreadInstance.set(instance);
		}
		
		return instance;
	}

	/**
	 * 싱글톤 객체화 작업을 진행하고 GMC2Controller객체를 돌려주는 메소드(스레드 풀 사용)
	 * @param threadPool	요청에 사용할 스레드풀
	 */
	public static GMC2Controller getInstance(ThreadPoolExecutor threadPool) {
		GMC2Controller instance = perThreadInstance.get();
		if(instance == null) {
			synchronized (lock) {
				instance = theInstance;
				if(instance == null) {
					instance = new GMC2Controller();
					theInstance = instance;
				}
			}
			perThreadInstance.set(instance);
		}
		// Replaces the pool for all callers, since the instance is shared.
		instance.threadPool = threadPool;
		
		return instance;
	}
	
	/**
	 * GMC2정보를 가져와서 저장함.
	 * 이미 받아둔 정보가 있으면 그대로 돌려주고, 없으면 서버에 요청한 뒤 결과를 Key-Value형식으로 저장함
	 * 
	 * @param context			메타데이터와 SharedPreferences 접근에 사용
	 * @param environment		설정 정보를 기술 한 객체(설정 값 단독 사용)
	 * @param listener			완료 후 불러줄 메소드 정보가 담겨있는 리스너
	 */
	public static boolean getGMC2(Context context, SettingConfig environment,
			OnGetGMC2Listener listener) {
		boolean returnFlag = false;
		
		GMC2Controller self = getInstance();
		
		//이미 다운받은 적이 있다면 그 정보를 그대로 리턴
		if(self.commonCS != null && self.commonCS.get(environment.service) != null) {
			listener.onGetGMC2(new Result("NETMARBLES_SDK", 0, "Success"),
					self.commonCS.get(environment.service));
			System.out.println("saved commoncs return");
			returnFlag = true;
		} else if(context!=null && listener!=null) {		 
			self.config = environment;
			
			/**
			 * meta-data -> getting domain
			 */

			ApplicationInfo info = null;
			try {
				info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if(info != null) {
				//isSave, PROTOCOL
				if(self.config.service.equals("security")) {
					self.isSave = false;
					PROTOCOL = "https://";
				} else {
					self.isSave = true;
					PROTOCOL = "https://";
				}
				
				Bundle bundle = info.metaData;
				if (bundle != null) {
					//META-DATA의 도메인 정보를 읽어옴
					String domain = bundle.getString("net.zalvovan.m.gmc2.domain");
					//도메인 정보가 없거나 테스트용 도메인이 들어있다면 지역을 판별해서 URL 설정
					if (domain == null || domain.length() == 0) {
						String displayname;
						displayname = Locale.getDefault().getDisplayName();
						
						//한국이면 mmobileapi
						if(displayname.equals(Locale.KOREA.getDisplayName())) {
							GMC2_URL = PROTOCOL + "mmobileapi" + ".sample.example/v2/commonCs/getKey";
						} else {					      //아니면 smobileapi
							GMC2_URL = PROTOCOL + "smobileapi" + ".sample.example/v2/commonCs/getKey";
						}
					} else if(domain.equals(".sample.example")) {
						String displayname;
						// This compares a time zone name against a locale name, so the choice here
						// differs from the branch above.
						displayname = TimeZone.getDefault().getDisplayName();
						
						if(displayname.equals(Locale.KOREA.getDisplayName())) {
							Log.e("LOCALE", "ko_kr");
							GMC2_URL = PROTOCOL + "mmobileapi" + domain + "/v2/commonCs/getKey";
						} else {					      //아니면 smobileapi
							Log.e("LOCALE", displayname);
							GMC2_URL = PROTOCOL + "smobileapi" + domain + "/v2/commonCs/getKey";
						}
					} else {	//META-DATA에 입력해놓은 도메인들 사용
						GMC2_URL = PROTOCOL + "mobileapi" + domain + "/v2/commonCs/getKey";
					}
				}
				
				//CheckSum값 불러오기
				self.preConsts = DataManager.loadGMC2(self.config ,context);
				// The stored checksum lets the server answer NO_NEED_CHANGE_CONSTS when the client
				// data is current.
				String checkSum = DataManager.loadChecksum(self.config, context);
				
				final SettingConfig reqConfig = self.config;
				final boolean reqIsSave = self.isSave;
				final Map<String, String> reqPreConsts = self.preConsts;
				
				//gmc2 서버로 요청
				GetGMC2Request req = new GetGMC2Request(GMC2_URL, environment, checkSum, new OnGetGMC2Callback() {
					@Override
					public void onGetGMC2(int result, String gmc2, Map<String, String> consts) {
						GMC2Controller self = getInstance();
						Result resultObj;
						Map<String, String> resultConsts = consts;
						if(result == NEED_CHANGE_CONST) {
							if(reqIsSave) {
								DataManager.saveGMC2(reqConfig, context, gmc2);
								resultConsts = consts;
							} 
							
							resultObj = new Result("NETMARBLES_SDK", 0, "success");
						} else if(NO_NEED_CHANGE_CONSTS == result) {
							//클라이언트에서 가지고 있는 컨스트값으로 변경해줌
							resultConsts = DataManager.loadGMC2(reqConfig, context);
							
							if(resultConsts != null && resultConsts.size() != 0) {
								resultObj = new Result("NETMARBLES_SDK", 0, "success");
							} else {
								resultObj = new Result("NETMARBLES_SDK", 0x10002, "fail to get gmc2");
							}
								//이런경우는 없겠지만 만약 로컬 데이터 자체가 없거나 문제가 있는경우 에러메시지를 날림
						} else { 	//ERROR_OCCURE
							//원래 클라이언트에서 가지고 있던 gmc2를 넣어서 내보냄
							if(reqPreConsts.size() > 0) {
								resultObj = new Result("NETMARBLES_SDK", 0, "success");
								resultConsts = reqPreConsts;
							} else {
								resultObj = new Result("NETMARBLES_SDK", 0x10002, "fail to get gmc2");
							}
						}
						if(resultObj.isSuccess()) {
							// Only successful results are cached; failures are retried on the next
							// call.
							self.commonCS.put(reqConfig.service, resultConsts);
						}
						listener.onGetGMC2(resultObj, resultConsts);
					}
				});
				req.send(self.threadPool);
				returnFlag = true;
			}
		}
		
		return returnFlag;
	}

	/**
	 * GMC2정보를 가져와서 저장함 - 스레드 풀 사용 가능하게 함
	 * 
	 * @param context			메타데이터와 SharedPreferences 접근에 사용
	 * @param environment		설정 정보를 기술 한 객체(설정 값 단독 사용)
	 * @param listener			완료 후 불러줄 메소드 정보가 담겨있는 리스너
	 * @param threadPool		스레드 풀
	 */
	public static boolean getGMC2(Context context, SettingConfig environment,
			OnGetGMC2Listener listener, ThreadPoolExecutor threadPool) {
		
		getInstance(threadPool);
		getGMC2(context, environment, listener);
		
		return true;
	}
	
	/**
	 * Singleton에 저장된 데이터 삭제
	 * commonCS
	 */
	public static void clear() {
		getInstance().commonCS.clear();
	}
}
