package MITI.bridges.mimb;

import java.io.File;

/**
 * The installation that the bridges run from: its home directory (system property mimb.home, the
 * current directory when unset), with the jars under home/java, and its data directory (mimb.data,
 * home/data when unset).
 */
public class MIRSetup {
    private final File homeDirectory;
    private final File dataDirectory;

    private MIRSetup(File homeDirectory, File dataDirectory) {
        this.homeDirectory = homeDirectory;
        this.dataDirectory = dataDirectory;
    }

    /** The installation named by the system properties mimb.home and mimb.data. */
    public static MIRSetup getDefault() {
        File home = new File(System.getProperty("mimb.home", ".")).getAbsoluteFile();
        String data = System.getProperty("mimb.data");
        return new MIRSetup(home, data == null ? new File(home, "data") : new File(data).getAbsoluteFile());
    }

    public File getHomeDirectory() {
        return homeDirectory;
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    public File getJavaDirectory() {
        return new File(homeDirectory, "java");
    }

    /** The java command of the running JVM. */
    public String getJavaExecutable() {
        return new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
    }

    public File getDownloadDirectory() {
        return new File(dataDirectory, "download");
    }
}
