/*
 * Tests of LibraryDownloader against an HTTP server on a loopback port. For each request the
 * server answers with the request path and User-Agent header as body, and with 404 for paths
 * containing "missing". A shared counter records how many requests reached the server, which lets
 * a test tell a fresh download from reuse of a stored file.
 */
package MITI.bridges.bridgelib;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class LibraryDownloaderTest {
    @TempDir
    File dir;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back from getAddress, so
        // tests never depend on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path + " for " + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes(StandardCharsets.UTF_8);
            // The content length is taken from the encoded bytes, which sendResponseHeaders needs
            // before any body is written.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    void downloadsEachUrlIntoSubfoldersAndReusesStoredFiles() throws Exception {
        File folder = new File(dir, "drivers");
        LibraryDownloader downloader = new LibraryDownloader(folder);
        downloader.download();
        // With no URLs set, download creates nothing, not even the target folder.
        assertFalse(folder.exists());

        downloader.setDriversURLs(new String[]{ url("/jdbc/db.jar"), url("/other.jar") });
        downloader.download();
        File db = new File(folder, "jdbc/db.jar");
        // The body "/jdbc/db.jar for mimb" shows two things: the file is stored at the URL path
        // below the folder, and the request carried User-Agent "mimb".
        assertEquals("/jdbc/db.jar for mimb", Files.readString(db.toPath()));
        assertEquals(List.of(db.getPath(), new File(folder, "other.jar").getPath()), downloader.getDriversStoragePaths());

        downloader.download();
        // The third download sends no new request, so stored files are reused, yet their paths are
        // appended again and the list grows from 2 to 4 entries.
        assertEquals(2, requests.get());
        assertEquals(4, downloader.getDriversStoragePaths().size());
    }

    @Test
    void failedDownloadLeavesNoFile() throws Exception {
        LibraryDownloader downloader = new LibraryDownloader(dir);
        downloader.setDriversURLs(new String[]{ url("/missing/db.jar") });
        downloader.download();
        // A 404 answer leaves no file at the path the download would have used.
        assertFalse(new File(dir, "missing/db.jar").exists());
    }
}
