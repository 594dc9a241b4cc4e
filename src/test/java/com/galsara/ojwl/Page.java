package com.galsara.ojwl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app started as Android starts it, and the page's side of the Cordova bridge. */
public class Page {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final CordovaWebView appView;
    public final WebView webView;

    public Page() throws Exception {
        Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        appView = (CordovaWebView) view.get(activity);
        webView = (WebView) appView.getView();
        // cordova.js picks a bridge mode in a real page; 1 shows plugin results as loaded URLs.
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        ((NativeToJsMessageQueue) queue.get(appView)).setBridgeMode(1);
    }

    /** What the page's cordova.exec(success, fail, service, action, args) does. */
    public String exec(String service, String action, String argsJson) {
        String before = lastUrl();
        appView.getPluginManager().exec(service, action, "cb", argsJson);
        String after = lastUrl();
        return after == null || after.equals(before) ? "" : after;
    }

    public String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
