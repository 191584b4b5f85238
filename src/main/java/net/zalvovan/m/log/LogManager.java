/*
 * Sends game log records to a log server and keeps failed ones in a persistent queue for later
 * retry. addGameLogData adds advertising and optional device ids to one record on a worker thread.
 * sendLogListToServer then wraps records in an envelope, and sendGameLog posts it. If the reply is
 * empty, "RETRY" or an exception, the records go to QueueFile. makeLogTimer schedules a repeating
 * task that resends up to SEND_LOG_COUNT queued records through the same path, when free memory
 * and the network allow. Both paths do nothing while Session.isSendPlatformLog() is false.
 */
package net.zalvovan.m.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.JsonHelper;
import net.zalvovan.m.common.Utils;
import net.zalvovan.m.logtracking.NetworkConnector;
import net.zalvovan.m.platform.api.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager
{
    public static final String PREFS_NAME = "GAME_LOG_DATA";
    public static final String PREFS_KEY = PREFS_NAME + "_KEY";
    public static final String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";
    private static final String TAG = "LOG_MANAGER";
    private static LogManager instance = null;
    
    protected LogManager() 
    {
    }

    /**
     * Lazily creates the shared instance on first call; later calls return the same object.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }
    
    /**
     * Counts only Wi-Fi and mobile; a missing NetworkInfo for either type counts as not connected.
     */
    public static boolean isInternetConnected(Context context) 
    {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
		if((mWiFi != null && mWiFi.isConnected()) || (mMobile != null && mMobile.isConnected()) ) 
			return true;
		
		return false;
	}
    
    /**
     * Static lock that makes the cancel-and-replace of the retry task atomic across calls.
     */
    private static final Object timer_lock = new Object();
    /**
     * Upper bound on records read from the queue per timer run.
     */
    private final int SEND_LOG_COUNT = 5;
    /**
     * Minimum free heap headroom, in megabytes, required before a retry batch is built.
     */
    private final long SEND_LOG_LIMIT_MEMORY = 2; // mb
    /**
     * Created as a daemon timer, so its thread does not keep the process alive.
     */
    private Timer timer = new Timer("ZalvovanSLog", true);
    /**
     * The currently scheduled retry task; each makeLogTimer call replaces it.
     */
    private TimerTask task;
    
    /**
     * 저장된 로그를 전송하는 타이머 생성
     */
    public void makeLogTimer()
	{
    	boolean b = Session.isSendPlatformLog();
    	
    	if( !b )
    	{
			Log.v(TAG, "try to makeLogTimer. but sendPlatformLog is false");
    		return;
		}

    	synchronized(timer_lock)
    	{
        	if(task != null)
        	{
        		// Cancelling the previous task keeps only one retry task active on the shared
        		// timer.
        		task.cancel();
        	}
        	
        	task = new TimerTask()
        	{
        		@Override
        		public void run()
        		{
        			Context context = Session.getApplicationContext();
        			if(context == null)
        			{
        				Log.e(TAG, "It is the time to saved log. but context is null");
        				return;
        			}
        			
        			QueueFile queueFile = QueueFile.getInstance();
        			
        			// This size snapshot bounds the loop below, so records queued during the run
        			// wait for a later run.
        			int fileSize = queueFile.size();
        			if(fileSize == 0)
        			{
        				Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
        				return;
        			}
        			
        			 Runtime runtime = Runtime.getRuntime();

		             long maxMemory = runtime.maxMemory();

		             long usedMemory = runtime.totalMemory() - runtime.freeMemory();

		             // Headroom is max heap minus used heap, in MB. For example, a 64 MB max with
		             // 63 MB used gives 1, which is below 2, so the run is skipped.
		             long remainingMemory = (maxMemory - usedMemory) / (1024l * 1024l);
		             
		             if(SEND_LOG_LIMIT_MEMORY > remainingMemory)
		             {
		            	 Log.v(TAG, "It is the time to saved log. but remainMemoryMB : " + remainingMemory);
		            	 return;
		             }

		             boolean isConnected = isInternetConnected(context);
        			if (isConnected) 
        			{
        				List<Map<String, Object>> gameLogDatas = new ArrayList<Map<String, Object>>();
        				
        				String accountNo = null;

        				for (int i = 0; i < fileSize; i++) 
        				{
        					try 
        					{
        						JSONObject obj = queueFile.peek();
        						if (obj != null) 
        						{
        							try {
        								Map<String, Object> data = JsonHelper.toMap(obj);
        								// When the batch mixes users, the last non-null
        								// I_ChannelUserId read becomes the userKey of the whole
        								// batch.
        								Object userKeyObject = data.get("I_ChannelUserId");
        								if (userKeyObject != null) 
        								{
        									accountNo = (String) userKeyObject;
        								}
        								
        								gameLogDatas.add(data);
        							} 
        							catch (JSONException e1) 
        							{
        								// A record that fails JSON conversion is left out of the
        								// batch, and the loop continues.
        								e1.printStackTrace();
        							}
        						}
        					} 
        					catch (Exception e) 
        					{
        						// Any other failure while reading the queue ends the batch early;
        						// the records already read are still sent.
        						e.printStackTrace();
        						break;
        					}

        					// Stops once SEND_LOG_COUNT records are collected, even if more remain
        					// in the queue.
        					if (SEND_LOG_COUNT == gameLogDatas.size()) {
        						break;
        					}
        				}// for end
        				
        				if(gameLogDatas.size() != 0)
        				{
        					// If this send fails, sendLogListToServer appends the batch back to
        					// the queue.
        					sendLogListToServer(context, gameLogDatas, "netmarbles", accountNo);
        				}
        			}else
        			{
        				Log.v(TAG, "It is the time to saved log. but network not available");
        			}
        		}
        	};
        	
        	int mSendGameLogDataInterval = Session.getSendGameLogDataIntervalMin();
        	Log.d(TAG, "make new timer: " + mSendGameLogDataInterval);
            // The interval is in minutes and is clamped to at least 1. For example, 0 becomes 1,
            // giving 60000 ms.
            if (mSendGameLogDataInterval < 1) 
            {
            	Log.d(TAG, "make new timer: " + mSendGameLogDataInterval);
                mSendGameLogDataInterval = 1;
            }
            
            try
            {
                // The same value is used for the first delay and the repeat period. For example, 3
                // minutes gives 180000 ms for both.
                timer.schedule(task, mSendGameLogDataInterval * 1000 * 60,
                		mSendGameLogDataInterval * 1000 * 60);
            }
            catch(IllegalStateException e) 
            {
            	// Schedule fails with IllegalStateException if the timer was cancelled; it is only
            	// logged here, so no retry task runs.
            	e.printStackTrace();
            }
        }        
    }
    
    /**
     * queue에 저장한다.
     * @param context
     * @param gameLogDatas 저장할 game log
     */
    private void addGameLogDataList(Context context, List<Map<String, Object>> gameLogDatas)
	{
    	// Converts each failed record to a JSONObject and appends it to QueueFile. If the context
    	// is null or the list is empty, the records are dropped, not queued.
    	Log.v(TAG, "addGameLogDataList(save send fail Log)");
    	if( context == null )
    	{
    		Log.e(TAG, "addGameLogDataList. context is null");
    		return;
    	}
    	
    	if( gameLogDatas == null || gameLogDatas.size() == 0 )
    	{
    		Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
    		return;
    	}
    	
    	QueueFile queueFile = QueueFile.getInstance();
    	
    	for (Map<String, Object> map : gameLogDatas) 
    	{
			try {
				// A record whose conversion or enqueue throws NullPointerException is skipped; the
				// rest are still queued.
				JSONObject json = new JSONObject(map);
				queueFile.add(json);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 게임 로그를 서버로 전송한다.
     * @param context
     * @param gameLogData 전송할 game log
     */
	public void addGameLogData(final Context context, final Map<String, Object> gameLogData)
	{
    	// While platform logging is disabled, the record is dropped here and is neither sent nor
    	// queued.
    	boolean b = Session.isSendPlatformLog();
    	if( !b )
    	{
			Log.v(TAG, "try to sendLog. but sendPlatformLog is false");
	    	return;
		}

	    if( context == null )
	    {
	    	Log.e(TAG, "addGameLogData. context is null");
	    	return;
	    }
	    
	    if( gameLogData == null )
	    {
	    	Log.e(TAG, "addGameLogData. gameLogData is null");
	    	return;
	    }
	    
	    // The caller's map is modified on the worker thread, so the caller should not change it
	    // after this call.
	    Runnable r = new Runnable()
    	{
			@Override
			public void run()
			{
	    		Object userKeyObject = gameLogData.get("I_ChannelUserId");
		    	// A missing channel user id is sent as an empty userKey.
		    	String accountNo = userKeyObject != null ? (String)userKeyObject : new String();	
		    	String adInfo = Utils.getAdvertisingId(context);
		    	if( TextUtils.isEmpty(adInfo) )
		    	{
		    		gameLogData.put("I_PlatformADID", new String());
		    	}else
		    	{
		    		gameLogData.put("I_PlatformADID", adInfo);
		    	}
		    	
		    	
		    	String useAndroidId = Session.getConstants("use_nmdevicekey_at_log");
		    	
		    	// parseBoolean is true only for "true", ignoring case; a missing constant gives
		    	// false, and I_NMKey is then not added.
		    	boolean use_nmdevicekey_at_log = Boolean.parseBoolean(useAndroidId);
		    	if(use_nmdevicekey_at_log)
		    	{
		    		String android_id = Utils.getAndroidID(context);
		    		if( TextUtils.isEmpty(android_id) )
		    		{
		    			Log.e(TAG, "ANDROID_ID is null or empty");     	
		    			gameLogData.put("I_NMKey", new String());
		    		}else
		    		{
		    			gameLogData.put("I_NMKey", android_id);
		    		}
		    	}else
		    	{
		    		Log.d(TAG, "use_nmdevicekey_at_log : " + useAndroidId);
		    	}
		    	
		    	Log.d(TAG, "addGameLogData. gameLogData : " + gameLogData);
		    	
				List<Map<String,Object>> gameLogDatas = new ArrayList<Map<String,Object>>();
		    	gameLogDatas.add(gameLogData);
		    	// Each record is sent alone here; batching applies only to timer retries.
		    	sendLogListToServer(context, gameLogDatas, "netmarbles", accountNo);
			}
    	};
    	
    	// Without a Session thread pool, each call starts its own thread.
    	ThreadPoolExecutor threadPool = Session.getThreadPool();
    	if( threadPool != null )
    		threadPool.execute(r);
    	else
    	{
    		Log.w(TAG, "threadpool is null");
	    	Thread t = new Thread(r);
	    	t.start();
    	}
    }
   
	/**
	 * 서버에 전송한다.
	 * @param context
	 * @param gameLogDatas
	 * @param serviceCode
	 * @param userKey
	 */
    public void sendLogListToServer(final Context context, final List<Map<String, Object>> gameLogDatas, String serviceCode, String userKey) 
    {
		Map<String, Object> sendGameLogDatas = new HashMap<String, Object>();
		sendGameLogDatas.put("I_LogId", 0);
		sendGameLogDatas.put("I_LogDetailId", 0);
		sendGameLogDatas.put("I_PCSeq", 0);
		// The envelope always carries LOG_SERVICE_CODE; the serviceCode argument only drives the
		// URL lookup in sendGameLog.
		sendGameLogDatas.put("I_GameCode", LOG_SERVICE_CODE);
		sendGameLogDatas.put("I_ChannelUserId", userKey);
		sendGameLogDatas.put("I_ConnectIP", "0");
		
		// The timestamp is formatted in the default time zone, with milliseconds after a colon.
		DateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		Calendar cal = Calendar.getInstance();
		String currentDateTime = sdfUTC.format(cal.getTime());
		
		sendGameLogDatas.put("I_RequestTime", currentDateTime);
		// The records are nested as a list under I_LogDes, so one post carries the whole batch.
		sendGameLogDatas.put("I_LogDes", gameLogDatas);
		
		sendGameLog(serviceCode, sendGameLogDatas, new SendGameLogDataListener() 
		{
			@Override
			public void onSend(boolean complete) {
				if(complete)
				{
					Log.i(TAG, "send game log success");
				}else
				{
					Log.d(TAG, "send game log failed. add fail log");
					// Only failed batches are queued; a success leaves nothing behind.
					addGameLogDataList(context, gameLogDatas);
				}
			}
		});
	}
    
    /**
     * Sends the game log data.
     */
    // 게임 로그 전송
    private void sendGameLog( String serviceCode, Map<String, Object> gameLogData, SendGameLogDataListener listener)
    {
    	// A null or empty serviceCode falls back to LOG_SERVICE_CODE for the per-service URL
    	// lookup.
    	String sn = serviceCode;
    	if( sn == null || sn.length() == 0 ) 
    	{
    		sn = LOG_SERVICE_CODE;
    	}
    	
    	// The global "game_log_url" constant wins; the per-service constant is consulted only when
    	// the global one is null or empty.
    	String gameLogurl = Session.getConstants( "game_log_url" );
    	if( gameLogurl == null || gameLogurl.length() == 0 ) 
    	{
    		gameLogurl = Session.getConstants(sn, "game_log_url" );
    	}
    	
    	// With no URL, the listener is told the send failed, so the caller queues the records.
    	if (gameLogurl == null) 
        {
            if ( listener != null ) 
            {
            	listener.onSend( false );
            }
            return;
        }
    	
    	final String fGameLogUrl = gameLogurl;
    	final Map<String, Object> fGameLogData = gameLogData;
    	final SendGameLogDataListener fListener = listener;
    	
    	Runnable r = new Runnable()
    	{
			@Override
			public void run()
			{
				NetworkConnector connector = new NetworkConnector(fGameLogUrl, "POST", "utf-8");
				
				try{
					JSONObject json = (JSONObject) JsonHelper.toJSON(fGameLogData);
					
					Map<String, String> params = new HashMap<String, String>();
					// The whole envelope is serialized to JSON and sent as a single "body" form
					// parameter.
					params.put("body", json.toString());
		            String resultString = "";
		            
		            resultString = connector.executeByGzip(params);
                
                
		            // Only an exact reply of "OK" in double quotes counts as success. An empty
		            // reply or "RETRY" in quotes reports failure, which leads to queueing.
		            if (TextUtils.isEmpty(resultString)) 
		            {
		                if ( fListener != null ) 
		                {
		                	fListener.onSend( false );
		                }
		            } else if (resultString.equals("\"OK\"")) 
		            {
		                if ( fListener != null ) 
		                {
		                	fListener.onSend( true );
		                }
		            } else if (resultString.equals("\"RETRY\"")) 
		            {
		                if ( fListener != null ) 
		                {
		                	fListener.onSend( false );
		                }
		            } else 
		            {
		                // Any other non-empty reply is logged and reported as success, so those
		                // records are not queued or resent.
		                Log.w(TAG, "Unexpected result : " + resultString);
		                if ( fListener != null ) 
		                {
		                	fListener.onSend( true );
		                }
		            }
		        } catch(Exception e) 
		        {
		        	// Network or JSON failures report false, so the batch is queued for the timer
		        	// to retry.
		        	e.printStackTrace();
		            if ( fListener != null ) 
		            {
		            	fListener.onSend( false );
		            }
		        }
			}
		};
		
		// Every send runs off the caller's thread, so the listener is called on that worker
		// thread.
		ThreadPoolExecutor threadPool = Session.getThreadPool();
		if( threadPool != null )
			threadPool.execute(r);
		else
		{
			Log.w(TAG, "threadpool is null");
	    	Thread t = new Thread(r);
	    	t.start();
		}
    }
    
    /**
     * Reports whether one post succeeded; LogManager uses it to decide whether to requeue.
     */
    private interface SendGameLogDataListener 
    {
        /**
         * Called after game log data is sent.
         * @param complete true if game log data is sent. false if game log data is not sent.
         */
        void onSend( boolean complete );
    }
    private static final String LOG_SERVICE_CODE = "netmarbles"; 
}
