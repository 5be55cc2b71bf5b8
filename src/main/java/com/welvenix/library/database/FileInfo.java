package com.welvenix.library.database;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvenix.library.base.BaseCommon;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A remote file and where its local copy lives.
 */
public class FileInfo implements Parcelable {

	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			return createItem(source.readString(), source.readString());
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	public String url;
	public String filePath;

	private FileInfo() {
	}

	/**
	 * The local copy goes in BaseCommon.getDataTempRootDirectory(), named after the url's last
	 * path segment, or a hash of the url when it has none. filePath stays null when the url is
	 * null or the directory has not been created yet.
	 */
	public static FileInfo createItem(String url) {
		String root = BaseCommon.getDataTempRootDirectory();
		String filePath = null;
		if (url != null && root != null) {
			String name = Uri.parse(url).getLastPathSegment();
			if (name == null || name.isEmpty())
				name = hash(url);
			filePath = root + "/" + name;
		}
		return createItem(url, filePath);
	}

	public static FileInfo createItem(String url, String filePath) {
		FileInfo item = new FileInfo();
		item.url = url;
		item.filePath = filePath;
		return item;
	}

	private static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest)
				builder.append(String.format("%02x", b));
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 is always available
			return Integer.toHexString(text.hashCode());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(filePath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
