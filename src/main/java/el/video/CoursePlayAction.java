/*
 * Bridges a Cordova JavaScript call to the native video player. execute handles only the
 * "action_courseplay" action: it copies seven required string fields from the first argument
 * object into a Bundle. playVideo then starts VideoPlayerActivity with that Bundle. The boolean
 * returned by execute tells Cordova whether the call was handled.
 */
package el.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程 参数说明   details：
 * le_name  课程名
 * id 课程id
 * le_id  课程所在章节的id
 * lindex 课程所在章节的下标
 * type 课程的类型
 * imgUrl 课程的 封面
 * jsessionid  用户的会话
 * 
 *
 */
public class CoursePlayAction extends CordovaPlugin{
	private final static String ACTION_CODE = "action_courseplay";
	private Context context;
	private CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		// Any other action name, or a first argument that is missing or not an object, falls
		// through to false.
		if(action.equals(ACTION_CODE)){
			JSONObject obj = args.optJSONObject(0);
			if(obj!=null){
				// getString throws JSONException when a key is absent, so every one of these seven
				// keys is required, and a missing one leaves execute before any activity starts.
				String name = obj.getString("le_name");
				String id = obj.getString("id");
				String le_id = obj.getString("le_id");
				String lindex = obj.getString("lindex");
				String type = obj.getString("type");
				String imgUrl = obj.getString("imgUrl");
				String jsessionid = obj.getString("jsessionid");
				
				Bundle bundle = new Bundle();
				bundle.putString("le_name", name);
				bundle.putString("id", id);
				bundle.putString("le_id", le_id);
				bundle.putString("lindex", lindex);
				bundle.putString("type", type);
				bundle.putString("imgUrl", imgUrl);
				bundle.putString("jsessionid", jsessionid);
				
				playVideo( bundle,  type);
				return true;
			}
			
		}
		return false;
	}
	private void playVideo(Bundle bundle, String type) {//VideoPlayerActivity
		Intent it = new Intent(cordova.getActivity().getApplicationContext(), VideoPlayerActivity.class);
		// All fields travel as one nested Bundle under "chapterData", so whoever reads this intent
		// must look them up inside that Bundle rather than as top-level extras.
		it.putExtra("chapterData", bundle);
		it.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		// Started with plain startActivity, so no result comes back here, unlike PlayVideoAction,
		// which starts the player for a result.
		cordova.getActivity().startActivity(it);
	}
}
