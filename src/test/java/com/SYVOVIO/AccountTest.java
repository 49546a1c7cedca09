/*
 * Robolectric tests that drive the account screens end to end against the test database behind Db.
 * They cover sign-up through Confirme_cell and the personal data form, login checks, editing
 * personal data and the address, the pedestrian and vehicle forms, and account removal. Each test
 * starts from a reset database with no signed-in user. Screens are chained through next, which
 * follows the intent the previous screen started. Database writes land asynchronously, so results
 * are awaited with Db.waitFor and Db.waitForDb rather than asserted right after a click.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The key Confirme_cell builds for 11987654321 with the default country code 55.
     */
    static final String ME = "+5511987654321";

    @Before
    public void setUp() throws Exception {
        // UserDetails holds static fields, so the credentials are blanked along with the database
        // to keep one test's sign-in out of the next.
        Db.reset();
        Db.signIn("", "");
        UserDetails.password = "";
    }

    static SharedPreferences prefs() {
        // The same file and mode Confirme_cell writes, so tests read what the app stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent the screen started and checks its target class. It then builds that
        // activity from the same intent, so any extras it carries arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void headerShows(activity_00 screen, String nome) throws InterruptedException {
        // The name sits in the navigation drawer's header view and is filled after a database
        // answer, so the check waits instead of asserting once.
        TextView name = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textView23);
        Db.waitFor(() -> name.getText().toString().equals(nome));
    }

    static Login login(String number, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username, number);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void accountMadeByConfirmeCellIsAcceptedByLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Confirme_cell confirm = next(main, Confirme_cell.class);
        type(confirm, R.id.numeroCell, "11987654321");
        // The phone mask is applied while typing, so the field already holds the dashed form.
        assertEquals("11-98765-4321", ((EditText) confirm.findViewById(R.id.numeroCell)).getText().toString());
        type(confirm, R.id.senhaCell, "segredo");
        confirm.findViewById(R.id.confirmarCell).performClick();
        Db.waitForDb("users/" + ME + "/password", "segredo");

        // Sign-up continues into the personal data form. Saving it must finish the form and open
        // the main screen with the new name in the header.
        editar_dados_pessoais form = next(confirm, editar_dados_pessoais.class);
        type(form, R.id.editText23, "Ana Souza");
        type(form, R.id.editText25, "ana@example.com");
        type(form, R.id.editText49, "01310-100");
        type(form, R.id.editText24, "123.456.789-00");
        form.findViewById(R.id.button33).performClick();
        Db.waitFor(() -> form.isFinishing());
        headerShows(next(form, activity_00.class), "Ana Souza");
        Db.waitForDb("users/" + ME, "\"CPFouCNPJ\":\"123.456.789-00\"");
        // The name is also stored in the UserData preferences.
        assertEquals("Ana Souza", prefs().getString("Nome", ""));

        // the next start goes straight to the main screen
        Db.signIn("", "");
        // With the preferences still filled, the first activity MainActivity starts is
        // activity_00.
        assertEquals(activity_00.class.getName(), shadowOf(Robolectric.buildActivity(MainActivity.class).create().get())
                .getNextStartedActivity().getComponent().getClassName());

        // a new phone: Confirme_cell keeps the account's password and leads to Login, which signs the account in
        prefs().edit().clear().commit();
        Db.signIn("", "");
        Confirme_cell start = Robolectric.buildActivity(Confirme_cell.class).setup().get();
        type(start, R.id.numeroCell, "11987654321");
        type(start, R.id.senhaCell, "outra");
        start.findViewById(R.id.confirmarCell).performClick();
        Db.waitFor(() -> "Numero já cadastrado, faça o login".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\"segredo\"", Db.get("users/" + ME + "/password"));
        start.findViewById(R.id.loginCell).performClick();
        Login login = next(start, Login.class);
        type(login, R.id.username, "11987654321");
        type(login, R.id.password, "segredo");
        login.findViewById(R.id.loginButton).performClick();
        Db.waitFor(() -> login.isFinishing());
        // Logging in restores the username and name in preferences, and the nickname in
        // UserDetails, from the stored record.
        assertEquals(ME, prefs().getString("username", ""));
        assertEquals("Ana Souza", prefs().getString("Nome", ""));
        assertEquals("Ana Souza", UserDetails.Myapelido);
        headerShows(next(login, activity_00.class), "Ana Souza");
    }

    static void seed() throws Exception {
        // An existing account with every personal field and the password segredo, which the login
        // tests type.
        Db.put("users/" + ME, "{\"Nome\":\"Ana Souza\",\"Email\":\"ana@example.com\",\"Cep\":\"01310-100\","
                + "\"CPFouCNPJ\":\"123\",\"Photo\":\"photo\",\"password\":\"segredo\"}");
    }

    @Test
    public void loginRefusesAWrongPasswordAnUnknownNumberAndAnEmptyPassword() throws Exception {
        seed();
        Login wrong = login("11987654321", "outra");
        List<String> asked = new ArrayList<>();
        // cancelAll is used to walk the queued requests: the filter records each URL and, because
        // adding to a list returns true, answers false, so nothing is cancelled. The + of the key
        // appears URL-encoded as %2B.
        UserDetails.fila.cancelAll(r -> !asked.add(r.getUrl()));
        assertEquals(List.of(Db.URL + "/users/%2B5511987654321.json"), asked); // that one record, not every user's
        Db.waitFor(() -> "Senha incorreta".equals(ShadowToast.getTextOfLatestToast()));
        // A number with no record gives the not-found message.
        login("11900000000", "segredo");
        Db.waitFor(() -> "Nome de Usuario não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        Login empty = login("11987654321", "");
        // An empty password is flagged on the field itself.
        assertEquals("Senha não deve estar em branco", ((EditText) empty.findViewById(R.id.password)).getError());
        // After the wrong password no screen was started and no username was kept.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", UserDetails.username);
    }

    @Test
    public void drawerEditdadosEditsThePersonalData() throws Exception {
        seed();
        // A local file URI as the photo, so the save can be checked to leave it untouched.
        Db.put("users/" + ME + "/Photo", "\"file:///sdcard/eu.jpg\"");
        Db.signIn(ME, "Ana Souza");
        activity_00 main = Robolectric.buildActivity(activity_00.class).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the drawer's handler directly with the Editdados item instead of tapping the menu.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.Editdados));
        editar_dados_pessoais form = next(main, editar_dados_pessoais.class);
        EditText email = (EditText) form.findViewById(R.id.editText25);
        // The form loads the stored values asynchronously; the e-mail appearing means the record
        // arrived.
        Db.waitFor(() -> email.getText().toString().equals("ana@example.com"));
        assertEquals("01310-100", ((EditText) form.findViewById(R.id.editText49)).getText().toString());
        type(form, R.id.editText23, "Ana Lima");
        form.findViewById(R.id.button33).performClick();
        Db.waitForDb("users/" + ME + "/Nome", "Ana Lima");
        // Saving the form also sets Pontos to 1.
        Db.waitForDb("users/" + ME + "/Pontos", "1");
        assertEquals("\"file:///sdcard/eu.jpg\"", Db.get("users/" + ME + "/Photo")); // the profile photo stays
        headerShows(next(form, activity_00.class), "Ana Lima");
        assertEquals("Ana Lima", prefs().getString("Nome", ""));
    }

    @Test
    public void addressIsSavedAndProfileOpens() throws Exception {
        seed();
        Db.signIn(ME, "Ana Souza");
        editendereco screen = Robolectric.buildActivity(editendereco.class).setup().get();
        EditText cep = (EditText) screen.findViewById(R.id.editText19);
        // The address screen prefills the Cep stored at the top level of the seeded record.
        Db.waitFor(() -> cep.getText().toString().equals("01310-100"));
        type(screen, R.id.editText19, "04538-132");
        type(screen, R.id.editText20, "Av. Paulista");
        type(screen, R.id.editText21, "1000");
        type(screen, R.id.editText22, "ap 5");
        screen.findViewById(R.id.button32).performClick();
        // The address is saved as one object under Dados/Endereco with the Cep, Complemento, End
        // and Numero fields.
        Db.waitForDb("users/" + ME + "/Dados/Endereco",
                "{\"Cep\":\"04538-132\",\"Complemento\":\"ap 5\",\"End\":\"Av. Paulista\",\"Numero\":\"1000\"}");
        next(screen, Profile.class);
        // opened again, the screen shows the Cep it saved
        EditText again = (EditText) Robolectric.buildActivity(editendereco.class).setup().get().findViewById(R.id.editText19);
        Db.waitFor(() -> again.getText().toString().equals("04538-132"));
    }

    @Test
    public void pedestrianRecordKeepsTheChosenSexCityAndCep() throws Exception {
        seed();
        Db.signIn(ME, "");
        RegisterPedestre screen = Robolectric.buildActivity(RegisterPedestre.class).setup().get();
        type(screen, R.id.editText, "Bia Costa");
        type(screen, R.id.editText48, "20040-002");
        ((Spinner) screen.findViewById(R.id.spinner5)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner6)).setSelection(1);
        // Position 1 of the two spinners is expected to give Feminino and Rio de Janeiro - RJ.
        // This first tap, with the terms radio button unchecked, is refused with a toast.
        screen.findViewById(R.id.button2).performClick();
        assertEquals("Você não aceitou os termos de uso", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) screen.findViewById(R.id.radioButton2)).setChecked(true);
        screen.findViewById(R.id.button2).performClick();
        // With the terms accepted the form finishes, and sex, city and Cep are written to the
        // user's record.
        Db.waitFor(screen::isFinishing);
        Db.waitForDb("users/" + ME + "/Sexo", "Feminino");
        Db.waitForDb("users/" + ME + "/Cidade", "Rio de Janeiro - RJ");
        Db.waitForDb("users/" + ME + "/Cep", "20040-002");
        assertEquals("Bia Costa", prefs().getString("Nome", ""));
    }

    @Test
    public void vehicleIsSavedUnderANewId() throws Exception {
        seed();
        Db.signIn(ME, "Ana Souza");
        Register screen = Robolectric.buildActivity(Register.class).setup().get();
        type(screen, R.id.editText8, "ABC-123");
        screen.findViewById(R.id.button11).performClick();
        // Three digits after the dash fail the plate check; ABC-1234 passes.
        assertEquals("A placa deve conter letras e numeros EX: AAA-0000", ((EditText) screen.findViewById(R.id.editText8)).getError());
        type(screen, R.id.editText8, "ABC-1234");
        ((Spinner) screen.findViewById(R.id.spinner7)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner8)).setSelection(1);
        // Position 1 of both spinners gives the Rio de Janeiro city and RJ state stored with the
        // plate.
        screen.findViewById(R.id.button11).performClick();
        Db.waitFor(screen::isFinishing);
        Db.waitForDb("users/" + ME + "/Veiculos", "{\"Cidade\":\"Rio de Janeiro - RJ\",\"Estado\":\"RJ\",\"Placa\":\"ABC-1234\"}");
        // The vehicle sits under a key beginning with a dash, as generated push ids do, not under
        // a fixed name.
        assertTrue(Db.get("users/" + ME + "/Veiculos").startsWith("{\"-"));
    }

    @Test
    public void removalMarksTheRecordAndOpensLoginReadyForTheSameNumber() throws Exception {
        seed();
        Db.signIn(ME, "Ana Souza");
        Removerconta back = Robolectric.buildActivity(Removerconta.class).setup().get();
        // textView2 leads back to Profile without removing anything.
        back.findViewById(R.id.textView2).performClick();
        next(back, Profile.class);
        Removerconta screen = Robolectric.buildActivity(Removerconta.class).setup().get();
        screen.findViewById(R.id.ConfirmadoRemocao).performClick();
        Db.waitFor(screen::isFinishing);
        // Removal marks the record with REMOVIDO rather than deleting it, so the password still
        // works below.
        Db.waitForDb("users/" + ME + "/REMOVIDO", "Removido");
        assertEquals("Registro excluido com sucesso", ShadowToast.getTextOfLatestToast());
        Login login = next(screen, Login.class);
        // Only the password is typed, so Login must already hold the number for the sign-in to
        // finish.
        type(login, R.id.password, "segredo");
        login.findViewById(R.id.loginButton).performClick();
        Db.waitFor(login::isFinishing);
    }
}
