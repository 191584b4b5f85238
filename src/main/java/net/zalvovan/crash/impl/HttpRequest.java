/*
 * Builds asynchronous OkHttp requests from a url, an HTTP method and a header map kept on the
 * instance, and reports results to a ResultListener as a CrashResult plus response headers and
 * body text. Callers pick url and method through a constructor, may add headers, then call send,
 * sendJson or sendParams. These check the url, copy the headers onto a Request.Builder, choose the
 * body by method and pass the request to enqueue. enqueue gives each request its own client and a
 * ResponseCallback, which delivers the result later. An empty url or an unmatched method is
 * reported at once with code 65538.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class HttpRequest {

    public static final String METHOD_GET    = "GET";
    public static final String METHOD_POST   = "POST";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_PUT    = "PUT";
    /**
     * POST is the method used when a constructor is given none.
     */
    public static final String DEFAULT_METHOD = METHOD_POST;

    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Shared by every send on this instance, so entries added here stay for later requests,
     * including the one send adds itself; applyHeaders casts keys and values to String.
     */
    protected Map headers = new HashMap();
    protected String url;
    protected String method;
    protected String charset;
    protected long connectTimeoutMillis;
    protected long readTimeoutMillis;

    public HttpRequest(String url){
        configure(url, DEFAULT_METHOD, CHARSET_UTF8, null);
    }
    public HttpRequest(String url, String method){
        configure(url, method, CHARSET_UTF8, null);
    }
    public HttpRequest(String url, String method, String charset){
        configure(url, method, charset, null);
    }
    public HttpRequest(String url, String method, Map headers){
        configure(url, method, CHARSET_UTF8, headers);
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Wraps the bytes as an application/json body in UTF-8 and hands it to send; a null body sends
     * nothing and the listener is never called.
     */
    public void sendJson(byte[] body,ResultListener listener) {

        if(body != null) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody jsonBody = RequestBody.create(JSON, body);
            send(jsonBody, listener);
        }
    }

    /**
     * The listener must not be null here, because the empty-url and wrong-method paths call it
     * directly; results for an enqueued request arrive later through ResponseCallback.
     */
    public void send(RequestBody body, ResultListener listener) {

        if (TextUtils.isEmpty(url)) {
            listener.onResult(new CrashResult(65538, "url is null or empty"), null, null);
            return;
        }

        Request.Builder builder = new Request.Builder();

        // Stored in the shared map, so this header is also applied by later sendParams calls on
        // the same instance.
        putHeader("Content-Encoding","gzip");
        applyHeaders(builder);

        // A switch on a null String throws NullPointerException, and only the four exact
        // upper-case names match a case.
        switch (method) {
            case METHOD_GET: {
                // GET ignores the body argument.
                Request request = builder.url(url).build();
                enqueue(request, listener);
            }
            break;
            case METHOD_PUT:
            case METHOD_POST:
            case METHOD_DELETE: {

                // PUT, POST and DELETE all carry the given body.
                builder.method(method, body);
                Request request = builder.url(url).build();
                enqueue(request, listener);
            }
            break;
            default: {
                String msg = "wrong method :  " + method;
                Logger.e(msg);
                listener.onResult(new CrashResult(65538, msg), null, null);
            }
        }
    }

    /**
     * Unlike send, a null listener is tolerated for local errors, and ResponseCallback then skips
     * the callback for the enqueued request.
     */
    public void sendParams(Map params, ResultListener listener) {

        if (TextUtils.isEmpty(url)) {
            if(listener != null)
                listener.onResult(new CrashResult(65538, "url is null or empty"), null, null);
            return;
        }

        Request.Builder builder = new Request.Builder();
        applyHeaders(builder);
        switch (method) {
            case METHOD_GET: {
                // Changes this.url itself, so a second GET on the same instance appends the
                // parameters again.
                appendQuery(params);
                Request request = builder.url(url).build();
                enqueue(request, listener);
            }
            break;
            case METHOD_PUT:
            case METHOD_POST:
            case METHOD_DELETE: {
                // With null params no body is set and the builder keeps its default method, GET.
                setFormBody(method, builder, params);
                Request request = builder.url(url).build();
                enqueue(request, listener);
            }
            break;
            default: {
                String msg = "wrong method :  " + method;
                Logger.e(msg);
                if(listener != null)
                    listener.onResult(new CrashResult(65538, msg), null, null);
            }
        }
    }
    private void applyTimeouts(OkHttpClient client)
    {
        if (client == null)
        {
            Logger.e("okHttpClient is null");
            return;
        }
        // Connect, read and write each get a fixed limit of 15000 ms.
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(15000, TimeUnit.MILLISECONDS);
    }

    private void enqueue(Request request, Object listener) {

        // A fresh client is built per request, so these timeouts apply to this request only.
        final OkHttpClient okHttpClient_ = new OkHttpClient();
        applyTimeouts(okHttpClient_);

        ResponseCallback responseCallback = new ResponseCallback(this, listener);

        Call newCall = okHttpClient_.newCall(request);
        // Returns at once; OkHttp calls responseCallback on one of its own threads when the
        // response or failure arrives.
        newCall.enqueue(responseCallback);
    }

    protected void configure(String url, String method, String charset, Map headers){
        this.url = url;
        this.method = method;
        this.charset = charset;
    }

    protected void appendQuery(Map params){

        if (params == null) return;

        Set set = params.keySet();
        for (Object o : set) {
            String key = (String) o;
            Object objValue = params.get(key);
            String value = objValue instanceof String ? (String) objValue : String.valueOf(objValue);
            if (!this.url.contains("?")) {
                this.url += "?" + key + "=" + value;
            } else {
                this.url += "&" + key + "=" + value;
            }
        }
    }

    /**
     * Form-encodes every entry and sets the result as the body of the given method; non-String
     * values become text through String.valueOf.
     */
    private void setFormBody(String method, Request.Builder builder, Map params){
        if (params == null) return;

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        Set set = params.keySet();
        for (Object o : set) {
            String key = (String) o;
            Object objValue = params.get(key);
            String value = objValue instanceof String ? (String) objValue : String.valueOf(objValue);
            formEncodingBuilder.add(key, value);
        }
        builder.method(method, formEncodingBuilder.build());
    }

    /**
     * Entries whose value is null or empty are skipped, so storing "" under a name leaves that
     * header off the request.
     */
    protected void applyHeaders(Request.Builder builder){
        for (Object o : this.headers.keySet()) {
            String key = (String) o;
            String value = (String) this.headers.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            builder.addHeader(key, value);
        }
    }
}
