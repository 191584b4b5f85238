/*
 * Holds the game's settings in one object and fills them once, from either a bundled xml resource
 * or a JSON object, after which optional xml files on external storage can override them. Each
 * initialize overload runs its primary loader, then initWithFile, then records the app's version
 * name. Only a zero result from the primary loader sets isInit, so a failed attempt is retried on
 * the next call and a successful one turns later calls into no-ops. Both xml sources go through
 * loadXml, which clears and rebuilds the service map and ends with a completeness check that
 * differs for new- and old-format files. Failures in the primary loader are reported as the code
 * 86017.
 */
package net.zalvovan.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 게임의 설정파일을 관리 합니다.<br>
 * Resource 파일 "configuration.xml" 을 읽어서 멤버로 저장해 둡니다.
 * 
 */
class Configuration {
    private static final String TAG = "Sdk.Configuration";

    /**
     * The stored timeout is in milliseconds, so this seconds value is multiplied by 1000 wherever
     * it is applied, giving 15000.
     */
    static public final int DEFAULT_HTTP_TIMEOUT = 15; //default http timeout. 15 seconds
    static public final int DEFAULT_MAXGAMELOGDATACOUNT = 50; //default game log count. 50.
    static public final int DEFAULT_SENDGAMELOGDATAINTERVALMIN = 1; //default game log send interval. 1 minute.

    /**
     * Lists only the string fields and the logging flag; timeouts, counts and the other flags are
     * left out.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Configuration");
        s.append("{");
        s.append("gameCode=").append(gameCode);
        s.append(", signType=").append(signType);
        s.append(", zone=").append(zone);
        s.append(", locale=").append(locale);
        s.append(", market=").append(market);
        s.append(", isLogging=").append(isLogging ? "true" : "false");
        s.append("}");

        return s.toString();
    }

    /** 서비스 이름과 버전 */
    private Map<String, String> service= new HashMap<String, String>();

    /**
     * Returns the field itself, so callers see later loads; loadXml and initWithJson clear this
     * map on every load.
     */
    Map<String, String> getService() {
		return service;
	}

	String getLocale() {
		return locale;
	}

    /**
     * After a passing new-format check this holds the fixed value set in checkConfiguration,
     * whatever the xml said.
     */
    private String locale;

    
    
    
	String getZone() {
		return zone;
	}

	String getGameCode() {
		return gameCode;
	}

	private String appVersion;
	
	/**
	 * Reads versionName of this app's own package; if the lookup fails the trace is printed and
	 * appVersion becomes null, replacing any earlier value.
	 */
	public void getAppVersion(Context context) {
		String version = null;

		try {
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
					                         .getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			version = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion = version;
	}
	String getAppVersion() {
		return appVersion;
	}

    String getMarket() {
		return market;
	}

	String getSignType() {
		return signType;
	}

	boolean getIsLogging() {
		return isLogging;
	}

    /**
     * 지역값
     */
    private String zone;

    /**
     * 게임 코드
     */
    private String gameCode;

    /**
     * 현재 서비스가 되는 store Type 구분 값
     */
    private String market;

    /**
     * 서명 메소드 타입
     */
    private String signType;

    /**
     * 로그 유무
     */
    private boolean isLogging;
    
    /**
     * gamelog 최대 갯수
     */
    private int maxGameLogDataCount = DEFAULT_MAXGAMELOGDATACOUNT;

    /**
     * Gamelog를 보내는 간격 ( 분단위	)
     */
    private int sendGameLogDataIntervalMin = DEFAULT_SENDGAMELOGDATAINTERVALMIN;

    /**
     * Http 요청 타임 아웃 설정 (밀리초)
     */
    private int httpTimeOutSec = DEFAULT_HTTP_TIMEOUT*1000;

    /**
     * Http 요청 시 heartBeat 사용 여부
     */
    private boolean isUseHeartBeat = true;

    /**
     * 성인인증 게임여부
     */
    private boolean isAdultGame = true;
    
    /**
     * 플랫폼 로그 보내기
     */
    private boolean sendPlatformLog = true;
    
    /**
     * 이전가능 상태 여부
     */
    private boolean isMigration = false;
    
    /**
     * Set only when a primary loader returns 0 and never reset; both initialize overloads share
     * it, so the first successful call wins.
     */
    private boolean isInit = false;

    Configuration() {
    }

    int getMaxGameLogDataCount() {
		return maxGameLogDataCount;
	}

	void setMaxGameLogDataCount(int maxGameLogDataCount) {
		this.maxGameLogDataCount = maxGameLogDataCount;
	}

	int getSendGameLogDataIntervalMin() {
		return sendGameLogDataIntervalMin;
	}

	void setSendGameLogDataIntervalMin(int sendGameLogDataIntervalMin) {
		this.sendGameLogDataIntervalMin = sendGameLogDataIntervalMin;
	}

	int getHttpTimeOutSec() {
		return httpTimeOutSec;
	}

	/**
	 * Takes milliseconds, the same unit the loaders store.
	 */
	void setHttpTimeOutSec(int httpTimeOutSec) {
		this.httpTimeOutSec = httpTimeOutSec;
	}

	boolean isUseHeartBeat() {
		return isUseHeartBeat;
	}

	void setIsUseHeartBeat(boolean isUseHeartBeat) {
		this.isUseHeartBeat = isUseHeartBeat;
	}

	boolean isAdultGame() {
		return isAdultGame;
	}

	void setIsAdultGame(boolean isAdultGame) {
		this.isAdultGame = isAdultGame;
	}

	public boolean isSendPlatformLog() {
		return sendPlatformLog;
	}

	public void setSendPlatformLog(boolean sendPlatformLog) {
		this.sendPlatformLog = sendPlatformLog;
	}

	public boolean isMigration() {
		return isMigration;
	}

	public void setMigration(boolean isMigration) {
		this.isMigration = isMigration;
	}

	/**
	 * Order matters: the bundled resource loads first and initWithFile runs after it, so values
	 * from the external file win. Its outcome never changes the returned code.
	 */
	int initialize(Context context) {
		int nResult = 0;
		if(!isInit) {		
			nResult = initWithXml(context);
			initWithFile(context);
			if (nResult == 0) {
				isInit = true;
	        }
	        // Runs whether or not loading succeeded.
	        getAppVersion(context);
		}
		return nResult;
	}

    /**
     * Same sequence as the resource overload with initWithJson as the primary loader; an external
     * xml file can still override the JSON values.
     */
    int initialize(Context context, JSONObject configuration) {
        int nResult = 0;
        if(!isInit) {
            nResult = initWithJson(configuration);
            initWithFile(context);
            if(nResult == 0) {
                isInit = true;
            }
            getAppVersion(context);
        }
        return nResult;
    }

    /**
     * The loaders clear the service map, so an entry put before a load runs is lost.
     */
    public void setSDKVersionInfo(String version) {
    	service.put("netmarbles", version);
    }

    /**
     * Prefers the new-style resource name; only if its id is 0 does it fall back to
     * "configuration", marked old-format, which makes checkConfiguration demand more fields.
     */
    private int initWithXml(Context context) {
    	boolean isNewVersion = true;
    	int configResourceId = context.getResources().getIdentifier("netmarbleconfiguration", "xml", context.getPackageName());
    	if (configResourceId == 0){
    		configResourceId = context.getResources().getIdentifier("configuration", "xml", context.getPackageName());
    		isNewVersion = false;
    	} 
    	
    	return initWithXml(context, configResourceId, isNewVersion);
    }
	private int initWithXml(Context context, int configResourceId, boolean isNewVersion)
    {
		int nResult = 0;
        // getIdentifier returns 0 for a missing name, so 0 here means neither resource exists.
        if(configResourceId == 0) {
            Log.e(TAG, "configuration.xml file not found.");
            nResult = 86017;
        } else {
            // load configuration file
        	XmlResourceParser xmlParser = context.getResources().getXml(configResourceId);

            try {
                // False means the parser was null or required fields were missing; parse errors
                // and bad numbers reach the catch below and give the same code.
                boolean res = loadXml(xmlParser, isNewVersion);
                if(!res) {
                    Log.e(TAG, "configuration.xml is wrong xml format.");
                    nResult = 86017;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "configuration.xml is wrong xml format.");
                nResult = 86017;
            }
        }
        return nResult;
    }
    
    private int initWithJson(JSONObject configuration)
    {
        int nResult = 0;

        // Cleared first so entries from an earlier load do not mix with the JSON list.
        this.service.clear();

        try {
            // service, locale, zone, gameCode, market, log and sign are required: a missing key
            // throws JSONException, and fields assigned before the throw keep their new values.
            JSONArray serviceArrayJson = configuration.getJSONArray("service");
            for(int i = 0; i < serviceArrayJson.length(); i++) {
                JSONObject serviceJson = serviceArrayJson.getJSONObject(i);

                String name = serviceJson.getString("name");
                String version = serviceJson.getString("version");

                this.service.put(name, version);
            }

            this.locale = configuration.getString("locale");
            this.zone = configuration.getString("zone");
            this.gameCode = configuration.getString("gameCode");
            this.market = configuration.getString("market");
            this.isLogging = configuration.getBoolean("log");
            this.signType = configuration.getString("sign");
            // Optional keys fall back to the defaults; the timeout is given in seconds, e.g. 30
            // becomes 30000 and an absent key becomes 15000.
            this.httpTimeOutSec = configuration.optInt("httpTimeOutSec", DEFAULT_HTTP_TIMEOUT) * 1000;
            this.maxGameLogDataCount = configuration.optInt("maxGameLogDataCount", DEFAULT_MAXGAMELOGDATACOUNT);
            this.sendGameLogDataIntervalMin = configuration.optInt("sendGameLogDataIntervalMin", DEFAULT_SENDGAMELOGDATAINTERVALMIN);
            this.isUseHeartBeat = configuration.optBoolean("useHeartBeat", true);
            this.isAdultGame = configuration.optBoolean("isAdultGame", true);
            this.sendPlatformLog = configuration.optBoolean("sendPlatformLog", true);
            this.isMigration = configuration.optBoolean("isMigration", false);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "configuration is wrong json format.");
            nResult = 86017;
        }
        return nResult;
    }

    private void initWithFile(Context context) {      
    	// The directory name is the package's last segment with its leading dot, e.g.
    	// com.example.game gives .game.
    	String packName = context.getPackageName();
    	int idx = packName.lastIndexOf(".");
    	String packDirName = packName.substring(idx);
    	String path = Environment.getExternalStorageDirectory() + "/Zalvovan/" + packDirName;
    	File dirFile = new File(path);
    	// The directory is created before the mounted check below.
    	dirFile.mkdirs();
    	// 외부 저장소의 설정 파일이 있으면 그 값으로 덮어씀
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		// The new-style hidden file is tried first and parsed as new format; the old-style
    		// file is looked at only when it is absent.
    		path += "/.netmarbleconfiguration.xml";
    		File xmlFile = new File(path);
    		if(xmlFile.exists()){
    			
    			try {
    				InputStream inputStream = new FileInputStream(xmlFile);
    				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    		        StringBuilder builder = new StringBuilder();
    		        String aux = "";
    		        while ((aux = reader.readLine()) != null) {
    		            // Lines are trimmed and joined without separators, so whitespace between
    		            // tags is gone before parsing.
    		            builder.append(aux.trim());
    		        }  		       
    		        reader.close();   
    		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		        factory.setNamespaceAware(true);
    		        XmlPullParser parser = factory.newPullParser();
    		        parser.setInput(new StringReader(builder.toString()));
    		        // Overwrites only the fields the file names but clears and rebuilds the
    		        // service map, so a file without service tags empties it; the check result is
    		        // ignored.
    		        loadXml(parser,true);
    		        return;
    		     
    		    } catch (Exception ex) {  		       
    		        // Read or parse errors are only printed; fields set before the failure keep
    		        // their values.
    		        ex.printStackTrace();
    		        
    		    }
    		    
    			
    		}else{
    			// Old-style file, parsed with isNewVersion false.
    			path = Environment.getExternalStorageDirectory() + "/Zalvovan/" + packDirName + "/.configuration.xml";
        		xmlFile = new File(path);
        		if(xmlFile.exists()){
        			
        			try {
        				InputStream inputStream = new FileInputStream(xmlFile);
        				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        		        StringBuilder builder = new StringBuilder();
        		        String aux = "";
        		        while ((aux = reader.readLine()) != null) {
        		            builder.append(aux.trim());
        		        }  		       
        		        reader.close();   
        		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        		        factory.setNamespaceAware(true);
        		        XmlPullParser parser = factory.newPullParser();
        		        parser.setInput(new StringReader(builder.toString()));
        		        loadXml(parser,false);
        		        return;
        		     
        		    } catch (Exception ex) {  		       
        		        ex.printStackTrace();
        		        
        		    }
    		    
    			
    		}
    		}
    	}
    }
    
    private boolean loadXml(XmlPullParser xmlParser, boolean isNewVersion) throws Exception
    {
		// name tracks the most recent start or end tag, and each TEXT event is assigned by it;
		// service_tag marks that name and version text belongs to a service block.
		String name = null;
		String serviceName = null;
		String serviceVersion = null;
		boolean service_tag = false;
		
		this.service.clear();

		if (xmlParser != null) {
			int eventType = xmlParser.getEventType();

			// Walks every event until END_DOCUMENT; tag names compare case-insensitively.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					name = xmlParser.getName();
					if (name.equalsIgnoreCase("service")) {
						service_tag = true;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Outside a service block, name and version tags fall through every branch and
					// are ignored.
					if (service_tag == true && name.equalsIgnoreCase("name")) {
						serviceName = xmlParser.getText();
					} else if (service_tag == true && name.equalsIgnoreCase("version")) {
						serviceVersion = xmlParser.getText();
					} else if (name.equalsIgnoreCase("locale")) {
						this.locale = xmlParser.getText();
					} else if (name.equalsIgnoreCase("gameCode")) {
						this.gameCode = xmlParser.getText();
					} else if (name.equalsIgnoreCase("zone")) {
						this.zone = xmlParser.getText();
					} else if (name.equalsIgnoreCase("market")) {
						this.market = xmlParser.getText();
					} else if (name.equalsIgnoreCase("log")) {
						this.isLogging = Boolean.parseBoolean(xmlParser.getText());
					} else if (name.equalsIgnoreCase("sign")) {
						this.signType = xmlParser.getText();
					} else if (name.equalsIgnoreCase("httpTimeOutSec")) {
						// Seconds to milliseconds, e.g. 20 gives 20000; non-numeric text throws
						// NumberFormatException to the caller.
						this.httpTimeOutSec = Integer.parseInt(xmlParser.getText())*1000;
					} else if (name.equalsIgnoreCase("maxGameLogDataCount")) {
						this.maxGameLogDataCount = Integer.parseInt(xmlParser.getText());
					} else if (name.equalsIgnoreCase("sendGameLogDataIntervalMin")) {
						this.sendGameLogDataIntervalMin = Integer.parseInt(xmlParser.getText());
					} else if (name.equalsIgnoreCase("useHeartBeat")) {
						this.isUseHeartBeat = Boolean.parseBoolean(xmlParser.getText());
					} else if (name.equalsIgnoreCase("isAdultGame")) {
						this.isAdultGame = Boolean.parseBoolean(xmlParser.getText());
					} else if (name.equalsIgnoreCase("sendPlatformLog")) {
						this.sendPlatformLog = Boolean.parseBoolean(xmlParser.getText());
					} else if (name.equalsIgnoreCase("isMigration")) {
						this.isMigration = Boolean.parseBoolean(xmlParser.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					name = xmlParser.getName();
					if (name.equalsIgnoreCase("service")) {
						// A pair is stored only when both parts were seen, a repeated name
						// replaces the earlier version, and the pair is reset for the next block.
						if (serviceName != null && serviceVersion != null) {
							this.service.put(serviceName, serviceVersion);
						}
						serviceName = null;
						serviceVersion = null;
						service_tag = false;
					}
				}
				eventType = xmlParser.next();
			}

			// The check sees the whole accumulated state, including fields left over from an
			// earlier load.
			return checkConfiguration(isNewVersion);
		} else {
			return false;
		}
    }

    /**
     * New format needs only zone, gameCode and market and on success forces locale to a fixed
     * value; old format also needs signType, locale and at least one service entry.
     */
    private boolean checkConfiguration(boolean isNewVersion)
    {
    	boolean bResult = false;
        if(isNewVersion) {
        	if(this.zone != null && this.gameCode != null && this.market != null){
        		this.locale = "ko_kr";
        		bResult = true;
        	}
        } else {
        	if(this.zone != null && this.gameCode != null && this.market != null
        			&& signType != null && locale != null && service != null && !service.isEmpty()){
        		bResult = true;
        	}
        }

        return bResult;
    }

}
