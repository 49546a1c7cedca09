/*
 * Robolectric tests that drive the event screens from end to end, with `Db` seeded before each
 * test. A signed-in user proposes an event from the drawer form, and it is stored under
 * `Aprovar`/sport/city. The admin picks that pending event from the options item and publishes it
 * under `Eventos` with a category. The EVENTOS tab lists events filtered by a sport chip and a
 * city spinner, and a listed event opens its details screen. The static helpers chain in a fixed
 * order: `propose` → `send` → `only` for a proposal, and `approve` → `publish` → `only` for a
 * publication.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * The two user keys stored under `users/`. Being signed in as `ADMIN` rather than `ANA`
     * changes where the options item leads, as the last two tests show.
     */
    static final String ANA = "+5511987654321", ADMIN = "+5500000000000";
    /**
     * The sport and city keys that events are nested under, in both the pending `Aprovar` tree and
     * the published `Eventos` tree.
     */
    static final String FUTEBOL = "FUTEBOL E FUTSAL", SP = "São Paulo - SP", RJ = "Rio de Janeiro - RJ";

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty store with both users present and `ANA` signed in;
        // `approve` later switches the signed-in user to `ADMIN`.
        Db.reset();
        Db.put("users/" + ANA, "{\"Nome\":\"Ana Souza\",\"Photo\":\"photo\"}");
        Db.put("users/" + ADMIN, "{\"Nome\":\"Admin\",\"Photo\":\"photo\"}");
        Db.signIn(ANA, "Ana");
    }

    static void pick(Activity activity) throws InterruptedException {
        // Encodes an 8x8 PNG and registers it as the content of a gallery URI, so whatever the
        // activity reads from the picked URI gets these bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The activity must already have launched the picker (by the caller's click) before this
        // is called, otherwise there is no started-for-result intent to answer.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        // The pick only counts as done once the upload's success toast appears, so callers can
        // rely on the flyer having been stored.
        Db.waitFor(() -> "Imagem enviada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The one event stored under parent/sport/city, read over REST. */
    static JSONObject only(String parent, String sport, String city, String text) throws Exception {
        // Waiting for `text` to appear under `parent` ensures the write has reached the store
        // before it is read back.
        Db.waitForDb(parent, text);
        JSONObject events = new JSONObject(Db.get(parent)).getJSONObject(sport).getJSONObject(city);
        // With exactly one child, `keys().next()` is that child's generated key.
        assertEquals(1, events.length());
        return events.getJSONObject(events.keys().next());
    }

    static activity_00 home() {
        // Built with whoever is signed in at the time of the call, so `approve` must sign in the
        // admin before calling this.
        return Robolectric.buildActivity(activity_00.class).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent that `from` really started, checks its target, and builds the new
        // screen from that same intent, so any extras it carries reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static Public_eventos propose(String nome, int sport, int year, int month, int day) {
        // Spinner and date indexes are zero-based: sport 0 is CORRIDA and 1 is FUTEBOL E FUTSAL,
        // city 1 is RJ, and month 4 is stored as "5", as the first test's "20-5-2026" shows.
        activity_00 home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Addevento, 0);
        Public_eventos form = next(home, Public_eventos.class);
        ((EditText) form.findViewById(R.id.PE_Nomeevento)).setText(nome);
        // Rio: the stand-in answers REST without charset=utf-8, so Volley would read "São" back as ISO-8859-1
        ((Spinner) form.findViewById(R.id.PE_spinnerCity)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner11)).setSelection(sport);
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(year, month, day);
        ((EditText) form.findViewById(R.id.editText30)).setText("7h");
        ((EditText) form.findViewById(R.id.editText31)).setText("Liga");
        ((EditText) form.findViewById(R.id.editText33)).setText("https://copa.example");
        return form;
    }

    static void send(Public_eventos form) throws InterruptedException {
        // After submitting, the form finishes itself and returns to `activity_00`, which is what
        // the wait and the assertion check.
        form.findViewById(R.id.PE_button3).performClick();
        Db.waitFor(form::isFinishing);
        assertEquals(activity_00.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the admin's publishing screen from activity_00's options item, where Publicar first asks for a pending event, and taps the first one. */
    static Admin_public_eventos approve() throws InterruptedException {
        // The sign-in persists, so every later `home()` in the same test runs as the admin.
        Db.signIn(ADMIN, "Admin");
        activity_00 home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Admin_public_eventos admin = next(home, Admin_public_eventos.class);
        ListView pending = (ListView) admin.findViewById(R.id.Listeventos);
        // The pending list is filled asynchronously; its adapter stays null until the answer
        // arrives.
        Db.waitFor(() -> pending.getAdapter() != null);
        admin.findViewById(R.id.button3).performClick();
        // Tapping Publicar with nothing selected only shows this toast, which proves the same
        // button is the one that publishes after the selection below.
        assertEquals("Selecione um evento pendente", ShadowToast.getTextOfLatestToast());
        // Passes a row built by the adapter itself, because the item click listener reads the
        // row's data.
        pending.performItemClick(pending.getAdapter().getView(0, null, pending), 0, 0);
        return admin;
    }

    static void publish(Admin_public_eventos admin, int categoria) throws InterruptedException {
        ((Spinner) admin.findViewById(R.id.spinner11Categoria)).setSelection(categoria);
        // With a pending event selected, the same button now writes it under `Eventos` and removes
        // it from `Aprovar`, then finishes the screen.
        admin.findViewById(R.id.button3).performClick();
        Db.waitFor(admin::isFinishing);
    }

    /** The EVENTOS tab of activity_00: CorridaRua's list, once it has asked for the first city. */
    static ListView eventsTab(activity_00 home) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tabsnew)).getTabAt(1).select();
        // Keeps the last `CorridaRua` among the attached fragments; if none is attached, `tab`
        // stays null and the next line throws.
        Fragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof CorridaRua) tab = f;
        ListView list = (ListView) tab.getView().findViewById(R.id.calendariolist);
        Db.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aUserProposesAnEventWithAFlyerFromTheDrawer() throws Exception {
        // Sport 1 with date 2026, month 4, day 20 is expected back as FUTEBOL E FUTSAL and
        // "20-5-2026".
        Public_eventos form = propose("Copa", 1, 2026, 4, 20);
        form.findViewById(R.id.PE_imageView48).performClick();
        pick(form);
        send(form);

        JSONObject event = only("Aprovar", FUTEBOL, RJ, "https://copa.example");
        // The stored name is the typed name joined to the chosen city with " - ".
        assertEquals("Copa - " + RJ, event.getString("Nome"));
        assertEquals("20-5-2026", event.getString("Data"));
        assertEquals(ANA, event.getString("Username"));
        assertEquals("7h", event.getString("Largada"));
        // The flyer is stored as a file URI that points to a real local file.
        assertTrue(new File(Uri.parse(event.getString("Flyer")).getPath()).isFile());
    }

    @Test
    public void theAdminPublishesAPendingEventUnderItsSportWithTheCategoryAndANewFlyer() throws Exception {
        // Seeds a single pending event whose flyer is the placeholder "photo", so the test can
        // prove that the publication replaces it with a newly picked file.
        Db.put("Aprovar", "{\"" + FUTEBOL + "\":{\"" + RJ + "\":{\"-p1\":{\"Nome\":\"Copa - " + RJ + "\",\"Data\":\"20-5-2026\","
                + "\"Flyer\":\"photo\",\"Username\":\"" + ANA + "\",\"Largada\":\"7h\",\"Organizador\":\"Liga\",\"Informacoes\":\"https://copa.example\"}}}}");
        Admin_public_eventos admin = approve();
        admin.findViewById(R.id.imageView48).performClick();
        pick(admin);
        // Category index 2 is expected to store "10 km".
        publish(admin, 2);

        JSONObject event = only("Eventos", FUTEBOL, RJ, "https://copa.example");
        assertEquals("Copa - " + RJ, event.getString("Nome"));
        assertEquals(RJ, event.getString("Cidade"));
        assertEquals("10 km", event.getString("Categoria"));
        assertEquals(ANA, event.getString("Username"));
        assertTrue(new File(Uri.parse(event.getString("Flyer")).getPath()).isFile());
        // Once published, the whole `Aprovar` tree reads back as "null".
        Db.waitForDb("Aprovar", "null");
        assertEquals(activity_00.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEventsTabListsTheEventsOfTheChosenSportAndCity() throws Exception {
        // One event in CORRIDA/SP and one in FUTEBOL/RJ, so each sport-and-city filter matches at
        // most one row.
        Db.put("Eventos", "{\"CORRIDA\":{\"" + SP + "\":{\"-a\":{\"Nome\":\"Maratona\",\"Data\":\"1-6-2026\",\"Flyer\":\"photo\",\"Username\":\"" + ANA + "\"}}},"
                + "\"" + FUTEBOL + "\":{\"" + RJ + "\":{\"-b\":{\"Nome\":\"Copa\",\"Data\":\"20-5-2026\",\"Flyer\":\"photo\",\"Username\":\"" + ANA + "\"}}}}");
        ActivityController<activity_00> app = Robolectric.buildActivity(activity_00.class).setup();
        ListView list = eventsTab(app.get());
        // The tab opens on CORRIDA and the first city, SP, so Maratona is listed first.
        assertEquals("Maratona", row(list, 0, R.id.nomeEvento));

        // CORRIDA tapped twice before either answer: run the looper one task at a time until both answers are shown
        list.getRootView().findViewById(R.id.textView24).performClick();
        list.getRootView().findViewById(R.id.textView24).performClick();
        ListAdapter shown = list.getAdapter();
        // Each new adapter instance counts as one answer; the wait gives up after 500 idle polls
        // of 20 ms, about ten seconds.
        for (int answers = 0, waits = 0; answers < 2; ) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else { assertTrue("timed out", waits++ < 500); Thread.sleep(20); }
            if (list.getAdapter() != shown) { shown = list.getAdapter(); answers++; }
        }
        // After both answers, CORRIDA in SP still shows a single row rather than one per answer.
        assertEquals(1, list.getAdapter().getCount());

        ((View) list.getRootView().findViewById(R.id.textView26)).performClick();
        // The `textView26` chip selects a sport with no event in SP, so the list empties.
        Db.waitFor(() -> list.getAdapter().getCount() == 0);
        ((Spinner) list.getRootView().findViewById(R.id.spinner12)).setSelection(1);
        // City index 1 is RJ, where the seeded Copa event is the only match.
        Db.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Copa", row(list, 0, R.id.nomeEvento));
        assertEquals("20-5-2026", row(list, 0, R.id.dataEvento));
        assertEquals(RJ, row(list, 0, R.id.cidadeEvento));

        // a chip tapped just before leaving the app: its answer comes after the tab has left the activity
        list.getRootView().findViewById(R.id.textView24).performClick();
        // The activity is destroyed with a request still pending.
        app.pause().stop().destroy();
        // The sleep gives the pending answer time to arrive, and idling delivers it; the test
        // passes as long as nothing throws while it is handled.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAListedEventShowsItAndCadastrarOpensItsLink() throws Exception {
        Db.put("Eventos", "{\"CORRIDA\":{\"" + SP + "\":{\"-a\":{\"Nome\":\"Maratona\",\"Data\":\"1-6-2026\",\"Cidade\":\"" + SP + "\",\"Categoria\":\"42 km\","
                + "\"Flyer\":\"photo\",\"Username\":\"" + ANA + "\",\"Largada\":\"6h\",\"Organizador\":\"Liga\",\"Informacoes\":\"https://maratona.example\"}}}}");
        activity_00 home = home();
        ListView list = eventsTab(home);
        // Tapping the row opens `Informacoes_corrida`, which loads the full record separately.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Informacoes_corrida info = next(home, Informacoes_corrida.class);
        // Cadastrar before the details come: no app handles the empty link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        info.findViewById(R.id.button16).performClick();
        assertEquals("Link de inscrição indisponível", ShadowToast.getTextOfLatestToast());
        // Turned off again so the later `ACTION_VIEW` is simply recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        TextView distancia = (TextView) info.findViewById(R.id.textView17);
        // The details arrive asynchronously; the distance text stays empty until they do.
        Db.waitFor(() -> distancia.getText().length() > 0);
        assertEquals("Maratona", ((TextView) info.findViewById(R.id.textView12)).getText().toString());
        assertEquals("Distância: 42 km", distancia.getText().toString());
        assertEquals("Data: 1-6-2026", ((TextView) info.findViewById(R.id.textView13)).getText().toString());
        assertEquals("Organizador: Liga", ((TextView) info.findViewById(R.id.textView20)).getText().toString());

        // Now that the link has loaded, Cadastrar opens it in a viewer.
        info.findViewById(R.id.button16).performClick();
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://maratona.example", link.getDataString());
    }

    @Test
    public void onlyTheAdminsOptionsItemOpensThePublishingScreen() {
        activity_00 home = home();
        // Ana is not the admin, so the same options item opens the proposal form instead.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(Public_eventos.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventProposedWithoutAFlyerKeepsPhotoWhenPublished() throws Exception {
        // Sport 0 with month 0 and day 5 proposes a CORRIDA event in RJ without tapping the flyer
        // image.
        send(propose("Corrida", 0, 2026, 0, 5));
        assertEquals("photo", only("Aprovar", "CORRIDA", RJ, "https://copa.example").getString("Flyer"));

        // Publishing without picking a flyer leaves "photo" in place, and category index 0 stores
        // "3 km".
        publish(approve(), 0);
        JSONObject event = only("Eventos", "CORRIDA", RJ, "https://copa.example");
        assertEquals("photo", event.getString("Flyer"));
        assertEquals("3 km", event.getString("Categoria"));
    }
}
