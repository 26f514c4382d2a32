package MITI.expression.analyzer.engine;

/**
 * Options of the expression parsers.
 */
public class MIRParserOptions {
    private MIRParserOptions() {
    }

    /**
     * How the database compares names. caseSensitivity 0 takes the database's own way, a positive
     * value makes it case-sensitive, a negative one case-insensitive.
     */
    public static CollationMode getCollationMode(DatabaseType databaseType, int caseSensitivity) {
        if (caseSensitivity == 0) {
            return databaseType.getCollationMode();
        }
        return caseSensitivity > 0 ? CollationMode.CASE_SENSITIVE : CollationMode.CASE_INSENSITIVE;
    }
}
