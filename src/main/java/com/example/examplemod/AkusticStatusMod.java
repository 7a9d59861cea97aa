/*
 * Client-side mod that polls a local HTTP endpoint for the playing track and draws it as a HUD in
 * one of four layouts. It also shares the track with a remote JSON store so other players using
 * the mod see a label above each other. onClientTick throttles polls and status downloads onto one
 * worker thread. Uploads and cover downloads run on that thread too. Results land in static
 * volatile fields and a concurrent map that the render handlers read each frame. Appearance
 * settings are statics mirrored to a Forge Configuration and three presets, edited through
 * GuiSettings and GuiMoveHud.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * All settings and playback state are static, so the nested screens, the render handlers and the
 * worker tasks share them directly. The instance exists for Forge's event handlers and for the
 * network methods that use its Gson.
 */
@Mod(modid = AkusticStatusMod.MODID, version = AkusticStatusMod.VERSION, clientSideOnly = true, acceptedMinecraftVersions = "[1.8.9]")
public class AkusticStatusMod {
    public static final String MODID = "akusticstatus";
    public static final String VERSION = "3.5.4";
    /**
     * Bundled image that bindActiveCover binds instead of the downloaded cover when easter eggs
     * are on and the title contains a fixed word.
     */
    public static final ResourceLocation KREMOWKA_TEX = new ResourceLocation(MODID, "textures/gui/kremowka.png");

    /**
     * Endpoint polled for the now-playing JSON read into NowPlayingResponse. A JVM system property
     * of the same name overrides the default.
     */
    private static final String API_URL = System.getProperty("akusticstatus.apiUrl", "http://127.0.0.1:47474/now-playing");
    /**
     * Base of the shared status store. Uploads PUT to base/<name>.json and the whole map is read
     * from base.json, following the Firebase Realtime Database REST layout. A system property can
     * override it.
     */
    private static final String FIREBASE_URL = System.getProperty("akusticstatus.firebaseUrl", "https://statusdb.example/players");

    /**
     * Minimum wall-clock gap between now-playing polls. A poll still in flight makes the next
     * scheduled one skip, so the real spacing can be longer.
     */
    private static final long FETCH_INTERVAL_MS = 250L;
    /**
     * Gap between downloads of every player's status; these are not guarded like polls, so a slow
     * download can queue several behind it.
     */
    private static final long FIREBASE_SYNC_INTERVAL_MS = 3000L;

    /**
     * Created in init and read in onKeyInput; static so the handler needs no instance state.
     */
    public static KeyBinding openGuiKey;
    public static KeyBinding toggleHudKey;
    public static KeyBinding togglePresetKey;

    private final Gson gson = new Gson();
    /**
     * A single worker thread runs every network task in submission order: polls, uploads, status
     * downloads and cover downloads. A request that waits for its timeout delays everything queued
     * behind it. preInit adds a shutdown hook that stops the executor.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True from the moment a poll is queued until its finally block ends. compareAndSet in
     * fetchNowPlayingAsync lets at most one poll be outstanding.
     */
    private static final AtomicBoolean isFetching = new AtomicBoolean(false);

    /**
     * Other players' statuses keyed by the names the server returns. Written on the worker thread
     * and read during player rendering, hence the concurrent map.
     */
    public static final Map<String, FirebasePlayerStatus> firebasePlayerMap = new ConcurrentHashMap<>();

    public static Configuration config;

    /**
     * Playback state written by the worker thread and read while rendering. volatile makes each
     * field's newest value visible, but one frame may still mix fields from two polls.
     */
    public static volatile String artist = "";
    public static volatile String title = "";
    public static volatile String line = "";
    public static volatile String coverUrl = "";
    public static volatile boolean isPlaying = false;
    /**
     * Position as reported by the last poll, paired with lastPosUpdateTime in epoch milliseconds;
     * getCurrentPositionSec extrapolates from this pair.
     */
    public static volatile double positionSec = 0.0;
    public static volatile double durationSec = 0.0;
    public static volatile double remainingSec = 0.0;
    public static volatile long lastPosUpdateTime = 0;
    /**
     * Last position returned while playing. It lets the shown time hold still instead of stepping
     * back when a poll reports slightly less than the extrapolated value.
     */
    private static volatile double smoothPositionSec = 0.0;

    /**
     * Artist and title of the last upload, used only on the worker thread. null forces the next
     * comparison to differ, which triggers a resend.
     */
    private static String lastSentArtist = null;
    private static String lastSentTitle = null;

    /**
     * Master switch for the local HUD only; labels above other players do not check it.
     */
    public static volatile boolean hudEnabled = true;
    public static volatile boolean showCover = true;
    /**
     * Set when the code field in GuiSettings matches a fixed word. Only then does the screen show
     * the button that flips easterEggsDisabled.
     */
    public static volatile boolean codeUnlocked = false;
    /**
     * When true, the text substitutions, rainbow colours, flipped HUD, replacement message and
     * cover swap are all skipped.
     */
    public static volatile boolean easterEggsDisabled = false;

    /**
     * Times when the last poll and status download were scheduled, not when they finished. Only
     * the client tick reads or writes them.
     */
    private long lastFetchTime = 0;
    private long lastFirebaseSyncTime = 0;

    /**
     * Texture bound by bindActiveCover. null means no cover, and each renderer then draws a grey
     * square instead.
     */
    public static ResourceLocation coverResourceLocation = null;
    public static DynamicTexture coverDynamicTexture = null;
    /**
     * Last location registered for a cover. It is kept apart from coverResourceLocation so it can
     * still be handed to func_147645_c after that field was cleared.
     */
    private static ResourceLocation registeredCoverLocation = null;
    /**
     * URL of the cover loaded or being downloaded. It is set before the download starts and reset
     * to empty whenever covers are cleared.
     */
    private static String loadedCoverUrl = "";

    /**
     * Names for the colour choices, parallel to COLOR_VALUES by index. The last entry means "use
     * the matching custom hex value" instead of the table.
     */
    public static final String[] COLOR_NAMES = {
            "Biały", "Jasny Fiolet", "Złoty", "Błękitny", "Zielony", "Czerwony", 
            "Żółty", "Szary", "Ciemny Szary", "Czarny", "Przeźroczysty", "HEX"
    };
    /**
     * RGB per colour choice with no alpha. A zero entry means fully transparent to getColorFor and
     * getBgColorFor. The last entry is never read, because that index returns the custom hex
     * first.
     */
    public static final int[] COLOR_VALUES = {
            0xFFFFFF, 0xFF55FF, 0xFFAA00, 0x55FFFF, 0x55FF55, 0xFF5555, 
            0xFFFF55, 0xAAAAAA, 0x141418, 0x0A0A0E, 0x00000000, 0xFFFFFF
    };

    /**
     * In the three text styles, 0 draws a header and the lyric, 1 a title-only header and the
     * lyric, 2 only the lyric, and 3 only an artist-and-title header. The player style ignores
     * this value.
     */
    public static final String[] DISPLAY_MODES = {"Wszystko", "Tytuł + Tekst", "Tylko tekst", "Wykonawca + Tytuł"};
    public static int displayMode = 0;

    /**
     * 0 centres content on the anchor X, 1 puts its left edge there and 2 its right edge.
     * Renderers centre for any other value.
     */
    public static final String[] ALIGNMENT_MODES = {"Do środka", "Do lewej", "Do prawej"};
    public static int alignmentMode = 0;

    /**
     * Indices 0 to 3 select renderClassicHudText, renderModernHudText, renderIslandHudText and
     * renderPlayerHudText. renderHudText sends any value outside 1 to 3 to the classic renderer.
     */
    public static final String[] HUD_STYLES = {"Classic", "Modern", "Island", "Odtwarzacz"};
    public static int hudStyle = 3;

    /**
     * Multiplier for every HUD size and offset. The config range and the slider both keep it
     * between 0.75 and 1.25.
     */
    public static float textScale = 1.0f;

    /**
     * Indices into COLOR_NAMES for each HUD element. noteColorIdx colours the notes and separator
     * in classic and the progress bar in the player style.
     */
    public static int artistColorIdx = 7;
    public static int titleColorIdx = 0;
    public static int lineColorIdx = 0;
    public static int noteColorIdx = 2;
    public static int bgModernColorIdx = 8;
    public static int bgIslandColorIdx = 9;

    /**
     * ARGB values derived from the *HexStr strings by parseHexColorStatic. A six-digit string gets
     * alpha 255 for text, 240 (0xF0) for the Modern background and 238 (0xEE) for the Island
     * background.
     */
    public static int customArtistHex = 0xAAAAAA;
    public static int customTitleHex = 0xFFFFFF;
    public static int customLineHex = 0xFFFFFF;
    public static int customNoteHex = 0xFFAA00;
    public static int customBgModernHex = 0xF0141418;
    public static int customBgIslandHex = 0xEE0A0A0E;

    /**
     * Colour text as typed or stored. These strings are persisted; the ints above are always
     * recomputed from them.
     */
    public static String artistHexStr = "AAAAAA";
    public static String titleHexStr = "FFFFFF";
    public static String lineHexStr = "FFFFFF";
    public static String noteHexStr = "FFAA00";
    public static String bgModernHexStr = "141418";
    public static String bgIslandHexStr = "0A0A0E";

    /**
     * Anchor in scaled screen pixels. -1 selects the default: horizontal centre, and 79 pixels
     * above the bottom edge.
     */
    public static int customX = -1;
    public static int customY = -1;

    /**
     * Index into presets; P and the settings button advance it.
     */
    public static int currentPreset = 0;

    /**
     * Snapshot of the appearance settings. hudEnabled and the easter-egg flags are not part of it.
     * The defaults equal the config defaults.
     */
    public static class PresetData {
        public boolean showCover = true;
        public int displayMode = 0;
        public int alignmentMode = 0;
        public int hudStyle = 3;
        public float textScale = 1.0f;
        public int customX = -1;
        public int customY = -1;

        public int artistColorIdx = 7;
        public int titleColorIdx = 0;
        public int lineColorIdx = 0;
        public int noteColorIdx = 2;
        public int bgModernColorIdx = 8;
        public int bgIslandColorIdx = 9;

        public String artistHexStr = "AAAAAA";
        public String titleHexStr = "FFFFFF";
        public String lineHexStr = "FFFFFF";
        public String noteHexStr = "FFAA00";
        public String bgModernHexStr = "141418";
        public String bgIslandHexStr = "0A0A0E";
    }

    /**
     * Three slots stored under Presets.Preset1 to Preset3. applyCurrentPreset copies one into the
     * live statics, and saveCurrentToPreset copies the statics back.
     */
    public static final PresetData[] presets = {new PresetData(), new PresetData(), new PresetData()};

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Loading happens before init registers any handler, so the first tick and frame already
        // see stored values.
        loadConfig(event.getSuggestedConfigurationFile());
        // Stops the worker on JVM exit; tasks already running are not interrupted by shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(executor::shutdown));
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Default keys O, M and P, all grouped under the same category name in the controls menu.
        openGuiKey = new KeyBinding("Ustawienia AkusticStatus", Keyboard.KEY_O, "AkusticStatus");
        toggleHudKey = new KeyBinding("Włącz/Wyłącz HUD", Keyboard.KEY_M, "AkusticStatus");
        togglePresetKey = new KeyBinding("Przełącz Preset HUD", Keyboard.KEY_P, "AkusticStatus");

        ClientRegistry.registerKeyBinding(openGuiKey);
        ClientRegistry.registerKeyBinding(toggleHudKey);
        ClientRegistry.registerKeyBinding(togglePresetKey);

        // Registering the instance, not the class, is required because the @SubscribeEvent methods
        // are instance methods.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Must run before saveConfig or syncConfig, which both dereference config.
     */
    public static void loadConfig(File configFile) {
        config = new Configuration(configFile);
        config.load();
        syncConfig(true);
    }

    /**
     * Copies live statics and presets into config and writes the file only when a value changed.
     * It does nothing before loadConfig has run.
     */
    public static void saveConfig() {
        if (config != null) {
            syncConfig(false);
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Copies the selected preset into the live settings but does not save; both callers follow
     * with saveConfig.
     */
    public static void applyCurrentPreset() {
        PresetData p = presets[currentPreset];
        showCover = p.showCover;
        displayMode = p.displayMode;
        alignmentMode = p.alignmentMode;
        hudStyle = p.hudStyle;
        textScale = p.textScale;
        customX = p.customX;
        customY = p.customY;

        artistColorIdx = p.artistColorIdx;
        titleColorIdx = p.titleColorIdx;
        lineColorIdx = p.lineColorIdx;
        noteColorIdx = p.noteColorIdx;
        bgModernColorIdx = p.bgModernColorIdx;
        bgIslandColorIdx = p.bgIslandColorIdx;

        artistHexStr = p.artistHexStr;
        titleHexStr = p.titleHexStr;
        lineHexStr = p.lineHexStr;
        noteHexStr = p.noteHexStr;
        bgModernHexStr = p.bgModernHexStr;
        bgIslandHexStr = p.bgIslandHexStr;

        // Ints are reparsed because presets store only strings. An unparseable string keeps the
        // previous int.
        customArtistHex = parseHexColorStatic(artistHexStr, 255, customArtistHex);
        customTitleHex = parseHexColorStatic(titleHexStr, 255, customTitleHex);
        customLineHex = parseHexColorStatic(lineHexStr, 255, customLineHex);
        customNoteHex = parseHexColorStatic(noteHexStr, 255, customNoteHex);
        customBgModernHex = parseHexColorStatic(bgModernHexStr, 240, customBgModernHex);
        customBgIslandHex = parseHexColorStatic(bgIslandHexStr, 238, customBgIslandHex);

        // The preset may switch showCover, so the cover is cleared or reloaded to match.
        checkAndLoadCover();
    }

    /**
     * Overwrites the selected slot with the live settings and saves at once, so the slot survives
     * a restart even if the screen is not closed normally.
     */
    public static void saveCurrentToPreset() {
        PresetData p = presets[currentPreset];
        p.showCover = showCover;
        p.displayMode = displayMode;
        p.alignmentMode = alignmentMode;
        p.hudStyle = hudStyle;
        p.textScale = textScale;
        p.customX = customX;
        p.customY = customY;

        p.artistColorIdx = artistColorIdx;
        p.titleColorIdx = titleColorIdx;
        p.lineColorIdx = lineColorIdx;
        p.noteColorIdx = noteColorIdx;
        p.bgModernColorIdx = bgModernColorIdx;
        p.bgIslandColorIdx = bgIslandColorIdx;

        p.artistHexStr = artistHexStr;
        p.titleHexStr = titleHexStr;
        p.lineHexStr = lineHexStr;
        p.noteHexStr = noteHexStr;
        p.bgModernHexStr = bgModernHexStr;
        p.bgIslandHexStr = bgIslandHexStr;

        saveConfig();
    }

    /**
     * With load true, reads every key into the statics, creating missing keys with defaults.
     * Forge's getInt and getFloat clamp to the given range, so every index fits its array and
     * textScale stays in 0.75 to 1.25. With load false, writes the statics back through setValue.
     * Both branches cover the same keys in general and in each preset category.
     */
    private static void syncConfig(boolean load) {
        if (load) {
            hudEnabled = config.getBoolean("hudEnabled", "general", true, "Czy HUD jest włączony");
            showCover = config.getBoolean("showCover", "general", true, "Czy miniaturka/okładka jest włączona");
            // Stored under the key kod.
            codeUnlocked = config.getBoolean("kod", "general", false, "Czy kod został odblokowany");
            easterEggsDisabled = config.getBoolean("easterEggsDisabled", "general", false, "Czy easter eggi są wyłączone");

            displayMode = config.getInt("displayMode", "general", 0, 0, DISPLAY_MODES.length - 1, "Tryb wyświetlania");
            alignmentMode = config.getInt("alignmentMode", "general", 0, 0, ALIGNMENT_MODES.length - 1, "Tryb wyrównania tekstu");
            hudStyle = config.getInt("hudStyle", "general", 3, 0, HUD_STYLES.length - 1, "Styl HUD");
            textScale = config.getFloat("textScale", "general", 1.0f, 0.75f, 1.25f, "Skala tekstu");

            artistColorIdx = config.getInt("artistColorIdx", "general", 7, 0, COLOR_NAMES.length - 1, "Kolor wykonawcy");
            titleColorIdx = config.getInt("titleColorIdx", "general", 0, 0, COLOR_NAMES.length - 1, "Kolor tytułu");
            lineColorIdx = config.getInt("lineColorIdx", "general", 0, 0, COLOR_NAMES.length - 1, "Kolor tekstu");
            noteColorIdx = config.getInt("noteColorIdx", "general", 2, 0, COLOR_NAMES.length - 1, "Kolor nutki i paska");
            bgModernColorIdx = config.getInt("bgModernColorIdx", "general", 8, 0, COLOR_NAMES.length - 1, "Kolor tła Modern");
            bgIslandColorIdx = config.getInt("bgIslandColorIdx", "general", 9, 0, COLOR_NAMES.length - 1, "Kolor tła Island");

            customX = config.getInt("customX", "general", -1, -1, 10000, "Pozycja X");
            customY = config.getInt("customY", "general", -1, -1, 10000, "Pozycja Y");

            artistHexStr = config.getString("artistHexStr", "general", "AAAAAA", "HEX Wykonawcy");
            titleHexStr = config.getString("titleHexStr", "general", "FFFFFF", "HEX Tytułu");
            lineHexStr = config.getString("lineHexStr", "general", "FFFFFF", "HEX Tekstu");
            noteHexStr = config.getString("noteHexStr", "general", "FFAA00", "HEX Nutki");
            bgModernHexStr = config.getString("bgModernHexStr", "general", "141418", "HEX Tła Modern");
            bgIslandHexStr = config.getString("bgIslandHexStr", "general", "0A0A0E", "HEX Tła Island");

            // Only the index is read here; the preset itself is not applied, because the general
            // keys already hold the live settings.
            currentPreset = config.getInt("currentPreset", "Presets", 0, 0, presets.length - 1, "Aktualnie wybrany preset");
            for (int i = 0; i < presets.length; i++) {
                // i 0 gives the category Presets.Preset1, matching the save branch below.
                String cat = "Presets.Preset" + (i + 1);
                PresetData p = presets[i];
                p.showCover = config.getBoolean("showCover", cat, true, "");
                p.displayMode = config.getInt("displayMode", cat, 0, 0, DISPLAY_MODES.length - 1, "");
                p.alignmentMode = config.getInt("alignmentMode", cat, 0, 0, ALIGNMENT_MODES.length - 1, "");
                p.hudStyle = config.getInt("hudStyle", cat, 3, 0, HUD_STYLES.length - 1, "");
                p.textScale = config.getFloat("textScale", cat, 1.0f, 0.75f, 1.25f, "");
                p.customX = config.getInt("customX", cat, -1, -1, 10000, "");
                p.customY = config.getInt("customY", cat, -1, -1, 10000, "");

                p.artistColorIdx = config.getInt("artistColorIdx", cat, 7, 0, COLOR_NAMES.length - 1, "");
                p.titleColorIdx = config.getInt("titleColorIdx", cat, 0, 0, COLOR_NAMES.length - 1, "");
                p.lineColorIdx = config.getInt("lineColorIdx", cat, 0, 0, COLOR_NAMES.length - 1, "");
                p.noteColorIdx = config.getInt("noteColorIdx", cat, 2, 0, COLOR_NAMES.length - 1, "");
                p.bgModernColorIdx = config.getInt("bgModernColorIdx", cat, 8, 0, COLOR_NAMES.length - 1, "");
                p.bgIslandColorIdx = config.getInt("bgIslandColorIdx", cat, 9, 0, COLOR_NAMES.length - 1, "");

                p.artistHexStr = config.getString("artistHexStr", cat, "AAAAAA", "");
                p.titleHexStr = config.getString("titleHexStr", cat, "FFFFFF", "");
                p.lineHexStr = config.getString("lineHexStr", cat, "FFFFFF", "");
                p.noteHexStr = config.getString("noteHexStr", cat, "FFAA00", "");
                p.bgModernHexStr = config.getString("bgModernHexStr", cat, "141418", "");
                p.bgIslandHexStr = config.getString("bgIslandHexStr", cat, "0A0A0E", "");
            }

            // Derived colours are computed after all strings load. On a bad string the field keeps
            // its initializer value.
            customArtistHex = parseHexColorStatic(artistHexStr, 255, customArtistHex);
            customTitleHex = parseHexColorStatic(titleHexStr, 255, customTitleHex);
            customLineHex = parseHexColorStatic(lineHexStr, 255, customLineHex);
            customNoteHex = parseHexColorStatic(noteHexStr, 255, customNoteHex);
            customBgModernHex = parseHexColorStatic(bgModernHexStr, 240, customBgModernHex);
            customBgIslandHex = parseHexColorStatic(bgIslandHexStr, 238, customBgIslandHex);
        } else {
            config.get("general", "hudEnabled", true).setValue(hudEnabled);
            config.get("general", "showCover", true).setValue(showCover);
            config.get("general", "kod", false).setValue(codeUnlocked);
            config.get("general", "easterEggsDisabled", false).setValue(easterEggsDisabled);
            config.get("general", "displayMode", 0).setValue(displayMode);
            config.get("general", "alignmentMode", 0).setValue(alignmentMode);
            config.get("general", "hudStyle", 3).setValue(hudStyle);
            config.get("general", "textScale", 1.0).setValue(textScale);
            config.get("general", "artistColorIdx", 7).setValue(artistColorIdx);
            config.get("general", "titleColorIdx", 0).setValue(titleColorIdx);
            config.get("general", "lineColorIdx", 0).setValue(lineColorIdx);
            config.get("general", "noteColorIdx", 2).setValue(noteColorIdx);
            config.get("general", "bgModernColorIdx", 8).setValue(bgModernColorIdx);
            config.get("general", "bgIslandColorIdx", 9).setValue(bgIslandColorIdx);
            config.get("general", "customX", -1).setValue(customX);
            config.get("general", "customY", -1).setValue(customY);
            config.get("general", "artistHexStr", "AAAAAA").setValue(artistHexStr);
            config.get("general", "titleHexStr", "FFFFFF").setValue(titleHexStr);
            config.get("general", "lineHexStr", "FFFFFF").setValue(lineHexStr);
            config.get("general", "noteHexStr", "FFAA00").setValue(noteHexStr);
            config.get("general", "bgModernHexStr", "141418").setValue(bgModernHexStr);
            config.get("general", "bgIslandHexStr", "0A0A0E").setValue(bgIslandHexStr);

            // Same keys and categories as the load branch, so a round trip keeps every value.
            config.get("Presets", "currentPreset", 0).setValue(currentPreset);
            for (int i = 0; i < presets.length; i++) {
                String cat = "Presets.Preset" + (i + 1);
                PresetData p = presets[i];
                config.get(cat, "showCover", true).setValue(p.showCover);
                config.get(cat, "displayMode", 0).setValue(p.displayMode);
                config.get(cat, "alignmentMode", 0).setValue(p.alignmentMode);
                config.get(cat, "hudStyle", 3).setValue(p.hudStyle);
                config.get(cat, "textScale", 1.0).setValue(p.textScale);
                config.get(cat, "customX", -1).setValue(p.customX);
                config.get(cat, "customY", -1).setValue(p.customY);
                config.get(cat, "artistColorIdx", 7).setValue(p.artistColorIdx);
                config.get(cat, "titleColorIdx", 0).setValue(p.titleColorIdx);
                config.get(cat, "lineColorIdx", 0).setValue(p.lineColorIdx);
                config.get(cat, "noteColorIdx", 2).setValue(p.noteColorIdx);
                config.get(cat, "bgModernColorIdx", 8).setValue(p.bgModernColorIdx);
                config.get(cat, "bgIslandColorIdx", 9).setValue(p.bgIslandColorIdx);
                config.get(cat, "artistHexStr", "AAAAAA").setValue(p.artistHexStr);
                config.get(cat, "titleHexStr", "FFFFFF").setValue(p.titleHexStr);
                config.get(cat, "lineHexStr", "FFFFFF").setValue(p.lineHexStr);
                config.get(cat, "noteHexStr", "FFAA00").setValue(p.noteHexStr);
                config.get(cat, "bgModernHexStr", "141418").setValue(p.bgModernHexStr);
                config.get(cat, "bgIslandHexStr", "0A0A0E").setValue(p.bgIslandHexStr);
            }
        }
    }

    /**
     * Turns hex text into ARGB. "#FF8800" trims to "FF8800", six digits, so the result is (255 <<
     * 24) | 0xFF8800 = 0xFFFF8800 with defaultAlpha 255.
     */
    private static int parseHexColorStatic(String hex, int defaultAlpha, int defaultVal) {
        try {
            String clean = hex.replace("#", "").trim();
            if (clean.length() == 6) {
                int rgb = Integer.parseInt(clean, 16);
                return (defaultAlpha << 24) | (rgb & 0xFFFFFF);
            } else if (clean.length() == 8) {
                // Eight digits carry their own alpha. Parsing as long and casting keeps values
                // above 0x7FFFFFFF: "F0141418" becomes the negative int 0xF0141418, which
                // Integer.parseInt would reject.
                return (int) Long.parseLong(clean, 16);
            }
        } catch (Exception ignored) {
        }
        // Any other length, non-hex digits or a null string (its NullPointerException is caught)
        // return defaultVal.
        return defaultVal;
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        // Each binding is checked on its own, so one event can trigger several actions.
        if (openGuiKey.func_151468_f()) {
            Minecraft.func_71410_x().func_147108_a(new GuiSettings());
        }
        if (toggleHudKey.func_151468_f()) {
            // Persisted at once so the HUD state survives a restart.
            hudEnabled = !hudEnabled;
            saveConfig();
        }
        if (togglePresetKey.func_151468_f()) {
            // Cycles 0, 1, 2 and back to 0. applyCurrentPreset loads the slot and saveConfig
            // stores the new index.
            currentPreset = (currentPreset + 1) % presets.length;
            applyCurrentPreset();
            saveConfig();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        long now = System.currentTimeMillis();
        if (now - lastFetchTime >= FETCH_INTERVAL_MS) {
            lastFetchTime = now;
            fetchNowPlayingAsync();
        }
        if (now - lastFirebaseSyncTime >= FIREBASE_SYNC_INTERVAL_MS) {
            lastFirebaseSyncTime = now;
            // Not guarded like the poll, so each call submits a new task even while an earlier one
            // is still waiting.
            fetchFirebaseStatusesAsync();
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        if (event.type != RenderGameOverlayEvent.ElementType.TEXT) return;
        Minecraft mc = Minecraft.func_71410_x();
        // GuiMoveHud draws its own preview through renderHudText, so drawing here too would show
        // it twice.
        if (mc.field_71462_r instanceof GuiMoveHud) return;
        if (!hudEnabled) return;

        // A stopped player still sets isPlaying true with placeholder text, so this hides the HUD
        // only before the first poll or when all strings are empty.
        if (isPlaying && (!artist.isEmpty() || !title.isEmpty() || !line.isEmpty())) {
            ScaledResolution sr = new ScaledResolution(mc);
            renderHudText(sr, artist, title, line);
        }
    }

    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        EntityPlayer player = event.entityPlayer;
        if (player == null || player.func_82150_aj()) return;

        String playerName = player.func_70005_c_();
        FirebasePlayerStatus status = firebasePlayerMap.get(playerName);
        // Upload keys keep their letter case, so the lowercase lookup only finds entries stored in
        // lowercase.
        if (status == null) {
            status = firebasePlayerMap.get(playerName.toLowerCase());
        }
        if (status == null || !status.isPlaying) return;
        if ((status.artist == null || status.artist.trim().isEmpty()) &&
            (status.title == null || status.title.trim().isEmpty())) return;

        Minecraft mc = Minecraft.func_71410_x();
        RenderManager renderManager = mc.func_175598_ae();
        FontRenderer fontRenderer = renderManager.func_78716_a();

        // Starts 0.95 above field_70131_O from the render origin, and 0.25 lower when
        // func_70093_af is true.
        double yOffset = player.field_70131_O + 0.95;
        if (player.func_70093_af()) {
            yOffset -= 0.25;
        }

        // With artist "A" and title "B" the label is "§a♫ §fA - B §a♫": green notes, white text. A
        // blank artist drops the "A - " part.
        String artistStr = (status.artist != null && !status.artist.trim().isEmpty()) ? status.artist + " - " : "";
        String trackText = "§a♫ §f" + artistStr + status.title + " §a♫";

        // Half the text width in font pixels; drawing from -halfWidth centres the label on the
        // player.
        int halfWidth = fontRenderer.func_78256_a(trackText) / 2;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(event.x, event.y + yOffset, event.z);
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(-renderManager.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(renderManager.field_78732_j, 1.0F, 0.0F, 0.0F);

        float scale = 0.025F;
        // The negative X and Y scale flips the quad so text reads upright in world space. At 0.025
        // a 9-pixel line is about 0.22 blocks tall.
        GlStateManager.func_179152_a(-scale, -scale, scale);
        GlStateManager.func_179140_f();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179097_i();
        GlStateManager.func_179147_l();
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, for ordinary alpha blending of
        // the translucent backdrop. 1 and 0 are GL_ONE and GL_ZERO for the alpha channel.
        GlStateManager.func_179120_a(770, 771, 1, 0);

        // The backdrop reaches 2 pixels past the text on each side and spans -1 to 9 vertically.
        // Alpha 0x66 is 102 of 255, about 40 percent.
        Gui.func_73734_a(-halfWidth - 2, -1, halfWidth + 2, 9, 0x66000000);
        fontRenderer.func_78276_b(trackText, -halfWidth, 0, 0xFFFFFF);

        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        // Resets the colour to white after the state calls so later draws are not tinted.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    /**
     * Resolves a text colour index to ARGB. While the rainbow easter egg is active, every element
     * ignores its index and cycles hue instead.
     */
    public static int getColorFor(int colorIdx, int customHex) {
        if (isRickrollActive()) {
            // The hue completes a cycle every 2000 ms; at 500 ms into a cycle it is 0.25, at full
            // saturation and brightness.
            float hue = (System.currentTimeMillis() % 2000L) / 2000.0f;
            return Color.HSBtoRGB(hue, 1.0f, 1.0f);
        }
        // The last index is the HEX choice, returned as parsed with whatever alpha it holds.
        if (colorIdx == COLOR_NAMES.length - 1) return customHex;
        if (COLOR_VALUES[colorIdx] == 0) return 0x00000000;
        int color = COLOR_VALUES[colorIdx];
        // Table values carry no alpha, so full opacity is added: index 2, 0xFFAA00, becomes
        // 0xFFFFAA00.
        if ((color & 0xFF000000) == 0) color |= 0xFF000000;
        return color;
    }

    /**
     * Background colours get defaultAlpha instead of full opacity: index 8, 0x141418, with 240
     * gives 0xF0141418. HEX and transparent choices behave as in getColorFor, without the rainbow.
     */
    public static int getBgColorFor(int colorIdx, int customHex, int defaultAlpha) {
        if (colorIdx == COLOR_NAMES.length - 1) return customHex;
        if (COLOR_VALUES[colorIdx] == 0) return 0x00000000;
        int rgb = COLOR_VALUES[colorIdx];
        return (defaultAlpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Derives a border that contrasts with the background, keeping its alpha, so a transparent
     * background also gets no border.
     */
    public static int getBorderColorFromBg(int bgColor) {
        int a = (bgColor >> 24) & 0xFF;
        if (a == 0) return 0x00000000;
        int r = (bgColor >> 16) & 0xFF;
        int g = (bgColor >> 8) & 0xFF;
        int b = bgColor & 0xFF;
        // Weighted with the Rec. 601 luma factors. For 0xF0141418, r 20, g 20 and b 24 give about
        // 20.5, under 128, so each channel becomes channel*1.35+25: 0xF0343439. A white 0xEEFFFFFF
        // is darkened to 75 percent: 0xEEBFBFBF.
        double brightness = r * 0.299 + g * 0.587 + b * 0.114;
        if (brightness > 128) {
            r = Math.max(0, (int) (r * 0.75));
            g = Math.max(0, (int) (g * 0.75));
            b = Math.max(0, (int) (b * 0.75));
        } else {
            r = Math.min(255, (int) (r * 1.35) + 25);
            g = Math.min(255, (int) (g * 1.35) + 25);
            b = Math.min(255, (int) (b * 1.35) + 25);
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * While playing, extrapolates from the last poll by elapsed wall time, capped at durationSec
     * when it is known. Polled 10.0 s, 1.5 s ago, gives 11.5.
     */
    public static double getCurrentPositionSec() {
        if (isPlaying && lastPosUpdateTime != 0) {
            double elapsed = (System.currentTimeMillis() - lastPosUpdateTime) / 1000.0;
            double current = positionSec + elapsed;
            if (durationSec > 0) {
                current = Math.min(current, durationSec);
            }
            // The smoothed value moves forward freely but backward only by more than 2 s. If it
            // shows 11.6 and a poll yields 11.4, it holds 11.6 until real time passes it; a seek
            // back to 3.0 jumps at once.
            if (current >= smoothPositionSec || Math.abs(current - smoothPositionSec) > 2.0) {
                smoothPositionSec = current;
            }
            return smoothPositionSec;
        } else {
            // Paused or never updated: the reported position is used as is and also becomes the
            // smoothing baseline.
            smoothPositionSec = positionSec;
            return positionSec;
        }
    }

    /**
     * 125.7 gives m 2 and s 5, so "2:05". Negative input shows "0:00". Minutes do not wrap into
     * hours: 3725 gives "62:05".
     */
    public static String formatTime(double seconds) {
        if (seconds < 0) seconds = 0;
        int m = (int) (seconds / 60);
        int s = (int) (seconds % 60);
        return String.format("%d:%02d", m, s);
    }

    /**
     * Cuts text to fit maxWidth pixels, measured with the client font, and adds "..." when
     * anything was cut.
     */
    public static String trimToWidth(String text, int maxWidth) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71466_p.func_78256_a(text) <= maxWidth) return text;
        String dots = "...";
        int dotsWidth = mc.field_71466_p.func_78256_a(dots);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each prefix is measured together with the dots, so the kept part plus "..." still
            // fits maxWidth.
            if (mc.field_71466_p.func_78256_a(sb.toString() + c) + dotsWidth > maxWidth) {
                return sb.toString() + dots;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * For text wider than the limit, returns a window that scrolls over time; text that fits comes
     * back unchanged.
     */
    public static String getMarqueeText(String text, int maxPixelWidth) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71466_p.func_78256_a(text) <= maxPixelWidth) return text;
        String padded = text + "   •   ";
        int loopLen = padded.length();
        // The offset moves one character every 250 ms and wraps after loopLen. A 20-character
        // title plus the 7-character separator loops every 27 steps, 6.75 s.
        int offset = (int)((System.currentTimeMillis() / 250) % loopLen);
        // Doubling leaves a full loop of text after any offset, so the window never runs short at
        // the wrap point.
        String doubled = padded + padded;
        String substring = doubled.substring(offset);
        StringBuilder sb = new StringBuilder();
        for (char c : substring.toCharArray()) {
            // Stops at the first character that would overflow; unlike trimToWidth, no dots are
            // added.
            if (mc.field_71466_p.func_78256_a(sb.toString() + c) > maxPixelWidth) break;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Greedy word wrap by character count, with limit 10: "one two three four" gives "one two",
     * since adding " three" would make 13, then "three four", exactly 10. null or empty text gives
     * an empty list.
     */
    public static List<String> wrapTextByCharLimit(String text, int maxChars) {
        List<String> result = new ArrayList<>();
        if (text == null || text.isEmpty()) return result;
        // Splits on single spaces. A word longer than maxChars gets its own line unbroken, and
        // runs of spaces leave empty words that add a space.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            if (currentLine.length() == 0) {
                currentLine.append(word);
            } else if (currentLine.length() + 1 + word.length() <= maxChars) {
                currentLine.append(" ").append(word);
            } else {
                result.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            }
        }
        if (currentLine.length() > 0) {
            result.add(currentLine.toString());
        }
        return result;
    }

    /**
     * Draws a rounded rectangle row by row: each row is inset by rx so its ends follow a circle of
     * the given radius.
     */
    public static void drawRoundedRect(int x, int y, int width, int height, int radius, int bgColor, int borderColor) {
        // Both colours fully transparent means nothing to draw.
        if ((bgColor >> 24 & 0xFF) == 0 && (borderColor >> 24 & 0xFF) == 0) return;
        // Radius 0 or less draws a plain filled rectangle and skips the border entirely.
        if (radius <= 0) {
            if ((bgColor >> 24 & 0xFF) != 0) {
                Gui.func_73734_a(x, y, x + width, y + height, bgColor);
            }
            return;
        }
        int x2 = x + width;
        int y2 = y + height;
        for (int i = 0; i < height; i++) {
            int lineY = y + i;
            int rx = 0;
            if (i < radius) {
                // Top rows: dy falls from radius toward 1. With radius 10, row 0 gives rx 10, row
                // 5 gives 10 - sqrt(75) ≈ 1.34, rounded to 1, and row 9 gives rx 0.
                int dy = radius - i;
                rx = (int) Math.round(radius - Math.sqrt(radius * radius - dy * dy));
            } else if (i >= height - radius) {
                // Bottom rows mirror the top. With height 52 and radius 10, row 42 gets dy 1 (rx
                // 0) and row 51 gets dy 10 (rx 10).
                int dy = i - (height - radius - 1);
                rx = (int) Math.round(radius - Math.sqrt(radius * radius - dy * dy));
            }
            // A row is filled only when its inset leaves positive width.
            if (x + rx < x2 - rx && (bgColor >> 24 & 0xFF) != 0) {
                Gui.func_73734_a(x + rx, lineY, x2 - rx, lineY + 1, bgColor);
            }
            if ((borderColor >> 24 & 0xFF) != 0) {
                // Top and bottom rows are bordered across their full width. Other rows get one
                // pixel at each inset end, which traces the curved corners.
                if (i == 0 || i == height - 1) {
                    Gui.func_73734_a(x + rx, lineY, x2 - rx, lineY + 1, borderColor);
                } else {
                    Gui.func_73734_a(x + rx, lineY, x + rx + 1, lineY + 1, borderColor);
                    Gui.func_73734_a(x2 - rx - 1, lineY, x2 - rx, lineY + 1, borderColor);
                }
            }
        }
    }

    /**
     * Case-insensitive match of the shown artist or title against fixed phrases. It makes
     * getColorFor return rainbow colours.
     */
    public static boolean isRickrollActive() {
        if (easterEggsDisabled) return false;
        return artist.toLowerCase().contains("rick astley") || 
               title.toLowerCase().contains("never gonna give you up");
    }

    /**
     * Needs both a fixed artist phrase and a fixed title phrase. renderHudText then replaces the
     * whole HUD with a two-line message.
     */
    public static boolean isPachPachActive() {
        if (easterEggsDisabled) return false;
        return artist.toLowerCase().contains("majki") && 
               title.toLowerCase().contains("pach pach");
    }

    /**
     * True when the local player's name matches a fixed name ignoring case. It is also true when
     * func_82837_s is true for the item from func_70694_bm and that item's func_82833_r matches
     * the same name. renderHudText then turns the HUD upside down.
     */
    public static boolean isDinnerboneActive() {
        if (easterEggsDisabled) return false;
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer p = mc.field_71439_g;
        if (p == null) return false;
        if ("Dinnerbone".equalsIgnoreCase(p.func_70005_c_())) return true;
        ItemStack heldItem = p.func_70694_bm();
        if (heldItem != null && heldItem.func_82837_s()) {
            return "Dinnerbone".equalsIgnoreCase(heldItem.func_82833_r());
        }
        return false;
    }

    /**
     * Binds the bundled texture when easter eggs are on and the title contains a fixed word,
     * otherwise the downloaded cover. false means neither exists, and the caller draws a grey
     * square.
     */
    public static boolean bindActiveCover(Minecraft mc) {
        if (!easterEggsDisabled && title.toLowerCase().contains("barka")) {
            mc.func_110434_K().func_110577_a(KREMOWKA_TEX);
            return true;
        }
        if (coverResourceLocation != null) {
            mc.func_110434_K().func_110577_a(coverResourceLocation);
            return true;
        }
        return false;
    }

    /**
     * Entry point for every HUD layout, used by the overlay and by the GuiMoveHud preview. The
     * flip and the message override are applied here so each style gets them alike.
     */
    public static void renderHudText(ScaledResolution sr, String curArtist, String curTitle, String curLine) {
        boolean dinnerbone = isDinnerboneActive();
        if (dinnerbone) {
            float scale = textScale;
            // Default anchor: horizontal centre of the scaled screen, 79 pixels above its bottom.
            int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
            int anchorY = customY == -1 ? sr.func_78328_b() - 79 : customY;
            // The HUD is rotated about a point 24*scale below the anchor, so it flips in place
            // roughly around its middle.
            int centerY = anchorY + (int)(24.0f * scale);

            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(anchorX, centerY, 0.0F);
            // Translate to the pivot, rotate 180 degrees about Z, then translate back, so the
            // rotation is about the pivot instead of the screen origin.
            GlStateManager.func_179114_b(180.0F, 0.0F, 0.0F, 1.0F);
            GlStateManager.func_179109_b(-anchorX, -centerY, 0.0F);
        }

        if (isPachPachActive()) {
            Minecraft mc = Minecraft.func_71410_x();
            float scale = textScale;
            int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
            int anchorY = customY == -1 ? sr.func_78328_b() - 79 : customY;

            String l1 = "Wypierdalaj z tym";
            String l2 = "pach pach kurwa mać";

            GlStateManager.func_179094_E();
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            
            int w1 = mc.field_71466_p.func_78256_a(l1);
            int w2 = mc.field_71466_p.func_78256_a(l2);
            
            // Positions are divided by scale because they are given inside the scaled space set
            // just above. With scale 1.25, anchorX 400 and width 100, x is 320 - 50 = 270, which
            // is 337.5 on screen.
            int x1 = (int)(anchorX / scale - w1 / 2.0f);
            int x2 = (int)(anchorX / scale - w2 / 2.0f);
            int y1 = (int)(anchorY / scale);
            int y2 = y1 + 10;

            mc.field_71466_p.func_175063_a(l1, x1, y1, 0xFF5555);
            mc.field_71466_p.func_175063_a(l2, x2, y2, 0xFF5555);
            
            GlStateManager.func_179121_F();
            // The early return must also close the flip opened above, or the transform stack would
            // stay one level deep.
            if (dinnerbone) GlStateManager.func_179121_F();
            return;
        }

        if (hudStyle == 1) {
            renderModernHudText(sr, curArtist, curTitle, curLine);
        } else if (hudStyle == 2) {
            renderIslandHudText(sr, curArtist, curTitle, curLine);
        } else if (hudStyle == 3) {
            renderPlayerHudText(sr, curArtist, curTitle);
        } else {
            renderClassicHudText(sr, curArtist, curTitle, curLine);
        }

        // Closes the flip opened at the top of this method.
        if (dinnerbone) {
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Classic style: an optional cover above the anchor, then a header line and wrapped lyric
     * lines stacked downward from it, each aligned on its own.
     */
    private static void renderClassicHudText(ScaledResolution sr, String curArtist, String curTitle, String curLine) {
        Minecraft mc = Minecraft.func_71410_x();
        float scale = textScale;
        boolean hasArtist = !curArtist.isEmpty();
        boolean hasTitle = !curTitle.isEmpty();

        int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
        int currentY = customY == -1 ? sr.func_78328_b() - 79 : customY;

        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        if (showCover) {
            // At scale 1 the cover is 32 pixels square, its bottom 4 pixels above the first text
            // line.
            int coverSize = (int) (32.0f * scale);
            int spacing = (int) (4.0f * scale);
            int coverX;
            if (alignmentMode == 1) {
                coverX = anchorX;
            } else if (alignmentMode == 2) {
                coverX = anchorX - coverSize;
            } else {
                coverX = anchorX - coverSize / 2;
            }
            int coverY = currentY - coverSize - spacing;
            if (bindActiveCover(mc)) {
                GlStateManager.func_179147_l();
                GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                Gui.func_146110_a(coverX, coverY, 0.0f, 0.0f, coverSize, coverSize, coverSize, coverSize);
            } else {
                Gui.func_73734_a(coverX, coverY, coverX + coverSize, coverY + coverSize, 0xFF555555);
            }
        }

        if (displayMode == 0 || displayMode == 3 || displayMode == 1) {
            String notePrefix = " ♫ ";
            String noteSuffix = " ♫ ";
            int wNotePre = mc.field_71466_p.func_78256_a(notePrefix);
            int wNotePost = mc.field_71466_p.func_78256_a(noteSuffix);
            int wArtist = mc.field_71466_p.func_78256_a(curArtist);
            int wSep = mc.field_71466_p.func_78256_a(" - ");
            int wTitle = mc.field_71466_p.func_78256_a(curTitle);

            // The header width is summed before drawing, because right and centre alignment need
            // it to find the start X.
            int line1UnscaledWidth = 0;
            if (displayMode == 0 || displayMode == 3) {
                if (hasArtist || hasTitle) {
                    line1UnscaledWidth += wNotePre + wNotePost;
                }
                if (hasArtist) line1UnscaledWidth += wArtist;
                if (hasArtist && hasTitle) line1UnscaledWidth += wSep;
                if (hasTitle) line1UnscaledWidth += wTitle;
            } else if (displayMode == 1) {
                if (hasTitle) line1UnscaledWidth += wNotePre + wTitle + wNotePost;
            }

            if (line1UnscaledWidth > 0) {
                // Widths are measured unscaled and then scaled, since the text is drawn inside a
                // scale transform.
                int line1ScaledWidth = (int) (line1UnscaledWidth * scale);
                int line1X;
                if (alignmentMode == 1) {
                    line1X = anchorX;
                } else if (alignmentMode == 2) {
                    line1X = anchorX - line1ScaledWidth;
                } else {
                    line1X = anchorX - line1ScaledWidth / 2;
                }
                GlStateManager.func_179094_E();
                // Translate first, then scale, so drawing at 0,0 lands at line1X and only the
                // glyphs are scaled.
                GlStateManager.func_179109_b(line1X, currentY, 0.0F);
                GlStateManager.func_179152_a(scale, scale, 1.0F);

                int curX = 0;
                int noteColor = getColorFor(noteColorIdx, customNoteHex);
                // The note colour is reused for both notes and the " - " separator.
                mc.field_71466_p.func_175063_a(notePrefix, curX, 0.0F, noteColor);
                curX += wNotePre;

                if (displayMode == 0 || displayMode == 3) {
                    if (hasArtist) {
                        mc.field_71466_p.func_175063_a(curArtist, curX, 0.0F, getColorFor(artistColorIdx, customArtistHex));
                        curX += wArtist;
                    }
                    if (hasArtist && hasTitle) {
                        mc.field_71466_p.func_175063_a(" - ", curX, 0.0F, noteColor);
                        curX += wSep;
                    }
                    if (hasTitle) {
                        mc.field_71466_p.func_175063_a(curTitle, curX, 0.0F, getColorFor(titleColorIdx, customTitleHex));
                        curX += wTitle;
                    }
                } else if (displayMode == 1) {
                    if (hasTitle) {
                        mc.field_71466_p.func_175063_a(curTitle, curX, 0.0F, getColorFor(titleColorIdx, customTitleHex));
                        curX += wTitle;
                    }
                }

                mc.field_71466_p.func_175063_a(noteSuffix, curX, 0.0F, noteColor);
                GlStateManager.func_179121_F();
                // Each line takes 11*scale pixels.
                currentY += (int)(11.0f * scale);
            }
        }

        if ((displayMode == 0 || displayMode == 1 || displayMode == 2) && !curLine.isEmpty()) {
            // Lyric lines wrap at 50 characters, not at a pixel width, so their width varies with
            // the font and scale.
            List<String> wrappedLines = wrapTextByCharLimit(curLine, 50);
            for (String subLine : wrappedLines) {
                int subLineWidth = mc.field_71466_p.func_78256_a(subLine);
                int subLineScaledWidth = (int) (subLineWidth * scale);
                int lineX;
                if (alignmentMode == 1) {
                    lineX = anchorX;
                } else if (alignmentMode == 2) {
                    lineX = anchorX - subLineScaledWidth;
                } else {
                    lineX = anchorX - subLineScaledWidth / 2;
                }
                GlStateManager.func_179094_E();
                GlStateManager.func_179109_b(lineX, currentY, 0.0F);
                GlStateManager.func_179152_a(scale, scale, 1.0F);
                mc.field_71466_p.func_175063_a(subLine, 0.0F, 0.0F, getColorFor(lineColorIdx, customLineHex));
                GlStateManager.func_179121_F();
                currentY += (int)(11.0f * scale);
            }
        }
    }

    /**
     * Modern style: a fixed 220 by 48 card (times scale) with a straight border, optional cover on
     * the left, a scrolling header and up to two lyric lines.
     */
    private static void renderModernHudText(ScaledResolution sr, String curArtist, String curTitle, String curLine) {
        Minecraft mc = Minecraft.func_71410_x();
        float scale = textScale;

        int cardWidth = (int) (220.0f * scale);
        int cardHeight = (int) (48.0f * scale);
        int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
        int anchorY = customY == -1 ? sr.func_78328_b() - 79 : customY;

        int cardX;
        if (alignmentMode == 1) {
            cardX = anchorX;
        } else if (alignmentMode == 2) {
            cardX = anchorX - cardWidth;
        } else {
            cardX = anchorX - cardWidth / 2;
        }
        int cardY = anchorY;

        int padding = (int) (6.0f * scale);
        // With covers off the size is 0, so contentX below moves only by padding.
        int coverSize = showCover ? (int) (36.0f * scale) : 0;
        int coverSpacing = (showCover && coverSize > 0) ? (int) (6.0f * scale) : 0;

        GlStateManager.func_179147_l();
        int bgColor = getBgColorFor(bgModernColorIdx, customBgModernHex, 240);
        int borderColor = getBorderColorFromBg(bgColor);

        // A 0x40-alpha frame 1 pixel larger than the card is drawn first, so the card covers it
        // except along the edges.
        if ((bgColor >> 24 & 0xFF) != 0) {
            int shadowColor = 0x40000000;
            Gui.func_73734_a(cardX - 1, cardY - 1, cardX + cardWidth + 1, cardY + cardHeight + 1, shadowColor);
            Gui.func_73734_a(cardX, cardY, cardX + cardWidth, cardY + cardHeight, bgColor);
        }

        // Four 1-pixel strips drawn along the card's inner edge.
        if ((borderColor >> 24 & 0xFF) != 0) {
            Gui.func_73734_a(cardX, cardY, cardX + cardWidth, cardY + 1, borderColor);
            Gui.func_73734_a(cardX, cardY + cardHeight - 1, cardX + cardWidth, cardY + cardHeight, borderColor);
            Gui.func_73734_a(cardX, cardY, cardX + 1, cardY + cardHeight, borderColor);
            Gui.func_73734_a(cardX + cardWidth - 1, cardY, cardX + cardWidth, cardY + cardHeight, borderColor);
        }

        int contentX = cardX + padding;
        if (showCover) {
            int coverY = cardY + (cardHeight - coverSize) / 2;
            if (bindActiveCover(mc)) {
                GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                Gui.func_146110_a(contentX, coverY, 0.0f, 0.0f, coverSize, coverSize, coverSize, coverSize);
            } else {
                Gui.func_73734_a(contentX, coverY, contentX + coverSize, coverY + coverSize, 0xFF555555);
            }
            contentX += coverSize + coverSpacing;
        }

        // Text width in unscaled font pixels. At scale 0.75 the card is 165 wide, padding 4, cover
        // 27 and spacing 4, so contentX is cardX+35. That leaves (165-4-35)/0.75 = 168.
        int maxTextWidthUnscaled = (int) ((cardX + cardWidth - padding - contentX) / scale);
        List<String> lineList = new ArrayList<>();
        if ((displayMode == 0 || displayMode == 1 || displayMode == 2) && !curLine.isEmpty()) {
            // func_78271_c splits the lyric to the width. Only two lines are kept, and the second
            // gets dots when more would follow.
            List<String> wrapped = mc.field_71466_p.func_78271_c(curLine, maxTextWidthUnscaled);
            if (!wrapped.isEmpty()) {
                lineList.add(wrapped.get(0));
                if (wrapped.size() > 1) {
                    String line2 = wrapped.get(1);
                    if (wrapped.size() > 2) {
                        line2 = trimToWidth(line2, maxTextWidthUnscaled);
                    }
                    lineList.add(line2);
                }
            }
        }

        // Modes 0, 1 and 3 have a header, as in the classic style.
        boolean hasHeader = (displayMode == 0 || displayMode == 3 || displayMode == 1);
        int totalLines = (hasHeader ? 1 : 0) + lineList.size();
        // With no text the card and cover are already drawn, so an empty card stays on screen.
        if (totalLines == 0) return;

        int lineHeight = (int) (10.0f * scale);
        int totalTextHeight = totalLines * lineHeight;
        // Centres the text block vertically. Three 10-pixel lines at scale 1 give (48-30)/2 = 9
        // from the card top.
        int currentY = cardY + (cardHeight - totalTextHeight) / 2;

        if (hasHeader) {
            String fullHeaderStr = "";
            if (displayMode == 0 || displayMode == 3) {
                if (!curArtist.isEmpty() && !curTitle.isEmpty()) {
                    fullHeaderStr = curArtist + " - " + curTitle;
                } else {
                    fullHeaderStr = curArtist + curTitle;
                }
            } else if (displayMode == 1) {
                fullHeaderStr = curTitle;
            }
            String marqueeHeader = getMarqueeText(fullHeaderStr, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            // The whole header, artist included, uses the title colour.
            mc.field_71466_p.func_175063_a(marqueeHeader, 0.0F, 0.0F, getColorFor(titleColorIdx, customTitleHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }

        for (String lineStr : lineList) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(lineStr, 0.0F, 0.0F, getColorFor(lineColorIdx, customLineHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }
    }

    /**
     * Island style: a 210 by 52 card with rounded corners and an outlined cover, then title,
     * artist and lyric each on one line.
     */
    private static void renderIslandHudText(ScaledResolution sr, String curArtist, String curTitle, String curLine) {
        Minecraft mc = Minecraft.func_71410_x();
        float scale = textScale;

        int cardWidth = (int) (210.0f * scale);
        int cardHeight = (int) (52.0f * scale);
        int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
        int anchorY = customY == -1 ? sr.func_78328_b() - 79 : customY;

        int cardX;
        if (alignmentMode == 1) {
            cardX = anchorX;
        } else if (alignmentMode == 2) {
            cardX = anchorX - cardWidth;
        } else {
            cardX = anchorX - cardWidth / 2;
        }
        int cardY = anchorY;

        int padding = (int) (8.0f * scale);
        int coverSize = showCover ? (int) (38.0f * scale) : 0;
        int coverSpacing = (showCover && coverSize > 0) ? (int) (8.0f * scale) : 0;

        GlStateManager.func_179147_l();
        int bgColor = getBgColorFor(bgIslandColorIdx, customBgIslandHex, 238);
        int borderColor = getBorderColorFromBg(bgColor);

        int cornerRadius = (int) (10.0f * scale);
        // Corner radius 10*scale, passed to drawRoundedRect.
        drawRoundedRect(cardX, cardY, cardWidth, cardHeight, cornerRadius, bgColor, borderColor);

        int contentX = cardX + padding;
        if (showCover) {
            int coverX = contentX;
            int coverY = cardY + (cardHeight - coverSize) / 2;

            // A 1-pixel frame in the border colour is drawn behind the cover and shows around its
            // edges.
            if ((borderColor >> 24 & 0xFF) != 0) {
                Gui.func_73734_a(coverX - 1, coverY - 1, coverX + coverSize + 1, coverY + coverSize + 1, borderColor);
            }

            if (bindActiveCover(mc)) {
                GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                Gui.func_146110_a(coverX, coverY, 0.0f, 0.0f, coverSize, coverSize, coverSize, coverSize);
            } else {
                Gui.func_73734_a(coverX, coverY, coverX + coverSize, coverY + coverSize, 0xFF555555);
            }
            contentX += coverSize + coverSpacing;
        }

        int maxTextWidthUnscaled = (int) ((cardX + cardWidth - padding - contentX) / scale);
        // A floor of 10 keeps the marquee and trimming working when a tiny scale leaves almost no
        // room.
        if (maxTextWidthUnscaled < 10) maxTextWidthUnscaled = 10;

        boolean showTitle = (displayMode == 0 || displayMode == 3 || displayMode == 1) && !curTitle.isEmpty();
        boolean showArtist = (displayMode == 0 || displayMode == 3) && !curArtist.isEmpty();
        String lineText = "";
        if (displayMode == 0 || displayMode == 1 || displayMode == 2) {
            if (!curLine.isEmpty()) {
                lineText = curLine;
            }
        }

        // Up to three lines; with none, only the card and cover are drawn.
        int totalLines = (showTitle ? 1 : 0) + (showArtist ? 1 : 0) + (!lineText.isEmpty() ? 1 : 0);
        if (totalLines == 0) return;

        int lineHeight = (int) (11.0f * scale);
        int totalTextHeight = totalLines * lineHeight;
        // Three 11-pixel lines at scale 1 give (52-33)/2 = 9 from the card top.
        int currentY = cardY + (cardHeight - totalTextHeight) / 2;

        if (showTitle) {
            // Only the title scrolls; artist and lyric are cut with dots.
            String titleText = getMarqueeText(curTitle, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(titleText, 0.0F, 0.0F, getColorFor(titleColorIdx, customTitleHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }

        if (showArtist) {
            String artistText = trimToWidth(curArtist, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(artistText, 0.0F, 0.0F, getColorFor(artistColorIdx, customArtistHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }

        if (!lineText.isEmpty()) {
            String lyricText = trimToWidth(lineText, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(lyricText, 0.0F, 0.0F, getColorFor(lineColorIdx, customLineHex));
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Player style: the Island card, using the Island background settings, with title and artist
     * both scrolling above a time row with a progress bar.
     */
    private static void renderPlayerHudText(ScaledResolution sr, String curArtist, String curTitle) {
        Minecraft mc = Minecraft.func_71410_x();
        float scale = textScale;

        int cardWidth = (int) (220.0f * scale);
        int cardHeight = (int) (52.0f * scale);
        int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
        int anchorY = customY == -1 ? sr.func_78328_b() - 79 : customY;

        int cardX;
        if (alignmentMode == 1) {
            cardX = anchorX;
        } else if (alignmentMode == 2) {
            cardX = anchorX - cardWidth;
        } else {
            cardX = anchorX - cardWidth / 2;
        }
        int cardY = anchorY;

        int padding = (int) (8.0f * scale);
        int coverSize = showCover ? (int) (38.0f * scale) : 0;
        int coverSpacing = (showCover && coverSize > 0) ? (int) (8.0f * scale) : 0;

        GlStateManager.func_179147_l();
        int bgColor = getBgColorFor(bgIslandColorIdx, customBgIslandHex, 238);
        int borderColor = getBorderColorFromBg(bgColor);

        int cornerRadius = (int) (10.0f * scale);
        drawRoundedRect(cardX, cardY, cardWidth, cardHeight, cornerRadius, bgColor, borderColor);

        int contentX = cardX + padding;
        if (showCover) {
            int coverX = contentX;
            int coverY = cardY + (cardHeight - coverSize) / 2;

            if ((borderColor >> 24 & 0xFF) != 0) {
                Gui.func_73734_a(coverX - 1, coverY - 1, coverX + coverSize + 1, coverY + coverSize + 1, borderColor);
            }

            if (bindActiveCover(mc)) {
                GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                Gui.func_146110_a(coverX, coverY, 0.0f, 0.0f, coverSize, coverSize, coverSize, coverSize);
            } else {
                Gui.func_73734_a(coverX, coverY, coverX + coverSize, coverY + coverSize, 0xFF555555);
            }
            contentX += coverSize + coverSpacing;
        }

        int maxTextWidthUnscaled = (int) ((cardX + cardWidth - padding - contentX) / scale);
        if (maxTextWidthUnscaled < 10) maxTextWidthUnscaled = 10;

        boolean showTitle = !curTitle.isEmpty();
        boolean showArtist = !curArtist.isEmpty();
        // The time row is always counted, so a track with no title or artist still shows the bar
        // in the vertical centre.
        int totalLines = (showTitle ? 1 : 0) + (showArtist ? 1 : 0) + 1;

        int lineHeight = (int) (11.0f * scale);
        int totalTextHeight = totalLines * lineHeight;
        int currentY = cardY + (cardHeight - totalTextHeight) / 2;

        if (showTitle) {
            String titleText = getMarqueeText(curTitle, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(titleText, 0.0F, 0.0F, getColorFor(titleColorIdx, customTitleHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }

        if (showArtist) {
            String artistText = getMarqueeText(curArtist, maxTextWidthUnscaled);
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(contentX, currentY, 0.0F);
            GlStateManager.func_179152_a(scale, scale, 1.0F);
            mc.field_71466_p.func_175063_a(artistText, 0.0F, 0.0F, getColorFor(artistColorIdx, customArtistHex));
            GlStateManager.func_179121_F();
            currentY += lineHeight;
        }

        // Read once, so the left time label and the bar fill agree within a frame.
        double currentPosSec = getCurrentPositionSec();
        String posStr = formatTime(currentPosSec);
        String durStr = formatTime(durationSec);
        int posWidth = mc.field_71466_p.func_78256_a(posStr);
        int durWidth = mc.field_71466_p.func_78256_a(durStr);
        int spacing = 5;
        // The bar fills the space between the two time labels, with 5 unscaled pixels on each
        // side.
        int barWidthUnscaled = maxTextWidthUnscaled - posWidth - durWidth - spacing * 2;

        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(contentX, currentY, 0.0F);
        GlStateManager.func_179152_a(scale, scale, 1.0F);

        int textColor = getColorFor(lineColorIdx, customLineHex);
        mc.field_71466_p.func_175063_a(posStr, 0, 0.0F, textColor);

        // Too narrow a bar is skipped, but both time labels are still drawn.
        if (barWidthUnscaled > 10) {
            int barX = posWidth + spacing;
            int barY = 3;
            int barHeight = 3;
            // Clamped to 0..1. Position 90 of duration 180 fills half the bar, and an unknown
            // duration fills nothing.
            double progress = durationSec > 0 ? Math.min(1.0, Math.max(0.0, currentPosSec / durationSec)) : 0.0;
            int filledWidth = (int) (barWidthUnscaled * progress);
            int barFillColor = getColorFor(noteColorIdx, customNoteHex);
            // Gives opaque alpha to a non-zero colour with zero alpha, as an eight-digit custom
            // hex "00FFAA00" yields, turning it into 0xFFFFAA00.
            if ((barFillColor & 0xFF000000) == 0 && barFillColor != 0) {
                barFillColor |= 0xFF000000;
            }
            // The track is translucent white (alpha 0x55) under the fill.
            Gui.func_73734_a(barX, barY, barX + barWidthUnscaled, barY + barHeight, 0x55FFFFFF);
            if (filledWidth > 0 && (barFillColor >> 24 & 0xFF) != 0) {
                Gui.func_73734_a(barX, barY, barX + filledWidth, barY + barHeight, barFillColor);
            }
        }

        // The duration is right-aligned to the end of the text area.
        mc.field_71466_p.func_175063_a(durStr, maxTextWidthUnscaled - durWidth, 0.0F, textColor);
        GlStateManager.func_179121_F();
    }

    /**
     * Used when the endpoint is unreachable, answers non-200 or sends null JSON. isPlaying stays
     * true so the HUD shows this message instead of hiding.
     */
    private static void setNoAppFallback() {
        isPlaying = true;
        artist = "";
        title = "Brak zainstalowanej/włączonej aplikacji";
        line = "";
        coverUrl = "";
        coverResourceLocation = null;
        loadedCoverUrl = "";
        positionSec = 0.0;
        durationSec = 0.0;
        remainingSec = 0.0;
    }

    /**
     * Submits one poll to the worker; the caller returns at once.
     */
    private void fetchNowPlayingAsync() {
        // Returns without queuing when a poll is already outstanding.
        if (!isFetching.compareAndSet(false, true)) return;

        executor.submit(() -> {
            // What the finally block uploads. The defaults, empty strings and not playing, are
            // what a failed poll reports.
            String rawArtistToSend = "", rawTitleToSend = "";
            boolean isPlayingToSend = false;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(API_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // One-second timeouts, so a missing endpoint reaches the fallback quickly and does
                // not hold up the queue for long.
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(1000);

                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        // Gson fills NowPlayingResponse by field name. Absent strings stay null
                        // and absent numbers stay 0.
                        NowPlayingResponse data = gson.fromJson(reader, NowPlayingResponse.class);
                        if (data != null) {
                            if (data.is_playing) {
                                isPlaying = true;
                                String rawArtist = (data.artist != null) ? data.artist : "";
                                String rawTitle = (data.track != null) ? data.track : "";
                                String rawLine = (data.line != null) ? data.line : "";

                                rawArtistToSend = rawArtist;
                                rawTitleToSend = rawTitle;
                                isPlayingToSend = true;

                                String processedArtist = rawArtist;
                                String processedTitle = rawTitle;
                                String processedLine = rawLine;

                                // Substitutions change only what is shown. The upload values were
                                // taken from the raw strings before this block.
                                if (!easterEggsDisabled) {
                                    // Zamiana słów w wykonawcy
                                    processedArtist = rawArtist.replaceAll("(?i)okekel", "okecwel")
                                                               .replaceAll("(?i)palion", "gejlon x sperma")
                                                               .replaceAll("(?i)kukon", "Kukuś :3")
                                                               .replaceAll("(?i)petito", "Pedigree");

                                    // Zamiana słów w tytule (tylko konkretne)
                                    processedTitle = rawTitle.replaceAll("(?i)terapeuta", "Nie ma psychologa")
                                                            .replaceAll("(?i)czarne subaru", "Pomarańczowy Ford");

                                    // Tested on the raw strings, so earlier replacements cannot
                                    // hide a match. The endsWith check prevents a second " <3".
                                    if (rawArtist.toLowerCase().contains("kukon") && rawTitle.toLowerCase().contains("parasol")) {
                                        if (!processedTitle.endsWith("<3")) {
                                            processedTitle = processedTitle + " <3";
                                        }
                                    }

                                    if (rawArtist.toLowerCase().contains("kukon") && rawTitle.toLowerCase().contains("dziewczyna z biblioteki")) {
                                        processedTitle = processedTitle.replaceAll("(?i)dziewczyna z biblioteki", "Samica z Biblioteki");
                                    }

                                    // --- PRIORYTETOWY EASTER EGG: Kocham Alternatywki ---
                                    if (rawTitle.toLowerCase().contains("kocham alternatywki")) {
                                        processedTitle = "Zostaw tą julkę";
                                        processedArtist = "";
                                        processedLine = "Daj już tej kobiecie spokój a nie człowieku";
                                    }
                                }

                                // Published only after every substitution, so a frame never shows
                                // a half-processed title.
                                artist = processedArtist;
                                title = processedTitle;
                                line = processedLine;

                                coverUrl = data.cover_url != null ? data.cover_url : "";
                                positionSec = data.position_sec;
                                durationSec = data.duration_sec;
                                remainingSec = data.remaining_sec;
                                // Stamped when the values are stored, as the base for
                                // getCurrentPositionSec.
                                lastPosUpdateTime = System.currentTimeMillis();
                                // Called on every poll; checkAndLoadCover itself skips a URL that
                                // is already loaded.
                                checkAndLoadCover();
                            } else {
                                // A stopped player still shows placeholder text, but the upload
                                // marks the player as not playing.
                                isPlaying = true;
                                artist = "Nie znany";
                                title = "Nie odtworzono";
                                line = "";
                                coverUrl = "";
                                coverResourceLocation = null;
                                loadedCoverUrl = "";
                                positionSec = 0.0;
                                durationSec = 0.0;
                                remainingSec = 0.0;

                                rawArtistToSend = "";
                                rawTitleToSend = "Nie odtworzono";
                                isPlayingToSend = false;
                            }
                        } else {
                            setNoAppFallback();
                        }
                    }
                } else {
                    setNoAppFallback();
                }
            } catch (Exception e) {
                // Any failure, timeouts and malformed JSON included, shows the fallback message.
                setNoAppFallback();
            } finally {
                if (conn != null) conn.disconnect();
                // The flag is cleared before the upload check, so the next tick may queue a poll.
                // The single worker runs it only after this task ends.
                isFetching.set(false);
                // Uploads only on change. If the last upload was "X"/"Y" and now "X"/"Z" plays,
                // the fields are updated and one PUT is queued.
                if (!Objects.equals(rawArtistToSend, lastSentArtist) || !Objects.equals(rawTitleToSend, lastSentTitle)) {
                    lastSentArtist = rawArtistToSend;
                    lastSentTitle = rawTitleToSend;
                    sendToFirebaseAsync(rawArtistToSend, rawTitleToSend, isPlayingToSend);
                }
            }
        });
    }

    /**
     * Builds a PUT with the player's own status and queues it on the worker. Nothing is sent while
     * field_71439_g is null or the name is empty.
     */
    private void sendToFirebaseAsync(String sendArtist, String sendTitle, boolean playing) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        String username = mc.func_110432_I().func_111285_a();
        if (username == null || username.isEmpty()) return;

        // Keeps only letters, digits and underscore: "Player-1.x" becomes "Player1x". Case is
        // kept, and a name that strips to nothing is not sent.
        String safeUsername = username.replaceAll("[^a-zA-Z0-9_]", "");
        if (safeUsername.isEmpty()) return;

        executor.submit(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(FIREBASE_URL + "/" + safeUsername + ".json");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setDoOutput(true);
                conn.setConnectTimeout(1500);
                conn.setReadTimeout(1500);

                // Locale.US keeps the format independent of the system locale. %b writes true or
                // false.
                String json = String.format(Locale.US, "{\"artist\":\"%s\",\"title\":\"%s\",\"isPlaying\":%b}",
                        escapeJson(sendArtist), escapeJson(sendTitle), playing);

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code completes the exchange; the response body is not read.
                conn.getResponseCode();
            } catch (Exception e) {
                // Clearing the artist makes the next poll's comparison differ, so a failed upload
                // is retried.
                lastSentArtist = null;
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Downloads every player's status and merges it into firebasePlayerMap. Errors are ignored, so
     * the map keeps its last contents.
     */
    private void fetchFirebaseStatusesAsync() {
        executor.submit(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(FIREBASE_URL + ".json");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);

                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        // The expected JSON is one object mapping player names to {artist, title,
                        // isPlaying} objects.
                        Type type = new TypeToken<Map<String, FirebasePlayerStatus>>(){}.getType();
                        Map<String, FirebasePlayerStatus> data = gson.fromJson(reader, type);
                        if (data != null) {
                            // retainAll drops players missing from the download, then putAll adds
                            // or replaces the rest. An empty object clears the map; a JSON null
                            // leaves it as it was.
                            firebasePlayerMap.keySet().retainAll(data.keySet());
                            firebasePlayerMap.putAll(data);
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled.
     * a"b becomes a\"b and a\b becomes a\\b.
     */
    private static String escapeJson(String str) {
        if (str == null) return "";
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Keeps the cover texture in step with coverUrl and showCover, downloading on the worker when
     * needed.
     */
    private static void checkAndLoadCover() {
        String urlToLoad = coverUrl;
        // No URL or covers turned off clears the cover at once, so renderers draw the placeholder.
        if (urlToLoad == null || urlToLoad.isEmpty() || !showCover) {
            coverResourceLocation = null;
            loadedCoverUrl = "";
            return;
        }
        // Skips only when this URL already has a texture. While the first download is pending,
        // each call queues another download of the same URL.
        if (urlToLoad.equals(loadedCoverUrl) && coverResourceLocation != null) return;
        // Recorded before the download finishes, so a failure still leaves this URL as loaded.
        loadedCoverUrl = urlToLoad;
        executor.submit(() -> {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(urlToLoad);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                if (conn.getResponseCode() == 200) {
                    // ImageIO.read returns null for formats it cannot decode, and then no texture
                    // is made.
                    BufferedImage img = ImageIO.read(conn.getInputStream());
                    if (img != null) {
                        // Texture work is passed as a runnable to func_152344_a instead of running
                        // on the worker thread.
                        Minecraft.func_71410_x().func_152344_a(() -> {
                            try {
                                // The earlier location goes to func_147645_c before a new texture
                                // is registered under the same base name.
                                if (registeredCoverLocation != null) Minecraft.func_71410_x().func_110434_K().func_147645_c(registeredCoverLocation);
                                coverDynamicTexture = new DynamicTexture(img);
                                // Both fields are set to the location that func_110578_a returns
                                // for the base name and the new DynamicTexture.
                                coverResourceLocation = registeredCoverLocation = Minecraft.func_71410_x().func_110434_K().func_110578_a("akustic_cover", coverDynamicTexture);
                            } catch (Exception ignored) {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // A failed download clears the shown cover but keeps loadedCoverUrl.
                coverResourceLocation = null;
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Field names equal the endpoint's JSON keys, which Gson matches by name; track carries the
     * song title.
     */
    public static class NowPlayingResponse {
        public String artist, track, line, cover_url;
        public boolean is_playing;
        public double position_sec, duration_sec, remaining_sec;
    }

    /**
     * Same shape as the uploaded JSON. The defaults apply when a downloaded entry lacks a key.
     */
    public static class FirebasePlayerStatus {
        public String artist = "";
        public String title = "";
        public boolean isPlaying = false;
    }

    /**
     * Slider mapping 0..1 to textScale 0.75..1.25. It writes textScale while dragging, so the HUD
     * changes live; the value is saved when GuiSettings closes.
     */
    public static class GuiSliderScale extends GuiButton {
        private float sliderValue;
        public boolean dragging = false;

        public GuiSliderScale(int id, int x, int y, int width, int height) {
            super(id, x, y, width, height, "");
            // Inverse of the mapping: textScale 1.0 gives slider 0.5.
            this.sliderValue = (textScale - 0.75f) / 0.5f;
            this.field_146126_j = getScaleText();
        }

        private String getScaleText() {
            float current = 0.75f + (sliderValue * 0.5f);
            // Values within 0.01 of 0.75, 1.00 or 1.25 get a named label; others show two
            // decimals.
            if (Math.abs(current - 0.75f) < 0.01f) return "Skala: Mały (0.75)";
            else if (Math.abs(current - 1.00f) < 0.01f) return "Skala: Normalny (1.00)";
            else if (Math.abs(current - 1.25f) < 0.01f) return "Skala: Duży (1.25)";
            else return String.format(Locale.US, "Skala: %.2f", current);
        }

        @Override
        protected int func_146114_a(boolean mouseOver) {
            return 0;
        }

        @Override
        protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
            if (this.field_146125_m) {
                if (this.dragging) {
                    // A 4-pixel margin on each side. With x 100 and width 218, mouseX 214 gives
                    // 110/210 ≈ 0.524, scale ≈ 1.012 and label "Skala: 1.01".
                    this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
                    if (this.sliderValue < 0.0F) this.sliderValue = 0.0F;
                    if (this.sliderValue > 1.0F) this.sliderValue = 1.0F;
                    textScale = 0.75f + (sliderValue * 0.5f);
                    this.field_146126_j = getScaleText();
                }
                mc.func_110434_K().func_110577_a(field_146122_a);
                GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
                // The knob spans x to x+width-8 and is drawn as two 4-pixel halves with a white
                // line at its centre.
                int knobX = this.field_146128_h + (int) (this.sliderValue * (this.field_146120_f - 8));
                this.func_73729_b(knobX, this.field_146129_i, 0, 66, 4, 20);
                this.func_73729_b(knobX + 4, this.field_146129_i, 196, 66, 4, 20);
                func_73734_a(knobX + 3, this.field_146129_i + 2, knobX + 5, this.field_146129_i + 18, 0xFFFFFFFF);
            }
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            // A click inside the control jumps the value to the cursor and starts dragging.
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
                if (this.sliderValue < 0.0F) this.sliderValue = 0.0F;
                if (this.sliderValue > 1.0F) this.sliderValue = 1.0F;
                textScale = 0.75f + (sliderValue * 0.5f);
                this.field_146126_j = getScaleText();
                this.dragging = true;
                return true;
            }
            return false;
        }

        /**
         * Any release ends dragging.
         */
        public void func_146118_a(int mouseX, int mouseY) {
            this.dragging = false;
        }
    }

    /**
     * Settings screen with two columns: general toggles and presets on the left, style-dependent
     * colour controls and the code field on the right.
     */
    public static class GuiSettings extends GuiScreen {
        private GuiTextField tfArtistHex, tfTitleHex, tfLineHex, tfNoteHex, tfBgHex, tfCode;

        @Override
        public void func_73866_w_() {
            Keyboard.enableRepeatEvents(true);
            this.field_146292_n.clear();
            int col1Width = 218;
            int btnWidth = 160;
            int hexWidth = 55;
            int gapBetweenCols = 16;
            // With a 480-wide screen, col1X is 240-(218+8) = 14, col2X is 248 and the hex fields
            // start at 411.
            int col1X = this.field_146294_l / 2 - (col1Width + (gapBetweenCols / 2));
            int col2X = this.field_146294_l / 2 + (gapBetweenCols / 2);
            int hexX = col2X + btnWidth + 3;
            // Starts 105 above the middle, but never closer than 25 to the top.
            int startY = Math.max(25, this.field_146295_m / 2 - 105);

            // Button ids select actions in func_146284_a and must stay unique within the screen.
            this.field_146292_n.add(new GuiButton(14, col1X, startY, col1Width, 20, "HUD: " + (hudEnabled ? "Włączony" : "Wyłączony")));
            this.field_146292_n.add(new GuiButton(15, col1X, startY + 22, col1Width, 20, "Okładka: " + (showCover ? "Włączona" : "Wyłączona")));
            this.field_146292_n.add(new GuiButton(1, col1X, startY + 44, col1Width, 20, "Tryb: " + DISPLAY_MODES[displayMode]));
            this.field_146292_n.add(new GuiButton(8, col1X, startY + 66, col1Width, 20, "Wyrównanie: " + ALIGNMENT_MODES[alignmentMode]));
            this.field_146292_n.add(new GuiButton(16, col1X, startY + 88, col1Width, 20, "Styl: " + HUD_STYLES[hudStyle]));
            this.field_146292_n.add(new GuiSliderScale(2, col1X, startY + 110, col1Width, 20));
            this.field_146292_n.add(new GuiButton(6, col1X, startY + 132, col1Width, 20, "Zmień Pozycję HUD"));
            this.field_146292_n.add(new GuiButton(7, col1X, startY + 154, col1Width, 20, "Resetuj Pozycję"));
            
            int halfWidth = (col1Width - 2) / 2;
            this.field_146292_n.add(new GuiButton(22, col1X, startY + 176, halfWidth, 20, "Preset: " + (currentPreset + 1)));
            this.field_146292_n.add(new GuiButton(23, col1X + halfWidth + 2, startY + 176, halfWidth, 20, "Zapisz Preset"));

            // Colour controls depend on the style. Text fields for colours not shown are set to
            // null, so every handler and parseHexInputs skip them.
            if (hudStyle == 1) {
                this.field_146292_n.add(new GuiButton(4, col2X, startY, btnWidth, 20, "Tytuł: " + COLOR_NAMES[titleColorIdx]));
                this.field_146292_n.add(new GuiButton(5, col2X, startY + 22, btnWidth, 20, "Tekst: " + COLOR_NAMES[lineColorIdx]));
                this.field_146292_n.add(new GuiButton(17, col2X, startY + 44, btnWidth, 20, "Tło Modern: " + COLOR_NAMES[bgModernColorIdx]));

                this.tfTitleHex = new GuiTextField(11, this.field_146289_q, hexX, startY + 1, hexWidth, 18);
                // Seven characters allow "#" plus six digits. Background fields allow eight,
                // enough for an alpha byte.
                this.tfTitleHex.func_146203_f(7);
                this.tfTitleHex.func_146180_a(titleHexStr);

                this.tfLineHex = new GuiTextField(12, this.field_146289_q, hexX, startY + 23, hexWidth, 18);
                this.tfLineHex.func_146203_f(7);
                this.tfLineHex.func_146180_a(lineHexStr);

                this.tfBgHex = new GuiTextField(18, this.field_146289_q, hexX, startY + 45, hexWidth, 18);
                this.tfBgHex.func_146203_f(8);
                this.tfBgHex.func_146180_a(bgModernHexStr);

                this.tfArtistHex = null;
                this.tfNoteHex = null;
            } else if (hudStyle == 2 || hudStyle == 3) {
                this.field_146292_n.add(new GuiButton(3, col2X, startY, btnWidth, 20, "Wykonawca: " + COLOR_NAMES[artistColorIdx]));
                this.field_146292_n.add(new GuiButton(4, col2X, startY + 22, btnWidth, 20, "Tytuł: " + COLOR_NAMES[titleColorIdx]));
                this.field_146292_n.add(new GuiButton(5, col2X, startY + 44, btnWidth, 20, (hudStyle == 3 ? "Czas: " : "Tekst: ") + COLOR_NAMES[lineColorIdx]));
                this.field_146292_n.add(new GuiButton(17, col2X, startY + 66, btnWidth, 20, "Tło: " + COLOR_NAMES[bgIslandColorIdx]));
                if (hudStyle == 3) {
                    this.field_146292_n.add(new GuiButton(9, col2X, startY + 88, btnWidth, 20, "Pasek: " + COLOR_NAMES[noteColorIdx]));
                }

                this.tfArtistHex = new GuiTextField(10, this.field_146289_q, hexX, startY + 1, hexWidth, 18);
                this.tfArtistHex.func_146203_f(7);
                this.tfArtistHex.func_146180_a(artistHexStr);

                this.tfTitleHex = new GuiTextField(11, this.field_146289_q, hexX, startY + 23, hexWidth, 18);
                this.tfTitleHex.func_146203_f(7);
                this.tfTitleHex.func_146180_a(titleHexStr);

                this.tfLineHex = new GuiTextField(12, this.field_146289_q, hexX, startY + 45, hexWidth, 18);
                this.tfLineHex.func_146203_f(7);
                this.tfLineHex.func_146180_a(lineHexStr);

                this.tfBgHex = new GuiTextField(18, this.field_146289_q, hexX, startY + 67, hexWidth, 18);
                this.tfBgHex.func_146203_f(8);
                this.tfBgHex.func_146180_a(bgIslandHexStr);

                if (hudStyle == 3) {
                    this.tfNoteHex = new GuiTextField(13, this.field_146289_q, hexX, startY + 89, hexWidth, 18);
                    this.tfNoteHex.func_146203_f(7);
                    this.tfNoteHex.func_146180_a(noteHexStr);
                } else {
                    this.tfNoteHex = null;
                }
            } else {
                this.field_146292_n.add(new GuiButton(3, col2X, startY, btnWidth, 20, "Wykonawca: " + COLOR_NAMES[artistColorIdx]));
                this.field_146292_n.add(new GuiButton(4, col2X, startY + 22, btnWidth, 20, "Tytuł: " + COLOR_NAMES[titleColorIdx]));
                this.field_146292_n.add(new GuiButton(5, col2X, startY + 44, btnWidth, 20, "Tekst: " + COLOR_NAMES[lineColorIdx]));
                this.field_146292_n.add(new GuiButton(9, col2X, startY + 66, btnWidth, 20, "Nutka: " + COLOR_NAMES[noteColorIdx]));

                this.tfArtistHex = new GuiTextField(10, this.field_146289_q, hexX, startY + 1, hexWidth, 18);
                this.tfArtistHex.func_146203_f(7);
                this.tfArtistHex.func_146180_a(artistHexStr);

                this.tfTitleHex = new GuiTextField(11, this.field_146289_q, hexX, startY + 23, hexWidth, 18);
                this.tfTitleHex.func_146203_f(7);
                this.tfTitleHex.func_146180_a(titleHexStr);

                this.tfLineHex = new GuiTextField(12, this.field_146289_q, hexX, startY + 45, hexWidth, 18);
                this.tfLineHex.func_146203_f(7);
                this.tfLineHex.func_146180_a(lineHexStr);

                this.tfNoteHex = new GuiTextField(13, this.field_146289_q, hexX, startY + 67, hexWidth, 18);
                this.tfNoteHex.func_146203_f(7);
                this.tfNoteHex.func_146180_a(noteHexStr);
                this.tfBgHex = null;
            }

            // The code field sits 112 below startY in the right column; func_73863_a uses the same
            // offset for its hint text.
            int codeY = startY + 112;
            this.tfCode = new GuiTextField(19, this.field_146289_q, col2X, codeY, btnWidth, 18);
            this.tfCode.func_146203_f(20);
            this.tfCode.func_146180_a("");
            
            this.field_146292_n.add(new GuiButton(20, col2X, codeY + 22, btnWidth, 20, "Zatwierdź Kod"));
            // The toggle exists only after unlocking, so func_73866_w_ must run again after the
            // code is checked.
            if (codeUnlocked) {
                this.field_146292_n.add(new GuiButton(21, col2X, codeY + 44, btnWidth, 20, "Easter Eggi: " + (easterEggsDisabled ? "Wyłączone" : "Włączone")));
            }
            this.field_146292_n.add(new GuiButton(0, this.field_146294_l / 2 - 80, startY + 205, 160, 20, "Gotowe"));
        }

        @Override
        public void func_146281_b() {
            Keyboard.enableRepeatEvents(false);
            parseHexInputs();
            saveConfig();
        }

        /**
         * Copies text from the existing fields into the statics and recomputes the ints. Partial
         * input such as "FF8" keeps the previous colour until it parses.
         */
        private void parseHexInputs() {
            if (this.tfArtistHex != null) artistHexStr = this.tfArtistHex.func_146179_b();
            if (this.tfTitleHex != null) titleHexStr = this.tfTitleHex.func_146179_b();
            if (this.tfLineHex != null) lineHexStr = this.tfLineHex.func_146179_b();
            if (this.tfNoteHex != null) noteHexStr = this.tfNoteHex.func_146179_b();
            if (this.tfBgHex != null) {
                // One background field serves both cards, so the style picks which string it
                // writes.
                if (hudStyle == 1) {
                    bgModernHexStr = this.tfBgHex.func_146179_b();
                    customBgModernHex = parseHexColorStatic(bgModernHexStr, 240, customBgModernHex);
                } else if (hudStyle == 2 || hudStyle == 3) {
                    bgIslandHexStr = this.tfBgHex.func_146179_b();
                    customBgIslandHex = parseHexColorStatic(bgIslandHexStr, 238, customBgIslandHex);
                }
            }
            customArtistHex = parseHexColorStatic(artistHexStr, 255, customArtistHex);
            customTitleHex = parseHexColorStatic(titleHexStr, 255, customTitleHex);
            customLineHex = parseHexColorStatic(lineHexStr, 255, customLineHex);
            customNoteHex = parseHexColorStatic(noteHexStr, 255, customNoteHex);
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            // Runs first so typed text reaches the statics before func_73866_w_ recreates the
            // fields from them.
            parseHexInputs();
            if (button.field_146127_k == 0) {
                this.field_146297_k.func_147108_a(null);
            } else if (button.field_146127_k == 14) {
                hudEnabled = !hudEnabled;
                button.field_146126_j = "HUD: " + (hudEnabled ? "Włączony" : "Wyłączony");
            } else if (button.field_146127_k == 15) {
                showCover = !showCover;
                button.field_146126_j = "Okładka: " + (showCover ? "Włączona" : "Wyłączona");
                // Clears or reloads the cover to match the new setting.
                checkAndLoadCover();
            } else if (button.field_146127_k == 1) {
                displayMode = (displayMode + 1) % DISPLAY_MODES.length;
                button.field_146126_j = "Tryb: " + DISPLAY_MODES[displayMode];
            } else if (button.field_146127_k == 8) {
                alignmentMode = (alignmentMode + 1) % ALIGNMENT_MODES.length;
                button.field_146126_j = "Wyrównanie: " + ALIGNMENT_MODES[alignmentMode];
            } else if (button.field_146127_k == 16) {
                // Changing the style changes which colour controls exist, so the whole screen is
                // rebuilt.
                hudStyle = (hudStyle + 1) % HUD_STYLES.length;
                this.func_73866_w_();
            } else if (button.field_146127_k == 3) {
                artistColorIdx = (artistColorIdx + 1) % COLOR_NAMES.length;
                button.field_146126_j = "Wykonawca: " + COLOR_NAMES[artistColorIdx];
            } else if (button.field_146127_k == 4) {
                titleColorIdx = (titleColorIdx + 1) % COLOR_NAMES.length;
                button.field_146126_j = "Tytuł: " + COLOR_NAMES[titleColorIdx];
            } else if (button.field_146127_k == 5) {
                lineColorIdx = (lineColorIdx + 1) % COLOR_NAMES.length;
                button.field_146126_j = (hudStyle == 3 ? "Czas: " : "Tekst: ") + COLOR_NAMES[lineColorIdx];
            } else if (button.field_146127_k == 9) {
                noteColorIdx = (noteColorIdx + 1) % COLOR_NAMES.length;
                button.field_146126_j = (hudStyle == 3 ? "Pasek: " : "Nutka: ") + COLOR_NAMES[noteColorIdx];
            } else if (button.field_146127_k == 17) {
                if (hudStyle == 1) {
                    bgModernColorIdx = (bgModernColorIdx + 1) % COLOR_NAMES.length;
                    button.field_146126_j = "Tło Modern: " + COLOR_NAMES[bgModernColorIdx];
                } else if (hudStyle == 2 || hudStyle == 3) {
                    bgIslandColorIdx = (bgIslandColorIdx + 1) % COLOR_NAMES.length;
                    button.field_146126_j = "Tło: " + COLOR_NAMES[bgIslandColorIdx];
                }
            } else if (button.field_146127_k == 6) {
                // This screen is passed as the parent so the move screen can return to it.
                this.field_146297_k.func_147108_a(new GuiMoveHud(this));
            } else if (button.field_146127_k == 7) {
                // Restores the default anchor and saves at once.
                customX = -1;
                customY = -1;
                saveConfig();
            } else if (button.field_146127_k == 22) {
                // The screen is rebuilt because the preset may change every label and the style.
                currentPreset = (currentPreset + 1) % presets.length;
                applyCurrentPreset();
                saveConfig();
                this.func_73866_w_();
            } else if (button.field_146127_k == 23) {
                saveCurrentToPreset();
            } else if (button.field_146127_k == 20) {
                // Case-insensitive match of the trimmed input against a fixed word. A wrong code
                // clears the flag again.
                codeUnlocked = "ALTERNATYWKI".equalsIgnoreCase(this.tfCode.func_146179_b().trim());
                saveConfig();
                this.func_73866_w_();
            } else if (button.field_146127_k == 21) {
                easterEggsDisabled = !easterEggsDisabled;
                saveConfig();
                if (easterEggsDisabled) {
                    button.field_146126_j = "Easter Eggi: Wyłączone";
                } else {
                    button.field_146126_j = "Easter Eggi: Włączone";
                }
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) throws IOException {
            if (this.tfArtistHex != null) this.tfArtistHex.func_146201_a(typedChar, keyCode);
            if (this.tfTitleHex != null) this.tfTitleHex.func_146201_a(typedChar, keyCode);
            if (this.tfLineHex != null) this.tfLineHex.func_146201_a(typedChar, keyCode);
            if (this.tfNoteHex != null) this.tfNoteHex.func_146201_a(typedChar, keyCode);
            if (this.tfBgHex != null) this.tfBgHex.func_146201_a(typedChar, keyCode);
            if (this.tfCode != null) this.tfCode.func_146201_a(typedChar, keyCode);
            parseHexInputs();
            super.func_73869_a(typedChar, keyCode);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
            // Each field is given the click after the buttons, including fields not drawn at the
            // moment.
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (this.tfArtistHex != null) this.tfArtistHex.func_146192_a(mouseX, mouseY, mouseButton);
            if (this.tfTitleHex != null) this.tfTitleHex.func_146192_a(mouseX, mouseY, mouseButton);
            if (this.tfLineHex != null) this.tfLineHex.func_146192_a(mouseX, mouseY, mouseButton);
            if (this.tfNoteHex != null) this.tfNoteHex.func_146192_a(mouseX, mouseY, mouseButton);
            if (this.tfBgHex != null) this.tfBgHex.func_146192_a(mouseX, mouseY, mouseButton);
            if (this.tfCode != null) this.tfCode.func_146192_a(mouseX, mouseY, mouseButton);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();
            int titleY = Math.max(8, this.field_146295_m / 2 - 120);
            this.func_73732_a(this.field_146289_q, "Ustawienia AkusticStatus", this.field_146294_l / 2, titleY, 16777215);
            super.func_73863_a(mouseX, mouseY, partialTicks);

            if (this.tfArtistHex != null && artistColorIdx == COLOR_NAMES.length - 1) this.tfArtistHex.func_146194_f();
            if (this.tfTitleHex != null && titleColorIdx == COLOR_NAMES.length - 1) this.tfTitleHex.func_146194_f();
            if (this.tfLineHex != null && lineColorIdx == COLOR_NAMES.length - 1) this.tfLineHex.func_146194_f();
            if (this.tfNoteHex != null && noteColorIdx == COLOR_NAMES.length - 1) this.tfNoteHex.func_146194_f();
            if (this.tfBgHex != null) {
                int activeBgIdx = (hudStyle == 1) ? bgModernColorIdx : bgIslandColorIdx;
                if (activeBgIdx == COLOR_NAMES.length - 1) this.tfBgHex.func_146194_f();
            }
            if (this.tfCode != null) {
                this.tfCode.func_146194_f();
                if (this.tfCode.func_146179_b().isEmpty() && !this.tfCode.func_146206_l()) {
                    int startY = Math.max(25, this.field_146295_m / 2 - 105);
                    // width/2 + 8 equals col2X from func_73866_w_, where the gap is 16.
                    int col2X = this.field_146294_l / 2 + 8;
                    this.field_146289_q.func_78276_b("Wpisz kod...", col2X + 4, startY + 112 + 5, 0x808080);
                }
            }
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Drag-to-position screen. It draws the real HUD with sample text over a translucent box, and
     * writes customX and customY while the box is dragged.
     */
    public static class GuiMoveHud extends GuiScreen {
        private final GuiScreen parent;
        private boolean dragging = false;
        private int dragOffsetX, dragOffsetY;

        public GuiMoveHud(GuiScreen parent) {
            this.parent = parent;
        }

        @Override
        public void func_73866_w_() {
            this.field_146292_n.clear();
            this.field_146292_n.add(new GuiButton(0, this.field_146294_l / 2 - 100, this.field_146295_m - 30, "Zapisz i Wróć"));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button.field_146127_k == 0) {
                saveConfig();
                this.field_146297_k.func_147108_a(parent);
            }
        }

        /**
         * Estimates the HUD's screen box as {left, top, right, bottom, anchorX, anchorY}. The
         * anchor entries are used for drag offsets.
         */
        private int[] calculateBounds(ScaledResolution sr) {
            float scale = textScale;
            int anchorX = customX == -1 ? sr.func_78326_a() / 2 : customX;
            int curY = customY == -1 ? sr.func_78328_b() - 79 : customY;

            if (hudStyle == 1 || hudStyle == 2 || hudStyle == 3) {
                // The card sizes match the three card renderers: 220 by 48 Modern, 210 by 52
                // Island, 220 by 52 player.
                int cardWidth = (int) ((hudStyle == 2 ? 210 : 220) * scale);
                int cardHeight = (int) ((hudStyle == 1 ? 48 : 52) * scale);

                int boxLeft, boxRight;
                if (alignmentMode == 1) {
                    boxLeft = anchorX;
                    boxRight = anchorX + cardWidth;
                } else if (alignmentMode == 2) {
                    boxLeft = anchorX - cardWidth;
                    boxRight = anchorX;
                } else {
                    boxLeft = anchorX - cardWidth / 2;
                    boxRight = anchorX + cardWidth / 2;
                }
                int boxTop = curY;
                int boxBottom = curY + cardHeight;
                return new int[]{boxLeft, boxTop, boxRight, boxBottom, anchorX, curY};
            } else {
                // Classic has no fixed size, so the box is measured from the current text or from
                // sample text.
                String dArtist = artist.isEmpty() ? "Wykonawca" : artist;
                String dTitle = title.isEmpty() ? "Tytuł Utworu" : title;
                String dLine = line.isEmpty() ? "Przykładowy tekst utworu..." : line;

                int maxLineWidth = 0;
                int actualTextHeight = 0;
                // Reserved lines keep the box from shrinking when text is short: four lines for
                // modes 0 and 1, three for mode 2, one for mode 3. Mode 3 at scale 1 reserves 11
                // pixels.
                int reservedLines = (displayMode == 0 || displayMode == 1) ? 4 : (displayMode == 2 ? 3 : 1);

                if (displayMode == 0 || displayMode == 3 || displayMode == 1) {
                    String notePrefix = "♫ ";
                    String noteSuffix = " ♫";
                    // The measured string has its own note spacing, so it can differ slightly from
                    // the drawn header.
                    int headerUnscaledWidth = field_146289_q.func_78256_a(notePrefix + dArtist + " - " + dTitle + noteSuffix);
                    maxLineWidth = Math.max(maxLineWidth, (int) (headerUnscaledWidth * scale));
                    actualTextHeight += (int) (11.0f * scale);
                }

                if (displayMode == 0 || displayMode == 1 || displayMode == 2) {
                    List<String> wrapped = AkusticStatusMod.wrapTextByCharLimit(dLine, 50);
                    for (String sub : wrapped) {
                        maxLineWidth = Math.max(maxLineWidth, (int) (field_146289_q.func_78256_a(sub) * scale));
                        actualTextHeight += (int) (11.0f * scale);
                    }
                }

                int textTotalHeight = Math.max(actualTextHeight, (int) ((reservedLines * 11) * scale));
                int boxLeft, boxRight, boxTop, boxBottom;

                boxTop = curY - 4;
                boxBottom = curY + textTotalHeight + 4;

                if (showCover) {
                    int coverSize = (int) (32.0f * scale);
                    maxLineWidth = Math.max(maxLineWidth, coverSize);
                    // The cover raises the top by its size, its 4*scale gap and the 4-pixel
                    // margin: 40 pixels at scale 1.
                    boxTop = curY - coverSize - (int) (4.0f * scale) - 4;
                }

                if (alignmentMode == 1) {
                    boxLeft = anchorX - 4;
                    boxRight = anchorX + maxLineWidth + 4;
                } else if (alignmentMode == 2) {
                    boxLeft = anchorX - maxLineWidth - 4;
                    boxRight = anchorX + 4;
                } else {
                    boxLeft = anchorX - (maxLineWidth / 2) - 4;
                    boxRight = anchorX + (maxLineWidth / 2) + 4;
                }
                return new int[]{boxLeft, boxTop, boxRight, boxBottom, anchorX, curY};
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();
            this.func_73732_a(this.field_146289_q, "Przeciągnij tekst myszką w dowolne miejsce", this.field_146294_l / 2, 15, 16777215);
            super.func_73863_a(mouseX, mouseY, partialTicks);

            ScaledResolution sr = new ScaledResolution(this.field_146297_k);
            int[] bounds = calculateBounds(sr);
            int boxLeft = bounds[0], boxTop = bounds[1], boxRight = bounds[2], boxBottom = bounds[3];

            // The box is computed before the anchor moves, so while dragging it trails the preview
            // by one frame.
            if (dragging) {
                customX = mouseX - dragOffsetX;
                customY = mouseY - dragOffsetY;
            }

            // The translucent white box (alpha 0x66) marks the area that can be grabbed.
            func_73734_a(boxLeft, boxTop, boxRight, boxBottom, 0x66FFFFFF);

            String dArtist = artist.isEmpty() ? "Wykonawca" : artist;
            String dTitle = title.isEmpty() ? "Długi Tytuł Utworu Muzycznego" : title;
            String dLine = line.isEmpty() ? "Przykładowy tekst tekstu utworu..." : line;

            AkusticStatusMod.renderHudText(sr, dArtist, dTitle, dLine);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (mouseButton == 0) {
                ScaledResolution sr = new ScaledResolution(this.field_146297_k);
                int[] bounds = calculateBounds(sr);
                int boxLeft = bounds[0], boxTop = bounds[1], boxRight = bounds[2], boxBottom = bounds[3];

                if (mouseX >= boxLeft && mouseX <= boxRight && mouseY >= boxTop && mouseY <= boxBottom) {
                    this.dragging = true;
                    this.dragOffsetX = mouseX - bounds[4];
                    this.dragOffsetY = mouseY - bounds[5];
                }
            }
        }

        @Override
        protected void func_146286_b(int mouseX, int mouseY, int state) {
            super.func_146286_b(mouseX, mouseY, state);
            // Only a release of the button that starts dragging, state 0, ends it.
            if (state == 0) {
                this.dragging = false;
            }
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }
}
