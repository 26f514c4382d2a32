package MITI.expression.analyzer;

import MITI.expression.analyzer.engine.DatabaseType;

/**
 * Analyzes the expressions of a database's models.
 */
public class MIRExpressionAnalyzer {
    private MIRExpressionAnalyzer() {
    }

    /** The analyzer's database type for a store connection's system type. */
    public static DatabaseType getExpressionDatabaseType(int systemType) {
        return DatabaseType.fromCode(systemType);
    }
}
