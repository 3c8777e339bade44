// Stand-in for the tagged logger of the maker's SDK under this name (not served): the same logger
// as logger.Logger (stubs/logger/Logger.kt); a line logged here is that logger's info line.
package logging;

import logger.Logger;

public final class EventLog {

    private final Logger.Tagged tagged;

    private EventLog(Logger.Tagged tagged) {
        this.tagged = tagged;
    }

    public static EventLog tag(String tag) {
        return new EventLog(Logger.tag(tag));
    }

    public void log(String message) {
        tagged.info(message);
    }
}
