/*
 * Checks MiscParams.parse on one option string: mapped entries, quoted words, options without
 * values and absent options.
 */
package MITI.util;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MiscParamsTest {
    @Test
    void optionsValuesAndMappedEntries() {
        // A=B=C splits at the first '=' only, bare gets a null value, the empty entry between ';;'
        // is dropped, and -q joins its words as "a b c". An option with no value gives "" but an
        // empty map, while an absent option gives null for both.
        MiscParams params = MiscParams.parse(" -m A=B=C;bare;;\"x y\"=z  -q \"a b\" c -e ");
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("A", "B=C");
        expected.put("bare", null);
        expected.put("x y", "z");
        assertEquals(expected, params.getMappedValues("-m"));
        assertEquals("a b c", params.getValue("-q"));
        assertTrue(params.contains("-e"));
        assertEquals("", params.getValue("-e"));
        assertTrue(params.getMappedValues("-e").isEmpty());
        assertFalse(params.contains("-none"));
        assertNull(params.getValue("-none"));
        assertNull(params.getMappedValues("-none"));
    }
}
