/*
 * Runs one form-encoded HTTP request off the caller's thread and reports the outcome through a
 * NetworkCallback. The request goes to the given ThreadPoolExecutor, or to a new thread when no
 * pool was supplied. The callback is invoked on that worker thread in every case.
 */
package net.zalvovan.m.gmc2.network;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class NetworkThread
{
	private static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";
	private NetworkConnector connector = null;
	private NetworkCallback callback = null;
	/**
	 * Stays null when the two-argument constructor is used, which makes start() spawn a new
	 * Thread.
	 */
	private ThreadPoolExecutor threadPool = null;
	
	public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor threadPool, NetworkCallback callback)
	{
		connector = new NetworkConnector(environment);
		this.threadPool = threadPool;
		this.callback = callback;
	}
	
	public NetworkThread(NetworkEnvironment environment, NetworkCallback callback)
	{
		connector = new NetworkConnector(environment);
		this.callback = callback;
	}
	
	public void start(final Map<String, String> params)
	{
    	Runnable r = new Runnable() 
    	{
			@Override
			public void run() 
			{

		        // This nonzero code is reported, with a null body, whenever the header, execute or
		        // body read throws; it becomes 0 only after the body is read.
		        int errorCode = 0x1011;
				String resultString = null;
		        
				try 
				{
					// The header is added to the shared connector on each run, so repeated start()
					// calls reuse one connector.
					connector.addHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, HEADER_CONTENT_TYPE);
					HttpResponse response = connector.execute(params);
                    resultString = EntityUtils.toString(response.getEntity(), "utf-8");
					errorCode = 0;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// This call sits outside the try, so the callback fires even on failure; an
				// exception thrown by the callback itself is not caught here.
				callback.onReceive(errorCode, resultString);
				
			}
    	
    	};
    	
    	if(threadPool == null)
    	{
    	    Thread t = new Thread(r);
    	    t.start();
    	}
    	else
    	{
    		threadPool.execute(r);
    	}
    	
	}
}
