/*
 * Downloads an update package through the system DownloadManager and later checks how that
 * download went. init must run first, because the other methods use the static context and manager
 * it sets. startDownload queues a Wi-Fi-only request and saves the task id in default shared
 * preferences under DOWNLOAD_ID. queryDownloadStatus reads that id back. On success it shows a
 * confirm dialog whose confirm button opens the given file with the package installer; on failure
 * it removes the task and the saved id.
 */
package com.lenovo.pleiades.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.dialog.TimeoutPromptDialog;

import java.io.File;

/**
 * 
 * @ClassName: UpdateDownloadManager
 * @Description: 更新下载管理器
 */
public class UpdateDownloadManager {
	private static final String LOG_TAG = "UpdateDownloadManager";
	public static final String DOWNLOAD_ID = "pleiades_update";
	public static final String DOWNLOAD_DIR = ".IDEACONTROL_UPDATE_DIR";

	public static Context mContext;
	private static DownloadManager downloadManager;

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化
	 * @param context
	 *            Context
	 * @return void
	 */
	public static void init(Context context) {
		try {
			mContext = context;
			downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @Title: startDownload
	 * @Description: 开始下载
	 * @param downloadUrl
	 *            下载路径
	 * @param desFileName
	 *            “存放的文件名”
	 * @return long 下载ID
	 */
	public static long startDownload(String downloadUrl, String desFileName) {
		// Stays 0 if any step below throws, so a failed start returns 0 rather than a task id.
		long downlaodTaskID = 0;
		try {
			Uri uri = Uri.parse(downloadUrl);

			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 仅允许在WiFi下下载，且不允许漫游
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);

			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type is looked up from the URL's file extension, for example "apk" for a
			// URL ending in ".apk"; an unknown extension yields null.
			String mimeString = mimeTypeMap
					.getMimeTypeFromExtension(MimeTypeMap
							.getFileExtensionFromUrl(downloadUrl));
			request.setMimeType(mimeString);

			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The file lands in the DOWNLOAD_DIR folder under external storage, named desFileName.
			request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, desFileName);
			// 通知栏显示下载信息
			request.setTitle(mContext.getResources().getString(
					R.string.update_notify_msg));

			// 加入下载队列
			downlaodTaskID = downloadManager.enqueue(request);
			// 保存downlaodTaskID
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putLong(DOWNLOAD_ID, downlaodTaskID).commit();
		} catch (Exception e) {
			Log.e(LOG_TAG, "startDownload failed: " + e);
		}

		return downlaodTaskID;
	}

	/**
	 * 
	 * @Title: queryDownloadStatus
	 * @Description: 查询下载状态
	 * @param file
	 *            下载完成后要安装的文件
	 * @return boolean 是否查询到下载任务
	 */
	public static boolean queryDownloadStatus(final File file) {
		// Becomes false only when no row matches the saved id; every status that is found,
		// including failure, returns true.
		boolean result = true;
		DownloadManager.Query query = new DownloadManager.Query();
		// Uses the id saved by startDownload, or 0 when none has been saved.
		query.setFilterById((PreferenceManager
				.getDefaultSharedPreferences(mContext).getLong(DOWNLOAD_ID, 0)));

		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v(LOG_TAG, "STATUS_PAUSED");
				break;
			case DownloadManager.STATUS_PENDING:
				Log.v(LOG_TAG, "STATUS_PENDING");
				break;
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				Log.v(LOG_TAG, "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				Log.v(LOG_TAG, "下载完成");

				// A new dialog is built on mContext on each query that finds a successful
				// download, so repeated queries show it again.
				final TimeoutPromptDialog updateDialog = new TimeoutPromptDialog(
						mContext, R.style.tv_dialog);
				updateDialog.setContent(R.string.dialog_update);
				updateDialog.setLeftButton(R.string.confirm);
				updateDialog.setRightButton(R.string.cancel);
				updateDialog.setCancelable(false);

				// RightButton点击事件
				updateDialog.getRightButton().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								updateDialog.dismiss();
							}
						});
				// LeftButton点击事件
				updateDialog.getLeftButton().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								updateDialog.dismiss();
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// file must be the path the download was saved to, since the
								// installer is opened on exactly this file rather than on anything
								// read from the download row.
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");

								mContext.startActivity(intent);
							}
						});
				updateDialog.show();

				break;

			case DownloadManager.STATUS_FAILED:
				// 失败，则删除下载任务并清除保存的记录
				Log.v(LOG_TAG, "STATUS_FAILED");
				// The saved id is read once more here because the task is removed before the
				// preference entry is cleared, so later queries no longer filter on this task.
				downloadManager.remove(PreferenceManager
						.getDefaultSharedPreferences(mContext).getLong(
								DOWNLOAD_ID, 0));
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.remove(DOWNLOAD_ID).commit();
				break;
			}
		} else {
			result = false;
		}

		// The cursor is closed on both the found and not-found paths before returning.
		cursor.close();
		return result;
	}

}
