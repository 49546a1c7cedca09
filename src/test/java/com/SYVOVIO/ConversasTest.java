/*
 * Robolectric tests of the two lists of a user's conversation summaries: the Conversas screen and
 * the MENSAGENS tab (Resultados) of activity_00. setUp writes two users and a news text, then has
 * ANA send BRUNO a message through ChatTest, which creates both summaries, and finally signs in as
 * BRUNO. row() reads a rendered row, and host() builds activity_00 on a chosen tab. The tests tap,
 * long-press or wait for a notification and then check the started screen, the database, or the
 * files kept on the device.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ChatTest.ANA;
import static com.SYVOVIO.ChatTest.BRUNO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConversasTest {
    /**
     * The Robolectric application, used for file paths and the notification service.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Db.reset();
        // The Firebase client needs an Android context before any screen talks to it.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        Db.put("users/" + ANA, "{\"Nome\":\"Ana\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        // The value that Conversas shows in noticias1.
        Db.put("adm/status", "\"Bem-vindos\"");
        // Ana (no picture of her own: "photo", as the records say) writes to Bruno: both Conversas summaries come from her chat
        UserDetails.Myfoto = "photo";
        ChatTest.send(ChatTest.open(ANA, "Ana", BRUNO, "Bruno").get(), "Oi Bruno");
        // Sending is asynchronous, so this waits for BRUNO's summary to reach the database before
        // the signed-in user changes.
        Db.waitForDb("users/" + BRUNO + "/Conversas/" + ANA + "/Mensagem", "Oi Bruno");
        // Switched only after the send, so Chat ran as ANA.
        Db.signIn(BRUNO, "Bruno");
    }

    /**
     * Inflates one row afresh and joins its name and message texts with '|'. In Conversas this
     * gives, for example, "Ana|  - Oi Bruno...".
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.nomeContatos)).getText() + "|" + ((TextView) row.findViewById(R.id.fala)).getText();
    }

    @Test
    public void conversasListsTheSummariesAndOpensTheChatWithTheOthersName() throws Exception {
        // This user has no Photo, yet his summary must still be listed.
        Db.put("users/+5531900000000", "{\"Nome\":\"Caio\"}"); // no Photo of his own yet
        Db.put("users/" + BRUNO + "/Conversas/+5531900000000", "{\"Nome\":\"Caio\",\"Mensagem\":\"Oi\"}");
        // A group summary that Conversas leaves out, which keeps the expected count at two.
        Db.put("users/" + BRUNO + "/Conversas/Grupo_corrida", "{\"Nome\":\"Corrida\",\"Photo\":\"photo\",\"Mensagem\":\"Domingo\"}");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView32).performClick();
        // Opens the screen from the intent the drawer button started.
        Conversas screen = Robolectric.buildActivity(Conversas.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.conversaslist);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the group is ChatGrupo's, in Resultados
        assertEquals("Ana|  - Oi Bruno...", row(list, 0));
        assertEquals("Caio|  - Oi...", row(list, 1));
        assertEquals("Bem-vindos", ((TextView) screen.findViewById(R.id.noticias1)).getText().toString());
        // Opening Conversas is expected to set BRUNO's Status to Online in the database.
        Db.waitForDb("users/" + BRUNO + "/Status", "Online");

        // Tapping a row sets chatWith to the conversation's key and Withapelido to its name, then
        // starts Chat.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Chat.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ANA, UserDetails.chatWith);
        assertEquals("Ana", UserDetails.Withapelido);

        screen.findViewById(R.id.imageView5).performClick();
        assertEquals(activity_00.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** activity_00 swiped to a tab: 3 is MENSAGENS (Resultados), 4 MEUS PEDIDOS (Resultados_menu2). */
    static activity_00 host(int tab) {
        // setup() carries the screen through resume before the swipe.
        activity_00 host = Robolectric.buildActivity(activity_00.class).setup().get();
        ((ViewPager) host.findViewById(R.id.containernew)).setCurrentItem(tab, false);
        // Runs the queued page change so the tab's views exist before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void resultadosListsConversationsAndOpensChatOrChatGrupo() throws Exception {
        Db.put("users/" + BRUNO + "/Conversas/Grupo_corrida", "{\"Nome\":\"Corrida\",\"Photo\":\"photo\",\"Mensagem\":\"Domingo\"}");
        FragmentActivity host = host(3);
        ListView list = (ListView) host.findViewById(R.id.calendariolist);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row order is not fixed, so this finds ANA's index; the other row is then 1 - ana.
        int ana = row(list, 0).startsWith("Ana") ? 0 : 1;
        assertEquals("Ana|Oi Bruno.", row(list, ana));
        assertEquals("Corrida|Domingo.", row(list, 1 - ana));

        // A null view is passed, so the tab's click handling must work from the position alone.
        list.performItemClick(null, ana, 0);
        assertEquals(Chat.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ana", UserDetails.Withapelido);
        list.performItemClick(null, 1 - ana, 0);
        assertEquals(ChatGrupo.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = (ViewPager) host.findViewById(R.id.containernew);
        pager.setCurrentItem(0, false); // away and back: the list is drawn again, each conversation once
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = (ListView) host.findViewById(R.id.calendariolist);
        // Exactly two rows after the redraw, meaning no conversation is added twice.
        Db.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
    }

    @Test
    public void resultadosApagarDeletesAConversationFromTheLocalLists() throws Exception {
        String caio = "+5531900000000";
        // The message key joins the two usernames as BRUNO_caio.
        Db.put("messages/" + BRUNO + "_" + caio, "{\"-K1\":{\"message\":\"Oi\",\"User\":\"" + caio + "\",\"data\":\"01/01/2026 10:00:00\"}}");
        for (String[] with : new String[][]{{ANA, "Ana"}, {caio, "Caio"}}) { // Bruno reads each chat and leaves it: kept on the device
            ChatTest.open(BRUNO, "Bruno", with[0], with[1]).pause();
            // Waits until the REST read gives "null", that is, until the chat node on the server
            // has been emptied.
            Db.waitForDb("messages/" + BRUNO + "_" + with[0], "null");
        }
        // The file in the app's files directory where BRUNO's kept conversations are saved.
        File saved = app.getFileStreamPath("conversas" + BRUNO + ".json");
        Db.put("users/" + BRUNO + "/Conversas/+5511955554444", "{\"Nome\":\"Duda\",\"Photo\":\"photo\",\"Mensagem\":\"Oi\"}"); // not opened here

        FragmentActivity host = host(3);
        ListView list = (ListView) host.findViewById(R.id.calendariolist);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int ana = row(list, 0).startsWith("Ana") ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - ana, 0); // Duda: nothing on the device to delete
        // textView70 confirms the delete chosen by the long-press.
        host.findViewById(R.id.textView70).performClick();
        // Clicks still open Chat after the first delete.
        list.performItemClick(null, ana, 0);
        assertEquals(Chat.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        list.getOnItemLongClickListener().onItemLongClick(list, null, ana, 0);
        host.findViewById(R.id.textView70).performClick();
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the list is drawn again

        // After the delete, the saved file drops ANA and keeps the other conversation.
        String left = new String(Files.readAllBytes(saved.toPath()));
        assertFalse(left.contains(ANA));
        assertTrue(left.contains("Caio"));
        // File.length() is 0 both for an empty file and for a missing one, so either outcome
        // passes.
        assertEquals(0, app.getFileStreamPath("Db_" + ANA + ".json").length());
    }

    @Test
    public void resultadosNotifiesANewMessageOpeningItsHost() throws Exception {
        FragmentActivity host = host(3);
        // A new entry under Mensagens is what should raise a notification.
        Db.put("users/" + BRUNO + "/Mensagens/" + ANA, "\"Oi\"");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Db.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent targets the activity that hosts the tab.
        assertEquals(host.getClass().getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cleared so that the final count reflects only later notifications.
        nm.cancelAll();
        ((ViewPager) host.findViewById(R.id.containernew)).setCurrentItem(0, false); // its view is gone: it alerts no more
        shadowOf(Looper.getMainLooper()).idle();
        Db.put("users/" + BRUNO + "/Mensagens/+5531900000000", "\"Oi\"");
        // The host's own listener does react to a Nome change. Waiting for it gives the earlier
        // Mensagens write time to arrive before the check that nothing was posted.
        Db.put("users/" + BRUNO + "/Nome", "\"Bruno Lima\"");
        Db.waitFor(() -> "Bruno Lima".equals(((activity_00) host).Name.getText().toString()));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
