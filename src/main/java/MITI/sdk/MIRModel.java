package MITI.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A metadata model, with the store connections that it reaches.
 */
public abstract class MIRModel extends MIRObject {
    private final List<MIRStoreConnection> storeConnections = new ArrayList<>();

    public List<MIRStoreConnection> getStoreConnections() {
        return Collections.unmodifiableList(storeConnections);
    }

    /** The connection of exactly that name, or null. */
    public MIRStoreConnection getStoreConnection(String name) {
        for (MIRStoreConnection storeConnection : storeConnections) {
            if (storeConnection.getName().equals(name)) {
                return storeConnection;
            }
        }
        return null;
    }

    /** Adds the connection, which leaves the model it belonged to. */
    public boolean addStoreConnection(MIRStoreConnection storeConnection) {
        if (storeConnection.owner instanceof MIRModel) {
            ((MIRModel) storeConnection.owner).removeStoreConnection(storeConnection);
        }
        storeConnection.owner = this;
        return storeConnections.add(storeConnection);
    }

    public boolean removeStoreConnection(MIRStoreConnection storeConnection) {
        if (!storeConnections.remove(storeConnection)) {
            return false;
        }
        storeConnection.owner = null;
        return true;
    }
}
