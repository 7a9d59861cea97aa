/*
 * Calls the mod's static helpers directly: colour index 8 gives a fixed opaque colour, 10 gives
 * transparent 0, 11 the custom hex, and getBgColorFor lays alpha 240 (0xF0) over it.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RulesTest extends GameTest {
    @Test
    public void colourIsTheNamedOneOpaqueOrTransparentOrTheHexOne() {
        assertEquals(0xFF141418, AkusticStatusMod.getColorFor(8, 0x12345678));
        assertEquals(0, AkusticStatusMod.getColorFor(10, 0x12345678));
        assertEquals(0x12345678, AkusticStatusMod.getColorFor(11, 0x12345678));
        assertEquals(0xF0141418, AkusticStatusMod.getBgColorFor(8, 0x12345678, 240));
    }

    @Test
    public void wrappingKeepsWholeWordsWithinTheCharacterLimit() {
        assertEquals(Arrays.asList("aaa bbb", "ccc"), AkusticStatusMod.wrapTextByCharLimit("aaa bbb ccc", 7));
        // A word longer than the limit, ten letters against 7, gets a line to itself.
        assertEquals(Arrays.asList("a", "abcdefghij", "b"), AkusticStatusMod.wrapTextByCharLimit("a abcdefghij b", 7));
        assertEquals(Collections.emptyList(), AkusticStatusMod.wrapTextByCharLimit("", 7));
    }
}
