package MITI.bridges.bridgelib.parsers;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

/**
 * Contains common functionality for parsing database driven metadata artifacts.
 *
 * @see ParserBase
 */
public abstract class RelationalParser extends ParserBase {

    public static final String TEMP_SCHEMA_NAME = "__temp__";
    
    /** Database model to which new databases and associated artifacts will be created. */
    protected MIRStoreModel       model;
    /** Default schema name, with quotes removed. */
    protected String       defaultSchemaName;
    
    /** Base constructor for a relational (database driven metadata) parser. */
    public RelationalParser(
        MIRLogger log, MIRStoreModel model,  MIRNamespaceElement defaultContext, int systemType, int baseLineageType, String defaultSchemaName) {
        
        super(log, defaultContext, systemType, baseLineageType);
        this.model    = model;

        this.defaultSchemaName = MIRBridgeLib.removeQuotes(defaultSchemaName);
    }

    /**
     * Returns the name of the default catalog, or the physical name of the model when the default catalog is
     * missing or is a store connection.
     */
    private String getDefaultCatalogName() {
        // A store connection as default catalog does not supply the name; the model's physical
        // name is used instead.
        return (defaultCatalog != null && !(defaultCatalog instanceof MIRStoreConnection)) ?
               defaultCatalog.getName()                   :
               MIRBridgeLib.getPhysicalName(model);
    }
    
    /**
     * Returns the database package associated with the catalog and schema names provided, or the default schema
     * if the schema name is empty. May perform creation based on input provided if applicable.
     *
     * @param catalogName   name of database
     * @param schemaName    name of schema
     * @param isCasePreserved   representation if names are case sensitive in context (for case preservation)
     * @param create        if set to true, will create base objects if they don't already exist
     */
    @Override
    protected MIRDataPackage getDataPackage(String catalogName, String schemaName, boolean isCasePreserved, boolean create) {

        // get local schema if the model is local and the catalog is empty or the default one
        if (model.getStoreType() == 0 && (catalogName.isEmpty() || getDefaultCatalogName().equalsIgnoreCase(catalogName))) {
            // A named package that is not a database schema falls through to the store connection
            // lookup below instead of being returned.
            MIRDataPackage pkg = (schemaName.isEmpty()) ? defaultSchema : (MIRDataPackage) getItem(schemaName, isCasePreserved, model.getDataPackages());

            if (pkg instanceof MIRDatabaseSchema) { return pkg; }
        }
        
        // look up store connections only for non-local models or when creation is requested
        if (model.getStoreType() != 0 || create) {
            // if the catalog name is empty, derive it from the schema name
            if (catalogName.isEmpty()) {
                // for schema based databases the schema name is used as the catalog name, otherwise the model name is appended
                catalogName = (isSchemaBasedDatabase(getDatabaseType())) ? schemaName : schemaName + "@" + model.getName();

            }

            // store connections are looked up by upper case catalog name
            String catalogNameTmp = catalogName.toUpperCase();
            MIRStoreConnection database = (MIRStoreConnection) getItem(catalogNameTmp, false /* caseSensitive */, model.getStoreConnections());

            if (database != null && model.getStoreType() == 0) {
                // The counter is pre-incremented, so the first suffix tried is "_1", never "_0".
                int i=0;
                String tmpCatalogName = catalogNameTmp;
                // Connections of a store type other than 0 or 2 are skipped by trying numbered
                // names, e.g. an existing "ORCL" of another type leads to "ORCL_1", then "ORCL_2",
                // until no match or a type 0 or 2 connection is found.
                while (database != null && database.getStoreType() != 0 && database.getStoreType() != 2) {
                    // if there was an existing connection that was not referenced with the same type, create another one with the ending numeric appended to differentiate between
                    // types.
                    catalogNameTmp = tmpCatalogName + "_" + ++i;
                    database = (MIRStoreConnection) getItem(catalogNameTmp, false /* caseSensitive */, model.getStoreConnections());
                }
            }

            // if database is null create a new connection
            if (database == null && create) {
                database = new MIRStoreConnection();
                // The new connection takes the upper-cased name, including any numeric suffix
                // picked by the loop above.
                database.setName(catalogNameTmp);
                setSystemType(getDatabaseType(), database);
                model.addStoreConnection(database);
            }

            if (database != null) {
                // get/create schema
                MIRConnectionPackage pkg = (MIRConnectionPackage) getItem(schemaName, isCasePreserved, database.getConnectionPackages());
                if (create && pkg == null) {
                    pkg = new MIRConnectionPackage();

                    pkg.setName(schemaName);
                    database.addConnectionPackage(pkg);
                    setCollationLineageOption(pkg, isCasePreserved);
                }

                // Without creation this is null when the connection has no package with this
                // schema name.
                return pkg;
            }
        }

        // Reached for a local model with creation off and no matching local schema, so callers
        // must handle null.
        return null;
    }
    
    /**
     * Returns the path of an object with the name parts provided appended, each preceded by "/".
     *
     * @param errorElement element whose path is used as the base
     * @param contextNamePath variable length array of name parts appended to the path
     */
    protected static String buildQualifiedName(MIRObject errorElement, String... contextNamePath) {
        // A null element yields a placeholder string instead of an exception.
        if (errorElement == null) return "<null>";
    
        String qualifiedName = errorElement.getPath(false);
        
        //add context name parts if not null
        if (contextNamePath != null && contextNamePath.length > 0) {
            StringBuilder builder = new StringBuilder();
            // For path "A/B" and parts "x", "y" the result is "A/B/x/y".
            for (String s : contextNamePath) builder.append("/" + s);
            
            qualifiedName  += builder.toString();
        }
        
        return qualifiedName;
    }    
}
