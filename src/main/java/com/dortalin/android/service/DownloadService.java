/*
 * Runs downloads through the system DownloadManager and keeps one Info per request in listInfo.
 * onCreate registers a completion receiver and an observer on the downloads table. Each of these,
 * and any start intent without full extras, re-queries every entry not yet installed. Each query
 * passes status and byte counts to the registered callbacks, and on success opens the package
 * installer for the file. Clients bind through DBinder to reach the instance and register
 * callbacks. onDestroy cancels unfinished downloads and unregisters what onCreate registered.
 */
package com.dortalin.android.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	DownloadManager downloadManager;
	List<Info> listInfo;
	/**
	 * The observer is registered for this URI and its descendants, so any change under it triggers
	 * a re-poll.
	 */
	Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	DownloadObserver downloadObserver;
	Receiver receiver;
	List<DownloadInterface> downloadInterfaceList;

	public DownloadService() {
		listInfo = new ArrayList<Info>();
		downloadInterfaceList = new ArrayList<DownloadInterface>();
	}

	/**
	 * 注册一个downloadService callback
	 * 
	 * @param cb
	 *            will callback info
	 */
	public void registerCallback(DownloadInterface cb) {
		// There is no duplicate check: a callback added twice is called twice per poll, and one
		// remove call drops only one occurrence.
		downloadInterfaceList.add(cb);
	}

	/**
	 * 撤消一个downloadService callback
	 * 
	 * @param cb
	 *            will callback info
	 */
	public void unregisterCallback(DownloadInterface cb) {
		downloadInterfaceList.remove(cb);
	}

	/**
	 * onBind returns this binder, so a bound client in the same process calls the service directly
	 * through getService.
	 */
	public class DBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * 下载信息数据类
	 * 
	 */
	public class Info {
		/**
		 * DownloadManager id from request; -1 if no URL was given.
		 */
		private long id;
		private long appid;
		private String url;
		private String title;
		/**
		 * Set once the download succeeds and the installer is opened; every poll and onDestroy's
		 * cleanup skip entries where it is true.
		 */
		private boolean install;

		public Info(long id, long appid, String url, String title) {
			this.id = id;
			this.setAppid(appid);
			this.setUrl(url);
			this.setTitle(title);
			this.install = false;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public long getAppid() {
			return appid;
		}

		public void setAppid(long appid) {
			this.appid = appid;
		}
	}

	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// The broadcast's download id is not read, so every pending entry is re-queried on
				// any completion.
				for (Info info : listInfo) {
					if (!info.install) {
						queryDownloadStatus(info);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new DBinder();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		receiver = new Receiver();
		registerReceiver(receiver, filter);

		downloadObserver = new DownloadObserver(new Handler());
		getContentResolver().registerContentObserver(CONTENT_URI, true,
				downloadObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("url");
			String title = intent.getStringExtra("title");
			// The extra must be stored as an int; a long or missing extra yields -1, and the
			// intent is then treated as a re-poll request.
			long appid = intent.getIntExtra("appId", -1);

			// All three extras are needed to start a download; otherwise the intent only refreshes
			// the status of pending entries.
			if (url != null && title != null && appid != -1) {
				Info info = new Info(request(url, title), appid, url, title);
				listInfo.add(info);
			} else {
				for (Info info : listInfo) {
					if (!info.install)
						queryDownloadStatus(info);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		// Removing an unfinished download cancels it in DownloadManager; installed entries keep
		// their files.
		for (Info info : listInfo) {
			if (!info.install)
				downloadManager.remove(info.id);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
			downloadObserver = null;
		}
		super.onDestroy();
	}

	/**
	 * 请求下载
	 * 
	 * @param res
	 *            apk在网络上的路径
	 * @param title
	 *            在软件管理界面上所要显示的title
	 */
	@SuppressLint("NewApi")
	public long request(String res, String title) {
		long id = -1;
		if (res != null) {
			Uri uri = Uri.parse(res);
			DownloadManager.Request down = new DownloadManager.Request(uri);
			down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			down.setTitle(title);
			down.setVisibleInDownloadsUi(true);
			// The file name is the text after the last '/', e.g. "a/b/app.apk" gives "app.apk",
			// saved under the app's external "apk" directory.
			down.setDestinationInExternalFilesDir(this, "apk",
					res.substring(res.lastIndexOf("/") + 1));
			id = downloadManager.enqueue(down);
		}
		return id;
	}

	@SuppressLint("NewApi")
	private void queryDownloadStatus(Info info) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(info.id);
		Cursor c = downloadManager.query(query);

		// The id filter matches at most one row, so only the first row is read.
		if (c.moveToFirst() && c != null) {
			int status = c
					.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
			int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
			int fileSizeIdx = c
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int bytesDLIdx = c
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

			String title = c.getString(titleIdx);
			int fileSize = c.getInt(fileSizeIdx);
			int bytesDL = c.getInt(bytesDLIdx);

			int reason = c.getInt(reasonIdx);
			StringBuilder sb = new StringBuilder();
			sb.append(title).append("\n");

			// Integer percent, truncated: 512 of 2048 bytes gives 25%; a zero total size falls
			// back to 0%.
			if (fileSize != 0) {
				sb.append(bytesDL * 100 / fileSize + "%");
			} else {
				sb.append("0" + "%");
			}

			// Callbacks get the raw status and byte counts, not the percentage, on every poll,
			// including repeats of the same state.
			for (DownloadInterface downloadinterface : downloadInterfaceList) {
				downloadinterface.callback(info, status, bytesDL, fileSize);
			}

			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				// The flag makes the installer open once per entry, even when several polls see
				// STATUS_SUCCESSFUL.
				if (!info.install) {
					info.install = true;
					String fileStr = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					// Keeps the path from its first '/', so an absolute path passes through
					// unchanged.
					openApkFile(this, fileStr.substring(fileStr.indexOf("/")));
				}
				break;
			case DownloadManager.STATUS_FAILED:
				// The entry stays in listInfo with install false, so later polls find no row and
				// take the failure branch below.
				downloadManager.remove(info.id);
				break;
			default :
				break;
			}
		} else {
			// No row for the id, e.g. after removal, is reported as STATUS_FAILED with zero bytes.
			for (DownloadInterface downloadinterface : downloadInterfaceList) {
				downloadinterface.callback(info, DownloadManager.STATUS_FAILED,
						0, 0);
			}
		}
		c.close();
	}

	/**
	 * Does nothing when the path is null or the file is absent. NEW_TASK is needed because the
	 * caller may be a service, not an activity.
	 */
	public static void openApkFile(Context context, String fileStr) {
		if (fileStr != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File file = new File(fileStr);
			if (file.exists()) { // 判断下载的文件是否存在！
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Built in onCreate with a Handler on the service's main thread, so onChange runs there and
	 * re-polls all pending entries.
	 */
	class DownloadObserver extends ContentObserver {

		public DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			for (Info info : listInfo) {
				if (!info.install)
					queryDownloadStatus(info);
			}
		}
	}
}
