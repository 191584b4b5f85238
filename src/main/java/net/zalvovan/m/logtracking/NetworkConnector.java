/*
 * Builds and runs Apache HttpClient requests on top of HttpConnector, whose url, method, encoding,
 * headers and timeouts it reads. execute(Map) sends the params as a form, picking the request type
 * by method name. executeByGzip posts only the "body" param compressed with gzip and returns the
 * response text. execute(String) encrypts the body with the CipherOption given through
 * setCipherOption and sends it as text/plain. Each call makes a new NMHttpClient and stores its
 * request in the request field, replacing the one from the call before.
 */
package net.zalvovan.m.logtracking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.NMHttpClient;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkConnector extends HttpConnector {
    
    /**
     * Replaced by every execute call, so it only holds the most recent request.
     */
    protected HttpUriRequest request = null;
    
    /**
     * Read only by execute(String) and only when the body is not empty; it must be set before such
     * a call.
     */
    private CipherOption cipherOption = null;
    
    public NetworkConnector(String url) {
        super(url);
    }
    
    public NetworkConnector(String url, String method) {
        super(url, method);
    }
    
    public NetworkConnector(String url, String method, String encoding) {
        super(url, method, encoding);
    }
    
    public void setCipherOption(CipherOption cipherOption) {
        this.cipherOption = cipherOption;
    }
    
    @Override
    public HttpResponse execute(Map<String, String> params) throws ClientProtocolException, IOException {
        
        // A fresh client per call, with timeouts taken from the inherited fields.
        DefaultHttpClient httpClient = new NMHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, this.soTimeout);

        // POST and GET are built by the inherited make* helpers; the other methods are built
        // inline below.
        if (method.equals("POST")) {
            request = makeHttpPostRequest(params);
        } 
        else if (method.equals("GET")) {
            request = makeHttpGetRequest(params);
        } 
        else if (method.equals("PUT")) {
            request = new HttpPut(url);
            // PUT and DELETE send the params as a URL-encoded form in the inherited encoding.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(params), encoding);
            ((HttpPut) request).setEntity(entity);
        } 
        else if (method.equals("DELETE")) {
            request = new HttpDeleteWithBody(url);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(params), encoding);
            ((HttpDeleteWithBody) request).setEntity(entity);
        }
        else if (method.equals("HEAD")) {
            request = new HttpHead(url);
        }
        else if (method.equals("OPTIONS")) {
            request = new HttpOptions(url);
        }
        else if (method.equals("TRACE")) {
            request = new HttpTrace(url);
        }
        else {
            // An unrecognised method name falls back to a GET built from the params.
            request = makeHttpGetRequest(params);
        }
        
        // Only for methods other than POST and GET are the inherited headers copied here, and each
        // value of a multi-valued name is added as its own header.
        if(!method.equals("POST") && !method.equals("GET")) {
            Set<String> keys = headers.keySet();
            for(String key : keys) {            
                List<String> values = headers.get(key);
                for(String value : values) {
                    this.request.addHeader(key, value);
                }
            }
        }
        
        // The response is returned unread, so the caller has to consume its entity.
        HttpResponse response = httpClient.execute(this.request);
        return response;
    }
    
    public String executeByGzip(Map<String, String> params) throws ClientProtocolException, IOException {      
        
        DefaultHttpClient httpClient = new NMHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, this.soTimeout);

        // Only the "body" entry is sent and the other params are ignored; a missing entry is sent
        // as "body=null".
        String strSource = "body=" + params.get("body");        
        ByteArrayEntity entity = new ByteArrayEntity(encodeToGZip(strSource));

        // The null check runs after compression, so the payload is built even when this throws.
        if(url == null) 
            throw new ClientProtocolException("url is null");
        
        this.request = new HttpPost(url); 
        ((HttpPost)this.request).setEntity(entity);
        
        // These three fixed headers are the only ones sent; the inherited headers map is not
        // applied.
        this.request.addHeader("Content-Encoding", "gzip");      
        this.request.addHeader("Charset", "UTF-8");    
        this.request.addHeader("Content-type", "application/octet-stream");

        String responseData = "" ;
        try {
            HttpResponse response = httpClient.execute(this.request);
            responseData = EntityUtils.toString(response.getEntity(), "UTF-8");
        }
        finally {
            // The connection manager is shut down whether the request or the read succeeds or
            // throws.
            httpClient.getConnectionManager().shutdown();
        }
        
        return responseData;

    }
    
    /**
     * gzos is closed before toByteArray so that the gzip trailer is written; reading earlier would
     * return a truncated stream.
     */
    private byte[] encodeToGZip(String strSource) {
        
        GZIPOutputStream gzos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(strSource.getBytes("UTF-8"));
        }        
        catch (UnsupportedEncodingException e)
        {
            // After a write failure the bytes written so far, possibly none, are still returned.
            e.printStackTrace();
        }
        
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        finally {
            
            if (gzos != null)
            try { gzos.close(); } catch (IOException ignored) {  }
        }
        
        return baos.toByteArray();
    }
    
    /* 
     * 본문을 암호화하여 text/plain으로 전송한다.
     */    
    public HttpResponse execute(String body) throws ClientProtocolException, IOException {
        
        DefaultHttpClient httpClient = new NMHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, this.soTimeout);
        
        // An empty body skips encryption and is sent as an empty entity.
        if(body.length() > 0)
        {
            try {
                body = net.zalvovan.m.crypto.SimpleCrypto.encrypt(body, this.cipherOption);                
            }
            catch (Exception e){
                // Any encryption error is rethrown as an IOException that keeps the cause.
                throw new IOException("body encryption failed", e);
            }
        }
        
        StringEntity entity = new StringEntity(body);
        
        // GET, HEAD, OPTIONS, TRACE and unknown methods build no entity, so the encrypted body is
        // not sent for them.
        if (method.equals("POST")) {
            this.request = new HttpPost(url);
            ((HttpPost) request).setEntity(entity);
        }
        else if (method.equals("GET")) {
            this.request = new HttpGet(url);
        }
        else if (method.equals("PUT")) {
            this.request = new HttpPut(url);
            ((HttpPut) request).setEntity(entity);
        }
        else if (method.equals("DELETE")) {
            this.request = new HttpDeleteWithBody(url);
            ((HttpDeleteWithBody) request).setEntity(entity);
        }
        else if (method.equals("HEAD")) {
            request = new HttpHead(url);
        }
        else if (method.equals("OPTIONS")) {
            request = new HttpOptions(url);
        }
        else if (method.equals("TRACE")) {
            request = new HttpTrace(url);
        }
        else {
            this.request = new HttpGet(url);
        }
        
        // Only headers whose name contains "Cookie" (case-sensitive), such as "Cookie" or
        // "Set-Cookie", are copied onto the request.
        Set<String> keys = headers.keySet();
        for(String key : keys) {            
            List<String> values = headers.get(key);
            for(String value : values) {
                if(key.contains("Cookie")) {
                    this.request.addHeader(key, value);
                }
            }
        }
        // setHeader replaces any earlier Content-type, so the request always goes out as
        // text/plain.
        this.request.setHeader("Content-type", "text/plain");        
        
        // As in execute(Map), the response is returned unread, and the client's connection manager
        // is not shut down here.
        HttpResponse response = httpClient.execute(this.request);
        return response;
    }

}
