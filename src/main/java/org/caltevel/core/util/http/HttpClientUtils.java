/*
 * Sends GET and POST requests with Apache HttpClient. Parameters become query text for GET or a
 * UTF-8 form body for POST, and headers are set one by one. execute returns the status code
 * together with the whole body read as UTF-8. Each call builds and closes its own client, so no
 * connection is reused between calls. Error statuses are returned, not thrown; only I/O failures
 * become an IllegalStateException.
 */
package org.caltevel.core.util.http;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具，UTF-8编码；值为null的参数不发送，网络异常以非受检异常抛出
 */
public class HttpClientUtils {

	public static HttpClientResult doGet(String url, Map<String, String> headers, Map<String, String> params) {
		try {
			// Parameters are appended to any query already in url. A malformed url is rethrown as
			// IllegalArgumentException.
			URIBuilder builder = new URIBuilder(url).setCharset(StandardCharsets.UTF_8);
			builder.addParameters(toPairs(params));
			return execute(new HttpGet(builder.build()), headers);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static HttpClientResult doPost(String url, Map<String, String> headers, Map<String, String> params) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(toPairs(params), StandardCharsets.UTF_8));
		return execute(httpPost, headers);
	}

	private static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with null values are dropped, so {a=1, b=null} sends only a=1. A null
				// params map gives an empty list.
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		}
		return pairs;
	}

	private static HttpClientResult execute(HttpRequestBase request, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// setHeader replaces any earlier header of the same name on this request.
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(request)) {
			// A response with no entity gives an empty body string rather than null.
			String content = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return new HttpClientResult(response.getStatusLine().getStatusCode(), content);
		} catch (IOException e) {
			throw new IllegalStateException("请求失败：" + request.getURI(), e);
		}
	}
}
