/*
 * Sends GET and form-encoded POST requests with Apache HttpClient and returns the response body as
 * a string. Each call builds a new DefaultHttpClient, so no connections or cookies carry over
 * between calls. GET returns null on any failure and can show a toast; POST returns "" on an
 * exception and "error:posterror" on a non-200 status, so callers must check for these values
 * before using the body.
 */
package com.soldalin.miss.helper;

import android.app.Activity;
import android.content.Context;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
 * HttpClient get post 
 */
public class HttpHelper {
	static String tag="HttpClientUti";
	private Class<?> toActivityclass;
	private Context context;

	public HttpHelper(Context context,Class<?> toclass) {
		this.context = context;
		this.toActivityclass=toclass;
	}

	/**
	 * get:默认网络失败没有提示
	 * 
	 * @param url
	 * @return
	 * 返回null前处理，字符串避免空指针
	 */
	public String get(String url) {
		// Passes a null activity, so a failed request shows no toast.
		return get(url, null);
	}

	/**
	 * get:显示网络失败提示
	 * 
	 * @param url
	 * @param activity
	 */
	public String get(String url, final Activity activity) {
		HttpResponse response;
		// Stays null if building the URI, executing or reading throws, so callers must check for
		// null.
		String getVal=null;
		try {
			/* 建立HTTPGet对象 */
			HttpClient client=new DefaultHttpClient();
			HttpGet get = new HttpGet();
			get.setURI(new URI(url));
			 response = client.execute(get);
			 // The body is read as UTF-8 whatever the status code, so an error page is returned
			 // like a normal body.
			 getVal = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			YLogHelper.i(tag, url + "\r\nget succ:\r\n" + getVal );
		} catch (Exception e) {
			// The toast goes through runOnUiThread, so it works when this runs on a worker thread.
			if (activity != null) {
				UtilityHelper.showToast(activity,  "请求失败，请检查网络");
			}
		}
		return getVal;

	}

	/**
	 * post:方法
	 * 
	 * @param params 
	 * @param url
	 * @return "" 需要前端处理,这里对返回的字符串进行预判断空字符串，避免空指针
	 * 				error：posterror 特殊字符串需要在前端进行预判
	 */
	public  String post(List<NameValuePair> params, String url) {
		// Returned unchanged when encoding, sending or reading throws.
		String re = "";
		HttpClient client=new DefaultHttpClient();
		/* 建立HTTPPost对象 */
		HttpPost post = new HttpPost(url);
		/* 添加请求参数到请求对象 */
		
		try {
			// Parameters are sent as a UTF-8 URL-encoded form body.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			
			/* 发送请求并等待响应 */
			HttpResponse res = client.execute(post);
			/* 若状态码为200 ok */
			int statuscode = res.getStatusLine().getStatusCode();
			if (statuscode == 200) {
				/* 读返回数据 */
				HttpEntity entity = res.getEntity();
				// The charset comes from the response's Content-Type header.
				String charset = EntityUtils.getContentCharSet(entity);
				re = EntityUtils.toString(entity, charset);
			} else {
				// A fixed marker string instead of the body, so callers can tell a non-200 reply
				// from an empty one.
				re= "error:posterror";
				YLogHelper.e(tag,"\r\n返回错误码:" + url + "\r\n" + statuscode
						+ "\r\n" );
			}
		} catch (Exception e) {
			YLogHelper.e(tag, "\r\n post url httperror:"+ url + "\r\n" + e.getMessage() + "\r\n" );
		}
		return re;
	}
	
}
