package core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the core module's application context and the scope its background work runs in.
 */
object PrefsHelper {

    private lateinit var context: Context
    private lateinit var scope: CoroutineScope

    fun prepare() {
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun getContext(): Context = context

    fun getScope(): CoroutineScope = scope

    /** Loads the stored user id, which needs the context set before. */
    fun init(context: Context) {
        UserIdStore.load(CoreStoreModel.getUserId())
    }

    fun getProcessName(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: ""
    }
}
