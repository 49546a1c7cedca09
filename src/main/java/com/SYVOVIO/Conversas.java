/*
 * Shows the signed-in user's list of conversations and keeps their Online/Offline status in the
 * realtime database. onCreate watches /adm/status for a banner text and fetches the whole
 * /users.json tree with Volley. doOnSuccess then walks the user's Conversas keys, keeps those that
 * also exist as user records, and builds parallel lists that feed ContatosLista. The same lists
 * are shared with the row-click handler, which indexes them by position to fill UserDetails before
 * opening Chat. onResume repeats the fetch and marks the user Online, onPause marks them Offline,
 * and Alertas1/Alertas2 post message notifications.
 */
package com.SYVOVIO;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversas extends AppCompatActivity {
    /**
     * reference5 is /users/<username> and referenceADM is /adm/status, both set in onCreate.
     */
    Firebase reference5, reference6, referenceADM;
    /**
     * These lists are rebuilt together by doOnSuccess, so index i of each refers to the same
     * contact, and the click handler relies on that alignment.
     */
    ArrayList<String> listaContatos = new ArrayList<>();
    ArrayList<String> listaDescricoes = new ArrayList<>();
    ArrayList<String> conversa1 = new ArrayList<>();
    ArrayList<String> Perfil2 = new ArrayList<>();
    ArrayList<String> Apelidos1 = new ArrayList<>();
    ArrayList<String> Alertas1 = new ArrayList<>();

    ImageView  Contatos2, Conversas, Desenho2;
    ListView agendaLista2;
    String [] ContatoName2,Descricoes2, ImagemPerfil2, Conversa2, Apelidos2, Alert;
    EditText Placa;

    private Context thisContext = this;
    private StorageReference mStorage22;
    TextView welcome, noticias;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversas);
        agendaLista2 = (ListView) findViewById(R.id.conversaslist);
        Contatos2 = (ImageView) findViewById(R.id.imageView5);
        welcome = (TextView) findViewById(R.id.welcome1);
        noticias = (TextView) findViewById(R.id.noticias1);
        mStorage22 = FirebaseStorage.getInstance().getReference();
        // The legacy Firebase client needs the Android context set before the Firebase references
        // below are created.
        Firebase.setAndroidContext(this);
        reference5 = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.username);
        referenceADM = new Firebase(UserDetails.Firebase_URL + "/adm/status");


        referenceADM.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                welcome.setText("Online "+ UserDetails.username);
                // A missing status value shows an empty string, not the text "null".
                noticias.setText(dataSnapshot.getValue() == null ? "" : ""+ dataSnapshot.getValue().toString());


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                welcome.setText("Sem conexão");
                noticias.setText("");

            }
        });

        Contatos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Conversas.this, activity_00.class));
            }
        });

        // The REST endpoint returns the entire users subtree as a single JSON string, and failures
        // are only printed.
        StringRequest request = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/users.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                doOnSuccess(s);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("" + volleyError);

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(Conversas.this);
        rQueue.add(request);

        agendaLista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position matches the list indexes because the adapter arrays were copied
                // from these lists in the same order.
                UserDetails.chatWith = listaContatos.get(position);
                UserDetails.photoPerfils = Perfil2.get(position);
                UserDetails.Withapelido = Apelidos1.get(position);
                Chat();

            }
        });
    }

    public void Chat(){
        Intent intent1 = new Intent(this, Chat.class);
        startActivity(intent1);

    }



    /**
     * Clearing first keeps repeated responses from duplicating rows. On first launch both onCreate
     * and onResume send a request, so this runs twice.
     */
    public void doOnSuccess(String s){
        listaContatos.clear();
        Perfil2.clear();
        listaDescricoes.clear();
        Apelidos1.clear();
        conversa1.clear();
        try{
            JSONObject obj = new JSONObject(s);

            // If the user or their Conversas object is missing, getJSONObject throws, the catch
            // prints the error, and an empty adapter is still set below.
            Iterator i = obj.getJSONObject("" + UserDetails.username).getJSONObject("Conversas").keys();

            String key = "";

            while (i.hasNext()){

                key = i.next().toString();

                // Skips the user's own key and the "Lista" entry. For example, Conversas keys
                // {alice, Lista, me, grupo1} with user records for alice and me keep only alice.
                if (!key.equals(UserDetails.username) && !key.equals("Lista") && obj.has("" + key)) { // grupos não têm cadastro em users

                    listaContatos.add("" + key);
                    Apelidos1.add(""+ obj.getJSONObject(""+ key).optString("Nome").toString());
                    // A missing Photo yields "photo", which ContatosLista maps to the default
                    // avatar.
                    Perfil2.add(""+ obj.getJSONObject(""+ key).optString("Photo", "photo").toString());
                    // Missing fields become empty strings. Tipo "Taxi", Veiculo "Gol" and Placa
                    // "ABC" give "Taxi - Veiculo:Gol - Placa:ABC".
                    listaDescricoes.add(obj.getJSONObject("" + key).optString("Tipo").toString()
                            + " - Veiculo:" + obj.getJSONObject("" + key).optString("Veiculo").toString()
                            + " - Placa:" + obj.getJSONObject("" + key).optString("Placa").toString());
                    // The preview is the stored Mensagem of this conversation, shown as "  -
                    // text...".
                    conversa1.add("  - " + obj.getJSONObject("" + UserDetails.username).getJSONObject("Conversas").getJSONObject(key).optString("Mensagem").toString() + "...");

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

//         ---------------LISTA COM ITENS DA BASE DE DADOS -------------

        ContatoName2 = listaContatos.toArray(new String[listaContatos.size()]);
        Descricoes2 = listaDescricoes.toArray(new String[listaDescricoes.size()]);
        Conversa2 = conversa1.toArray(new String[conversa1.size()]);
        Apelidos2 = Apelidos1.toArray(new String[Apelidos1.size()]);
        ImagemPerfil2 = Perfil2.toArray(new String[Perfil2.size()]);

        // A new adapter replaces the previous one on every successful fetch.
        ContatosLista lista = new ContatosLista(this, ContatoName2, Descricoes2, ImagemPerfil2,Conversa2, Apelidos2);
        agendaLista2.setAdapter(lista);


    }

    @Override
        protected void onPause() {
        super.onPause();
        // Marks the user Offline whenever the activity leaves the foreground; onResume sets Online
        // again.
        reference5.child("Status").setValue("Offline");


    }

    @Override
    protected void onStop() {
        super.onStop();

        startService(new Intent(this,ServiceFlags.class));

    }

    @Override
    protected void onResume() {
        super.onResume();

            reference5.child("Status").setValue("Online");



        // This is the same fetch as in onCreate, so the list refreshes each time the screen
        // returns.
        StringRequest request = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/users.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                doOnSuccess(s);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("" + volleyError);

            }
        });
        RequestQueue rQueue = UserDetails.rQueue(Conversas.this);
        rQueue.add(request);



    }

    /**
     * Registers a lasting listener on /users/<me>/Alerta/<contact> that copies each new value into
     * that conversation's Mensagem. It then posts a notification at once for that contact.
     */
    public void Alertas2(String ContatosName){

        final Firebase reference6 = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.username +"/Conversas/"+ ContatosName);
        reference5.child("Alerta").child(ContatosName).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference6.child("Mensagem").setValue(dataSnapshot.getValue());




            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


            Intent intent1 = new Intent(Conversas.this, MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The pending intent reopens MainActivity and can be used only once because of
            // FLAG_ONE_SHOT.
            PendingIntent pendingIntent = PendingIntent.getActivity(Conversas.this, 0 , intent1, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(Conversas.this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                            .setContentTitle("Você recebeu uma mensagem na AutoChat, verifique!")
                            .setContentText("De: " + ContatosName.toString())
                            .setAutoCancel(false)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager noMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The id comes from the contact name's hashCode, so a new alert from the same contact
            // replaces the earlier one instead of stacking.
            noMgr.notify(ContatosName.hashCode(), notificationBuilder.build());


    }
    /**
     * Expects a JSON object that maps contact names to message text; the literal text "null" is
     * skipped before parsing.
     */
    public void Alertas1(String ConteudoAlert){



        if(!ConteudoAlert.equals("null")) {
            try {
                JSONObject obj = new JSONObject(ConteudoAlert);

                Iterator i = obj.keys();

                String ContatosName = "";
                String menssagens = "";


                while (i.hasNext()) {

                    ContatosName = i.next().toString();
                    menssagens = obj.getString(ContatosName).toString();

                    // The "Alertas" key is skipped; every other key gets a notification, and its
                    // message is written to Conversas/<key>/Mensagem.
                    if (!ContatosName.equals("Alertas")) {


                        Intent intent1 = new Intent(Conversas.this, MainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(Conversas.this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);

                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                        .setContentTitle("Você recebeu uma mensagem na AutoChat, verifique!")
                                        .setContentText("Mensagem: " + menssagens.toString())
                                        .setAutoCancel(false)
                                        .setSound(defaultSoundUri)
                                        .setContentIntent(pendingIntent);

                        NotificationManager noMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        noMgr.notify(ContatosName.hashCode(), notificationBuilder.build());
                        reference5.child("Conversas").child(""+ ContatosName).child("Mensagem").setValue(menssagens.toString());

                    }
                }
            } catch (JSONException e) {
                // A malformed payload stops the loop here, so keys after the failure get no
                // notification.
                e.printStackTrace();
            }
        }

    }


}
