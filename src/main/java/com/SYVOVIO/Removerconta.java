/*
 * Confirms or cancels account removal. Back opens Profile and closes this screen. Confirm sends a
 * Volley GET for users.json; once any successful answer arrives, it marks users/<username> as
 * removed by setting REMOVIDO and Placa, shows a toast, opens Login and closes. The record itself
 * is not deleted, and the response body is not read.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;

public class Removerconta extends AppCompatActivity {
    TextView Confirmar;
    TextView Voltar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removerconta);
        // Set before any Firebase reference is built in the response listener.
        Firebase.setAndroidContext(this);

        Confirmar = (TextView)findViewById(R.id.ConfirmadoRemocao);
        Voltar = (TextView)findViewById(R.id.textView2);

        Voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Removerconta.this,Profile.class);
                startActivity(it);
                finish();
            }
        });

        Confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UserDetails.Firebase_URL + "/users.json";

                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // Both writes go under the key in UserDetails.username, so that key must
                        // still hold the signed-in user when the answer arrives.
                        Firebase reference = new Firebase(UserDetails.Firebase_URL + "/users");
                        reference.child(UserDetails.username.toString()).child("REMOVIDO").setValue("Removido");
                        reference.child(UserDetails.username.toString()).child("Placa").setValue("Removido_pelo_usuario");



                        // The toast and navigation run right after the writes are started, without
                        // waiting for the database to confirm them.
                        Toast.makeText(Removerconta.this,"Registro excluido com sucesso",Toast.LENGTH_LONG).show();
                        Intent it = new Intent(Removerconta.this,Login.class);
                        startActivity(it);
                        finish();
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure nothing is written and the screen stays, so the user can
                        // confirm again.
                        System.out.println("" + volleyError );
                        Toast.makeText(Removerconta.this, "Ocorreu um erro na exclusão", Toast.LENGTH_LONG).show();
                    }
                });
                RequestQueue rQueue = UserDetails.rQueue(Removerconta.this);
                rQueue.add(request);

            }
        });
    }

}
