/*
 * Makes a folder named ACache under the app's cache directory; each call to get builds a new
 * instance and creates the folder if it is not there.
 */
package com.business.util;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存，保存在应用的缓存目录下
 */
public class ACache {

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}
}
