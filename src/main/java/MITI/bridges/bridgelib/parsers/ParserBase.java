package MITI.bridges.bridgelib.parsers;

import MITI.expression.analyzer.engine.DatabaseType;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.util.log.MIRLogger;

import java.util.Collection;

/**
 * The base of the parsers that place what they parse in a model: the default catalog and schema
 * that names are resolved in, and the database type of the parsed text.
 */
public abstract class ParserBase {
    /** The default context itself when it is not a package, else the package's store connection. */
    protected MIRNamespaceElement defaultCatalog;
    /** The default context, when it is a package. */
    protected MIRDataPackage defaultSchema;

    private final int systemType;

    public ParserBase(MIRLogger log, MIRNamespaceElement defaultContext, int systemType, int baseLineageType) {
        this.systemType = systemType;
        if (defaultContext instanceof MIRDataPackage) {
            defaultSchema = (MIRDataPackage) defaultContext;
            if (defaultContext instanceof MIRConnectionPackage) {
                defaultCatalog = ((MIRConnectionPackage) defaultContext).getStoreConnection();
            }
        } else {
            defaultCatalog = defaultContext;
        }
    }

    /**
     * Returns the package of the catalog and schema named, creating what is missing when create is
     * set, or null.
     */
    protected abstract MIRDataPackage getDataPackage(String catalogName, String schemaName, boolean isCasePreserved, boolean create);

    /** The item of that name, or null. */
    protected MIRObject getItem(String name, boolean caseSensitive, Collection<? extends MIRObject> items) {
        for (MIRObject item : items) {
            if (caseSensitive ? item.getName().equals(name) : item.getName().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    /** The database type of the parsed text: the system type given. */
    protected int getDatabaseType() {
        return systemType;
    }

    /** Whether a schema of that database type is a database. */
    protected boolean isSchemaBasedDatabase(int databaseType) {
        return DatabaseType.fromCode(databaseType).isSchemaBased();
    }

    protected void setSystemType(int databaseType, MIRStoreConnection storeConnection) {
        storeConnection.setSystemType(databaseType);
    }

    /** Records on the package whether its names are case-sensitive. */
    protected void setCollationLineageOption(MIRDataPackage dataPackage, boolean isCasePreserved) {
        dataPackage.setCaseSensitive(isCasePreserved);
    }
}
