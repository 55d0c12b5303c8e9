package com.lidroid.xutils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for xUtils 2's BitmapUtils (no artifact served): hands image loading on to universal-image-loader, keeping
 * the settings as UIL DisplayImageOptions for ImageLoader.
 */
public class BitmapUtils {
	private DisplayImageOptions m_options = DisplayImageOptions.createSimple();

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		m_options = new DisplayImageOptions.Builder().cloneFrom(m_options).showImageOnLoading(resId).build();
		return this;
	}
}
