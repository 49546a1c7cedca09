/*
 * Routes the app at startup. It restores the session that Login saved in the UserData preferences
 * into UserDetails. It then opens activity_00 when both a Nome and a username are known, or
 * Confirme_cell otherwise, and finishes itself in either case so Back does not return here.
 */
package com.SYVOVIO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;

public class MainActivity extends AppCompatActivity {
    FirebaseUser user1;
    String user,pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getIntent().getExtras();

        SharedPreferences sharedPreferences=getSharedPreferences("UserData",
                Context.MODE_PRIVATE);

        // Without a saved username nothing is restored, and the values already in UserDetails
        // decide the route. Categoria and CategoriaTipo fall back to empty strings when they were
        // never written.
        if(sharedPreferences.contains("username"))
        {

            String savedUsername= sharedPreferences.getString("username", "");
            String savedNome= sharedPreferences.getString("Nome", "");
            String savedCategoria= sharedPreferences.getString("Categoria", "");
            String savedCategoriaTipo= sharedPreferences.getString("CategoriaTipo", "");


            UserDetails.username = savedUsername.toString();
            UserDetails.Myapelido = savedNome.toString();
            UserDetails.Categoria = savedCategoria.toString();
            UserDetails.CategoriaTipo = savedCategoriaTipo.toString();

        }

        if(!UserDetails.Myapelido.equals("") && !UserDetails.username.equals("")) {
            startActivity(new Intent(MainActivity.this, activity_00.class));
           finish();
        }else  {
           startActivity(new Intent(MainActivity.this,Confirme_cell.class));
           finish();
        }

    }


}
