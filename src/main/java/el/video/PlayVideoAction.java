/*
 * Opens the native video player from a Cordova "action_video" call and asks for a result back.
 * execute reads the required course, session and playback fields from the first argument object,
 * and previewTime is optional with 0 as its fallback. It packs all of these into a Bundle, and
 * playVideo launches VideoPlayerActivity for a result.
 */
package el.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**课程播放界面
 * imgUrl : 图片的地址
 * seekTime : 播放的位置
 * corpId : 用户公司Id
 * id : courseId(课程id)
 * jsessionid
 *
 */
public class PlayVideoAction extends CordovaPlugin{
	private final static String ACTION_CODE = "action_video";
	private Context context;
	private CallbackContext callbackContext;
	/**
	 * Request code passed to startActivityForResult, so a result returned by the player is tagged
	 * with 4.
	 */
	private final static int NATIVE_CLOSE = 4;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		if(action.equals(ACTION_CODE)){
			JSONObject obj = args.optJSONObject(0);
			if(obj!=null){
				String name = obj.getString("le_name");
				String id = obj.getString("id");
				String le_id = obj.getString("le_id");
				String lindex = obj.getString("lindex");
				String type = obj.getString("type");
				String imgUrl = obj.getString("imgUrl");
				String jsessionid = obj.getString("jsessionid");
				// getLong and getBoolean throw JSONException when the key is missing, which aborts
				// execute before the player starts, just as the getString calls do.
				long seekTime = obj.getLong("seekTime");
				String abcd = obj.getString("abcd");
				boolean enableUpload = obj.getBoolean("enableUpload");
				String corpId = obj.getString("corpId");
				String functionName = obj.getString("functionName");
				int previewTime = 0;
				// Only previewTime is optional: if the value is missing or not numeric, the error
				// is caught and 0 is stored, so {"previewTime":"x"} yields previewTime 0.
				try {
					previewTime = obj.getInt("previewTime");
				}catch (Exception e){
					e.printStackTrace();
				}

				Log.i("----------------------", seekTime+"");
				Bundle bundle = new Bundle();
				bundle.putString("functionName", functionName);
				bundle.putString("le_name", name);
				bundle.putString("id", id);
				bundle.putString("le_id", le_id);
				bundle.putString("lindex", lindex);
				bundle.putString("type", type);
				bundle.putString("imgUrl", imgUrl);
				bundle.putString("jsessionid", jsessionid);
				bundle.putString("abcd", abcd);
				// seekTime, enableUpload and previewTime are stored with typed puts, so readers
				// must use getLong, getBoolean and getInt on the Bundle rather than getString.
				bundle.putLong("seekTime", seekTime);
				bundle.putBoolean("enableUpload", enableUpload);
				bundle.putString("corpId", corpId);
				bundle.putInt("previewTime", previewTime);
				playVideo( bundle);
				return true;
			}
			
		}
		return false;
	}


	private void playVideo(Bundle bundle) {
		Intent it = new Intent(cordova.getActivity().getApplicationContext(), VideoPlayerActivity.class);
		it.putExtra("chapterData", bundle);
		it.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		// startActivityForResult needs an Activity, so the launch goes through
		// cordova.getActivity() rather than through the application context used to build the
		// intent.
		cordova.getActivity().startActivityForResult(it, NATIVE_CLOSE);
	}
	

}
