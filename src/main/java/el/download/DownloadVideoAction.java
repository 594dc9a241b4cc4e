/*
 * Cordova plugin that accepts a single action, action_download_video. It reads chapterList, abcd
 * and jsessionid from the first argument into a Bundle and sends nothing back to the callback.
 */
package el.download;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVideoAction extends CordovaPlugin {

	private static final String ACTION_CODE = "action_download_video";
	private Context context;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		context = this.cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		/** 操作下载列表 */
		if (action.equals(ACTION_CODE)) {
			JSONObject obj = args.optJSONObject(0);
			if (obj != null) {
				// chapterList is wrapped under a single-quoted key; a missing value becomes an
				// empty string, giving {'chapterList':}.
				String chapterList = "{'chapterList':" + obj.optString("chapterList") + "}";
				String abcd = obj.getString("abcd");
				String jsessionid = obj.getString("jsessionid");
				Bundle bundle = new Bundle();
				bundle.putString("chapterList", chapterList);
				bundle.putString("abcd", abcd);
				bundle.putString("jsessionid", jsessionid);
			}
			// Returns true for this action even without an object argument; any other action
			// returns false.
			return true;
		}
		return false;
	}
}
