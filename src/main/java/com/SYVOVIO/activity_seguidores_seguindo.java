/*
 * Shows the followers or the followed users of the profile named by UserDetails.chatWith, choosing
 * the list from UserDetails.Seguidores_Seguindo, which the opening screen sets beforehand. A child
 * listener on that profile's Seguindo or Seguidores node reports each key; verificarmensagem then
 * reads that user's node once and, when it has a name, appends its key, photo, name and status to
 * parallel lists at the same index. loadlister copies the lists into arrays and resets the adapter
 * after every accepted user, and a tap reads the lists at the tapped position.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;

public class activity_seguidores_seguindo extends AppCompatActivity {
    private ImageView fechar;
    private TextView titulo;
    private ListView Contatoslst ;
    /**
     * lista keeps the queried node so onDestroy detaches ouvinte from the same reference it was
     * added to.
     */
    private Firebase referenceAll3, lista;
    private ChildEventListener ouvinte;
    /**
     * Every key reported by the listener is recorded here, including those later rejected by
     * verificarmensagem.
     */
    private ArrayList<String> UserMensagens = new ArrayList<String>();
    /**
     * contactIds, descriptions, Perfil, nicknames and Lidas grow together, so index i in each
     * describes the same user and matches list row i.
     */
    private ArrayList<String> contactIds = new ArrayList<String>();
    private ArrayList<String> descriptions = new ArrayList<String>();
    private ArrayList<String> Perfil= new ArrayList<String>();
    private ArrayList<String> nicknames = new ArrayList<String>();
    private ArrayList<String> Lidas = new ArrayList<String>();
    private  String [] Apelidos ;
    private String [] Descricoes ;
    private String [] ContatoName;
    private String [] ImagemPerfil;
    private  String [] status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguindo_seguidores);
        referenceAll3 = new Firebase(UserDetails.Firebase_URL + "/users");
        Contatoslst = (ListView) findViewById(R.id.Seguidoresouseguindo);
        fechar = (ImageView) findViewById(R.id.imageView75);
        titulo = (TextView) findViewById(R.id.textView142);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The two checks are independent ifs; with any other value of Seguidores_Seguindo neither
        // listener is attached and the list stays empty.
        if(UserDetails.Seguidores_Seguindo.equals("Seguindo")){ titulo.setText("Seguindo");
            lista = referenceAll3.child(UserDetails.chatWith).child("Seguindo");
            ouvinte = lista.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    String phone = dataSnapshot.getKey();
                    // In the Seguindo list the profile's own key is skipped; the Seguidores branch
                    // has no such check.
                    if (!phone.equals(UserDetails.chatWith)){
                        UserMensagens.add(phone);
                        verificarmensagem(phone);}
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        } if(UserDetails.Seguidores_Seguindo.equals("Seguidores")){ titulo.setText("Seguidores");
            lista = referenceAll3.child(UserDetails.chatWith).child("Seguidores");
            ouvinte = lista.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String phone = dataSnapshot.getKey();
                    UserMensagens.add(phone);
                    verificarmensagem(phone);}

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });}


        Contatoslst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped user becomes chatWith, so PerfilMedalhistas opens their profile; this
                // screen then finishes rather than staying underneath.
                UserDetails.chatWith= ""+contactIds.get(position);
                UserDetails.Withapelido = nicknames.get(position);
                UserDetails.photoPerfils= Perfil.get(position);
                Intent mainIntent = new Intent(activity_seguidores_seguindo.this,PerfilMedalhistas.class);
                startActivity(mainIntent);
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lista.removeEventListener(ouvinte);
    }
    public void verificarmensagem(String id1){
        // Single read, so a later change to the user's name or photo does not update a row already
        // shown.
        referenceAll3.child(id1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String UserKey = dataSnapshot.getKey()+"";// key
                // Concatenating with an empty string turns a missing child into the text null,
                // which is why Nome is tested against both the empty and the null text.
                String Nome = dataSnapshot.child("Nome").getValue()+""; // Nome
                String Foto = dataSnapshot.child("Photo").getValue()+""; // foto
                String Status =dataSnapshot.child("Status").getValue()+"";
                try {
                    if (!Nome.equals("") && !Nome.equals("null")) {
                        // A key already listed is ignored, so a key reported twice does not
                        // produce a duplicate row.
                        if (!contactIds.contains(UserKey)) {
                            contactIds.add(UserKey);
                            Perfil.add(Foto + "");
                            descriptions.add(Nome + ".");
                            nicknames.add(Nome + "");
                            Lidas.add(Status + "");
                            Contatoslst.removeAllViewsInLayout();
                            loadlister();

                        }
                    }
                }catch (Exception  e){
                    e.printStackTrace();
                }}@Override
            public void onCancelled(FirebaseError firebaseError) {}});}

    public void loadlister(){
        // Reads all five lists fresh each time, so with n accepted users the adapter is rebuilt n
        // times, in the order the reads come back rather than the order the listener reported the
        // keys.
        ContatoName = contactIds.toArray(new String[contactIds.size()]);
        Descricoes = descriptions.toArray(new String[descriptions.size()]);
        Apelidos = nicknames.toArray(new String[nicknames.size()]);
        status = Lidas.toArray(new String[Lidas.size()]);
        ImagemPerfil =Perfil.toArray(new String[Perfil.size()]);
        ContatosBusca adapter =
                new ContatosBusca(this, ContatoName, Descricoes, ImagemPerfil, Apelidos,status);
        Contatoslst.setAdapter(adapter);
    }
}
