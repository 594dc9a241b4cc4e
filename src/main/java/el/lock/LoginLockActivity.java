/*
 * Login lock screen that checks a drawn gesture against the key saved in Realm. onCreate builds
 * the views, reads the display fields and JavaScript function names from the "LockBundle" extra,
 * loads the saved key and wires the gesture listener, registers a close receiver, and schedules a
 * network check one second later. A matched pattern broadcasts the success function name. Running
 * out of attempts or tapping reset deletes every stored lock record and broadcasts the failure
 * function name. A waiting dialog then stays up until the close-lock broadcast dismisses it and
 * finishes the screen. The back key asks whether to exit the app instead of leaving.
 */
package el.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.ojwl.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import el.activity.ExitAppActivity;

import imagepicker.util.DialogUtils;
import imagepicker.util.NetUtil;
import imagepicker.util.ToastUtils;
import imagepicker.view.BaseDialogCustomTip;
import imagepicker.view.CustomerDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * @Description 登录锁屏
 */
public class LoginLockActivity extends Activity {
    private GestureLockViewGroup mGestureLockViewGroup;
    /**
     * One cell id per character of the stored key, handed to the gesture view as the expected
     * answer.
     */
    private Integer[] mLockKeysList;
    private ImageView headImag;
    private TextView userName;
    private String userNameText;
    private String userIcon;
    // 绘制解锁图案
    private TextView msgDes;
    /**
     * Message codes for mHandler: show text in msgDes, clear the drawn pattern, and run the
     * network check.
     */
    private final static int SHOW_MSG_DES = 0;
    private final static int RESETTING_LOCK = 1;
    protected static final int CHECK_NETTYPE = 2;

    private String titleText;
    private static final String NORMAL_TXT = "绘制解锁图案";
    private static final String BROADCAST_CLOSELOCK = "com.chinalife.elearning.closelock";
    /**
     * Broadcast that carries the name of the JavaScript function to call in its "LockData" bundle.
     */
    private static final String BROADCAST_CALLBACK_LOCK = "com.chinalife.elearning.callbacklock";
    private static final String ERROR_MISMATCHING_TXT = "密码错误,您还可以尝试";
    private static final String MSG_234G_NET = "您正在使用移动网络,继续登录将产生费用!";
    private static final String MSG_NOT_NET = "网络不给力.继续登录进入离线模式！";
    private View reset_lockkey;
    private CloseSettingLockBCR closeSettingLockBCR;
    private IntentFilter intentFilter;
    private String successFun;
    private String failFun;

    /**
     * Created while the activity is built on the main thread, so every message runs there and may
     * touch views and dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MSG_DES:
                    if (msgDes != null) {
                        String msgText = (String) msg.obj;
                        msgDes.setText(msgText);
                    }
                    break;
                case RESETTING_LOCK:
                    mGestureLockViewGroup.reset();
                    break;
                case CHECK_NETTYPE:
                    checkNetType();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData and initListener write into the views it looks
        // up.
        initView(savedInstanceState);
        initData(savedInstanceState);
        registerBReceiver();
        // The network warning waits one second after creation; onDestroy drops it if the screen
        // closes sooner.
        mHandler.sendEmptyMessageDelayed(CHECK_NETTYPE,1000);
    }

    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Expects the bundle the plugin puts in; a null user name shows as empty text.
        Bundle bundle = intent.getBundleExtra("LockBundle");
        userNameText = bundle.getString("userName");
        userIcon = bundle.getString("userIcon");
        titleText = bundle.getString("title");
        successFun = bundle.getString("successFun");
        failFun = bundle.getString("failFun");
        userName.setText(TextUtils.isEmpty(userNameText) ? "" : userNameText);
        ImageLoader.getInstance().displayImage(userIcon, headImag, ImageLoadOptions.getCircleImageOptions());
        initListener();
    }

    private void initListener() {
        Realm mRealm=Realm.getDefaultInstance();
        LockDB lockDB = mRealm.where(LockDB.class).equalTo("keyName", "lock").findFirst();
        // Without a stored record no listener is set, so drawn patterns go unchecked and the reset
        // link does nothing.
        if (lockDB != null ){
            String lockKey=lockDB.getLockkey();
            if (!TextUtils.isEmpty(lockKey)){
                // Each character is parsed as one cell id, so the key must be a string of single
                // digits, such as "0125" for cells 0, 1, 2 and 5.
                String [] temp=lockKey.split("");
                int  size=temp.length;
                mLockKeysList = new Integer[size];
                for(int i=0;i<size;i++){
                    mLockKeysList[i]=Integer.parseInt(temp[i]);
                }
                mGestureLockViewGroup.setAnswer(mLockKeysList);
            }
            // Five wrong patterns are allowed in total.
            mGestureLockViewGroup.setUnMatchExceedBoundary(5);
            mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                @Override
                public void onUnmatchedExceedBoundary() {}
                @Override
                public void onGestureEvent(boolean matched, List<Integer> mChoose,int countTimes) {
                    // countTimes holds the attempts left; at zero or below the lock is dropped and
                    // the failure function is broadcast, with a waiting dialog kept up until the
                    // close broadcast arrives.
                    if (countTimes <= 0) {
                        ToastUtils.showTextToast(LoginLockActivity.this, "超过5次错误了，使用密码登录");
                        deleteLock();
                        callBackLock(failFun);
                        DialogUtils.showDialog(LoginLockActivity.this,"请稍候");
                    } else if (matched) {
                        // Clears the drawn pattern before reporting success.
                        mGestureLockViewGroup.reset();
                        callBackLock(successFun);
                        DialogUtils.showDialog(LoginLockActivity.this,"请稍候");
                    } else {
                        // The wrong pattern stays on screen for 300 ms before the grid resets; the
                        // text shows the attempts left, e.g. countTimes 3 gives the message ending
                        // in "3次".
                        mHandler.sendEmptyMessageDelayed(RESETTING_LOCK,300);
                        Message message = mHandler.obtainMessage();
                        message.what = SHOW_MSG_DES;
                        message.obj = ERROR_MISMATCHING_TXT+countTimes+"次";
                        mHandler.sendMessage(message);
                    }
                }
                @Override
                public void onBlockSelected(int cId) {
                }
            });
            // Reset takes the same path as too many failures: drop the gesture lock and fall back
            // to the failure function.
            reset_lockkey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLock();
                    callBackLock(failFun);
                    DialogUtils.showDialog(LoginLockActivity.this,"请稍候");
                }
            });
        }
        // The key was already copied into mLockKeysList, so closing here does not affect the
        // answer.
        mRealm.close();
    }

    private void checkNetType(){
        int netType= NetUtil.GetNetType(this);
        // -1 shows the no-network message, 2, 3 or 4 the mobile-data message, and any other value
        // shows nothing.
        if (netType==-1){
            showNetMessage(MSG_NOT_NET,R.drawable.net_no);
        }else if (netType==2||netType==3||netType==4){
            showNetMessage(MSG_234G_NET,R.drawable.net_234g);
        }
    }

    private void showNetMessage(String msg,int resId){
        BaseDialogCustomTip.getDefault().showOneTMsgBtnNet(new BaseDialogCustomTip.DialogButtonOnclickListener() {
            @Override
            public void onButtonClick(CustomerDialog dialog) {
                dialog.dismiss();
            }
        },this,msg,"我知道了",resId);
    }

    private void deleteLock() {
        Realm mRealm = Realm.getDefaultInstance();
        // Removes every LockDB row, not only the "lock" one, in a synchronous transaction on the
        // calling thread.
        final RealmResults<LockDB> lockDBs= mRealm.where(LockDB.class).findAll();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                lockDBs.deleteAllFromRealm();
            }
        });
        mRealm.close();
    }

    private void callBackLock(String functionName) {
        Intent intent = new Intent(BROADCAST_CALLBACK_LOCK);
        // Limited to this package so only this app's receivers get the function name.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("functionName", functionName);
        intent.putExtra("LockData", bundle);
        sendBroadcast(intent);
    }

    /**
     * Returns the function name as the activity result and closes with no transition animation.
     */
    private void activityResultMethod(String functionName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("functionName", functionName);
        intent.putExtra("LockData", bundle);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and shows the exit prompt, so the lock can't be left by going
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitTip();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitTip() {
        BaseDialogCustomTip.getDefault().showMsg(new BaseDialogCustomTip.DialogOnClickListener() {
            @Override
            public void onRightClick(CustomerDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLeftClick(CustomerDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Starts ExitAppActivity with isExistApp set to true.
                Intent intent = new Intent(LoginLockActivity.this, ExitAppActivity.class);
                intent.putExtra("isExistApp", true);
                startActivity(intent);
            }
        }, this, "是否退出易学堂?", "退出", "取消");
    }

    private void initView(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_lock);
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        reset_lockkey = findViewById(R.id.reset_lockkey);
        headImag = (ImageView) findViewById(R.id.headImag);
        userName = (TextView) findViewById(R.id.userName);
        msgDes = (TextView) findViewById(R.id.msgDes);
        msgDes.setText(NORMAL_TXT);
    }

    /**
     * Closes the waiting dialog opened after a result and finishes the screen with a fade and
     * bottom-out animation.
     */
    class CloseSettingLockBCR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogUtils.closeDialog();
            finish();
            overridePendingTransition(R.anim.alpha, com.imagepicker.R.anim.bottom_out);
        }
    }

    private void registerBReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_CLOSELOCK);
        closeSettingLockBCR = new CloseSettingLockBCR();
        // Registered with the LOCK_BROADCAST permission, so only senders holding it can deliver
        // the close request.
        registerReceiver(closeSettingLockBCR, intentFilter, com.galsara.ojwl.Manifest.permission.LOCK_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        // Drops pending reset, text and network-check messages so none runs after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (closeSettingLockBCR != null) {
            unregisterReceiver(closeSettingLockBCR);
        }
        super.onDestroy();
    }
}
