// Stand-in for the maker's share-library helper com.zjlib.xsharelib.utils.XShareFileProvider (not
// served): l(context) gives the context to hand to FileProvider, the application context.
package com.zjlib.xsharelib.utils;

import android.content.Context;

public final class XShareFileProvider {

    private XShareFileProvider() {
    }

    public static Context l(Context context) {
        return context.getApplicationContext();
    }
}
