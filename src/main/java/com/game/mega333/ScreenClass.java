/*
 * Runs a loading screen that checks the installed version against a remote value, then either
 * hands off to an app update or syncs a set of shell files and loads a lobby screen from a jar.
 * render() calls shellHandler() once per frame, and that method moves the shared currentStatus
 * through the ShellStatus steps. HTTP callbacks, loader threads and posted runnables also write
 * currentStatus. Downloads run in batches of up to ten files on worker threads. Each completion is
 * posted back to the render thread, which counts it and adds the file's MD5 to downloadedFiles;
 * jsonObjecttoFile later writes that list as the local manifest. show() must run before render()
 * or resize(), because it creates the camera, batch and stage they use.
 */
package com.game.mega333;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.game.mega333.Managers.PreferenceManager;
import com.game.mega333.constants.BaseShellConstants;
import com.game.mega333.util.BasePlatformResolver;
import com.game.mega333.util.FileHandler;
import com.game.mega333.view.BasedVAProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * A libGDX Screen whose state machine, progress drawing and file bookkeeping all live in this one
 * class, with worker threads reporting back through Gdx.app.postRunnable.
 */
public class ScreenClass implements Screen {

    /**
     * Set by getShellFilesList: true when there is no local manifest or when FileHandler.Compare
     * returns true for the two manifests. COMPLETED then swaps the downloaded manifest in; when
     * false it deletes the downloaded copy instead.
     */
    public boolean bReplaceCheckSum = false;

    public static final int SCREENWIDTH = 800;
    public static final int SCREENHEIGHT = 452;

    /**
     * These paths are static and are rewritten by the constructor for Desktop and iOS, so every
     * instance and the static isInsideShellDir use whichever platform values were set last.
     */
    private static String commonDir = "/data/data/com.game.mega333/shell/";
    private static String shellFilePath = commonDir + "configs/shell_file.json";
    private static String shellTmpFilePath = commonDir + "configs/shell_file.json.tmp";

    private static String absoluteDir = "/data/data/com.game.mega333/";

    private static String servShellFolder = "shell/";

    /**
     * Batch size for download threads: 23 files become threads of 10, 10 and 3.
     */
    private static final int maxThreadSize = 10;

    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Extra query data passed to FileHandler.Generate for every file URL; it is only updated when
     * the LOAD_CONFIG request returns HTTP 200, otherwise it keeps its previous value.
     */
    String randomQueryString;

    public ShellInfo shellInfo;
    private Stage stage;
    private StretchViewport viewport;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private BitmapFont font, checkingVersionFont;

    private BasedConfigLoader configloader;
    private ShellLoader shellLoader;
    public BasedConfigs basedConfigs;

    /**
     * Count of files to fetch this round; CHECK_STATUS waits until totalDownloadCount reaches it.
     */
    public int totalShellFiles = 0;
    public int totalDownloadCount = 0;

    /**
     * Files already up to date, added to both sides of the progress bar so it starts partly
     * filled: 40 remote files with 6 changed gives 34, and the bar starts at 34 of 40.
     */
    public int totalDeltaShellFiles = 0;
    public int totalDeltaDownloadCount = 0;

    public float alphaValue = 0;
    /**
     * Entries that still need downloading, filled by getShellFilesList and read by index in
     * downloadShellFiles.
     */
    ArrayList<PackageFiles> fileStore;
    private Texture megaLogo;
    private Texture bgImage;
    private Actor actor;
    private Sprite sprite;
    private BasedVAProgressBar vaProgressBar;
    private ShowMessage showMessage;

    /**
     * Entries written to the local manifest: seeded with the old local manifest, then extended
     * with each finished download on the render thread.
     */
    private ArrayList<PackageFiles> downloadedFiles;

    /**
     * Guards LOAD_CONFIG so the query-string request is sent once, even though shellHandler runs
     * every frame while the state stays LOAD_CONFIG.
     */
    private boolean sendConfRequest = false;
    public static String Version;

    private ShellStatus currentStatus;

    /*
     * Configuration for the voice server
     * */
    public static final String VOICE_SERVER = "10.88.1.157";
    public static final int VOICE_PORT = 64738;

    /**
     * Declaration order matters: render() shows the "Checking version" text only for states whose
     * ordinal is below CHECK_STATUS, so reordering the constants changes what is drawn.
     */
    public enum ShellStatus {
        NEW, RETRY, WAIT_VER, GET_APK, WAIT_APK, GET_DESK, GET_IOS, WAIT_DESK, LOAD_CONFIG, GET_DOWNLOAD_LIST, START_DOWNLOAD, CHECK_STATUS, PROCESSING, COMPLETED, EXIT
    }

    public static final String USERAGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0";

    public static String USERNAME = "";

    /**
     * Makes GET_IOS call updateApp only once, since that state never advances on its own.
     */
    public boolean iosUpdateApp = false;

    /**
     * Stores default preferences, then points the static directories at the platform's storage:
     * Desktop uses paths relative to the working directory and a separate server folder, iOS roots
     * everything under shellinfo.gameUrl, and any other type keeps the app data defaults.
     */
    public ScreenClass(ShellInfo shellinfo) {
        PreferenceManager.writePreferenceString("BRAND", "ACE333");

        if (!PreferenceManager.checkPref("lang")) {
            PreferenceManager.writePreferenceString("lang", "EN");
        }

        switch (BasedConfigLoader.applicationType) {
            case Desktop:
                commonDir = "./shell/";
                absoluteDir = "./";
                servShellFolder = "dshell/";
                shellFilePath = commonDir + "configs/shell_file.json";
                shellTmpFilePath = commonDir + "configs/shell_file.json.tmp";

                break;
            case iOS:
                commonDir = shellinfo.gameUrl + "shell/";
                shellFilePath = commonDir + "configs/shell_file.json";
                shellTmpFilePath = commonDir + "configs/shell_file.json.tmp";
                absoluteDir = shellinfo.gameUrl;
                break;
            default:
                break;
        }

        this.shellInfo = shellinfo;
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        downloadedFiles = new ArrayList<>();
    }

    /**
     * Resolves a host name to every address the resolver returns, as text. It returns null only
     * for an empty result; an unresolvable name throws from InetAddress.getAllByName instead.
     */
    public String[] getIPfromURL(String _url) throws Exception {
        InetAddress[] _storage = InetAddress.getAllByName(_url);

        if (_storage.length != 0) {
            String[] _list = new String[_storage.length];

            for (int i = 0; i < _storage.length; i++) {
                _list[i] = _storage[i].getHostAddress();
            }
            return _list;
        }
        return null;
    }

    /**
     * Diagnostic only: logs whether commonDir exists and is empty, and if not, prints every file
     * under it with its MD5; it changes no state.
     */
    public void checkDirectory() {
        File file = new File(commonDir);
        if (file.isDirectory()) {
            String files[] = file.list();
            if (files.length > 0) {
                Gdx.app.log("Path not empty", file.getPath() + " is not empty");
                try {
                    displayDirectoryContents(file);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            } else {
                Gdx.app.error("File empty", file.getPath() + " is empty");
            }
        } else {
            Gdx.app.error("File non existing", file.getPath() + " is non existing");
        }
    }

    /**
     * Walks the tree depth first and prints each file's MD5. IOExceptions are caught here, but
     * other exceptions from md5Checksum reach the caller.
     */
    public static void displayDirectoryContents(File dir) throws Exception {
        try {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    System.out.println("directory:" + file.getCanonicalPath());
                    displayDirectoryContents(file);
                } else {
                    String _tempMD5 = md5Checksum(file.getCanonicalPath());

                    System.out.println("     file:" + file.getCanonicalPath() + " checksum : " + _tempMD5);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a file path, not text to hash; the file is read in 2048-byte chunks, and
     * try-with-resources closes the stream even when hashing fails.
     */
    public static String md5Checksum(String input) throws Exception {

        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        try (InputStream is = new FileInputStream(input)) {
            return getDigest(is, mDigest, 2048);
        }
    }

    /**
     * reset() clears earlier data, so one MessageDigest can be reused across calls.
     */
    public static String getDigest(InputStream is, MessageDigest md, int byteArraySize) throws NoSuchAlgorithmException, IOException {

        md.reset();
        byte[] bytes = new byte[byteArraySize];
        int numBytes;
        while ((numBytes = is.read(bytes)) != -1) {
            md.update(bytes, 0, numBytes);
        }
        byte[] result = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
            // byte becomes exactly two digits: 0x0A gives 266, "10a", "0a". A 16-byte MD5 becomes
            // 32 characters.
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Writes downloadedFiles as a pretty-printed object with a "files" array to shellFilePath,
     * overwriting it. A null or empty list returns early, so an empty list never replaces an
     * existing manifest.
     */
    private void jsonObjecttoFile() {
        if (downloadedFiles == null) {
            return;
        }

        if (downloadedFiles.size() <= 0) {
            return;
        }

        Json json = new Json();
        // Without prototypes every field is written, including default values.
        json.setUsePrototypes(false);
        json.setWriter(new StringWriter());
        json.setOutputType(JsonWriter.OutputType.json);

        json.writeObjectStart();
        json.writeValue("files", downloadedFiles, ArrayList.class, PackageFiles.class);
        json.writeObjectEnd();

        Writer w = new FileHandle(shellFilePath).writer(false, "UTF-8");

        try {
            w.write(json.prettyPrint(json.getWriter().getWriter().toString()));
            w.close();
        } catch (Exception ex) {
            Gdx.app.error("File error", ex.getMessage());
        } finally {
            StreamUtils.closeQuietly(w);
        }

        // The list is reset after a write, so a later call writes only entries added after this
        // one.
        downloadedFiles = new ArrayList<>();
    }

    /**
     * Builds the camera, viewport, batch, stage, textures and fonts, then sets status to NEW so
     * the next render() starts the version check.
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        viewport = new StretchViewport(SCREENWIDTH, SCREENHEIGHT, camera);
        viewport.apply();

        batch = new SpriteBatch();

        stage = new Stage();
        stage.setViewport(viewport);

        // Called only after camera, batch and stage exist, because resize() uses all three.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        font = new BitmapFont();
        font.setColor(Color.WHITE);
        font.getData().setScale(1.0f, 1.0f);

        currentStatus = ShellStatus.NEW;

        bgImage = smoothTexture("loading_page.png");

        sprite = new Sprite(smoothTexture("close-button.png"));
        // Places the close sprite 20 units beyond the top-right corner of the 800x452 virtual area
        // before it is scaled to 0.7.
        sprite.setPosition((SCREENWIDTH - sprite.getWidth()) + 20, (SCREENHEIGHT - sprite.getHeight()) + 20);
        sprite.setScale(0.7f);

        actor = new Actor();
        // The actor is an invisible hit area matching the sprite's unscaled bounds; releasing a
        // touch on it exits the app.
        actor.setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
        actor.setTouchable(Touchable.enabled);
        actor.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                Gdx.app.exit();
            }
        });
        stage.addActor(actor);

        vaProgressBar = new BasedVAProgressBar(166 - 6, 121, 310 - 6, 21, 0, 0);
        showMessage = new ShowMessage(stage);

        // get input events
        Gdx.input.setInputProcessor(stage);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("shell/fonts/days.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 17;
        parameter.borderColor = Color.valueOf("#FFE87F");
        parameter.borderWidth = -1;
        parameter.color = Color.valueOf("#FFE87F");
        parameter.minFilter = Texture.TextureFilter.Nearest;
        parameter.magFilter = Texture.TextureFilter.Linear;
        checkingVersionFont = generator.generateFont(parameter);
        // The generator is only needed to build the font, so it is disposed right away.
        generator.dispose();
    }

    /**
     * Steps the state machine before drawing, so a status change made this frame already shows in
     * this frame's text. Exceptions are only logged, so drawing continues.
     */
    @Override
    public void render(float delta) {
        try {
            shellHandler();
        } catch (Exception ex) {
            Gdx.app.log("Error", ex.getMessage());
        }

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(bgImage, 0, 0, SCREENWIDTH, SCREENHEIGHT);
        sprite.draw(batch);

        if(currentStatus.ordinal() < ShellStatus.CHECK_STATUS.ordinal()) {
            checkingVersionFont.setColor(1, 1, 1, getAlpha());
            // The x position uses integer division: with an 800-pixel-wide background, (800 - 400)
            // / 2 + 40 gives 240.
            checkingVersionFont.draw(batch, "Checking version ...", ((SCREENWIDTH - (bgImage.getWidth() / 2)) / 2) + 40, 106);
            checkingVersionFont.setColor(1, 1, 1, 1);
        }

        // Both counts include the delta values, so files skipped as unchanged count as done.
        vaProgressBar.drawProgressBar(batch, checkingVersionFont, totalDownloadCount + totalDeltaDownloadCount, totalShellFiles + totalDeltaShellFiles);

        font.draw(batch, "Version " + ScreenClass.Version, 690, 35);
        if (null != showMessage) {
            showMessage.draw(batch, font);
        }
        batch.end();

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    /**
     * Recenters the camera on its viewport and updates the stage viewport; it needs show() to have
     * created camera, batch and stage.
     */
    @Override
    public void resize(int width, int height) {
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        batch.setProjectionMatrix(camera.combined);
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {

    }

    /**
     * Saves the manifest of files downloaded so far, so they are not fetched again if the app is
     * killed while in the background.
     */
    @Override
    public void pause() {
        jsonObjecttoFile();
    }

    /**
     * Restarts the whole flow from the version check.
     */
    @Override
    public void resume() {
        currentStatus = ShellStatus.NEW;
    }

    /**
     * The close-button texture is reached through the sprite because smoothTexture's result was
     * never kept in a field.
     */
    @Override
    public void dispose() {
        bgImage.dispose();
        if (megaLogo != null) {
            megaLogo.dispose();
        }
        vaProgressBar.dispose();
        showMessage.dispose();

        sprite.getTexture().dispose();

        checkingVersionFont.dispose();
        font.dispose();
        stage.dispose();
        batch.dispose();
    }

    /**
     * States advance NEW, WAIT_VER, then LOAD_CONFIG when the versions match, or GET_APK, GET_IOS
     * or GET_DESK when they do not. LOAD_CONFIG leads through getConfig to GET_DOWNLOAD_LIST,
     * PROCESSING, START_DOWNLOAD, CHECK_STATUS, COMPLETED and EXIT. RETRY and PROCESSING have no
     * case, so the handler idles until another thread or call moves the status. Any exception
     * shows the "Error" dialog.
     */
    public void shellHandler() throws Exception {
        try {
            switch (currentStatus) {
                case NEW:
                    Gdx.app.log("NEW", "Start");

                    // config.json is read from internal assets on every pass through NEW,
                    // including restarts after an error.
                    basedConfigs = new Json().fromJson(BasedConfigs.class, Gdx.files.internal("config.json"));

                    configloader = new BasedConfigLoader(basedConfigs.versionCheckRequestURL) {
                        @Override
                        public void failed(Throwable t) {
                            super.failed(t);
                            errorDialog("Version checking failed.");
                        }
                    };
                    currentStatus = ShellStatus.WAIT_VER;
                    break;
                case WAIT_VER:
                    // Any status other than 200 leaves the state at WAIT_VER, so this branch is
                    // polled every frame.
                    Gdx.app.error("<><><><>", "configloader.getStatusCode(): " + configloader.getStatusCode());
                    if (configloader.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (configloader.resultAsString == null || configloader.resultAsString.trim().equals("")) {
                            // An empty or blank body sends the flow back to NEW, which builds a
                            // new config loader.
                            currentStatus = ShellStatus.NEW;
                        } else {
                            // RETRY is always replaced below, since both the match and the
                            // mismatch branches assign a new status.
                            currentStatus = ShellStatus.RETRY;

                            switch (BasedConfigLoader.applicationType) {
                                case Desktop:
                                case iOS:
                                    Version = BaseShellConstants.VERSION;
                                    break;
                                default:
                                    Version = shellInfo.iActionResolver.getAPKVersion();
                                    break;
                            }
                            Gdx.app.error("<><><><>", "Version: " + Version + " == configloader: " + configloader.resultAsString);
                            // The comparison is exact and the body is not trimmed: a body of
                            // "1.0.5" followed by a newline does not equal "1.0.5" and leads to
                            // the update path.
                            if (Version.equals(configloader.resultAsString)) {
                                sendConfRequest = true;
                                currentStatus = ShellStatus.LOAD_CONFIG;
                            } else {
                                switch (BasedConfigLoader.applicationType) {
                                    case Desktop:
                                        currentStatus = ShellStatus.GET_DESK;
                                        break;
                                    case iOS:
                                        currentStatus = ShellStatus.GET_IOS;
                                        iosUpdateApp = true;
                                        break;
                                    default:
                                        currentStatus = ShellStatus.GET_APK;
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case GET_IOS:
                    // The state stays GET_IOS, so the flag keeps updateApp from being called on
                    // every frame.
                    if (iosUpdateApp) {
                        shellInfo.iActionResolver.updateApp(null, null);
                        iosUpdateApp = false;
                    }
                    break;
                case GET_APK:
                    // Download new APK
                    shellInfo.iActionResolver.updateApp(basedConfigs.apkDownloadURL, basedConfigs.apkName);
                    currentStatus = ShellStatus.WAIT_APK;

                    break;
                case WAIT_APK:
                    // Polled every frame; config loading starts only once the platform resolver
                    // reports the update finished.
                    if (shellInfo.iActionResolver.finishUpdateApp()) {
                        sendConfRequest = true;
                        currentStatus = ShellStatus.LOAD_CONFIG;
                    }
                    break;
                case GET_DESK:
                    currentStatus = ShellStatus.WAIT_DESK;
                    break;
                case WAIT_DESK:
                    // The state stays WAIT_DESK, so the dialog is posted again each frame until OK
                    // resets the status to NEW.
                    errorDialog("Outdated game. Please update");
                    break;
                case LOAD_CONFIG:
                    // The state stays LOAD_CONFIG until getConfig's loader sets GET_DOWNLOAD_LIST.
                    if (sendConfRequest) {
                        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                int resultResponseCode = httpResponse.getStatus().getStatusCode();
                                if (resultResponseCode == HttpURLConnection.HTTP_OK) {
                                    randomQueryString = httpResponse.getResultAsString();
                                }
                                // getConfig runs on any completed response, not only on HTTP 200.
                                getConfig();
                            }

                            @Override
                            public void failed(Throwable t) {
                                errorDialog("Version checking failed.");
                            }

                            @Override
                            public void cancelled() {

                            }
                        };
                        Gdx.net.sendHttpRequest(FileHandler.GetQueryStringUrl(basedConfigs.QueryStringRequestURL), httpResponseListener);
                        sendConfRequest = false;
                    }
                    break;
                case GET_DOWNLOAD_LIST:
                    // Waits for the downloaded temp manifest. Setting PROCESSING before parsing
                    // stops later frames from parsing it again; getShellFilesList then picks the
                    // next state.
                    if (Gdx.files.absolute(shellTmpFilePath).exists()) {
                        currentStatus = ShellStatus.PROCESSING;
                        getShellFilesList();
                    }
                    break;
                case START_DOWNLOAD:
                    // downloadShellFiles only starts threads and returns, so progress is tracked
                    // by polling in CHECK_STATUS.
                    downloadShellFiles();
                    currentStatus = ShellStatus.CHECK_STATUS;
                    break;
                case CHECK_STATUS:
                    // The counter only rises in runnables posted to the render thread. A failed
                    // file never counts, so the flow stays here until the error dialog's OK resets
                    // it.
                    if (totalShellFiles == totalDownloadCount) {
                        currentStatus = ShellStatus.COMPLETED;
                        Gdx.app.log("Completed", "Going toCompleted Case");
                    }
                    break;
                case COMPLETED:
                    Gdx.app.log("Completed", "Completed Case");
                    // Writes the merged list of local entries and new downloads first. When
                    // bReplaceCheckSum is true, that file is then deleted and the remote manifest
                    // is renamed over it.
                    jsonObjecttoFile();
                    if (bReplaceCheckSum) {
                        if (Gdx.files.absolute(shellFilePath).exists()) {
                            Gdx.app.log("Delete file", shellFilePath);

                            try {
                                File f = Gdx.files.absolute(shellFilePath).file();
                                f.delete();
                            } catch (Exception ex) {
                                Gdx.app.log("Exception file", ex.getMessage());
                            }

                        }

                        if (Gdx.files.absolute(shellTmpFilePath).exists()) {
                            Gdx.app.log("Rename file", shellTmpFilePath);

                            try {
                                File f = Gdx.files.absolute(shellTmpFilePath).file();
                                f.renameTo(new File(shellFilePath));
                            } catch (Exception ex) {
                                Gdx.app.log("Exception file", ex.getMessage());
                            }
                        }
                    } else {
                        if (Gdx.files.absolute(shellTmpFilePath).exists()) {
                            try {
                                File f = Gdx.files.absolute(shellTmpFilePath).file();
                                f.delete();
                            } catch (Exception ex) {
                                Gdx.app.log("Exception file", ex.getMessage());
                            }
                        }
                    }

                    currentStatus = ShellStatus.EXIT;
                    break;
                case EXIT:
                    // Runs every frame until setScreen replaces this screen; when loading returns
                    // null, the flow stays in EXIT.
                    loadPluginLobby();
                    break;
            }
        } catch (Exception e) {
            errorDialog("Error");
            e.printStackTrace();
        }
    }

    /**
     * Builds the remote manifest URL from packageDownloadURL, the platform's server folder and a
     * fixed folder name. It deletes any old temp manifest so GET_DOWNLOAD_LIST only reacts to the
     * new one, and it is called from the HTTP listener, not the render thread.
     */
    public void getConfig() {
        basedConfigs = new Json().fromJson(BasedConfigs.class, Gdx.files.internal("config.json"));

        final String packetDownloadURL = basedConfigs.packageDownloadURL + servShellFolder + "ACE333" + "/configs/shell_file.json";

        Gdx.app.log("Config.json", "Loaded");
        if (Gdx.files.absolute(shellTmpFilePath).exists()) {
            Gdx.app.error("<><><><><>", "Contain <Config.json> deleting now...");
            Gdx.files.absolute(shellTmpFilePath).delete();
        }

        Gdx.app.error("<><><><>", "getConfig() remote: " + packetDownloadURL);
        Gdx.app.error("<><><><>", "getConfig() local: " + shellTmpFilePath);

        new Thread(new Runnable() {
            @Override
            public void run() {
                shellLoader = new ShellLoader(FileHandler.Generate(packetDownloadURL), shellTmpFilePath) {
                    @Override
                    public void doPostResponse() {
                        // Runs on the loader's thread, so the status changes outside the render
                        // thread.
                        currentStatus = ShellStatus.GET_DOWNLOAD_LIST;
                    }

                    @Override
                    public void failed(Throwable t) {
                        super.failed(t);
                        errorDialog("Version checking failed.");
                    }
                };
            }
        }).start();
    }

    /**
     * Fills arrays of up to ten URL and path pairs and starts a ThreadHandler when a batch fills
     * or the last file is reached. For 23 files, threads start at i = 10, 20 and 23, and the
     * arrays after them have sizes 10, 3 and 0. The arrays are replaced after each start, so no
     * thread shares arrays with the next. With fewer than ten files, the first arrays keep null
     * slots, which ThreadHandler skips.
     */
    public void downloadShellFiles() {
        Gdx.app.log("ScreenClass", "downloadShellFiles");

        int index = 0;
        String[] _downloadUrls = new String[maxThreadSize];
        String[] _localPaths = new String[maxThreadSize];

        for (int i = 1; i <= totalShellFiles; i++) {

            _downloadUrls[index] = basedConfigs.packageDownloadURL + servShellFolder + "ACE333" + "/" + fileStore.get(i - 1).fileName;
            _localPaths[index] = commonDir + fileStore.get(i - 1).fileName;

            Gdx.app.error("<><><><><>", "downloadShellFiles->remote: " + _downloadUrls[index]);
            Gdx.app.error("<><><><><>", "downloadShellFiles->local: " + _localPaths[index]);

            if ((i % maxThreadSize != 0) && (i != totalShellFiles)) {
                index++;
            } else {
                Gdx.app.debug("downloadShellFiles", "Thread start. ");
                Thread t = new Thread(new ThreadHandler(_downloadUrls, _localPaths));
                t.start();
                Gdx.app.debug("downloadShellFiles", "Thread end. ");
                index = 0;

                int balance = totalShellFiles - i;
                _downloadUrls = (balance > maxThreadSize) ? new String[maxThreadSize] : new String[balance];
                _localPaths = (balance > maxThreadSize) ? new String[maxThreadSize] : new String[balance];
                Gdx.app.debug("downloadShellFiles", "_localPaths length : " + _localPaths.length);
            }
        }
    }

    /**
     * Compares the remote temp manifest with the local one if present. When FileHandler.Compare
     * returns false, or no entry differs, fileStore is empty or null, and the flow goes straight
     * to COMPLETED with nothing to download.
     */
    public void getShellFilesList() {

        totalDownloadCount = 0;
        fileStore = new ArrayList<>();

        /*Local level operation*/
        ArrayList<PackageFiles> fileStoreLocal = null;

        if (Gdx.files.absolute(shellFilePath).exists()) {
            fileStoreLocal = getFilesListAL(shellFilePath);
            // Seeding downloadedFiles with the local entries keeps unchanged files in the manifest
            // written at COMPLETED.
            downloadedFiles = fileStoreLocal;
        }

        /*Remote level operation*/
        ArrayList<PackageFiles> fileStoreRemote = getFilesListAL(shellTmpFilePath);

        Gdx.app.log("getShellFilesList", "fileStoreRemote size : " + fileStoreRemote.size());

        if (fileStoreLocal != null) {
            bReplaceCheckSum = FileHandler.Compare(shellFilePath, shellTmpFilePath);

            if (bReplaceCheckSum) {
                fileStore = generateDownloadListAL(fileStoreLocal, fileStoreRemote);
            }
        } else {
            // Without a local manifest every remote entry is downloaded.
            bReplaceCheckSum = true;
            fileStore = fileStoreRemote;
        }

        if (fileStore != null && fileStore.size() > 0) {

            totalShellFiles = fileStore.size();
            Gdx.app.log("getShellFilesList", "fileStore size: " + fileStore.size());

            currentStatus = ShellStatus.START_DOWNLOAD;

            if (fileStoreLocal != null) {
                // Only set when a local manifest exists; remote size minus changed files is the
                // count already present.
                totalDeltaShellFiles = fileStoreRemote.size() - totalShellFiles;
                totalDeltaDownloadCount = totalDeltaShellFiles; //progress bar
            }

        } else {
            totalShellFiles = 0;
            currentStatus = ShellStatus.COMPLETED;
        }

        Gdx.app.debug("getShellFilesList", "Finish generating shell download List");
    }

    /**
     * Reads the "files" array into entries. getString without a default throws when fileName or
     * checksum is missing, and entries whose path resolves outside commonDir are dropped and
     * logged.
     */
    public ArrayList<PackageFiles> getFilesListAL(String _filePath) {
        JsonValue jsonValue = new JsonReader().parse(Gdx.files.absolute(_filePath)).get("files");
        ArrayList<PackageFiles> _tempArray = new ArrayList<PackageFiles>();

        for (JsonValue jsontemp : jsonValue.iterator()) {
            PackageFiles newFile = new PackageFiles();
            newFile.fileName = jsontemp.getString("fileName");
            newFile.checksum = jsontemp.getString("checksum");
            if (!isInsideShellDir(newFile.fileName)) {
                Gdx.app.error("getFilesListAL", "Skipping entry outside shell directory: " + newFile.fileName);
                continue;
            }
            _tempArray.add(newFile);
        }

        return _tempArray;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. The separator
     * suffix rejects commonDir itself and sibling folders whose names only start with the same
     * text. "configs/a.json" passes, "../x" fails, and an IOException counts as outside.
     */
    private static boolean isInsideShellDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(commonDir).getCanonicalPath();
            String target = new File(commonDir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A remote entry is kept unless some local entry has the same name and the same checksum;
     * duplicate remote entries are each kept. Returns null rather than an empty Array when nothing
     * differs.
     */
    public Array<PackageFiles> generateDownloadList(Array<PackageFiles> localFileStores, Array<PackageFiles> remoteFileStores) {
        Array<PackageFiles> fileStores = new Array<PackageFiles>();

        for (int i = 0; i < remoteFileStores.size; i++) {

            boolean _bSame = false;

            for (int j = 0; j < localFileStores.size; j++) {
                if (remoteFileStores.get(i).fileName.equals(localFileStores.get(j).fileName)) {
                    if (remoteFileStores.get(i).checksum.equals(localFileStores.get(j).checksum)) {
                        _bSame = true;
                        break;
                    }
                }
            }

            if (!_bSame)
                fileStores.add(remoteFileStores.get(i));
        }

        if (fileStores.size > 0) {
            return fileStores;
        }

        return null;
    }

    /**
     * Same matching as generateDownloadList but with ArrayList; getShellFilesList relies on the
     * null result to skip downloading when every file matches.
     */
    public ArrayList<PackageFiles> generateDownloadListAL(ArrayList<PackageFiles> localFileStores, ArrayList<PackageFiles> remoteFileStores) {
        ArrayList<PackageFiles> fileStores = new ArrayList<PackageFiles>();

        for (int i = 0; i < remoteFileStores.size(); i++) {

            boolean _bSame = false;

            for (int j = 0; j < localFileStores.size(); j++) {
                if (remoteFileStores.get(i).fileName.equals(localFileStores.get(j).fileName)) {
                    System.out.println("Local file store name : " + localFileStores.get(j).fileName + " Checksum : " + localFileStores.get(j).checksum);
                    if (remoteFileStores.get(i).checksum.equals(localFileStores.get(j).checksum)) {
                        _bSame = true;
                        break;
                    }
                }
            }

            if (!_bSame)
                fileStores.add(remoteFileStores.get(i));
        }

        if (fileStores.size() > 0) {
            return fileStores;
        }

        return null;
    }

    public Texture smoothTexture(String imagePath) {
        // Passing true builds mipmaps, which the MipMapLinearLinear minification filter below
        // needs.
        Texture texture = new Texture(Gdx.files.internal(imagePath), true);
        texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        return texture;
    }

    /**
     * Rises by 0.01 per call and wraps to 0 once above 1, about 101 frames per fade; at 60 frames
     * per second that is roughly 1.7 seconds, so the speed follows the frame rate.
     */
    public float getAlpha() {
        if (alphaValue > 1) {
            alphaValue = 0;
        } else
            alphaValue += 0.01f;
        return alphaValue;
    }

    /**
     * Loaders fail on their own threads, so the message and the stage change on the render thread.
     */
    public void errorDialog(final String message){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                showMessage.setMessage(message);
                showMessage.setOkButtonListener(stage, new ClickListener() {
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        super.touchUp(event, x, y, pointer, button);
                        showMessage.setMessage(null);

                        // Restarting at NEW reruns the version check, and writing the manifest
                        // keeps a record of files already saved before the error.
                        currentStatus = ShellStatus.NEW;
                        jsonObjecttoFile();
                    }
                });
            }
        });
    }

    /**
     * Returns null when parsing fails, after printing the stack trace.
     */
    public JsonValue JSONParse(String jsonText) {
        JsonValue jsonValue = null;
        try {
            jsonValue = new JsonReader().parse(jsonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonValue;
    }

    /**
     * Runs one batch on a worker thread; all shared counters and lists are changed only in
     * runnables posted to the render thread.
     */
    class ThreadHandler implements Runnable {

        String[] _downloadUrls;
        String[] _localPaths;

        ThreadHandler(String[] downloadUrls, String[] localPaths) {
            this._downloadUrls = downloadUrls;
            this._localPaths = localPaths;
        }

        @Override
        public void run() {

            if (_localPaths != null) {
                for (int i = 0; i < _localPaths.length; i++) {
                    final String _localPath = _localPaths[i];

                    // Skips the null slots left in a partly filled first batch.
                    if (_downloadUrls[i] != null && _localPaths != null) {
                        new ShellLoader(FileHandler.Generate(_downloadUrls[i], randomQueryString), _localPaths[i]) {
                            @Override
                            public void doPostResponse() {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        totalDownloadCount++;
                                        PackageFiles _downloadedFile = new PackageFiles();
                                        // Removing commonDir from the path gives the manifest
                                        // name: "./shell/img/a.png" becomes "img/a.png".
                                        _downloadedFile.fileName = _localPath.replace(commonDir, "");

                                        try {
                                            // On a checksum failure the entry is still added and
                                            // counted, with its checksum left unset.
                                            _downloadedFile.checksum = md5Checksum(_localPath);
                                        } catch (Exception ex) {
                                            Gdx.app.error("Checksum error", ex.getMessage());
                                        }
                                        downloadedFiles.add(_downloadedFile);
                                    }
                                });
                            }

                            @Override
                            public void failed(Throwable t) {
                                super.failed(t);
                                // A failed file is not counted, so CHECK_STATUS waits until the
                                // dialog's OK restarts the flow.
                                errorDialog("File downloading failed!" + _localPath + " missing");
                            }
                        };
                    }
                }
            }
        }
    }

    /**
     * Loads the lobby screen class from a jar under absoluteDir: Desktop uses the action resolver
     * and a desktop jar, while iOS and Android use BasePlatformResolver. Other types give null and
     * the screen stays as is.
     */
    public void loadPluginLobby() {
        Screen gameScreen;

        switch (BasedConfigLoader.applicationType) {
            case Desktop:
                gameScreen = shellInfo.iActionResolver.loadGame(absoluteDir + "shell/classes/lobby_desktop.jar", "com.game.mega333.LobbyScreen");
                break;

            case iOS:
            case Android:
                gameScreen = BasePlatformResolver.loadGame(shellInfo, absoluteDir + "shell/classes/lobby.jar", "com.game.mega333.LobbyScreen");
                break;

            default:
                gameScreen = null;
                break;
        }

        if (null != gameScreen) {
            Gdx.app.log("Call plugin shell", "Plugin is invoked");
            shellInfo.gameObj.setScreen(gameScreen);
        }
    }
}
