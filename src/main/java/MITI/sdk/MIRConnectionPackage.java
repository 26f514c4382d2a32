package MITI.sdk;

/**
 * A package that a model reaches through one of its store connections.
 */
public class MIRConnectionPackage extends MIRDataPackage {
    public MIRStoreConnection getStoreConnection() {
        return (MIRStoreConnection) owner;
    }

    /** Detaches this package from its store connection; false when it had none. */
    public boolean removeStoreConnection() {
        if (owner == null) {
            return false;
        }
        ((MIRStoreConnection) owner).connectionPackages.remove(this);
        owner = null;
        return true;
    }
}
