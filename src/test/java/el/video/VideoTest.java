/*
 * Runs LocalVideoPlayerActivity under Robolectric against a short byte file with an MP4 header,
 * written where a finished download sits. play() opens it the way a downloaded item is opened, and
 * prepared() waits for the player to hand the file to its VideoView. prepared() then fires the
 * prepare callback by hand, because ShadowVideoView plays nothing. The tests cover the duration
 * label, and the file losing its 'ftyp' header after the player is left and regaining its exact
 * bytes on the next play. They also cover the open-failure message, replay after completion,
 * pausing on leave, drags for seek, volume and brightness, tap-to-toggle bars, and launch through
 * the course-play page action.
 */
package el.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galsara.ojwl.Page;
import com.galsara.ojwl.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Starts with an MP4 'ftyp' box header followed by arbitrary bytes. The tests look for the
     * 'ftyp' text to tell whether the file on disk is in playable form, and compare the whole
     * array to prove it was restored byte for byte.
     */
    static final byte[] VIDEO = "\0\0\0\u0018ftypmp42 and then the frames".getBytes();

    static File downloadedVideo() throws Exception {
        // The path download/7/12.mp4.mp4 matches le_id '7', id '12' and type 'mp4' of the chapter
        // in coursePlayOpensTheDownloadedChapter, so that test finds this file, while chapter 13
        // finds none. Each call rewrites the file with VIDEO.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "download/7/12.mp4.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), VIDEO);
        return file;
    }

    /**
     * The Bundle goes under the 'downloadBundle' extra with the file path, the title later read
     * from tv_name, and the item id. setup() takes the activity through create, start and resume
     * before returning the controller.
     */
    static ActivityController<LocalVideoPlayerActivity> play(File file) {
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", file.getPath());
        bundle.putString("fileName", "Lesson one");
        bundle.putString("itemId", "12");
        return Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                new Intent().putExtra("downloadBundle", bundle)).setup();
    }

    /**
     * ShadowVideoView only records what the player asks of the view (URI, state, listeners), so
     * the tests read it and call its listeners directly.
     */
    static ShadowVideoView video(LocalVideoPlayerActivity player) {
        return shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view));
    }

    static String text(LocalVideoPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Waits for the header check, then lets the player prepare a video of that length. */
    static LocalVideoPlayerActivity prepared(ActivityController<LocalVideoPlayerActivity> controller, int duration) throws Exception {
        LocalVideoPlayerActivity player = controller.get();
        // The URI stays null until the player accepts the file, and that does not happen within
        // setup(), so it is polled.
        Page.waitFor(() -> video(player).getVideoURIString() != null);
        // The duration is set before onPrepared fires so that whatever the prepared callback reads
        // from the view sees this length.
        video(player).setDuration(duration);
        // The listener the player registered is called directly, since nothing prepares media
        // here; a bare MediaPlayer suffices as the argument.
        video(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Runs main-looper work posted within the next second, such as label updates, so
        // assertions see the prepared state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return player;
    }

    @Test
    public void aDownloadedVideoPlaysAndIsHiddenBetweenPlays() throws Exception {
        File file = downloadedVideo();
        ActivityController<LocalVideoPlayerActivity> first = play(file);
        LocalVideoPlayerActivity player = prepared(first, 65000);
        assertEquals(file.getPath(), video(player).getVideoURIString());
        assertEquals("Lesson one", text(player, R.id.tv_name));
        // 65000 ms is 1 min 5 s, shown as '01:05'.
        assertEquals("01:05", text(player, R.id.tv_duration));
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // Leaving the screen (pause, then stop) is what leads to the file losing its 'ftyp' text,
        // and the next line polls until that has happened.
        first.pause().stop();
        Page.waitFor(() -> !new String(Files.readAllBytes(file.toPath())).contains("ftyp"));

        // The same file is played again. 3723000 ms is 1 h 2 min 3 s, and at this length hours are
        // shown: '01:02:03'.
        LocalVideoPlayerActivity again = prepared(play(file), 3723000);
        assertEquals(file.getPath(), video(again).getVideoURIString());
        assertEquals("01:02:03", text(again, R.id.tv_duration));
        // After the second prepare the file holds exactly VIDEO again.
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMissingFileCannotBeOpened() throws Exception {
        // Nothing exists at this path, so the repeat layout appears with the open-failed text and
        // no video URI is ever set.
        LocalVideoPlayerActivity player = play(new File("/nowhere/12.mp4.mp4")).get();
        Page.waitFor(() -> player.findViewById(R.id.layout_repeat_play).getVisibility() == View.VISIBLE);
        assertEquals("文件打开失败或不存在", text(player, R.id.btn_repeat_video));
        assertNull(video(player).getVideoURIString());
    }

    @Test
    public void completionOffersAReplayThatPausesWhenLeft() throws Exception {
        ActivityController<LocalVideoPlayerActivity> controller = play(downloadedVideo());
        LocalVideoPlayerActivity player = prepared(controller, 65000);
        video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("重播", text(player, R.id.btn_repeat_video));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_repeat_play).getVisibility());
        android.widget.VideoView view = (android.widget.VideoView) player.findViewById(R.id.video_view);
        // Clearing the URI makes the later prepared() wait for a fresh one, which proves the
        // replay click hands the file to the view again.
        view.setVideoURI(null);
        player.findViewById(R.id.btn_repeat_video).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.layout_repeat_play).getVisibility());
        // Replay leads to a new prepare, and leaving the activity afterwards must still pause the
        // video.
        prepared(controller, 65000);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
    }

    @Test
    public void playButtonPausesAndPlaysAndLeavingStillPauses() throws Exception {
        ActivityController<LocalVideoPlayerActivity> controller = play(downloadedVideo());
        LocalVideoPlayerActivity player = prepared(controller, 65000);
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // Activity pause pauses the video even after the button resumed it.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
    }

    /**
     * Feeds one gesture straight to onTouchEvent: down at (x, y), one move 50 ms later to (x+dx,
     * y+dy), and up 10 ms after that, all sharing downTime t. A negative dy drags upward.
     */
    static void drag(LocalVideoPlayerActivity player, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void dragsSeekAndChangeVolumeAndBrightness() throws Exception {
        LocalVideoPlayerActivity player = prepared(play(downloadedVideo()), 65000);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_seekbar);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        // Each row is {start progress, horizontal drag in px, expected progress}. With these
        // figures 60 px moves 3000 ms either way (10000 to 13000, 10000 to 7000). A seek that
        // would leave 0..65000 (2000 - 3000 = -1000, 63000 + 3000 = 66000) is dropped, and the
        // position stays where it was.
        int[][] steps = {{10000, 60, 13000}, {10000, -60, 7000}, {2000, -60, 2000}, {63000, 60, 63000}};
        for (int[] step : steps) {
            seekBar.setProgress(step[0]);
            // Starting at mid-screen makes a horizontal drag a seek, unlike the edge drags below
            // that change volume and brightness.
            drag(player, width / 2f, 200, step[1], 0);
            assertEquals(step[2], seekBar.getProgress());
            // The drag must move the seek bar and the video position together.
            assertEquals(step[2], ((android.widget.VideoView) player.findViewById(R.id.video_view)).getCurrentPosition());
        }
        ((android.widget.VideoView) player.findViewById(R.id.video_view)).seekTo(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20000, seekBar.getProgress());
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // A known starting volume of 5 lets the change be counted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // An upward 60 px drag near the right edge raises music volume one step, from 5 to 6.
        drag(player, width - 10, 300, 0, -60);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same drag near the left edge sets the window's screenBrightness to 0.52 with these
        // figures.
        drag(player, 10, 300, 0, -60);
        assertEquals(0.52f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aTapHidesAndShowsTheBars() throws Exception {
        LocalVideoPlayerActivity player = prepared(play(downloadedVideo()), 65000);
        View top = player.findViewById(R.id.ll_top_control);
        // The first tap hides the top bar and the second shows it again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            player.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
            // A down and up 10 ms apart with no move form a tap, and 400 ms of looper time lets
            // tap handling that waits on the main looper run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(visibility, top.getVisibility());
        }
    }

    @Test
    public void coursePlayOpensTheDownloadedChapter() throws Exception {
        File file = downloadedVideo();
        Page page = new Page();
        // le_id 7, id 12 and type mp4 point at the file from downloadedVideo. The loop swaps '12'
        // for '13' to name a chapter with no download.
        String chapter = "{le_name:'Lesson one',id:'12',le_id:'7',lindex:'0',type:'mp4',imgUrl:'',jsessionid:'s'}";
        for (String id : new String[] {"12", "13"}) {
            page.exec("CoursePlayAction", "action_courseplay", "[" + chapter.replace("'12'", "'" + id + "'") + "]");
            // The page action starts the player itself, and getNextStartedActivity takes that
            // intent from the page's activity.
            Intent intent = shadowOf(page.activity).getNextStartedActivity();
            // Built as VideoPlayerActivity but held as LocalVideoPlayerActivity; this compiles
            // only because the first extends the second, so the same view helpers apply.
            LocalVideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            if (id.equals("12")) {
                Page.waitFor(() -> file.getPath().equals(video(player).getVideoURIString()));
                assertEquals("Lesson one", text(player, R.id.tv_name));
            } else {
                Page.waitFor(() -> "文件打开失败或不存在".equals(text(player, R.id.btn_repeat_video)));
            }
        }
    }
}
