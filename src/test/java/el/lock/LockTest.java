/*
 * Tests the gesture lock screens and plugin: setting, updating, checking and deleting a pattern
 * stored in Realm, and the dialogs the screens show. Tests seed or read the stored pattern
 * straight from Realm and open a screen through LockGesturePlugin on a fresh Page. They draw
 * patterns as touch events, then check the screen's message, the stored key and the page function
 * that gets called. A pattern is stored as the digits of its cells in drawing order, such as
 * "789".
 */
package el.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galsara.ojwl.Page;
import com.galsara.ojwl.R;
import el.activity.ExitAppActivity;
import io.realm.Realm;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * successFun and failFun come back as javascript:ok() and javascript:no() when the plugin
     * reports success or failure.
     */
    static final String ARGS = "[{title:'t',userName:'Ann',userIcon:'',successFun:'ok',failFun:'no'}]";

    /**
     * Runs the action, takes the intent it started, checks its class, then builds the activity
     * with setup so it is laid out and can take touches.
     */
    static <T extends Activity> T open(Page page, String action, Class<T> screen) {
        page.exec("LockGesturePlugin", action, ARGS);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A finger drawn over the cells, as the user draws on the 3x3 view. */
    static void draw(Activity screen, int... cells) {
        // Cells are numbered 1 to 9 by rows. Cell 5 is at column (5-1)%3=1 and row (5-1)/3=1, so
        // it is touched at (1.5*cell, 1.5*cell); rows use the cell width too, so the view is taken
        // as square.
        View view = screen.findViewById(R.id.id_gestureLockViewGroup);
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = ((cells[i] - 1) % 3 + 0.5f) * cell, y = ((cells[i] - 1) / 3 + 0.5f) * cell;
            // The first point goes down, the rest move, and the last is also lifted, so the whole
            // drawing is one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling 400 ms lets delayed reactions of the view run before the caller reads the
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.msgDes)).getText().toString();
    }

    static String storedKey() {
        // The first row named lock is read, or null if there is none; the Realm is closed so the
        // open count stays balanced.
        Realm realm = Realm.getDefaultInstance();
        LockDB lock = realm.where(LockDB.class).equalTo("keyName", "lock").findFirst();
        String key = lock == null ? null : lock.getLockkey();
        realm.close();
        return key;
    }

    static void storeKey(String key) {
        Realm realm = Realm.getDefaultInstance();
        // A new row is written in a transaction; rows already stored are left as they are.
        realm.beginTransaction();
        LockDB lock = realm.createObject(LockDB.class);
        lock.setLockkey(key);
        lock.setKeyName("lock");
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void setLockStoresTheSecondMatchingDrawing() throws Exception {
        Page page = new Page();
        SettingLockActivity screen = open(page, "action_setlock", SettingLockActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_setting_back).getVisibility());
        // Two cells are too few, and the message asks for at least three.
        draw(screen, 1, 2);
        assertEquals("密码太短,请连接至少3个点", message(screen));
        // A valid first drawing asks for a repeat; a different repeat starts over, so 789 must be
        // drawn twice.
        draw(screen, 1, 2, 3, 5);
        assertEquals("再次输入", message(screen));
        draw(screen, 1, 2, 3, 6);
        assertEquals("与上一次绘制不一致,请重新输入", message(screen));
        draw(screen, 7, 8, 9);
        assertEquals("再次输入", message(screen));
        draw(screen, 7, 8, 9);
        // The key is the cell digits in drawing order.
        assertEquals("789", storedKey());
        assertEquals("javascript:ok()", page.lastUrl());
        // After saving, a progress dialog stays up and the screen stays open until the page sends
        // action_closelock.
        assertEquals("请稍候", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(page.exec("LockGesturePlugin", "action_existlock", "[]").contains("[true]"));
        assertFalse(screen.isFinishing());
        page.exec("LockGesturePlugin", "action_closelock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateLockSavesAndCloses() throws Exception {
        storeKey("123");
        SettingLockActivity screen = open(new Page(), "action_updatelock", SettingLockActivity.class);
        // Updating shows a back button, and the screen closes itself once the new key is saved.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_setting_back).getVisibility());
        draw(screen, 3, 6, 9, 8);
        draw(screen, 3, 6, 9, 8);
        assertEquals("3698", storedKey());
        assertTrue(screen.isFinishing());
    }

    static int openRealms() throws Exception {
        // Reads Realm's private open count for the default instance, so a test can compare it
        // before and after an action.
        java.lang.reflect.Field instance = Realm.class.getDeclaredField("defaultInstance");
        java.lang.reflect.Field count = Realm.class.getDeclaredField("openCount");
        instance.setAccessible(true);
        count.setAccessible(true);
        return count.getInt(instance.get(null));
    }

    @Test
    public void delLockRemovesThePatternAndClosesItsRealms() throws Exception {
        storeKey("123");
        Page page = new Page();
        int open = openRealms();
        assertTrue(page.exec("LockGesturePlugin", "action_existlock", "[]").contains("[true]"));
        page.exec("LockGesturePlugin", "action_dellock", "[]");
        // The wait ends when the key is gone and the open count is back to its earlier value,
        // which shows the deletion closed each Realm it opened.
        Page.waitFor(() -> storedKey() == null && openRealms() == open);
    }

    @Test
    public void theSavedPatternUnlocks() throws Exception {
        storeKey("1478");
        Page page = new Page();
        LoginLockActivity screen = open(page, "action_loginlock", LoginLockActivity.class);
        // 147 is a prefix of the stored 1478 yet counts as wrong and leaves 4 tries; the full
        // pattern calls ok() and keeps the key.
        draw(screen, 1, 4, 7);
        assertEquals("密码错误,您还可以尝试4次", message(screen));
        draw(screen, 1, 4, 7, 8);
        assertEquals("javascript:ok()", page.lastUrl());
        assertEquals("1478", storedKey());
    }

    @Test
    public void theFifthWrongPatternDeletesTheLock() throws Exception {
        storeKey("1478");
        Page page = new Page();
        LoginLockActivity screen = open(page, "action_loginlock", LoginLockActivity.class);
        // Four wrong drawings count down from 4 to 1; the fifth deletes the key and calls no().
        for (int left = 4; left > 0; left--) {
            draw(screen, 2, 5, 8);
            assertEquals("密码错误,您还可以尝试" + left + "次", message(screen));
        }
        draw(screen, 2, 5, 8);
        assertNull(storedKey());
        assertEquals("javascript:no()", page.lastUrl());
    }

    @Test
    public void resetLinkDeletesTheLock() throws Exception {
        storeKey("1478");
        Page page = new Page();
        LoginLockActivity screen = open(page, "action_loginlock", LoginLockActivity.class);
        // The reset link deletes the key at once and calls no().
        screen.findViewById(R.id.reset_lockkey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(storedKey());
        assertEquals("javascript:no()", page.lastUrl());
    }

    @Test
    public void backKeyOnEitherLockScreenOnlyOffersToEndTheApp() throws Exception {
        storeKey("1478");
        Page page = new Page();
        // Both screens are opened on one Page, and each is checked in turn.
        for (Activity screen : new Activity[] {open(page, "action_setlock", SettingLockActivity.class),
                open(page, "action_loginlock", LoginLockActivity.class)}) {
            // A full back press must not finish the screen; it shows an exit question, and ok
            // starts ExitAppActivity with isExistApp true.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(screen.isFinishing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("是否退出易学堂?", ((TextView) dialog.findViewById(R.id.twobtn_onemsg_txt_msg)).getText().toString());
            dialog.findViewById(R.id.twobtn_onemsg_btn_ok).performClick();
            Intent exit = shadowOf(screen).getNextStartedActivity();
            assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());
            assertTrue(exit.getBooleanExtra("isExistApp", false));
        }
    }

    @Test
    public void bothScreensWarnAboutTheNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        NetworkInfo none = null;
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        storeKey("1478");
        Page page = new Page();
        for (String action : new String[] {"action_setlock", "action_loginlock"}) {
            Class<? extends Activity> screenClass = action.equals("action_setlock") ? SettingLockActivity.class : LoginLockActivity.class;
            for (NetworkInfo network : new NetworkInfo[] {none, mobile, wifi}) {
                shadowOf(manager).setActiveNetworkInfo(network);
                // Clearing the record of dialogs makes getLatestDialog show only this screen's
                // dialog, or null if it showed none.
                ShadowDialog.reset();
                open(page, action, screenClass);
                // One second lets a delayed network check show its dialog.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // On wifi no warning appears.
                if (network == wifi) {
                    assertNull(dialog);
                    continue;
                }
                String text = ((TextView) dialog.findViewById(R.id.tv_one_msg)).getText().toString();
                int image = shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
                // No network and mobile data each get their own text and image.
                if (network == none) {
                    assertEquals("网络不给力.继续登录进入离线模式！", text);
                    assertEquals(R.drawable.net_no, image);
                } else {
                    assertEquals("您正在使用移动网络,继续登录将产生费用!", text);
                    assertEquals(R.drawable.net_234g, image);
                }
                // The ok button closes the warning.
                dialog.findViewById(R.id.one_btn_ok).performClick();
                assertFalse(dialog.isShowing());
            }
        }
    }
}
