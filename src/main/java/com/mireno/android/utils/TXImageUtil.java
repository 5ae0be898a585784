package com.mireno.android.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Sets up Universal Image Loader: disk cache in the given folder (the app's cache folder when that
 * can't be made), memory cache, and images cached in memory and on disk by default.
 */
public class TXImageUtil {

    private static final TXImageUtil INSTANCE = new TXImageUtil();

    public static TXImageUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String cacheDir) {
        File dir = new File(cacheDir);
        if (!dir.mkdirs() && !dir.isDirectory()) dir = StorageUtils.getCacheDirectory(context);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCache(new UnlimitedDiskCache(dir))
                .memoryCacheSizePercentage(15)
                .defaultDisplayImageOptions(options)
                .build();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(config);
    }
}
