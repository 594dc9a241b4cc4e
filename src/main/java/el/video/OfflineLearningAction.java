/*
 * Handles the Cordova "action_offline" action. execute returns true when the first argument is a
 * JSON object and false otherwise, and it does not read that object's contents.
 */
package el.video;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线学习
 */
public class OfflineLearningAction extends CordovaPlugin{
	private final static String ACTION_CODE = "action_offline";
	private Context context;
	private CallbackContext callbackContext;
	private final int OFFLINE_STUDY_BACK = 2;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		// A call counts as handled only when both the action name matches and slot 0 holds an
		// object.
		if(action.equals(ACTION_CODE)){
			JSONObject obj = args.optJSONObject(0);
			if(obj!=null){
				return true;
			}
			
		}
		return false;
	}
	
	private void playVideo(Bundle bundle) {
	}
	

}
