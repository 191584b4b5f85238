/*
 * Runs one HTTP request of a NetworkConnector on a caller-supplied thread pool and hands the
 * status code and body to a DukeCallback from the pool thread. Headers and cookies are added
 * before start is called. The connector is built once in the constructor, so every start call on
 * one instance reuses it and the headers already added to it. The Map overload reads the body as
 * UTF-8 and shuts down the client's connection manager afterwards. The String overload also
 * handles a deflate Content-Encoding by decompressing the raw bytes. On a protocol or I/O failure
 * the callback gets 5377 and a null body in place of a status.
 */
package net.zalvovan.m.community.impl.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.CryptoUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class DukeThread
{
	private NetworkConnector connector = null;
	private DukeCallback callback = null;
	private ThreadPoolExecutor threadPool = null;
 	private boolean isLogging = false;	

	/**
	 * The cipher option goes to the connector, which uses it to encrypt non-empty String bodies
	 * before sending.
	 */
	public DukeThread(NetworkEnvironment environment, ThreadPoolExecutor pool, DukeCallback handler, boolean isLogging, CipherOption option)
	{
		connector = new NetworkConnector(environment);
		connector.setCipherOption(option);
		threadPool = pool;
		callback = handler;
 		this.isLogging = isLogging;
	}

	public void addHeader(String name, String value)
	{
		if ((name != null) && (value != null))
			connector.addHeader(name, value);
	}

	/**
	 * Puts "; " after each value, so ["a=1", "b=2"] becomes "a=1; b=2; ". A null name or a null
	 * list adds nothing.
	 */
	public void addCookie(String name, List<String> value)
	{
		if ((name == null) || (value == null)) {
			return;
		}

		StringBuilder cookieStr = new StringBuilder();

		for (String s : value) {
			cookieStr.append(s.concat("; "));
		}
		connector.addHeader(name, cookieStr.toString());
	}

	public void start() {
		start((Map<String, String>) null);
	}

	/**
	 * The request runs asynchronously: this method returns before any response, and the callback
	 * fires on a pool thread.
	 */
	public void start(final Map<String, String> params) {
		threadPool.execute(new Runnable() {
			public void run() {
				try {
					HttpResponse rep = connector.execute(params);
					HttpEntity httpEntity = rep.getEntity();
					int errCode = rep.getStatusLine().getStatusCode();
					String data = EntityUtils.toString(httpEntity, "utf-8");
					if (isLogging) {
						System.out.println("------------- duke ---------------");
						System.out.println(connector.getUrl());
						System.out.println(data);
					}
					callback.onReceive(errCode, data);
				} catch (ClientProtocolException e) {
					if (isLogging) {
						e.printStackTrace();
					}
					callback.onReceive(5377, null);
				} catch (IOException e) {
					if (isLogging) {
						e.printStackTrace();
					}
					callback.onReceive(5377, null);
				} finally {
					// Runs on both the success path and the caught-failure paths, so the
					// connection manager is shut down after every attempt of this overload.
					if (connector.getHttpClient() != null)
						connector.getHttpClient().getConnectionManager()
								.shutdown();
				}
			}
		});
	}

	/**
	 * This overload goes through the connector's String execute, which encrypts a non-empty body
	 * before it is sent.
	 */
	public void start(final String params) {
		threadPool.execute(new Runnable() {
			public void run() {
				try {
					HttpResponse rep = connector.execute(params);
					Header[] contentEncording= rep.getHeaders("Content-Encoding");
					
					String data = null;
					int errCode = rep.getStatusLine().getStatusCode();
					// Without a Content-Encoding header, the entity is read directly as UTF-8
					// text.
					if(contentEncording.length <= 0)
					{
						data = EntityUtils.toString(rep.getEntity(), "utf-8");
						if (isLogging) {
							System.out.println("------------- duke ---------------");
							System.out.println(connector.getUrl());
							System.out.println(data);
						}
					}
					else
					{
						// Only the first header whose value contains "deflate" is used. If none
						// does, data stays null and the callback receives the status with a null
						// body.
						for(int i = 0; i < contentEncording.length; i++)
						{
							if(contentEncording[i].getValue().contains("deflate"))
							{
								BufferedInputStream in = new BufferedInputStream(rep.getEntity().getContent());
								ByteArrayOutputStream bout = new ByteArrayOutputStream();								
								byte[] buffer = new byte[1024];							
								
								while(true)
								{
									int read = in.read(buffer);
									if(read == -1)
										break;
									
									bout.write(buffer, 0, read);		
								}
								bout.flush();
								// The whole body is copied into memory first because
								// CryptoUtil.decompress takes a byte array.
								data = CryptoUtil.decompress(bout.toByteArray());
								break;
							}
							
						}
						if (isLogging) {
							System.out.println("------------- duke ---------------");
							System.out.println(connector.getUrl());
							System.out.println(data);
						}						
					}					
					callback.onReceive(errCode, data);
				} catch (ClientProtocolException e) {
					if (isLogging) {
						e.printStackTrace();
					}
					callback.onReceive(5377, null);
				} catch (IOException e) {
					if (isLogging) {
						e.printStackTrace();
					}
					callback.onReceive(5377, null);
				}
			}
		});
	}
}
