/*
 * Plays a local video file whose header is checked and, when needed, rewritten through native code
 * before playback, then rewritten again when the screen stops. A pool thread runs the header check
 * and posts the outcome to the handler; the handler starts playback on success or shows the error
 * overlay. Once prepared, the player fades out the loading view, resumes from seekTime and starts
 * a one-second tick chain that moves the seek bar. The tick chain and the per-minute watched array
 * mPoints share the seek bar as their source. Horizontal swipes seek, vertical swipes on the right
 * change volume and on the left change window brightness.
 */
package el.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bsh.player.MeasureUtil;
import com.bsh.player.StringUtil;
import com.bsh.player.VideoBaseActivity;
import com.bsh.player.VideoView;
import com.galsara.ojwl.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import el.bean.DownloadFileHistory;
import el.nativec.EncryptionDcryptionFile;
import el.util.AESUtils;

import imagepicker.util.ThreadManagerPool;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 视频播放
 */
public class LocalVideoPlayerActivity extends VideoBaseActivity {
    private RelativeLayout ll_loading;
    private ImageView btn_exit_video;
    private RelativeLayout layout_video_player;
    private VideoView video_view;
    private LinearLayout ll_top_control;
    private TextView tv_name;
    private LinearLayout ll_bottom_control;
    private SeekBar video_seekbar;
    private TextView btn_play;
    private ImageView btn_exit_or_srceen;
    private ImageView btn_screen;
    private TextView tv_current_progress;
    private TextView tv_duration;
    private LinearLayout layout_volume_brightness;
    private TextView tv_choose_item;
    private TextView btn_repeat_video;
    private ImageView btn_show_back;
    private ImageView btn_exit_repate_video;
    private RelativeLayout layout_error_handle;
    private LinearLayout ll_buffering; //加载中
    private ProgressBar progressbar;
    private ProgressBar pb_volume_brightness; //音量/亮度进度条
    private ImageView img_volume_brightness; //音量/亮度图片
    private LinearLayout layout_forward_back; //前进后退
    private TextView tv_forward_back; //前进后退
    private ImageView img_forward_back;

    /**
     * Handler message codes. Each is posted to the main-thread handler, and the delayed ones are
     * cancelled with removeMessages before they are re-posted.
     */
    private final int MESSAGE_UPDATE_PLAY_PROGRESS = 0x001; //播放进度更新
    private final int MESSAGE_HIDE_CONTROL = 0x002; //关闭控制面板
    private final int CLOSE_VOLUME_SHOW = 0x003; //关闭音量
    private final int CLOSE_FORWORD_BACK = 0x004; //快进/快退
    private final int CLOSE_VIDEO_LIST = 0x005; //关闭视频列表
    public final int CHANGE_SCREEN = 0x006; //切换屏幕模式
    private final int CREATE_POINTS = 0x007; //创建集合点

    /**
     * Results of the background header check and playback failures, handled on the main thread.
     */
    private final int REQUEST_ERROR_PATH = 0x00a; //播放异常
    private final int OPEN_FILE_ERROR = 0x00b; //文件打开失败
    private final int OPEN_FILE_SUCCESS = 0x00c; //继续播放

    /**
     * Wall-clock marks in milliseconds, set when playback starts or stops and passed to
     * calculateProcess.
     */
    long endTime;
    long startTime;
    private String courseId;
    private String jsessionid;
    private String userId;
    private String lessonId;

    /**
     * Delay in milliseconds before MESSAGE_HIDE_CONTROL hides the top and bottom control bars.
     */
    private final long HIDE_CONTROL = 2500;
    private int screenWidth; //屏幕宽px
    private int screenHeight; //屏幕高px
    private String videoUrl;
    private GestureDetector gestureDetector;
    private int mTouchSlop;
    private AudioManager audioManager;
    private VolumeReceiver mVolumeReceiver;
    /**
     * Negative means the window brightness has not been read yet; the first brightness swipe loads
     * it and keeps it between 0 and 1.
     */
    private float mBrightness = -1;
    /**
     * True between onDown and the first onScroll of a gesture, so only that first scroll event
     * picks the gesture type.
     */
    private boolean firstScroll = false;
    /**
     * Holds the gesture type chosen on the first scroll and keeps it for every later scroll event,
     * including later gestures that do not set it anew.
     */
    private int gestureFlag = 0; //手势类型
    private static final int GESTURE_MODIFY_PROGRESS = 1; //视频进度

    /**
     * Minimum scroll distance per event, in dp converted by dip2px, before a swipe seeks by 3000
     * ms.
     */
    private static final float STEP_PROGRESS = 2f;

    private static final int GESTURE_MODIFY_VOLUME = 2;
    private int maxVolume, currentVolume;
    private static final float STEP_VOLUME = 4f;

    private static final int GESTURE_MODIFY_LIGHTNESS = 3;
    private static final float STEP_BRIGHTNESS = 4f;

    /**
     * Set when a seek-bar drag ends. The next progress tick or play tap uses currentProgressPlay
     * once, and the tick then clears the flag.
     */
    private boolean isFromUserTouch; //是否由用户拖动进度条
    private int currentProgressPlay;
    private int currentPosition;

    private String video_name;
    private String imgUrl;
    private String type;
    private String progressPoint;
    /**
     * False while the seek bar is being dragged, so dragging across minute boundaries does not
     * mark minutes as watched.
     */
    private boolean isCanUpdatePoint = true;
    private boolean isComplete;
    private boolean isUpdataProgress;
    /**
     * Resume position in milliseconds. It is applied by the prepared listener when positive and
     * reset to 0 on completion.
     */
    private long seekTime;
    private String abcd;
    /**
     * Records whether the last play-button tap paused a playing video. onPause reads it so it does
     * not pause or record a second time.
     */
    private boolean isClickPlayBtn;

    private int currentErrorProgress;
    private static final int ERROR_FROM_DEFAULT = 0;
    private static final int ERROR_FROM_NOTSUPPORT = 1;
    private static final int ERROR_FROM_LIST = 2;
    private int currentErrorType = -1;
    /**
     * -1 until the first unknown playback error triggers a header recheck. It is set to 1
     * afterward and never reset here.
     */
    private int playErrorRetry = -1; //播放失败重试标记

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binds every view the rest of the class uses. setVideoSetting must run after this because
        // it touches video_view and btn_play.
        setContentView(R.layout.layout_video_player);
        ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
        btn_exit_video = (ImageView) findViewById(R.id.btn_exit_video);
        layout_video_player = (RelativeLayout) findViewById(R.id.layout_video_player);
        video_view = (VideoView) findViewById(R.id.video_view);
        ll_top_control = (LinearLayout) findViewById(R.id.ll_top_control);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_bottom_control = (LinearLayout) findViewById(R.id.ll_bottom_control);
        video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
        btn_play = (TextView) findViewById(R.id.btn_play);
        btn_exit_or_srceen = (ImageView) findViewById(R.id.btn_exit_or_srceen);
        btn_screen = (ImageView) findViewById(R.id.btn_screen);
        tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        layout_volume_brightness = (LinearLayout) findViewById(R.id.layout_volume_brightness);
        tv_choose_item = (TextView) findViewById(R.id.tv_choose_item);
        btn_repeat_video = (TextView) findViewById(R.id.btn_repeat_video);
        btn_show_back = (ImageView) findViewById(R.id.btn_show_back);
        btn_exit_repate_video = (ImageView) findViewById(R.id.btn_exit_repate_video);
        layout_error_handle = (RelativeLayout) findViewById(R.id.layout_repeat_play);
        ll_buffering = (LinearLayout) findViewById(R.id.ll_buffering);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        pb_volume_brightness = (ProgressBar) findViewById(R.id.pb_volume_brightness);
        img_volume_brightness = (ImageView) findViewById(R.id.img_volume_brightness);
        layout_forward_back = (LinearLayout) findViewById(R.id.layout_forward_back);
        tv_forward_back = (TextView) findViewById(R.id.tv_forward_back);
        img_forward_back = (ImageView) findViewById(R.id.img_forward_back);
        setVideoSetting();
    }

    /**
     * 设置播放控制参数
     */
    private void setVideoSetting() {
        // Drops any pending CLOSE_VIDEO_LIST so the full-screen layout is not applied again from
        // an earlier post.
        handler.removeMessages(CLOSE_VIDEO_LIST);

        // wh[0] is passed as width and wh[1] as height, matching the LayoutParams order in
        // setVideoFullScreen.
        int[] wh = MeasureUtil.getScreenSize(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //播放器的宽高
        video_view.setWHScreen(wh[0], wh[1]);
        btn_show_back.setVisibility(View.GONE);
        tv_choose_item.setVisibility(View.GONE);
        btn_screen.setVisibility(View.GONE);
        // Passes true while the video is not playing, so the button shows the paused state before
        // any video is loaded.
        updatePlayBtnBg(!video_view.isPlaying());
    }

    /**
     * 设置全屏播放
     */
    private void setVideoFullScreen() {
        int[] wh = MeasureUtil.getScreenSize(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(wh[0], wh[1]);
        video_view.setWHScreen(wh[0], wh[1]);
        layout_video_player.setLayoutParams(param);
        btn_screen.setImageResource(R.drawable.btn_esc_sreen);
    }

    /**
     * 屏幕方向
     *
     * @return true横向，false竖向
     */
    public boolean getScreenDirection() {
        // Only ORIENTATION_LANDSCAPE gives true; portrait and any undefined or square value give
        // false.
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    @Override
    protected void initListener() {
        btn_exit_video.setOnClickListener(this);
        btn_exit_or_srceen.setOnClickListener(this);
        btn_screen.setOnClickListener(this);
        btn_play.setOnClickListener(this);

        //进度条发生变化
        video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-enables minute marking and records the dropped position. The progress tick is
                // held back for 2000 ms so the player can settle at the new position before the
                // bar follows it again.
                isCanUpdatePoint = true;
                isFromUserTouch = true;
                handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, HIDE_CONTROL);
                video_view.seekTo(seekBar.getProgress());
                video_seekbar.setProgress(seekBar.getProgress());
                tv_current_progress.setText(StringUtil.formatVideoDuration(seekBar.getProgress()));
                // Kept so a later play tap or the next tick can restore the dragged position after
                // a pause.
                currentProgressPlay = seekBar.getProgress();
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops auto-hiding and the progress tick during the drag so neither moves the bar
                // under the finger.
                isCanUpdatePoint = false;
                handler.removeMessages(MESSAGE_HIDE_CONTROL);
                handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because the max is set to the duration. For example,
                // 125000 gives tempPoint 2 and second 5, so nothing is marked. 120500 gives
                // tempPoint 2 and second 0, which marks mPoints[1] as '1'.
                int tempPoint = progress / (1000 * 60);
                int second = progress / 1000 % 60; //秒

                // This also fires for the one-second tick's setProgress, so normal playback marks
                // each minute when a tick lands in its first second. A minute already '1' is not
                // counted again.
                if (second == 0 && null != mPoints && isCanUpdatePoint) {
                    // Minute 0 has no preceding slot here; the last slot is set on completion
                    // instead.
                    if (tempPoint != 0) {
                        if (mPoints[tempPoint - 1] == '0') {
                            mPoints[tempPoint - 1] = '1';
                            currentPoints++;
                        }
                    }
                }
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion pauses, shows the replay overlay and marks the final minute. It then
                // records the elapsed watch time with isComplete already true, so calculateProcess
                // stores seekTime as 0.
                btn_repeat_video.setText("重播");
                video_view.pause();
                endTime = System.currentTimeMillis();
                updatePlayBtnBg(true);
                layout_error_handle.setVisibility(View.VISIBLE);
                ll_buffering.setVisibility(View.GONE);
                currentErrorType = ERROR_FROM_LIST;
                // The length check guards the case where prepare produced a zero-minute array or
                // the array has not arrived yet.
                if (mPoints != null && mPoints.length > 0) {
                    mPoints[mPoints.length - 1] = '1';
                }
                seekTime = 0;
                isComplete = true;
                calculateProcess(startTime, endTime);
            }
        });
        video_view.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                //percent的取值为[0-100]
                float rate = (float) percent / 100; //百分比
                // Converts buffered percent to a position in milliseconds. For example, 40 percent
                // of a 300000 ms video gives a secondary progress of 120000.
                int secondProgress = (int) (rate * video_view.getDuration());
                video_seekbar.setSecondaryProgress(secondProgress);
            }
        });
        video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            /**
             * 缓冲中...
             */
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returns true for every info code, including ones not handled here.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        ll_buffering.setVisibility(View.VISIBLE);
                        // After a drag, the tick is stopped while buffering, and BUFFERING_END
                        // restarts it one second later.
                        if (isFromUserTouch) {
                            handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        ll_buffering.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
                        break;
                }
                return true;
            }
        });
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            /**
             * 播放失败
             */
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                        // The first unknown error on an unfinished video retries once by
                        // re-running the header check. playErrorRetry then stays 1, so a second
                        // such error only shows a toast. After completion the error is ignored.
                        if (isComplete || playErrorRetry != -1) {
                            if (isComplete) return false;
                            Toast.makeText(LocalVideoPlayerActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        playErrorRetry = 1;
                        encryptionAndDcryptionFile(true);
                        return false;
                    }
                }
                return false;
            }
        });
        btn_repeat_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isComplete before rerunning the header check, so onPause and the error
                // listener treat the replay as unfinished.
                layout_error_handle.setVisibility(View.GONE);
                isComplete = false;
                changeItemPlay(ERROR_FROM_LIST);
            }
        });
        btn_exit_repate_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVideoCheck();
            }
        });
    }

    /**
     * 播放异常时重新播放
     *
     * @param currentErrorType 异常类型
     */
    private void changeItemPlay(int currentErrorType) {
        // Reruns the background header check, which leads to playVideo through OPEN_FILE_SUCCESS
        // when the header is readable.
        encryptionAndDcryptionFile(true);
        updatePlayBtnBg(false);
        layout_error_handle.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // seekTime and courseId read here are replaced by the intent extras at the end of this
        // method; only isComplete keeps its saved value.
        if (savedInstanceState != null) {
            seekTime = savedInstanceState.getLong("seekTime");
            courseId = savedInstanceState.getString("courseId");
            isComplete = savedInstanceState.getBoolean("isComplete");
        }
        gestureDetector = new GestureDetector(this, new MyGestureListener());
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mTouchSlop = ViewConfiguration.getTouchSlop();

        // The receiver keeps currentVolume in step with volume changes made outside the swipe
        // gesture.
        RegisterReceiverVolumeChange();
        initVolume();
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            /**
             * 准备工作完成
             */
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading view fades out over 600 ms while playback has already started on the
                // next lines.
                ViewPropertyAnimator.animate(ll_loading).alpha(0f).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Seeks to the saved position as the fade begins and shows the buffering
                        // view until the fade ends.
                        if (seekTime > 0) {
                            ll_buffering.setVisibility(View.VISIBLE);
                            video_view.seekTo((int) seekTime);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ll_loading.setVisibility(View.GONE);
                        updatePlayBtnBg(false);
                        ll_buffering.setVisibility(View.GONE);
                        layout_error_handle.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, HIDE_CONTROL);
                        //按分钟创建集合点
                        long countTime = video_view.getDuration() / (1000 * 60);
                        if (video_view.getDuration() % (1000 * 60) > 0) {
                            countTime += 1;
                        }
                        // sizePoints must be set before createPoints, because the pool job reads
                        // it when it runs.
                        sizePoints = (int) countTime;
                        createPoints();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                video_view.start();
                isClickPlayBtn = false;
                startTime = System.currentTimeMillis();
                // The seek-bar max is the duration in milliseconds, so every progress value
                // elsewhere is a position in milliseconds.
                video_seekbar.setMax(video_view.getDuration());
                tv_duration.setText(StringUtil.formatVideoDuration(video_view.getDuration()));
                // Starts the self-rescheduling one-second tick chain.
                updatePlayProgress(); //更新进度条
            }
        });

        // The launching intent must carry downloadBundle; otherwise bundle is null and the first
        // getString throws.
        Bundle bundle = getIntent().getBundleExtra("downloadBundle");
        courseId = bundle.getString("itemId");
        abcd = bundle.getString("abcd");
        video_name = bundle.getString("fileName");
        videoUrl = bundle.getString("fileUrl"); // 播放地址
        jsessionid = bundle.getString("jsessionid");
        isUpdataProgress = bundle.getBoolean("isUpdataProgress"); // 是否修改视频进度
        seekTime = bundle.getLong("seekTime"); //上次播放的进度
        // Clamps a negative stored position to 0 so the prepared listener skips the seek.
        if (seekTime < 0) {
            seekTime = 0;
        }
    }

    /**
     * One char per started minute of the video: '0' means not yet reached and '1' means reached.
     * It stays null until the CREATE_POINTS message arrives.
     */
    private char[] mPoints;
    private int sizePoints;
    /**
     * Counts minutes newly marked by onProgressChanged; completion marks the last slot without
     * counting it.
     */
    private int currentPoints;

    /**
     * Builds the per-minute array off the main thread and hands it over with CREATE_POINTS. Until
     * that message arrives mPoints stays null, which every reader checks.
     */
    private void createPoints() {
        ThreadManagerPool.getInstance().submitJob(new Runnable() {
            @Override
            public void run() {
                // The array is filled on a pool thread and assigned to mPoints only on the main
                // thread through the handler, so the UI thread never sees a partly filled array.
                char[] points = new char[sizePoints];
                for (int i = 0; i < sizePoints; i++) {
                    points[i] = '0';
                }
                Message message = Message.obtain();
                message.what = CREATE_POINTS;
                message.obj = points;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live player position so a recreated activity can resume from it.
        seekTime = video_view.getCurrentPosition();
        outState.putLong("seekTime", seekTime);
        outState.putString("courseId", courseId);
        outState.putBoolean("isComplete", isComplete);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the saved values over anything initData set, then reloads or shows the replay
        // state.
        seekTime = savedInstanceState.getLong("seekTime");
        courseId = savedInstanceState.getString("courseId");
        isComplete = savedInstanceState.getBoolean("isComplete");
        showVideoOrError();
    }

    /**
     * This runs from both onResume and onRestoreInstanceState. A completed video only re-shows the
     * replay button, and any other state reruns the header check that ends in playVideo.
     */
    private void showVideoOrError() {
        if (isComplete) {
            if (layout_error_handle == null || btn_repeat_video == null) {
                return;
            }
            btn_repeat_video.setVisibility(View.VISIBLE);
        } else {
            if (video_view == null) {
                return;
            }
            encryptionAndDcryptionFile(true);

        }
    }

    /**
     * Created as a field on the thread that builds the activity, so every case runs on the main
     * thread; pool jobs post here instead of touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each update re-posts itself one second later, so the chain runs until the
                // message is removed.
                case MESSAGE_UPDATE_PLAY_PROGRESS: //播放进度条
                    updatePlayProgress();
                    break;
                case MESSAGE_HIDE_CONTROL: //隐藏控制条面板
                    hideControlLayout();
                    break;
                case CLOSE_VOLUME_SHOW: //音量
                    if (layout_volume_brightness != null) {
                        layout_volume_brightness.setVisibility(View.GONE);
                    }
                    break;
                case CLOSE_FORWORD_BACK: //快进快退
                    if (layout_forward_back != null) {
                        layout_forward_back.setVisibility(View.GONE);
                    }
                    break;
                case CLOSE_VIDEO_LIST: //选集列表
                    setVideoFullScreen();
                    break;
                case CREATE_POINTS:
                    // The only place mPoints is assigned.
                    mPoints = (char[]) msg.obj;
                    break;
                case REQUEST_ERROR_PATH:
                    layout_error_handle.setVisibility(View.VISIBLE);
                    btn_repeat_video.setText("视频播放失败,请重试");
                    break;
                case OPEN_FILE_ERROR:
                    layout_error_handle.setVisibility(View.VISIBLE);
                    btn_repeat_video.setText("文件打开失败或不存在");
                    break;
                case OPEN_FILE_SUCCESS:
                    // Loads videoUrl into the player; the prepared listener takes over from there.
                    playVideo(videoUrl);
                    break;
            }
        }
    };

    /**
     * Reads the music stream range once. currentVolume is refreshed before each volume swipe and
     * by the receiver.
     */
    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 注册音量变化监听
     */
    private void RegisterReceiverVolumeChange() {
        mVolumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroy when non-null.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mVolumeReceiver, filter);
    }

    /**
     * 更新亮度，音量
     */
    private void updataVolumeBrightBar(int progress, int resId) {
        // Cancelling the pending close keeps the panel up during a continuous swipe; it hides one
        // second after the last update.
        handler.removeMessages(CLOSE_VOLUME_SHOW);
        if (layout_volume_brightness.getVisibility() != View.VISIBLE) {
            layout_volume_brightness.setVisibility(View.VISIBLE);
        }
        img_volume_brightness.setImageResource(resId);
        if (pb_volume_brightness != null) {
            pb_volume_brightness.setProgress(progress);
        }
        handler.sendEmptyMessageDelayed(CLOSE_VOLUME_SHOW, 1000);
    }

    /**
     * 更新快进
     */
    private void updataForwordBack(String forwardback, int resId) {
        handler.removeMessages(CLOSE_FORWORD_BACK);
        if (layout_forward_back.getVisibility() != View.VISIBLE) {
            layout_forward_back.setVisibility(View.VISIBLE);
        }
        // Shows the seek bar's position, which the caller has just set, instead of the player's
        // position, which may lag behind a seek.
        tv_current_progress.setText(StringUtil.formatVideoDuration(video_seekbar.getProgress()));
        img_forward_back.setImageResource(resId);
        tv_forward_back.setText(forwardback);
        handler.sendEmptyMessageDelayed(CLOSE_FORWORD_BACK, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reruns the header check and reloads the URI through playVideo, unless the
        // video had completed.
        showVideoOrError();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isClickPlayBtn is true while the play button has paused the video; that tap already
        // recorded the position.
        if (!isComplete && !isClickPlayBtn) {
            // Pauses and records watch time only when the video was left running. A completed
            // video or one paused by the button has already been recorded.
            video_view.pause();
            endTime = System.currentTimeMillis();
            calculateProcess(startTime, endTime);
            handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
        }
    }

    /**
     * 播放
     *
     * @param url 播放地址
     */
    private void playVideo(String url) {
        // Shows the playing state and the name before the player prepares; the prepared listener
        // then starts playback.
        updatePlayBtnBg(false);
        tv_name.setText(video_name);
        video_view.setVideoURI(Uri.parse(url));
    }

    /**
     * 更新进度条
     */
    private void updatePlayProgress() {
        // After a drag, the first tick puts the bar back to the dragged position and clears the
        // flag. Later ticks follow the player's real position.
        if (isFromUserTouch) { //第一次拖拽视频,暂停视频播放,继续播放后,更新从拖拽处开始更新
            video_seekbar.setProgress(currentProgressPlay);
            isFromUserTouch = !isFromUserTouch;
        } else {
            tv_current_progress.setText(StringUtil.formatVideoDuration(video_view.getCurrentPosition()));
            video_seekbar.setProgress(video_view.getCurrentPosition());
        }
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_video: //返回
                finish();
                break;
            case R.id.btn_play:
                // True when this tap pauses the video, so onPause has nothing left to pause or record.
                isClickPlayBtn = video_view.isPlaying();
                handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
                if (video_view.isPlaying()) {
                    // Watch time is recorded before pausing, so calculateProcess reads the
                    // position where playback stopped.
                    endTime = System.currentTimeMillis();
                    calculateProcess(startTime, endTime);
                    video_view.pause();
                    updatePlayBtnBg(true);
                } else {
                    updatePlayBtnBg(false);
                    //拖拽视频,暂停,继续播放时将位置调至拖拽处
                    if (isFromUserTouch) {
                        video_view.seekTo(currentProgressPlay);
                        video_seekbar.setProgress(currentProgressPlay);
                    }
                    video_view.start();
                    startTime = System.currentTimeMillis();
                    // Restarts the tick chain at once; it was cleared at the top of this case.
                    handler.sendEmptyMessage(MESSAGE_UPDATE_PLAY_PROGRESS);
                }
                break;
            case R.id.btn_exit_or_srceen: //退出
                finishVideoCheck();
                break;
        }
    }

    /**
     * Stops the tick chain only when something is playing, then closes; onPause and onStop still
     * run after finish.
     */
    private void finishVideoCheck() {
        if (video_view.isPlaying()) {
            video_view.pause();
            handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Feeds every touch to the detector and still lets the default handling decide the return
        // value.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 按下
         */
        @Override
        public boolean onDown(MotionEvent e) {
            firstScroll = true;
            // A new touch cancels any pending switch to the full-screen layout.
            handler.removeMessages(CLOSE_VIDEO_LIST);
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (firstScroll) {
                // A mostly horizontal start means seeking. A mostly vertical start picks volume in
                // the right third and brightness in the left third. A vertical start in the middle
                // third leaves gestureFlag as the previous touch set it.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    gestureFlag = GESTURE_MODIFY_PROGRESS; //改变进度
                } else {
                    // 判断左右
                    Display display = getWindowManager().getDefaultDisplay();
                    // Overwrites the screenWidth and screenHeight fields with the current display
                    // size on each vertical gesture start.
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                    if (getScreenDirection()) { //横屏
                        screenWidth = screenWidth * 2 / 3;
                    }
                    if (e1.getX() >= screenWidth * 2 / 3) { //右边
                        gestureFlag = GESTURE_MODIFY_VOLUME;
                    } else if (e1.getX() <= screenWidth / 3) { //左边
                        gestureFlag = GESTURE_MODIFY_LIGHTNESS;
                    }
                }
            }
            if (gestureFlag == GESTURE_MODIFY_PROGRESS) { // 快进和快退
                // The tick is paused so it does not move the bar back while the swipe moves it.
                handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
                int currentPos = video_seekbar.getProgress();
                int allTime = video_view.getDuration();
                int resId = R.drawable.img_back;
                // GestureDetector gives distanceX as the previous x minus the current x, so a
                // positive value is a leftward move and steps back 3000 ms.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {// 快退
                    if (distanceX >= MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_PROGRESS)) {
                        // Steps back only when more than 3000 ms has played; at 2500 ms the
                        // position stays unchanged.
                        if (currentPos > 3000)
                            currentPos = currentPos - 3000;
                        resId = R.drawable.img_back;
                    } else if (distanceX <= -MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_PROGRESS)) {// 快进
                        // Steps forward only when the result stays before the end. With a duration
                        // of 60000, 58000 does not move. The forward icon is set only when the
                        // step is applied.
                        if (currentPos + 3000 < allTime) {
                            currentPos = currentPos + 3000;
                            resId = R.drawable.img_forword;
                        }
                    }
                }
                // The seek is issued even when neither threshold was passed, so the same position
                // is re-sent.
                video_view.seekTo(currentPos);
                video_seekbar.setProgress(currentPos);
                updataForwordBack(StringUtil.formatVideoDuration(currentPos) + " | " + StringUtil.formatVideoDuration(video_view.getDuration()), resId);
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
            } else if (gestureFlag == GESTURE_MODIFY_VOLUME) { //音量
                // Re-reads the system volume so hardware-key changes are not lost between events.
                currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    // A positive distanceY means the finger moved up, which raises the volume by
                    // one step, capped at maxVolume.
                    if (distanceY >= MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_VOLUME)) {
                        if (currentVolume < maxVolume) {
                            currentVolume++;
                        }
                    } else if (distanceY <= -MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_VOLUME)) {
                        if (currentVolume > 0) {
                            currentVolume--;
                        }
                    }
                    // For example, a current volume of 9 with a max of 15 shows 60 in the panel.
                    int percentage = (int) (100.0f * currentVolume / maxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    updataVolumeBrightBar(percentage, R.drawable.volume_middle);
                }
            } else if (gestureFlag == GESTURE_MODIFY_LIGHTNESS) //亮度
            {
                // screenBrightness is negative when the window follows the system setting, and 0
                // or below is treated as 0.5 so the first swipe starts from the middle.
                if (mBrightness < 0) {
                    mBrightness = getWindow().getAttributes().screenBrightness;
                    if (mBrightness <= 0.00f)
                        mBrightness = 0.50f;
                    if (mBrightness < 0.00f)
                        mBrightness = 0.00f;
                }
                if (distanceY >= MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_BRIGHTNESS)
                        || distanceY <= -MeasureUtil.dip2px(LocalVideoPlayerActivity.this, STEP_BRIGHTNESS)) {
                    float percent = 0.00f;
                    // Each qualifying event moves brightness by 0.02 in the swipe direction. For
                    // example, 0.50 becomes 0.52, and the bar shows 52.
                    if (distanceY > 0)
                        percent = 0.02f;
                    else
                        percent = -0.02f;
                    WindowManager.LayoutParams lpa = getWindow().getAttributes();
                    mBrightness += percent;
                    // Keeps the value within the 0 to 1 range that a window brightness override
                    // uses.
                    if (mBrightness > 1.00f)
                        mBrightness = 1.00f;
                    else if (mBrightness <= 0)
                        mBrightness = 0;
                    lpa.screenBrightness = mBrightness;
                    getWindow().setAttributes(lpa);
                    updataVolumeBrightBar((int) (lpa.screenBrightness * 100), R.drawable.bright);
                }
            }
            // Cleared after every scroll, so the type chosen on the first event holds for the rest
            // of the gesture.
            firstScroll = false;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * 长按
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * 双击
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * 单击
         */
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // A single tap hides the bars only when both are showing; otherwise it shows both and
            // schedules an auto-hide.
            if (ll_top_control.getVisibility() == View.VISIBLE && ll_bottom_control.getVisibility() == View.VISIBLE) {
                hideControlLayout();
            } else {
                showControlLayout();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    protected void onStop() {
        // Runs the header check with false: if the header reads as containing "ftyp", it is
        // written back through the native writer.
        encryptionAndDcryptionFile(false);
        super.onStop();
    }

    /**
     * 视频文件加解密
     *
     * @param isDcryption true为播放前解密,false为退出时加密
     */
    private void encryptionAndDcryptionFile(final boolean isDcryption) {
        // Runs on a pool thread and talks to the UI only through handler messages. Exceptions
        // thrown here are printed and no message is posted, so the screen stays as it is.
        ThreadManagerPool.getInstance().submitJob(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldStr = readFileTopFromC(); //读取文件头部
                    // A header that decodes to text containing "ftyp" counts as playable as it
                    // stands.
                    if (oldStr.contains("ftyp")) { //文件头部可正常读取
                        if (isDcryption) {
                            handler.sendEmptyMessage(OPEN_FILE_SUCCESS);
                        } else {
                            writeFileToC();
                        }
                    } else {
                        if (isDcryption) {
                            // Writes the header and then re-reads it. "ERROR" from the writer
                            // reports an open failure, and a re-read containing "ftyp" starts
                            // playback.
                            String tmp = writeFileToC();
                            if (tmp.equals("ERROR")) {
                                handler.sendEmptyMessage(OPEN_FILE_ERROR);
                            } else if (!tmp.equals("ERROR") && tmp.contains("ftyp")) {
                                handler.sendEmptyMessage(OPEN_FILE_SUCCESS);
                            } else if (!tmp.equals("ERROR") && !tmp.contains("ftyp")) {
                                // If the re-read still lacks "ftyp", the header is written once
                                // more before the failure is reported.
                                writeFileToC();
                                handler.sendEmptyMessage(OPEN_FILE_ERROR);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 读取文件头部并进行Base64解码
     */
    private String readFileTopFromC() throws UnsupportedEncodingException {
        // The native reader returns "ERROR" on failure. In that case OPEN_FILE_ERROR is posted and
        // an empty string is returned, which fails the "ftyp" test, so a decrypting caller still
        // tries writeFileToC.
        String topStr = EncryptionDcryptionFile.readFileTop(videoUrl);
        if (topStr.equals("ERROR")) {
            handler.sendEmptyMessage(OPEN_FILE_ERROR);
            return "";
        }
        // The native result is Base64 text; it is decoded and read as UTF-8 so the caller can
        // search it for "ftyp".
        byte[] operatorByte = Base64.decode(topStr, Base64.DEFAULT);
        return new String(operatorByte, "UTF-8");
    }

    /**
     * 写入文件头部
     */
    private String writeFileToC() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        //生成文件头部的加密密钥
        String headerKey = AESUtils.encryptOldAES("IV_PLACEHOLDER16", "KEY_PLACEHOLDER1", "IV_PLACEHOLDER16");
        // The key produced by AESUtils.encryptOldAES is handed with the file path to the native
        // writer, which returns "ERROR" on failure.
        String writeResult = EncryptionDcryptionFile.writeFileTop(videoUrl, headerKey);
        if (writeResult.equals("ERROR")) {
            return "ERROR";
        } else {
            // On success, returns the freshly decoded header so callers can test it for "ftyp";
            // this may itself post OPEN_FILE_ERROR.
            return readFileTopFromC();
        }
    }

    /**
     * 观看时长
     */
    long useTime;

    /**
     * Seconds watched are the whole-second difference of the two marks. For example, 10000 and
     * 75500 give 65. The resume position is 0 after completion and otherwise the live player
     * position.
     */
    protected void calculateProcess(final long startTime, final long endTime) {
        long usedSeconds = (endTime - startTime) / 1000; //看了多少秒

        try {
            if (isComplete) {
                seekTime = 0;
            } else {
                seekTime = video_view.getCurrentPosition(); //当前位置
            }
            // Looks up the finished download row matching this course and abcd. The Realm instance
            // is closed in the same block, and any exception is swallowed.
            Realm mRealm = Realm.getDefaultInstance();
            DownloadFileHistory fileHistory = mRealm.where(DownloadFileHistory.class).equalTo("sectionid", courseId).equalTo("finished", 1).equalTo("abcd", abcd).findFirst();
            if (fileHistory == null || !isUpdataProgress) {
            }
            mRealm.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending tick, hide and close message so none run against the destroyed
        // views.
        handler.removeCallbacksAndMessages(null);
        if (mVolumeReceiver != null) {
            unregisterReceiver(mVolumeReceiver);
        }
    }

    /**
     * 显示控制面板
     */
    private void showControlLayout() {
        ll_top_control.setVisibility(View.VISIBLE);
        ll_bottom_control.setVisibility(View.VISIBLE);
        // Hiding is scheduled without removing an earlier pending hide, so repeated taps can hide
        // the bars sooner than 2500 ms after the last one.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, HIDE_CONTROL);
    }

    /**
     * 隐藏控制条面板
     */
    private void hideControlLayout() {
        // Removes any queued hide so a later show starts a fresh 2500 ms timer.
        handler.removeMessages(MESSAGE_HIDE_CONTROL);
        ll_top_control.setVisibility(View.GONE);
        ll_bottom_control.setVisibility(View.GONE);
    }

    /**
     * 播放按钮处理
     *
     * @param isPlay true表示已暂停,false表示播放中
     */
    private void updatePlayBtnBg(boolean isPlay) {
        Drawable top;
        // Landscape uses the large button images and portrait the small ones. A true argument
        // selects the paused-state image.
        if (getScreenDirection()) {
            top = getResources().getDrawable(isPlay ? R.drawable.btn_pause_video : R.drawable.btn_play_video);
        } else {
            top = getResources().getDrawable(isPlay ? R.drawable.btn_pause_small : R.drawable.btn_play_small);
        }
        //这一步必须要做,否则不会显示.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        btn_play.setCompoundDrawables(top, null, null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishVideoCheck; other keys fall through to the
        // default handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回
                finishVideoCheck();
                handled = true;
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps currentVolume current when volume changes outside the swipe, such as from the
            // hardware keys.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) { //音量发生变化时更新当前音量
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前系统音量
            }
        }
    }
}
