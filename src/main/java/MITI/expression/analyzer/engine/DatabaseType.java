package MITI.expression.analyzer.engine;

/**
 * The database types, by the code that a store connection's system type and a parser's database
 * type both use: how each compares names, and whether its schemas are databases.
 */
public enum DatabaseType {
    GENERIC(0, CollationMode.CASE_INSENSITIVE, false),
    ORACLE(1, CollationMode.CASE_SENSITIVE, false),
    SQL_SERVER(2, CollationMode.CASE_INSENSITIVE, false),
    MYSQL(3, CollationMode.CASE_INSENSITIVE, true);

    private final int code;
    private final CollationMode collationMode;
    private final boolean schemaBased;

    DatabaseType(int code, CollationMode collationMode, boolean schemaBased) {
        this.code = code;
        this.collationMode = collationMode;
        this.schemaBased = schemaBased;
    }

    public int getCode() {
        return code;
    }

    public CollationMode getCollationMode() {
        return collationMode;
    }

    public boolean isSchemaBased() {
        return schemaBased;
    }

    /** The type of that code; GENERIC for a code of no known type. */
    public static DatabaseType fromCode(int code) {
        for (DatabaseType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return GENERIC;
    }
}
