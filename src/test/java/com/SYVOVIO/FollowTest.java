/*
 * Robolectric tests for following users: sending a follow request, accepting or undoing it from
 * the requests panel, unfollowing, and listing followers. Each test sets up its users directly in
 * `Db`; `setUp` always seeds two public users, and BRUNO is written by each test with the privacy
 * and requests it needs. Screens that show another athlete read that athlete from the static
 * `UserDetails.chatWith`, so tests set it before building them. Follow links are written in pairs:
 * the follower's `Seguindo` and the followed user's `Seguidores`, with a pending request kept
 * under `Solicities` of the user being asked.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;



@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * Phone-style user keys; BRUNO is the user who receives requests or is followed in most tests.
     */
    static final String ANA = "+5511987654321", BRUNO = "+5521912345678", CARLA = "+5531998765432";

    @Before
    public void setUp() throws Exception {
        // Starts each test from an empty store.
        Db.reset();
        Db.put("users/" + ANA, user("Ana Souza", "Publico"));
        Db.put("users/" + CARLA, user("Carla Dias", "Publico"));
    }

    static String user(String nome, String privacidade) {
        return "{\"Nome\":\"" + nome + "\",\"Photo\":\"photo\",\"Privacidade\":\"" + privacidade + "\"}";
    }

    /** From the main screen, opens an athlete's profile as the search list does. */
    static PerfilMedalhistas profile(String of) {
        // The main screen is set up first and then dropped, before the profile is built.
        Robolectric.buildActivity(activity_00.class).setup();
        // The profile screen shows whichever user `chatWith` names at the moment it is created.
        UserDetails.chatWith = of;
        return Robolectric.buildActivity(PerfilMedalhistas.class).setup().get();
    }

    @Test
    public void seguirLeavesARequestBesideTheOthers() throws Exception {
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Privacidade\":\"Publico\","
                + "\"Solicities\":{\"" + CARLA + "\":{\"Nome\":\"Carla Dias\",\"Photo\":\"photo\"}}}");
        Db.signIn(ANA, "Ana Souza");
        PerfilMedalhistas screen = profile(BRUNO);
        ((Button) screen.findViewById(R.id.button15)).performClick();
        // The request is written under Bruno's `Solicities`, keyed by the requester, carrying the
        // requester's name.
        Db.waitForDb("users/" + BRUNO + "/Solicities/" + ANA + "/Nome", "Ana Souza");
        // The existing request from Carla survives, so the new one is added beside it rather than
        // replacing the whole node.
        assertTrue(Db.get("users/" + BRUNO + "/Solicities/" + CARLA).contains("Carla Dias"));
    }

    /** The follow requests panel of tab ATLETAS, as activity_00 shows it to Bruno. */
    static RecyclerView requests() throws Exception {
        Db.signIn(BRUNO, "Bruno Lima");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.solicitacoes);
        // Waits until every item is laid out as a child view, because `row` only searches laid-out
        // children.
        Db.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Solicities1).getVisibility());
        return list;
    }

    static String request(String nome) {
        return "{\"Nome\":\"" + nome + "\",\"Photo\":\"photo\"}";
    }

    static View row(RecyclerView list, String nome) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView132)).getText().toString().equals(nome)) return row;
        }
        // Fails with the missing name when no visible row shows it.
        throw new AssertionError(nome);
    }

    @Test
    public void acceptingARequestMakesTheRequesterAFollower() throws Exception {
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Privacidade\":\"Publico\","
                + "\"Solicities\":{\"" + ANA + "\":" + request("Ana Souza") + "}}");
        // Accepting must use the row's requester, not whichever profile was opened last.
        UserDetails.chatWith = CARLA; // the profile seen last
        row(requests(), "Ana Souza").findViewById(R.id.button9).performClick();
        Db.waitForDb("users/" + ANA + "/Seguindo", BRUNO);
        Db.waitForDb("users/" + BRUNO + "/Seguidores", ANA);
    }

    @Test
    public void aRequestAnsweredTwiceUndoesOnlyThatRow() throws Exception {
        File foto = File.createTempFile("ana", ".png");
        // Ana's request gets a real image file, so the test can tell her photo apart from the
        // placeholder used for Carla.
        Files.write(foto.toPath(), ChatTest.png());
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Privacidade\":\"Publico\",\"Solicities\":{\""
                + ANA + "\":{\"Nome\":\"Ana Souza\",\"Photo\":\"" + foto.toURI() + "\"},\"" + CARLA + "\":" + request("Carla Dias") + "}}");
        RecyclerView list = requests();
        Feed_solicitacao_seguir feed = (Feed_solicitacao_seguir) list.getAdapter();
        Button ana = (Button) row(list, "Ana Souza").findViewById(R.id.button9);
        ana.performClick();
        ((Button) row(list, "Carla Dias").findViewById(R.id.button9)).performClick();
        Db.waitForDb("users/" + BRUNO + "/Seguidores", CARLA);
        // A second tap on an accepted row undoes it and turns the button back to "Autorizar".
        ana.performClick();
        assertEquals("Autorizar", ana.getText().toString());
        // Undoing Ana leaves Carla as Bruno's only follower and clears Ana's `Seguindo` entirely,
        // while Carla's follow stays.
        Db.waitFor(() -> get("users/" + BRUNO + "/Seguidores").equals("{\"" + CARLA + "\":\"" + CARLA + "\"}"));
        assertEquals("null", Db.get("users/" + ANA + "/Seguindo"));
        assertTrue(Db.get("users/" + CARLA + "/Seguindo").contains(BRUNO));

        // a holder drawn again for another row (a scroll) shows that row: Carla's, accepted, for Ana's
        Feed_solicitacao_seguir.ViewHolder carla = (Feed_solicitacao_seguir.ViewHolder) list.getChildViewHolder(row(list, "Carla Dias"));
        int at = carla.getAdapterPosition();
        // With two rows, `1 - at` is the other position; rebinding Carla's holder to Ana's undone
        // row must show "Autorizar", so the button state belongs to the row and not to the holder.
        feed.onBindViewHolder(carla, 1 - at);
        assertEquals("Autorizar", ((Button) carla.itemView.findViewById(R.id.button9)).getText().toString());
        // Binds the holder back to Carla's row so the list matches the data again.
        feed.onBindViewHolder(carla, at);

        View anaRow = row(list, "Ana Souza");
        ImageView photo = (ImageView) anaRow.findViewById(R.id.circleImageView);
        // Waits until Ana's photo is drawn with an intrinsic width of 400, giving a value that the
        // last check expects to change.
        Db.waitFor(() -> ChatTest.drawn(photo) && photo.getDrawable().getIntrinsicWidth() == 400);
        anaRow.findViewById(R.id.button13).performClick();
        Db.waitFor(() -> !get("users/" + BRUNO + "/Solicities").contains(ANA));
        assertTrue(Db.get("users/" + BRUNO + "/Solicities").contains("Carla Dias"));
        // Cancelling (`button13`) drops Ana's request, keeps Carla's, and leaves a single item in
        // the adapter.
        assertEquals(1, feed.getItemCount());
        // Ana's holder, hidden by the cancel, drawn for Carla: shown, without Ana's photo
        feed.onBindViewHolder((Feed_solicitacao_seguir.ViewHolder) list.getChildViewHolder(anaRow), 0);
        assertEquals(View.VISIBLE, anaRow.findViewById(R.id.colicitieslayer).getVisibility());
        Db.waitFor(() -> ChatTest.drawn(photo) && photo.getDrawable().getIntrinsicWidth() != 400);
    }

    static String get(String path) {
        // Returns "" on any failure so polling lambdas keep waiting instead of throwing.
        try {
            return Db.get(path);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void seguindoConfirmedStopsFollowing() throws Exception {
        Db.put("users/" + ANA + "/Seguindo", "{\"" + BRUNO + "\":\"" + BRUNO + "\"}");
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Privacidade\":\"Privado\","
                + "\"Seguidores\":{\"" + ANA + "\":\"" + ANA + "\"}}");
        Db.signIn(ANA, "Ana Souza");
        PerfilMedalhistas screen = profile(BRUNO);
        Button seguir = (Button) screen.findViewById(R.id.button15);
        // Bruno is private and already followed by Ana, so the button waits until it reads
        // "SEGUINDO".
        Db.waitFor(() -> seguir.getText().toString().equals("SEGUINDO"));
        seguir.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.waitFor(() -> get("users/" + ANA + "/Seguindo").equals("null"));
        Db.waitFor(() -> get("users/" + BRUNO + "/Seguidores").equals("null"));

        // A public profile that Ana follows also shows "SEGUINDO", not only a private one.
        Db.put("users/" + ANA + "/Seguindo", "{\"" + CARLA + "\":\"" + CARLA + "\"}"); // a public profile Ana follows
        Button carla = (Button) ProfileTest.profile(CARLA).findViewById(R.id.button15);
        Db.waitFor(() -> carla.getText().toString().equals("SEGUINDO"));
    }

    @Test
    public void followersOfTheProfileShownAreListed() throws Exception {
        Db.put("users/" + ANA + "/Seguidores", "{\"" + CARLA + "\":\"" + CARLA + "\"}");
        Db.put("users/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Privacidade\":\"Publico\","
                + "\"Seguidores\":{\"" + ANA + "\":\"" + ANA + "\"}}");
        Db.signIn(ANA, "Ana Souza");
        PerfilMedalhistas screen = profile(BRUNO);
        screen.findViewById(R.id.textView129).performClick();
        // `textView129` opens the followers list for the profile shown, which here is Bruno's, so
        // Ana is listed and not Carla.
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityController<activity_seguidores_seguindo> closed = Robolectric.buildActivity(activity_seguidores_seguindo.class, next).setup();
        activity_seguidores_seguindo followers = closed.get();
        ListView list = (ListView) followers.findViewById(R.id.Seguidoresouseguindo);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ana Souza", ((TextView) row.findViewById(R.id.nomeContatos)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(PerfilMedalhistas.class.getName(), shadowOf(followers).getNextStartedActivity().getComponent().getClassName());
        // Tapping a follower opens their profile by setting `chatWith` to that user.
        assertEquals(ANA, UserDetails.chatWith);

        // The list is destroyed before the new follower is written.
        closed.pause().stop().destroy(); // a new follower shows on the list opened again, not on the closed one
        UserDetails.chatWith = BRUNO;
        // `chatWith` was moved to ANA by the tap above, so it is set back to BRUNO before the list
        // is opened again with the same intent.
        ListView again = (ListView) Robolectric.buildActivity(activity_seguidores_seguindo.class, next).setup().get().findViewById(R.id.Seguidoresouseguindo);
        Db.put("users/" + BRUNO + "/Seguidores/" + CARLA, "\"" + CARLA + "\"");
        Db.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        // The destroyed list stays at one row, so the new follower reaches only the open list.
        assertEquals(1, list.getAdapter().getCount());
    }
}
