package com.galsara.ojwl;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;

/**
 * Sets up Realm and Universal Image Loader once, before whichever screen the system opens first.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Realm.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
