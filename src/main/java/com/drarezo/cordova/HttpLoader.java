/*
 * Opens a URL connection for a Cordova resource URI and returns its stream, bare MIME type and
 * declared length as a read result, disconnecting only when opening the stream fails.
 */
package com.drarezo.cordova;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaResourceApi;

public class HttpLoader {
	public static CordovaResourceApi.OpenForReadResult load(Uri originalUri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(originalUri.toString()).openConnection();
		conn.setDoInput(true);
		String contentType = conn.getHeaderField("Content-Type");
		if (contentType != null) {
			// Drops parameters, so text/html; charset=utf-8 becomes text/html.
			contentType =  contentType.split(";")[0];
		}
		int length = conn.getContentLength();
		InputStream stream;
		try {
			stream = conn.getInputStream();
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}

		return new CordovaResourceApi.OpenForReadResult(originalUri, stream, contentType, length, null);
	}
}
