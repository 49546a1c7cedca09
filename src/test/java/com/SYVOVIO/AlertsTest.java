/*
 * Robolectric tests of chat alerts stored under a user's AlertaChat node. activity_00 turns each
 * pending alert into one notification and clears the node. It starts the AlertaURImensage service
 * when stopped and stops following the record once destroyed. The service, started alone, does the
 * same from the record. Notifications are read back through the shadow NotificationManager.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ChatTest.ANA;
import static com.SYVOVIO.ChatTest.BRUNO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        Db.reset();
        // Two users, both offline, with a name and photo each.
        Db.put("users/" + ANA, "{\"Nome\":\"Ana\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno\",\"Photo\":\"photo\",\"Status\":\"Offline\"}");
    }

    List<Notification> shown() {
        return shadowOf(nm).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void activity00NotifiesEachAlertOnceAndStartsAlertaURImensageOnStop() throws Exception {
        // A message sent in a chat between the two users leaves an alert with its text in the
        // recipient's AlertaChat.
        ChatTest.send(ChatTest.open(BRUNO, "Bruno", ANA, "Ana").get(), "Oi Ana");
        Db.waitForDb("users/" + ANA + "/AlertaChat/" + BRUNO, "Oi Ana");
        Db.signIn(ANA, "Ana");
        ActivityController<activity_00> main = Robolectric.buildActivity(activity_00.class).setup();
        Db.waitFor(() -> shown().size() == 1);
        assertEquals("Nova mensagem: Oi Ana", text(shown().get(0)));
        // After notifying, the alert node is cleared.
        Db.waitForDb("users/" + ANA + "/AlertaChat", "null");

        // Clearing the shown notifications makes any alert raised later countable.
        nm.cancelAll();
        Db.put("users/" + ANA + "/Nome", "\"Ana Souza\""); // a later change of the record brings no old alert back
        Db.waitFor(() -> "Ana Souza".equals(main.get().Name.getText().toString()));
        assertEquals(0, shown().size());

        // Pausing and stopping the screen starts the alert service.
        main.pause().stop();
        Intent service = shadowOf(main.get()).getNextStartedService();
        assertEquals(AlertaURImensage.class.getName(), service.getComponent().getClassName());

        main.destroy(); // once gone it no longer follows her record
        activity_00 again = Robolectric.buildActivity(activity_00.class).setup().get();
        Db.put("users/" + ANA + "/Nome", "\"Ana Lima\"");
        Db.waitFor(() -> "Ana Lima".equals(again.Name.getText().toString()));
        // The destroyed screen keeps the name it had; only the new screen sees the change.
        assertEquals("Ana Souza", main.get().Name.getText().toString());
    }

    @Test
    public void alertaURImensageStartedOnItsOwnNotifiesOnceFromRest() throws Exception {
        Db.put("users/" + BRUNO + "/AlertaChat", "{\"" + ANA + "\":\"Tudo bem?\",\"+5531900000000\":\"Vamos correr?\"}");
        Db.signIn(BRUNO, "Bruno"); // no screen of any test shows Bruno's alerts
        // The service is started directly with an imsg extra, then given one start command.
        Robolectric.buildService(AlertaURImensage.class, new Intent().putExtra("imsg", "Nova Menssagem")).create().startCommand(0, 1);
        Db.waitFor(() -> shown().size() == 2); // each shown, none replacing another
        // Notification order is not fixed, so either one may hold the text, which starts with a
        // colon.
        assertTrue(text(shown().get(0)).equals(":Tudo bem?") || text(shown().get(1)).equals(":Tudo bem?"));
        Db.waitForDb("users/" + BRUNO + "/AlertaChat", "null");
    }
}
