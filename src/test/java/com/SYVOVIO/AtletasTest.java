/*
 * Robolectric tests of the ATLETAS tab of activity_00. The tab shows a grid of best medals keyed
 * by "bests10" and a list that matches phone-book numbers to users in the database. Phones answers
 * contact queries, so each test controls the phone book; setUp writes three users, signs in ANA
 * and registers Phones empty. rows() renders every adapter row into text, and tapOpensProfile()
 * clicks a row and checks the profile screen it opens. Further tests check that the tab rebuilds
 * its view after a swipe, and that writes made after a screen is destroyed still reach the next
 * screen.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Tab ATLETAS of the main screen: the top ten and the athletes of the phone book. */
@RunWith(RobolectricTestRunner.class)
public class AtletasTest {
    /**
     * Taken from FollowTest so the user keys match the records that FollowTest.user and
     * FollowTest.request build.
     */
    static final String ANA = FollowTest.ANA, BRUNO = FollowTest.BRUNO, CARLA = FollowTest.CARLA;

    /** The phone book of the device. */
    public static class Phones extends ContentProvider {
        /**
         * Static so a test can fill it before the provider is queried. Each row is a display name
         * and then a number, in the order of the cursor columns.
         */
        static final List<String[]> contacts = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and order, so every query gets all contacts in
         * insertion order with just these two columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] contact : contacts) cursor.addRow(contact);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Db.reset();
        // BRUNO gets a Status and medal m1, and CARLA gets medal m2 but no Status. These medal
        // keys are the values that bests10 points to.
        Db.put("users", "{\"" + ANA + "\":" + FollowTest.user("Ana Souza", "Publico")
                + ",\"" + BRUNO + "\":{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Status\":\"Treinando\","
                + "\"Medalhas\":{\"m1\":{\"Esporte\":\"Corrida\",\"Imagem\":\"photo\"}}}"
                + ",\"" + CARLA + "\":{\"Nome\":\"Carla Dias\",\"Photo\":\"photo\","
                + "\"Medalhas\":{\"m2\":{\"Esporte\":\"Ciclismo\",\"Imagem\":\"photo\"}}}}");
        Db.signIn(ANA, "Ana Souza");
        // The list is static, so without this it would keep the rows of the previous test.
        Phones.contacts.clear();
        // Registered under ContactsContract.AUTHORITY so that content-resolver queries for phone
        // contacts reach Phones.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
    }

    /**
     * Inflates each position afresh with a null convertView, so rows off screen count too. For
     * each row it appends the text of each id followed by '|'; for example, ids textView10 and
     * textView15 give "Bruno Lima|Corrida|".
     */
    static List<String> rows(AdapterView<?> list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) text.append(((TextView) row.findViewById(id)).getText()).append('|');
            rows.add(text.toString());
        }
        return rows;
    }

    static void tapOpensProfile(activity_00 main, AdapterView<?> list, int position, String of) {
        // Invokes the list's item-click listener with that row and position, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertEquals(PerfilMedalhistas.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(of, UserDetails.chatWith);
    }

    @Test
    public void theTopTenIsShownOnceEveryBestIsLoaded() throws Exception {
        // Ana's medal m9 is gone: the others are shown all the same
        Db.put("bests10", "{\"" + BRUNO + "\":\"m1\",\"" + CARLA + "\":\"m2\",\"" + ANA + "\":\"m9\"}");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.Bests);
        Db.waitFor(() -> grid.getAdapter() != null);
        List<String> bests = rows(grid, R.id.textView10, R.id.textView15);
        // A TreeSet removes the load order, which is not fixed. Only two rows appear because ANA
        // has no medal m9.
        assertEquals("[Bruno Lima|Corrida|, Carla Dias|Ciclismo|]", new TreeSet<>(bests).toString());
        // indexOf looks in the unsorted list, so the click lands on the row actually at that
        // position.
        tapOpensProfile(main, grid, bests.indexOf("Carla Dias|Ciclismo|"), CARLA);

        // swiped far away and back, the tab makes its view again and shows the same two
        ViewPager pager = (ViewPager) main.findViewById(R.id.containernew);
        // Page 3 lies far from tab 0 and idle() runs the pending page changes; the later check
        // again != grid confirms that tab 0 made a new view.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> again = (AdapterView<?>) main.findViewById(R.id.Bests);
        Db.waitFor(() -> again != grid && again.getAdapter() != null);
        List<String> shown = rows(again, R.id.textView10, R.id.textView15);
        // A null comparator sorts the strings in natural order.
        shown.sort(null);
        assertEquals("[Bruno Lima|Corrida|, Carla Dias|Ciclismo|]", shown.toString());
    }

    @Test
    public void aMessageOrRequestAfterTheMainScreenClosedReachesOnlyTheNextOne() throws Exception {
        ActivityController<activity_00> closed = Robolectric.buildActivity(activity_00.class).setup();
        // Waiting for the CORRIDAS adapter means the first screen's listeners have answered before
        // it is destroyed.
        Db.waitFor(() -> ((AdapterView<?>) closed.get().findViewById(R.id.calendariolist)).getAdapter() != null); // tab CORRIDAS answered
        closed.pause().stop().destroy();
        // Both records are written while no screen is open, so only the screen built next can
        // react to them.
        Db.put("users/" + ANA + "/Conversas/" + BRUNO, "{\"Nome\":\"Bruno Lima\",\"Photo\":\"photo\",\"Mensagem\":\"Oi\"}");
        Db.put("users/" + ANA + "/Solicities/" + CARLA, FollowTest.request("Carla Dias"));
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        Db.waitFor(() -> main.findViewById(R.id.Solicities1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void contactsGrantedWhenTheTabAsksListThePhoneBookAthletes() throws Exception {
        Phones.contacts.add(new String[]{"Bruno da agenda", "(21) 91234-5678"});
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.contatosLista);
        // The tab requests READ_CONTACTS on its own during setup. The request code is kept so the
        // test can answer that exact request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        // Granted before the callback so any permission check made inside it sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The columns are the contact's name, the matched user's Nome followed by ".", and "-"
        // followed by the Status.
        assertEquals("[Bruno da agenda|Bruno Lima.|-Treinando|]", rows(list, R.id.nomeContatos, R.id.descricaoContatos, R.id.fala).toString());
        tapOpensProfile(main, list, 0, BRUNO);
    }

    @Test
    public void numbersWithAndWithoutCountryCodeMatchTheirAthlete() throws Exception {
        Db.put("users/+5511977776666", FollowTest.user("Dani Reis", "Publico"));
        Db.put("users/+5511977771111", FollowTest.user("Edu Alves", "Publico"));
        // The numbers cover five formats: area code in parentheses, +55 with spaces, a 0 before
        // the area code, no area code, and an unknown number. Only the unknown one, "Fora", goes
        // unmatched, so four rows are expected.
        Phones.contacts.add(new String[]{"Bruno", "(21) 91234-5678"});
        Phones.contacts.add(new String[]{"Carla", "+55 31 99876-5432"});
        Phones.contacts.add(new String[]{"Dani", "011 97777-6666"});
        Phones.contacts.add(new String[]{"Edu", "97777-1111"});
        Phones.contacts.add(new String[]{"Fora", "(41) 90000-0000"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.contatosLista);
        Db.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // A TreeSet is used because the row order is not fixed.
        Set<String> names = new TreeSet<>(rows(list, R.id.nomeContatos));
        assertEquals("[Bruno|, Carla|, Dani|, Edu|]", names.toString());
    }
}
