/*
 * Checks that a downloaded picture archive opens in the lesson image preview. A zip of three PNGs
 * is written where a finished download sits, and LocalImgPreviewActivity, given its path, starts
 * LessonImgPreviewActivity and finishes. The tests then drive the pager, the page counter, the
 * back button and the tap that toggles the title bar, fullscreen flags and status-bar tint. The
 * tint is read through reflection because its view is private to the tint manager.
 */
package imagepicker.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.imagepicker.R;
import el.photo.LocalImgPreviewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    /** A downloaded picture archive of three small images, opened as the download list opens it. */
    static LessonImgPreviewActivity openArchive() throws Exception {
        // The name has the shape the download manager gives a finished file: 13.zip.thumb fetched
        // from a .zip url becomes 13.zip.zip.
        File zip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "download/7/13.zip.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"pictures/1.png", "pictures/2.png", "pictures/3.png"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry is a 4x4 ARGB bitmap encoded as PNG into the zip stream. The next
                // putNextEntry ends the previous entry, so the stream stays open until the loop
                // ends.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", zip.getPath());
        // Only create() runs, because the opener's whole job is to start the preview and finish;
        // its started intent is taken from the shadow.
        LocalImgPreviewActivity opener = Robolectric.buildActivity(LocalImgPreviewActivity.class,
                new Intent().putExtra("downloadBundle", bundle)).create().get();
        Intent preview = shadowOf(opener).getNextStartedActivity();
        assertTrue(opener.isFinishing());
        return Robolectric.buildActivity(LessonImgPreviewActivity.class, preview).setup().get();
    }

    static int statusTint(LessonImgPreviewActivity preview) throws Exception {
        // Reads the private mStatusBarTintView field by name. The cast below throws
        // ClassCastException if that view's background is not a ColorDrawable.
        Field tint = preview.tintManager.getClass().getDeclaredField("mStatusBarTintView");
        tint.setAccessible(true);
        return ((ColorDrawable) ((View) tint.get(preview.tintManager)).getBackground()).getColor();
    }

    @Test
    public void aPictureArchiveOpensInThePreview() throws Exception {
        LessonImgPreviewActivity preview = openArchive();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager_lesson);
        TextView counter = (TextView) preview.findViewById(R.id.tv_number);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", counter.getText().toString());
        // Index 2 is the third page, and the counter counts from 1 over the page count: '3/3'.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        preview.findViewById(R.id.btn_lesson_back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aTapHidesTheBarAndTheNextShowsIt() throws Exception {
        LessonImgPreviewActivity preview = openArchive();
        // Lets posted main-looper work run before the pager's children and the tint are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager_lesson);
        View bar = preview.findViewById(R.id.lesson_bar);
        View content = preview.findViewById(R.id.lesson_content);
        int barColor = preview.getResources().getColor(R.color.status_bar);
        assertEquals(barColor, statusTint(preview));
        // The first tap hides the bar, makes the tint colour 0 and sets SYSTEM_UI_FLAG_FULLSCREEN
        // on lesson_content. The second tap restores the bar colour and leaves only the
        // layout-fullscreen flag.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, statusTint(preview));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, content.getSystemUiVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(barColor, statusTint(preview));
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, content.getSystemUiVisibility());
    }
}
