/*
 * Stand-in for the outside semantic types export tool, which is not part of this library. Its
 * source is a plain properties file of NAME=regular expression lines.
 */
package MITI.semantictypes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

/**
 * SemanticTypesExport -s SOURCE: prints the semantic types defined in SOURCE, one a line, as
 * NAME=regular expression, sorted by name.
 */
public class SemanticTypesExport {
    public static void main(String[] args) {
        if (args.length != 2 || !"-s".equals(args[0])) {
            System.err.println("Usage: SemanticTypesExport -s SOURCE");
            System.exit(2);
        }
        Properties types = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            types.load(reader);
        } catch (IOException e) {
            System.err.println("Cannot read the semantic types source " + args[1] + ": " + e);
            System.exit(1);
        }
        for (String name : new TreeSet<>(types.stringPropertyNames())) {
            System.out.println(name + "=" + types.getProperty(name));
        }
    }
}
