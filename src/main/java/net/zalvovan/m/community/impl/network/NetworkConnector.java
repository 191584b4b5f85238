/*
 * Builds and sends one Apache HttpClient request per execute call, using the URL, method and
 * timeouts held by the HttpConnector base. A non-empty body is first encrypted with SimpleCrypto
 * under the cipher option given to setCipherOption. The encrypted body is then attached to POST,
 * PUT or DELETE requests. Only stored headers whose name contains "Cookie" are copied onto the
 * request. The last request built is kept in the request field.
 */
package net.zalvovan.m.community.impl.network;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkConnector extends HttpConnector
{
	protected HttpUriRequest request = null;
	private CipherOption cipherOption = null;

	public NetworkConnector(String url)
	{
		super(url);
	}

	public NetworkConnector(String url, String method) {
		super(url, method);
	}

	public NetworkConnector(String url, String method, String encoding) {
		super(url, method, encoding);
	}

	/**
	 * Copies URL, method and encoding to the base class and passes both timeouts through its
	 * setters.
	 */
	public NetworkConnector(NetworkEnvironment env) {
		super(env.url, env.method, env.encoding);
 		setSoTimeout(env.soTimeout);
		setconnectionTimeout(env.connectionTimeout);
	}

	public void setCipherOption(CipherOption option)
	{
		cipherOption = option;
	}

	public HttpResponse execute(String params)
		throws ClientProtocolException, IOException
	{
		// A new client is created on every call, so the timeouts are applied fresh each time and
		// no client is shared between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);	// 커넥션 시간 제한
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);					// 데이터 읽는 타임아웃
		
		// An empty string skips encryption and is sent as it is. A null params throws at length().
		if (params.length() > 0) {
			try {
				params = SimpleCrypto.encrypt(params, cipherOption);
			} catch (Exception e) {
				// Wrapping the error as IOException lets DukeThread report encryption failures
				// through its I/O catch, with the same 5377 code.
				throw new IOException("body encryption failed", e);
			}
		}
	
		StringEntity requestEntity = new StringEntity(params);

		// Method names are compared case-sensitively. Any unrecognized name, including lowercase
		// "post", falls back to GET and drops the body.
		if (method.equals(HttpPost.METHOD_NAME)) {
			request = new HttpPost(url);
			((HttpPost)request).setEntity(requestEntity);
		} else if (method.equals(HttpGet.METHOD_NAME)) {
			request = new HttpGet(url);
		} else if (method.equals(HttpPut.METHOD_NAME)) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(requestEntity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody) request).setEntity(requestEntity);
		} else if (method.equals(HttpHead.METHOD_NAME)) {
			request = new HttpHead(url);
		} else if (method.equals(HttpOptions.METHOD_NAME)) {
			request = new HttpOptions(url);
		} else if (method.equals(HttpTrace.METHOD_NAME)) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}

		Set<String> arr = this.headers.keySet();
		for (String key : arr) {
			List<String> list = this.headers.get(key);
			for (String str : list) {
				// Headers with other names, such as those added through DukeThread.addHeader, are
				// not sent by this method.
				if (key.contains("Cookie"))
 					request.addHeader(key, str);
			}
		}
		
		// setHeader replaces any earlier Content-type, so every request is labelled text/plain.
		request.setHeader("Content-type", "text/plain");
		HttpResponse response = client.execute(request);
		
		return response;
	}
}
