package com.example.examplemod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import host.Launcher;
import host.NowPlayingApp;
import host.StatusDatabase;

/**
 * The base of the tests: the two outside servers' stand-ins on loopback, the mod's address settings pointed at
 * them before the mod is loaded, and a game started by the stand-in host's launcher, whose printed frames a test reads.
 */
public abstract class GameTest {
    static final File APP_FOLDER;
    static final String APP;
    static final String DATABASE;

    static {
        try {
            APP_FOLDER = Files.createTempDirectory("app").toFile();
            APP = "http://127.0.0.1:" + NowPlayingApp.start(0, APP_FOLDER).getAddress().getPort();
            DATABASE = "http://127.0.0.1:" + StatusDatabase.start(0).getAddress().getPort() + "/players";
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("akusticstatus.apiUrl", APP + "/now-playing");
        System.setProperty("akusticstatus.firebaseUrl", DATABASE);
    }

    @Rule
    public TemporaryFolder runFolder = new TemporaryFolder();
    Launcher game;

    /** Starts the game in this test's run folder: a second start is a restart. */
    void start(String user) throws Exception {
        game = new Launcher(AkusticStatusMod.class.getName(), user, runFolder.getRoot());
    }

    /** Runs the launcher's commands and gives what they printed. */
    String run(String... commands) throws Exception {
        PrintStream screen = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            for (String command : commands) game.command(command);
        } finally {
            System.setOut(screen);
        }
        return printed.toString("UTF-8");
    }

    /** The app's answer from now on: JSON written with ' for ". */
    static void play(String json) throws IOException {
        Files.write(new File(APP_FOLDER, "now-playing.json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    static String database(String method, String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(DATABASE + path).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }

    /** The printed line of the text drawn, or null. */
    static String drawn(String printed, String text) {
        for (String line : printed.split("\n")) {
            if (line.startsWith("text ") && line.endsWith("\"" + text + "\"")) return line;
        }
        return null;
    }
}
