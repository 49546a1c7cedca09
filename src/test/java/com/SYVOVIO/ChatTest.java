package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Phone numbers in "+55" form are the user keys. They also name the message nodes as
     * "messages/<one>_<other>".
     */
    static final String ANA = "+5511987654321", BRUNO = "+5521912345678";
    File storage;

    @Before
    public void setUp() throws Exception {
        storage = Db.reset();
        // The Firebase client has to get the Android context before any reference is made.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        Db.put("users/" + ANA, "{\"Nome\":\"Ana\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        UserDetails.photoPerfils = "photo";
    }

    /** Signs me in and opens my chat with them, as all_users sets UserDetails before starting Chat. */
    static ActivityController<Chat> open(String me, String meName, String them, String themName) {
        Db.signIn(me, meName);
        UserDetails.chatWith = them;
        UserDetails.Withapelido = themName;
        return Robolectric.buildActivity(Chat.class).setup();
    }

    static void send(Chat chat, String text) {
        ((TextView) chat.findViewById(R.id.messageArea)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Depth-first search in layout order, including v itself. The play-button order in the voice
     * test depends on this.
     */
    static <T extends View> List<T> views(View v, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(v)) found.add(kind.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), kind));
        }
        return found;
    }

    static String shown(Chat chat) {
        StringBuilder s = new StringBuilder();
        // The text of every TextView in the chat, each followed by '|'. The result is "" when the
        // chat is empty.
        for (TextView t : views(chat.findViewById(R.id.layout1), TextView.class)) s.append(t.getText()).append('|');
        return s.toString();
    }

    static boolean hasPicture(Chat chat) {
        return picture(chat, R.id.layout1) != null;
    }

    /** The first picture drawn among a chat's messages (not a sender's round photo), or null. */
    static ImageView picture(Activity chat, int layoutId) {
        // The check is for the exact class, so ImageView subclasses such as the round sender photo
        // are skipped.
        for (ImageView i : views(chat.findViewById(layoutId), ImageView.class)) if (i.getClass() == ImageView.class && drawn(i)) return i;
        return null;
    }

    /** Taps that picture: open_image, which the tap starts, shows it too. */
    static void opensPicture(Activity chat, int layoutId) throws InterruptedException {
        Db.waitFor(() -> picture(chat, layoutId) != null);
        // Cleared so that a link left by an earlier tap cannot let open_image draw anything.
        UserDetails.LinkFoto = null;
        picture(chat, layoutId).performClick();
        open_image big = Robolectric.buildActivity(open_image.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        Db.waitFor(() -> drawn((ImageView) big.findViewById(R.id.imageView61)));
    }

    /** Picasso hands its pictures over after a short delay: lets the clock run on while waiting. */
    static boolean drawn(ImageView v) {
        // Each call moves the clock on 300 ms, so repeated polling keeps advancing time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return v.getDrawable() != null;
    }

    /** The bubble whose text starts so, or null. */
    static LinearLayout bubble(Chat chat, String text) {
        for (LinearLayout b : views(chat.findViewById(R.id.layout1), LinearLayout.class)) {
            // A message bubble has exactly three children, the text first. The check is startsWith
            // because own messages get " - " and more after the text.
            if (b.getChildCount() == 3 && ((TextView) b.getChildAt(0)).getText().toString().startsWith(text)) return b;
        }
        return null;
    }

    /** The name under a bubble: one's own for sent, the other's for received. */
    static String sender(Chat chat, String text) {
        LinearLayout b = bubble(chat, text);
        return b == null ? null : ((TextView) b.getChildAt(1)).getText().toString();
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG quality argument is ignored, since the format is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void theProfilesChatIconOpensAChatHeadedWithTheirNamePhotoAndWhetherOnline() throws Exception {
        Files.write(new File(storage, "perfil.png").toPath(), png());
        // His status holds Ana's number, and the chat header is expected to say " Online: " for
        // that. "Offline" gives " Offline: ".
        Db.put("users/" + BRUNO + "/Status", "\"" + ANA + "\"");
        // This points at the file written just above, inside the storage directory.
        Db.put("users/" + BRUNO + "/Photo", "\"" + UserDetails.Storage_URL + "perfil.png?alt=media\"");
        // The stale name must be replaced: the header has to say "Bruno".
        UserDetails.Withapelido = "Carla"; // whoever was chatted with before
        Db.signIn(ANA, "Ana");
        UserDetails.chatWith = BRUNO;
        PerfilMedalhistas perfil = Robolectric.buildActivity(PerfilMedalhistas.class).setup().get();
        Db.waitFor(() -> ((TextView) perfil.findViewById(R.id.textView33)).getText().toString().equals("Bruno"));
        perfil.findViewById(R.id.imageView46).performClick();
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(perfil).getNextStartedActivity()).setup().get();

        assertEquals("Bruno", ((TextView) chat.findViewById(R.id.nameChat)).getText().toString());
        TextView online = (TextView) chat.findViewById(R.id.NameOnline);
        Db.waitFor(() -> online.getText().toString().equals(" Online: "));
        Db.waitFor(() -> drawn((ImageView) chat.findViewById(R.id.perfilchat)));
        Db.put("users/" + BRUNO + "/Status", "\"Offline\"");
        Db.waitFor(() -> online.getText().toString().equals(" Offline: "));
    }

    @Test
    public void aTextMessageReachesBothUsersTheirSummariesTheAlertAndTheOtherOpenChat() throws Exception {
        Chat bruno = open(BRUNO, "Bruno", ANA, "Ana").get();
        Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
        send(ana, "Oi Bruno");
        Db.waitFor(() -> sender(ana, "Oi Bruno") != null);
        assertEquals("Ana", sender(ana, "Oi Bruno"));
        // Each message is stored under both orderings of the pair of numbers.
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "Oi Bruno");
        Db.waitForDb("messages/" + BRUNO + "_" + ANA, "Oi Bruno");
        Db.waitForDb("users/" + ANA + "/Conversas/" + BRUNO + "/Mensagem", "Oi Bruno");
        Db.waitForDb("users/" + BRUNO + "/Conversas/" + ANA + "/Nome", "Ana");
        Db.waitForDb("users/" + BRUNO + "/AlertaChat/" + ANA, "Oi Bruno");
        Db.waitFor(() -> shown(bruno).contains("Oi Bruno"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
        send(ana, "");
        send(ana, "depois");
        Db.waitForDb("messages/" + BRUNO + "_" + ANA, "depois");
        // Occurrences of the "message" key are counted by splitting. One message gives 2 pieces,
        // which counts as 1.
        assertEquals(1, Db.get("messages/" + BRUNO + "_" + ANA).split("\"message\"").length - 1);
    }

    @Test
    public void aConversationWithNobodyChosenHidesTheSendButton() {
        Chat chat = open(ANA, "Ana", "", "").get();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.sendButton).getVisibility());
    }

    @Test
    public void leavingAndComingBackKeepsTheConversationOwnAsSentOthersAsReceived() throws Exception {
        Db.put("messages/" + ANA + "_" + BRUNO, "{\"-K1\":{\"message\":\"Ola Ana\",\"User\":\"" + BRUNO
                + "\",\"Photo\":\"photo\",\"data\":\"01/01/2026 10:00:00\",\"Status\":\"0\"}}");
        ActivityController<Chat> first = open(ANA, "Ana", BRUNO, "Bruno");
        send(first.get(), "Oi");
        Db.waitFor(() -> shown(first.get()).contains("Ola Ana") && shown(first.get()).contains("Oi - "));

        first.pause(); // the gallery or the camera opens: the messages move into the local history
        // "null" means the remote node is empty once the history is kept locally.
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "null");
        first.resume();
        Db.waitFor(() -> shown(first.get()).contains("Ola Ana") && shown(first.get()).contains("Oi - "));
        first.pause().stop().destroy();

        Chat again = open(ANA, "Ana", BRUNO, "Bruno").get();
        assertEquals("Ana", sender(again, "Oi - "));
        assertEquals("Bruno", sender(again, "Ola Ana"));
        Db.put("messages/" + ANA + "_" + BRUNO + "/-K2", "{\"message\":\"Ainda ai?\",\"User\":\"" + BRUNO
                + "\",\"Photo\":\"photo\",\"data\":\"01/01/2026 10:05:00\",\"Status\":\"0\"}");
        Db.waitFor(() -> shown(again).contains("Ainda ai?"));
        assertFalse(shown(first.get()).contains("Ainda ai?")); // the closed chat no longer listens
    }

    @Test
    public void aCameraPictureIsStoredAndBothUsersSeeIt() throws Exception {
        Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
        UserDetails.imageUri = null; // first a picked file that can't be read: nothing is sent, she is told
        ana.findViewById(R.id.imageView65).performClick();
        shadowOf(ana).receiveResult(shadowOf(ana).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(storage, "nada.png"))));
        send(ana, "");
        // The camera is tried only after the unreadable file was refused, so the toast comes from
        // that refusal.
        assertEquals("Imagem não carregada", ShadowToast.getTextOfLatestToast());
        ana.findViewById(R.id.imageView20).performClick();
        Intent camera = shadowOf(ana).getNextStartedActivityForResult().intent;
        shadowOf(ana).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        send(ana, "");
        File images = new File(storage, "AutoChat_Resources/Sends/Imagens");
        Db.waitFor(() -> count(images) == 1);
        Db.waitForDb("messages/" + BRUNO + "_" + ANA, "AutoChat_Resources/Sends/Imagens/");
        opensPicture(ana, R.id.layout1); // her own, drawn from the saved file

        Chat bruno = open(BRUNO, "Bruno", ANA, "Ana").get();
        opensPicture(bruno, R.id.layout1);
    }

    static long count(File dir) {
        try {
            return Files.walk(dir.toPath()).filter(p -> p.toString().endsWith(".png")).count();
        } catch (IOException e) {
            // Files.walk throws while the directory does not exist yet.
            return 0; // not there yet
        }
    }

    @Test
    public void theEmojiPanelInsertsAndDeletesEmoji() {
        Chat chat = open(ANA, "Ana", BRUNO, "Bruno").get();
        chat.findViewById(R.id.emoj).performClick();
        // Opening the emoji panel sets its area to 400 px high.
        assertEquals(400, chat.findViewById(R.id.includarea).getLayoutParams().height);
        EmojiconsFragment panel = (EmojiconsFragment) chat.getSupportFragmentManager().findFragmentById(R.id.emojicons);
        GridView grid = views(panel.getView(), GridView.class).get(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TextView message = (TextView) chat.findViewById(R.id.messageArea);
        assertFalse(message.getText().toString().isEmpty());

        View backspace = panel.getView().findViewById(R.id.emojis_backspace);
        // The backspace key reacts to touch events, so both DOWN and UP are sent; a click would
        // not do.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void aWebAddressShowsThePagesTitleDescriptionAndImage() throws Exception {
        // Port 0 lets the system pick a free port. The message reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve(server, "/prova", "text/html", ("<html><head><meta property=\"og:title\" content=\"Maratona do Rio\">"
                + "<meta name=\"description\" content=\"42 km\"><meta property=\"og:image\" content=\"/flyer.png\"></head>"
                + "<body></body></html>").getBytes());
        byte[] flyer = png();
        CountDownLatch onScreen = new CountDownLatch(1);
        server.createContext("/flyer.png", exchange -> { // given once the message is on screen: the chat must not wait for it
            try {
                // If the latch times out, the exchange closes without headers and no image
                // arrives, so hasPicture fails.
                if (onScreen.await(5, TimeUnit.SECONDS)) {
                    exchange.sendResponseHeaders(200, flyer.length);
                    exchange.getResponseBody().write(flyer);
                }
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        server.start();
        try {
            Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
            send(ana, "Veja http://localhost:" + server.getAddress().getPort() + "/prova");
            Db.waitFor(() -> shown(ana).contains("Veja"));
            // The image is released only after the text is on screen. This proves the message did
            // not wait for the image.
            onScreen.countDown();
            Db.waitFor(() -> shown(ana).contains("Maratona do Rio|42 km"));
            assertTrue(hasPicture(ana));
        } finally {
            server.stop(0);
        }
    }

    static void serve(HttpServer server, String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // A non-zero length sends a fixed-length body. Zero would switch to chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    public void youtubeAndFacebookAddressesShowTheirPlayers() throws Exception {
        // The proxy selector is global to the JVM, so it is restored in finally for the other
        // tests.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // no page leaves this machine: outside addresses meet a closed port
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getScheme().startsWith("http") && !"localhost".equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
            send(ana, "https://youtu.be/abc123 \"Maratona\"");
            Db.waitFor(() -> views(ana.findViewById(R.id.layout1), WebView.class).size() == 1);
            WebView player = views(ana.findViewById(R.id.layout1), WebView.class).get(0);
            // Quotes in the address end up HTML-escaped inside the player's src; the space stays
            // as it is.
            assertTrue(shadowOf(player).getLastLoadData().data.contains("src=\"https://youtu.be/abc123 &quot;Maratona&quot;\""));
            send(ana, "https://www.facebook.com/corrida/videos/42");
            Db.waitFor(() -> views(ana.findViewById(R.id.layout1), WebView.class).size() == 2);
            assertTrue(shown(ana).contains("https://www.facebook.com/corrida/videos/42 - "));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void copyAndDeleteActOnTheMessagePressed() throws Exception {
        Db.put("messages/" + ANA + "_" + BRUNO, "{\"-K1\":{\"message\":\"primeira\",\"User\":\"" + BRUNO
                + "\",\"data\":\"31/01/2026 10:00:00\"},\"-K2\":{\"message\":\"segunda\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/02/2026 10:01:00\"}}");
        open(ANA, "Ana", BRUNO, "Bruno").pause(); // read once and kept in the local history
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "null");
        Chat chat = open(ANA, "Ana", BRUNO, "Bruno").get();
        assertTrue(shown(chat).indexOf("primeira") < shown(chat).indexOf("segunda")); // in the order sent, across months

        bubble(chat, "primeira").performLongClick();
        // After a long press, this icon copies the pressed message.
        chat.findViewById(R.id.imageView47).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("primeira", clip.getPrimaryClip().getItemAt(0).getText().toString());

        bubble(chat, "primeira").performLongClick();
        chat.findViewById(R.id.delete).performClick();
        assertFalse(shown(chat).contains("primeira"));
        assertTrue(shown(chat).contains("segunda"));

        Db.put("messages/" + ANA + "_" + BRUNO + "/-K3", "{\"message\":\"terceira\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/01/2026 10:02:00\"}"); // arrives while the chat is open
        // This message arrived live, not from the local history. Deleting it must still clear it
        // remotely.
        Db.waitFor(() -> bubble(chat, "terceira") != null);
        bubble(chat, "terceira").performLongClick();
        chat.findViewById(R.id.delete).performClick();
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "null");
        String again = shown(open(ANA, "Ana", BRUNO, "Bruno").get());
        assertFalse(again.contains("primeira") || again.contains("terceira"));
    }

    @Test
    public void apagarTudoDeletesTheWholeConversation() throws Exception {
        Db.put("messages/" + ANA + "_" + BRUNO, "{\"-K1\":{\"message\":\"primeira\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/01/2026 10:00:00\"},\"-K1a\":{\"message\":\"mesmo segundo\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/01/2026 10:00:00\"}}");
        open(ANA, "Ana", BRUNO, "Bruno").pause();
        Thread.sleep(1500); // the server's answer waits on the main thread while one more message comes
        Db.put("messages/" + ANA + "_" + BRUNO + "/-K1b", "{\"message\":\"chegou depois\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/01/2026 10:00:30\"}");
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "{\"-K1b\""); // only what was saved is removed
        Chat chat = open(ANA, "Ana", BRUNO, "Bruno").get();
        Db.put("messages/" + ANA + "_" + BRUNO + "/-K2", "{\"message\":\"segunda\",\"User\":\"" + BRUNO
                + "\",\"data\":\"01/01/2026 10:01:00\"}"); // not yet in the local history
        Db.waitFor(() -> shown(chat).contains("primeira") && shown(chat).contains("mesmo segundo")
                && shown(chat).contains("chegou depois") && shown(chat).contains("segunda"));

        ((Spinner) chat.findViewById(R.id.chatItens)).setSelection(1);
        // Spinner entry 1 deletes the whole conversation, remote first.
        Db.waitForDb("messages/" + ANA + "_" + BRUNO, "null");
        Db.waitFor(() -> shown(chat).isEmpty());
        // A fresh chat shows nothing, so the local history was cleared as well.
        assertEquals("", shown(open(ANA, "Ana", BRUNO, "Bruno").get()));
    }

    @Test
    public void voiceMessagesAreRecordedThenSentAndEachPlaysItsOwn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // each throws as a device's would when misused
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        Chat ana = open(ANA, "Ana", BRUNO, "Bruno").get();
        View mic = ana.findViewById(R.id.imageView50);
        mic.performClick();
        ShadowMediaRecorder recorder = shadowOf(ana.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Nothing is sent while recording is still going on.
        assertEquals("null", Db.get("messages/" + BRUNO + "_" + ANA));

        File recorded = new File(ana.AudioSavePathInDevice); // what the recorder writes
        recorded.getParentFile().mkdirs();
        // The file must exist before the second tap stops the recorder, since sending copies it
        // into storage.
        Files.write(recorded.toPath(), new byte[]{1});
        mic.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        Db.waitForDb("messages/" + BRUNO + "_" + ANA, "AutoChat_Resources/Sends/Audios/" + recorded.getName()); // he gets the upload
        Db.waitFor(() -> new File(storage, "AutoChat_Resources/Sends/Audios/" + recorded.getName()).isFile());
        assertTrue(Db.get("messages/" + BRUNO + "_" + ANA).contains("\"User\":\"" + ANA + "\"")); // sent by her
        // Kept because the next recording replaces AudioSavePathInDevice.
        String first = ana.AudioSavePathInDevice;
        mic.performClick();
        mic.performClick(); // a second one
        Db.waitFor(() -> players.size() == 2);
        for (String path : new String[]{first, ana.AudioSavePathInDevice}) {
            // A duration of 1000 ms and a delay of 0 are set for each path. Unregistered sources
            // make the shadow player fail.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<ImageView> play = views(ana.findViewById(R.id.layout1), ImageView.class);
        // Here the only ImageViews in the chat are the two play buttons.
        assertEquals(2, play.size());
        play.get(0).performClick();
        // With ASSERT, an invalid state change throws, so this second tap must restart the
        // playback correctly.
        play.get(0).performClick(); // played again from the start
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(first), shadowOf(players.get(0)).getDataSource());
    }
}
