package MITI.messages.MIRModelBridge;

import MITI.util.log.MIRLogger;

import java.util.StringJoiner;
import java.util.logging.Level;

/**
 * Messages of the bridge library, written at debug level. A message without a text of its own
 * shows the parameters given; a Throwable among the parameters goes with the message.
 */
public enum BLIB {
    DBG_DEBUG(null),
    DBG_START_PROCESSING_CONNECTIONS("Start processing connections"),
    DBG_STOP_PROCESSING_CONNECTIONS("Stop processing connections");

    private final String text;

    BLIB(String text) {
        this.text = text;
    }

    public void log(Object... params) {
        log(MIRLogger.getLogger(), params);
    }

    /** Writes to the logger given, or to the default one when it is null. */
    public void log(MIRLogger logger, Object... params) {
        StringJoiner message = new StringJoiner(" ");
        Throwable thrown = null;
        if (text != null) {
            message.add(text);
        }
        for (Object param : params) {
            if (param instanceof Throwable) {
                thrown = (Throwable) param;
            } else if (text == null) {
                message.add(String.valueOf(param));
            }
        }
        (logger == null ? MIRLogger.getLogger() : logger).log(Level.FINE, message.toString(), thrown);
    }
}
