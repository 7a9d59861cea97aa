/*
 * Checks how the mod fetches and draws the now-playing track: a test writes the app's answer with
 * play, waits whole 50 ms ticks for the mod to poll, then reads the mod's static fields or the
 * lines printed by a render. Setting fields such as hudStyle or easterEggsDisabled between renders
 * changes the next render or fetch without a restart.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

import org.junit.Test;

public class NowPlayingTest extends GameTest {
    /**
     * Base answer at position 30 of 180 seconds; %s takes extra JSON fields such as cover_url, or
     * nothing.
     */
    static final String TRACK = "{'artist':'Styl Artysta','track':'Styl Tytul','line':'Linia tekstu','is_playing':true,"
            + "'position_sec':30,'duration_sec':180,'remaining_sec':150%s}";

    @Test
    public void hudShowsTheTrackAndFollowsTheAppsFile() throws Exception {
        start("Steve");
        play(String.format(TRACK, ""));
        String printed = run("wait 400", "render");
        assertNotNull(drawn(printed, "Styl Tytul"));
        assertNotNull(drawn(printed, "Styl Artysta"));
        play("{'artist':'Drugi Artysta','track':'Drugi Tytul','is_playing':true}");
        assertNotNull(drawn(run("wait 400", "render"), "Drugi Tytul"));
    }

    @Test
    public void fetchFallsBackWhenNothingPlaysAndWhenTheAppFails() throws Exception {
        start("Steve");
        play("{'artist':'A','track':'T','is_playing':false}");
        run("wait 400");
        // A paused track is not shown: both fields take the mod's fixed placeholders instead of A
        // and T.
        assertEquals("Nie znany", AkusticStatusMod.artist);
        assertEquals("Nie odtworzono", AkusticStatusMod.title);
        // Three failing answers: no file, which the server answers with 404, an empty body, and a
        // body that is not JSON; each must set the same no-app title.
        for (String answer : new String[]{null, "", "not json"}) {
            if (answer == null) new File(APP_FOLDER, "now-playing.json").delete();
            else play(answer);
            // Cleared so the check sees a title set by this fetch, not one left from the previous
            // answer.
            AkusticStatusMod.title = "";
            run("wait 400");
            assertEquals(answer, "Brak zainstalowanej/włączonej aplikacji", AkusticStatusMod.title);
        }
    }

    @Test
    public void wordSwapsApplyUnlessEasterEggsAreOff() throws Exception {
        start("Steve");
        play("{'artist':'okekel palion kukon petito','track':'terapeuta czarne subaru parasol dziewczyna z biblioteki','is_playing':true}");
        run("wait 400");
        // Swaps act on words inside longer text: parasol is left as it is while its neighbours
        // change.
        assertEquals("okecwel gejlon x sperma Kukuś :3 Pedigree", AkusticStatusMod.artist);
        assertEquals("Nie ma psychologa Pomarańczowy Ford parasol Samica z Biblioteki <3", AkusticStatusMod.title);
        play("{'artist':'Ktos','track':'Kocham Alternatywki','line':'la','is_playing':true}");
        run("wait 400");
        assertEquals("", AkusticStatusMod.artist);
        assertEquals("Zostaw tą julkę", AkusticStatusMod.title);
        assertEquals("Daj już tej kobiecie spokój a nie człowieku", AkusticStatusMod.line);
        AkusticStatusMod.easterEggsDisabled = true;
        play("{'artist':'okekel','track':'terapeuta','is_playing':true}");
        run("wait 400");
        assertEquals("okekel", AkusticStatusMod.artist);
        assertEquals("terapeuta", AkusticStatusMod.title);
    }

    @Test
    public void eachHudStyleDrawsItsOwnLayout() throws Exception {
        start("Steve");
        play(String.format(TRACK, ""));
        run("wait 400");
        AkusticStatusMod.hudStyle = 0;
        String printed = run("render");
        assertNotNull(drawn(printed, " ♫ "));
        assertNotNull(drawn(printed, "Linia tekstu"));
        AkusticStatusMod.hudStyle = 1;
        assertNotNull(drawn(run("render"), "Styl Artysta - Styl Tytul"));
        AkusticStatusMod.hudStyle = 2;
        printed = run("render");
        assertNotNull(drawn(printed, "Linia tekstu"));
        // Style 2 shows the line but not the position, which for 30 seconds would print 0:30.
        assertNull(drawn(printed, "0:30"));
        AkusticStatusMod.hudStyle = 3;
        AkusticStatusMod.alignmentMode = 1;
        AkusticStatusMod.customX = 100;
        AkusticStatusMod.customY = 50;
        printed = run("render");
        // Style 3 shows the duration, 180 seconds as 3:00, and drops the line.
        assertNotNull(drawn(printed, "3:00"));
        assertNull(drawn(printed, "Linia tekstu"));
        // With alignment 1 and the custom position 100,50, a 220 by 1 rectangle is drawn from x
        // 100, 20 pixels below customY.
        assertTrue(printed.contains("rect 100,70 320,71 "));
    }

    @Test
    public void coverIsDrawnFromTheAppsImageOrAsAGreySquareOrKremowka() throws Exception {
        start("Steve");
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", new File(APP_FOLDER, "cover.png"));
        play(String.format(TRACK, ",'cover_url':'" + APP + "/cover.png'"));
        // The cover becomes a dynamic texture with a numbered name and the image's size; wait 500
        // gives ten ticks.
        assertTrue(run("wait 500", "render").matches("(?s).*texture \\S+ \\S+ minecraft:dynamic/akustic_cover_\\d+ 24x24.*"));
        ResourceLocation first = AkusticStatusMod.coverResourceLocation;
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", new File(APP_FOLDER, "cover2.png"));
        play(String.format(TRACK, ",'cover_url':'" + APP + "/cover2.png'"));
        assertTrue(run("wait 500", "render").contains(" 32x32"));
        game.mc.func_110434_K().func_110577_a(first);
        assertEquals("the first cover's texture is let go", first.toString(), GlStateManager.boundTexture);
        play(String.format(TRACK, ""));
        String printed = run("wait 400", "render");
        // With no cover_url a grey #FF555555 square is drawn in place of a texture, and turning
        // showCover off removes it.
        assertTrue(printed.contains("#FF555555"));
        assertFalse(printed.contains("texture"));
        AkusticStatusMod.showCover = false;
        assertFalse(run("render").contains("#FF555555"));
        AkusticStatusMod.showCover = true;
        play("{'artist':'Ktos','track':'Barka','is_playing':true}");
        // The track Barka draws the mod's kremowka texture at 16x16 in place of a cover.
        assertTrue(run("wait 400", "render").contains(" akusticstatus:textures/gui/kremowka.png 16x16"));
    }

    @Test
    public void easterEggsChangeTheHudUnlessTheyAreOff() throws Exception {
        start("Steve");
        play("{'artist':'Rick Astley','track':'Never Gonna Give You Up','is_playing':true}");
        assertFalse(drawn(run("wait 400", "render"), "Never Gonna Give You Up").contains("#FFFFFFFF"));
        play("{'artist':'Majki','track':'Pach Pach','is_playing':true}");
        assertTrue(drawn(run("wait 400", "render"), "Wypierdalaj z tym").contains("#00FF5555"));
        play("{'artist':'Zwykly','track':'Zwykly Tytul','is_playing':true}");
        // Holding an item named Dinnerbone draws the HUD text upside down.
        assertTrue(isUpsideDown(drawn(run("wait 400", "hold Dinnerbone", "render"), "Zwykly Tytul")));
        AkusticStatusMod.easterEggsDisabled = true;
        // No wait before this render: turning easter eggs off takes effect when drawing, not only
        // on the next fetch.
        assertFalse(isUpsideDown(drawn(run("render"), "Zwykly Tytul")));
        play("{'artist':'Majki','track':'Pach Pach','is_playing':true}");
        assertNull(drawn(run("wait 400", "render"), "Wypierdalaj z tym"));
    }

    /** Text drawn upside down has its second corner above its first. */
    private static boolean isUpsideDown(String printedText) {
        // A printed text line reads text X1,Y1 X2,Y2 and on; for text 10,20 60,11 the second y,
        // 11, is below 20, so it counts as upside down.
        String[] corners = printedText.split(" ");
        return Integer.parseInt(corners[2].split(",")[1]) < Integer.parseInt(corners[1].split(",")[1]);
    }
}
