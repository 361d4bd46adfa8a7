/*
 * Test harness shared by the shell tests. It starts one headless libGDX application, with a proxy
 * answering every GL call, so textures and fonts load without a display. It also offers a small
 * HTTP file server over a folder, a thread-safe request log and reflective access to private
 * fields.
 */
package com.game.mega333;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A headless libGDX application with a GL that accepts every call, and a local HTTP file server.
 */
public class GdxTestSupport {
    /**
     * Volatile because the app's dispose callback may clear it from another thread than the one
     * calling start().
     */
    private static volatile boolean running = false;

    public static void start() {
        // Later calls reuse the running application, so every test in a run shares one Gdx.app.
        if (running) {
            return;
        }
        new HeadlessApplication(new ApplicationAdapter() {
        });
        running = true;
        Gdx.app.addLifecycleListener(new LifecycleListener() {
            @Override public void pause() { }
            @Override public void resume() { }
            // When the app is disposed, for example by the close-button test, the flag is cleared
            // so the next start() builds a fresh application.
            @Override public void dispose() { running = false; }
        });
        // Replaces GL after the application exists; each call is answered by the lambda below
        // instead of a driver.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            for (Object arg : args == null ? new Object[0] : args) {
                // Query calls that fill an IntBuffer get 4096 for the maximum texture size and 1
                // for anything else, such as generated object ids.
                if (arg instanceof IntBuffer) {
                    ((IntBuffer) arg).put(0, args[0].equals(GL20.GL_MAX_TEXTURE_SIZE) ? 4096 : 1);
                }
            }
            Class<?> type = method.getReturnType();
            // int results are 1, boolean results false, String results empty, and all other
            // results (including void) null.
            return type == int.class ? 1 : type == boolean.class ? false : type == String.class ? "" : null;
        });
    }

    /**
     * Serves the files under root; each requested path is added to requests.
     */
    public static HttpServer serve(File root, int port, List<String> requests) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path is logged before the lookup, so requests that end in 404 are recorded too.
            requests.add(path);
            File file = new File(root, path);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404 with length -1, which tells the server to send no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static List<String> newLog() {
        // Copy-on-write because server handler threads append while the test thread reads the
        // list.
        return new CopyOnWriteArrayList<>();
    }

    public static Object field(Object owner, String name) throws Exception {
        // Only the object's own runtime class is searched, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
