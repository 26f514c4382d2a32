package MITI.bridges.bridgelib;

import MITI.expression.analyzer.engine.CollationMode;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreConnection;

import java.util.ArrayList;

/**
 * Sums store connections up into fewer.
 */
public class MIRStoreConnectionSummarizer {
    private MIRStoreConnectionSummarizer() {
    }

    /**
     * Merges sc into the connection into: sc's packages move over, but for those whose name into
     * already holds (names compared by the collation mode), and sc leaves its model. sc keeps its
     * mapping model roles. Returns false, and changes nothing, when sc is into.
     */
    public static boolean mergeStoreConnections(MIRStoreConnection sc, MIRStoreConnection into, CollationMode collationMode) {
        if (sc == into) {
            return false;
        }
        for (MIRConnectionPackage pkg : new ArrayList<>(sc.getConnectionPackages())) {
            boolean held = into.getConnectionPackages().stream()
                .anyMatch(p -> collationMode.namesEqual(p.getName(), pkg.getName()));
            if (!held) {
                into.addConnectionPackage(pkg);
            }
        }
        MIRModel model = sc.getModel();
        if (model != null) {
            model.removeStoreConnection(sc);
        }
        return true;
    }
}
