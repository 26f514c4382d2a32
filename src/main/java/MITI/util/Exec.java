package MITI.util;

import MITI.MIRException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

/**
 * Runs an external process.
 */
public class Exec {
    private Exec() {
    }

    /**
     * Starts the command, with the environment env (null: this one's) in dir (null: this one's),
     * copies its standard output and error, decoded with the encoding, to out and err (either may be
     * null), waits for it and returns its exit code.
     */
    public static int exec(String[] command, String[] env, File dir, PrintStream out, PrintStream err, String encoding) throws IOException, MIRException {
        Process process = Runtime.getRuntime().exec(command, env, dir);
        process.getOutputStream().close();
        Thread outCopy = copy(process.getInputStream(), out, encoding);
        Thread errCopy = copy(process.getErrorStream(), err, encoding);
        try {
            int exitCode = process.waitFor();
            outCopy.join();
            errCopy.join();
            return exitCode;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new MIRException(e);
        }
    }

    private static Thread copy(InputStream in, PrintStream to, String encoding) {
        Thread thread = new Thread(() -> {
            char[] buffer = new char[8192];
            try (Reader reader = new InputStreamReader(in, encoding)) {
                for (int n; (n = reader.read(buffer)) >= 0; ) {
                    if (to != null) {
                        to.print(new String(buffer, 0, n));
                        to.flush();
                    }
                }
            } catch (IOException e) {
                // the process closed its stream: nothing more to copy
            }
        });
        thread.start();
        return thread;
    }
}
