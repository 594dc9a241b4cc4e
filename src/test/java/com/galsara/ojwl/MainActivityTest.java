/*
 * Checks on Robolectric that the main activity loads its start page and routes each Cordova
 * service and action the page calls to the right plugin. It also checks that results from other
 * screens and broadcasts come back to the page. Each test builds a fresh Page, drives it through
 * Page.exec or system events, then reads the next started activity or the last loaded URL. Plugin
 * replies appear as callbackFromNative URLs because Page puts the bridge into mode 1.
 */
package com.galsara.ojwl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import el.activity.ExitAppActivity;
import el.download.DownloadManagerActivity;
import el.lock.LoginLockActivity;
import el.lock.SettingLockActivity;
import el.video.VideoPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A chapter object with its closing brace left off, so a caller can append more fields before
     * closing it.
     */
    static final String CHAPTER = "{le_name:'Lesson',id:'12',le_id:'7',lindex:'0',type:'mp4',imgUrl:'',jsessionid:'s'";

    @Test
    public void startsWithThePage() throws Exception {
        assertEquals("https://localhost/index.html", new Page().lastUrl());
    }

    @Test
    public void eachServiceIsReachedAsThePageCallsIt() throws Exception {
        Page page = new Page();
        // Only this prefix of a failed reply with status 7 is compared, because the arguments
        // after it are not checked.
        String invalid = "callbackFromNative('cb',false,7,";
        // An empty result means the plugin loaded no URL, so it sent nothing back for this call.
        assertEquals("", page.exec("OfflineLearningAction", "action_offline", "[{}]"));
        assertTrue(page.exec("OfflineLearningAction", "action_offline", "[1]").contains(invalid));
        assertEquals("", page.exec("DownloadVideoAction", "action_download_video", "[{abcd:'a',jsessionid:'s'}]"));
        // A bare number as the argument also gets no reply here, while OfflineLearningAction
        // answers one with status 7.
        assertEquals("", page.exec("DownloadVideoAction", "action_download_video", "[2]"));
        // Without abcd the reply is a failure with status 8.
        assertTrue(page.exec("DownloadVideoAction", "action_download_video", "[{jsessionid:'s'}]")
                .contains("callbackFromNative('cb',false,8,"));
        // A fresh app has no lock stored, so the existence check succeeds with [false].
        assertTrue(page.exec("LockGesturePlugin", "action_existlock", "[]").contains("callbackFromNative('cb',true,1,[false],true)"));
        page.exec("LockGesturePlugin", "action_setlock", "[{userName:'u',userIcon:'',successFun:'ok',failFun:'no'}]");
        assertStarted(page, SettingLockActivity.class);
        page.exec("DownloadAction", "action_download", "[]");
        assertStarted(page, DownloadManagerActivity.class);
        page.exec("CoursePlayAction", "action_courseplay", "[" + CHAPTER + "}]");
        assertStarted(page, VideoPlayerActivity.class);
        page.exec("PlayVideoAction", "action_video",
                "[" + CHAPTER + ",seekTime:5,abcd:'a',enableUpload:true,corpId:'c',functionName:'back'}]");
        assertStarted(page, VideoPlayerActivity.class);
    }

    /**
     * Robolectric removes the intent it returns, so successive calls must match the starts in
     * their order; with nothing started, next is null and the check fails.
     */
    static void assertStarted(Page page, Class<?> activity) {
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePageEndsTheAppThroughItsJavascriptInterface() throws Exception {
        Page page = new Page();
        // The interface is looked up by the name the activity registered and called by reflection,
        // as the page calls it by name.
        Object exit = shadowOf(page.webView).getJavascriptInterface("JsEixtApp");
        exit.getClass().getMethod("jsExistApp").invoke(exit);
        // Idling the main looper runs whatever the interface posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void exitAppActivityEndsTheAppOnlyWhenAsked() throws Exception {
        // With false and then true: the forwarding screen finishes itself either way, but the main
        // activity finishes only when isExistApp is true.
        for (boolean exit : new boolean[] {false, true}) {
            Page page = new Page();
            ExitAppActivity forward = Robolectric.buildActivity(ExitAppActivity.class,
                    new Intent().putExtra("isExistApp", exit)).create().get();
            Intent toMain = shadowOf(forward).getNextStartedActivity();
            assertTrue(forward.isFinishing());
            // Delivers the forwarded intent to the running main activity, as Android does when it
            // is brought back.
            page.controller.newIntent(toMain);
            assertEquals(exit, page.activity.isFinishing());
        }
    }

    @Test
    public void fontScaleStaysOne() throws Exception {
        Page page = new Page();
        // The current configuration is copied so that only fontScale differs.
        Configuration config = new Configuration(page.activity.getResources().getConfiguration());
        config.fontScale = 1.3f;
        page.controller.configurationChange(config);
        // The activity puts the font scale back to 1 after the change, so a scale of 1.3 never
        // reaches the page.
        assertEquals(1f, page.activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void lockResultCallsThePageFunction() throws Exception {
        Page page = new Page();
        Bundle data = new Bundle();
        data.putString("functionName", "onLocked");
        // The LockData bundle carries functionName, and the activity loads it as a javascript: URL
        // that calls that function with no arguments.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.chinalife.elearning.callbacklock").putExtra("LockData", data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onLocked()", page.lastUrl());
    }

    @Test
    public void closingThePlayerCallsThePageFunction() throws Exception {
        Page page = new Page();
        page.exec("PlayVideoAction", "action_video",
                "[" + CHAPTER + ",seekTime:5,abcd:'a',enableUpload:true,corpId:'c',functionName:'onBack'}]");
        Intent play = shadowOf(page.activity).getNextStartedActivity();
        // The player is built from the very intent the page started and is finished at once. Its
        // result code and intent are then handed back as Android would deliver them.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).create().get();
        player.finish();
        shadowOf(page.activity).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // functionName from the play arguments becomes the page function that is called.
        assertEquals("javascript:onBack()", page.lastUrl());
    }
}
