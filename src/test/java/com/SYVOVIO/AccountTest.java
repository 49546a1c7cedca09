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

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String ME = "+5511987654321";

    @Before
    public void setUp() throws Exception {
        Db.reset();
        Db.signIn("", "");
        UserDetails.password = "";
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void headerShows(activity_00 screen, String nome) throws InterruptedException {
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
        assertEquals("11-98765-4321", ((EditText) confirm.findViewById(R.id.numeroCell)).getText().toString());
        type(confirm, R.id.senhaCell, "segredo");
        confirm.findViewById(R.id.confirmarCell).performClick();
        Db.waitForDb("users/" + ME + "/password", "segredo");

        editar_dados_pessoais form = next(confirm, editar_dados_pessoais.class);
        type(form, R.id.editText23, "Ana Souza");
        type(form, R.id.editText25, "ana@example.com");
        type(form, R.id.editText49, "01310-100");
        type(form, R.id.editText24, "123.456.789-00");
        form.findViewById(R.id.button33).performClick();
        Db.waitFor(() -> form.isFinishing());
        headerShows(next(form, activity_00.class), "Ana Souza");
        Db.waitForDb("users/" + ME, "\"CPFouCNPJ\":\"123.456.789-00\"");
        assertEquals("Ana Souza", prefs().getString("Nome", ""));

        // the next start goes straight to the main screen
        Db.signIn("", "");
        assertEquals(activity_00.class.getName(), shadowOf(Robolectric.buildActivity(MainActivity.class).create().get())
                .getNextStartedActivity().getComponent().getClassName());

        // a new phone: Confirme_cell leads to Login, which signs the account in
        prefs().edit().clear().commit();
        Db.signIn("", "");
        Confirme_cell start = Robolectric.buildActivity(Confirme_cell.class).setup().get();
        start.findViewById(R.id.loginCell).performClick();
        Login login = next(start, Login.class);
        type(login, R.id.username, "11987654321");
        type(login, R.id.password, "segredo");
        login.findViewById(R.id.loginButton).performClick();
        Db.waitFor(() -> login.isFinishing());
        assertEquals(ME, prefs().getString("username", ""));
        assertEquals("Ana Souza", prefs().getString("Nome", ""));
        assertEquals("Ana Souza", UserDetails.Myapelido);
        headerShows(next(login, activity_00.class), "Ana Souza");
    }
}
