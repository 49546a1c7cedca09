/*
 * Tests the medal folder flow: Add_medalhas creates a folder for the signed-in user, and
 * PerfilMedalhistas shows an athlete's profile with per-type counts, privacy and a grid of
 * folders. fresh seeds two users before each test and is reused by TimelineTest. addFolder fills
 * and saves the Add_medalhas form, answers its cover pick through pick, and waits until the title
 * is stored. profile sets UserDetails.chatWith, which names the profile to show, before building
 * the activity.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Also imported statically by TimelineTest.
     */
    static final String ANA = "+5511987654321", BIA = "+5521912345678";
    /**
     * Counts picks across all tests in the run and is not reset here, so every picked image gets a
     * new content URI.
     */
    static int picks;
    File storage;

    /** Empties the stand-ins for a new test, with Ana and Bia as users and Ana signed in. */
    static File fresh() throws Exception {
        File storage = Db.reset();
        Db.put("users/" + ANA, "{\"Nome\":\"Ana Souza\",\"Photo\":\"photo\"}");
        Db.put("users/" + BIA, "{\"Nome\":\"Bia Lima\",\"Photo\":\"photo\"}");
        Db.signIn(ANA, "Ana");
        return storage;
    }

    @Before
    public void setUp() throws Exception {
        storage = fresh();
    }

    /** Answers a gallery pick that the activity asked for with an image. */
    static void pick(Activity activity) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG gives real image bytes the activity can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // ++picks makes the first URI end in 1, the next in 2, and so on.
        Uri uri = Uri.parse("content://media/external/images/media/" + (++picks));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Must be called after the activity has started its pick request, or there is no pending
        // intent to answer.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Makes a folder of the signed-in user with Add_medalhas, as activity_00's floating button opens it. */
    static void addFolder(Intent fromFab, String titulo, int tipo) throws Exception {
        // fromFab carries whatever the button of activity_00 put in its intent; the two-argument
        // overload passes an empty Intent.
        Add_medalhas add = Robolectric.buildActivity(Add_medalhas.class, fromFab).setup().get();
        add.findViewById(R.id.capaMedalha).performClick();
        pick(add);
        ((EditText) add.findViewById(R.id.tituloMedalha)).setText(titulo);
        ((Spinner) add.findViewById(R.id.spinnerMedalha)).setSelection(tipo);
        add.findViewById(R.id.salvarMedalha).performClick();
        // Saving must finish the activity and store the title under the user in
        // UserDetails.username at that moment, so TimelineTest can create folders for BIA by
        // signing her in first.
        Db.waitFor(add::isFinishing);
        Db.waitForDb("users/" + UserDetails.username + "/Medalhas", titulo);
    }

    static void addFolder(String titulo, int tipo) throws Exception {
        addFolder(new Intent(), titulo, tipo);
    }

    static PerfilMedalhistas profile(String of) {
        // Must be set before build, since the profile shown is the one named in
        // UserDetails.chatWith.
        UserDetails.chatWith = of;
        return Robolectric.buildActivity(PerfilMedalhistas.class).setup().get();
    }

    static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.Grider_medalhistas);
    }

    static String title(GridView grid, int position) {
        // Reads a laid-out child of the grid, which exists only for cells that are currently
        // drawn.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.textView123)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void folderFromAddMedalhasShowsOnTheAthletesProfile() throws Exception {
        // Gives ANA one follower and one followed user before the main screen opens.
        Db.put("users/" + ANA + "/Seguidores", "{\"" + BIA + "\":\"" + BIA + "\"}");
        Db.put("users/" + ANA + "/Seguindo", "{\"" + BIA + "\":\"" + BIA + "\"}");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        // The floating button must start Add_medalhas, and that intent is passed to addFolder.
        main.findViewById(R.id.fabnew).performClick();
        addFolder(shadowOf(main).getNextStartedActivity(), "Maratona SP", 0);

        // imageView72 opens the signed-in user's own profile, built from the intent it started.
        main.findViewById(R.id.imageView72).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<PerfilMedalhistas> closed = Robolectric.buildActivity(PerfilMedalhistas.class, next).setup();
        PerfilMedalhistas perfil = closed.get();
        // Counts load asynchronously, so this waits for the grid, the zero-padded folder count 01
        // and a value in textView130.
        Db.waitFor(() -> grid(perfil).getAdapter() != null && text(perfil, R.id.textView128).equals("01") && !text(perfil, R.id.textView130).isEmpty());
        assertEquals("1", text(perfil, R.id.textView130));
        assertEquals("Ana Souza", text(perfil, R.id.textView33));
        assertEquals("Publico", text(perfil, R.id.textView138));
        assertEquals("1", text(perfil, R.id.textView31));
        assertEquals("OURO: 01", text(perfil, R.id.textView52));
        // Builds cell 0 straight from the adapter instead of relying on layout.
        View cell = grid(perfil).getAdapter().getView(0, null, grid(perfil));
        assertEquals("Maratona SP", ((TextView) cell.findViewById(R.id.textView123)).getText().toString());
        assertEquals("01 Fotos", ((TextView) cell.findViewById(R.id.textView35)).getText().toString());

        closed.pause().stop().destroy(); // a new name shows on the profile opened again, not on the closed one
        PerfilMedalhistas again = profile(ANA);
        // A rename must show on the profile opened afterwards, while the destroyed one keeps the
        // old name.
        Db.put("users/" + ANA + "/Nome", "\"Ana S.\"");
        Db.waitFor(() -> text(again, R.id.textView33).equals("Ana S."));
        assertEquals("Ana Souza", text(perfil, R.id.textView33));
    }

    @Test
    public void countsPerTypeAndTogglingPrivacyReloadsTheGrid() throws Exception {
        // Two of type 0, one each of types 1, 3 and 4, and none of type 2, so 5 folders in all and
        // textView51 stays empty.
        addFolder("Ouro 1", 0);
        addFolder("Ouro 2", 0);
        addFolder("Prata", 1);
        addFolder("Trofeu", 3);
        addFolder("Outro", 4);
        PerfilMedalhistas perfil = profile(ANA);
        Db.waitFor(() -> grid(perfil).getAdapter() != null);
        assertEquals(5, grid(perfil).getAdapter().getCount());
        assertEquals("5", text(perfil, R.id.textView31));
        assertEquals("OURO: 02", text(perfil, R.id.textView52));
        assertEquals("PRATA: 01", text(perfil, R.id.textView55));
        assertEquals("", text(perfil, R.id.textView51));
        assertEquals("TROFEU: 01", text(perfil, R.id.textView116));

        // Tapping the privacy label switches Publico to Privado and must rebuild the grid with a
        // new adapter still holding all five; a second tap sets Publico back.
        ListAdapter before = grid(perfil).getAdapter();
        perfil.findViewById(R.id.textView138).performClick();
        Db.waitForDb("users/" + ANA + "/Privacidade", "Privado");
        Db.waitFor(() -> grid(perfil).getAdapter() != before);
        assertEquals(5, grid(perfil).getAdapter().getCount());
        perfil.findViewById(R.id.textView138).performClick();
        Db.waitForDb("users/" + ANA + "/Privacidade", "Publico");
    }

    @Test
    public void privateProfileIsHiddenFromAStrangerAndShownToAFollower() throws Exception {
        addFolder("Maratona SP", 0);
        PerfilMedalhistas own = profile(ANA);
        Db.waitFor(() -> grid(own).getAdapter() != null);
        own.findViewById(R.id.textView138).performClick();
        Db.waitForDb("users/" + ANA + "/Privacidade", "Privado");

        // To BIA, who does not follow ANA, the private profile shows its label and textView130 but
        // no grid adapter and an empty folder count.
        Db.signIn(BIA, "Bia");
        PerfilMedalhistas stranger = profile(ANA);
        Db.waitFor(() -> text(stranger, R.id.textView138).equals("Privado") && !text(stranger, R.id.textView130).isEmpty());
        assertNull(grid(stranger).getAdapter());
        assertEquals("", text(stranger, R.id.textView31));

        // Once BIA follows ANA, a newly opened profile shows the grid and counts.
        Db.put("users/" + BIA + "/Seguindo", "{\"" + ANA + "\":\"" + ANA + "\"}");
        PerfilMedalhistas follower = profile(ANA);
        Db.waitFor(() -> grid(follower).getAdapter() != null);
        assertEquals("OURO: 01", text(follower, R.id.textView52));
    }

    @Test
    public void deletingOwnFolderRemovesItsCoverAndRecord() throws Exception {
        addFolder("Maratona SP", 0);
        addFolder("Corrida Rio", 1);
        PerfilMedalhistas perfil = profile(ANA);
        Db.waitFor(() -> grid(perfil).getAdapter() != null);
        Db.waitFor(() -> grid(perfil).getChildCount() == 2);
        // The grid order is not tied to the titles, so the position of Corrida Rio is looked up;
        // the adapter item there is the folder key that names the cover file.
        int rio = title(grid(perfil), 0).equals("Corrida Rio") ? 0 : 1;
        String key = (String) grid(perfil).getAdapter().getItem(rio);
        grid(perfil).getOnItemLongClickListener().onItemLongClick(grid(perfil), grid(perfil).getChildAt(rio), rio, rio);
        grid(perfil).getAdapter().getView(1 - rio, null, grid(perfil)); // a scroll draws the other cell again
        // imageView77 deletes the selected folder once the confirm dialog's positive button is
        // pressed.
        perfil.findViewById(R.id.imageView77).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Db.waitFor(() -> perfil.isFinishing());
        // Polls until the record is gone; a read that throws counts as not yet.
        Db.waitFor(() -> { try { return !Db.get("users/" + ANA + "/Medalhas").contains("Corrida Rio"); } catch (Exception e) { return false; } });
        assertTrue(Db.get("users/" + ANA + "/Medalhas").contains("Maratona SP"));
        // The cover at Photos/Medalhas/<user>/<key>.jpg must be gone, and the profile must finish
        // and start itself again.
        assertFalse(new File(storage, "Photos/Medalhas/" + ANA + "/" + key + ".jpg").exists());
        assertEquals(PerfilMedalhistas.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
    }
}
