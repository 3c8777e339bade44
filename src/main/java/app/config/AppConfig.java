/*
 * Holds string constants computed once at class load by StringDecoder.decode. After
 * initPackageNames runs, it also holds four names, each formed by appending a decoded suffix to
 * the application's package name.
 */
package app.config;

import android.content.Context;

import app.text.StringDecoder;

public class AppConfig {

    public static final String keyA = StringDecoder.decode("", "");
    public static final String keyB = StringDecoder.decode("", "");
    public static final String keyC = StringDecoder.decode("", "");
    public static final String keyD = StringDecoder.decode("", "");
    public static final String keyE = StringDecoder.decode("", "");
    public static final String keyF = StringDecoder.decode("", "");

    /**
     * These suffixes are private and are only read by initPackageNames.
     */
    private static final String suffixG = StringDecoder.decode("", "");
    private static final String suffixH = StringDecoder.decode("", "");
    private static final String suffixI = StringDecoder.decode("", "");
    private static final String suffixJ = StringDecoder.decode("", "");

    public static final String keyN = StringDecoder.decode("", "");

    //region FOR INITIALIZE PACKAGE META
    public static String prefsName = "";
    public static String cacheName = "";
    public static String logName = "";
    public static String dbName = "";
    //endregion

    //region public methods
    public static void initPackageNames(Context context) {
        // A null context leaves all four names at their empty defaults, so callers must pass a
        // real context before reading them.
        if(context == null) return;

        // The package name is read before any assignment, so an exception there is printed and
        // swallowed and leaves every name unchanged.
        try {
            final String packageName = context.getApplicationInfo().packageName;

           prefsName = packageName + suffixG;
           cacheName = packageName + suffixH;
           logName = packageName + suffixI;
           dbName = packageName + suffixJ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

}
