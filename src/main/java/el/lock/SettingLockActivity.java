/*
 * Runs the screen where the user draws a new unlock pattern twice and saves it to Realm as the
 * only LockDB record. onCreate builds the views first, then reads the launch extras and attaches
 * the gesture listener. The listener moves between two steps through isSettingFirst: the first
 * valid drawing becomes the view's answer, and the second is accepted only if it matches. All text
 * updates, delayed resets and the network check go through mHandler. When isCanBack is false, the
 * screen cannot be left by going back, shows a network warning, sends a success broadcast after
 * saving and waits for a close broadcast before finishing.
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
import imagepicker.view.BaseDialogCustomTip;
import imagepicker.view.CustomerDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * 创建手势密码的Activity
 */
    public class SettingLockActivity extends Activity {

        /**
         * Gesture grid; after the first drawing its answer is set, so the matched flag in later
         * callbacks compares against that drawing.
         */
        private GestureLockViewGroup   mGestureLockViewGroup;
        private TextView               msgDes;

        /**
         * Message codes for mHandler: SHOW_MSG_DES carries the prompt text in msg.obj,
         * RESETTING_LOCK clears the grid and CHECK_NETTYPE runs checkNetType.
         */
        private static final int       SHOW_MSG_DES        = 0;
        //首次绘制是否已完成
        private boolean                isSettingFirst;
        //延时重置(密码不一致 或者 重新绘制)
        private static final int       RESETTING_LOCK     = 1;
        /**
         * Posted only once, 1000 ms after initData, and only when going back is not allowed.
         */
        private static final int       CHECK_NETTYPE       = 2;
        private final static  String   NORMAL_TXT          = "绘制解锁图案";
        private final static  String   ERROR_SHORT_TXT     = "密码太短,请连接至少3个点";
        private final static  String   ERROR_MISMATCHING_TXT = "与上一次绘制不一致,请重新输入";
        private final static  String   INPUT_AGAIN         = "再次输入";
        /**
         * These five values come from the LockBundle extra in initData.
         */
        private String                 titleText;
        private String                 userNameText;
        private String                 userIcon;
        private String failFun;
        private String successFun;
        private ImageView              headImag;
        private TextView               userName;
        private TextView               title;
        private ImageView              btn_setting_back;
        /**
         * Picks the mode: true finishes right after saving; false hides the back button, registers
         * the close receiver and turns the back key into an exit prompt.
         */
        private boolean                isCanBack;
        private static final String    MSG_NOT_NET = "网络不给力.继续登录进入离线模式！";
        private static final String    MSG_234G_NET = "您正在使用移动网络,继续登录将产生费用!";
        private IntentFilter           intentFilter;
        private static final String    BROADCAST_CLOSELOCK = "com.chinalife.elearning.closelock";
        private static final String    BROADCAST_CALLBACK_LOCK = "com.chinalife.elearning.callbacklock";
        /**
         * Stays null when isCanBack is true, and onDestroy checks for that before unregistering.
         */
        private CloseSettingLockBCR    closeSettingLockBCR;


        /**
         * Created as a field while onCreate runs, so it uses the main looper and every view change
         * it makes happens on the UI thread.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_MSG_DES:
                        // Guards against a message that arrives before initView has found the
                        // view.
                        if (null != msgDes) {
                            String msgText = (String) msg.obj;
                            msgDes.setText(msgText);
                        }
                        break;
                    case RESETTING_LOCK:
                        // Sent with a 300 ms delay, so the drawn pattern stays visible briefly
                        // before it clears.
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
            initView(savedInstanceState);
            initData(savedInstanceState);
        }

        /**
         * A result of -1 shows the no-network tip and 2, 3 or 4 show the mobile-data tip; any
         * other value shows nothing.
         */
        private void checkNetType() {
            int type = NetUtil.GetNetType(this);
            if (type == -1) {
                showNetMessage(MSG_NOT_NET,R.drawable.net_no);
            } else if (type == 2 || type == 3 || type == 4) {
                showNetMessage(MSG_234G_NET,R.drawable.net_234g);
            }
        }

        /**
         * Single-button tip dialog whose only button dismisses it.
         */
        private  void showNetMessage(String msg,int resource){
            BaseDialogCustomTip.getDefault().showOneTMsgBtnNet(new BaseDialogCustomTip.DialogButtonOnclickListener(){

                @Override
                public void onButtonClick(CustomerDialog mDialog) {
                    mDialog.dismiss();
                }
            }, SettingLockActivity.this, msg,"我知道了",resource);
        }

        /**
         * Listens only for the close action, and only from senders that hold the app's
         * LOCK_BROADCAST permission.
         */
        private void registerBReceiver() {
            intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_CLOSELOCK);
            closeSettingLockBCR = new CloseSettingLockBCR();
            this.registerReceiver(closeSettingLockBCR, intentFilter, com.galsara.ojwl.Manifest.permission.LOCK_BROADCAST, null);
        }


        /**
         * Expects the launch Intent to carry a "LockBundle" extra, which is read without a null
         * check.
         */
        private void initData(Bundle savedInstanceState) {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("LockBundle");
            userNameText = bundle.getString("userName");
            userIcon = bundle.getString("userIcon");
            titleText = bundle.getString("title");
            successFun = bundle.getString("successFun");
            failFun = bundle.getString("failFun");
            // Bundle.getBoolean returns false when the key is missing, so an absent flag selects
            // the mode without a back button.
            isCanBack = bundle.getBoolean("isCanBack");
            if (!isCanBack) {
                btn_setting_back.setVisibility(View.GONE);
                title.setPadding(0, 0, 0, 0);
                registerBReceiver();
                mHandler.sendEmptyMessageDelayed(CHECK_NETTYPE, 1000);
            }

            // Null or empty values are shown as empty text.
            userName.setText(TextUtils.isEmpty(userNameText) ? "" : userNameText);
            title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
            ImageLoader.getInstance().displayImage(userIcon, headImag, ImageLoadOptions.getCircleImageOptions());
            initListener();
        }

        private void initListener() {
            //绘制小于3个点 或 输入第二个密码 不一致,密码错误
            mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                @Override
                public void onBlockSelected(int cId) {
                }

                @Override
                public void onGestureEvent(boolean matched, List<Integer> mChoose, int currentTime) {
                    // Fewer than 3 points shows the too-short text and clears the grid at once;
                    // isSettingFirst does not change, so the next drawing counts as the same step.
                    if (mChoose.size() < 3) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = SHOW_MSG_DES;
                        msg.obj = ERROR_SHORT_TXT;
                        mHandler.sendMessage(msg);
                        mGestureLockViewGroup.reset();
                    } else {
                        //首次创建完毕,进入二次创建
                        if (isSettingFirst) {
                            //两次绘制一致,保存解锁图案
                            if (matched) {
                                // Deletes every stored LockDB row in one transaction before the
                                // new one is written, so exactly one pattern remains.
                                final Realm mRealm = Realm.getDefaultInstance();
                                final RealmResults<LockDB> lockDBs = mRealm.where(LockDB.class).findAll();
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        lockDBs.deleteAllFromRealm();
                                    }
                                });
                                mRealm.close();

                                // Uses a second Realm instance for the insert; the pattern is
                                // saved as the string that LockUtils.listToString builds from the
                                // chosen cell ids.
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                LockDB lock = realm.createObject(LockDB.class);
                                lock.setLockkey(LockUtils.listToString(mChoose));
                                lock.setKeyName("lock");
                                realm.commitTransaction();
                                realm.close();
                                mGestureLockViewGroup.reset();
                                // In the mode without a back button, the activity stays open
                                // behind a "please wait" dialog until CloseSettingLockBCR receives
                                // the close broadcast.
                                if (!isCanBack) {
                                    callBackLock(successFun);
                                    DialogUtils.showDialog(SettingLockActivity.this, "请稍候");
                                } else {
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            } else {
                                //重置 再次绘制 切换状态
                                mHandler.sendEmptyMessageDelayed(RESETTING_LOCK, 300);
                                // Flips the flag back to false, so the next drawing starts over as
                                // a new first pattern and replaces the answer.
                                isSettingFirst = !isSettingFirst;
                                Message msg = mHandler.obtainMessage();
                                msg.what = SHOW_MSG_DES;
                                msg.obj = ERROR_MISMATCHING_TXT;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // First valid drawing: for example, cells [0, 4, 8] become the answer,
                            // the flag turns true and the prompt asks for the pattern again.
                            mHandler.sendEmptyMessageDelayed(RESETTING_LOCK, 300);
                            // The array has the list's exact size, so toArray fills it and does
                            // not allocate a new one.
                            Integer[] again = new Integer[mChoose.size()];
                            mGestureLockViewGroup.setAnswer(mChoose.toArray(again));
                            isSettingFirst = !isSettingFirst;
                            mGestureLockViewGroup.reset();
                            Message msg = mHandler.obtainMessage();
                            msg.what = SHOW_MSG_DES;
                            msg.obj = INPUT_AGAIN;
                            mHandler.sendMessage(msg);
                        }
                    }

                }

                @Override
                public void onUnmatchedExceedBoundary() {
                    // Passes a limit of 5 to the view whenever it reports that the unmatched
                    // boundary was exceeded.
                    mGestureLockViewGroup.setUnMatchExceedBoundary(5);
                }
            });

            // This button is visible only when isCanBack is true; it clears the grid and closes
            // without saving.
            btn_setting_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGestureLockViewGroup.reset();
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }

        /**
         * Broadcasts the function name inside a "LockData" bundle; the sendBroadcast call names no
         * receiver permission.
         */
        private void callBackLock(String functionName) {
            Intent intent = new Intent(BROADCAST_CALLBACK_LOCK);
            Bundle bundle = new Bundle();
            bundle.putString("functionName", functionName);
            intent.putExtra("LockData", bundle);
            sendBroadcast(intent);
        }

        /**
         * Returns the same "LockData" bundle as an activity result with RESULT_OK, then finishes
         * without a transition.
         */
        private void activityResultMethod(String functionName) {
            Intent localIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("functionName", functionName);
            localIntent.putExtra("LockData", bundle);
            setResult(Activity.RESULT_OK, localIntent);
            this.finish();
            overridePendingTransition(0, 0);
        }

        private void initView(Bundle savedInstanceState) {
            // requestWindowFeature has to be called before setContentView, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_setting_lock);
            mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
            btn_setting_back = (ImageView) this.findViewById(R.id.btn_setting_back);
            title = (TextView) this.findViewById(R.id.bar_titile);
            headImag = (ImageView) this.findViewById(R.id.headImag);
            userName = (TextView) this.findViewById(R.id.userName);
            msgDes = (TextView) findViewById(R.id.msgDes);
            msgDes.setText(NORMAL_TXT);
        }

        @Override
        protected void onDestroy() {
            // Drops any pending reset or network check, so none runs on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
            if(closeSettingLockBCR != null){
                this.unregisterReceiver(closeSettingLockBCR);
            }
            super.onDestroy();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // When going back is not allowed, the key is consumed and an exit confirmation is
            // shown.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(isCanBack){
                    return super.onKeyDown(keyCode, event);
                }else{
                    showExitTip();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        private void showExitTip(){
            BaseDialogCustomTip.getDefault().showMsg(new BaseDialogCustomTip.DialogOnClickListener(){
                @Override
                public void onRightClick(CustomerDialog mDialog)
                {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }

                @Override
                public void onLeftClick(CustomerDialog mDialog)
                {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The left button dismisses the dialog and starts ExitAppActivity with
                    // isExistApp set to true; the right button only dismisses.
                    Intent intent = new Intent(SettingLockActivity.this, ExitAppActivity.class);
                    intent.putExtra("isExistApp", true);
                    startActivity(intent);
                }
            }, this, "是否退出易学堂?", "退出", "取消");
        }

        /**
         * Closes the waiting dialog and finishes this screen with a fade-and-slide animation.
         */
        class CloseSettingLockBCR extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                DialogUtils.closeDialog();
                SettingLockActivity.this.finish();
                overridePendingTransition(R.anim.alpha, com.imagepicker.R.anim.bottom_out);
            }
        }

    }
