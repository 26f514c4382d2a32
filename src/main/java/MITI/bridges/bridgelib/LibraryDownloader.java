/*
 * Downloads driver files from a list of URLs into a local folder, using each URL's path below the
 * host as the file's relative path. setDriversURLs must be called before download(). download()
 * then walks the URLs in order, fetches only files that are not already present, and appends the
 * paths returned by onFileDownloaded to one list that getDriversStoragePaths hands out. Nothing in
 * this class clears that list, so a second download() call appends the same paths again.
 */
package MITI.bridges.bridgelib;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Класс для скачивания библиотек драйверов по заданным url
 */
public class LibraryDownloader {

    private File driversStorageFolder;
    private String[] driversUrls;
    private ArrayList<String> driversStoragePaths = new ArrayList<>(); // пути до скачанных файлов драйверов

    public LibraryDownloader(BridgeEnvironment bridgeEnvironment) {
        this(bridgeEnvironment.getSetup().getDownloadDirectory());
    }

    public LibraryDownloader(File driversStorageFolder) {
        this.driversStorageFolder = driversStorageFolder;
    }

    /**
     * Инициализация сетом урлов к файлам
     *
     * @param urls сет урлов
     */
    public void setDriversURLs(String[] urls) {
        driversUrls = urls;
    }

    public String[] getDriversURLs() {
        return driversUrls;
    }

    public ArrayList<String> getDriversStoragePaths() {
        return driversStoragePaths;
    }

    /**
     * Метод для загрузки драйверов с url и их последующего сохранения в общую папку на запускаемой машине
     */
    public void download() throws MIRException {
        // With no URL array set, download() logs and returns before the storage folder is created.
        if (driversUrls == null) {
            BLIB.DBG_DEBUG.log("Drivers urls weren't set.");
            return;
        }
        if (!driversStorageFolder.exists()) {
            driversStorageFolder.mkdirs();
            BLIB.DBG_DEBUG.log("Created bridge drivers folder " + driversStorageFolder.getPath());
        }
        MIRLogger mirLogger = MIRLogger.getLogger();
        BLIB.DBG_DEBUG.log("Updating drivers ...");
        for (int i = 0; i < driversUrls.length; i++) {
            try {
                // A malformed URL aborts the loop as a MIRException; paths collected for earlier
                // URLs stay in the list.
                driversStoragePaths.addAll(downloadDriver(driversUrls[i], mirLogger));
            } catch (MalformedURLException e) {
                throw new MIRException(e);
            }
        }
    }

    private String extractDriverPath(String driverUrl) {
        String protocolTruncated = driverUrl.substring(driverUrl.indexOf("://") + 3);
        return protocolTruncated.substring(protocolTruncated.indexOf("/") + 1);
    }

    private ArrayList<String> downloadDriver(String driverUrl, MIRLogger mirLogger) throws MalformedURLException {
        ArrayList<String> paths = new ArrayList<>();
        File driver = new File(driversStorageFolder, extractDriverPath(driverUrl));

        // An existing file is reported as downloaded without contacting its URL.
        if (driver.exists()) {
            paths.addAll(onFileDownloaded(driver));
            return paths;
        }
        // The relative path can contain subdirectories, so parent folders are created before
        // writing.
        driver.getParentFile().mkdirs();
        BLIB.DBG_DEBUG.log("Downloading " + driverUrl);
        MIRBridgeLib.downloadWebPageToFile(new URL(driverUrl), driver, "mimb", mirLogger);
        paths.addAll(onFileDownloaded(driver));
        return paths;
    }

    /**
     * Действия после скачивания. При необходимости можно переопределить в наследниках
     *
     * @param driver скачанный файл драйвера
     */
    protected ArrayList<String> onFileDownloaded(File driver) {
        // The default reports only the file itself. Subclasses may return a different list of
        // paths per driver.
        ArrayList<String> storagePath = new ArrayList<>();
        storagePath.add(driver.getPath());
        return storagePath;
    }
}
