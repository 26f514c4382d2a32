/*
 * Tests of DataQualityUtil: reading a classification request into features and their values, and
 * reading a response into per-feature categories with count and percent score. Further tests run
 * the classifier and the semantic types export as processes and add the data quality jars to a
 * bridge class path. The classifier test writes a request, runs the process and reads its response
 * back, so it checks the file round trip as well as the exit code.
 */
package MITI.bridges.dataquality;

import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.mimb.MIRSetup;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.util.Pair;
import MITI.util.log.MIRLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class DataQualityUtilTest {
    @TempDir
    File dir;

    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Turns one feature's categories into "NAME count score" strings, looked up by the
     * ObjectIdentifier deserialized from the id, so one list comparison checks order and numbers
     * together.
     */
    private static List<String> categories(Map<ObjectIdentifier, List<Pair<String, int[]>>> response, String id) {
        return response.get(ObjectIdentifier.deserialize(id)).stream()
            .map(c -> c.getFirst() + " " + c.getSecond()[0] + " " + c.getSecond()[1]).collect(Collectors.toList());
    }

    /**
     * Values within a feature are separated by U+2028, the Unicode line separator, and each
     * feature carries id and name attributes.
     */
    private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
        + "<feature id=\"c1\" name=\"MAIL\"><values>a@b.com\u2028x.y@mail.org</values></feature>"
        + "<feature id=\"c2\" name=\"AMOUNT\"><values>12\u20283.5\u2028n/a</values></feature></request>";

    @Test
    void readClassificationRequestGivesFeaturesAndValues() throws Exception {
        Map<String[], List<String>> features = DataQualityUtil.readClassificationRequest(write("request.xml", REQUEST));
        List<String> keys = features.keySet().stream().map(Arrays::toString).collect(Collectors.toList());
        // Keys are {id, name} arrays, which compare by identity, so they are turned into strings
        // first. Features keep their document order.
        assertEquals(List.of("[c1, MAIL]", "[c2, AMOUNT]"), keys);
        assertEquals(List.of(List.of("a@b.com", "x.y@mail.org"), List.of("12", "3.5", "n/a")), new ArrayList<>(features.values()));
        // A request file that does not exist yields an empty map, not an exception.
        assertTrue(DataQualityUtil.readClassificationRequest(new File(dir, "absent.xml")).isEmpty());
    }

    @Test
    void readClassificationResponseGivesCountAndScorePercent() throws Exception {
        File response = write("response.xml", "<response><feature id=\"c1\"><category name=\"EMAIL\" count=\"7\" score=\"0.875\"/>"
            + "<category name=\"NAME\" count=\"\" score=\"\"/></feature><feature id=\"c2\"/></response>");
        Map<ObjectIdentifier, List<Pair<String, int[]>>> results = DataQualityUtil.readClassificationResponse(response);
        // Score 0.875 gives 87, so the percent is truncated, not rounded. Empty count and score
        // attributes read as 0, and a feature with no categories maps to an empty list.
        assertEquals(List.of("EMAIL 7 87", "NAME 0 0"), categories(results, "c1"));
        assertEquals(List.of(), categories(results, "c2"));
    }

    @Test
    void detectSemanticTypesRunsTheClassifierProcess() throws Exception {
        File request = write("request.xml", REQUEST);
        File response = new File(dir, "response.xml");
        assertEquals(0, DataQualityUtil.detectSemanticTypes(request.getPath(), response.getPath(), System.out, System.err));
        Map<ObjectIdentifier, List<Pair<String, int[]>>> results = DataQualityUtil.readClassificationResponse(response);
        // Both c1 values are e-mail addresses, giving count 2 and score 100. c2 has 2 numbers
        // among 3 values, so 2/3 is truncated to 66, and n/a matches no category.
        assertEquals(List.of("EMAIL 2 100"), categories(results, "c1"));
        assertEquals(List.of("NUMBER 2 66"), categories(results, "c2"));
    }

    @Test
    void exportSemanticTypesPrintsToTheStreamGivenOrFails() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        File source = write("types.properties", "ZIP=[0-9]{5}\nCITY=[A-Z][a-z]+\n");
        // Output goes to the stream passed in, here a buffer, with lines sorted by name, so CITY
        // comes before ZIP.
        assertEquals(0, DataQualityUtil.exportSemanticTypes(source.getPath(), new PrintStream(out, true), System.err));
        assertEquals(List.of("CITY=[A-Z][a-z]+", "ZIP=[0-9]{5}"), out.toString().lines().collect(Collectors.toList()));

        // A missing source gives a nonzero result and writes a message naming the file to the
        // error stream passed in.
        assertNotEquals(0, DataQualityUtil.exportSemanticTypes(new File(dir, "absent").getPath(), System.out, new PrintStream(err, true)));
        assertTrue(err.toString().contains("absent"), err.toString());
    }

    @Test
    void resolveExternalDependenciesAddsTheDataQualityJars() {
        BridgeEnvironment bridge = new BridgeEnvironment(MIRSetup.getDefault());
        ClassPath classPath = new ClassPath(bridge.getSetup(), MIRLogger.getNullLogger());
        classPath.addRelativePaths(bridge.getJavaDirectory(), "MIRModelBridge.jar");
        DataQualityUtil.resolveExternalDependencies(bridge, classPath, MIRLogger.getNullLogger());
        List<String> entries = Arrays.asList(classPath.build().split(File.pathSeparator));
        File dataQuality = new File(bridge.getJavaDirectory(), "DataQuality");
        // The class path keeps the jar added above as its first entry and after resolution holds
        // 22 entries, including jars from the DataQuality folder under the bridge's Java
        // directory.
        assertEquals(22, entries.size());
        assertEquals(new File(bridge.getJavaDirectory(), "MIRModelBridge.jar").getPath(), entries.get(0));
        assertTrue(entries.contains(new File(dataQuality, "commons-io-2.11.0.jar").getPath()));
        assertTrue(entries.contains(new File(dataQuality, "re2j-1.2.jar").getPath()));
    }
}
