/*
 * Tests of BackupStorage, which hands out one file per id. With a writable, existing directory,
 * new files go into that directory and writeIndex lists them in index.properties. Read-only
 * storage answers known ids from that index and gives unknown ids files outside it. A missing
 * directory gives every id its own temporary file and writes no index.
 */
package MITI.bridges.bridgelib;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class BackupStorageTest {
    @TempDir
    File dir;

    /**
     * Reads index.properties from the temporary directory and drops lines starting with '#', so
     * only the id=name entries remain, in file order.
     */
    private List<String> indexEntries() throws Exception {
        return Files.readAllLines(new File(dir, "index.properties").toPath()).stream()
            .filter(line -> !line.startsWith("#")).collect(Collectors.toList());
    }

    @Test
    void writableStorageRegistersNewFilesAndReadOnlyStorageAnswersFromTheIndex() throws Exception {
        BackupStorage storage = new BackupStorage(dir, false, null);
        File b = storage.getFile("b", "backup", ".xml");
        File a = storage.getFile("a", "backup", ".xml");
        assertTrue(b.isFile());
        assertEquals(dir, b.getParentFile());
        // Asking for "b" again with another prefix and suffix returns the same file, so the id
        // alone keys the lookup.
        assertEquals(b, storage.getFile("b", "other", ".txt"));
        storage.writeIndex();
        assertEquals(List.of("a=" + a.getName(), "b=" + b.getName()), indexEntries());

        BackupStorage readOnly = new BackupStorage(dir, true, null);
        assertEquals(a, readOnly.getFile("a", "backup", ".xml"));
        // Read-only storage still creates a file for an unknown id, but outside the directory, and
        // writeIndex leaves the index at its 2 entries.
        File unknown = readOnly.getFile("c", "backup", ".xml");
        assertTrue(unknown.isFile());
        assertNotEquals(dir, unknown.getParentFile());
        assertEquals(unknown, readOnly.getFile("c", "backup", ".xml"));
        readOnly.writeIndex();
        assertEquals(2, indexEntries().size());
    }

    @Test
    void withoutDirectoryEveryIdGetsATempFile() throws Exception {
        BackupStorage storage = new BackupStorage(new File(dir, "absent"), false, null);
        File file = storage.getFile("id", "backup", ".xml");
        assertTrue(file.isFile());
        assertEquals(file, storage.getFile("id", "backup", ".xml"));
        assertNotEquals(file, storage.getFile("other", "backup", ".xml"));
        storage.writeIndex();
        assertFalse(new File(dir, "absent").exists());
    }
}
