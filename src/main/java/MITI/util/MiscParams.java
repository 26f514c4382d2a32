package MITI.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options of a misc-parameter string such as {@code -connection.merge A=B;C -cs *}. An option is a
 * token that starts with "-"; its value is the text after it up to the next option, and double
 * quotes may hold spaces (a quoted token is never an option).
 */
public class MiscParams {
    private final Map<String, String> options = new LinkedHashMap<>();

    private MiscParams() {
    }

    public static MiscParams parse(String miscString) {
        MiscParams params = new MiscParams();
        String option = null;
        StringBuilder token = new StringBuilder();
        boolean quoted = false, inQuotes = false;
        for (int i = 0; i <= miscString.length(); i++) {
            char ch = i < miscString.length() ? miscString.charAt(i) : ' ';
            if (ch == '"') {
                inQuotes = !inQuotes;
                quoted = true;
            } else if (inQuotes || !Character.isWhitespace(ch)) {
                token.append(ch);
            } else if (token.length() > 0 || quoted) {
                String word = token.toString();
                if (!quoted && word.startsWith("-")) {
                    option = word;
                    params.options.put(option, "");
                } else if (option != null) {
                    String value = params.options.get(option);
                    params.options.put(option, value.isEmpty() ? word : value + " " + word);
                }
                token.setLength(0);
                quoted = false;
            }
        }
        return params;
    }

    public boolean contains(String option) {
        return options.containsKey(option);
    }

    /** The option's value, "" when it has none, or null when the option is absent. */
    public String getValue(String option) {
        return options.get(option);
    }

    /**
     * The option's value as entries separated by ";", each "key=value" (split at the first "=") or
     * a bare "key" with a null value. A new insertion-ordered map each time, or null when the
     * option is absent.
     */
    public Map<String, String> getMappedValues(String option) {
        String value = options.get(option);
        if (value == null) {
            return null;
        }
        Map<String, String> entries = new LinkedHashMap<>();
        for (String entry : value.split(";")) {
            int eq = entry.indexOf('=');
            if (eq >= 0) {
                entries.put(entry.substring(0, eq), entry.substring(eq + 1));
            } else if (!entry.isEmpty()) {
                entries.put(entry, null);
            }
        }
        return entries;
    }
}
