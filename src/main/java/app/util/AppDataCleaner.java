package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Drops the app's cached, language-dependent texts (the unit labels of {@link UnitUtils}) so they
 * are read again in the language now chosen. The service calls it when the language changes; as
 * activity callbacks it does the same for every screen created after a language change.
 */
public class AppDataCleaner implements Application.ActivityLifecycleCallbacks {

    public static final AppDataCleaner instance = new AppDataCleaner();

    private int languageIndex = -2;

    public static void clean(Context context) {
        UnitUtils.clearCachedUnits();
    }

    public static void reset(Activity activity) {
        clean(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int index = LocaleUtils.loadLanguageIndex(activity);
        if (index != languageIndex) {
            languageIndex = index;
            clean(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
