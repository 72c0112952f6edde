package com.telvadex.player;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class PlayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Caché conservador: 8MB de memoria si el proceso tiene menos de 192MB, 16MB en otro caso;
        // el bitmap pool usa la mitad y el disco 64MB.
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The 192MB test is in int arithmetic, which is fine because it stays under 2^31.
        long memoryCacheSize = maxMemory < 192 * 1024 * 1024
                ? 8L * 1024 * 1024
                : 16L * 1024 * 1024;

        GlideBuilder builder = new GlideBuilder()
                .setMemoryCache(new LruResourceCache(memoryCacheSize))
                .setBitmapPool(new LruBitmapPool(memoryCacheSize / 2))
                .setDiskCache(new InternalCacheDiskCacheFactory(this, 64L * 1024 * 1024));
        // Must run before any Glide.with call, or Glide builds its default instance and this setup
        // is not used.
        Glide.init(this, builder);
    }
}
