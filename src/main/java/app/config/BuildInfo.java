package app.config;

/** Flags of this build, as BuildConfig would give them: the build run here is a release build. */
public final class BuildInfo {

    private static final boolean DEBUG = false;

    private BuildInfo() {
    }

    public static boolean isDebug() {
        return DEBUG;
    }
}
