package com.bosch.vdi.blackBox;

/**
 * Uploads the black-box files that were kept while offline.
 */
public interface BlackBoxUploader {
	void uploadOffLineFile();
}
