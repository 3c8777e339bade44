// Stand-in for the maker's tagged logger SDK (not served): lines go to android.util.Log while
// enabled, and to the log file while LogSaver is started.
package logger

import android.util.Log
import logsave.LogSaver

object Logger {

    class Config {
        var debug = false
        var tag = ""
        var mode = 0
        var enabled = true
    }

    private var config = Config()

    @JvmStatic
    fun init(config: Config) {
        this.config = config
    }

    @JvmStatic
    fun tag(tag: String): Tagged = Tagged(config.tag + "." + tag)

    class Tagged(private val tag: String) {

        fun info(message: String) {
            if (!config.enabled) return
            Log.i(tag, message)
            LogSaver.save("I/$tag: $message")
        }

        fun error(error: Throwable, message: String) {
            if (!config.enabled) return
            Log.e(tag, message, error)
            LogSaver.save("E/$tag: $message: $error")
        }
    }
}
