/*
 * Cordova plugin that handles three download actions from the web page. One registers a download
 * and opens DownloadManagerActivity, and one opens that screen alone. The third reports for each
 * requested file whether it is downloading, finished or missing, by checking the app's external
 * files directory. The credentials passed to the screen come from stored preferences, not from the
 * JavaScript arguments. Each execute call overwrites the shared context and callbackContext
 * fields.
 */
package el.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galsara.download.DownloadUtils;

import el.util.SharePreUtils;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAction extends CordovaPlugin {
	private String url;
	private static final String DOWNROOTDIR = "/download";
	private static final String ACTION_CODE = "action_download";
	private static final String ACTION_DOWN = "action_downloadfile";
	private static final String FILEISEXIST = "action_download_file_isexist";
	private Context context;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Unknown actions leave this false, which tells Cordova the action was not handled.
		boolean success = false;
		context = this.cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		/** 下载单个视频或其它文件 */
		if (action.equals(ACTION_DOWN)) {
			JSONObject obj = args.optJSONObject(0);
			if (obj != null) {
				// getString throws JSONException when a key is missing, so every key read here is
				// required even where its value is discarded; optString for imgUrl yields an empty
				// string instead.
				obj.getString("jsessionid");
				String abcd = obj.getString("abcd");
				String url = obj.getString("url");
				String label = obj.getString("label");
				obj.getString("filename");
				obj.getString("dir");
				String id = obj.getString("id");
				String le_id = obj.getString("le_id");
				String imgUrl = obj.optString("imgUrl");
				obj.getString("corpId");
				String imagefilename = obj.getString("imagefilename");

				if (TextUtils.isEmpty(abcd)) {
					return false;
				} else {
					Bundle bundle = new Bundle();
					String corpIdString = SharePreUtils.getString(context,
							"corpIdrmydj", "");
					String abcdString = SharePreUtils.getString(context,
							"abcdrmydj", "");
					String jsessionidString = SharePreUtils.getString(context,
							"jsessionidrmydj", "");

					bundle.putString("abcd", abcdString);
					bundle.putString("jsessionid", jsessionidString);
					bundle.putString("corpId", corpIdString);
					bundle.putString("imagefilename", imagefilename);

					DownloadUtils.insertDownload(context, url, label, le_id,
							id, imgUrl, abcd);
					playVideo(bundle);
				}
			}
			// Reached even when the first argument is not an object, so the call reports success
			// without doing anything.
			success = true;
		}
		/** 查询文件下载状态 */
		else if (action.equals(FILEISEXIST)) {
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < args.length(); i++) {
				JSONObject obj = args.optJSONObject(i);
				if (obj != null) {
					// 根据ID构建当前课程下载存放目录
					String leid = obj.optString("le_id");
					String type = obj.optString("type");
					String id = obj.optString("id");
					// Example: le_id 12, id 7 and type mp4 give <external files
					// dir>/download/12/7.mp4.
					String desPath = DOWNROOTDIR + "/" + leid + "/";
					url = this.cordova.getActivity().getExternalFilesDir("")
							.getAbsolutePath()
							+ desPath + id + "." + type;
					Log.i("DownloadAction", "---sectionId:" + id);
					Log.i("DownloadAction", "---url:" + url);
					JSONObject stateObject = new JSONObject();
					stateObject.put("id", id);
					// The state is one of nonexistent, downloading or finished; entries that are
					// not objects are skipped, so the result can be shorter than args.
					stateObject.put("state", fileIsExists(url));
					Log.i("TAG", "----stata:" + fileIsExists(url));
					jsonarray.put(stateObject);
				}
			}
			Log.i("TAG", "---jsonarray:" + jsonarray.toString());
			callbackContext.success(jsonarray);
			return true;
		}
		/** 操作下载队列 */
		else if (action.equals(ACTION_CODE)) {
			Bundle bundle = new Bundle();
			String corpId = SharePreUtils.getString(context, "corpIdrmydj", "");
			String abcd = SharePreUtils.getString(context, "abcdrmydj", "");
			String jsessionid = SharePreUtils.getString(context,
					"jsessionidrmydj", "");

			bundle.putString("abcd", abcd);
			bundle.putString("jsessionid", jsessionid);
			bundle.putString("corpId", corpId);
			bundle.putString("imagefilename", "");
			playVideo(bundle);
			success = true;
		}

		return success;
	}

	/** 打开操作下载队列界面 */
	private void playVideo(Bundle bundle) {
		// Setting the package to the app's own keeps the intent from resolving outside the app;
		// the actionData bundle carries abcd, jsessionid, corpId and imagefilename.
		Intent intent = new Intent(this.cordova.getActivity()
				.getApplicationContext(), DownloadManagerActivity.class);
		intent.putExtra("actionData", bundle);
		intent.setPackage(this.cordova.getActivity().getApplicationContext()
				.getPackageName());
		this.cordova.getActivity().startActivity(intent);
	}

	public String fileIsExists(String url) {
		String state = "nonexistent";
		String fileUrl;
		// The suffix depends on whether mp4 appears anywhere in the path: 7.mp4 from the example
		// above is checked as 7.mp4.mp4, with 7.mp4.thumb as its marker.
		if (url.contains("mp4")) {
			fileUrl = url + ".mp4";
		} else {
			fileUrl = url + ".zip";
		}
		Log.i("TAG", "----url:" + url);
		try {
			// 存在 .thumb 文件表示仍在下载中
			File thumbFile = new File(url + ".thumb");
			File file = new File(fileUrl);
			// The thumb check comes first, so a file still being written reports downloading even
			// if the final file already exists; any exception leaves the state as nonexistent.
			if (thumbFile.exists()) {
				state = "downloading";
			} else if (file.exists()) {
				state = "finished";
			} else {
				state = "nonexistent";
			}
		} catch (Exception e) {
		}

		return state;
	}
}
