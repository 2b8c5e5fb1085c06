/*
 * Builds the single Universal Image Loader instance on first use and returns that same instance
 * afterwards. It is set up with five loader threads, a 10 MB memory cache and an unlimited disk
 * cache in the app's cache directory.
 */
package com.elrarix.gongkong.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoadWrap {
	// 包装类
	private static ImageLoader imageLoader;

	private ImageLoadWrap() {
	}

	public static ImageLoader getImageLoader(Context ctx) {
		// Only the first caller's context configures the loader, and later calls skip this block
		// whatever context they pass.
		if (imageLoader == null) {
			File cacheDir = ctx.getCacheDir();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					ctx).threadPoolSize(5).diskCacheSize(50 * 1024 * 1024)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.memoryCacheSize(10 * 1024 * 1024).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
