/*
 * Queues a section's file with the download manager unless a row for that section is already
 * listed. insertDownload puts a new DownloadManager in the shared static field and queries rows in
 * five states. It then scans their descriptions for one whose first "_"-separated field equals the
 * section id. When nothing matches, or the query returns null or no rows, it calls downloadFile,
 * which builds and enqueues the request. showReDownload's confirm button removes a given entry,
 * deletes the local file and queues the section again.
 */
package com.galsara.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.bsh.tools.StringsUtils;
import com.bsh.view.BaseDialogCustomTip;
import com.bsh.view.CustomerDialog;
import com.jallemex.providers.DownloadManager;

import java.io.File;

public class DownloadUtils {

	private static DownloadManager mDownloadManager = null;
	/**
	 * Root segment that is used both under the data directory and as the external-files sub-path.
	 */
	private static final String DOWNROOTDIR = "/download";
	@SuppressLint("SdCardPath") 
	public static void downloadFile(Context context,String downurl,String showTitle,String onlineid,String sectionId,String picdown,String userId,boolean isIminterUser) {
		// Created once and shared. insertDownload replaces it on every call, and showReDownload
		// uses whichever instance is current.
		if(mDownloadManager == null){
			mDownloadManager = new DownloadManager(context.getContentResolver(),
					context.getPackageName());	
		}
		Uri srcUri = Uri.parse(downurl);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);

		// For example, onlineid "42" gives "/download/42/".
		String desPath = DOWNROOTDIR +"/"+onlineid+ "/";
		createDir(Environment.getDataDirectory().getAbsolutePath() +desPath);
		// With sectionId "7" and "mp4" from getFileType, the file name is "7.mp4.thumb".
		String supPath = sectionId+"." + StringsUtils.getFileType(downurl)+".thumb";
		request.setDestinationInExternalFilesDir(context, desPath, supPath);
		// insertDownload splits this on "_" and compares the first field with the section id, so a
		// section id containing "_" is never recognised as already queued.
		request.setDescription(sectionId + "_" + userId + "_" + picdown + "_" + onlineid);
		request.setTitle(showTitle);
        request.setShowRunningNotification(false);
		mDownloadManager.enqueue(request);
	}

	
	@SuppressWarnings("unused")
	private static void showDownloadTip(Context context,String msgTip){
		BaseDialogCustomTip.DialogButtonOnclickListener listener = new BaseDialogCustomTip.DialogButtonOnclickListener() {
			
			@Override
			public void onRightButtonClick(CustomerDialog dialog) {
				
			}
			
			@Override
			public void onLeftButtonClick(CustomerDialog dialog) {
				dialog.dismiss();
			}
		};
		// Only the left-button callback dismisses the dialog, and the right one does nothing.
		BaseDialogCustomTip.getDefault().showOneTMsgBtn(listener, context, "温馨提示", msgTip, "确定");
	}

	/**
	 * mkdirs also creates missing parent directories, and an existing path is left as it is.
	 */
	private static void createDir(String downloadDir) {
		File file = new File(downloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	public static void insertDownload(Context mContext,String url,String sectionname,String leid,String sectionId,String imgUrl,String userId){

		String downloadPath = Environment.getDataDirectory().getAbsolutePath() +DOWNROOTDIR+"/"+leid + "/" + sectionId;
		mDownloadManager = new DownloadManager(mContext.getContentResolver(),mContext.getPackageName());
		DownloadManager.Query baseQuery = new DownloadManager.Query();
		// The status flags are OR-ed together, so the query matches rows in any of these five
		// states.
		baseQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PAUSED
                | DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_SUCCESSFUL
                | DownloadManager.STATUS_FAILED);
		Cursor mCursor = mDownloadManager.query(baseQuery);
		// With no cursor there are no rows to compare, so the section is queued at once.
		if(mCursor==null){
			
			downloadFile(mContext, url, sectionname, leid, sectionId, imgUrl,userId,false);
			return;
		}
		if(mCursor.getCount()>0){
			boolean isFileExist=false;
			int mStatusColumnId = mCursor.getColumnIndexOrThrow(
	                DownloadManager.COLUMN_STATUS);
			int description=mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION);
			int mIdColumnId = mCursor.getColumnIndexOrThrow(
	                DownloadManager.COLUMN_ID);
			// Rows are walked from the first one until a description matches or the cursor passes
			// the last row.
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()){
				String descriptionsString=mCursor.getString(description);
				// A row without a description names no section and is passed over.
				if(descriptionsString==null){
					mCursor.moveToNext();
					continue;
				}
				// 描述以章节id开头，表示该章节已在下载列表中
				if(descriptionsString.split("_")[0].equals(sectionId)){
					isFileExist=true;
					mCursor.getInt(mStatusColumnId);
					mCursor.getInt(mIdColumnId);
					break;
				}
				
				mCursor.moveToNext();
			}
			// A new download is queued only when no row matched. A section already listed in any
			// queried state, failed included, is not queued again.
			if(!isFileExist){
				downloadFile(mContext, url, sectionname, leid, sectionId, imgUrl,userId,false);
			}
			// The cursor is closed on both branches once the scan or the enqueue is done.
			mCursor.close();
		}else{
			
			downloadFile(mContext, url, sectionname, leid, sectionId, imgUrl,userId,false);
			mCursor.close();
		}
	}
	@SuppressLint("SdCardPath")
	private static void showReDownload(final Context mContext,final String url,final String sectionname,final String leid,final String sectionId,final String imgUrl,final String userId,final int downloadId){
		BaseDialogCustomTip.DialogButtonOnclickListener listener = new BaseDialogCustomTip.DialogButtonOnclickListener() {
			@Override
			public void onRightButtonClick(CustomerDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onLeftButtonClick(CustomerDialog dialog) {
				dialog.dismiss();
				// The old entry is removed by id, and the file at /download/<leid>/<sectionId>
				// under the data directory is deleted, before downloadFile queues a fresh request.
				mDownloadManager.remove(downloadId);
				String desPath = Environment.getDataDirectory().getAbsolutePath() +DOWNROOTDIR +"/"+leid+"/"+sectionId;
				File file = new File(desPath);
				if (file.exists())
					file.delete();
				downloadFile(mContext, url, sectionname, leid, sectionId, imgUrl,userId,false);
			}
		};
	   BaseDialogCustomTip.getDefault().showOneMsgTwoBtnDialog(listener, mContext, "文件存在下载列表中,是否重新下载？", "确定", "取消");
	}

	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED.
	 */
	private static boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	
		

}
