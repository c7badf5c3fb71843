package com.sytenex;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Static, so this is shared by all instances. A failed request sets it to null.
	 */
	static String lastResponse = null;

	public String request(String url, int method) {
		return requestWithParams(url, method, null);
	}

	// method 2 sends a POST, method 1 a GET; on failure null is returned.
	public String requestWithParams(String url, int method,
			List<NameValuePair> nameValuePairs) {
		try {

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = null;

			// Any method value other than 1 or 2 sends nothing and returns null.
			if (method == 2) {
				HttpPost httpPost = new HttpPost(url);

				if (nameValuePairs != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
				response = client.execute(httpPost);

			} else if (method == 1) {

				if (nameValuePairs != null) {
					String queryString = URLEncodedUtils
							.format(nameValuePairs, "utf-8");
					// Parameters are appended UTF-8 encoded, so url must not already contain a
					// query string.
					url = url + "?" + queryString;
				}
				HttpGet httpGet = new HttpGet(url);
				response = client.execute(httpGet);

			}
			HttpEntity entity = response.getEntity();
			lastResponse = EntityUtils.toString(entity);

		} catch (Exception e) {
			lastResponse = null;
		}

		return lastResponse;
	}
}
