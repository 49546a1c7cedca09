/*
 * Robolectric tests of app start. MainActivity sends a user with no saved username to
 * Confirme_cell, and sends a user saved in the "UserData" preferences to activity_00, whose drawer
 * then fills from the database. setUp empties the database and clears the signed-in fields, so
 * each test starts with no user and no photo.
 */
package com.SYVOVIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        // Runs first because it empties the database and points UserDetails at the test URLs
        // before any screen is built.
        Db.reset();
        Db.signIn("", "");
        // Cleared so the last check of the saved-user test can pass only if the start path copies
        // the record's Photo.
        UserDetails.Myfoto = "";
    }

    @Test
    public void newUserIsSentToConfirmeCell() {
        // Only create() runs, because the routing happens there. The shadow records the started
        // intent without launching the next screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(Confirme_cell.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedUserOpensTheMainScreenWithTheNameFromTheDatabase() throws Exception {
        // The Nome stored here differs from the "Nome" kept in preferences, so the drawer name
        // proves it is read from the database.
        Db.put("users/+5511987654321", "{\"Nome\":\"Ana Souza\",\"Photo\":\"photo\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putString("username", "+5511987654321").putString("Nome", "Ana").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_00.class.getName(), next.getComponent().getClassName());

        // Reuses the intent MainActivity started. setup() carries the screen through resume so its
        // views get laid out.
        activity_00 screen = Robolectric.buildActivity(activity_00.class, next).setup().get();
        NavigationView drawer = (NavigationView) screen.findViewById(R.id.nav_view);
        TextView name = drawer.getHeaderView(0).findViewById(R.id.textView23);
        Db.waitFor(() -> name.getText().toString().equals("Ana Souza"));
        View header = drawer.getHeaderView(0), perfil = screen.findViewById(R.id.imageView72), buscar = screen.findViewById(R.id.imageView6);
        // A width and height above zero mean each view was measured and laid out, not merely
        // inflated.
        for (View v : new View[]{perfil, buscar, header.findViewById(R.id.circleImageViewIni)}) assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(perfil.isClickable() && buscar.isClickable() && header.findViewById(R.id.imageView32).getLayoutParams().width > 0);
        assertEquals("photo", UserDetails.Myfoto); // what Chat writes into the conversation summaries
    }
}
