/*
 * Two ways of comparing names, exactly or ignoring case, as each database type sets.
 */
package MITI.expression.analyzer.engine;

/**
 * How a database compares names.
 */
public enum CollationMode {
    CASE_SENSITIVE,
    CASE_INSENSITIVE;

    public boolean namesEqual(String name1, String name2) {
        // name1 must not be null.
        return this == CASE_SENSITIVE ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
    }
}
