/*
 * Robolectric tests for a medal folder screen (`MedalhasDetails`) opened from its owner's profile
 * grid. `setUp` takes a fresh storage directory and a store holding one folder with one image, and
 * keeps that folder's key in `pasta`. `open` and `addPhoto` bring the screen to a known state,
 * which the tests then check for viewing, adding, long-press deleting and sharing images. The
 * full-screen and share screens read the current image from the static `UserDetails.LinkFoto`.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ProfileTest.ANA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    File storage;
    String pasta;

    @Before
    public void setUp() throws Exception {
        // `storage` is where local photo files are written; the delete test checks a file under
        // it.
        storage = ProfileTest.fresh();
        ProfileTest.addFolder("Maratona SP", 0);
        // The folder has just been created, so it is the only key under `Medalhas`.
        pasta = new JSONObject(Db.get("users/" + ANA + "/Medalhas")).keys().next();
    }

    /** Opens the folder from its owner's profile, as a tap on the profile's grid does. */
    static MedalhasDetails open() throws Exception {
        PerfilMedalhistas perfil = ProfileTest.profile(UserDetails.username);
        GridView grid = ProfileTest.grid(perfil);
        Db.waitFor(() -> grid.getAdapter() != null);
        // A null view is passed, since the grid's item listener only uses the position.
        grid.performItemClick(null, 0, 0);
        // Built from the intent that the profile started, so the folder's details reach
        // `MedalhasDetails`.
        MedalhasDetails details = Robolectric.buildActivity(MedalhasDetails.class, shadowOf(perfil).getNextStartedActivity()).setup().get();
        Db.waitFor(() -> images(details).getAdapter() != null);
        return details;
    }

    static GridView images(MedalhasDetails details) {
        return (GridView) details.findViewById(R.id.imagemedals);
    }

    /** Adds a photo from the gallery with the folder's "adicionar". */
    static void addPhoto(MedalhasDetails details) throws Exception {
        details.findViewById(R.id.textView118).performClick();
        ProfileTest.pick(details);
        // The upload is done once the folder's `Quant` counter reads "2" and the grid shows both
        // images.
        Db.waitForDb("users/" + UserDetails.username + "/Medalhas/" + UserDetails.PastaMedalhas + "/Quant", "2");
        Db.waitFor(() -> images(details).getAdapter().getCount() == 2);
    }

    @Test
    public void openingAFolderShowsItsImagesAndATapShowsOneFullScreen() throws Exception {
        MedalhasDetails details = open();
        assertEquals(1, images(details).getAdapter().getCount());
        images(details).performItemClick(null, 0, 0);
        assertEquals(open_image.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Tapping an image publishes its link through `UserDetails.LinkFoto` for the full-screen
        // activity, here the folder's cover `Imagem`.
        assertEquals(new JSONObject(Db.get("users/" + ANA + "/Medalhas/" + pasta)).getString("Imagem"), UserDetails.LinkFoto);
    }

    @Test
    public void addingAPhotoStoresItInTheFolderAndCountsItsImages() throws Exception {
        addPhoto(open());
        JSONObject medalhas = new JSONObject(Db.get("users/" + ANA + "/Medalhas"));
        assertEquals(1, medalhas.length());
        // Adding a photo grows `Imagens` inside the same folder rather than creating a second
        // folder.
        assertEquals(2, medalhas.getJSONObject(pasta).getJSONObject("Imagens").length());
    }

    @Test
    public void deletingAPhotoRemovesItsFileAndItsEntry() throws Exception {
        MedalhasDetails details = open();
        addPhoto(details);
        // The first image's key equals the folder key, and its file is named after it, so `cover`
        // is the grid position of that first image, whichever order the grid shows.
        int cover = images(details).getAdapter().getItem(0).equals(pasta) ? 0 : 1;
        File file = new File(storage, "Photos/Medalhas/" + ANA + "/" + pasta + ".jpg");
        assertTrue(file.exists());

        View cell = images(details).getChildAt(cover);
        // A long press is simulated by pressing 5 px inside the cell, advancing the main looper's
        // clock one second, and then lifting.
        int x = cell.getLeft() + 5, y = cell.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        images(details).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        images(details).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.deleter).getVisibility());
        // The last started activity is still the gallery pick from `addPhoto`, so the long press
        // launched nothing.
        assertEquals(Intent.ACTION_PICK, shadowOf(details).peekNextStartedActivity().getAction()); // a long-press opens no image
        details.findViewById(R.id.imageView40).performClick();
        Db.waitFor(details::isFinishing);
        assertFalse(file.exists());
        // `Db.get` can throw while polling; a failure counts as not done yet.
        Db.waitFor(() -> { try { return !Db.get("users/" + ANA + "/Medalhas/" + pasta + "/Imagens").contains(pasta); } catch (Exception e) { return false; } });
        // Only the cover's entry is gone; the other image, at the other position, remains in
        // `Imagens`.
        assertTrue(new JSONObject(Db.get("users/" + ANA + "/Medalhas/" + pasta + "/Imagens")).has((String) images(details).getAdapter().getItem(1 - cover)));
        // After deleting, the screen finishes and starts itself again.
        assertEquals(MedalhasDetails.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingSendsTheImageShown() throws Exception {
        UserDetails.LinkFoto = new JSONObject(Db.get("users/" + ANA + "/Medalhas/" + pasta)).getString("Imagem");
        open_image screen = Robolectric.buildActivity(open_image.class).setup().get();
        screen.findViewById(R.id.imageView63).performClick();
        // The share button starts a chooser, and the actual send intent is wrapped in its
        // `EXTRA_INTENT`.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(UserDetails.LinkFoto), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
