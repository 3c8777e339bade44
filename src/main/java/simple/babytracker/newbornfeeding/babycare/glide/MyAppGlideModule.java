package simple.babytracker.newbornfeeding.babycare.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

import p1.a_2;
import app.text.StringDecoder;

public class MyAppGlideModule extends a_2 {
    private static final String diskCacheName = StringDecoder.decode("", "");

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        //自定义registry策略
        registry.d(StorageReference.class, InputStream.class,
                new b2.a_2.a_3());
    }

    @Override
    public void b(Context context, GlideBuilder builder) {
        int diskCacheSizeBytes = 1024 * 1024 * 250; //选择250M缓存。
        // 设置磁盘缓存大小
        builder.b(new d1.d_2(context.getFilesDir().getPath(), diskCacheName,
                diskCacheSizeBytes));
    }

    @Override
    public boolean c() {
        return false;
    }
}
