/*
 * Configures Glide for the app by registering FirebaseImageLoader, so Glide can load Firebase
 * Storage StorageReference models as InputStreams. It also places Glide's disk cache in a
 * size-limited directory under the app's internal files folder.
 */
package simple.babytracker.newbornfeeding.babycare.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

import app.text.StringDecoder;

public class MyAppGlideModule extends AppGlideModule {
    private static final String diskCacheName = StringDecoder.decode("", "");

    /**
     * append adds this loader after any loaders already registered for the same model and data
     * types, rather than replacing them.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        //自定义registry策略
        registry.append(StorageReference.class, InputStream.class,
                new FirebaseImageLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 250 is 262,144,000 bytes, which fits in an int; DiskLruCacheFactory evicts
        // least recently used entries once this size is passed.
        int diskCacheSizeBytes = 1024 * 1024 * 250; //选择250M缓存。
        // 设置磁盘缓存大小
        builder.setDiskCache(new DiskLruCacheFactory(context.getFilesDir().getPath(), diskCacheName,
                diskCacheSizeBytes));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for legacy GlideModule entries,
        // so only this module's settings apply.
        return false;
    }
}
