package com.SYVOVIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.firebase.client.core.Repo;
import com.firebase.client.core.RepoManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: points the app's two settings at the stand-ins on this machine and reads and writes the database over REST. */
final class Db {
    /**
     * Base address of the database's REST interface, taken from DB_URL when that is set.
     */
    static final String URL = System.getenv().getOrDefault("DB_URL", "http://localhost:5000");

    /** Empties the database and gives the storage stand-in a new folder. */
    static File reset() throws Exception {
        // This must run before the database is emptied below, or the listeners of old screens
        // would react to the wipe.
        dropDatabaseClients();
        // The app's one Volley queue: a request whose answer the last test's looper dropped would hold back the same GET.
        if (UserDetails.fila != null) UserDetails.fila.stop();
        // Cleared so the app builds a new queue on its next request.
        UserDetails.fila = null;
        // Robolectric does not create the providers of the manifest: Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserDetails.Firebase_URL = URL;
        // Each reset gets a new temporary folder, and the app sees it as a file: URI.
        File storage = Files.createTempDirectory("storage").toFile();
        UserDetails.Storage_URL = storage.toURI().toString();
        // A PUT of null at the root path ("/.json") empties the whole database.
        send("PUT", "", "null");
        return storage;
    }

    static String get(String path) throws Exception {
        return send("GET", path, null);
    }

    static void put(String path, String json) throws Exception {
        send("PUT", path, json);
    }

    /** Signs in a saved user, as MainActivity reads it. */
    static void signIn(String username, String nome) {
        UserDetails.username = username;
        UserDetails.Myapelido = nome;
    }

    /** Runs the main looper until the condition holds: Volley and the Firebase client answer on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms sleep plus an idle each, which is about 10 s before the test
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition that became true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a REST read of path to hold text. */
    static void waitForDb(String path, String text) throws InterruptedException {
        waitFor(() -> {
            try {
                return get(path).contains(text);
            } catch (Exception e) {
                // Any failed read counts as "not yet" and is retried.
                return false;
            }
        });
    }

    /** Cuts off the database client of earlier tests, whose screens still listen, before the database is emptied. */
    @SuppressWarnings("unchecked")
    private static void dropDatabaseClients() throws Exception {
        // RepoManager's singleton and its map of repos are private, so they are reached by
        // reflection.
        Field instance = RepoManager.class.getDeclaredField("instance"), repos = RepoManager.class.getDeclaredField("repos");
        instance.setAccessible(true);
        repos.setAccessible(true);
        Map<Object, Map<String, Repo>> all = (Map<Object, Map<String, Repo>>) repos.get(instance.get(null));
        // The map is locked while its repos are interrupted and cleared.
        synchronized (all) {
            for (Map<String, Repo> of : all.values()) for (Repo repo : of.values()) RepoManager.interrupt(repo);
            all.clear();
        }
    }

    private static String send(String method, String path, String body) throws Exception {
        // A '+' in keys such as ANA is sent as %2B so the server gets a literal plus and not a
        // space.
        HttpURLConnection c = (HttpURLConnection) new URL(URL + "/" + path.replace("+", "%2B") + ".json").openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed request fails the caller.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
