package MITI.bridges.bridgelib;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers that the bridges share: temp files, downloads, file connection names, quoted names.
 */
public class MIRBridgeLib {
    private MIRBridgeLib() {
    }

    /** A new empty file in dir, or in the temp directory when dir is null. */
    public static File makeTempFile(File dir, String prefix, String suffix) throws MIRException {
        try {
            return File.createTempFile(prefix, suffix, dir);
        } catch (IOException | IllegalArgumentException e) {
            throw new MIRException(e);
        }
    }

    public static File makeTempFile(String prefix, String suffix) throws MIRException {
        return makeTempFile(null, prefix, suffix);
    }

    /**
     * Writes what the URL serves into the file, asked for with that User-Agent. A failure is logged
     * and leaves no file behind.
     */
    public static void downloadWebPageToFile(URL url, File file, String userAgent, MIRLogger logger) {
        try {
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            file.delete();
            BLIB.DBG_DEBUG.log(logger, "Cannot download " + url + " to " + file.getPath(), e);
        }
    }

    /** Options of getFileConnectionName; the defaults are all that it takes now. */
    public static class FileConnectionOptions {
    }

    /**
     * Returns the connection name of a file path: a drive root "C:\", a UNC host "\\server", a
     * URL's "scheme://host", or "" for a POSIX or relative path. Fills in the directory part that
     * follows it and the path's last element; the three stand in that order in the path.
     */
    public static String getFileConnectionName(String path, StringBuilder directoryPath, StringBuilder fileName, FileConnectionOptions options) {
        String connectionName = "";
        int restStart = 0;
        int scheme = path.indexOf("://");
        if (scheme > 1 && path.substring(0, scheme).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            restStart = endOfHost(path, scheme + 3);
            connectionName = path.substring(0, restStart);
        } else if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
            restStart = 2;
            connectionName = path.substring(0, 2) + "\\";
        } else if (path.startsWith("\\\\")) {
            restStart = endOfHost(path, 2);
            connectionName = path.substring(0, restStart);
        }
        String rest = path.substring(restStart);
        int end = rest.length();
        while (end > 0 && isSeparator(rest.charAt(end - 1))) {
            end--;
        }
        int last = end - 1;
        while (last >= 0 && !isSeparator(rest.charAt(last))) {
            last--;
        }
        directoryPath.append(rest, 0, Math.max(last, 0));
        fileName.append(rest, last + 1, end);
        return connectionName;
    }

    private static boolean isSeparator(char ch) {
        return ch == '/' || ch == '\\';
    }

    private static int endOfHost(String path, int start) {
        int end = start;
        while (end < path.length() && !isSeparator(path.charAt(end))) {
            end++;
        }
        return end;
    }

    /** Strips one pair of enclosing "…", […] or `…`; null stays null. */
    public static String removeQuotes(String name) {
        if (name != null && name.length() >= 2) {
            char first = name.charAt(0), last = name.charAt(name.length() - 1);
            if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`')) {
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }

    /** The physical name of the model: its name. */
    public static String getPhysicalName(MIRStoreModel model) {
        return model.getName();
    }
}
