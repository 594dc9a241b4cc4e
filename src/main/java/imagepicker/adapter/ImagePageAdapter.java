/*
 * Backs a ViewPager with one ImageView per image, created on demand and loaded at screen size
 * through the loader held by ImagePicker. Each view's touch listener records where the finger is
 * as a fraction of the view's size. Its click listener then passes the last recorded fractions to
 * the PhotoViewClickListener.
 */
package imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import imagepicker.ImagePicker;
import imagepicker.bean.ImageItem;

import java.util.ArrayList;

/** One page per image; a tap on an image is reported with its place in the image (0 to 1). */
public class ImagePageAdapter extends PagerAdapter {
	private final Activity mActivity;
	private final ArrayList<ImageItem> images;
	private PhotoViewClickListener listener;
	/**
	 * Shared by all pages: the last touch on any image, read by the next click.
	 */
	private float tapX;
	private float tapY;

	public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
		mActivity = activity;
		this.images = images;
	}

	public interface PhotoViewClickListener {
		void OnPhotoTapListener(View view, float v, float v1);
	}

	public void setPhotoViewClickListener(PhotoViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mActivity);
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		// ImagePicker must have its loader set before the first page is built.
		ImagePicker.getInstance().getImageLoader().displayImage(mActivity, images.get(position).path, imageView,
				metrics.widthPixels, metrics.heightPixels);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These are fractions of the view, not of the bitmap: a touch at x 540 on a
				// 1080-wide view gives 0.5.
				tapX = event.getX() / v.getWidth();
				tapY = event.getY() / v.getHeight();
				// Returning false lets the touch go on to the view's own click handling, which
				// then fires the click listener.
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnPhotoTapListener(v, tapX, tapY);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page's key, so identity is the whole
		// test.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
