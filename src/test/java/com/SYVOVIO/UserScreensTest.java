/*
 * Drives the app's user screens under Robolectric against a database seeded with one signed-in
 * user, ME, and checks what each screen shows, what it writes back and which screen it opens next.
 * setUp rebuilds the data before every test, so each test starts from the same profile. Screens
 * fill in only after the database answers, so the tests poll with Db.waitFor or Db.waitForDb
 * before asserting.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    /**
     * BIA is a second user, so the list test can tell the signed-in user apart from the others.
     */
    static final String ME = AccountTest.ME, BIA = "+5521912345678";
    /**
     * Folder returned by Db.reset; an uploaded profile photo is expected as a file under it.
     */
    File storage;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, then the profile is written, then the sign-in with the same number
        // and name.
        storage = Db.reset();
        Db.put("users/" + ME, "{\"Nome\":\"Ana Souza\",\"Photo\":\"photo\",\"Cidade\":\"São Paulo - SP\"}");
        Db.signIn(ME, "Ana Souza");
    }

    @Test
    public void profilePhotoIsUploadedAndStored() throws Exception {
        // Both storage permissions are granted before the screen is built, so the test runs with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        TextView nome = (TextView) screen.findViewById(R.id.textView38);
        // Seeing the stored name confirms the profile has loaded before the photo is tapped.
        Db.waitFor(() -> nome.getText().toString().equals("Ana Souza"));

        // A nonzero width shows the image was laid out and can take the click.
        assertTrue(screen.findViewById(R.id.circleImageViewprofile).getWidth() > 0);
        screen.findViewById(R.id.circleImageViewprofile).performClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is encoded to bytes to serve as the content of the picked image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The URI must be readable before the result is delivered, because the screen reads it
        // while handling that result.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));

        // Expected path: storage/Photos/Perfil/<ME>.jpg. The database value is its file URI
        // written as a quoted JSON string.
        File photo = new File(storage, "Photos/Perfil/" + ME + ".jpg");
        Db.waitForDb("users/" + ME + "/Photo", "\"" + Uri.fromFile(photo) + "\"");
        assertTrue(photo.isFile());
        assertEquals(Uri.fromFile(photo).toString(), UserDetails.Myfoto);
    }

    @Test
    public void userListShowsTheOthersAndATapOpensChat() throws Exception {
        Db.put("users/" + BIA, "{\"Nome\":\"Bia Lima\",\"Photo\":\"photo\",\"Cidade\":\"Rio de Janeiro - RJ\"}");
        // This record has no Nome. ME is also stored, so a count of 1 means both ME and this
        // record are left out.
        Db.put("users/+5531999999999", "{\"password\":\"ainda sem nome\"}");
        all_users screen = Robolectric.buildActivity(all_users.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.allusers);
        Db.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bia Lima", ((TextView) row.findViewById(R.id.nomeContatos)).getText().toString());
        assertEquals("Rio de Janeiro - RJ", ((TextView) row.findViewById(R.id.descricaoContatos)).getText().toString());

        // The tap must set chatWith and Withapelido from the row's user before Chat is started.
        list.performItemClick(row, 0, 0);
        assertEquals(BIA, UserDetails.chatWith);
        assertEquals("Bia Lima", UserDetails.Withapelido);
        assertEquals(Chat.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashCountsDownThenEntersTheMainScreen() throws Exception {
        // The photo path is seeded before the splash starts, so its read fills Myfoto with a path
        // ending in eu.jpg.
        Db.put("users/" + ME + "/Photo", "\"" + Uri.fromFile(new File(storage, "eu.jpg")) + "\"");
        ActivityController<ads> controller = Robolectric.buildActivity(ads.class).setup();
        ads screen = controller.get();
        TextView fechar = (TextView) screen.findViewById(R.id.textView145);
        assertEquals("INICIANDO EM: 4", fechar.getText().toString());
        Db.waitFor(() -> UserDetails.Myfoto.endsWith("eu.jpg"));

        // Five idle seconds on the main looper run the countdown from 4 past zero, which turns the
        // label into ENTRAR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("ENTRAR", fechar.getText().toString());
        fechar.performClick();
        assertEquals(activity_00.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // once the screen is gone, a new photo no longer reaches it
        controller.pause().stop().destroy();
        Db.put("users/" + ME + "/Photo", "\"" + Uri.fromFile(new File(storage, "outra.jpg")) + "\"");
        // No event marks that nothing changed, so a fixed 1.5 s wall-clock wait gives the new
        // value time to arrive.
        long answered = System.currentTimeMillis() + 1500;
        Db.waitFor(() -> System.currentTimeMillis() > answered);
        assertTrue(UserDetails.Myfoto.endsWith("eu.jpg"));
    }

    @Test
    public void pricePackagesReturnToTheMainScreen() {
        pacotes_prices screen = Robolectric.buildActivity(pacotes_prices.class).setup().get();
        // The back image should open activity_00 and finish this screen.
        screen.findViewById(R.id.imageView79).performClick();
        assertEquals(activity_00.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myOrdersListsTheOrdersOrSaysNoneWereMade() throws Exception {
        activity_00 none = ConversasTest.host(4);
        long answered = System.currentTimeMillis() + 1500;
        // With no orders stored, no adapter ever appears to wait for, so a fixed 1.5 s wait is
        // used instead.
        Db.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(View.VISIBLE, none.findViewById(R.id.nenhumrealizado).getVisibility());
        assertNull(((ListView) none.findViewById(R.id.meuspedido)).getAdapter());

        // Two order keys under Corrida/5km should give two rows. The first item is the key -p1,
        // not its value Pedido.
        Db.put("users/" + ME + "/MeusPedidos", "{\"Corrida\":{\"5km\":{\"-p1\":\"Pedido\",\"-p2\":\"Pedido\"}}}");
        activity_00 some = ConversasTest.host(4);
        ListView list = (ListView) some.findViewById(R.id.meuspedido);
        Db.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("-p1", list.getAdapter().getItem(0));
        assertEquals(View.GONE, some.findViewById(R.id.nenhumrealizado).getVisibility());
    }
}
