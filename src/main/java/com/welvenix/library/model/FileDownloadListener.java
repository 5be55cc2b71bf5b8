package com.welvenix.library.model;

import com.welvenix.library.database.FileInfo;

/**
 * Told when an image download that BaseUICommon started for a view has ended.
 */
public interface FileDownloadListener {

	/**
	 * Called on the main thread. isSuccess is true when fileInfo's local file now exists.
	 */
	void onFileDownloaded(FileInfo fileInfo, boolean isSuccess);

}
