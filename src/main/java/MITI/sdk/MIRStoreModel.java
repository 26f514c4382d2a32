package MITI.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A model of one data store, with its packages. Store type 0 is a local model.
 */
public class MIRStoreModel extends MIRModel {
    private int storeType;
    private final List<MIRDataPackage> dataPackages = new ArrayList<>();

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public List<MIRDataPackage> getDataPackages() {
        return Collections.unmodifiableList(dataPackages);
    }

    /** Adds the package, which leaves the store model it belonged to. */
    public boolean addDataPackage(MIRDataPackage dataPackage) {
        if (dataPackage.owner instanceof MIRStoreModel) {
            ((MIRStoreModel) dataPackage.owner).dataPackages.remove(dataPackage);
        }
        dataPackage.owner = this;
        return dataPackages.add(dataPackage);
    }
}
