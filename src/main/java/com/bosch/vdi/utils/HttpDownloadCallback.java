/*
 * Callback receiving progress as a completed count and a total count.
 */
package com.bosch.vdi.utils;

public interface HttpDownloadCallback {
	void execute(long completeCount, long totalCount);
}
