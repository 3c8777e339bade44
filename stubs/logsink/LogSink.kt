// Stand-in for the maker's log-upload SDK (not served, and there is no server): it keeps the
// upload rule; nothing is sent.
package logsink

object LogSink {

    enum class Unit { DAY }

    class Config(val count: Int, val unit: Unit, val keep: Int)

    var config: Config? = null
        private set
    var debug = false
        private set

    @JvmStatic
    fun init(config: Config?, debug: Boolean) {
        this.config = config
        this.debug = debug
    }
}
