/*
 * Searches users by name and lists matches with their number, name and photo. A tap on the search
 * icon runs a Firebase prefix query on Nome, and each matching user key then triggers a separate
 * REST request for that user's JSON, whose reply appends to three parallel lists. loadlister turns
 * those lists into arrays and sets a fresh Localizar_class adapter after each reply, so the list
 * grows as replies arrive. The three lists stay aligned because entries are added and cleared
 * together.
 */
package com.SYVOVIO;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Localizar extends AppCompatActivity {
    private EditText nome;
    private ImageView search,retornar;
    private TextView status;
    private ListView lista;
    String ContatoName[], Cell[], ImagemPerfil[];
    Firebase referencia;
    private Activity active = this;
    ArrayList<String> celulares = new ArrayList<String>();
    ArrayList<String> Nomes = new ArrayList<String>();
    ArrayList<String> Perfil = new ArrayList<String>();

    private ArrayList<String> celular= new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localizar);
        search = (ImageView) findViewById(R.id.imageView26);
        nome = (EditText) findViewById(R.id.editText10);
        lista = (ListView) findViewById(R.id.busca);
        status = (TextView) findViewById(R.id.textView141);
        retornar = (ImageView) findViewById(R.id.imageView74);
        referencia = new Firebase(UserDetails.Firebase_URL + "/users");

        retornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "PROCURANDO " ,Toast.LENGTH_LONG).show();
                String encodedID = nome.getText().toString();
                // Old results are cleared only when the ListView shows rows; loadlister removes
                // the adapter only when the lists are already empty, so a count of 0 leaves
                // nothing to clear.
                if (lista.getCount() > 0 ) {
                    celulares.clear();
                    Nomes.clear();
                    Perfil.clear();
                }
                Loadsearch(encodedID);
            }

        });

    }
    public void Loadsearch(String encodedID){///buscar aqui
        referencia.orderByChild("Nome").startAt(encodedID).endAt(encodedID+"\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    String Eventosfiltrados = child.getKey().toString();
                    doOnSuccessMedals(Eventosfiltrados);

                }
                // With no match loadlister is called directly so the status and list still update;
                // otherwise it runs once per REST reply.
                if (!snapshot.hasChildren()) loadlister();


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("ChildError" , firebaseError.toString());
                status.setText("Nenhum resultado encontrado");
                Toast.makeText(getBaseContext(), "NÃO ENCONTRADO " ,Toast.LENGTH_LONG).show();
            }

        });

    }

    public void doOnSuccessMedals(String s) {
        // The key is stripped to letters and digits and prefixed with %2B, the encoded plus sign,
        // so key +55 11-99 becomes /users/%2B551199.json.
        String Link = UserDetails.Firebase_URL + "/users/%2B" + s.replaceAll("[^a-zA-Z0-9]", "") + ".json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            String resposta = response.toString();
                            if(!resposta.equals("null")){
                                JSONObject jsonObject = new JSONObject(resposta);
                                Iterator<String> iterator = jsonObject.keys();
                                // The raw key, not the stripped one, is stored and used for the
                                // duplicate check.
                                String phone = s;
                                // getString throws when Nome or Photo is missing, so that user is
                                // skipped and loadlister is not called for this reply.
                                String nome = jsonObject.getString("Nome").toString();
                                String Photo = jsonObject.getString("Photo").toString();

                                // A number already listed, for example from a repeated reply, is
                                // not added again.
                                if(!celulares.contains(phone)) {
                                    celulares.add(phone + "");
                                    Nomes.add(nome + "");//Nome
                                    Perfil.add( Photo + "");
                                }

                            }
                                // Runs even for a "null" body, so the status line is refreshed on
                                // every successful reply.
                                loadlister();

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue requestQueue = UserDetails.rQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The adapter is rebuilt from fresh arrays on each call; with no numbers the status shows no
     * result and the adapter is removed, which empties the list.
     */
    public void loadlister() {
        if (celulares.size() > 0) {
            status.setText("Encontrado");
            Cell = celulares.toArray(new String[celulares.size()]);
             ContatoName = Nomes.toArray(new String[Nomes.size()]);
             ImagemPerfil = Perfil.toArray(new String[Perfil.size()]);
            Localizar_class adapter = new Localizar_class(Localizar.this, Cell, ContatoName,ImagemPerfil);
            lista.setAdapter(adapter);
        } else {
            status.setText("Nenhum resultado encontrado");
            lista.setAdapter(null);
        }


    }
}
