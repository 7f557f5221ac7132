/*
 * Enumerates download task states, from waiting through paused, done, error and exception.
 */
package com.bosch.vdi.utils;

public enum TaskState {
	DOWNLOAD_WAITING, DOWNLOADING, DOWNLOAD_PAUSE, DOWNLOADED, DOWNLOAD_ERROR, DOWNLOAD_EXCEPTION
}
