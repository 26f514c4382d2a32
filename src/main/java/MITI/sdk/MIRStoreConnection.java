package MITI.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A connection of a model to a data store, with the packages reached through it, and its roles as
 * a source or destination of a mapping model.
 */
public class MIRStoreConnection extends MIRNamespaceElement {
    private int systemType;
    private int storeType;
    private MIRMappingModel sourceOfMappingModel;
    private MIRMappingModel destinationOfMappingModel;
    final List<MIRConnectionPackage> connectionPackages = new ArrayList<>();

    public MIRStoreConnection() {
    }

    /** Copies the connection's own attributes, not its packages or links. */
    public MIRStoreConnection(MIRStoreConnection storeConnection) {
        setName(storeConnection.getName());
        systemType = storeConnection.systemType;
        storeType = storeConnection.storeType;
    }

    /** The model that holds this connection, or null. */
    public MIRModel getModel() {
        return (MIRModel) owner;
    }

    public List<MIRConnectionPackage> getConnectionPackages() {
        return Collections.unmodifiableList(connectionPackages);
    }

    /** Adds the package, which leaves the connection it belonged to. */
    public boolean addConnectionPackage(MIRConnectionPackage connectionPackage) {
        connectionPackage.removeStoreConnection();
        connectionPackage.owner = this;
        return connectionPackages.add(connectionPackage);
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public MIRMappingModel getSourceOfMappingModel() {
        return sourceOfMappingModel;
    }

    public void addSourceOfMappingModel(MIRMappingModel mappingModel) {
        sourceOfMappingModel = mappingModel;
    }

    public MIRMappingModel getDestinationOfMappingModel() {
        return destinationOfMappingModel;
    }

    public void addDestinationOfMappingModel(MIRMappingModel mappingModel) {
        destinationOfMappingModel = mappingModel;
    }
}
