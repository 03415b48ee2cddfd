/*
 * Callback contract through which the download service reports an entry's status and byte counts.
 */
package com.dortalin.android.service;

public interface DownloadInterface {
	void callback(DownloadService.Info info, int downloadStatus, int downloadProgress, int fileMax);
}
