/*
 * Checks the settings screen and the download service under Robolectric: the version hint, three
 * outcomes of the update check, clearing the image cache, and that a download status query closes
 * its cursor. The update check is steered by changing the server's latest version and the emulated
 * external storage state between clicks. A shadow of DownloadManager records each queried cursor
 * so the last test can inspect it.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.SettingActivity;
import com.dortalin.android.service.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Settings: the version, the update check and the image cache. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsShowVersionCheckForUpdatesAndClearTheCache() throws Exception {
		signUp("13900000031", "pass31", "小赵");
		SettingActivity settings = openSettings(launch(MainActivity.class, null));
		assertEquals("版本信息：1.0", ((TextView) settings.findViewById(R.id.update_version)).getHint().toString());

		settings.findViewById(R.id.layout_update).performClick();
		waitForToast("已经是最新版本,无需升级");

		String apk = "http://m.rideshare.example/app/download/carpool-2.apk";
		// Announcing version 2 against the app's 1.0 makes the next check find an update.
		server.setLatestVersion(2, "2.0", apk, false);
		settings.findViewById(R.id.layout_update).performClick();
		waitForToast("您的sd卡不可用,暂不可以升级"); // the device starts without external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.layout_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您有新的版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Confirming the dialog starts DownloadService with the announced APK address as its url
		// extra, once the idle runs the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(apk, download.getStringExtra("url"));

		// Writes a one-byte file at the path the image loader's disc cache uses for that address,
		// so clearing has something to delete.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://m.rideshare.example/portrait.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1});
		settings.findViewById(R.id.layout_clearcache).performClick();
		// Clearing shows a progress dialog at once; the wait ends only when the file is gone and
		// the dialog is dismissed.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !cached.exists() && !progress.isShowing());
	}

	/** Records the cursors the download service queries, to see them closed. */
	@Implements(DownloadManager.class)
	public static class QueriedCursors extends ShadowDownloadManager {
		/**
		 * Static so the test can read what the shadow recorded after the service has run.
		 */
		static final List<Cursor> cursors = new ArrayList<>();

		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Keeps the cursor the parent shadow returns and hands it back unchanged, so the
			// service sees the same results as without this class.
			Cursor c = super.query(query);
			cursors.add(c);
			return c;
		}
	}

	@Test
	@Config(shadows = QueriedCursors.class)
	public void downloadStatusCheckClosesItsCursor() {
		// The @Config above installs QueriedCursors for this test only; the first start carries
		// url, title and appId, the second none.
		DownloadService service = Robolectric.setupService(DownloadService.class);
		service.onStartCommand(new Intent().putExtra("url", "http://m.rideshare.example/a.apk")
				.putExtra("title", "快拼车").putExtra("appId", 0), 0, 1);
		service.onStartCommand(new Intent(), 0, 2); // asks the status of the download
		// Index 0 is the first cursor queried; the test expects the status check to have closed it
		// before returning.
		assertTrue(QueriedCursors.cursors.get(0).isClosed());
	}
}
