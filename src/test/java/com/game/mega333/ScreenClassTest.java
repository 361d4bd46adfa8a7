/*
 * End-to-end tests of the shell screen against a local HTTP site in a temp folder. setUp writes
 * config.json pointing at that site, serves a version, a query string, a compiled lobby jar, a
 * data file and a manifest, and deletes the local shell folder so each test starts as a first run.
 * Tests start the server when they need it, render the screen until the lobby loads or a message
 * appears, then inspect downloads, requests, counters and preferences.
 */
package com.game.mega333;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.game.mega333.desktop.DesktopActionResolver;
import com.game.mega333.util.BasePlatformResolver;
import com.game.mega333.util.FileHandler;
import com.game.mega333.view.BasedVAProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScreenClassTest {
    private static final String SHELL = "dshell/ACE333/";
    private File site;
    private int port;
    private HttpServer server;
    private final List<String> requests = GdxTestSupport.newLog();

    @Before
    public void setUp() throws Exception {
        GdxTestSupport.start();
        // Set by hand because ScreenClass is built directly here, not through BaseScreen.create().
        BasedConfigLoader.applicationType = Application.ApplicationType.Desktop;
        new FileHandle("shell").deleteDirectory();
        site = Files.createTempDirectory("site").toFile();
        // Picks a free port and releases it at once; the server is only bound later, so a test
        // that never starts it finds nothing listening.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";
        // config.json uses unquoted keys, which libGDX's lenient JSON reader accepts.
        new FileHandle("config.json").writeString("{versionCheckRequestURL: \"" + url + "version\", QueryStringRequestURL: \""
                + url + "querystring\", packageDownloadURL: \"" + url + "\"}", false);
        // This is the version the shell accepts; anotherVersionShowsOutdated serves 2.5.0 to get
        // the mismatch.
        new FileHandle(new File(site, "version")).writeString("2.4.6", false);
        new FileHandle(new File(site, "querystring")).writeString("v=1", false);
        writeLobbyJar(new File(site, SHELL + "classes/lobby_desktop.jar"));
        new FileHandle(new File(site, SHELL + "data/a.txt")).writeString("a1", false);
        publish(100, "classes/lobby_desktop.jar", "data/a.txt");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void writeLobbyJar(File jar) throws Exception {
        File source = new File(site, "src/com/game/mega333/LobbyScreen.java");
        new FileHandle(source).writeString("package com.game.mega333; public class LobbyScreen extends com.badlogic.gdx.ScreenAdapter {}", false);
        // Compiles against the test class path, so ScreenAdapter resolves; this needs a JDK, since
        // ToolProvider gives no compiler on a bare runtime.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), source.getPath());
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry path must match the package, because loadGame looks up
            // com.game.mega333.LobbyScreen by name.
            out.putNextEntry(new ZipEntry("com/game/mega333/LobbyScreen.class"));
            out.write(Files.readAllBytes(new File(source.getParentFile(), "LobbyScreen.class").toPath()));
        }
    }

    /**
     * Writes the manifest; a name that the site lacks is listed with a made-up checksum.
     */
    private void publish(long date, String... names) throws Exception {
        StringBuilder files = new StringBuilder();
        for (String name : names) {
            File file = new File(site, SHELL + name);
            // Existing files get their real checksum from ScreenClass.md5Checksum, so the shell's
            // own comparison matches.
            String checksum = file.exists() ? ScreenClass.md5Checksum(file.getPath()) : "0";
            files.append(files.length() == 0 ? "" : ",").append("{\"fileName\":\"").append(name).append("\",\"checksum\":\"").append(checksum).append("\"}");
        }
        // The date lets later tests publish a newer manifest (200 against 100) to trigger an
        // update.
        new FileHandle(new File(site, SHELL + "configs/shell_file.json")).writeString("{\"date\":" + date + ",\"files\":[" + files + "]}", false);
    }

    private void startServer() throws Exception {
        server = GdxTestSupport.serve(site, port, requests);
    }

    private static ShellInfo newShellInfo() {
        ShellInfo info = new ShellInfo();
        info.iActionResolver = new DesktopActionResolver();
        info.gameObj = new Game() {
            @Override
            public void create() {
            }
        };
        return info;
    }

    private static ShowMessage showMessage(ScreenClass screen) throws Exception {
        return (ShowMessage) GdxTestSupport.field(screen, "showMessage");
    }

    /**
     * Renders the shell as the window does until the lobby is shown or a message is up.
     */
    private static ScreenClass run(ScreenClass screen, ShellInfo info) throws Exception {
        // 20 seconds overall, with a render every 20 ms and a simulated frame time of 0.02 s.
        long end = System.currentTimeMillis() + 20000;
        // Stops once the game has a screen (the lobby was loaded) or the message box has text.
        while (info.gameObj.getScreen() == null && showMessage(screen).message == null) {
            assertTrue("shell did not finish", System.currentTimeMillis() < end);
            screen.render(0.02f);
            Thread.sleep(20);
        }
        return screen;
    }

    private static ScreenClass startShell(ShellInfo info) throws Exception {
        ScreenClass screen = new ScreenClass(info);
        // show() builds the stage and UI and must run before the first render.
        screen.show();
        return run(screen, info);
    }

    private static void pressOk(ScreenClass screen) throws Exception {
        // Read by reflection because the button is private to ShowMessage.
        Actor ok = (Actor) GdxTestSupport.field(showMessage(screen), "okButton");
        // Calls touchUp on each listener directly in place of a real touch on the stage.
        for (EventListener listener : ok.getListeners()) {
            ((ClickListener) listener).touchUp(null, 0, 0, 0, 0);
        }
    }

    @Test
    public void firstRunDownloadsTheListedFilesAndLoadsTheLobby() throws Exception {
        // A file just outside the shell folder, listed below as "../outside.txt", to check that a
        // manifest entry can't reach past the shell folder.
        new FileHandle(new File(site, "dshell/outside.txt")).writeString("x", false);
        publish(100, "classes/lobby_desktop.jar", "data/a.txt", "../outside.txt");
        startServer();
        ShellInfo info = newShellInfo();
        ScreenClass screen = startShell(info);

        // The lobby class from the downloaded jar became the game's screen.
        assertEquals("com.game.mega333.LobbyScreen", info.gameObj.getScreen().getClass().getName());
        assertTrue(new File("shell/data/a.txt").exists());
        assertFalse(new File("outside.txt").exists());
        // The escaping entry is neither requested from the server nor written locally.
        assertFalse(requests.toString(), requests.contains("/dshell/outside.txt"));
        // Only the two entries inside the shell folder count as downloads.
        assertEquals(2, screen.totalDownloadCount);
        assertTrue(new FileHandle("shell/configs/shell_file.json").readString().contains("\"date\":100"));
        // The brand is taken from the shell path, and the language defaults to EN.
        assertEquals("ACE333", Gdx.app.getPreferences("SHELL_PREF").getString("BRAND"));
        assertEquals("EN", Gdx.app.getPreferences("SHELL_PREF").getString("lang"));
        assertFalse(BasePlatformResolver.getHWID(info).isEmpty());
    }

    @Test
    public void laterRunDownloadsOnlyTheChangedFiles() throws Exception {
        startServer();
        // The first run fills the local shell folder with both files and the date-100 manifest.
        startShell(newShellInfo());
        new FileHandle(new File(site, SHELL + "data/a.txt")).writeString("a2", false);
        // Only a.txt changes, and the manifest date moves to 200.
        publish(200, "classes/lobby_desktop.jar", "data/a.txt");
        requests.clear();

        ShellInfo info = newShellInfo();
        ScreenClass screen = startShell(info);

        assertNotNull(info.gameObj.getScreen());
        // The unchanged jar matches its checksum, so it is not fetched again.
        assertFalse(requests.toString(), requests.contains("/" + SHELL + "classes/lobby_desktop.jar"));
        assertTrue(requests.toString(), requests.contains("/" + SHELL + "data/a.txt"));
        assertEquals(1, screen.totalShellFiles);
        assertEquals(1, screen.totalDeltaDownloadCount);
        // With 1 of 1 changed files fetched, the bar reaches 100 percent.
        assertEquals(100, ((BasedVAProgressBar) GdxTestSupport.field(screen, "vaProgressBar")).getPercent());
        assertEquals("a2", new FileHandle("shell/data/a.txt").readString());
    }

    @Test
    public void noServerShowsVersionCheckFailedAndOkRetries() throws Exception {
        ShellInfo info = newShellInfo();
        ScreenClass screen = startShell(info);
        // No server is listening yet, so the very first request fails.
        assertEquals("Version checking failed.", showMessage(screen).message);

        startServer();
        // Pressing OK clears the message and starts the check again, which now succeeds against
        // the started server.
        pressOk(screen);
        assertNull(showMessage(screen).message);
        run(screen, info);
        assertNotNull(info.gameObj.getScreen());
    }

    @Test
    public void aFailedQueryStringRequestShowsVersionCheckFailed() throws Exception {
        String config = new FileHandle("config.json").readString();
        try (ServerSocket closed = new ServerSocket(0)) {
            // Only the query-string URL is redirected, to a port whose listener is closed at the
            // end of this block.
            new FileHandle("config.json").writeString(config.replace(port + "/querystring", closed.getLocalPort() + "/querystring"), false);
        }
        startServer();
        ShellInfo info = newShellInfo();
        assertEquals("Version checking failed.", showMessage(startShell(info)).message);
        assertNull(info.gameObj.getScreen());
    }

    @Test
    public void aScaledProgressBarFillsFromInsideItsImage() {
        BasedVAProgressBar bar = new BasedVAProgressBar(0, 0, 304, 21, 0, 0);
        // At a ratio of 1.5, updating with 10 and 10 is expected to give a fill region starting at
        // x 20 with height 11.
        bar.setRatio(1.5f);
        bar.updateProgressBar(10, 10);
        assertEquals(20, bar.getForegroundProgressBar().getRegionX());
        assertEquals(11, bar.getForegroundProgressBar().getRegionHeight());
    }

    @Test
    public void anotherVersionShowsOutdated() throws Exception {
        new FileHandle(new File(site, "version")).writeString("2.5.0", false);
        startServer();
        ShellInfo info = newShellInfo();
        ScreenClass screen = startShell(info);
        assertEquals("Outdated game. Please update", showMessage(screen).message);
        assertNull(info.gameObj.getScreen());

        final List<String> drawn = GdxTestSupport.newLog();
        // Swaps the screen's private font for one that records every string it draws.
        Field font = ScreenClass.class.getDeclaredField("font");
        font.setAccessible(true);
        font.set(screen, new BitmapFont() {
            @Override
            public GlyphLayout draw(Batch batch, CharSequence text, float x, float y, float width, int align, boolean wrap) {
                drawn.add(text.toString());
                return super.draw(batch, text, x, y, width, align, wrap);
            }
        });
        screen.render(0.02f);
        // Checks that the message is actually drawn on screen, not only stored in the field.
        assertTrue(drawn.toString(), drawn.contains("Outdated game. Please update"));
    }

    @Test
    public void aListedFileTheServerLacksShowsDownloadFailed() throws Exception {
        // missing.txt has no file on the site, so its checksum is "0" and the server answers 404.
        publish(100, "classes/lobby_desktop.jar", "data/missing.txt");
        startServer();
        ShellInfo info = newShellInfo();
        // The message names the local path of the file that could not be fetched.
        assertEquals("File downloading failed!./shell/data/missing.txt missing", showMessage(startShell(info)).message);
        assertNull(info.gameObj.getScreen());
    }

    @Test
    public void compareAnswersByTheDates() {
        FileHandle local = new FileHandle("local.json");
        FileHandle remote = new FileHandle("remote.json");
        remote.writeString("{\"date\":100}", false);
        local.writeString("{\"date\":100}", false);
        // Equal dates (100 and 100) give true; differing dates (200 against 100) give false below.
        assertTrue(FileHandler.Compare(local.path(), remote.path()));
        local.writeString("{\"date\":200}", false);
        assertFalse(FileHandler.Compare(local.path(), remote.path()));
    }

    @Test
    public void closeButtonEndsTheProgram() throws Exception {
        ScreenClass screen = new ScreenClass(newShellInfo());
        screen.show();
        // The private close-button actor, reached by reflection; its first listener is fired
        // directly.
        Actor close = (Actor) GdxTestSupport.field(screen, "actor");
        ((ClickListener) close.getListeners().first()).touchUp(null, 0, 0, 0, 0);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds until the headless app's private running flag turns false.
        while ((Boolean) GdxTestSupport.field(Gdx.app, "running") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse((Boolean) GdxTestSupport.field(Gdx.app, "running"));
    }
}
