package MITI.bridges.javabridgeinterface;

import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A class path for a Java process of the installation, built entry by entry.
 */
public class ClassPath {
    private final List<String> entries = new ArrayList<>();
    private final MIRLogger logger;

    public ClassPath(MIRSetup setup, MIRLogger logger) {
        this.logger = logger;
    }

    /** Appends dir/name for each name; an entry that does not exist is logged, and kept. */
    public void addRelativePaths(File dir, String... names) {
        for (String name : names) {
            File entry = new File(dir, name);
            if (!entry.exists()) {
                BLIB.DBG_DEBUG.log(logger, "Class path entry " + entry.getPath() + " does not exist");
            }
            entries.add(entry.getPath());
        }
    }

    public String build() {
        return String.join(File.pathSeparator, entries);
    }
}
