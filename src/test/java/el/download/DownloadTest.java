/*
 * Tests the download plugin and the download list screen against a local HTTP server that serves
 * one video and one zip of two pictures. Before each test the download database handle is cleared,
 * the server is started, credentials are saved in shared preferences and a fresh Page is built.
 * Tests queue files through DownloadAction, poll its state action until downloads finish, then
 * drive the screen's rows, edit mode and dialogs. The video response waits on a latch, so a test
 * can observe a download in progress before letting it end.
 */
package el.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galsara.ojwl.Page;
import com.galsara.ojwl.R;
import com.jallemex.providers.DownloadManager;
import com.sun.net.httpserver.HttpServer;
import el.photo.LocalImgPreviewActivity;
import el.util.SharePreUtils;
import el.video.LocalVideoPlayerActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The body served for the video; the saved file is later compared to it byte for byte.
     */
    static final byte[] VIDEO = "\0\0\0\u0018ftypmp42 a small video".getBytes();
    HttpServer server;
    /**
     * The video handler blocks on this after sending its headers, so a video download stays in
     * progress until a test or stop() counts it down.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts requests for the video, so a test can show that queuing the same file again fetches
     * nothing.
     */
    final AtomicInteger requests = new AtomicInteger();
    Page page;

    @Before
    public void serveTwoFiles() throws Exception {
        // Each test is a new app process: its downloads start empty.
        java.lang.reflect.Field database = DownloadManager.class.getDeclaredField("sDatabase");
        // The static field would otherwise keep the previous test's database, so it is set to null
        // by reflection before the app runs.
        database.setAccessible(true);
        database.set(null, null);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The archive holds two 300-byte entries, 1.png and 2.png, and is built in memory once so
        // its size can be sent as the content length.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[] {"1.png", "2.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[300]);
            }
        }
        // Port 0 lets the system pick a free loopback port; the URLs built later read it back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without its own pool, the server runs handlers on one dispatcher thread, and a video
        // request held on the latch would stall the zip request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v.mp4", exchange -> {
            requests.incrementAndGet();
            // Headers go out before the wait, so the download has started and knows its length
            // while the body is still held.
            exchange.sendResponseHeaders(200, VIDEO.length);
            try (OutputStream body = exchange.getResponseBody()) {
                release.await();
                body.write(VIDEO);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.createContext("/p.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        // The screen is expected to show these saved values, not the ones passed in each call,
        // which lets tests tell the two sources apart.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharePreUtils.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString("abcdrmydj", "saved-a").putString("jsessionidrmydj", "saved-s").commit();
        // The Page is built last, once the server and preferences are ready.
        page = new Page();
    }

    @After
    public void stop() {
        // Releasing the latch frees any handler still waiting, so stop(0) does not leave a blocked
        // exchange.
        release.countDown();
        server.stop(0);
    }

    String queue(String id, String file, String abcd) {
        // The file name is also used as the label, so rows can be identified by title.
        String url = "http://localhost:" + server.getAddress().getPort() + "/" + file;
        // An empty abcd makes the plugin answer with failure status 7; a queued file usually gets
        // no reply, so "" comes back.
        return page.exec("DownloadAction", "action_downloadfile", "[{jsessionid:'s',abcd:'" + abcd + "',url:'" + url
                + "',label:'" + file + "',filename:'f',dir:'d',id:'" + id + "',le_id:'7',imgUrl:'img',corpId:'c',imagefilename:''}]");
    }

    String state(String id, String type) {
        // The reply lists the id with a state, such as downloading or finished, or reports
        // nonexistent for an unknown id.
        return page.exec("DownloadAction", "action_download_file_isexist", "[{le_id:'7',type:'" + type + "',id:'" + id + "'}]");
    }

    File downloaded(String name) {
        // Files land under download/<le_id>/ with names built from id and type: id 12 of type mp4
        // gives 12.mp4.mp4, with a thumbnail at 12.mp4.thumb.
        return new File(page.activity.getExternalFilesDir(""), "download/7/" + name);
    }

    /**
     * Kept so a test can pause and resume the same screen.
     */
    ActivityController<DownloadManagerActivity> screenController;

    DownloadManagerActivity downloadScreen() {
        // Queuing a file also opens the download screen; this takes that intent and builds the
        // activity with setup, so it is created, started and resumed.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup();
        return screenController.get();
    }

    /** Queues the video and the picture archive and waits until both are finished. */
    DownloadManagerActivity downloadBoth() throws Exception {
        // Releases the video first, so both downloads can run straight to the end.
        release.countDown();
        queue("12", "v.mp4", "a");
        queue("13", "p.zip", "a");
        DownloadManagerActivity screen = downloadScreen();
        // The state action is polled because downloads finish on background threads; only then is
        // the list waited on to show both rows.
        Page.waitFor(() -> state("13", "zip").contains("finished") && state("12", "mp4").contains("finished"));
        Page.waitFor(() -> list(screen).getCount() == 2);
        return screen;
    }

    static ListView list(DownloadManagerActivity screen) {
        return (ListView) screen.findViewById(R.id.size_ordered_list);
    }

    static View row(DownloadManagerActivity screen, int position) {
        // A null convertView makes the adapter build a fresh row each time, so the row reflects
        // current data but is not attached to the list.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    @Test
    public void aQueuedFileDownloadsWhereTheStateCheckLooks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A download with no id or label, queued straight through DownloadManager, sits beside the
        // plugin's downloads; the state check must still find the right one.
        new DownloadManager(app.getContentResolver(), app.getPackageName()).enqueue(new DownloadManager.Request(
                android.net.Uri.parse("http://localhost:" + server.getAddress().getPort() + "/p.zip"))
                .setDestinationInExternalFilesDir(app, "", "undescribed.zip"));
        assertEquals("", queue("12", "v.mp4", "a"));
        // The screen receives the saved abcd even though the call passed 'a'.
        assertEquals("saved-a", downloadScreen().getIntent().getBundleExtra("actionData").getString("abcd"));
        // The thumbnail appears while the video body is still held, so the state is checked
        // mid-download.
        Page.waitFor(() -> downloaded("12.mp4.thumb").exists());
        assertTrue(state("12", "mp4").contains("[{\"id\":\"12\",\"state\":\"downloading\"}]"));
        release.countDown();
        // After release the state must turn to finished, and the saved bytes must equal what the
        // server sent.
        Page.waitFor(() -> state("12", "mp4").contains("finished"));
        assertArrayEquals(VIDEO, java.nio.file.Files.readAllBytes(downloaded("12.mp4.mp4").toPath()));
        assertTrue(state("99", "mp4").contains("nonexistent"));
        // Queuing id 12 again and queuing with an empty abcd must not start new requests; the
        // sleep gives any stray request time to arrive before the count is read.
        queue("12", "v.mp4", "a");
        assertTrue(queue("14", "v.mp4", "").contains("callbackFromNative('cb',false,7,"));
        Thread.sleep(200);
        assertEquals(1, requests.get());
    }

    @Test
    public void theDownloadScreenOpensWithTheSavedCredentials() throws Exception {
        // Opening the screen needs no arguments, because the credentials come from the
        // preferences.
        assertEquals("", page.exec("DownloadAction", "action_download", "[]"));
        DownloadManagerActivity screen = downloadScreen();
        Bundle data = screen.getIntent().getBundleExtra("actionData");
        assertEquals("saved-s", data.getString("jsessionid"));
        // With no downloads, the empty view shows and the edit button is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_delete_file).getVisibility());
        screen.findViewById(R.id.down_imgbtn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void finishedRowsOpenTheirFiles() throws Exception {
        DownloadManagerActivity screen = downloadBoth();
        // Row 0 is the archive, which was queued second, so rows do not follow queue order.
        assertEquals("p.zip", ((TextView) row(screen, 0).findViewById(R.id.download_title)).getText().toString());
        // The video row opens the local player with the file path and item id in downloadBundle.
        list(screen).performItemClick(row(screen, 1), 1, 0);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        Bundle bundle = video.getBundleExtra("downloadBundle");
        assertEquals(downloaded("12.mp4.mp4").getPath(), bundle.getString("fileUrl"));
        assertEquals("12", bundle.getString("itemId"));
        // The archive row opens the picture preview with the archive's path.
        list(screen).performItemClick(row(screen, 0), 0, 0);
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalImgPreviewActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(downloaded("13.zip.zip").getPath(), pictures.getBundleExtra("downloadBundle").getString("fileUrl"));
    }

    @Test
    public void editSelectAndDeleteRemovesTheTickedRows() throws Exception {
        DownloadManagerActivity screen = downloadBoth();
        TextView edit = (TextView) screen.findViewById(R.id.btn_delete_file);
        // btn_delete_file toggles edit mode, and its label changes with it.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selection_menu).getVisibility());
        // Deleting with nothing ticked shows a toast and no dialog.
        screen.findViewById(R.id.selection_delete).performClick();
        assertEquals("请选择要删除的视频文件", ShadowToast.getTextOfLatestToast());
        TextView all = (TextView) screen.findViewById(R.id.all_selected);
        // Select-all pressed twice ends with nothing selected, its label back where it began.
        all.performClick();
        assertEquals("取消全选", all.getText().toString());
        all.performClick();
        assertEquals("全选", all.getText().toString());
        View box = row(screen, 1).findViewById(R.id.download_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Only the video row is ticked before delete is pressed.
        box.performClick();
        screen.findViewById(R.id.selection_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除下载内容？", ((TextView) dialog.findViewById(R.id.twobtn_onemsg_txt_msg)).getText().toString());
        // The ok button of the two-button dialog confirms the deletion.
        dialog.findViewById(R.id.twobtn_onemsg_btn_ok).performClick();
        // The screen is paused while the deletion completes and resumed afterward; the test then
        // expects the list to hold only the archive.
        screenController.pause();
        // Finishing the deletion also leaves edit mode, so the count and the button label are
        // awaited together.
        Page.waitFor(() -> list(screen).getCount() == 1 && "编辑".contentEquals(edit.getText()));
        screenController.resume();
        assertEquals("p.zip", ((TextView) row(screen, 0).findViewById(R.id.download_title)).getText().toString());
        assertFalse(downloaded("12.mp4.mp4").exists());
        assertEquals(View.GONE, screen.findViewById(R.id.selection_menu).getVisibility());
        // Each press of edit shows or hides the row checkboxes.
        edit.performClick();
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.download_checkbox).getVisibility());
        edit.performClick();
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.download_checkbox).getVisibility());
    }

    @Test
    public void aMissingFileCanBeDownloadedAgain() throws Exception {
        DownloadManagerActivity screen = downloadBoth();
        // The finished archive's file is removed behind the list's back.
        assertTrue(downloaded("13.zip.zip").delete());
        list(screen).performItemClick(row(screen, 0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the row finds no file and shows a dialog whose dismiss button deletes and whose
        // ok button downloads again.
        assertEquals("未找到文件,请重下载或删除", ((TextView) dialog.findViewById(R.id.twobtn_onemsg_txt_msg)).getText().toString());
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.twobtn_onemsg_btn_dismiss)).getText().toString());
        dialog.findViewById(R.id.twobtn_onemsg_btn_ok).performClick();
        // Downloading again brings the file back without adding a third row.
        Page.waitFor(() -> downloaded("13.zip.zip").exists() && list(screen).getCount() == 2);
        // Runs main-thread work posted within 100 ms before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
