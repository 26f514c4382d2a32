/*
 * Tests of RelationalParser.getDataPackage on a store model named LOCAL with one schema, DBO, and
 * one other store connection, ORCL. Each test builds a parser for a given database type. Lookups
 * that name the local model or schema return DBO, while other catalogs resolve to connection
 * packages, which are created only when asked for.
 */
package MITI.bridges.bridgelib.parsers;

import MITI.expression.analyzer.engine.DatabaseType;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RelationalParserTest {
    private final MIRStoreModel model = new MIRStoreModel();
    private final MIRDatabaseSchema dbo = new MIRDatabaseSchema();

    @BeforeEach
    void localModel() {
        model.setName("LOCAL");
        dbo.setName("DBO");
        model.addDataPackage(dbo);
        MIRStoreConnection other = new MIRStoreConnection();
        other.setName("ORCL");
        other.setStoreType(1);
        model.addStoreConnection(other);
    }

    private RelationalParser parser(DatabaseType type) {
        // An anonymous subclass with an empty body makes the parser constructible, with the store
        // model, its default schema DBO and the database type code as arguments.
        return new RelationalParser(null, model, dbo, type.getCode(), 0, "[DBO]") {
        };
    }

    @Test
    void getDataPackageReturnsLocalSchemaOrCreatesNumberedConnection() {
        RelationalParser parser = parser(DatabaseType.ORACLE);
        // Empty catalog and schema, or LOCAL and DBO in any case, resolve to the local schema. An
        // unknown schema on ORCL gives null when creation is not requested.
        assertSame(dbo, parser.getDataPackage("", "", false, false));
        assertSame(dbo, parser.getDataPackage("local", "dbo", false, false));
        assertNull(parser.getDataPackage("orcl", "HR", false, false));

        // With both flags set, a new connection named ORCL_1 is created beside ORCL. It takes the
        // parser's database type and its package is case sensitive. The repeat lookup with ORCL
        // returns the same package, so only one connection is added.
        MIRDataPackage hr = parser.getDataPackage("orcl", "HR", true, true);
        MIRStoreConnection created = ((MIRConnectionPackage) hr).getStoreConnection();
        assertEquals("ORCL_1", created.getName());
        assertEquals(DatabaseType.ORACLE.getCode(), created.getSystemType());
        assertTrue(hr.isCaseSensitive());
        assertSame(hr, parser.getDataPackage("ORCL", "HR", true, true));
        assertEquals(2, model.getStoreConnections().size());
        assertEquals("ORCL_1/HR/T/C", RelationalParser.buildQualifiedName(hr, "T", "C"));
        assertEquals("<null>", RelationalParser.buildQualifiedName(null));
    }

    @Test
    void catalogOfASchemaAloneDependsOnWhetherSchemasAreDatabases() {
        // A schema with no catalog gets its own connection: for Oracle it is named SALES@LOCAL
        // after the model, for MySQL just SALES.
        assertEquals("SALES@LOCAL", ((MIRConnectionPackage) parser(DatabaseType.ORACLE).getDataPackage("", "SALES", false, true)).getStoreConnection().getName());
        assertEquals("SALES", ((MIRConnectionPackage) parser(DatabaseType.MYSQL).getDataPackage("", "SALES", false, true)).getStoreConnection().getName());
    }
}
