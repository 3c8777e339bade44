// Stand-in for the maker's log-saving SDK (not served): once started, log lines are appended to
// files/log/app.log of the app.
package logsave

import android.content.Context
import java.io.File

object LogSaver {

    class Config {
        var color = 0
        var setupOptions = 0
        var startOptions = 0
    }

    private var options = 0
    private var file: File? = null

    @JvmStatic
    fun setup(options: Int) {
        this.options = options
    }

    @JvmStatic
    fun start(context: Context, options: Int) {
        this.options = this.options or options
        file = File(context.filesDir, "log/app.log").apply { parentFile?.mkdirs() }
    }

    @JvmStatic
    fun save(line: String) {
        val target = file ?: return
        synchronized(this) { target.appendText(line + "\n") }
    }
}
