/*
 * Cordova plugin that turns JavaScript calls into gesture-lock operations: execute matches the
 * action string and opens the setting or login lock screen, reads or deletes the stored lock
 * record in Realm, or broadcasts a request to close open lock screens. The screen-opening actions
 * pack display fields and the names of JavaScript success and failure functions into a
 * "LockBundle" extra. The login screen reports its outcome by broadcast, not through this
 * callback. Each execute call overwrites the shared context and callback fields before
 * dispatching.
 */
package el.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.imagepicker.R;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 锁屏控制插件
 */
public class LockGesturePlugin extends CordovaPlugin {
	// 设置登录锁屏
	private static final String ACTION_LOGINLOCK = "action_loginlock";
	// 设置锁屏
	private static final String ACTION_SETLOCK = "action_setlock";
	// 修改锁屏
	private static final String ACTION_UPDATELOCK = "action_updatelock";
	// 删除锁屏
	private static final String ACTION_DELLOCK = "action_dellock";
	// 是否存在锁屏
	private static final String ACTION_EXISTLOCK = "action_existlock";
	// 关闭所有锁屏页面
	private static final String ACTION_CLOSELOCK = "action_closelock";
	// 关闭广播
	private static final String BROADCAST_CLOSELOCK = "com.chinalife.elearning.closelock";
	/**
	 * Request codes passed to startActivityForResult for the setting and login lock screens.
	 */
	private static final int SET_LOCK_CLOSE=5;
	private static final int LOGIN_LOCK_CLOSE=6;

	private Context context;
	/**
	 * Replaced on every execute call, so action_dellock copies it into a local variable before its
	 * async work.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		context = this.cordova.getActivity().getApplicationContext();
		this.callbackContext = callbackContext;
		// 设置锁屏
		if (action.equals(ACTION_SETLOCK)) {
			action_setlock(args);
		} else if (action.equals(ACTION_UPDATELOCK)) {
			// 修改锁屏
			action_updatelock(args);
		} else if (action.equals(ACTION_DELLOCK)) {
			// 删除锁屏
			action_dellock(args);
		} else if (action.equals(ACTION_EXISTLOCK)) {
			// 是否存在锁屏
			boolean exist = action_existlock(args);
			// The boolean is sent with keep-callback set, so the JavaScript callback stays
			// registered after this result.
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, exist);
			// 保持回调
			mPlugin.setKeepCallback(true);
			callbackContext.sendPluginResult(mPlugin);
		}else if (action.equals(ACTION_LOGINLOCK)) {
			// 设置登录锁屏
			action_loginlock(args);
		}else if (action.equals(ACTION_CLOSELOCK)){
			action_closelock();
		}

		// Returns true for every action, including unknown ones, so JavaScript never gets an
		// invalid-action error.
		return true;
	}

	private void action_closelock(){
		Intent intent=new Intent(BROADCAST_CLOSELOCK);
		// Limiting the broadcast to this package means only this app's receivers get it, such as
		// the one LoginLockActivity registers for this action.
		intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		cordova.getActivity().sendBroadcast(intent);
	}
	private void action_loginlock(JSONArray args) throws JSONException {
		// When the first argument is missing or not an object, nothing is started and no result is
		// sent.
		JSONObject obj = args.optJSONObject(0);
		if (obj != null) {
			// Only title is optional (absent gives ""); a missing userName, userIcon, successFun
			// or failFun makes getString throw JSONException out of execute.
			String title = obj.optString("title");
			String userName = obj.getString("userName");
			String userIcon = obj.getString("userIcon");
			String successFun = obj.getString("successFun");
			String failFun = obj.getString("failFun");
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("userName", userName);
			bundle.putString("userIcon", userIcon);
			bundle.putString("successFun", successFun);
			bundle.putString("failFun", failFun);
			Intent intent = new Intent(cordova.getActivity().getApplicationContext(), LoginLockActivity.class);
			intent.putExtra("LockBundle", bundle);
			intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
			cordova.getActivity().startActivityForResult(intent, LOGIN_LOCK_CLOSE);
			// Must follow the start call so the new screen slides in from the bottom while the
			// current one fades.
			cordova.getActivity().overridePendingTransition(R.anim.bottom_in, com.galsara.ojwl.R.anim.alpha);
		}
	}

	private boolean action_existlock(JSONArray args) {
		Realm mRealm = Realm.getDefaultInstance();
		// Only the first record with keyName "lock" is checked.
		LockDB lockDB = mRealm.where(LockDB.class).equalTo("keyName", "lock").findFirst();
			if (lockDB != null &&!TextUtils.isEmpty(lockDB.getLockkey())) {
				// The key is read before closing, because a managed object can't be used after its
				// Realm is closed.
				mRealm.close();
				return true;
			}
		mRealm.close();
		return false;
	}

	private void action_dellock(JSONArray args) {
		// This UI-thread instance stays open until the async transaction ends, and one of the two
		// callbacks then closes it.
		final Realm mRealm = Realm.getDefaultInstance();
		final CallbackContext callbackContext = this.callbackContext;
		mRealm.executeTransactionAsync(
				// 重载transaction函数
				new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						// 异步事务在后台线程执行，必须使用传入的realm
						LockDB lockDB = realm.where(LockDB.class).equalTo("keyName", "lock").findFirst();
						// A missing record is not an error; the transaction still succeeds.
						if (lockDB != null) {
							lockDB.deleteFromRealm();
						}
					}
				},
				// 成功回调
				new Realm.Transaction.OnSuccess() {
					@Override
					public void onSuccess() {
						// On success nothing is sent back to JavaScript.
						mRealm.close();
					}
				},
				// 失败回调
				new Realm.Transaction.OnError() {
					@Override
					public void onError(Throwable error) {
						mRealm.close();
						callbackContext.error(error.getMessage());
					}
				});

	}


	private void action_updatelock(JSONArray args) throws JSONException {
		// Update passes true so the setting screen can be left with back; setlock passes false.
		settingLock(args,true);
	}

	private void action_setlock(JSONArray args) throws JSONException {
		settingLock(args,false);
	}

	/**
	 * Builds the same bundle as the login lock plus the isCanBack flag, then opens
	 * SettingLockActivity with request code 5.
	 */
	private void settingLock(JSONArray args,boolean isCanBack) throws JSONException {
		JSONObject obj = args.optJSONObject(0);

		if (obj != null) {
			String title = obj.optString("title");
			String userName = obj.getString("userName");
			String userIcon = obj.getString("userIcon");
			String successFun = obj.getString("successFun");
			String failFun = obj.getString("failFun");
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("userName", userName);
			bundle.putString("userIcon", userIcon);
			bundle.putString("successFun", successFun);
			bundle.putString("failFun", failFun);
			bundle.putBoolean("isCanBack", isCanBack);
			Intent intent = new Intent(cordova.getActivity().getApplicationContext(), SettingLockActivity.class);
			intent.putExtra("LockBundle", bundle);
			intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
			cordova.getActivity().startActivityForResult(intent, SET_LOCK_CLOSE);
			cordova.getActivity().overridePendingTransition(R.anim.bottom_in, com.galsara.ojwl.R.anim.alpha);
		}
	}
}
