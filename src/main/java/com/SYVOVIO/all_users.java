/*
 * Lists every other registered user so one can be picked to chat with. onCreate fetches the whole
 * users node from the Firebase REST endpoint with Volley. doOnSuccess rebuilds four parallel lists
 * from that JSON, skipping the signed-in user and entries without Nome, and binds them to the list
 * view. A tap copies the entries at the tapped index into UserDetails fields and opens Chat, so
 * the lists must stay aligned with the adapter's rows.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class all_users extends AppCompatActivity {

    private ImageView retornar;
    private ListView users;
    /**
     * Users, Foto, profissional and Nome are filled in step, one entry per listed user, so index i
     * in each refers to the same user.
     */
    private ArrayList<String> Users = new ArrayList<>();
    private ArrayList<String> Foto = new ArrayList<>();
    /**
     * Holds each user's Cidade value.
     */
    private ArrayList<String> profissional = new ArrayList<>();
    private ArrayList<String> Nome = new ArrayList<>();
    private String[] Apelidos;
    private String[] ContatoName;
    private String[] Descricoes;
    private String[] ImagemPerfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_users);

        users = (ListView)findViewById(R.id.allusers);
        retornar = (ImageView)findViewById(R.id.imageView92);

        Firebase.setAndroidContext(this);

        retornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(all_users.this,activity_00.class));
                finish();
            }
        });

        // Fetches the entire users tree as one JSON object keyed by user id; errors are ignored,
        // which leaves the list empty.
        StringRequest request = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/users.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                doOnSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {}
        });

        RequestQueue rQueue = UserDetails.rQueue(this);
        rQueue.add(request);

        users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The row position indexes the lists directly because the adapter's arrays were
                // built from them in the same order.
                UserDetails.chatWith = Users.get(index);
                UserDetails.Withapelido = Nome.get(index);
                UserDetails.photoPerfils = Foto.get(index);

                Chat();
            }
        });
    }

    public void doOnSuccess(String s){
        // Cleared first so a repeated response does not duplicate rows.
        Users.clear();
        Nome.clear();
        Foto.clear();
        profissional.clear();
        try {
            JSONObject obj = new JSONObject(s);
            Iterator<String> i = obj.keys();
            while (i.hasNext()) {
                String key = i.next();
                // A node that has Nome but lacks Photo or Cidade throws JSONException before any
                // add, so the lists stay aligned but the loop stops and later users are not
                // listed.
                if (!key.equals(UserDetails.username) && obj.getJSONObject(key).has("Nome")) {
                    String nome = obj.getJSONObject(key).getString("Nome");
                    String foto = obj.getJSONObject(key).getString("Photo");
                    String cidade = obj.getJSONObject(key).getString("Cidade");
                    Nome.add(nome);
                    Foto.add(foto);
                    profissional.add(cidade);
                    Users.add(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached even after a parse failure, so the adapter shows whatever users were collected
        // up to that point.
        ContatoName = Users.toArray(new String[Users.size()]);
        Apelidos = Nome.toArray(new String[Nome.size()]);
        ImagemPerfil = Foto.toArray(new String[Foto.size()]);
        Descricoes = profissional.toArray(new String[profissional.size()]);

        users.setAdapter(new ContatosLista(this, ContatoName, Descricoes, ImagemPerfil, ContatoName, Apelidos));
    }

    public void Chat(){
        Intent intent = new Intent(this, Chat.class);
        startActivity(intent);
    }

}
