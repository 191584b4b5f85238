package net.zalvovan.m.platform.banner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.zalvovan.m.common.XMLParser;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BannerHttpConnector {
	private HttpClient client;
	private String result;

	private int reconnectCount = 3;
	private int timeout = 1000;

	private String url = "";
	ResponseHandler reshandler = new BasicResponseHandler();

	private Map<String, String> entity = new HashMap<String, String>();
	private Map<String, String> header = new HashMap<String, String>();

	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	/**
	 * 생성자
	 */
	public BannerHttpConnector() {

	}

	/**
	 * 생성자
	 */
	public BannerHttpConnector(String g_url) {
		url = g_url;
	}

	/**
	 * URL을 설정해주는 함수
	 * 
	 * @param g_url
	 *            URL이 담긴 String
	 */
	public void setUrl(String g_url) {
		url = g_url;
	}

	/**
	 * 서버 호출에 대한 응답을 기다리는 시간을 설정해주는 함수
	 * 
	 * @param mil_sec
	 *            밀리 초 단위
	 */
	public void setTimeout(int mil_sec) {
		timeout = mil_sec;
	}

	/**
	 * 재접속 회수를 설정하는 함수
	 * 
	 * @param count
	 */
	public void setReconnectCount(int count) {
		reconnectCount = count;
	}

	/**
	 * 서버에 데이터를 전송하기위한 함수
	 * 
	 * @param id
	 * @param value
	 */
	public void addEntity(String id, String value) {
		entity.put(id, value);
	}

	/**
	 * 추가 헤더 정보를 위한 함수
	 * 
	 * @param id
	 * @param value
	 */
	public void addHeader(String id, String value) {
		header.put(id, value);
	}

	/**
	 * XML 형식의 서버로 부터 받아온 문자열을 반환하는 함수
	 * 
	 * @return
	 */
	public String getXmlString() {
		return result;
	}

	/**
	 * XML을 Element로 변환하여 반환하는 함수
	 * 
	 * @return
	 * @throws Exception
	 */
	public XMLParser.Element getXmlElements() throws Exception {
		XMLParser xmlParser = new XMLParser();
		XMLParser.Element elements = xmlParser.parse(result);

		return elements;
	}

	/**
	 * Sends a GET with a fresh client that ignores timeout, reconnectCount and the added headers
	 * and entities; any exception yields FAIL, and an empty body also counts as FAIL.
	 */
	public int sendDataGet() {
		int result_code = FAIL;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			// BasicResponseHandler throws on a status of 300 or above, so only a 2xx body reaches
			// result.
			result = (String) httpClient.execute(get, reshandler);

			if (result.length() > 0) {
				result_code = SUCCESS;
			} else {
				result_code = FAIL;
			}
		} catch (Exception ex) {
			;
		}
		return result_code;
	}

	/**
	 * 서버에 전송하기 위한함수
	 * 
	 * @return 수신 여부 성공, 실패로 나뉨
	 */
	public int sendData() {
		HttpPost post = makeHttpPost();
		client = new DefaultHttpClient();

		HttpParams params = client.getParams();
		// The same timeout covers connecting, waiting for data and waiting for a pooled
		// connection; the default of 1000 means each attempt may wait about a second per phase.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		ConnManagerParams.setTimeout(params, timeout);

		// Cleared first so getXmlString never returns the previous call's reply after a failed or
		// empty attempt.
		result = "";

		// 빈 응답이면 재접속 회수만큼 다시 시도한다
		for (int i = 0; i < reconnectCount; ++i) {
			try {
				result = (String) client.execute(post, reshandler);

				if (result.length() > 0) {
					return SUCCESS;
				}
			} catch (Exception ex) {
				// An exception ends the loop at once without retrying, unlike an empty reply.
				return FAIL;
			}
		}

		return FAIL;
	}

	/**
	 * HttpPost를 생성 해주는 함수
	 * 
	 * @return
	 */
	private HttpPost makeHttpPost() {
		HttpPost post = new HttpPost(url);
		Vector<BasicNameValuePair> nameValue = new Vector<BasicNameValuePair>();

		// Entity를 변환
		Set<String> keys = entity.keySet();
		for (String key : keys) {
			nameValue.add(new BasicNameValuePair(key, entity.get(key)));
		}

		// 추가 헤더를 변환
		Set<String> header_keys = header.keySet();
		for (String key : header_keys) {
			post.addHeader(key, header.get(key));
		}

		// Post생성
		post.setEntity(makeEntity(nameValue));

		return post;
	}

	/**
	 * 엔티티를 만들어 주는 함수
	 * 
	 * @param nameValue
	 *            변환할 이름 값
	 * @return 생성된 엔티티
	 */
	private HttpEntity makeEntity(Vector<BasicNameValuePair> nameValue) {
		HttpEntity result = null;

		try {
			// If the charset is rejected this stays null and the POST goes out with no body.
			result = new UrlEncodedFormEntity(nameValue, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

}
