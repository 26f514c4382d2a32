/*
 * Tests of the MIRConnectionManager singleton, whose rules come from a misc options string passed
 * to the static init. Each test calls init again, so the shared instance held in the field
 * reflects only that test's options. The tests cover merge, rename, split, cast and
 * case-sensitivity lookups, and the mapping of Windows, UNC and POSIX path prefixes. They also
 * cover processConnections on a mapping model, where split packages move into other connections
 * and merges then fold those connections together.
 */
package MITI.bridges.bridgelib;

import MITI.expression.analyzer.engine.DatabaseType;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRMappingModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreConnection;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class MIRConnectionManagerTest {
    private final MIRConnectionManager manager = MIRConnectionManager.getInstance();

    /**
     * Builds a named store connection holding one connection package per given name, in that
     * order, and adds it to the model.
     */
    private static MIRStoreConnection connection(MIRModel model, String name, String... packages) {
        MIRStoreConnection sc = new MIRStoreConnection();
        sc.setName(name);
        for (String packageName : packages) {
            MIRConnectionPackage pkg = new MIRConnectionPackage();
            pkg.setName(packageName);
            sc.addConnectionPackage(pkg);
        }
        model.addStoreConnection(sc);
        return sc;
    }

    private static List<String> packages(MIRStoreConnection sc) {
        return sc.getConnectionPackages().stream().map(MIRConnectionPackage::getName).collect(Collectors.toList());
    }

    @Test
    void namesFromMiscOptions() {
        MIRConnectionManager.init("-connection.merge R=B;D=C1,C2 -connection.rename R=A -connection.split DB.SALES=DB_S;DB.HR=;OLD"
            + " -connection.cast DB=ORACLE;X= -connection.casesensitive DB;W=1");
        // Merge and rename both name R: A maps to R while B keeps its own name. A list value such
        // as C1,C2 sends each listed name to D, and unlisted names like Z map to themselves.
        assertEquals("R", manager.getMergeName("A"));
        assertEquals("B", manager.getMergeName("B"));
        assertEquals("D", manager.getMergeName("C1"));
        assertEquals("D", manager.getMergeName("C2"));
        assertEquals("Z", manager.getMergeName("Z"));
        assertFalse(manager.isMergeQuestion());
        // Split entries are keyed connection.package. SALES goes to DB_S, and the empty value for
        // HR gives the joined name DB.HR. The unlisted FIN stays in DB, and the bare entry OLD
        // gives OLD.P for any package.
        assertEquals("DB_S", manager.getConnectionName("DB", "SALES"));
        assertEquals("DB.HR", manager.getConnectionName("DB", "HR"));
        assertEquals("DB", manager.getConnectionName("DB", "FIN"));
        assertEquals("OLD.P", manager.getConnectionName("OLD", "P"));
        // Cast DB=ORACLE overrides the default type passed in, while the empty value for X leaves
        // that default.
        assertEquals("ORACLE", manager.getType("DB", "GENERIC"));
        assertEquals("GENERIC", manager.getType("X", "GENERIC"));
        assertEquals(Set.of("DB", "W"), manager.getCaseSensitiveConnections());

        // Short option forms are accepted, and a '?' entry turns on the merge question. This init
        // replaces the earlier rules, so A maps to itself, and with -cs * connection DB answers
        // DB.P for package P.
        MIRConnectionManager.init("-cm A=B;? -cs *");
        assertTrue(manager.isMergeQuestion());
        assertEquals("A", manager.getMergeName("A"));
        assertEquals("DB.P", manager.getConnectionName("DB", "P"));
    }

    @Test
    void mapPathForWindowsUncAndPosixPaths() {
        // Entries are old prefix=new prefix, separated by ';'. The whole value is quoted because
        // of the space in C:\Old Data. An empty new prefix, as for /tmp/in, removes the prefix.
        MIRConnectionManager.init("-connection.map \"C:\\Old Data=D:\\New;\\\\srv\\share=\\\\nas\\backup;/home/user=/mnt/;/tmp/in=\"");
        assertEquals("D:\\New\\sub\\f.txt", manager.mapPath("C:\\Old Data\\sub\\f.txt", true));
        // With false, the drive prefix matches regardless of case and with '/' separators, and
        // only the matched part is replaced, giving D:\New/f.txt. With true, the lowercase path on
        // the next line does not match and is returned unchanged, as is /home/User below.
        assertEquals("D:\\New/f.txt", manager.mapPath("c:/old data/f.txt", false));
        assertEquals("c:\\old data\\f.txt", manager.mapPath("c:\\old data\\f.txt", true));
        assertEquals("\\\\nas\\backup\\dir\\a.csv", manager.mapPath("\\\\srv\\share\\dir\\a.csv", false));
        assertEquals("/mnt/x.csv", manager.mapPath("/home/user/x.csv", true));
        assertEquals("/home/User/x.csv", manager.mapPath("/home/User/x.csv", true));
        assertEquals("/other/x.csv", manager.mapPath("/other/x.csv", false));
        // The empty replacement for /tmp/in keeps the separator that followed it, giving /x.csv.
        assertEquals("/x.csv", manager.mapPath("/tmp/in/x.csv", true));
    }

    @Test
    void processConnectionsSplitsThenRenamesOrMergesWithMappingRoles() {
        MIRConnectionManager.init("-connection.split DB.SALES=DW;DB.HR=HR_DB -connection.merge DW=HR_DB;SRC=DB");
        MIRMappingModel model = new MIRMappingModel();
        MIRStoreConnection db = connection(model, "DB", "SALES", "HR", "FIN");
        db.addSourceOfMappingModel(model);
        MIRStoreConnection dw = connection(model, "DW", "STAGE");
        dw.addDestinationOfMappingModel(model);

        // Trace: the split moves SALES into DW and HR into a new HR_DB, and the merge then folds
        // HR_DB into DW, giving STAGE, SALES, HR. SRC lists only DB, so DB is renamed SRC in place
        // and keeps FIN. The asserts show DW ending up as both source and destination of the
        // model.
        manager.processConnections(model);

        assertEquals(List.of("SRC", "DW"), model.getStoreConnections().stream().map(MIRStoreConnection::getName).collect(Collectors.toList()));
        assertSame(db, model.getStoreConnection("SRC"));
        assertEquals(List.of("FIN"), packages(db));
        assertEquals(List.of("STAGE", "SALES", "HR"), packages(dw));
        assertSame(model, dw.getSourceOfMappingModel());
        assertSame(model, dw.getDestinationOfMappingModel());
    }

    @Test
    void mergeSkipsPackagesThatTheTargetHoldsUnderTheCollation() {
        MIRConnectionManager.init("-connection.merge T=A;U=B");
        MIRMappingModel model = new MIRMappingModel();
        connection(model, "A", "Sales", "NEW");
        MIRStoreConnection t = connection(model, "T", "SALES");
        MIRStoreConnection b = connection(model, "B", "Sales");
        b.setSystemType(DatabaseType.ORACLE.getCode());
        MIRStoreConnection u = connection(model, "U", "SALES");

        // Trace: A merges into T. Sales is skipped because T already holds SALES under the default
        // comparison, which ignores case, and NEW is appended. B is marked Oracle, so its Sales is
        // kept next to U's SALES. A and B leave the model, leaving T and U.
        manager.processConnections(model);

        assertEquals(List.of("SALES", "NEW"), packages(t));
        assertEquals(List.of("SALES", "Sales"), packages(u));
        assertEquals(List.of(t, u), model.getStoreConnections());
    }
}
