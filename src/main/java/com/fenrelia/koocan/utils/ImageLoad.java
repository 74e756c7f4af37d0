/*
 * Loads an image path from the EPG server into an ImageView with Glide, caching source and resized
 * images on disk; the second form shows defaultRes while loading and on failure.
 */
package com.fenrelia.koocan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrelia.koocan.app.AppInfoHelper;

public class ImageLoad {

    public static void load(Context context,String url,ImageView imageView){
        String s = AppInfoHelper.getmEpgServer();
        // The path is appended directly, so it needs its own leading slash.
        Glide.with(context).load("http://"+s+url).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void load(Context context,String url,ImageView imageView,int defaultRes){
        String s = AppInfoHelper.getmEpgServer();
        Glide.with(context).load("http://"+s+url).
                error(defaultRes).placeholder(defaultRes).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
