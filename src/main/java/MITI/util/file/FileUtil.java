package MITI.util.file;

/**
 * File helpers.
 */
public class FileUtil {
    /** The name of the encoding that the bridges' files and tools use. */
    public static final String UTF8 = "UTF-8";

    private FileUtil() {
    }
}
