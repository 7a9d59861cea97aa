/*
 * Drives the settings screen with clicks at fixed points and typed text, then checks the mod's
 * static fields, the labels in the render output and what a restart reads back. Buttons in a
 * column are clicked 22 pixels apart, at y 80, 102, 124 and on, so moving a button breaks the
 * clicks aimed at it.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The settings screen, 640x360: its left column at x 94 from y 75, its right column at x 328, HEX fields at x 491. */
public class SettingsScreenTest extends GameTest {
    /**
     * Eight backspaces, enough to empty a field of up to eight characters before new text is
     * typed.
     */
    static final String[] CLEAR = {"key BACK", "key BACK", "key BACK", "key BACK", "key BACK", "key BACK", "key BACK", "key BACK"};

    @Test
    public void eachButtonChangesItsSettingAndLabel() throws Exception {
        start("Steve");
        String printed = run("key O", "click 100 80", "click 100 102", "click 100 124", "click 100 146", "click 330 80",
                "click 330 102", "click 330 124", "click 330 146", "click 330 168", "render");
        assertFalse(AkusticStatusMod.hudEnabled);
        assertFalse(AkusticStatusMod.showCover);
        assertEquals(1, AkusticStatusMod.displayMode);
        assertEquals(1, AkusticStatusMod.alignmentMode);
        assertEquals(8, AkusticStatusMod.artistColorIdx);
        assertEquals(1, AkusticStatusMod.titleColorIdx);
        assertEquals(1, AkusticStatusMod.lineColorIdx);
        // Index 10 is the transparent colour, matching the label Tło: Przeźroczysty and
        // getColorFor's 0 for index 10.
        assertEquals(10, AkusticStatusMod.bgIslandColorIdx);
        assertEquals(3, AkusticStatusMod.noteColorIdx);
        for (String label : new String[]{"HUD: Wyłączony", "Okładka: Wyłączona", "Tryb: Tytuł + Tekst", "Wyrównanie: Do lewej",
                "Wykonawca: Ciemny Szary", "Tytuł: Jasny Fiolet", "Czas: Jasny Fiolet", "Tło: Przeźroczysty", "Pasek: Błękitny"}) {
            assertNotNull(label, drawn(printed, label));
        }
        printed = run("click 100 168", "click 330 146", "render");
        assertEquals(0, AkusticStatusMod.hudStyle);
        assertNotNull(drawn(printed, "Styl: Classic"));
        assertNotNull(drawn(printed, "Nutka: Zielony"));
        run("key ESCAPE");
        assertNull(game.mc.field_71462_r);
        // The restart shows the style and note colour were saved by the time Escape closed the
        // screen.
        start("Steve");
        assertEquals(0, AkusticStatusMod.hudStyle);
        assertEquals(4, AkusticStatusMod.noteColorIdx);
    }

    @Test
    public void hexFieldsTakeSixOrEightHexDigitsAndKeepTheColourOtherwise() throws Exception {
        start("Steve");
        run("key O", "click 500 80");
        run(CLEAR);
        run("type #12ab34");
        // Six digits give an opaque colour: the leading # is skipped, lower case is taken, and
        // alpha FF is added.
        assertEquals(0xFF12AB34, AkusticStatusMod.customArtistHex);
        run("click 500 150");
        run(CLEAR);
        run("type 80112233");
        assertEquals(0x80112233, AkusticStatusMod.customBgIslandHex);
        run("key BACK", "type Z");
        assertEquals("8011223Z", AkusticStatusMod.bgIslandHexStr);
        // The string now holds a non-hex Z, yet the colour keeps its last valid value, here
        // 0x80112233.
        assertEquals(0x80112233, AkusticStatusMod.customBgIslandHex);
    }

    @Test
    public void scaleSliderSetsTheScaleByClickAndByDrag() throws Exception {
        start("Steve");
        run("key O", "click 98 190");
        // A click at x 98 sets 0.75; moving to 203 while the button is held drags it to 1.00, and
        // after release a move changes nothing.
        assertEquals(0.75f, AkusticStatusMod.textScale, 0.001f);
        assertNotNull(drawn(run("move 203 190", "render"), "Skala: Normalny (1.00)"));
        assertEquals(1.0f, AkusticStatusMod.textScale, 0.001f);
        run("release 203 190", "move 308 190", "render");
        assertEquals(1.0f, AkusticStatusMod.textScale, 0.001f);
    }

    @Test
    public void moveScreenDragsTheHudAndSavesAndResetPutsItBack() throws Exception {
        start("Steve");
        play("{'artist':'Ruch','track':'Ruch Tytul','is_playing':true}");
        run("wait 400", "key O", "click 100 212");
        assertTrue(game.mc.field_71462_r instanceof AkusticStatusMod.GuiMoveHud);
        // One Ruch Tytul in the output means the normal HUD is not drawn under the move screen's
        // preview.
        assertEquals("only the screen's own preview", 1, run("render").split("\"Ruch Tytul\"", -1).length - 1);
        run("click 320 300", "move 220 200", "render", "release 220 200", "click 300 335");
        assertTrue(game.mc.field_71462_r instanceof AkusticStatusMod.GuiSettings);
        start("Steve");
        assertEquals(220, AkusticStatusMod.customX);
        // Pressing at 320,300 and releasing at 220,200 leaves customX 220 and customY 181, and
        // both survive a restart.
        assertEquals(181, AkusticStatusMod.customY);
        run("key O", "click 100 234");
        start("Steve");
        // The reset button at 100,234 stores -1 for both, saved without closing the screen.
        assertEquals(-1, AkusticStatusMod.customX);
        assertEquals(-1, AkusticStatusMod.customY);
    }

    @Test
    public void presetButtonCyclesAndAppliesAndSavePresetKeepsTheLook() throws Exception {
        start("Steve");
        run("key O", "click 100 168", "click 210 256");
        // Labels count presets from 1, so index 1 shows Preset: 2; its hudStyle is 3.
        assertNotNull(drawn(run("click 100 256", "render"), "Preset: 2"));
        assertEquals(3, AkusticStatusMod.hudStyle);
        run("click 100 256", "click 100 256");
        assertEquals(0, AkusticStatusMod.currentPreset);
        assertEquals(0, AkusticStatusMod.hudStyle);
        start("Steve");
        // Save preset at 210,256 stored style 0 in preset 0, so cycling back reapplies 0 and the
        // restart keeps it.
        assertEquals(0, AkusticStatusMod.presets[0].hudStyle);
    }

    @Test
    public void codeUnlocksTheEasterEggButtonAndAnyOtherCodeLocksIt() throws Exception {
        start("Steve");
        String printed = run("key O", "click 330 190", "type ALTERNATYWKI", "click 330 214", "render");
        assertTrue(AkusticStatusMod.codeUnlocked);
        assertNotNull(drawn(printed, "Easter Eggi: Włączone"));
        assertNotNull(drawn(run("click 330 236", "render"), "Easter Eggi: Wyłączone"));
        run("click 300 285");
        assertNull(game.mc.field_71462_r);
        start("Steve");
        assertTrue(AkusticStatusMod.codeUnlocked);
        assertTrue(AkusticStatusMod.easterEggsDisabled);
        // A wrong code locks the mod again and hides the Easter Eggi button.
        assertNull(drawn(run("key O", "click 330 190", "type ALTERNATYWKA", "click 330 214", "render"), "Easter Eggi: Wyłączone"));
        assertFalse(AkusticStatusMod.codeUnlocked);
        run("click 330 190", "type alternatywki", "click 330 214");
        assertTrue(AkusticStatusMod.codeUnlocked);
        run("click 330 214");
        assertFalse(AkusticStatusMod.codeUnlocked);
    }
}
