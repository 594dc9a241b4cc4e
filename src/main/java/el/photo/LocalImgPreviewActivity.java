/*
 * Reads the zip path from the launching intent and extracts every image entry flat into a sibling
 * folder named after the zip plus _images. It then starts LessonImgPreviewActivity with the
 * extracted files as ImageItems, or shows a toast if reading or writing fails. Either way this
 * screen finishes at once and never shows a view of its own.
 */
package el.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import imagepicker.bean.ImageItem;
import imagepicker.ui.LessonImgPreviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens a downloaded picture archive (bundle extra downloadBundle, fileUrl the zip): unpacks its
 * images beside it and shows them in the lesson image preview.
 */
public class LocalImgPreviewActivity extends Activity {
	/**
	 * Matched against the lower-cased file name, so JPG and Photo.PNG also count.
	 */
	private static final String IMAGE_TYPES = ".*\\.(jpg|jpeg|png|gif|bmp|webp)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fileUrl = getIntent().getBundleExtra("downloadBundle").getString("fileUrl");
		try {
			Intent intent = new Intent(this, LessonImgPreviewActivity.class);
			// The unzip runs here on the main thread before the preview starts; the list travels
			// as a Serializable extra.
			intent.putExtra("extra_image_items", unzipImages(new File(fileUrl), new File(fileUrl + "_images")));
			startActivity(intent);
		} catch (IOException e) {
			imagepicker.util.ToastUtils.showTextToast(this, "文件打开失败或不存在");
		}
		finish();
	}

	private ArrayList<ImageItem> unzipImages(File zip, File dir) throws IOException {
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Only the last path element is kept, so entries with the same file name in
				// different zip folders are written to the same file.
				String name = new File(entry.getName()).getName();
				if (entry.isDirectory() || !name.toLowerCase().matches(IMAGE_TYPES)) {
					continue;
				}
				File image = new File(dir, name);
				// The folder is made only once an image entry turns up, so a zip with no images
				// leaves no folder behind.
				dir.mkdirs();
				OutputStream out = new FileOutputStream(image);
				try {
					// copy reads only the current entry, because ZipInputStream reports end of
					// stream at the end of each entry.
					copy(in, out);
				} finally {
					out.close();
				}
				ImageItem item = new ImageItem();
				item.path = image.getAbsolutePath();
				images.add(item);
			}
		} finally {
			in.close();
		}
		return images;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[16 * 1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
