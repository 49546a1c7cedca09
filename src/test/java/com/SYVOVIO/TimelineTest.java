/*
 * Tests the LINHA DO TEMPO tab of activity_00, a RecyclerView of folder cards from users the
 * signed-in user follows. setUp uses ProfileTest's helpers to have BIA create two folders, makes
 * ANA follow BIA and signs ANA in. timeline builds activity_00, switches the ViewPager to page 2
 * and waits for both cards. card scrolls until a card's title matches, and folder reads a folder's
 * key from BIA's stored Medalhas.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ProfileTest.ANA;
import static com.SYVOVIO.ProfileTest.BIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Kept so a test can read the activities started from it.
     */
    activity_00 main;

    /** Bia makes two folders, Ana follows her and opens the tab LINHA DO TEMPO. */
    @Before
    public void setUp() throws Exception {
        ProfileTest.fresh();
        Db.signIn(BIA, "Bia");
        ProfileTest.addFolder("Maratona SP", 0);
        ProfileTest.addFolder("Corrida Rio", 1);
        Db.put("users/" + ANA + "/Seguindo", "{\"" + BIA + "\":\"" + BIA + "\"}");
        Db.signIn(ANA, "Ana");
    }

    RecyclerView timeline() throws Exception {
        main = Robolectric.buildActivity(activity_00.class).setup().get();
        ((ViewPager) main.findViewById(R.id.containernew)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.Linhadotempo);
        // Waits for two items and for the first drawn card to carry the owner's name, which is
        // filled in after the cards themselves.
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0
                && text(list.getChildAt(0), R.id.textView135).equals("Bia Lima"));
        return list;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Scrolls the timeline to the card of a folder. */
    static View card(RecyclerView list, String titulo) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            // Scrolls position by position because only drawn positions have a view holder; the
            // wait covers the layout after each scroll.
            list.scrollToPosition(at);
            Db.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
            View card = list.findViewHolderForAdapterPosition(at).itemView;
            if (text(card, R.id.textView105).equals(titulo)) return card;
        }
        // A missing title fails the test, with the title as the message.
        throw new AssertionError(titulo);
    }

    static String folder(String titulo) throws Exception {
        // Matches on the Titulo field because folder keys are generated when a folder is saved.
        JSONObject medalhas = new JSONObject(Db.get("users/" + BIA + "/Medalhas"));
        for (java.util.Iterator<String> keys = medalhas.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (medalhas.getJSONObject(key).getString("Titulo").equals(titulo)) return key;
        }
        throw new AssertionError(titulo);
    }

    @Test
    public void showsTheFoldersOfWhomTheUserFollowsAndATapOpensTheOwnersFolder() throws Exception {
        // As BIA, a photo is added to Corrida Rio through FolderTest.addPhoto, which needs
        // PastaMedalhas and chatWith to name that folder and its owner.
        Db.signIn(BIA, "Bia");
        UserDetails.PastaMedalhas = folder("Corrida Rio");
        UserDetails.chatWith = BIA;
        FolderTest.addPhoto(Robolectric.buildActivity(MedalhasDetails.class).setup().get());
        Db.signIn(ANA, "Ana");
        Db.put("users/" + BIA + "/Photo", "null"); // no photo, and the only photo of a folder deleted
        Db.put("users/" + BIA + "/Medalhas/" + folder("Maratona SP") + "/Imagens", "null");

        RecyclerView list = timeline();
        View root = list.getRootView();
        // The header totals count the followed folders: one OURO, one PRATA, two in all.
        assertEquals("TOTAL: 2", text(root, R.id.textView115));
        assertEquals("OURO: 1", text(root, R.id.textView52));
        assertEquals("PRATA: 1", text(root, R.id.textView55));
        View sp = card(list, "Maratona SP");
        // With its only pictures removed, Maratona SP's flipper must stay empty after imageView76
        // is tapped.
        sp.findViewById(R.id.imageView76).performClick();
        assertEquals(0, ((ViewFlipper) sp.findViewById(R.id.flipper)).getChildCount());
        View rio = card(list, "Corrida Rio");
        assertEquals("Bia Lima", text(rio, R.id.textView135));
        assertEquals("PRATA", text(rio, R.id.textView119));
        ViewFlipper flip = (ViewFlipper) rio.findViewById(R.id.flipper);
        // Corrida Rio, which has the added photo, must end up with two flipper children.
        Db.waitFor(() -> flip.getChildCount() == 2);

        // chatWith is set to ANA first, so the assertions show that a tap on the flipper switches
        // it to the owner and sets PastaMedalhas before opening MedalhasDetails.
        UserDetails.chatWith = ANA;
        flip.performClick();
        assertEquals(MedalhasDetails.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BIA, UserDetails.chatWith);
        assertEquals(folder("Corrida Rio"), UserDetails.PastaMedalhas);
    }

    @Test
    public void eachCardLikesAndUnlikesItsOwnFolder() throws Exception {
        RecyclerView list = timeline();
        // The Curtidas paths of both folders, so a like on one card can be checked not to touch
        // the other.
        String sp = "users/" + BIA + "/Medalhas/" + folder("Maratona SP") + "/Curtidas", rio = "users/" + BIA + "/Medalhas/" + folder("Corrida Rio") + "/Curtidas";
        View card = card(list, "Maratona SP");
        // The like button must store ANA under Maratona SP's Curtidas, and its card's flipper
        // holds one picture.
        card.findViewById(R.id.button14).performClick();
        Db.waitForDb(sp, ANA);
        assertEquals(1, ((ViewFlipper) card.findViewById(R.id.flipper)).getChildCount());
        card(list, "Corrida Rio").findViewById(R.id.button14).performClick();
        Db.waitForDb(rio, ANA);
        assertTrue(Db.get(sp).contains(ANA));

        // The card is looked up again after scrolling to Corrida Rio, since the earlier view may
        // have been reused. A second like must remove ANA, leaving the node null and the label at
        // zero, while Corrida Rio keeps its like.
        View again = card(list, "Maratona SP");
        again.findViewById(R.id.button14).performClick();
        Db.waitForDb(sp, "null");
        assertEquals("Curtir\n0 Curtidas", text(again, R.id.button14));
        assertTrue(Db.get(rio).contains(ANA));
    }
}
