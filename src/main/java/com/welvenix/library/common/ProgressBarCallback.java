package com.welvenix.library.common;

/**
 * Lets a caller show its own progress bar while BaseUICommon downloads an image.
 */
public interface ProgressBarCallback {

	/**
	 * Called on the main thread: true when a download starts, false when it has ended (whether or
	 * not it succeeded). A cached image needs no download, so it causes no call.
	 */
	void setProgressBarVisible(boolean isVisible);

}
