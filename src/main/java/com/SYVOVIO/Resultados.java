/*
 * Shows the signed-in user's conversation list and posts a notification for each incoming message.
 * On creation it asks for storage permissions and loads a local JSON cache of conversations into
 * SaveConversa. It then fetches users/+<username>/Conversas over REST and fills five parallel
 * lists that back the ListView. A tap opens a group or one-to-one chat, and a long press shows a
 * bar that can delete one conversation from the local cache. A child listener on the user's
 * Mensagens node turns each added child into a notification and is detached in onDestroyView.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Resultados extends Fragment {
    Firebase referenceMain, referenceADM, referenceNewmsg, referencegrupo,reference5,reference6;
    /**
     * Key of the conversation picked by a long press; the delete bar acts on it, and cancel resets
     * it to empty.
     */
    String apagarconversaID;
    /**
     * chatContacts, ApelidosArrey, Perfil2, chatDescriptions and conversa1 are filled together,
     * one entry per conversation, so index i in each describes the same row; the click handler
     * reads them by list position.
     */
    ArrayList<String> chatContacts = new ArrayList<String>();
    ArrayList<String> chatDescriptions = new ArrayList<String>();
    ImageView PerfilDraw, Lapis, NavCar, GPS;
    ImageView Contatos2, Conversas, Online;
    ListView agendaLista2;
    ArrayList<String> conversa1 = new ArrayList<>();
    ArrayList<String> Perfil2 = new ArrayList<>();
    ArrayList<String> ApelidosArrey = new ArrayList<>();
    CircleImageView PerfilUser;
    String[] Alert;
    String[] ContatoName2;
    RelativeLayout BarManage;
    /**
     * Built when the fragment object is created, so UserDetails.username must already be set by
     * then; it names the private app file that caches the conversation map.
     */
    private String fileListconversas = "conversas" + UserDetails.username + ".json";
    /**
     * Raw text of the cached conversation file, or empty when the file cannot be read.
     */
    String SaveConversa;
    /**
     * Last map rebuilt from the server, keyed by contact with Nome, Photo and Mensagem per entry;
     * it is replaced only when the whole response parses.
     */
    JSONObject novo_ctto_list_save;
    private Context thisContext = this.getContext();
    private Activity thisActivit = this.getActivity();
    String[] Descricoes2;
    String[] ImagemPerfil2;
    String[] ApelidosString;
    String[] Conversa2;
    String json;
    TextView cancelar, apagarconversa;
    String load;
    private StorageReference mStorage22;
    ChildEventListener mensagensListener; // removido em onDestroyView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is attached only now, so context and activity are taken here
        thisContext = getContext();
        thisActivit = getActivity();

        View view = inflater.inflate(R.layout.resultados, container, false);

        agendaLista2 = (ListView) view.findViewById(R.id.calendariolist);

        BarManage = (RelativeLayout) view.findViewById(R.id.BarManage2);
        // The delete bar starts hidden; its visibility also serves as the flag that blocks opening
        // a chat while a delete is pending.
        BarManage.setVisibility(View.INVISIBLE);
        cancelar = (TextView) view.findViewById(R.id.textView71);
        apagarconversa = (TextView) view.findViewById(R.id.textView70);

        mStorage22 = FirebaseStorage.getInstance().getReference();

        // Must run before the Firebase references below are created.
        Firebase.setAndroidContext(thisContext);

        referenceMain = new Firebase(UserDetails.Firebase_URL + "/users");

        referenceADM = new Firebase(UserDetails.Firebase_URL + "/adm/status");
        referencegrupo = new Firebase(UserDetails.Firebase_URL + "/groups");

        reference5 = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.username);

        // Order matters: the cache must be in SaveConversa before a delete can use it, and
        // Loadconversas fills the list asynchronously after this method returns.
        Save_verific();
        loadData();
        Loadconversas();

        // The Firebase client calls onChildAdded once for every child already present when the
        // listener attaches and then once for each new one, so opening the fragment also notifies
        // for stored messages.
        mensagensListener = referenceMain.child(UserDetails.username).child("Mensagens").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String chave = dataSnapshot.getKey();
                // The value is turned into text as is, so a child holding a nested map shows in
                // the map's toString form.
                String valor = dataSnapshot.getValue().toString();


                Alerta(chave, valor);

                // Clears the AlertaChat node after every added child, including the ones replayed
                // on attach.
                referenceMain.child(UserDetails.username).child("AlertaChat").removeValue();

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


       agendaLista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // These globals are set before the bar check, so even a tap that is ignored below
               // overwrites chatWith, photoPerfils and Withapelido.
               UserDetails.chatWith = chatContacts.get(position);
               UserDetails.photoPerfils = Perfil2.get(position);
               UserDetails.Withapelido = ApelidosArrey.get(position);

               // While the delete bar is shown a tap does nothing; otherwise keys starting with
               // Grupo_ open the group chat and all others the one-to-one chat.
               if(BarManage.getVisibility() == View.VISIBLE){
                   return;
               }else
               if (UserDetails.chatWith.startsWith("Grupo_")) {
                   ChatGroup();
               } else {
                   Chat();
               }
           }
       });


        agendaLista2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Only remembers the key and shows the bar; nothing is deleted until the delete
                // text is tapped.
                apagarconversaID = chatContacts.get(position);

                BarManage.setVisibility(View.VISIBLE);
                return false;
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarManage.setVisibility(View.INVISIBLE);
                apagarconversaID = "";
            }
        });

        apagarconversa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarManage.setVisibility(View.INVISIBLE);
                ApagarConversaID();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the same path the listener was added to, which holds only if
        // UserDetails.username has not changed since onCreateView.
        referenceMain.child(UserDetails.username).child("Mensagens").removeEventListener(mensagensListener);
    }

    public void ChatGroup() {
        Intent it = new Intent(getActivity(), ChatGrupo.class);
        getActivity().startActivity(it);
    }

    public void Chat() {
        Intent it = new Intent(getActivity(), Chat.class);
        getActivity().startActivity(it);

    }

    public void Loadconversas() {
        // The username is stripped of every character that is not a letter or digit and prefixed
        // with %2B, the URL encoding of +, so a username "+1 234" reads the key "+1234".
        String url = UserDetails.Firebase_URL + "/users/%2B" + (UserDetails.username).replaceAll("[^a-zA-Z0-9]", "") + "/Conversas.json";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject();
                    String doo = response.toString();
                    // The REST API answers with the text null when the node is missing; then the
                    // list keeps what it showed before. Any parse or field error is only logged.
                    if (!doo.equals("null")) {
                        obj = new JSONObject(doo);
                        doOnSuccessConversaList(obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(getContext());
        rQueue.add(request);

    }

    public void ApagarConversaID(){

        try {
            // An empty or invalid cache throws here and is only logged, so nothing is deleted; a
            // key that matches no entry also leaves everything as it was.
            JSONObject dados = new JSONObject(SaveConversa);


            Iterator<String> keys = dados.keys();
            while( keys.hasNext() ) {
                String key = keys.next().toString();

                if(key.equals(apagarconversaID)){
                    // The lists are emptied and the adapter detached, so the view stays blank
                    // until the reload below refills it.
                    chatContacts.clear();
                    Perfil2.clear();
                    chatDescriptions.clear();
                    ApelidosArrey.clear();
                    conversa1.clear();
                    dados.remove(key);
                    String conversasAtuais = dados.toString();
                    agendaLista2.setAdapter(null);

                    // Overwrites the cache with the map minus the removed key.
                    FileOutputStream fos = thisContext.openFileOutput(fileListconversas, Context.MODE_PRIVATE);
                    fos.write(conversasAtuais.getBytes());
                    fos.close();

                    String apagar = "Db_"+apagarconversaID+".json";
                    String todos = "";

                    // Empties the conversation's own file, Db_<key>.json, rather than deleting it.
                    FileOutputStream fos2 = thisContext.openFileOutput(apagar, Context.MODE_PRIVATE);
                    fos2.write(todos.getBytes());
                    fos2.close();

                    // Re-reads the shortened cache and fetches the list from the server again.
                    loadData();
                    Loadconversas();
                    // Leaving the loop right after remove means the key iterator is never advanced
                    // over a map that has just changed.
                    break;

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    public void loadData() {
        // Reset first, so a missing or unreadable file leaves SaveConversa empty rather than
        // holding the previous text.
        SaveConversa = "";

        try {
            FileInputStream fis = thisContext.openFileInput(fileListconversas);
            // available() is used as the size of this local file, and a single read fills the
            // buffer.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            SaveConversa = new String(buffer, "UTF-8");
            // The parse result is not kept; it only logs a stack trace when the cached text is not
            // valid JSON.
            if(!SaveConversa.equals("")){
                try {
                    JSONObject conversa_Save = new JSONObject(SaveConversa);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void doOnSuccessConversaList(JSONObject obj) {
        // All five lists are emptied together to keep their indexes aligned.
        chatContacts.clear(); ApelidosArrey.clear(); Perfil2.clear(); chatDescriptions.clear(); conversa1.clear();
        try {

            Iterator<String> keys = obj.keys();
            JSONObject novo_ctto_list = new JSONObject();
            while (keys.hasNext()) {
                String key = keys.next().toString();

                JSONObject  mensage = new JSONObject();
                // Skips the user's own key and the key "0"; for example, keys alice, 0 and the
                // user's own name give a single row, alice.
                if (!key.equals(UserDetails.username) && !key.equals("0")) {

                    // A message equal to /saved_images stands for a picture, so a fixed symbol
                    // replaces the text in the row, while the rebuilt map keeps the original
                    // message.
                    if(obj.getJSONObject(key+"").getString("Mensagem").toString().equals("/saved_images")){

                        chatContacts.add(key+"");
                        ApelidosArrey.add(obj.getJSONObject(key+"").getString("Nome").toString()+"");
                        Perfil2.add(obj.getJSONObject(key+"").getString("Photo").toString()+"");
                        chatDescriptions.add("Menssagem");
                        // Row text gets a trailing period in both branches; for example, Mensagem
                        // "oi" shows as "oi.".
                        conversa1.add(" \uD83D\uDCF7" + ".");

                        mensage.put("Nome",obj.getJSONObject(key+"").getString("Nome").toString());
                        mensage.put("Photo",obj.getJSONObject(key+"").getString("Photo").toString());
                        mensage.put("Mensagem",obj.getJSONObject(key+"").getString("Mensagem").toString());
                        novo_ctto_list.put(key+"", mensage);

                    }else{
                        // Shows a toast for each text conversation as it is added.
                        Toast.makeText(thisActivit, "Carregando..." + key, Toast.LENGTH_SHORT).show();
                        String conversa = obj.getJSONObject(key+"").getString("Mensagem").toString();
                        String novo = obj.getJSONObject(key+"").getString("Nome").toString();
                        String novo2 = obj.getJSONObject(key+"").getString("Photo").toString();

                        chatContacts.add(key+"");
                        ApelidosArrey.add(novo+"");
                        Perfil2.add(novo2+"");
                        chatDescriptions.add("Menssagem");
                        conversa1.add(conversa + ".");

                        mensage.put("Nome",novo);
                        mensage.put("Photo",novo2);
                        mensage.put("Mensagem",conversa);
                        novo_ctto_list.put(key+"", mensage);
                    }

                }

            }
            // Reached only when every entry had Nome, Photo and Mensagem. A missing field throws
            // and stops the loop; rows added so far stay in the lists, and this map keeps its old
            // value.
            novo_ctto_list_save = novo_ctto_list;


        } catch (JSONException e) {
            e.printStackTrace();
        }

        ContatoName2 = chatContacts.toArray(new String[chatContacts.size()]);
        Descricoes2 = chatDescriptions.toArray(new String[chatDescriptions.size()]);
        Conversa2 = conversa1.toArray(new String[conversa1.size()]);
        ImagemPerfil2 = Perfil2.toArray(new String[Perfil2.size()]);
        ApelidosString = ApelidosArrey.toArray(new String[ApelidosArrey.size()]);


        // With zero rows no new adapter is set, so the list keeps whatever adapter it already had.
        if (chatContacts.size() >= 1) {

            ContatosLista contaslist = new ContatosLista(getActivity(), ContatoName2,Descricoes2,ImagemPerfil2,Conversa2,ApelidosString);
            agendaLista2.setAdapter(contaslist);
        }

    }


    public void Save_verific() {
        // Each permission is requested only when it is missing and the system reports that no
        // rationale is needed; when a rationale is called for, no request is made.
        if (ActivityCompat.checkSelfPermission(thisActivit, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivit,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(thisActivit, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }


        if (ActivityCompat.checkSelfPermission(thisActivit, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivit,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(thisActivit, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }


    }

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;

    public void Alerta(String who, String message) {

        // Tapping the notification reopens the host activity's own class; CLEAR_TOP brings an
        // existing instance forward by clearing the activities above it.
        Intent intent = new Intent(thisActivit, thisActivit.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(thisActivit, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(thisActivit)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("De: "+ who)
                .setContentText("Mensagem: "+ message)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) thisActivit.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is reused for every message, so each call replaces the previous notification rather
        // than adding another.
        notificationManager.notify(0, notificationBuilder.build());

    }



}
