/*
 * Singleton HTTP helper. It either opens a GET response stream for a URL and query, or saves a
 * remote file into a directory and reports the outcome in a map. Both follow 3xx responses by
 * hand: they read the Location header and call themselves again. File saves lock the shared
 * instance, so only one runs at a time, and a local file whose size matches the server's content
 * length is kept instead of fetched again.
 */
package com.sohu.tv.news.ads.sdk.fetch;

import android.text.TextUtils;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.res.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloader {
	/**
	 * Created eagerly; downloadWithResult also locks on this object.
	 */
	private static FileDownloader instance = new FileDownloader();
	private final String tag = "DownloadThread";

	private FileDownloader() {
	}

	public static FileDownloader getInstance() {
		return instance;
	}

	/**
	 * get方式连接网络
	 * 
	 * @param urlStr
	 *            地址
	 * @param queryStr
	 *            参数
	 */
	public InputStream openStream(final String urlStr, final String queryStr) {
		InputStream is = null;
		String url = "";
		if (SdkUtils.isNotEmpty(queryStr)) {
			// The query goes after '?', and the listed space characters are then stripped from the
			// whole URL.
			url = (urlStr.concat("?").concat(queryStr)).replaceAll("　", "")
					.replaceAll(" ", "").replaceAll(" ", "");
		} else {
			url = urlStr.replace("　", "").replaceAll(" ", "")
					.replaceAll(" ", "");
		}

		Logger.log("Request Url=" + url);
		try {
			HttpGet request = new HttpGet(url);
			HttpParams httpParameters = request.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Const.TimeOut);
			// Const.TimeOut serves as both the connect and the read timeout.
			HttpConnectionParams.setSoTimeout(httpParameters, Const.TimeOut);
			HttpClient client = new DefaultHttpClient();
			Logger.log("Before response....");
			HttpResponse resp = client.execute(request);
			Logger.log("After response....");
			int code = resp.getStatusLine().getStatusCode();
			// Only a 2xx response yields a stream. Other codes, an exception, or a 3xx without
			// Location return null. On any code but 2xx this client is shut down, which releases
			// its connection.
			if (code < 200 || code >= 300) {
				client.getConnectionManager().shutdown();
			}
			// On 2xx the client stays open so the body can still be read, and closing the returned
			// stream is up to the caller.
			if (code >= 200 && code < 300) {
				is = resp.getEntity().getContent();
			} else if (code < 400 && code >= 300) {
				Header[] headers = resp.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					String redirectUrl = headers[0].getValue();
					Logger.log("redirectUrl=" + redirectUrl);
					// A blank Location returns null at once; otherwise the target is opened with
					// no query appended, and its result is returned.
					if (TextUtils.isEmpty(redirectUrl.trim()))
						return null;
					is = openStream( redirectUrl, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	public boolean downloadFile(final String url, File dir, String name) {
		// A missing status counts as failure, so an empty map, as from unwritable storage or an
		// early exception, gives false.
		Boolean status = (Boolean) downloadWithResult(url, dir, name).get("status");
		return status != null && status;
	}

	/**
	 * 下载文件
	 */
	public Map<String, Object> downloadWithResult(final String url, File dir,
			String name) {
		// A redirect recursion re-enters this monitor, which Java allows.
		synchronized (instance) {
			Map<String, Object> map = new HashMap<String, Object>();

			if (!SdkUtils.isExternalStorageWritable())
				return map;
			InputStream in = null;
			FileOutputStream out = null;
			Logger.log(tag, "开始下载==" + url);
			try {
				URL httpUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) httpUrl
						.openConnection();
				// Redirects are followed by hand below, so each hop passes the same checks.
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// Reading the length connects and fetches the headers; it is -1 when the server
				// sends no length.
				int length = conn.getContentLength();
				int code = conn.getResponseCode();
				Logger.log(tag, "网络文件大小==" + length);
				Logger.log(tag, "Code==" + code);
				if (code < 200 || code >= 300) {
					if (code < 400 && code >= 300) {
						String redirectUrl = conn.getHeaderField("Location");
						Logger.log(tag, "redirectUrl=" + redirectUrl);
						// The new hop returns its own map, which becomes this call's result.
						return downloadWithResult(redirectUrl, dir, name);
					} else {
						map.put("status", false);
						map.put("length", -1);
						return map;
					}
				}
				// Example: a Content-Length of 2048 with an existing 2048-byte file returns true
				// without downloading, while a 1000-byte file is deleted and fetched again. A zero
				// or unknown length gives false and -1.
				if (length > 0) {
					File targetFile = new File(dir, name);
					if (targetFile.exists()) {
						if (targetFile.length() == length) {
							Logger.log(tag, "本地已存在，退出下载");
							map.put("status", true);
							// Stored as a Long here and as an Integer after a download, so read it
							// as a Number.
							map.put("length", targetFile.length());
							return map;
						}
						targetFile.delete();
					}
					in = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					// Copies in 1 KB chunks to end of stream and closes both streams before
					// success is recorded.
					out = new FileOutputStream(targetFile);
					while ((len = in.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
					out.close();
					in.close();
					Logger.log(tag, "文件下载成功~~");
					map.put("status", true);
					map.put("length", length);
				} else {
					map.put("status", false);
					map.put("length", -1);
				}
			} catch (Exception e) {
				// The map is returned as filled so far, and the finally block still closes
				// whichever streams were opened.
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return map;
		}
	}
}
