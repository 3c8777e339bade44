/*
 * Groups stateless Android helpers for a feedback flow in a companion object, so callers use them
 * without an instance. They measure attachment URIs, build a version label from the package
 * manager and a bundled properties asset, turn files into FileProvider content URIs using a
 * context resolved by FbFileProvider, create cache directories, write a text log, and check
 * permissions, install source and launchability. Several helpers catch and print their own
 * exceptions and return a fallback such as 0, an empty string or false instead of throwing.
 */
package feedback.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.alpha.utils.FbFileProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import apps.InstalledAppChecker
import app.locale.LanguageManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties

class FeedbackUtils {
    companion object {

        /**
         * available() reports the bytes readable without blocking, which need not be the full
         * content size; a null stream or any throwable counts as 0, so an unreadable URI adds
         * nothing to the total.
         */
        private fun getUriSize(context: Context, uri: Uri): Int {
            return try {
                context.contentResolver.openInputStream(uri)?.use { it.available() } ?: 0
            } catch (e: Throwable) {
                e.printStackTrace()
                0
            }
        }

        /**
         * Checks whether the readable bytes of all [list] entries plus [newUri] stay below [limit].
         */
        fun isUnderSizeLimit(
            context: Context,
            list: ArrayList<Uri>,
            newUri: Uri,
            limit: Int
        ): Boolean {
            // Each URI is reopened on every call and duplicates are counted once per entry; for
            // example, entries of 300 and 500 bytes plus a new 250-byte URI total 1050, which
            // passes only when limit is above 1050 because the comparison is strict.
            val currentTotal =
                list.sumOf { getUriSize(context, it) } + getUriSize(context, newUri)
            return currentTotal < (limit)
        }

        fun getAppVersion(context: Context): String {
            try {
                val properties = Properties()
                context.assets.open("config.properties").use { properties.load(it) }
                // The result is "v", then versionName, then the property text, so versionName
                // "2.1" with version "b7" gives "v2.1b7"; a missing asset, an absent key or a
                // failed lookup all fall through to the empty string.
                if (properties.containsKey("version")) {
                    return "v${
                        context.packageManager
                            .getPackageInfo(context.packageName, 0).versionName
                    }" + properties["version"].toString()

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * An existing file gets a content URI for the given authority, and a file that does not
         * exist gives null; getUriForFile throws IllegalArgumentException when the file lies
         * outside the paths configured for that authority.
         */
        fun getShareUri(context: Context, file: File, authority: String): Uri? {
            val isFileExists = file.exists()
            return if (isFileExists) {
                if (isFileExists) {
                    FileProvider.getUriForFile(
                        FbFileProvider.resolveContext(context),
                        authority,
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }
            } else {
                null
            }
        }

        fun getFileUri(context: Context, authority: String, file: File): Uri? {
            // No existence check is done here, so the URI may point at a file that is not there
            // yet.
            return FileProvider.getUriForFile(FbFileProvider.resolveContext(context), authority, file)
        }

        fun hideKeyboard(context: Context, view: View?) {
            try {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                    hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun getImageCacheDir(context: Context): String {
            // mkdirs is tried a second time if the first attempt did not leave a directory; the
            // path is returned either way, without a trailing separator.
            val imageCacheF = File(FbFileProvider.resolveContext(context).filesDir.absolutePath + "/fb_image_cache/")
            if (!imageCacheF.exists()) {
                imageCacheF.mkdirs()
                if (!imageCacheF.isDirectory) {
                    imageCacheF.mkdirs()
                }
            }
            return imageCacheF.absolutePath
        }

        fun getCrashLogDir(context: Context): String {
            val tF = File(FbFileProvider.resolveContext(context).cacheDir.absolutePath + "/feedback_zip")
            if (!tF.exists()) {
                tF.mkdirs()
                if (!tF.isDirectory) {
                    tF.mkdirs()
                }
            }

            // Only the feedback_zip directory is created; the returned crash_log path itself is
            // not created here.
            return tF.absolutePath + "/" + "crash_log"
        }


        fun isRightToLeft(context: Context): Boolean {
            return LanguageManager.isRightToLeft(context)
        }

        fun isPersistent(context: Context): Boolean {
            val applicationInfo: ApplicationInfo = context.applicationInfo
            // Masking with FLAG_PERSISTENT and comparing to the same flag is true only when that
            // bit is set in the application flags.
            return applicationInfo.flags and ApplicationInfo.FLAG_PERSISTENT == ApplicationInfo.FLAG_PERSISTENT
        }

        fun isAppInstalled(
            context: Context, checkInstalledApp: InstalledAppChecker
        ): Boolean {
            var isAppInstalled = false
            try {
                // Installed means the package has a launch intent, so an app with no launcher
                // activity is reported as not installed.
                isAppInstalled = context.packageManager
                    .getLaunchIntentForPackage(checkInstalledApp.packageName) != null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return isAppInstalled
        }

        /**
         * Replaces the file "fbT" inside the [logFilePlusPath] directory with [content].
         */
        @Throws(IOException::class)
        fun writeLogFile(content: String, logFilePlusPath: String) {
            var fop: FileOutputStream? = null
            try {

                // logFilePlusPath is treated as a directory and created if missing; the log goes
                // into a file named fbT inside it.
                val file = File(logFilePlusPath)
                if (!file.exists()) {
                    file.mkdirs()
                }

                val txt = file.absolutePath + File.separator + "fbT"

                val tFile = File(txt)
                if (tFile.exists()) {
                    // Deleting first means the append-mode stream below starts on an empty file,
                    // so each call replaces the earlier content.
                    tFile.delete()
                }

                tFile.createNewFile()
                if (tFile.exists()) {

                    fop = FileOutputStream(tFile, true)
                    val contentInBytes = content.toByteArray()
                    fop.write(contentInBytes)
                    fop.flush()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            } finally {
                // Write errors are only printed, but close() in finally can still throw the
                // declared IOException.
                fop?.close()
            }
        }

        fun requestPermissionIfNeeded(
            activity: Activity?, permission: String, requestCode: Int
        ): Boolean {
            var shouldGrant = false
            // activity must be non-null or !! throws; returns true when the permission was missing
            // and a request was issued, and the user's answer arrives later through the activity's
            // result callback for requestCode.
            if (ContextCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                shouldGrant = true
                try {
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return shouldGrant
        }

        fun openAppSettings(activity: Context) {
            var intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // NEW_TASK lets a non-activity context start the settings screen, and the other two
            // flags keep it out of history and recents; nothing catches a missing settings
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }


        fun isInstalledFromStore(context: Context): Boolean {
            try {
                val validInstallers: MutableList<String> = ArrayList<String>(
                    listOf(
                        "com.android.vending",
                        "com.google.android.feedback"
                    )
                )
                val installer =
                    context.packageManager.getInstallerPackageName(context.packageName)
                // Only the two listed installer package names count; a null installer, as for an
                // app with no recorded installer, gives false.
                return installer != null && validInstallers.contains(installer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    }
}
