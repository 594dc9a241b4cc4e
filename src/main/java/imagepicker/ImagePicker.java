package imagepicker;

import imagepicker.loader.ImageLoader;

/** Holds the image loader that the picker's screens show images with. */
public class ImagePicker {
	private static final ImagePicker INSTANCE = new ImagePicker();
	private ImageLoader imageLoader;

	public static ImagePicker getInstance() {
		return INSTANCE;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
}
