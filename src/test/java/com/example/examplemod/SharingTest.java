/*
 * Checks sharing through the loopback database: the mod stores the own track under the user name,
 * and draws other players' stored tracks above them when they are found, visible and playing.
 */
package com.example.examplemod;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SharingTest extends GameTest {
    @Test
    public void ownTrackIsSharedUnderTheUserNameKeepingOnlyLettersDigitsAndUnderscores() throws Exception {
        start("Gracz-1.x_");
        play("{'artist':'Dzielony','track':'Pierwszy','is_playing':true}");
        run("wait 400");
        // The user name Gracz-1.x_ is stored as Gracz1x_, its dash and dot dropped; a later track
        // replaces the same entry.
        assertTrue(database("GET", ".json", null).contains("\"Gracz1x_\":{\"artist\":\"Dzielony\",\"title\":\"Pierwszy\",\"isPlaying\":true}"));
        play("{'artist':'Dzielony','track':'Drugi','is_playing':true}");
        run("wait 400");
        assertTrue(database("GET", ".json", null).contains("\"Gracz1x_\":{\"artist\":\"Dzielony\",\"title\":\"Drugi\",\"isPlaying\":true}"));
    }

    @Test
    public void anotherPlayersTrackShowsOverHisHead() throws Exception {
        start("Nadawca");
        play("{'artist':'Nad Artysta','track':'Nad Tytul','is_playing':true}");
        run("wait 400");
        // The database server lives for the whole JVM, so the sender's entry is still there for
        // the second start.
        start("Odbiorca");
        assertNotNull(drawn(run("player Nadawca", "wait 200", "render"), "§a♫ §fNad Artysta - Nad Tytul §a♫"));
    }

    @Test
    public void playersAreFoundAsNamedThenInLowerCaseAndOnlyWhenVisibleAndPlaying() throws Exception {
        database("PUT", "/Ala.json", "{'artist':'A1','title':'T1','isPlaying':true}");
        database("PUT", "/bob.json", "{'artist':'A2','title':'T2','isPlaying':true}");
        database("PUT", "/Cyd.json", "{'artist':'A3','title':'T3','isPlaying':true}");
        database("PUT", "/Dan.json", "{'artist':'A4','title':'T4','isPlaying':false}");
        database("PUT", "/Ewa.json", "{'artist':'A5','title':'T5','isPlaying':true}");
        start("Obserwator");
        // Bob has only the entry bob, found by the lower-case lookup; Cyd is then made invisible
        // and Ewa sneaking.
        run("player Ala", "player Bob", "player Cyd", "player Dan", "player Ewa");
        game.others.get(2).invisible = true;
        game.others.get(4).sneaking = true;
        String printed = run("wait 200", "render");
        String ala = drawn(printed, "§a♫ §fA1 - T1 §a♫");
        assertNotNull(drawn(printed, "§a♫ §fA2 - T2 §a♫"));
        assertNull(drawn(printed, "§a♫ §fA3 - T3 §a♫"));
        assertNull(drawn(printed, "§a♫ §fA4 - T4 §a♫"));
        String ewa = drawn(printed, "§a♫ §fA5 - T5 §a♫");
        // Splitting text X1,Y1 and on at spaces and commas puts the first y at index 2; Ewa's
        // sneaking label is drawn at a larger y than Ala's.
        assertTrue(Integer.parseInt(ewa.split("[ ,]")[2]) > Integer.parseInt(ala.split("[ ,]")[2]));
    }
}
