package com.welvenix.library.model;

import android.content.Context;

import com.welvenix.library.database.FileInfo;
import com.welvenix.library.debug.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous file downloads; call only from a worker thread.
 */
public class FileDownloadHandler {

	private static final String TAG = "FileDownloadHandler";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * Fetches fileInfo.url to fileInfo.filePath unless that file is already there. The data goes
	 * to a temporary file that is renamed when complete, so a failed download leaves no partial
	 * file. Failures are only logged.
	 */
	public static void downloadImageFile(Context context, FileInfo fileInfo) {
		if (fileInfo == null || fileInfo.url == null || fileInfo.filePath == null) {
			LogUtils.logPrint(TAG, "nothing to download: " + (fileInfo == null ? null : fileInfo.url));
			return;
		}

		File target = new File(fileInfo.filePath);
		if (target.exists())
			return;

		File temp = null;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
				throw new IOException("cannot create " + parent);

			// A temp file of its own, so two downloads of one file never write into each other
			temp = File.createTempFile(target.getName(), ".tmp", parent);
			download(fileInfo.url, temp);
			if (!temp.renameTo(target))
				throw new IOException("cannot rename " + temp + " to " + target);
		} catch (IOException e) {
			LogUtils.logPrint(TAG, "download failed: " + fileInfo.url + " (" + e + ")");
			if (temp != null)
				temp.delete();
		}
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status);

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

}
