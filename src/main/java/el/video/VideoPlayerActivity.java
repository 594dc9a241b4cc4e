package el.video;

import android.content.Intent;
import android.os.Bundle;

/**
 * The course player that the page opens (bundle extra chapterData): the local player on the file
 * that a download of the chapter leaves. Closing it hands back the page function to call.
 */
public class VideoPlayerActivity extends LocalVideoPlayerActivity {
	private static final String DOWNROOTDIR = "/download";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle chapter = getIntent().getBundleExtra("chapterData");
		// Where DownloadAction's state check finds the finished download of le_id, id and type.
		String url = getExternalFilesDir("").getAbsolutePath() + DOWNROOTDIR + "/" + chapter.getString("le_id") + "/"
				+ chapter.getString("id") + "." + chapter.getString("type");
		Bundle bundle = new Bundle();
		bundle.putString("fileUrl", url + (url.contains("mp4") ? ".mp4" : ".zip"));
		bundle.putString("itemId", chapter.getString("id"));
		bundle.putString("fileName", chapter.getString("le_name"));
		bundle.putString("abcd", chapter.getString("abcd"));
		bundle.putString("jsessionid", chapter.getString("jsessionid"));
		bundle.putBoolean("isUpdataProgress", chapter.getBoolean("enableUpload"));
		bundle.putLong("seekTime", chapter.getLong("seekTime"));
		getIntent().putExtra("downloadBundle", bundle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("functionName", getIntent().getBundleExtra("chapterData").getString("functionName"));
		setResult(RESULT_OK, data);
		super.finish();
	}
}
