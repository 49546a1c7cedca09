/*
 * Checks the user search screen Localizar, reached from imageView6 of activity_00. Typing a prefix
 * and tapping the search button lists the users whose names start with it, and tapping a row opens
 * that user's profile. A search with no match must clear the list and show a no-results message.
 * User records are built with FollowTest.user and keyed by FollowTest's constants.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void namesStartingWithWhatIsTypedAreListedAndOpenTheirProfile() throws Exception {
        Db.reset();
        // Two of the three names begin with the prefix typed below, so exactly two rows are
        // expected.
        Db.put("users", "{\"" + FollowTest.ANA + "\":" + FollowTest.user("Ana Souza", "Publico")
                + ",\"" + FollowTest.BRUNO + "\":" + FollowTest.user("Anabela Lima", "Publico")
                + ",\"" + FollowTest.CARLA + "\":" + FollowTest.user("Carla Dias", "Publico") + "}");
        Db.signIn(FollowTest.ANA, "Ana Souza");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        main.findViewById(R.id.imageView6).performClick();
        Localizar search = Robolectric.buildActivity(Localizar.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) search.findViewById(R.id.editText10)).setText("Ana");
        search.findViewById(R.id.imageView26).performClick();
        ListView list = (ListView) search.findViewById(R.id.busca);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A TreeSet sorts the names, so the assertion holds whatever order the adapter lists them
        // in.
        Set<String> names = new TreeSet<>();
        View anabela = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.nomeContatos)).getText().toString();
            names.add(name);
            if (name.equals("Anabela Lima")) anabela = row;
        }
        assertEquals("[Ana Souza, Anabela Lima]", names.toString());

        // Tapping a row must open PerfilMedalhistas and leave that row's user key in
        // UserDetails.chatWith, which the profile reads.
        anabela.performClick();
        assertEquals(PerfilMedalhistas.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FollowTest.BRUNO, UserDetails.chatWith);

        ((EditText) search.findViewById(R.id.editText10)).setText("Zeca"); // nobody: the two found before go
        search.findViewById(R.id.imageView26).performClick();
        Db.waitFor(() -> ((TextView) search.findViewById(R.id.textView141)).getText().toString().equals("Nenhum resultado encontrado"));
        // The earlier two rows must be gone, not just hidden behind the message.
        assertEquals(0, list.getCount());
    }
}
