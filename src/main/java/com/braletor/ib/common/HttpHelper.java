/*
 * Sends HTTP GET and POST requests for the app and returns response bodies as strings, maps or raw
 * streams. Most requests share a static connection pool, parameter set and cookie string. Each
 * call builds a client chosen by the stored protocol setting. It then builds the request with
 * common headers, executes it and rejects any status other than 200. After that it saves the
 * server's cookies to the app properties and in memory, and decodes the body, unzipping gzip
 * responses. Because later requests read that cached cookie into their headers, a successful call
 * sets the session used by the calls after it.
 */
package com.braletor.ib.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.braletor.ib.util.ParserUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpHelper {
	public static final String UTF_8 = "UTF-8";

	/**
	 * Caps total pooled connections in the shared pool at 20.
	 */
	private static final int MAX_TOTAL = 20;
	private static final int TIMEOUT_CONNECTION = 60000;
	private static final int TIMEOUT_SOCKET = 60000;
	/**
	 * With a value of 1, get and post make one attempt only: the first IOException raises time to
	 * 1, 1 < 1 is false, so it is rethrown as a network error without sleeping.
	 */
	private static final int RETRY_TIME = 1;
	
	/**
	 * Cached Cookie header value; it is loaded lazily from app properties and replaced after each
	 * successful get or post that receives cookies.
	 */
	private static String appCookie;
	private static String appUserAgent;
	private static HttpHelper instance;
	private static ThreadSafeClientConnManager cm = null;
	private static HttpParams httpParams = null;
	public final static String ASC = "ascend";
	public final static String DESC = "descend";
	/**
	 * 获取httphelper实例
	 */
	private static synchronized void syncInit() {
		// Checked again under the class lock, so two threads passing the unlocked check in
		// getInstance still create one instance.
		if (instance==null) {
			instance = new HttpHelper();
		}
	}
	public static HttpHelper getInstance() {
		if (instance==null) {
			syncInit();
		}
		return instance;
	}
		/**
		 *  创建连接管理池
		 */
		static{
			// Runs once at class load. It builds the parameters and the pool that every plain-http
			// client shares, with 60 s connect and read timeouts and only the "http" scheme on
			// port 80.
			httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpParams.setParameter("http.connection.timeout", TIMEOUT_CONNECTION);
			httpParams.setParameter("http.socket.timeout", TIMEOUT_SOCKET);
			httpParams.setParameter("http.conn-manager.max-total", MAX_TOTAL);
			HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		}
	
	public static String getCookie() {
		// A null value means not yet loaded. A missing property is stored as "" so the property
		// lookup is not repeated.
		if (appCookie==null) {
			appCookie = LmspApplication.getInstance().getProperty("cookie");
			if (appCookie==null) {
				appCookie = "";
			}
		}
		return appCookie;
	}	
	
	private static String getUserAgent() {
		// Builds and caches a string of the form
		// OS/versionName_versionCode/Android/release/model/appId. An empty cached value is also
		// rebuilt.
		if (appUserAgent==null||appUserAgent.equals("")) {
			StringBuilder ua = new StringBuilder("OS");
			ua.append('/').append(LmspApplication.getInstance().getPackageInfo().versionName+"_"+LmspApplication.getInstance().getPackageInfo().versionCode);//app版本信息
			ua.append("/Android");//手机系统平台
			ua.append("/"+Build.VERSION.RELEASE);//手机系统版本
			ua.append("/"+Build.MODEL);//手机型号
			ua.append("/"+LmspApplication.getInstance().getAppId());//客户端唯一标识
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * 请求头
	 */
	private static Map<String,Object> getHttpHeader(Context context){
		Map<String,Object> headerParams = new HashMap<String, Object>();
		// Every request built through this map carries the configured host, keep-alive, the cached
		// cookie and a gzip-capable Accept-Encoding. getResponseBody relies on the gzip setting,
		// since it checks Content-Encoding.
		headerParams.put("Host", UrlConfig.getHost(context));
		headerParams.put("Connection", "Keep-Alive");
		headerParams.put("Cookie", getCookie());
		headerParams.put("Accept-Encoding", "gzip,deflate,sdch");
		return headerParams;
	}
	public static DefaultHttpClient getHttpClient(Context context) {
		String protocol = ConfigManager.getInstance(context).getSP().getString("protocol", "http://");
		if ("https://".equals(protocol)) {
			return getSSLHttpClient();
		}
		return getNomalHttpClient();
	}
	/**
	 * 生成普通http客户端
	 *
	 */
	private static DefaultHttpClient getNomalHttpClient() {
		// Wraps the shared pool and parameters, so all plain clients reuse the same connections
		// and limits.
		DefaultHttpClient httpClient  = new DefaultHttpClient(cm, httpParams);
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,TIMEOUT_SOCKET);
		return httpClient;
	}
	//获取https客户端
	private static DefaultHttpClient getSSLHttpClient(){

		DefaultHttpClient httpClient;
		try{
			// Unlike the plain client, each call creates its own connection manager, registering
			// both http:80 and https:443 with the default SSL socket factory. If any of this
			// throws, a default client is returned instead.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
			httpClient = new DefaultHttpClient(ccm, httpParams);

		}catch(Exception e){
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * 使用HttpPost方式提交参数
	 */
	private static HttpPost getHttpPost(Context context, String url, Map<String,Object> params){
		// A failure to encode the form is only printed, so the request may still be returned
		// without a body.
		HttpPost httpPost = new HttpPost(url);
		//设置请求头部
		Map<String,Object> headerMap = getHttpHeader(context);
		try {
			setHttpPostHeaderAndParams(httpPost, headerMap, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}
	/**
	 * 使用HttpGet方式提交参数
	 */
	private static HttpGet getHttpGet(Context context, String url, Map<String,Object> paramMap){
		// Parameters are carried in the query string, and the GET itself has no entity.
		String URL = _MakeURL(url, paramMap);
		HttpGet httpGet = new HttpGet(URL);
		//设置请求头部
		Map<String,Object> headerMap = getHttpHeader(context);
		try {
			setHttpGetHeaderAndParams(httpGet, headerMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpGet;
	}


	/**
	 * 使用NameValuePair对提交Post参数转换 转换后的URLEncodeEntity
	 * */
	private static HttpPost setHttpPostHeaderAndParams(HttpPost httpPost, Map<String,Object> headerMap, Map<String,Object> paramMap) throws UnsupportedEncodingException{

		if(headerMap!=null && !headerMap.isEmpty()){
			for(Entry<String,Object> me : headerMap.entrySet()){
				httpPost.addHeader(me.getKey(), me.getValue().toString());
			}
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(paramMap != null && !paramMap.isEmpty()){
			for (Entry<String, Object> param : paramMap.entrySet()) {
				// Each value is sent through toString. An empty or null map still yields an empty
				// UTF-8 form entity.
				nvps.add(new BasicNameValuePair(param.getKey(), param.getValue().toString()));
			}
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, UTF_8));
		return httpPost;
	}
	private static HttpGet setHttpGetHeaderAndParams(HttpGet httpGet, Map<String,Object> headerMap) throws UnsupportedEncodingException{
		if(headerMap!=null && !headerMap.isEmpty()){
			for(Entry<String,Object> me : headerMap.entrySet()){
				httpGet.addHeader(me.getKey(), me.getValue().toString());
			}
		}
		return httpGet;
	}	

	private static String _MakeURL(String p_url, Map<String,Object> params){
		StringBuilder url = new StringBuilder(p_url);
		if(url.indexOf("?")<0)
			url.append('?');
		for(String name : params.keySet()){
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(String.valueOf(params.get(name)));
		}
		return url.toString().replace("?&", "?");
	}
	
	public static Map<String, Object> invoke (Context context, String busiNo ,Map<String,Object> params) throws AppException{
		// A null map is replaced, but a non-null map is changed in place: the caller's map gains
		// the busiNo key.
		params = (params==null)?new HashMap<String, Object>():params;
		params.put("busiNo", busiNo);
		Map<String, Object> map = new HashMap<String, Object>();
		// The whole parameter map is serialised as one JSON string and sent as the single form
		// field "p" to the configured connect URL. The JSON reply is then parsed into a map.
		map.put("p", new JSONObject(params).toString());
		return ParserUtil.jsonStrToMap(post(context, UrlConfig.getConnectUrl(context), map));
	}
	
	public static String invokeStr(Context context, String busiNo ,Map<String,Object> params) throws AppException {
		params = (params==null)?new HashMap<String, Object>():params;
		params.put("busiNo", busiNo);
		Map<String, Object> map = new HashMap<String, Object>();
		// Same request as invoke, but the raw response text is returned without parsing.
		map.put("p", new JSONObject(params).toString());
		return post(context, UrlConfig.getConnectUrl(context), map);
	}

	/**
	 * get请求URL
	 */
	public static String get(Context context, String url,Map<String,Object> params) throws AppException{
		HttpGet httpGet = null;
		String responseBody = "";
		int time = 0;
		do{
			try {
				DefaultHttpClient httpClient = getHttpClient(context);
				httpGet = getHttpGet(context,url, params);
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status is turned into an application HTTP error before cookies are
				// read or the body is touched.
				if(statusCode != HttpStatus.SC_OK){
					throw AppException.http(statusCode);
				}

				// 获得cookie
				CookieStore cs = httpClient.getCookieStore();
				List<Cookie> cookies = cs.getCookies();
				//组装自定义Cookies
				String tmpCookies = getCookies(cookies);
				// An empty result means the store held no cookies, so the previous cookie is kept
				// rather than cleared.
				if (!tmpCookies.equals("")) {
					LmspApplication.getInstance().setProperty("cookie", tmpCookies);
					appCookie = tmpCookies;
				}

				// The body must be read here, before the finally block aborts the request and
				// releases its connection.
				responseBody = getResponseBody(response);
				break;
			} catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) { }
					continue;
				}
				Log.e("IOException", e.toString());
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				assert httpGet != null;
				httpGet.abort();
				httpGet = null;
			}
		} while(time < RETRY_TIME);
		return responseBody;
	}

	public static InputStream getInputStream(Context context, String url){

		InputStream in = null;
		// Unlike get and post, this adds none of the shared headers or cookie and does not check
		// the status code.
		HttpGet httpGet = new HttpGet();
		try {
			DefaultHttpClient httpClient = getHttpClient(context);
			HttpParams httpParameters = httpClient.getParams();
			// Sets shorter timeouts on the client's parameters for this download: 3 s to connect
			// and 5 s to read.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			httpGet.setHeader("Content-Type", "text/xml; charset=utf-8"); 
			httpGet.setURI(new URI(url));
			HttpResponse response = httpClient.execute(httpGet);
			in = response.getEntity().getContent();
		} catch (Exception e) {
			Log.e("IOException", e.toString());
			// 失败时释放连接；成功时连接随返回的流读完关闭而释放
			httpGet.abort();
		}
		return in;
	}

	/** 
	 * 从网络获取输入流 
	 */  
	public static InputStream loadFileFromURL(String url){
		// Uses a new default client outside the shared pool. The content stream is returned only
		// for status 200, and null is returned for any other status or any exception.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet methodGet = new HttpGet(
				url);
		try {
			HttpResponse response = httpClient.execute(methodGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				return entity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * post请求URL
	 */
	public static String post(Context context, String url, Map<String,Object> params) throws AppException {
		HttpPost httpPost = null;
		String responseBody = "";
		int time = 0;
		do{
			try {
				DefaultHttpClient httpClient = getHttpClient(context);
				httpPost = getHttpPost(context,url, params);
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				// Same flow as get: reject non-200, store cookies, read the body, then abort in
				// finally to free the connection.
				if(statusCode != HttpStatus.SC_OK){
					throw AppException.http(statusCode);
				}

				//获得cookie

				CookieStore cs = httpClient.getCookieStore();
				List<Cookie> cookies = cs.getCookies();
				//组装自定义Cookies
				String tmpCookies = getCookies(cookies);
				if (!tmpCookies.equals("")) {
					LmspApplication.getInstance().setProperty("cookie", tmpCookies);
					appCookie = tmpCookies;
				}

				responseBody = getResponseBody(response);
				break;
			} catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				assert httpPost != null;
				httpPost.abort();
				httpPost = null;
			}
		} while(time < RETRY_TIME);

		return responseBody;
	}

	/**
	 * 获取Cookie
	 */
	public static String getCookies(List<Cookie> cookies)
	{
		// Keys by cookie name, so when names repeat the last value seen wins, and HashMap gives no
		// fixed order.
		Map<String, String> map = new HashMap<>();
		for (Cookie c : cookies) {
			map.put(c.getName(), c.getValue());
		}
		// 按Cookie请求头的格式拼成 name=value; name2=value2，没有Cookie时返回空串，调用处据此保留已有的Cookie
		return TextUtils.join("; ", map.entrySet());
	}

	/**
	 * 获取返回参数数据
	 */
	private static String getResponseBody(HttpResponse hp) throws IOException {
		String responseBody;
		// The gzip path is taken only when Content-Encoding contains "gzip", in any case. Other
		// encodings are read as plain text.
		if (hp.getEntity().getContentEncoding() != null && hp.getEntity().getContentEncoding().getValue().toLowerCase().contains("gzip")) {
			InputStream is = hp.getEntity().getContent();
			GZIPInputStream ungzip = new GZIPInputStream(is);
			InputStreamReader reader = new InputStreamReader(ungzip, UTF_8);
			BufferedReader br = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			String temp = null;
			// readLine strips line terminators and nothing is added back, so multi-line bodies
			// arrive joined on one line.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			//关闭输入流
			reader.close();
			ungzip.close();
			responseBody = sb.toString();
			responseBody = new String(responseBody.getBytes(UTF_8), UTF_8);
		} else {
			//如果没有经过压缩的流数据
			HttpEntity entity = hp.getEntity();
			// UTF-8 is the fallback charset used when the entity declares none. consumeContent
			// then releases the entity's stream.
			responseBody = EntityUtils.toString(entity, UTF_8);
			if (entity != null) {
				entity.consumeContent();
			}
		}
		return responseBody;
	}
}
