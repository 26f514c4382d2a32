/*
 * Tests of MiscOptionHelper.getIntegerOptionValue on misc params parsed from one option string. A
 * whole number is returned, a missing option gives null, and a value that is not an integer gives
 * null and logs one message through java.util.logging.
 */
package MITI.bridges.dataquality;

import MITI.util.MiscParams;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class MiscOptionHelperTest {
    private final MiscParams params = MiscParams.parse("-sample.size 100 -sample.rate 1.5");

    @Test
    void integerOptionFromMiscParams() {
        assertEquals(100, MiscOptionHelper.getIntegerOptionValue(params, "-sample.size"));
        assertNull(MiscOptionHelper.getIntegerOptionValue(params, "-absent"));
    }

    @Test
    void malformedIntegerIsNullAndLogged() {
        List<String> messages = new ArrayList<>();
        // Collects each log record's message so the logged text can be compared exactly.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // Attaching the handler to the MITI logger at FINE lets messages logged under that name or
        // its children reach it. The finally block removes the handler and resets the level so
        // other tests see the logger unchanged.
        Logger logger = Logger.getLogger("MITI");
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try {
            assertNull(MiscOptionHelper.getIntegerOptionValue(params, "-sample.rate"));
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
        // 1.5 is not an integer, so the result is null and exactly one message names the option
        // and its value.
        assertEquals(List.of("Wrong '-sample.rate' value 1.5"), messages);
    }
}
