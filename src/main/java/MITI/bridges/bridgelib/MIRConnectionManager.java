/*
 * Rewrites the store connections of a model using options parsed from one misc parameter string:
 * splitting connections per package, merging or renaming them, casting types, remapping file paths
 * and recording case-sensitive connection names. One lazily created shared instance holds one
 * helper per option group. init re-parses only when the string differs from the last one, and then
 * rebuilds all helpers together. processConnections first moves each package to the connection
 * that the split rules name, then renames or merges connections by the merge rules, so merge names
 * are applied to connections the split step may have created.
 */
package MITI.bridges.bridgelib;

import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.expression.analyzer.engine.MIRParserOptions;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRMappingModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreConnection;
import MITI.util.MiscParams;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class MIRConnectionManager {
    /**
     * These helpers are always rebuilt as a set by _init, and each public getter delegates to one
     * of them.
     */
    private GuiderConnectionMerge guiderConnectionMerge;
    private GuiderConnectionSplit guiderConnectionSplit;
    private GuiderFileConnectionSplit guiderFileConnectionSplit;
    private GuiderConnectionCast guiderConnectionCast;
    private GuiderConnectionCollation guiderConnectionCollation;

    /**
     * Holds the last string parsed by _init, with null already turned into "", so an unchanged
     * string can skip re-parsing.
     */
    protected String miscString;

    /**
     * The holder class is initialised by the JVM on first access, so the instance is created
     * lazily and only once, even across threads.
     */
    private static class MIRConnectionManagerHolder {
        static final MIRConnectionManager SINGLE_INSTANCE = new MIRConnectionManager();
    }

    private MIRConnectionManager() {
        _init("");
    }

    public static MIRConnectionManager getInstance() {
        return MIRConnectionManagerHolder.SINGLE_INSTANCE;
    }

    public static void init(String miscString) {
        MIRConnectionManagerHolder.SINGLE_INSTANCE._init(miscString);
    }

    private void _init(String miscString) {
        if (miscString == null) {
            miscString = "";
        }
        // On the first call this.miscString is still null, so parsing always happens. The
        // cast-helper check also forces a rebuild if the helpers were never created.
        if (miscString.equals(this.miscString) && guiderConnectionCast != null) {
            return;
        }
        MiscParams misc = MiscParams.parse(miscString);
        guiderConnectionCast = new GuiderConnectionCast(misc);
        guiderConnectionMerge = new GuiderConnectionMerge(misc);
        guiderConnectionSplit = new GuiderConnectionSplit(misc);
        guiderFileConnectionSplit = new GuiderFileConnectionSplit(misc);
        guiderConnectionCollation = new GuiderConnectionCollation(misc);
        this.miscString = miscString;
    }

    public String mapPath(String connectionPath, boolean caseSensitive) {
        return guiderFileConnectionSplit.mapPath(connectionPath, caseSensitive);
    }

    public String getMergeName(String connectionName) {
        return guiderConnectionMerge.getMrgName(connectionName);
    }

    public boolean isMergeQuestion() {
        return guiderConnectionMerge.imvIsQuestion;
    }

    public String getConnectionName(String connectionName, String packageName) {
        return guiderConnectionSplit.getSplitConnectionName(connectionName, packageName);
    }

    public String getType(String name, String defaultType) {
        return guiderConnectionCast.getType(name, defaultType);
    }


    /**
     * This is a view of the current collation helper's set. A later init builds a new helper, so a
     * view taken earlier keeps the old names.
     */
    public Set<String> getCaseSensitiveConnections() {
        return Collections.unmodifiableSet(guiderConnectionCollation.caseSensitiveConnections);
    }

    /**
     * Holds a reversed lookup from each listed source connection to the name it should be merged
     * into or renamed to.
     */
    private static class GuiderConnectionMerge {
        protected TreeMap<String, String> imvMrgCnnct = new TreeMap();
        protected boolean imvIsQuestion = false;

        public GuiderConnectionMerge(MiscParams aMiscParams) {
            // "-connection.rename" entries are added to the "-connection.merge" entries. The short
            // "-cm" option is read only when neither long option produced a map.
            Map<String, String> mrgMap = aMiscParams.getMappedValues("-connection.merge");
            if (aMiscParams.contains("-connection.rename")) {
                if (mrgMap != null) {
                    mrgMap.putAll(aMiscParams.getMappedValues("-connection.rename"));
                } else {
                    mrgMap = aMiscParams.getMappedValues("-connection.rename");
                }
            }
            mrgMap = mrgMap == null ? aMiscParams.getMappedValues("-cm") : mrgMap;
            if (mrgMap != null) {
                for (Entry<String, String> item : mrgMap.entrySet()) {
                    // A "?" key anywhere turns on question mode, in which getMrgName returns every
                    // name unchanged while the table is still built and logged.
                    imvIsQuestion = imvIsQuestion || item.getKey().trim().equals("?");
                    if (item.getValue() == null)
                        continue;
                    // "NEW=A,B" merges the listed connections A and B into NEW.
                    String[] listOfTargets = item.getValue().split(",");
                    for (String target : listOfTargets) {
                        // If one source is listed under two keys, the key met last in the map's
                        // iteration wins.
                        imvMrgCnnct.put(target, item.getKey());
                    }
                }
            }
            if (imvMrgCnnct.size() > 0) {
                BLIB.DBG_DEBUG.log("Merge connections entries. Question mark = " + imvIsQuestion + ":");
                for (Iterator<String> i = imvMrgCnnct.keySet().iterator(); i.hasNext(); ) {
                    String key = i.next();
                    String value = imvMrgCnnct.get(key);
                    BLIB.DBG_DEBUG.log(key + " = " + value);
                }
            }
        }

        public String getMrgName(String aName) {
            String newName = imvMrgCnnct.get(aName);
            // With "NEW=A,B", getMrgName("A") returns "NEW", and getMrgName("C") returns "C".
            return imvIsQuestion ? aName : (newName == null ? aName : newName);
        }
    }

    private static class GuiderConnectionCast {
        protected TreeMap<String, String> imvMap = new TreeMap();

        public GuiderConnectionCast(MiscParams aMiscParams) {
            if (aMiscParams != null) {
                Map<String, String> mapOfTypes = aMiscParams.getMappedValues("-connection.cast");
                if (mapOfTypes != null) {
                    for (Entry<String, String> item : mapOfTypes.entrySet()) {
                        imvMap.put(item.getKey(), item.getValue());
                    }
                }
            }
        }

        public String getType(String aName, String aDefValue) {
            String newType = imvMap.get(aName);
            // A missing or empty configured type falls back to the caller's default.
            return ((newType != null) && !newType.isEmpty()) ? newType : aDefValue;
        }
    }

    private static class GuiderConnectionSplit {
        /**
         * Maps connection name to a map from package name to new connection name. A null inner map
         * means every package of that connection is split off.
         */
        protected TreeMap<String, TreeMap<String, String>> splitMap = new TreeMap();

        public GuiderConnectionSplit(MiscParams aMiscParams) {
            Map<String, String> splitParams = aMiscParams.getMappedValues("-connection.split");
            splitParams = splitParams == null ? aMiscParams.getMappedValues("-cs") : splitParams;
            if (splitParams != null) {
                // Any "*" key ends up as a key here, alone or through the loop below, and
                // getSplitConnectionName then splits every connection.
                if (splitParams.size() == 1 && splitParams.containsKey("*")) {
                    if (splitMap.get("*") == null) {
                        splitMap.put("*", null);
                    }
                } else {
                    for (Entry<String, String> item : splitParams.entrySet()) {
                        String packageCnnName = item.getValue();
                        String oldCnnName = item.getKey();
                        String packageName = "";
                        // Entries with an empty connection name are skipped.
                        if ((oldCnnName == null) || oldCnnName.isEmpty())
                            continue;
                        // A key with no value splits all packages of that connection into
                        // "connection.package" names.
                        if (null == packageCnnName) {
                            splitMap.put(oldCnnName, null);
                            continue;
                        }
                        // "DB.SALES=DB_SALES" gives splitMap["DB"]["SALES"] = "DB_SALES".
                        // lastIndexOf makes "A.B.C" mean connection "A.B" and package "C". A key
                        // with no dot, or only a leading one, keeps the whole key with package "".
                        int dotIndex = oldCnnName.lastIndexOf(".");
                        if (dotIndex > 0) {
                            packageName = oldCnnName.substring(dotIndex + 1);
                            oldCnnName = oldCnnName.substring(0, dotIndex);
                        }
                        TreeMap<String, String> values = splitMap.get(oldCnnName);
                        if (values == null) {
                            values = new TreeMap<String, String>();
                            splitMap.put(oldCnnName, values);
                        }
                        values.put(packageName, packageCnnName);
                    }
                }
            }

            if (splitMap.size() > 0) {
                BLIB.DBG_DEBUG.log("Split connections entries:");
                for (Iterator<String> oc = splitMap.keySet().iterator(); oc.hasNext(); ) {
                    String oldConnName = oc.next();
                    TreeMap<String, String> smp = splitMap.get(oldConnName);
                    if (smp == null) {
                        BLIB.DBG_DEBUG.log("''='" + oldConnName + "'.''");
                        continue;
                    }
                    for (Iterator<String> sc = smp.keySet().iterator(); sc.hasNext(); ) {
                        String packageName = sc.next();
                        String packageConnectionName = smp.get(packageName);
                        BLIB.DBG_DEBUG.log("'" + packageConnectionName + "'='" + oldConnName + "'.'" + packageName + "'");
                    }
                }
            }
        }


        /**
         * Lookup order: a "*" key, then a whole-connection entry, then a per-package entry. Only a
         * per-package entry with a non-null name changes the result beyond the default, and an
         * unmatched package leaves the name unchanged.
         */
        public String getSplitConnectionName(String oldConnectionName, String dbPackageName) {
            if (splitMap.keySet().contains("*")) {
                return oldConnectionName + "." + dbPackageName;
            }

            if (splitMap.containsKey(oldConnectionName)) {
                TreeMap<String, String> packSubMap = splitMap.get(oldConnectionName);
                if (packSubMap == null) {
                    return oldConnectionName + "." + dbPackageName;
                } else {
                    String newName = packSubMap.get(dbPackageName);
                    if (newName != null) {
                        // An empty configured name means the default split: ("DB", "SALES") gives
                        // "DB.SALES", and ("DB", "") gives "DB".
                        return newName.isEmpty() ? oldConnectionName + (dbPackageName.isEmpty() ? "" : "." + dbPackageName) : newName;
                    }
                }
            }
            return oldConnectionName;
        }
    }

    private static class GuiderFileConnectionSplit {
        /**
         * Holds pairs of (directory to map, replacement directory) in the map's iteration order.
         * mapPath applies them one after another.
         */
        protected ArrayList<Map.Entry<String, String>> imvCdParamVals = new ArrayList<>();

        public GuiderFileConnectionSplit(MiscParams aMiscParams) {
            if (aMiscParams != null) {
                Map<String, String> mapParams = aMiscParams.getMappedValues("-connection.map");
                mapParams = mapParams == null ? aMiscParams.getMappedValues("-cd") : mapParams;
                if (mapParams != null) {
                    for (Entry<String, String> item : mapParams.entrySet()) {
                        // Pairs with no replacement are dropped, although the log loop below
                        // prints every entry, including those.
                        if (null == item.getValue())
                            continue;
                        imvCdParamVals.add(new AbstractMap.SimpleEntry<>(item.getKey(), item.getValue()));
                    }
                    if (imvCdParamVals.size() > 0) {
                        BLIB.DBG_DEBUG.log("Split file connections entries:");
                        for (Map.Entry<String, String> i : mapParams.entrySet()) {
                            String msg = String.format("%s => %s", i.getKey(), i.getValue());
                            BLIB.DBG_DEBUG.log(msg);
                        }
                    }
                }
            }
        }

        /**
         * A path is split into name elements, which are the pieces getFileConnectionName finds,
         * and separator elements, which are the text between them. Joining every imvValue in order
         * gives the original path back.
         */
        protected abstract class cPathElement {
            public String imvValue;

            public cPathElement(String aValue) {
                imvValue = aValue;
            }
        }

        protected class cPathElementName extends cPathElement {
            public cPathElementName(String aValue) {
                super(aValue);
            }
        }

        protected class cPathElementSeparator extends cPathElement {
            public cPathElementSeparator(String aValue) {
                super(aValue);
            }
        }

        /**
         * Looks for aPathElement from aStartIndex, records any skipped text as a separator, and
         * returns the index just past the name. It returns -1 when the name is not found, which
         * stops every later step in splitPath.
         */
        protected int splitPathElement(String aPath, int aStartIndex, String aPathElement, ArrayList<cPathElement> aResult) {
            int res;
            if ((res = aPath.indexOf(aPathElement, aStartIndex)) != -1) {
                if (aStartIndex < res) {
                    aResult.add(new cPathElementSeparator(aPath.substring(aStartIndex, res)));
                }
                aResult.add(new cPathElementName(aPathElement));
                res += aPathElement.length();
            }
            return res;
        }

        public ArrayList<cPathElement> splitPath(String aPath) {
            ArrayList<cPathElement> result = new ArrayList<cPathElement>();
            MIRBridgeLib.FileConnectionOptions fco = new MIRBridgeLib.FileConnectionOptions();
            StringBuilder directoryPath = new StringBuilder();
            StringBuilder chFileName = new StringBuilder();
            String dbName = MIRBridgeLib.getFileConnectionName(aPath, directoryPath, chFileName, fco);
            String dirString = directoryPath.toString();
            String fileName = chFileName.toString();

            int chPos = 0;
            if (dbName != null && !dbName.isEmpty()) {
                // A drive such as "C:\" is trimmed to "C:", so its backslash becomes a separator
                // element like any other.
                if (dbName.length() == 3 && dbName.endsWith("\\") && dbName.charAt(1) == ':') {
                    dbName = dbName.substring(0, 2);
                }
                chPos = splitPathElement(aPath, chPos, dbName, result);
            }
            // Leading or doubled separators produce empty parts, which are skipped. Their
            // characters end up inside the next separator element.
            String[] lDirNames = dirString.split("[/\\\\]");

            for (int i = 0; chPos >= 0 && i < lDirNames.length; i++) {
                String dirName = lDirNames[i];
                if (!dirName.isEmpty()) {
                    chPos = splitPathElement(aPath, chPos, dirName, result);
                }
            }
            // Имя файла - последний элемент пути
            if (chPos >= 0 && !fileName.isEmpty()) {
                chPos = splitPathElement(aPath, chPos, fileName, result);
            }
            // Any text after the file name, such as a trailing slash, becomes a final separator.
            if (chPos >= 0 && chPos < aPath.length()) {
                result.add(new cPathElementSeparator(aPath.substring(chPos, aPath.length())));
                chPos = aPath.length();// Не вышли за границы строки - это общий успех
            }
            // Once chPos is non-negative it equals the path length here, so null is returned only
            // when some piece was not found in order.
            return chPos == aPath.length() ? result : null;
        }

        private String mapPath(String aPath, String aMapDirPath, String aNewDir, boolean aCaseSensitive) {
            String mappedPath = aPath;
            ArrayList<cPathElement> pathElements = splitPath(aPath);
            ArrayList<cPathElement> MapDirPathSplitted = splitPath(aMapDirPath);
            ArrayList<cPathElement> NewDirPathSplitted = splitPath(aNewDir);
            if (pathElements != null && MapDirPathSplitted != null && NewDirPathSplitted != null) {
                // Проверяем вхождение элементов пути каталога, в каталог, который указан как DirToMap
                boolean checkResult = true;
                // The path must start with the same elements as the directory to map. It fails
                // when the path is shorter, when names differ, or when a name faces a separator.
                for (int i = 0; i < MapDirPathSplitted.size(); i++) {
                    if (i >= pathElements.size()) {
                        checkResult = false;
                        break;
                    }
                    cPathElement pElem = pathElements.get(i);
                    cPathElement mapPathElement = MapDirPathSplitted.get(i);

                    // Only name elements are compared, so "/" and "\" separators at the same
                    // position match each other; a name never matches a separator.
                    if (pElem instanceof cPathElementName && mapPathElement instanceof cPathElementName) {
                        boolean dirNameMatches = aCaseSensitive ? pElem.imvValue.equals(mapPathElement.imvValue) : pElem.imvValue.equalsIgnoreCase(mapPathElement.imvValue);
                        if (!dirNameMatches) {
                            checkResult = false;
                            break;
                        }
                    } else if (pElem.getClass() != mapPathElement.getClass()) {
                        checkResult = false;
                        break;
                    }
                }

                if (checkResult) {
                    // Если проверка успешна, пробуем преобразовать путь.
                    int chIndx = MapDirPathSplitted.size();
                    // If the path has a separator right after the matched prefix and the new
                    // directory already ends with one, that separator is skipped. Mapping "/a" to
                    // "/b/" turns "/a/x" into "/b/x" rather than "/b//x", provided the pieces
                    // split as "a", "b" and "x".
                    if (MapDirPathSplitted.size() < pathElements.size() && (pathElements.get(MapDirPathSplitted.size()) instanceof cPathElementSeparator) && !NewDirPathSplitted.isEmpty() && (NewDirPathSplitted.get(NewDirPathSplitted.size() - 1) instanceof cPathElementSeparator)) {
                        ++chIndx;
                    }
                    // The result is the new directory's text followed by the path's remaining
                    // elements. A path that fails the prefix check stays unchanged.
                    mappedPath = "";
                    for (int i1 = 0; i1 < NewDirPathSplitted.size(); i1++) {
                        mappedPath += NewDirPathSplitted.get(i1).imvValue;
                    }
                    for (int i1 = chIndx; i1 < pathElements.size(); i1++) {
                        mappedPath += pathElements.get(i1).imvValue;
                    }
                    BLIB.DBG_DEBUG.log("Mapped connection path: '" + aPath + "' to:'" + mappedPath);
                }
            } else {
                // If any of the three strings cannot be split, the path is returned unchanged.
                BLIB.DBG_DEBUG.log("Can not map the connection path: '" + aPath + "'");
            }
            return mappedPath;
        }

        public String mapPath(String connectionPath, boolean caseSensitive) {
            String mappedPath = connectionPath;
            if (imvCdParamVals.size() > 0) {
                for (Map.Entry<String, String> cdPars : imvCdParamVals) {
                    // Each pair acts on the output of the previous one, so a later pair can match
                    // a path that an earlier pair already rewrote.
                    mappedPath = mapPath(mappedPath, cdPars.getKey(), cdPars.getValue(), caseSensitive);
                }
            }
            return mappedPath;
        }
    }

    /**
     * Holds the connections configured as case sensitive.
     */
    private static class GuiderConnectionCollation {
        /**
         * Only the option's keys are used as connection names, and its values are ignored.
         */
        private Set<String> caseSensitiveConnections = new HashSet<>();

        GuiderConnectionCollation(MiscParams aMiscParams) {
            Map<String, String> caseSensitiveParams = aMiscParams.getMappedValues("-connection.casesensitive");

            if (caseSensitiveParams != null) {
                caseSensitiveConnections.addAll(caseSensitiveParams.keySet());
            }
        }
    }

    public void processConnections(MIRModel model) {
        BLIB.DBG_START_PROCESSING_CONNECTIONS.log();
        // split
        for (MIRStoreConnection sc : new LinkedList<MIRStoreConnection>(model.getStoreConnections())) {
            for (MIRConnectionPackage pck : new LinkedList<MIRConnectionPackage>(sc.getConnectionPackages())) {
                String name = getConnectionName(sc.getName(), pck.getName());
                if (!sc.getName().equals(name)) {
                    // An existing connection with the split name is reused. Otherwise a copy of sc
                    // gets that name and, in a mapping model, the same source and destination
                    // roles as sc.
                    MIRStoreConnection sc2 = model.getStoreConnection(name);
                    if (sc2 == null) {
                        sc2 = new MIRStoreConnection(sc);
                        sc2.setName(name);
                        model.addStoreConnection(sc2);
                        if (model instanceof MIRMappingModel) {
                            MIRMappingModel mm = (MIRMappingModel) model;
                            if (sc.getSourceOfMappingModel() != null) {
                                sc2.addSourceOfMappingModel(mm);
                            }
                            if (sc.getDestinationOfMappingModel() != null) {
                                sc2.addDestinationOfMappingModel(mm);
                            }
                        }
                    }
                    // The package is detached from sc and attached to sc2. sc stays in the model
                    // even when it loses all its packages.
                    pck.removeStoreConnection();
                    sc2.addConnectionPackage(pck);
                }
            }
        }
        // merge
        for (MIRStoreConnection sc : new LinkedList<MIRStoreConnection>(model.getStoreConnections())) {
            String name = getMergeName(sc.getName());
            if (!sc.getName().equals(name)) {
                // The collation mode comes from sc's system type and is used when merging sc into
                // sc2.
                CollationMode cmode = MIRParserOptions.getCollationMode(MIRExpressionAnalyzer.getExpressionDatabaseType(sc.getSystemType()), 0);
                MIRStoreConnection sc2 = model.getStoreConnection(name);
                // With no connection of the target name yet, sc is simply renamed. Otherwise it is
                // merged into that connection, and if the merge reports true in a mapping model,
                // sc2 gains any source or destination role that sc had and sc2 lacked.
                if (sc2 == null) {
                    sc.setName(name);
                } else if (MIRStoreConnectionSummarizer.mergeStoreConnections(sc, sc2, cmode) && model instanceof MIRMappingModel) {
                    MIRMappingModel mm = (MIRMappingModel) model;
                    if (sc.getSourceOfMappingModel() != null && (sc2.getSourceOfMappingModel() == null)) {
                        sc2.addSourceOfMappingModel(mm);
                    }
                    if (sc.getDestinationOfMappingModel() != null && (sc2.getDestinationOfMappingModel() == null)) {
                        sc2.addDestinationOfMappingModel(mm);
                    }
                }
            }
        }

        BLIB.DBG_STOP_PROCESSING_CONNECTIONS.log();
    }
}
