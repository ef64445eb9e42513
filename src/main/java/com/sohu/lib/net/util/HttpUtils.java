/*
 * Blocking HTTP helpers built on two stacks. doGet, doPost and getString go through one lazily
 * built, shared Apache HttpClient from getHttpClient, while getInternetResource goes through
 * HttpURLConnection via encodeUrl, openRangeConnection and openConnection. doRequest and
 * getInternetResource read the whole response body and report only an int outcome, whereas
 * getString returns the body text or null. Errors are logged and turned into return values, apart
 * from the NullPointerException openConnection raises for a null URL.
 */
package com.sohu.lib.net.util;

import android.os.Environment;

import com.sohu.lib.utils.LogUtils;
import com.sohu.lib.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * Created on first use by getHttpClient; all access goes through that synchronized method.
	 */
	private static HttpClient httpClient = null;
	/**
	 * Return codes of doRequest and getInternetResource; doRequest can also return an HTTP status
	 * other than 200 or 206, which callers must tell apart from these two.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;

	private HttpUtils() {
	}

	/**
	 * Runs one GET or POST and reports SUCCESS only after the whole body has been read. A status
	 * other than 200 or 206 is returned as it stands after draining the entity, and any exception
	 * gives FAIL. appendHeaders is copied and sent as a URL-encoded form body on POST, not as HTTP
	 * headers; on GET the entity is built but never attached.
	 */
	private static int doRequest(boolean isGet, String url, int startPos,
			List<NameValuePair> appendHeaders, boolean keepAlive) {
		long startRequest = System.currentTimeMillis();
		boolean success = false;
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		if (null != appendHeaders) {
			for (NameValuePair pair : appendHeaders) {
				headers.add(pair);
			}
		}
		InputStream ins = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(headers);
			HttpUriRequest request;
			if (isGet) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				request = post;
			}
			// A positive startPos asks to resume from that byte offset, e.g. 500 sends Range:
			// bytes=500-, which a server may answer with 206.
			if (startPos > 0) {
				request.setHeader("Range", "bytes=" + startPos + "-");
			}
			if (keepAlive) {
				request.setHeader("Connection", "Keep-Alive");
			}
			HttpResponse response = getHttpClient().execute(request);
			int resCode = response.getStatusLine().getStatusCode();
			LogUtils.d("HttpUtils", "resCode:" + resCode + ", ok:" + HttpURLConnection.HTTP_OK + ", pc:" +HttpURLConnection.HTTP_PARTIAL);
			if (resCode != HttpURLConnection.HTTP_OK
					&& resCode != HttpURLConnection.HTTP_PARTIAL) {
				// Draining the unused entity frees the pooled connection, and the pool holds only
				// two.
				EntityUtils.consumeQuietly(response.getEntity());
				return resCode;
			}
			
			ins = response.getEntity().getContent();
			byte[] buffer = new byte[1024];
			int len = 0;
			boolean emptyTest = false;
			boolean addDevice = StringUtils.isNotEmpty(url) && url.contains("/v4/chase/device/add.json");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is always read to the end even when it is not kept; only the add-device
			// body is buffered.
			while ((len = ins.read(buffer, 0, buffer.length)) != -1) {
				if (addDevice) {
					body.write(buffer, 0, len);
				}
			}
			// the add-device response, read whole, fails the request unless its result is SUCCESS
			if (addDevice) {
				JSONObject rootJson;
				try {
					// The bytes are decoded with the platform default charset. A body that is not
					// JSON, or whose data field is not a JSON object, lands in the catch and fails
					// the request, while a body with no data or no data.result still counts as
					// success.
					rootJson = new JSONObject(new String(body.toByteArray()));
					if (rootJson.has("data")) {
						JSONObject dataJson = new JSONObject(
								rootJson.optString("data"));
						if (dataJson.has("result")) {
							String result = dataJson.getString("result");
							LogUtils.d("HttpUtils","attention add device :::" + result);
							if (!"SUCCESS".equals(result)) {
								emptyTest = true;
							}
						}
					}
				} catch (Exception e) {
					emptyTest = true;
				}
			}
			if (!emptyTest) {
				success = true;
			}
		} catch (ConnectTimeoutException e) {
			LogUtils.e("HttpUtils", e.toString());
		} catch (UnsupportedEncodingException e) {
			LogUtils.e("HttpUtils", e.toString());
		} catch (ClientProtocolException e) {
			LogUtils.e("HttpUtils", e.toString());
		} catch (IOException e) {
			LogUtils.e("HttpUtils", e.toString());
		} catch (Exception e) {
			LogUtils.e("HttpUtils", e.toString());
		}finally {
			// Runs on every exit, including the early status-code return, where ins is still null
			// and nothing is closed.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					LogUtils.d("HttpUtils", e.toString());
				}
			}
		}

		LogUtils.d("HttpUtils",
				"execute elapsed " + (System.currentTimeMillis() - startRequest) + " ms");

		return success ? SUCCESS : FAIL;
	}

	/**
	 * Opens and connects a connection, returning null if opening or connecting fails. A start
	 * above 0 already sets RANGE to bytes=start- inside openConnection. Here a positive end
	 * replaces it with bytes=start-(end-3), e.g. start 0 and end 100 give bytes=0-97, while an end
	 * of 0 or less adds nothing.
	 */
	private static HttpURLConnection openRangeConnection(String urlStr,
			long start, long end) {
		HttpURLConnection urlConnection = null;
		urlConnection = openConnection(urlStr, start, null);
		if (urlConnection != null) {
			if (start >= 0) {
				if (end <= 0) {
					if (end > 0) {
						urlConnection.setRequestProperty("RANGE", "bytes="
								+ start + "-");
					}
				} else {
					urlConnection.setRequestProperty("RANGE", "bytes=" + start
							+ "-" + (end - 3));
				}
			}

			// connect
			boolean connect = true;
			// Connecting now turns a failure into a null return instead of an exception later at
			// getResponseCode.
			try {
				urlConnection.connect();
			} catch (Exception e) {
				LogUtils.d("HttpUtils", e.toString());
				connect = false;
			}
			if (!connect) {
				urlConnection = null;
			}
		}

		return urlConnection;
	}

	/**
	 * Builds the shared client once under the class lock: HTTP/1.1 with UTF-8, at most two pooled
	 * connections in total that threads can share, a 4 s wait to lease one, and 8 s connect and
	 * read timeouts. http and https use the library's plain and default SSL socket factories on
	 * ports 80 and 443.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (null == httpClient) {
			final HttpParams httpParams = new BasicHttpParams();

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			// Expect: 100-continue makes a POST send its headers first and wait for the server's
			// go-ahead before the body.
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");

			ConnManagerParams.setTimeout(httpParams, 4000);
			ConnManagerParams.setMaxTotalConnections(httpParams, 2);

			HttpConnectionParams.setConnectionTimeout(httpParams, 8 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 8 * 1000);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			httpClient = new DefaultHttpClient(manager, httpParams);
		}
		return httpClient;
	}

	public static int doGet(String url, int startPos, boolean keepAlive) {
		return doRequest(true, url, startPos, null, keepAlive);
	}

	public static int doPost(String url, int startPos,
			List<NameValuePair> appendHeaders, boolean keepAlive) {
		return doRequest(false, url, startPos, appendHeaders, keepAlive);
	}

	/**
	 * Parses url and rebuilds it with the multi-argument URI constructor, which percent-quotes
	 * characters that are illegal in each part, e.g. a space in the path becomes %20. If any step
	 * throws, the input is returned unchanged.
	 */
	public static String encodeUrl(final String url) {
		URL u = null;
		try {
			u = new URL(url);
			URI uri = null;
			uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
					u.getPort(), u.getPath(), u.getQuery(), u.getRef());
			u = uri.toURL();
		} catch (MalformedURLException e) {
			LogUtils.e(e);
		} catch (URISyntaxException e) {
			LogUtils.e(e);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return u != null ? u.toString() : url;
	}

	/**
	 * Gives a handle for a fixed file name in the external storage root, or null when storage is
	 * not mounted; the file is neither created nor checked here.
	 */
	public static File getFile() {
		File file = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			file = new File(sdDir, "valsaro_test_file.txt");
		}
		return file;
	}

	/**
	 * 获取httpurlconnection response
	 * 
	 * @return code 0 success or not modified, -1 fail
	 */
	public static int getInternetResource(String urlStr) {
		// With start and end both -1, no RANGE header is sent, so the whole resource is always
		// requested.
		int result = FAIL;
		long start = -1;
		long end = -1;
		String newUrl = encodeUrl(urlStr);

		HttpURLConnection urlConnection = null;
		urlConnection = openRangeConnection(newUrl, start, end);
		if (urlConnection == null) {
			return result;
		}

		InputStream in = null;
		try {
			// check response code
			boolean success = false;
			int resCode = urlConnection.getResponseCode();
			LogUtils.d("HttpUtils", "getInternetResource, rescode:" + resCode);
			if (resCode == HttpURLConnection.HTTP_OK
					|| resCode == HttpURLConnection.HTTP_PARTIAL) {
				success = true;
			}

			// Among failing statuses only 304 maps to SUCCESS; 404 and every other code leave
			// FAIL.
			if (!success) {
				LogUtils.d("HttpUtils", "fetchInternetResource  failed" + ", rescode = "
						+ resCode);
				urlConnection.disconnect();
				if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
					result = FAIL;
				} else if (resCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					result = SUCCESS;
				}
				return result;
			}

			in = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e) {
			LogUtils.d("HttpUtils", e.toString());
			urlConnection.disconnect();
			return result;
		}

		InputStream ins = in;

		// parse header fields
		long totalLen = -1;
		boolean chunked = false;

		totalLen = urlConnection.getContentLength();

		if (totalLen == -1) {
			chunked = "chunked".equalsIgnoreCase(urlConnection
					.getHeaderField("Transfer-Encoding"));
			if (chunked)
				urlConnection.getHeaderFieldInt("Accept-Length", -1);
		}

		// getInternetResource, fetch
		result = SUCCESS;

		// The body is read and thrown away; SUCCESS means the stream reached its end without an
		// IOException.
		byte[] buffer = new byte[1024];
		try {
			int numread = 0;
			while (true) {
				if (numread == -1) {
					break;
				}

				if ((numread = ins.read(buffer, 0, buffer.length)) != -1) {
					// A zero-byte read waits 10 ms before trying again; an interrupt during that
					// wait ends the loop, and the result stays SUCCESS.
					if (numread == 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			result = FAIL;
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
			}
		}

		urlConnection.disconnect();
		return result;
	}

	/**
	 * Fetches url with GET on the shared client and returns the body as text. It returns null when
	 * the status is not 200 or 206, the entity has no content stream, or a protocol or I/O error
	 * occurs. Characters are decoded with the platform default charset, not the charset the
	 * response declares.
	 */
	public static String getString(String url) {
		String result = null;

		String newUrl = encodeUrl(url);

		HttpResponse httpResponse;
		StringBuffer sb = new StringBuffer();
		int resCode;

		BufferedReader reader = null;
		try {
			HttpGet get = new HttpGet(newUrl);
			httpResponse = getHttpClient().execute(get);

			resCode = httpResponse.getStatusLine().getStatusCode();
			LogUtils.d("HttpUtils", "resCode:" + resCode + ", ok:" + HttpURLConnection.HTTP_OK + ", pc:" +HttpURLConnection.HTTP_PARTIAL);
			if (resCode != HttpURLConnection.HTTP_OK
					&& resCode != HttpURLConnection.HTTP_PARTIAL) {
				EntityUtils.consumeQuietly(httpResponse.getEntity());
				return result;
			}

			InputStream is = httpResponse.getEntity().getContent();

			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is));

				int len = 0;
				char[] chars = new char[1024];
				while ((len = reader.read(chars)) > 0) {
					sb.append(new String(chars, 0, len));
				}

				result = sb.toString();
			}

		} catch (ClientProtocolException e) {
			LogUtils.e(e);
			return result;
		} catch (IOException e) {
			LogUtils.e(e);
			return result;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}

		return result;
	}

	/**
	 * Creates a connection without connecting it and applies an optional HTTP proxy, a RANGE of
	 * bytes=pos- when pos is positive, an 8 s connect timeout and a 4 s read timeout. Any
	 * exception during setup is logged and gives null; only a null urlStr throws.
	 */
	public static HttpURLConnection openConnection(String urlStr, long pos,
			InetSocketAddress proxy) {
		if (urlStr == null) {
			throw new NullPointerException("parameter url is null!");
		}

		int retryCount = 0;
		HttpURLConnection urlConn = null;
		// retryCount starts at 0 and is incremented before the first try, so the condition fails
		// on the second pass and the body runs exactly once.
		while (retryCount <= 0 && urlConn == null) {
			retryCount++;
			try {
				URL url = new URL(urlStr);
				if (proxy == null) {
					urlConn = (HttpURLConnection) url.openConnection();
				} else {
					Proxy proxy1 = new Proxy(Proxy.Type.HTTP, proxy);
					urlConn = (HttpURLConnection) url.openConnection(proxy1);
					urlConn.setDoInput(true);
				}
				if (pos > 0) {
					urlConn.setRequestProperty("RANGE", "bytes=" + pos + "-");
				}
				urlConn.setConnectTimeout(4000 * 2);
				urlConn.setReadTimeout(4000);
			} catch (Exception e) {
				LogUtils.d("HttpUtils", e.toString());
				urlConn = null;
			}
		}

		return urlConn;
	}

	/**
	 * Shuts down the shared client's connection manager, closing its pooled connections.
	 */
	public static void shutdown() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
