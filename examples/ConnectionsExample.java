/*
 * Example: processes the store connections of a small model with a misc option string, then
 * detects the semantic types of a classification request. Run it after the build (see README.md):
 * java -Dmimb.home=target/home -cp target/classes examples/ConnectionsExample.java OPTIONS REQUEST
 */
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.dataquality.DataQualityUtil;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ConnectionsExample {
    public static void main(String[] args) throws Exception {
        // The first argument, the misc option string, goes to the manager before any model is
        // built or processed.
        MIRConnectionManager.init(args[0]);
        MIRStoreModel model = new MIRStoreModel();
        model.setName("WAREHOUSE");
        // Each row is a connection name followed by its package names: DB gets SALES and HR, DW
        // gets STAGE, FILES gets IMPORT.
        for (String[] names : new String[][]{ { "DB", "SALES", "HR" }, { "DW", "STAGE" }, { "FILES", "IMPORT" } }) {
            MIRStoreConnection sc = new MIRStoreConnection();
            sc.setName(names[0]);
            for (int i = 1; i < names.length; i++) {
                MIRConnectionPackage pkg = new MIRConnectionPackage();
                pkg.setName(names[i]);
                sc.addConnectionPackage(pkg);
            }
            model.addStoreConnection(sc);
        }
        // The connections are read back only after this call, so the printout shows what
        // processing left in the model.
        MIRConnectionManager.getInstance().processConnections(model);
        for (MIRStoreConnection sc : model.getStoreConnections()) {
            System.out.println("connection " + sc.getName() + ": "
                + sc.getConnectionPackages().stream().map(MIRConnectionPackage::getName).collect(Collectors.joining(", ")));
        }

        // An empty temp file, deleted when the JVM exits, that receives the classifier's response.
        File response = File.createTempFile("response", ".xml");
        response.deleteOnExit();
        // The second argument is the request, and the classifier's output and errors go to the
        // console.
        int exitCode = DataQualityUtil.detectSemanticTypes(args[1], response.getPath(), System.out, System.err);
        System.out.println("classifier exit code " + exitCode);
        // Each feature maps to pairs of a type name and an int array; element 0 is printed as a
        // value count and element 1 as a percentage.
        for (Map.Entry<ObjectIdentifier, List<Pair<String, int[]>>> feature : DataQualityUtil.readClassificationResponse(response).entrySet()) {
            System.out.println("feature " + feature.getKey() + ": " + feature.getValue().stream()
                .map(c -> c.getFirst() + " (" + c.getSecond()[0] + " values, " + c.getSecond()[1] + "%)").collect(Collectors.joining(", ")));
        }
    }
}
