/*
 * Builds class paths and launches the semantic-type classifier and exporter in child Java
 * processes, and reads the XML request and response files used by the classifier into maps.
 * detectSemanticTypes and exportSemanticTypes follow the same steps: they assemble a ClassPath
 * from the setup's Java directory and its DataQuality subdirectory, then run a new JVM and return
 * its exit code. readClassificationRequest and readClassificationResponse each parse one file with
 * a SAX handler. The handler keeps per-feature state between callbacks and hands back its map once
 * parsing ends. resolveExternalDependencies only appends jars to a ClassPath the caller owns.
 */
package MITI.bridges.dataquality;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.util.Exec;
import MITI.util.Pair;
import MITI.util.file.FileUtil;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataQualityUtil {

   /**
    * Resolves external dependencies for the DataQuality module.
    *
    * @param bridge The bridge environment.
    * @param classPath The class path to be resolved.
    * @param logger The logger.
    */
   public static void resolveExternalDependencies(BridgeEnvironment bridge, ClassPath classPath, MIRLogger logger) {
      // The jars are located under the bridge's own Java directory rather than the default
      // setup's, and they are appended to the caller's classPath in place.
      resolveExternalDependencies(bridge.getJavaDirectory(), classPath, logger);
   }

   /**
    * Detects semantic types for the given input file and stores the result in the output file.
    *
    * @param input The path to the input file.
    * @param output The path to the output file.
    * @param stdOut The PrintStream for standard output.
    * @param errOut The PrintStream for error output.
    * @return The exit code of the detection process.
    * @throws IOException If an I/O error occurs.
    * @throws MIRException If an MIR error occurs.
    */
   public static int detectSemanticTypes(String input, String output, PrintStream stdOut, PrintStream errOut) throws IOException, MIRException {
      // This class path reaches only the child JVM through -cp and does not change the class path
      // of the current process.
      ClassPath path = new ClassPath(MIRSetup.getDefault(), MIRLogger.getNullLogger());

      File binDir = MIRSetup.getDefault().getJavaDirectory();

      path.addRelativePaths(binDir,
         "DataQuality.jar",
         "MIR.jar",
         "MIRUtil.jar",
         "MIRModelBridge.jar"
      );

      File dataQualityDir = new File(binDir, "DataQuality");
      // A missing directory is only logged at debug level; execution continues and the jar paths
      // below are still added.
      if (!dataQualityDir.exists() || !dataQualityDir.isDirectory()) {
         BLIB.DBG_DEBUG.log(new Object[]{ "directory path " + dataQualityDir.getAbsolutePath() + " doesn't exists" });
      }

      path.addRelativePaths(dataQualityDir,
         "lucene-analyzers-common-7.7.2.jar",
         "lucene-core-7.7.2.jar",
         "lucene-queries-7.7.2.jar",
         "jackson-annotations-2.13.4.jar",
         "jackson-core-2.13.4.jar",
         "jackson-databind-2.13.4.jar",
         "libphonenumber-8.10.5.jar",
         "carrier-1.124.jar",
         "geocoder-2.134.jar",
         "prefixmapper-2.134.jar",
         "re2j-1.2.jar");

      // Starts a new JVM with the installation's home and data directories as system properties,
      // for example java -Dmimb.home=H -Dmimb.data=D -cp P MITI.dataquality.semantic.Classifier -i
      // in -o out. The child's output is written to stdOut and errOut as UTF-8, and its exit code
      // is returned.
      return Exec.exec(new String[]{
         MIRSetup.getDefault().getJavaExecutable(),
         "-Dmimb.home=" + MIRSetup.getDefault().getHomeDirectory().getPath(),
         "-Dmimb.data=" + MIRSetup.getDefault().getDataDirectory().getPath(),
         "-cp", path.build(),
         "MITI.dataquality.semantic.Classifier",
         "-i", input,
         "-o", output
      }, null, null, stdOut, errOut, FileUtil.UTF8);
   }

   /**
    * Maps each feature's {id, name} pair to its values, in document order. A missing path or a
    * directory gives an empty map instead of an error. The keys are String arrays, which compare
    * by identity, so two features with the same id and name stay as separate entries, and entries
    * are reached by iterating the map.
    */
   public static Map<String[], List<String>> readClassificationRequest(File requestFile) throws UnsupportedEncodingException, FileNotFoundException, IOException, ParserConfigurationException, SAXException {
      Map<String[], List<String>> features = new LinkedHashMap<>();

      if (!requestFile.exists() || !requestFile.isFile()) {
         return features;
      }

      // The reader decodes the bytes as UTF-8 before the parser sees them, so any encoding named
      // in the XML declaration is not applied. The reader is closed even when parsing throws.
      try (InputStreamReader inputStream = new InputStreamReader(new FileInputStream(requestFile), "UTF-8")) {
    	 SAXParserFactory factory = SAXParserFactory.newInstance();
         // do not resolve external entities
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = factory.newSAXParser();
         SAXRequestClassificationHandler handler = new SAXRequestClassificationHandler();
         saxParser.parse(new InputSource(inputStream), handler);
         // The handler's map replaces the empty one only after a complete parse; a SAXException
         // propagates, and no partial result is returned.
         features = handler.results;
      }
      return features;
   }

   /**
    * Maps deserialized feature ids to lists of (category name, {count, score percent}) pairs. A
    * null, missing or non-file argument gives an empty map. The HashMap keeps no order, and an id
    * equal to an earlier one replaces that id's list.
    */
   public static Map<ObjectIdentifier, List<Pair<String, int[]>>> readClassificationResponse(File responseFile) throws UnsupportedEncodingException, FileNotFoundException, IOException, ParserConfigurationException, SAXException {
      Map<ObjectIdentifier, List<Pair<String, int[]>>> results = new HashMap<>();

      if (responseFile == null || responseFile.isFile() == false) {
         return results;
      }

      // Uses the same UTF-8 decoding and the same entity settings as the request reader above.
      try(InputStreamReader inputStream = new InputStreamReader(new FileInputStream(responseFile), "UTF-8")) {
    	   SAXParserFactory factory = SAXParserFactory.newInstance();
    	   // do not resolve external entities
    	   factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	   factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	   SAXParser saxParser = factory.newSAXParser();
    	   SAXResponseClassificationHandler handler = new SAXResponseClassificationHandler();
           saxParser.parse(new InputSource(inputStream), handler);
           results = handler.results;
      }

      return results;
   }

   public static int exportSemanticTypes(String source, PrintStream stdOut, PrintStream errOut) throws IOException, MIRException {
      ClassPath path = new ClassPath(MIRSetup.getDefault(), MIRLogger.getNullLogger());

      File binDir = MIRSetup.getDefault().getJavaDirectory();

      path.addRelativePaths(binDir,
         "DataQuality.jar",
         "MIR.jar",
         "MIRUtil.jar",
         "MIRModelBridge.jar"
      );

      File dataQualityDir = new File(binDir, "DataQuality");
      if (!dataQualityDir.exists() || !dataQualityDir.isDirectory()) {
         BLIB.DBG_DEBUG.log(new Object[]{ "directory path " + dataQualityDir.getAbsolutePath() + " doesn't exists" });
      }

      path.addRelativePaths(dataQualityDir,
         "lucene-analyzers-common-4.10.4.jar",
         "lucene-core-4.10.4.jar",
         "lucene-queries-4.10.4.jar",
         "jackson-annotations-2.13.4.jar",
         "jackson-core-2.13.4.jar",
         "jackson-databind-2.13.4.jar");

      return Exec.exec(new String[]{
         MIRSetup.getDefault().getJavaExecutable(),
         "-Dmimb.home=" + MIRSetup.getDefault().getHomeDirectory().getPath(),
         "-Dmimb.data=" + MIRSetup.getDefault().getDataDirectory().getPath(),
         "-cp", path.build(),
         "MITI.semantictypes.SemanticTypesExport",
         "-s", source
      }, null, null, stdOut, errOut, FileUtil.UTF8);
   }

   //
   // Private constructors.
   //

   private DataQualityUtil() {
   }

   //
   // Private methods.
   //

   private static void resolveExternalDependencies(File binDir, ClassPath classPath, MIRLogger logger) {
      // The jar list is fixed, so adding or replacing a dependency means editing these names.
      classPath.addRelativePaths(new File(binDir, "DataQuality"),
                                 "commons-collections-3.2.2.jar",
                                 "commons-io-2.11.0.jar",
                                 "commons-lang-2.6.jar",
                                 "commons-lang3-3.3.2.jar",
                                 "commons-math3-3.3.jar",
                                 "daikon-1.12.0.jar",
                                 "dataprep-backend-common-2.5.2.jar",
                                 "dataquality-common-6.3.7.jar",
                                 "dataquality-record-linkage-6.3.7.jar",
                                 "dataquality-standardization-6.3.7.jar",
                                 "dataquality-semantic-6.3.7.jar",
                                 "dataquality-semantic-model-6.3.7.jar",
                                 "dataquality-statistics-6.3.7.jar",
                                 "jackson-annotations-2.13.4.jar",
                                 "jackson-core-2.13.4.jar",
                                 "jackson-databind-2.13.4.jar",
                                 "multitenant-core-0.23.0.jar",
                                 "slf4j-api-1.7.32.jar",
                                 "slf4j-nop-1.7.32.jar",
                                 "stream-2.9.0.jar",
                                 "re2j-1.2.jar"
                                 );
   }

   /**
    * Fills the request map while the parser streams. A feature element opens a new value list, and
    * the text of the next values element is split into that list. currentValues points at the open
    * feature's list, and currentStrValues collects text only while a values element is open.
    */
   private static class SAXRequestClassificationHandler extends DefaultHandler {
	   Map<String[], List<String>> results = new LinkedHashMap<>();
	   List<String> currentValues;
	   StringBuilder currentStrValues;
	   
	   @Override
	   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		   if ("feature".equals(qName)) {
				String id = attributes.getValue("id");
				String name = attributes.getValue("name");
				
				currentValues = new LinkedList<>();
				// The list is registered before any values are read, so a feature without a values
				// element still appears with an empty list. An absent id or name attribute is
				// stored as null.
				results.put(new String[]{id, name}, currentValues);	    	   
		   } else if ("values".equals(qName)) {
			   // characters may deliver one text node in several chunks, so the text is
			   // accumulated here and split only at the end tag.
			   currentStrValues = new StringBuilder();
		   }
	   }
	   
       @Override
       public void endElement(String uri, String localName, String qName) throws SAXException {
    	   if ("values".equals(qName) && currentStrValues != null) {
    		   if (currentStrValues != null && currentValues != null) {
    		       String[] values = currentStrValues.toString().split("\u2028");
    		       currentValues.addAll(Arrays.asList(values));
    		       
		           // Clearing both fields ends collection for this feature, so only the first
		           // values element after a feature start is stored.
		           currentStrValues = null;
		           currentValues = null;    		       
    		   }
    	   }
       }
       
       @Override
       public void characters(char[] ch, int start, int length) throws SAXException {    	   
	       // Text is ignored while no builder is open, such as whitespace between tags.
	       if (currentStrValues != null) {
	    	   currentStrValues.append(ch, start, length);
	       }
       }
   }
   
   /**
    * Each feature element starts a new category list under its deserialized id. Category elements
    * append to that list until the feature end tag clears currentCategories, so categories outside
    * a feature are skipped.
    */
   private static class SAXResponseClassificationHandler extends DefaultHandler {
	   Map<ObjectIdentifier, List<Pair<String, int[]>>> results = new HashMap<>();
	   List<Pair<String, int[]>> currentCategories;

       @Override
       public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	   if ("feature".equals(qName)) {
    		   ObjectIdentifier id = ObjectIdentifier.deserialize(attributes.getValue("id"));
    		   currentCategories = new LinkedList<Pair<String, int[]>>();
    		   results.put(id, currentCategories);
    	   } else if ("category".equals(qName) && currentCategories != null) {
    		   String name = attributes.getValue("name");
    		   String count = attributes.getValue("count");
    		   String score = attributes.getValue("score");
    		   // An empty count or score becomes 0. The score is stored as a truncated percentage:
    		   // count "12" and score "0.857" give 85.7f and then {12, 85}.
    		   int icount = (count.isEmpty() == false ? Integer.valueOf(count): 0);
    		   float fscore = (score.isEmpty() == false ? Float.valueOf(score): 0);
    		   currentCategories.add(new Pair<String, int[]>(name, new int[] {icount, (int)(fscore * 100.0f)}));
    	   }
       }

       @Override
       public void endElement(String uri, String localName, String qName) throws SAXException {
    	   if ("feature".equals(qName)) {
    		   currentCategories = null;
    	   }
       }
   }
}
