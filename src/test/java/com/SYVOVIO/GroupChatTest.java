/*
 * Exercises the group chat activity ChatGrupo under Robolectric for one group, GRUPO, whose
 * Participantes map lists ANA, BIA and CAIO, while DUDA exists as a user outside it. setUp seeds
 * the users and the group before each test. open waits for the group's Photo path, sets the
 * UserDetails fields the activity reads and builds it, so a test can open one chat per participant
 * and watch them side by side. Helpers find message bubbles by text, register gallery content,
 * read the local history file and write messages into a participant's feed. Tests then wait for
 * the expected stored values or views before asserting.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ChatTest.drawn;
import static com.SYVOVIO.ChatTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Keys under users/ and in Participantes; feed drops their first character, the plus sign, to
     * build a message path.
     */
    static final String ANA = "+5511987654321", BIA = "+5511912345678", CAIO = "+5521998765432", DUDA = "+5511955554444";
    /**
     * HISTORY is the app file that history() reads back; it is built from GRUPO, so renaming the
     * group changes the file being checked.
     */
    static final String GRUPO = "Grupo_corrida", HISTORY = "Db_Grupo_" + GRUPO + ".json";
    /**
     * Directory set in setUp; tests resolve photo and upload paths against it.
     */
    File storage;

    @Before
    public void setUp() throws Exception {
        storage = Db.reset();
        // The Firebase client needs an Android context before any Firebase reference is built, so
        // this runs before synced or open.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        // Each pair is a key and a display name; every user starts Offline with the same photo
        // value.
        for (String[] u : new String[][]{{ANA, "Ana"}, {BIA, "Bia"}, {CAIO, "Caio"}, {DUDA, "Duda"}}) {
            Db.put("users/" + u[0], "{\"Nome\":\"" + u[1] + "\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        }
        // DUDA is left out of Participantes so aMessageReachesEveryParticipantAndNobodyElse can
        // check that a group message reaches only the three members.
        Db.put("groups/" + GRUPO, "{\"Participantes\":{\"" + ANA + "\":\"Ana\",\"" + BIA + "\":\"Bia\",\"" + CAIO + "\":\"Caio\"},\"Photo\":\"photo\"}");
    }

    /** Waits until the app's database client, which keeps earlier tests' listeners, has the seeded path. */
    static void synced(String path) throws Exception {
        // Set on the listener's callback and polled by the wait below, hence atomic; it turns true
        // only for a non-null snapshot value.
        AtomicBoolean seen = new AtomicBoolean();
        ValueEventListener l = new Firebase(Db.URL + "/" + path).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot d) { seen.set(d.getValue() != null); }
            public void onCancelled(FirebaseError e) { }
        });
        Db.waitFor(seen::get);
        // Removing the listener afterwards keeps it from outliving the wait in the long-lived
        // client.
        new Firebase(Db.URL + "/" + path).removeEventListener(l);
    }

    /** Opens the group's chat as Resultados does for a "Grupo_" conversation of the signed-in user. */
    static ActivityController<ChatGrupo> open(String username, String nome) throws Exception {
        // The Photo path is awaited first so the group's data is present before the activity is
        // built.
        synced("groups/" + GRUPO + "/Photo");
        Db.signIn(username, nome);
        // The conversation, its title and its photo come from these static fields, so they must be
        // set before buildActivity; the title is what the first test reads from nameChatGrupo.
        UserDetails.chatWith = GRUPO;
        UserDetails.Withapelido = "Corrida de Domingo";
        UserDetails.photoPerfils = "photo";
        // setup runs create, start and resume, so the activity is already showing; tests that need
        // lifecycle steps keep the returned controller.
        return Robolectric.buildActivity(ChatGrupo.class).setup();
    }

    static String feed(String username) {
        // The leading plus is dropped, so ANA's feed is messages/ followed by ANA's digits and
        // _Grupo_corrida.
        return "messages/" + username.substring(1) + "_" + GRUPO;
    }


    /** The message bubble on the screen that holds the text, or null. */
    static View bubble(Activity a, int layoutId, String text) {
        // Returns the first LinearLayout below root, in ChatTest.views order, that has a TextView
        // descendant containing the text. Matching with contains rather than equals lets a test
        // find a bubble by part of a link.
        View root = a.findViewById(layoutId);
        for (View v : ChatTest.views(root, View.class)) {
            if (v != root && v instanceof LinearLayout) {
                for (View t : ChatTest.views(v, View.class)) if (t != v && t instanceof TextView && ((TextView) t).getText().toString().contains(text)) return v;
            }
        }
        return null;
    }


    static Uri picture(int n) {
        // Each n gives a distinct content URI, and registering the PNG bytes lets the activity's
        // content resolver open it as a picked image; tests use 1, 2 and 3 so no two picks share a
        // URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        return uri;
    }

    static String history() throws Exception {
        // Reads the whole file as text; Files.readAllBytes throws if the file does not exist, so
        // callers expect the chat to have written it.
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(HISTORY).toPath()));
    }

    static void message(String feedOf, String key, String from, String text, String data) throws Exception {
        // Writes a message under the given key in feedOf's group feed: cell is the sender, message
        // the text and data the timestamp text.
        Db.put(feed(feedOf) + "/" + key, "{\"cell\":\"" + from + "\",\"User\":\"x\",\"message\":\"" + text + "\",\"data\":\"" + data + "\"}");
    }

    @Test
    public void opensWithTheGroupsNamePhotoAndParticipants() throws Exception {
        // A picture is copied into storage and its file URI stored as the group photo, so the
        // header has to load a local file before drawn(foto) turns true.
        File photo = new File(storage, "Photos/grupo.png");
        photo.getParentFile().mkdirs();
        Files.copy(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture(1)), photo.toPath());
        Db.put("groups/" + GRUPO + "/Photo", "\"" + Uri.fromFile(photo) + "\"");
        ChatGrupo chat = open(ANA, "Ana").get();
        TextView participantes = (TextView) chat.findViewById(R.id.NameOnlineGrupo);
        ImageView foto = (ImageView) chat.findViewById(R.id.perfilchatGrupo);
        // The participants line is filled asynchronously, so the test waits for CAIO and the drawn
        // photo before asserting the rest.
        Db.waitFor(() -> participantes.getText().toString().contains(CAIO) && drawn(foto));
        assertEquals("Corrida de Domingo", ((TextView) chat.findViewById(R.id.nameChatGrupo)).getText().toString());
        assertTrue(participantes.getText().toString().contains(ANA) && participantes.getText().toString().contains(BIA));
    }

    @Test
    public void textShowsInEveryOpenChatAndIsKeptWhenLeft() throws Exception {
        ChatGrupo bia = open(BIA, "Bia").get();
        // BIA's chat is opened first and stays open, so the wait below checks that a message sent
        // from ANA appears live in another participant's open chat.
        ChatGrupo ana = open(ANA, "Ana").get();
        ((TextView) ana.findViewById(R.id.messageArea)).setText("Largada as 7h");
        ana.findViewById(R.id.sendButton).performClick();
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "Largada as 7h") != null && bubble(bia, R.id.layout1Grupo, "Largada as 7h") != null);
        // Own messages are expected to be right-aligned in their parent LinearLayout.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) bubble(ana, R.id.layout1Grupo, "Largada as 7h").getLayoutParams()).gravity);

        // Leaving through the back arrow must finish the activity, empty ANA's feed and move the
        // text into the history file, which a chat opened later reads it back from.
        ana.findViewById(R.id.returnChatGrupo).performClick();
        assertTrue(ana.isFinishing());
        Db.waitForDb(feed(ANA), "null");
        assertTrue(history().contains("Largada as 7h"));
        ChatGrupo again = open(ANA, "Ana").get();
        assertTrue(bubble(again, R.id.layout1Grupo, "Largada as 7h") != null);
    }

    @Test
    public void aMessageReachesEveryParticipantAndNobodyElse() throws Exception {
        ChatGrupo ana = open(ANA, "Ana").get();
        ((TextView) ana.findViewById(R.id.messageArea)).setText("Treino amanha");
        ana.findViewById(R.id.sendButton).performClick();
        // Each of the three participants must get the message in their own feed, plus a Conversas
        // entry holding the text and the group Photo, and the stored cell must be the sender ANA.
        for (String u : new String[]{ANA, BIA, CAIO}) {
            Db.waitForDb(feed(u), "Treino amanha");
            Db.waitForDb("users/" + u + "/Conversas/" + GRUPO, "Treino amanha");
            Db.waitForDb("users/" + u + "/Conversas/" + GRUPO + "/Photo", "photo"); // Resultados needs it to list the group
            assertTrue(Db.get(feed(u)).contains("\"cell\":\"" + ANA + "\""));
        }
        // Counts occurrences of _Grupo_corrida in the whole messages tree. Three feeds split it
        // into four pieces, giving 3; a feed for DUDA would make it 4.
        assertEquals(3, Db.get("messages").split("_" + GRUPO).length - 1);
        // DUDA has no Conversas node at all, which reads back as null.
        assertEquals("null", Db.get("users/" + DUDA + "/Conversas"));
    }

    @Test
    public void imageFromTheGalleryReachesEveryParticipant() throws Exception {
        ChatGrupo bia = open(BIA, "Bia").get();
        ChatGrupo ana = open(ANA, "Ana").get();
        // These two taps, in this order, reach the gallery choice; the request it starts must use
        // ACTION_OPEN_DOCUMENT.
        ana.findViewById(R.id.imageView60Grupo).performClick();
        ana.findViewById(R.id.imageView65Grupo).performClick();
        Intent asked = shadowOf(ana).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        // Answers the pending request as a successful pick of picture 2, which the send button
        // then uploads.
        shadowOf(ana).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture(2)));
        ana.findViewById(R.id.sendButton).performClick();

        // The other participants are expected to get the uploaded path under
        // AutoChat_Resources/Sends/Imagens/, while the sender's own feed holds her locally saved
        // copy.
        Db.waitForDb(feed(CAIO), "AutoChat_Resources/Sends/Imagens/");
        Db.waitForDb(feed(ANA), "/AutoChat/saved_imagens/IMG_");
        // The greedy regex keeps the last message field in BIA's feed, which is the only one here;
        // that path is relative to storage, as the isFile check assumes.
        String sent = Db.get(feed(BIA)).replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        assertTrue(new File(storage, sent).isFile());
        ChatTest.opensPicture(bia, R.id.layout1Grupo);
        ChatTest.opensPicture(ana, R.id.layout1Grupo); // her own, drawn from the saved file
    }

    @Test
    public void tappingThePhotoMakesTheUploadTheGroupsPhoto() throws Exception {
        // A known value in Myfoto lets the end of the test check that changing the group photo
        // leaves the user's own photo untouched.
        UserDetails.Myfoto = "minha";
        ChatGrupo ana = open(ANA, "Ana").get();
        photoBecomesTheUpload(ana, R.id.perfilchatGrupo, "groups/" + GRUPO + "/Photo");
        assertEquals("minha", UserDetails.Myfoto);
    }

    /** Taps the chat's photo, picks a picture, and sees its upload's address stored at path. */
    static void photoBecomesTheUpload(Activity chat, int photoId, String path) throws Exception {
        chat.findViewById(photoId).performClick();
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The header photo asks for a picture with ACTION_PICK, unlike the gallery attachment,
        // which uses ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture(3)));
        // Waits until the stored value is a file URI, then requires that file to exist and not to
        // lie inside an .upload-sessions folder.
        Db.waitForDb(path, "file:");
        String foto = Db.get(path).replace("\"", "");
        assertTrue(new File(Uri.parse(foto).getPath()).isFile());
        assertFalse(foto.contains(".upload-sessions"));
    }

    @Test
    public void emojiGoIntoTheMessageAndAFacebookVideoShowsItsPlayer() throws Exception {
        // Seeded before open so the link is already in ANA's feed when the chat loads; a video
        // link is expected to be shown with an embedded WebView.
        message(ANA, "-a1", BIA, "https://www.facebook.com/corrida/videos/123", "10/12/2026 10:00:00");
        ChatGrupo ana = open(ANA, "Ana").get();
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "facebook.com/corrida") != null);
        assertFalse(ChatTest.views(ana.findViewById(R.id.layout1Grupo), WebView.class).isEmpty());

        // The emoji button must size the emoji area to 400 and place an EmojiconsFragment in it.
        ana.findViewById(R.id.emoj).performClick();
        assertEquals(400, ana.findViewById(R.id.includareaGrupo).getLayoutParams().height);
        assertTrue(ana.getSupportFragmentManager().findFragmentById(R.id.emojicons) instanceof EmojiconsFragment);
        // Calling the callback directly, as the fragment would, must put the emoji into the empty
        // message field.
        ana.onEmojiconClicked(Emojicon.fromChars("\uD83D\uDE00"));
        assertEquals("\uD83D\uDE00", ((TextView) ana.findViewById(R.id.messageArea)).getText().toString());
    }

    @Test
    public void copyAndDeleteActOnThePressedMessageAndApagarTudoEmptiesTheChat() throws Exception {
        // The second and third messages share one timestamp, so both must be kept rather than one
        // replacing the other; the first has an earlier timestamp and must be listed first.
        message(ANA, "-a1", BIA, "Primeira", "30/11/2026 10:00:00");
        message(ANA, "-a2", CAIO, "Segunda", "10/12/2026 10:01:00");
        message(ANA, "-a2b", BIA, "No mesmo segundo", "10/12/2026 10:01:00");
        ActivityController<ChatGrupo> controller = open(ANA, "Ana");
        ChatGrupo ana = controller.get();
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "Segunda") != null);
        // Stopping the chat must empty the feed, so after the restart the messages can only be
        // coming back from history.
        controller.pause().stop();
        Db.waitForDb(feed(ANA), "null");
        controller.restart().start().resume();
        assertTrue(bubble(ana, R.id.layout1Grupo, "Primeira") != null && bubble(ana, R.id.layout1Grupo, "Segunda") != null);
        ViewGroup layout = (ViewGroup) ana.findViewById(R.id.layout1Grupo);
        // The earlier message must sit above the later one in the layout.
        assertTrue(layout.indexOfChild(bubble(ana, R.id.layout1Grupo, "Primeira")) < layout.indexOfChild(bubble(ana, R.id.layout1Grupo, "Segunda")));
        assertTrue(bubble(ana, R.id.layout1Grupo, "No mesmo segundo") != null);

        // A long press selects a bubble and imageView47Grupo copies it; the clipboard's first item
        // must be just that bubble's text.
        bubble(ana, R.id.layout1Grupo, "Primeira").performLongClick();
        ana.findViewById(R.id.imageView47Grupo).performClick();
        ClipboardManager clip = (ClipboardManager) ana.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Primeira", clip.getPrimaryClip().getItemAt(0).getText().toString());
        bubble(ana, R.id.layout1Grupo, "Primeira").performLongClick();
        // Deleting removes only the pressed bubble and its history entry, leaving Segunda in both
        // places.
        ana.findViewById(R.id.deleteGrupo).performClick();
        assertTrue(bubble(ana, R.id.layout1Grupo, "Primeira") == null && bubble(ana, R.id.layout1Grupo, "Segunda") != null);
        assertFalse(history().contains("Primeira"));
        assertTrue(history().contains("Segunda"));
        message(ANA, "-a3", BIA, "Terceira", "10/12/2026 10:02:00"); // arrives while the chat is open
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "Terceira") != null);
        bubble(ana, R.id.layout1Grupo, "Terceira").performLongClick();
        // Deleting a message that arrived live must also clear it from ANA's feed.
        ana.findViewById(R.id.deleteGrupo).performClick();
        Db.waitForDb(feed(ANA), "null");
        // A message arriving after that delete must still appear, so the chat keeps listening.
        message(ANA, "-a4", CAIO, "Trilha fechada no domingo", "10/12/2026 10:03:00");
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "Trilha") != null);

        ((Spinner) ana.findViewById(R.id.chatItensGrupo)).setSelection(1);
        Db.waitFor(() -> ((ViewGroup) ana.findViewById(R.id.layout1Grupo)).getChildCount() == 0);
        Db.waitForDb(feed(ANA), "null");
        controller.pause().stop().restart().start().resume();
        assertNull(bubble(ana, R.id.layout1Grupo, "Trilha"));
        assertEquals("", history());
    }

    @Test
    public void aVoiceMessageIsRecordedThenSentAndPlaysAndAPickedAudioReachesEveryParticipant() throws Exception {
        // Both permissions are granted first so the mic tap can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, and ASSERT makes a call in an invalid
        // state fail, so playing in the wrong order fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        ChatGrupo ana = open(ANA, "Ana").get(); // no message loaded yet
        View mic = ana.findViewById(R.id.imageView50);
        mic.performClick();
        // The recorder is read from the activity's public field after the first tap; the second
        // tap must release it.
        ShadowMediaRecorder recorder = shadowOf(ana.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        Files.write(new File(ana.AudioSavePathInDevice).toPath(), new byte[]{1}); // what the recorder writes
        mic.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        Db.waitForDb(feed(CAIO), "ARecautochat"); // the others get the upload; Ana her file and the upload
        Db.waitFor(() -> players.size() == 2);
        // Registers a 1000 ms duration for the recorded file so the shadow player has media info
        // for that data source when it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ana.AudioSavePathInDevice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The first ImageView in the layout is taken as a play control; after two taps the first
        // player created must be playing.
        ImageView play = ChatTest.views(ana.findViewById(R.id.layout1Grupo), ImageView.class).get(0);
        play.performClick();
        play.performClick();
        assertTrue(players.get(0).isPlaying());

        // A second audio source, with three bytes, is picked through imageView66Grupo and then
        // sent.
        Uri audio = Uri.parse("content://media/external/audio/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(audio, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ana.findViewById(R.id.imageView66Grupo).performClick();
        shadowOf(ana).receiveResult(shadowOf(ana).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(audio));
        ana.findViewById(R.id.sendButton).performClick();
        // Splitting CAIO's feed on ARecautochat gives three pieces once the marker appears twice,
        // so this waits for both the voice note and the picked audio; a read that throws counts as
        // not yet.
        Db.waitFor(() -> { try { return Db.get(feed(CAIO)).split("ARecautochat").length == 3; } catch (Exception e) { return false; } });
        // The greedy regex keeps the last message field, whose URI path must be an existing file.
        String sent = Db.get(feed(CAIO)).replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        assertTrue(new File(Uri.parse(sent).getPath()).isFile());
    }

    @Test
    public void aClosedChatNoLongerListens() throws Exception {
        message(ANA, "-a1", BIA, "Antes", "10/12/2026 10:00:00");
        ActivityController<ChatGrupo> closed = open(ANA, "Ana");
        // The first chat is destroyed before the second message is written; only the open chat may
        // show it, so the destroyed one must have stopped listening.
        closed.pause().stop().destroy();
        Db.waitForDb(feed(ANA), "null");
        ChatGrupo ana = open(ANA, "Ana").get();
        message(ANA, "-a2", BIA, "Depois", "10/12/2026 10:01:00");
        Db.waitFor(() -> bubble(ana, R.id.layout1Grupo, "Depois") != null);
        assertNull(bubble(closed.get(), R.id.layout1Grupo, "Depois"));
    }
}
