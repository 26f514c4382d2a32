package MITI.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bridges' logger: writes through java.util.logging, to the logger named "MITI".
 */
public class MIRLogger {
    private static final MIRLogger DEFAULT_LOGGER = new MIRLogger(Logger.getLogger("MITI"));
    private static final MIRLogger NULL_LOGGER = new MIRLogger(null);

    /** Null for the logger that drops everything. */
    private final Logger logger;

    private MIRLogger(Logger logger) {
        this.logger = logger;
    }

    /** The shared default logger. */
    public static MIRLogger getLogger() {
        return DEFAULT_LOGGER;
    }

    /** A logger that drops every message. */
    public static MIRLogger getNullLogger() {
        return NULL_LOGGER;
    }

    /** Writes a message at the level given; thrown may be null. */
    public void log(Level level, String message, Throwable thrown) {
        if (logger != null) {
            logger.log(level, message, thrown);
        }
    }
}
