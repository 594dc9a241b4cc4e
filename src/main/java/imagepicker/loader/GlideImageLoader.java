/*
 * Loads a local image file with Glide into the view, decoded at no more than the given size and
 * fitted inside it.
 */
package imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		Glide.with(activity).load(new File(path)).override(width, height).fitCenter().into(imageView);
	}
}
