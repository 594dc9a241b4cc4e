package el.lock;

import com.galsara.ojwl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageLoadOptions {

	/** The user's head image, cut to a circle; a grey head while it loads or when it has none. */
	public static DisplayImageOptions getCircleImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}
}
