/*
 * Checks what the mod keeps between starts. Each test starts the game in its run folder, changes
 * settings by key presses or by setting the mod's static fields, then starts again in the same
 * folder and reads the fields back. Those fields are static and outlive a restart in this JVM, so
 * the round-trip test puts the old values back before restarting.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GameStartTest extends GameTest {
    /**
     * Public static setting fields that the round-trip test changes and expects back; a name with
     * no such public field makes getField throw.
     */
    static final String[] SETTINGS = {"hudEnabled", "showCover", "codeUnlocked", "easterEggsDisabled", "displayMode",
            "alignmentMode", "hudStyle", "textScale", "artistColorIdx", "titleColorIdx", "lineColorIdx", "noteColorIdx",
            "bgModernColorIdx", "bgIslandColorIdx", "artistHexStr", "titleHexStr", "lineHexStr", "noteHexStr",
            "bgModernHexStr", "bgIslandHexStr", "customX", "customY", "currentPreset"};

    @Test
    public void loadReadsOrCreatesTheConfigAndRegistersTheKeys() throws Exception {
        File config = new File(runFolder.getRoot(), "config/akusticstatus.cfg");
        start("Steve");
        assertTrue(config.exists());
        Files.write(config.toPath(), "general.hudStyle=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        start("Steve");
        assertEquals(1, AkusticStatusMod.hudStyle);
        run("key O");
        assertTrue(game.mc.field_71462_r instanceof AkusticStatusMod.GuiSettings);
    }

    @Test
    public void keyMTogglesTheHudAndSaves() throws Exception {
        start("Steve");
        play("{'artist':'Klawisz','track':'Klawisz M','is_playing':true}");
        // wait 400 runs eight 50 ms ticks (400 / 50), giving the mod time to fetch the track
        // before the render.
        assertNotNull(drawn(run("wait 400", "render"), "Klawisz M"));
        assertNull(drawn(run("key M", "render"), "Klawisz M"));
        start("Steve");
        assertFalse(AkusticStatusMod.hudEnabled);
        assertNotNull(drawn(run("key M", "render"), "Klawisz M"));
    }

    @Test
    public void keyPAppliesTheNextPresetAndSaves() throws Exception {
        start("Steve");
        // Preset 1 is edited only in memory, so reading hudStyle 0 shows that P moved to preset 1
        // and applied it.
        AkusticStatusMod.presets[1].hudStyle = 0;
        run("key P");
        assertEquals(0, AkusticStatusMod.hudStyle);
        start("Steve");
        assertEquals(1, AkusticStatusMod.currentPreset);
        assertEquals(0, AkusticStatusMod.hudStyle);
        // From preset 1, two presses give 2 and then 0, so the cycle wraps back to preset 0, whose
        // hudStyle is 3.
        run("key P", "key P");
        assertEquals(0, AkusticStatusMod.currentPreset);
        assertEquals(3, AkusticStatusMod.hudStyle);
    }

    @Test
    public void everySettingAndPresetComesBackAfterARestart() throws Exception {
        start("Steve");
        List<Object[]> settings = new ArrayList<>();
        for (String name : SETTINGS) settings.add(new Object[]{AkusticStatusMod.class.getField(name), null});
        for (AkusticStatusMod.PresetData preset : AkusticStatusMod.presets) {
            for (Field field : AkusticStatusMod.PresetData.class.getFields()) settings.add(new Object[]{field, preset});
        }
        List<Object> defaults = new ArrayList<>();
        for (Object[] setting : settings) {
            Field field = (Field) setting[0];
            Object value = field.get(setting[1]);
            defaults.add(value);
            // Booleans are flipped, floats set to 0.8, strings to a six-digit hex, and ints to 2,
            // or to 1 when already 2, so an int always moves off its start value.
            field.set(setting[1], value instanceof Boolean ? !(Boolean) value : value instanceof Float ? 0.8f
                    : value instanceof String ? "12AB34" : (Integer) value == 2 ? 1 : 2);
        }
        AkusticStatusMod.saveConfig();
        List<Object> chosen = new ArrayList<>();
        for (int i = 0; i < settings.size(); i++) {
            Field field = (Field) settings.get(i)[0];
            chosen.add(field.get(settings.get(i)[1]));
            // With the start values restored, a value that was not saved and loaded again comes
            // back as its start value rather than the chosen one.
            field.set(settings.get(i)[1], defaults.get(i));
        }
        start("Steve");
        for (int i = 0; i < settings.size(); i++) {
            Field field = (Field) settings.get(i)[0];
            assertEquals(field.getName(), chosen.get(i), field.get(settings.get(i)[1]));
        }
    }
}
