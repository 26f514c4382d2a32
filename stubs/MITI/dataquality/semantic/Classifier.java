/*
 * Stand-in for the outside semantic type classifier (built on a search index and phone-number
 * libraries), which is not part of this library. It matches each feature's values against a small
 * fixed table of regular expressions.
 */
package MITI.dataquality.semantic;

import MITI.bridges.dataquality.DataQualityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Classifier -i REQUEST -o RESPONSE: writes, per feature of the request, each category that some
 * of its values match, with the count of those values and their share of all values as score.
 */
public class Classifier {
    private static final Map<String, Pattern> CATEGORIES = new LinkedHashMap<>();

    static {
        CATEGORIES.put("EMAIL", Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
        CATEGORIES.put("NUMBER", Pattern.compile("[-+]?\\d+([.,]\\d+)?"));
        CATEGORIES.put("DATE", Pattern.compile("\\d{4}-\\d{2}-\\d{2}|\\d{1,2}/\\d{1,2}/\\d{2,4}"));
        CATEGORIES.put("PHONE", Pattern.compile("\\+?\\d{1,3}[ (-]*\\d{3}[ )-]*\\d{3}[ -]?\\d{2,4}"));
        CATEGORIES.put("URL", Pattern.compile("https?://\\S+"));
    }

    public static void main(String[] args) throws Exception {
        String request = null, response = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-i".equals(args[i])) {
                request = args[i + 1];
            } else if ("-o".equals(args[i])) {
                response = args[i + 1];
            }
        }
        if (request == null || response == null || !new File(request).isFile()) {
            System.err.println("Usage: Classifier -i REQUEST -o RESPONSE; cannot read the request " + request);
            System.exit(2);
        }
        Map<String[], List<String>> features = DataQualityUtil.readClassificationRequest(new File(request));
        try (OutputStream out = new FileOutputStream(response)) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("response");
            for (Map.Entry<String[], List<String>> feature : features.entrySet()) {
                xml.writeStartElement("feature");
                xml.writeAttribute("id", feature.getKey()[0]);
                List<String> values = feature.getValue();
                for (Map.Entry<String, Pattern> category : CATEGORIES.entrySet()) {
                    long count = values.stream().filter(v -> category.getValue().matcher(v.trim()).matches()).count();
                    if (count > 0) {
                        xml.writeEmptyElement("category");
                        xml.writeAttribute("name", category.getKey());
                        xml.writeAttribute("count", Long.toString(count));
                        xml.writeAttribute("score", Float.toString((float) count / values.size()));
                    }
                }
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        }
    }
}
