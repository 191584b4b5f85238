/*
 * Builds and sends HTTP requests with the Apache HttpClient API for one target URL, method and
 * charset held in instance fields, adding a multi-valued header map that the constructors seed to
 * every request. The synchronous execute overloads turn a form map or a JSON object into a
 * request, send it on a new NMHttpClient whose timeouts come from Session, and either return the
 * raw response or pass it through a ResponseHandler. The asynchronous overloads queue a Runnable
 * on Session's thread pool; it stores the built request in the request field and then calls the
 * private execute, which reports a status or error code to an HttpCallback. executeUIThread wraps
 * that callback so it runs on the activity's UI thread. Each call rewrites the request field and
 * then sends what it holds, so calls on one instance share it.
 */
package net.zalvovan.m.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds the settings and headers for one endpoint; callers set the method and headers before
 * calling an execute overload.
 */
@SuppressLint("SimpleDateFormat")
public class HttpConnector {
	/**
	 * Defaults that the constructors copy into the fields below unless a constructor argument
	 * replaces them.
	 */
	public static final String ENCODING_DEFAULT = "UTF-8";
	public static final String METHOD_DEFAULT = "POST";
	public static final int SO_TIMEOUT_DEFAULT = 10000;
	public static final int CONNECTION_TIMEOUT_DEFAULT = 10000;
	
	protected String url;
	protected String method;
	protected String encoding;
	protected int soTimeout;
	protected int connectionTimeout;
	/**
	 * Rewritten by every execute path and by newRequest; the private execute(Context,
	 * HttpCallback) sends whatever this holds.
	 */
	protected HttpUriRequest request = null;
	/**
	 * Set only by the overloads that return HttpResponse, so getHttpClient returns null until one
	 * of them has run.
	 */
	protected DefaultHttpClient httpClient = null;
	
	/**
	 * Header name mapped to all its values in insertion order; each value becomes a separate
	 * header line on the request.
	 */
	protected Map<String, List<String>> headers;
	
	/**
	 * Defaults to POST with UTF-8; seeds headers so the server always gets locale and platform,
	 * and countryCode only when Session has one.
	 */
	public HttpConnector(String url) {
		this.url = url;
		this.method = METHOD_DEFAULT;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	
		String countryCode = Session.getCountryCode();
		if(null != countryCode) {
			this.addHeader("countryCode", countryCode);
		}
		// Locale.toString gives forms such as "en_US", or just "fr" when the locale has no
		// country.
		this.addHeader("locale", Locale.getDefault().toString());
		this.addHeader("platform", "android");
	}
	
	/**
	 * Same seeding as the one-argument constructor; the method string is matched case-sensitively
	 * later, so "post" falls to the GET branch.
	 */
	public HttpConnector(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
		
		String countryCode = Session.getCountryCode();
		if(null != countryCode) {
			this.addHeader("countryCode", countryCode);
		}
		this.addHeader("locale", Locale.getDefault().toString());
		this.addHeader("platform", "android");
	}
	
	/**
	 * Same as above but also sets the charset used for form bodies, string bodies and decoding
	 * responses without a declared charset.
	 */
	public HttpConnector(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.soTimeout = HttpConnector.SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
		
		String countryCode = Session.getCountryCode();
		if(null != countryCode) {
			this.addHeader("countryCode", countryCode);
		}
		this.addHeader("locale", Locale.getDefault().toString());
		this.addHeader("platform", "android");
	}
	
	/**
	 * Non-null only after execute(Map) or execute(JSONObject), whose client is not shut down
	 * there, so the caller can reach its connection manager after reading the response.
	 */
	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getMethod() {
		return this.method;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public String getEncoding() {
		return this.encoding;
	}
	
	public void setSoTimeout(int timeOut) {
		this.soTimeout = timeOut;
	}
	
	public int getSoTimeout() {
		return this.soTimeout;
	}
	
	/**
	 * Only sets the stored value; the execute methods shown set their timeouts from
	 * Session.getHttpTimeout().
	 */
	public void setconnectionTimeout(int timeOut) {
		this.connectionTimeout = timeOut;
	}
	
	public int getconnectionTimeout() {
		return this.connectionTimeout;
	}
	
	/**
	 * Appends rather than replaces: addHeader("a","1") then addHeader("a","2") stores ["1","2"]
	 * and sends two "a" headers.
	 */
	public void addHeader(String name, String value) {
		List<String> currValue = this.headers.get(name);
		
		if(null == currValue)
			currValue = new ArrayList<String>();
		
		currValue.add(value);				
		// Storing the list again is needed only when it was just created; an existing list was
		// already changed in place.
		this.headers.put(name, currValue);
	}
	
	/**
	 * Joins all cookies into one Cookie header, each followed by "; ", so ["a=1","b=2"] becomes
	 * "a=1; b=2; "; a null list adds nothing.
	 */
	public void addCookie(List<String> cookies) {
		if(null != cookies) {
			StringBuilder buff = new StringBuilder();

			for(String str : cookies) {
				buff.append(str.concat("; "));
			}
			addHeader("Cookie", buff.toString());
		}
	}

	/**
	 * Drops every value under that name; an absent name leaves the map unchanged.
	 */
	public void removeHeaders(String name) {
		List<String> currValue = this.headers.get(name);
		
		if (null != currValue) {
			this.headers.remove(name);
		}
	}
	
	/**
	 * Returns a copy of the values in the order they were added.
	 */
	public String[] getHeaders(String name) {
		List<String> currValue = this.headers.get(name);
		
		final String[] retArray = currValue.toArray(new String[currValue.size()]);
		
		return retArray;
	}
	
	/**
	 * Builds the request for the current method, sends it, and returns what responseHandler
	 * produces; any exception during sending is printed and null is returned, and the client is
	 * shut down in every case.
	 */
	public String execute(Map<String, String> paramMap, 
			ResponseHandler<String> responseHandler) throws ClientProtocolException, IOException {
		
		DefaultHttpClient httpClient = new NMHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// The same Session value serves as both connect and socket timeout, in milliseconds as
		// HttpConnectionParams takes them.
		int nLimitTimeInterval = Session.getHttpTimeout();
		HttpConnectionParams.setConnectionTimeout(httpParams, nLimitTimeInterval);
        HttpConnectionParams.setSoTimeout(httpParams, nLimitTimeInterval);
        
		String resString = null;
		
		// POST sends the map as a form body and GET puts it in the query string; both helpers add
		// the stored headers themselves.
		if (method.equals("POST")) {
			request = makeHttpPostRequest(paramMap);
		} else if (method.equals("GET")) {
			request = makeHttpGetRequest(paramMap);
		}
		else if (method.equals("PUT")) {
			request = new HttpPut(url);
			// PUT and DELETE carry the map as a form body; DELETE needs HttpDeleteWithBody to hold
			// an entity.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(paramMap), encoding);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(paramMap), encoding);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			// HEAD, OPTIONS and TRACE send no parameters at all; paramMap is ignored for them.
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = makeHttpGetRequest(paramMap);
		}
		
		// POST and GET requests already got the headers from makeHttpPostRequest and
		// makeHttpGetRequest, so only the other branches add them here.
		if (!method.equals("POST") && !method.equals("GET")) {
			Set<String> keys = headers.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				List<String> values = headers.get(key);
				
				Iterator<String> iter2 = values.iterator();
				while(iter2.hasNext()) {
					String value = iter2.next();
					request.addHeader(key, value);
				}
			}
		}
				
		// Only exceptions thrown while sending are caught here; building the request can still
		// throw UnsupportedEncodingException or MalformedURLException to the caller.
		try {
			resString = httpClient.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return resString;
	}
	/**
	 * Same request building as the handler overload, but the response is returned unread and every
	 * exception reaches the caller.
	 */
	public HttpResponse execute(Map<String, String> paramMap) throws ClientProtocolException, IOException {
		
		// Kept in the field rather than a local and never shut down here, so getHttpClient gives
		// the caller the client that owns this response's connection.
		httpClient = new NMHttpClient();
		HttpParams httpParams = httpClient.getParams();
		int nLimitTimeInterval = Session.getHttpTimeout();
		HttpConnectionParams.setConnectionTimeout(httpParams, nLimitTimeInterval);
        HttpConnectionParams.setSoTimeout(httpParams, nLimitTimeInterval);
        
		if (method.equals("POST")) {
			request = makeHttpPostRequest(paramMap);
		} else if (method.equals("GET")) {
			request = makeHttpGetRequest(paramMap);
		}
		else if (method.equals("PUT")) {
			request = new HttpPut(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(paramMap), encoding);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(paramMap), encoding);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = makeHttpGetRequest(paramMap);
		}
		
		if (!method.equals("POST") && !method.equals("GET")) {
			Set<String> keys = headers.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				List<String> values = headers.get(key);
				
				Iterator<String> iter2 = values.iterator();
				while(iter2.hasNext()) {
					String value = iter2.next();
					request.addHeader(key, value);
				}
			}
		}
		
		HttpResponse response = httpClient.execute(request);

		return response;
	}
	
	/**
	 * Sends the JSON text as the body for POST, PUT and DELETE and returns the handler's result;
	 * send errors are printed and give null.
	 */
	public String execute(JSONObject json, 
			ResponseHandler<String> responseHandler) throws ClientProtocolException, IOException {
		
		DefaultHttpClient httpClient = new NMHttpClient();
		HttpParams httpParams = httpClient.getParams();
		int nLimitTimeInterval = Session.getHttpTimeout();
		HttpConnectionParams.setConnectionTimeout(httpParams, nLimitTimeInterval);
        HttpConnectionParams.setSoTimeout(httpParams, nLimitTimeInterval);
        
		String resString = null;
		
		// The body is always encoded as UTF-8 here, whatever the encoding field holds.
		StringEntity entity = new StringEntity(json.toString(),"utf-8");
		
		if (method.equals("POST")) {
			request = new HttpPost(url);
			((HttpPost) request).setEntity(entity);
		} else if (method.equals("GET")) {
			request = new HttpGet(url);
		}
		else if (method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}
		
		// Unlike the map overloads, no branch adds headers on its own, so all methods get them
		// here.
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			List<String> values = headers.get(key);
			
			Iterator<String> iter2 = values.iterator();
			while(iter2.hasNext()) {
				String value = iter2.next();
				request.addHeader(key, value);
			}
		}
		
		// setHeader replaces any Content-type value copied from the header map, leaving exactly
		// one.
		request.setHeader("Content-type", "application/json");
		
		try {
			resString = httpClient.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return resString;
	}
	
	/**
	 * JSON variant that returns the raw response and keeps the client in the field, as
	 * execute(Map) does; exceptions reach the caller.
	 */
	public HttpResponse execute(JSONObject json) throws ClientProtocolException, IOException {
		
		httpClient = new NMHttpClient();
		HttpParams httpParams = httpClient.getParams();
		int nLimitTimeInterval = Session.getHttpTimeout();
		HttpConnectionParams.setConnectionTimeout(httpParams, nLimitTimeInterval);
        HttpConnectionParams.setSoTimeout(httpParams, nLimitTimeInterval);
        
		StringEntity entity = new StringEntity(json.toString(),"utf-8");
		
		if (method.equals("POST")) {
			request = new HttpPost(url);
			((HttpPost) request).setEntity(entity);
		} else if (method.equals("GET")) {
			request = new HttpGet(url);
		}
		else if (method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}
		
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			List<String> values = headers.get(key);
			
			Iterator<String> iter2 = values.iterator();
			while(iter2.hasNext()) {
				String value = iter2.next();
				request.addHeader(key, value);
			}
		}
		
		request.setHeader("Content-type", "application/json");
		
		HttpResponse response = httpClient.execute(request);
		
		return response;
	}
	
	/**
	 * Copies every stored header value onto the POST, then form-encodes the map in the configured
	 * charset; a null map gives an empty form.
	 */
	protected HttpPost makeHttpPostRequest(Map<String, String> paramMap) throws UnsupportedEncodingException {
		HttpPost request = new HttpPost(this.url);

		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			List<String> values = headers.get(key);
			
			Iterator<String> iter2 = values.iterator();
			while(iter2.hasNext()) {
				String value = iter2.next();
				request.addHeader(key, value);
			}
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(paramMap), encoding);
		request.setEntity(entity);
		return request;
	}

	/**
	 * Builds the query from the map, then adds the stored headers; a malformed url makes new URL
	 * throw before any request exists.
	 */
	protected HttpGet makeHttpGetRequest(Map<String, String> paramMap) throws MalformedURLException {
		
		String newUrl = appendQueryToUrl(makeEntity(paramMap));
		
		HttpGet request = new HttpGet(newUrl);
		Set<String> keys = headers.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			List<String> values = headers.get(key);
			
			Iterator<String> iter2 = values.iterator();
			while(iter2.hasNext()) {
				String value = iter2.next();
				request.addHeader(key, value);
			}
		}
		return request;
	}

	/**
	 * Keys come in the map's iteration order, which a HashMap does not fix; a null map gives an
	 * empty list.
	 */
	protected List<BasicNameValuePair> makeEntity(Map<String, String> paramMap) {
		List<BasicNameValuePair> entity = new ArrayList<BasicNameValuePair>();
		if (paramMap != null) {
			Set<String> keys = paramMap.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				entity.add(new BasicNameValuePair(key, paramMap.get(key)));
			}
		}
		return entity;
	}
	
	/**
	 * HttpClient's own HttpDelete cannot carry an entity; extending the entity-enclosing base lets
	 * DELETE send a body while getMethod still returns DELETE.
	 */
	public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
		public static final String METHOD_NAME = "DELETE";

		public String getMethod() {
			return METHOD_NAME;
		}

		public HttpDeleteWithBody(final String uri) {
			super();
			
			// URI.create throws IllegalArgumentException for a string that is not valid URI
			// syntax.
			setURI(URI.create(uri));
		}

		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}

		public HttpDeleteWithBody() {
			super();
		}

	}
    
    /**
     * The first argument is 0 for any 2xx response, the HTTP status for other responses, or one of
     * the fixed codes the execute methods pass when the request fails.
     */
    public interface HttpCallback {
        public void onReceive(int httpStatusCode, String strResponse);
    }
    
    /**
     * The network work still runs on the pool thread; only the wrapper below moves the user
     * callback onto the UI thread, keeping the status and body captured as finals.
     */
    public void executeUIThread(final Activity activity, final Map<String, String> paramMap,
            final HttpCallback callback) {
        
        final HttpCallback uiThreadCallback = new HttpCallback() {
            
            @Override
            public void onReceive(final int httpStatusCode, final String strResponse) {
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        callback.onReceive(httpStatusCode, strResponse);
                    }
                });
            }
        };
        execute(activity, paramMap, uiThreadCallback);
    }
    
    /**
     * Same UI-thread wrapping, for a JSON body sent through execute(Context, JSONObject,
     * HttpCallback).
     */
    public void executeUIThread(final Activity activity, final JSONObject json, final HttpCallback callback) {
        
        final HttpCallback uiThreadCallback = new HttpCallback() {
            
            @Override
            public void onReceive(final int httpStatusCode, final String strResponse) {
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        callback.onReceive(httpStatusCode, strResponse);
                    }
                });
            }
        };
        
        execute(activity, json, uiThreadCallback);
    }
    
    /**
     * Same UI-thread wrapping, for a raw string body sent through execute(Context, String,
     * HttpCallback).
     */
    public void executeUIThread(final Activity activity, final String postData, final HttpCallback callback) {
        
        final HttpCallback uiThreadCallback = new HttpCallback() {
            
            @Override
            public void onReceive(final int httpStatusCode, final String strResponse) {
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        callback.onReceive(httpStatusCode, strResponse);
                    }
                });
            }
        };
        
        execute(activity, postData, uiThreadCallback);
    }
    
    
    /**
     * Queues the work instead of running it, so this returns at once; the callback fires later on
     * a pool thread, or never when the session is shutting down.
     */
    public void execute(final Context context, final Map<String, String> paramMap,
            final HttpCallback callback) {
        
        ThreadPoolExecutor threadPool = Session.getThreadPool();
        Runnable executor = new Runnable() {

            @Override
            public void run() {
                try {
                    String newUrl = url;
                    
                    // Only GET moves parameters into the URL; the form entity is still built for
                    // every method, and newRequest drops it for GET.
                    if (method.equals("GET")) {
                        newUrl = appendQueryToUrl(paramMap);
                    }
                    UrlEncodedFormEntity entity = getUrlEncodedFormEntity(paramMap);
                    // Must run before execute(context, callback), which sends the request field
                    // and does not rebuild it.
                    request = newRequest(newUrl, entity);
                    
                    execute(context, callback);
                } catch (MalformedURLException exception) {
                    exception.printStackTrace();
                    // Both failures to build the request report the same fixed code with a null
                    // body.
                    callback.onReceive(69634, null);
                } catch (UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                    callback.onReceive(69634, null);
                }
            }
        };

        // -1 means the session is shutting down
        if (-1 != Session.getSessionStatus()) {

            threadPool.execute(executor);
        } else {

            Log.e("Network", "Application is shutting down. Can not execute 'ThreadPoolExecutor'");
        }
    }
    
    /**
     * Sends the JSON text in the configured charset; a null object becomes an empty body.
     */
    public void execute(final Context context, final JSONObject json,
            final HttpCallback callback) {

        ThreadPoolExecutor threadPool = Session.getThreadPool();
        Runnable executor = new Runnable() {

            @Override
            public void run() {
                try {
                    StringEntity entity = getStringEntity(json);
                    request = newRequest(url, entity);    
                    execute(context, callback);

                } catch (UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                    callback.onReceive(69634, null);
                }
            }
        };

        // Same shutdown check as in the map overload; when it fails only a log line is written and
        // the callback is not called.
        if (-1 != Session.getSessionStatus()) {

            threadPool.execute(executor);
        } else {

            Log.e("Network", "Application is shutting down. Can not execute 'ThreadPoolExecutor'");
        }
    }
    
    /**
     * Sends postData unchanged as the body; null becomes an empty string body.
     */
    public void execute(final Context context, final String postData,
            final HttpCallback callback) {

        ThreadPoolExecutor threadPool = Session.getThreadPool();
        Runnable executor = new Runnable() {

            @Override
            public void run() {
                try {
                    StringEntity entity = getStringEntity(postData);
                    request = newRequest(url, entity);    
                    execute(context, callback);

                } catch (UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                    callback.onReceive(69634, null);
                }
            }
        };

        if (-1 != Session.getSessionStatus()) {

            threadPool.execute(executor);
        } else {

            Log.e("Network", "Application is shutting down. Can not execute 'ThreadPoolExecutor'");
        }
    }
    
    
    /**
     * Runs on the pool thread: sends the stored request, reads the whole body as a string, and
     * reports through the callback exactly once per path shown here.
     */
    private void execute(Context context, HttpCallback callback) {
        
        HttpResponse response = null;
        DefaultHttpClient httpClient = null;
        
        try {
            /** create httpClient and connect timeout */
            httpClient = new NMHttpClient();
            HttpParams httpParams = httpClient.getParams();
            int nLimitTimeInterval = Session.getHttpTimeout();
            HttpConnectionParams.setConnectionTimeout(httpParams, nLimitTimeInterval);
            HttpConnectionParams.setSoTimeout(httpParams, nLimitTimeInterval);
            
            /** request and response */           
            response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            // The configured encoding is used only when the response entity names no charset; a
            // response with no entity gives a null body.
            String responseData = (null != httpEntity) ? EntityUtils.toString(httpEntity, encoding) : null;
            int httpStatusCode = response.getStatusLine().getStatusCode();
            // SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so 200 to 299 count as success; for
            // example 204 reports 0 and 404 reports 404, each with its body.
            if(httpStatusCode >= HttpStatus.SC_OK && httpStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                
                callback.onReceive(0, responseData);
            }
            else {
                
                callback.onReceive(httpStatusCode, responseData);
            }
        } catch (UnknownHostException exception) {
            
            exception.printStackTrace();
            callback.onReceive(65539, null);
        } catch (ConnectTimeoutException exception) {
            
            exception.printStackTrace();
            callback.onReceive(69633, null);
        } catch (SocketTimeoutException exception) {
            
            exception.printStackTrace();
            callback.onReceive(69633, null);
        } catch (IOException exception) {
            
            exception.printStackTrace();
            callback.onReceive(65539, null);
        } finally {
            
            // Shuts the client down after the body has been read into a string, so the callback
            // never needs the connection.
            if(null != httpClient) {
                
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * Builds a request of the current method and assigns it to the field as well as returning it;
     * GET, HEAD, OPTIONS, TRACE and unknown methods ignore the entity.
     */
    private HttpUriRequest newRequest(String url, HttpEntity entity) {
        if (method.equals("POST")) {
            request = new HttpPost(url);
            ((HttpPost)request).setEntity(entity);
        } else if (method.equals("GET")) {
            request = new HttpGet(url);
        }
        else if (method.equals("PUT")) {
            request = new HttpPut(url);
            ((HttpPut) request).setEntity(entity);
        } else if (method.equals("DELETE")) {
            request = new HttpDeleteWithBody(url);
            ((HttpDeleteWithBody) request).setEntity(entity);
        } else if (method.equals("HEAD")) {
            request = new HttpHead(url);
        } else if (method.equals("OPTIONS")) {
            request = new HttpOptions(url);
        } else if (method.equals("TRACE")) {
            request = new HttpTrace(url);
        } else {
            // Any method name not matched above, including lowercase ones, is sent as GET.
            request = new HttpGet(url);
        }
        
        // Every branch gets all stored header values, one header line per value.
        Set<String> keys = headers.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            List<String> values = headers.get(key);
            
            Iterator<String> iter2 = values.iterator();
            while(iter2.hasNext()) {
                String value = iter2.next();
                request.addHeader(key, value);
            }
        }
        
        return request;    
    }
    
    /**
     * Uses the configured encoding, unlike the synchronous JSON overloads, which always use UTF-8.
     */
    private StringEntity getStringEntity(JSONObject jsonObj) throws UnsupportedEncodingException {
        StringEntity entity;
        
        if(jsonObj == null) {
            
            entity = new StringEntity("", encoding);
        }
        else {
            
            entity = new StringEntity(jsonObj.toString(), encoding);
        }
        
        return entity;
    }
    
    private StringEntity getStringEntity(final String postData) throws UnsupportedEncodingException {
        StringEntity entity;
        
        if(postData == null) {
            
            entity = new StringEntity("", encoding);
        }
        else {
            
            entity = new StringEntity(postData, encoding);
        }
        
        return entity;
    }
    
    /**
     * Form-encodes the map in the configured charset; a null map gives an empty form body.
     */
    private UrlEncodedFormEntity getUrlEncodedFormEntity(Map<String, String> paramMap) throws UnsupportedEncodingException {
        
        List<BasicNameValuePair> valueList = mapToPairList(paramMap);
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valueList, encoding);
        return entity;
    }
    
    /**
     * Same conversion as makeEntity: a null map gives an empty list and pairs follow the map's
     * iteration order.
     */
    private List<BasicNameValuePair> mapToPairList(Map<String, String> paramMap) {
        
        List<BasicNameValuePair> entity = new ArrayList<BasicNameValuePair>();
        if(null == paramMap) {
            
            return entity;
        }
        
        Set<String> keys = paramMap.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            entity.add(new BasicNameValuePair(key, paramMap.get(key)));
        }
        
        return entity;
    }

    /**
     * Appends the encoded parameters to this.url; a null map returns the url unchanged.
     */
    private String appendQueryToUrl(Map<String, String> paramMap) throws MalformedURLException {
        
        String newUrl = this.url;
        
        if(null == paramMap) {
            
            return newUrl;
        }
        
        // Parsed only to see whether the url already has a query; the result is built from the
        // original string.
        URL url = new URL(this.url);
        String query = url.getQuery();
        
        List<BasicNameValuePair> valueList = this.mapToPairList(paramMap);
        
        if(null != query) {
            
            newUrl = this.url.concat(query.isEmpty() || valueList.isEmpty() ? "" : "&").concat(URLEncodedUtils.format(valueList, encoding));
        }
        else {
            
            newUrl = this.url.concat("?").concat(URLEncodedUtils.format(valueList, encoding));
        }
        
        return newUrl;
    }
    
    /**
     * List form of the method above, used by makeHttpGetRequest; pairs keep the list's order.
     */
    private String appendQueryToUrl(List<BasicNameValuePair> paramList) throws MalformedURLException {
        
        String newUrl = this.url;
        
        if(null == paramList) {
            
            return newUrl;
        }
        
        URL url = new URL(this.url);
        String query = url.getQuery();
        
        if(null != query) {
            
            newUrl = this.url.concat(query.isEmpty() || paramList.isEmpty() ? "" : "&").concat(URLEncodedUtils.format(paramList, encoding));
        }
        else {
            
            newUrl = this.url.concat("?").concat(URLEncodedUtils.format(paramList, encoding));
        }
        
        return newUrl;
    }

    
}
