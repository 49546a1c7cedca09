/*
 * Robolectric tests of ChatEvento, the chat room of the event stored at FLUXOS/EVENTO, whose
 * messages live under SALA. open() sets the UserDetails fields the room reads and then builds it.
 * Several tests open one room as BIA and one as ANA in the same process, so a message sent from
 * one room must reach the other through the database. message() writes a message record straight
 * to SALA, and helpers from ChatTest and GroupChatTest find bubbles and pictures inside
 * layout1GrupoEvento. newProcess() clears the Firebase client's static fields, so a screen opened
 * first must set up the client itself.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ChatTest.drawn;
import static com.SYVOVIO.GroupChatTest.bubble;
import static com.SYVOVIO.GroupChatTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.firebase.client.android.AndroidPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventChatTest {
    /**
     * SALA is the database path of the room's messages, under the event's record.
     */
    static final String ANA = "+5511987654321", BIA = "+5511912345678", EVENTO = "-Evento1", SALA = "FLUXOS/" + EVENTO + "/Chat";
    /**
     * The folder returned by Db.reset(); tests check that uploaded files end up inside it.
     */
    File storage;

    @Before
    public void setUp() throws Exception {
        storage = Db.reset();
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        // The event record the room takes its name and photo from.
        Db.put("FLUXOS/" + EVENTO, "{\"Nome\":\"Maratona SP\",\"Photo\":\"photo\"}");
    }

    /** Starts the event's room as its host does, for the signed-in user. */
    static ChatEvento open(String username, String nome) throws Exception {
        GroupChatTest.synced("FLUXOS/" + EVENTO + "/Photo");
        Db.signIn(username, nome);
        UserDetails.Myfoto = "photo";
        UserDetails.photoPerfils = "photo"; // the event's photo, as the row that opens it would set
        // The room identifies the event by chatWith and shows Withapelido as its name.
        UserDetails.chatWith = EVENTO;
        UserDetails.Withapelido = "Maratona SP";
        return Robolectric.buildActivity(ChatEvento.class).setup().get();
    }

    static void message(String key, String nome, String text) throws Exception {
        // Each record has the fields cell, User (a display name), Photo, message and data. Here
        // cell is a placeholder, whereas a message sent from the room stores the sender's username
        // in it.
        Db.put(SALA + "/" + key, "{\"cell\":\"x\",\"User\":\"" + nome + "\",\"Photo\":\"photo\",\"message\":\"" + text + "\",\"data\":\"10/12/2026_10:00:00\"}");
    }

    @Test
    public void opensWithTheEventsNameAndPhoto() throws Exception {
        // Copies a decodable image into the storage folder, and the event's Photo then holds its
        // file URI.
        File photo = new File(storage, "Photos/evento.png");
        photo.getParentFile().mkdirs();
        Files.copy(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture(1)), photo.toPath());
        Db.put("FLUXOS/" + EVENTO + "/Photo", "\"" + Uri.fromFile(photo) + "\"");
        ChatEvento sala = open(ANA, "Ana");
        Db.waitFor(() -> drawn((ImageView) sala.findViewById(R.id.perfilchatGrupoEvento)));
        assertEquals("Maratona SP", ((TextView) sala.findViewById(R.id.nameChatGrupoEvento)).getText().toString());
    }

    @Test
    public void textIsShownToEverybodyInTheRoomOnesOwnOnTheSendersSide() throws Exception {
        ChatEvento bia = open(BIA, "Bia");
        // Opened second so that UserDetails is left signed in as ANA when the send runs.
        ChatEvento ana = open(ANA, "Ana");
        ((TextView) ana.findViewById(R.id.messageArea)).setText("Boa prova a todos");
        ana.findViewById(R.id.sendButton).performClick();
        Db.waitForDb(SALA, "Boa prova a todos");
        // Both rooms must show the message: the sender's own room and BIA's room, which gets it
        // from the database.
        Db.waitFor(() -> bubble(ana, R.id.layout1GrupoEvento, "Boa prova") != null && bubble(bia, R.id.layout1GrupoEvento, "Boa prova") != null);
        // The sender's own bubble is aligned to the right.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) bubble(ana, R.id.layout1GrupoEvento, "Boa prova").getLayoutParams()).gravity);
        assertTrue(Db.get(SALA).contains("\"cell\":\"" + ANA + "\""));
    }

    @Test
    public void imageIsPostedAsTheStoredObjectsPathAndShownInTheRoom() throws Exception {
        ChatEvento bia = open(BIA, "Bia");
        ChatEvento ana = open(ANA, "Ana");
        // The first click opens the attach options and the second picks an image. The activity
        // started for a result is then answered with picture(2).
        ana.findViewById(R.id.imageView60GrupoEvento).performClick();
        ana.findViewById(R.id.imageView65GrupoEvento).performClick();
        Intent asked = shadowOf(ana).getNextStartedActivityForResult().intent;
        shadowOf(ana).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture(2)));
        ana.findViewById(R.id.sendButton).performClick();

        Db.waitForDb(SALA, "AutoChat_Resources/Sends/Imagens/");
        // The regex pulls out the message value. This works because the room holds a single
        // message.
        String sent = Db.get(SALA).replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        // The message is a path relative to the storage folder, and the file must exist there.
        assertTrue(new File(storage, sent).isFile());
        ChatTest.opensPicture(bia, R.id.layout1GrupoEvento);
    }

    @Test
    public void tappingThePhotoMakesTheUploadTheEventsPhoto() throws Exception {
        ChatEvento ana = open(ANA, "Ana");
        GroupChatTest.photoBecomesTheUpload(ana, R.id.perfilchatGrupoEvento, "FLUXOS/" + EVENTO + "/Photo");
        // Myfoto stays unchanged, so the event's new photo does not replace the user's own.
        assertEquals("photo", UserDetails.Myfoto);
    }

    /** As in a new process: the database client has no Android context until a screen gives it one. */
    static void newProcess() throws Exception {
        Class<?> context = com.firebase.client.core.Context.class;
        // Sets all four static fields to null, as in a fresh process where no screen has handed
        // the client a context.
        for (Field f : new Field[]{context.getDeclaredField("androidContext"), context.getDeclaredField("platform"),
                AndroidPlatform.class.getDeclaredField("platform"), Firebase.class.getDeclaredField("defaultConfig")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void removercontaChatGrupoAndChatEventoWorkWhenOpenedFirst() throws Exception {
        Db.put("groups/" + GroupChatTest.GRUPO + "/Photo", "\"photo\"");
        Db.signIn(ANA, "Ana");
        UserDetails.photoPerfils = "photo";
        try {
            newProcess();
            // Removerconta is the first screen to use the client, and its confirm button must
            // still reach the database.
            Robolectric.buildActivity(Removerconta.class).setup().get().findViewById(R.id.ConfirmadoRemocao).performClick();
            Db.waitForDb("users/" + ANA + "/REMOVIDO", "Removido");
            newProcess();
            UserDetails.chatWith = GroupChatTest.GRUPO;
            // ChatGrupo and ChatEvento are each built right after a reset, so each one also has to
            // work as the first screen.
            Robolectric.buildActivity(ChatGrupo.class).setup();
            newProcess();
            UserDetails.chatWith = EVENTO;
            Robolectric.buildActivity(ChatEvento.class).setup();
        } finally {
            // Done in finally so later tests get a working client even if this one fails.
            newProcess();
            Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void longPressCopiesAnothersMessageAndDeletesOnesOwn() throws Exception {
        message("-m1", "Ana", "Minha mensagem");
        message("-m2", "Bia", "Mensagem da Bia");
        ChatEvento ana = open(ANA, "Ana");
        Db.waitFor(() -> bubble(ana, R.id.layout1GrupoEvento, "Mensagem da Bia") != null);
        // A long press on another user's message copies it to the clipboard and keeps the
        // copy/delete bar hidden.
        bubble(ana, R.id.layout1GrupoEvento, "Mensagem da Bia").performLongClick();
        ClipboardManager clip = (ClipboardManager) ana.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Mensagem da Bia", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, ana.findViewById(R.id.CopyDelGrupoEvento).getVisibility());

        // A long press on one's own message shows the bar, whose delete button removes -m1 from
        // the database.
        bubble(ana, R.id.layout1GrupoEvento, "Minha mensagem").performLongClick();
        assertEquals(View.VISIBLE, ana.findViewById(R.id.CopyDelGrupoEvento).getVisibility());
        ana.findViewById(R.id.deleteGrupoEvento).performClick();
        Db.waitFor(() -> {
            try {
                return !Db.get(SALA).contains("-m1");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(Db.get(SALA).contains("Mensagem da Bia"));
    }

    @Test
    public void facebookAndYoutubeAddressesShowTheirPlayers() throws Exception {
        message("-m1", "Bia", "https://www.facebook.com/corrida/videos/123");
        message("-m2", "Bia", "https://youtu.be/abc123");
        ChatEvento ana = open(ANA, "Ana");
        Db.waitFor(() -> bubble(ana, R.id.layout1GrupoEvento, "youtu.be/abc123") != null);
        assertTrue(bubble(ana, R.id.layout1GrupoEvento, "facebook.com/corrida") != null);
        // Each of the two video addresses gets its own WebView in the room.
        assertEquals(2, ChatTest.views(ana.findViewById(R.id.layout1GrupoEvento), WebView.class).size());
    }

    @Test
    public void aPickedAudioIsUploadedSentAndPlaysInTheRoom() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // ASSERT makes any call in an invalid player state fail the test. Every player created is
        // recorded for the checks below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        ChatEvento bia = open(BIA, "Bia");
        ChatEvento ana = open(ANA, "Ana");
        Uri audio = Uri.parse("content://media/external/audio/media/1");
        // Makes the picked audio URI readable as three bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(audio, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ana.findViewById(R.id.imageView66GrupoEvento).performClick();
        shadowOf(ana).receiveResult(shadowOf(ana).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(audio));
        ana.findViewById(R.id.sendButton).performClick();
        Db.waitForDb(SALA, "ARecautochat");
        String sent = Db.get(SALA).replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        // The sent message is a file URI, and the uploaded file must exist at that path.
        assertTrue(new File(Uri.parse(sent).getPath()).isFile());
        // Gives that source a duration of 1000 ms so players can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Waits until two players exist before BIA's play control is tapped.
        Db.waitFor(() -> players.size() == 2);
        ImageView play = ChatTest.picture(bia, R.id.layout1GrupoEvento);
        play.performClick();
        play.performClick();
        // After the two taps, at least one recorded player must be playing.
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
    }

    @Test
    public void aClosedRoomNoLongerListens() throws Exception {
        ChatEvento ana = open(ANA, "Ana");
        // A second room built only to be closed again.
        ActivityController<ChatEvento> closed = Robolectric.buildActivity(ChatEvento.class).setup();
        closed.pause().stop().destroy();
        message("-m1", "Bia", "Depois");
        Db.waitFor(() -> bubble(ana, R.id.layout1GrupoEvento, "Depois") != null);
        // The destroyed room must not draw the message that arrived after it closed.
        assertNull(bubble(closed.get(), R.id.layout1GrupoEvento, "Depois"));
    }
}
