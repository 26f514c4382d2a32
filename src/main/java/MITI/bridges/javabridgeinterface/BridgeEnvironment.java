package MITI.bridges.javabridgeinterface;

import MITI.bridges.mimb.MIRSetup;

import java.io.File;

/**
 * What a bridge is given to run in: the installation it belongs to.
 */
public class BridgeEnvironment {
    private final MIRSetup setup;

    public BridgeEnvironment(MIRSetup setup) {
        this.setup = setup;
    }

    public MIRSetup getSetup() {
        return setup;
    }

    public File getJavaDirectory() {
        return setup.getJavaDirectory();
    }
}
