/*
 * Shows the profile stored under users/<UserDetails.chatWith> in a Firebase database. Live
 * listeners on its Nome, Privacidade and Photo children fill the header, and Volley GETs against
 * the database's REST .json paths fetch its Seguidores, Seguindo and Medalhas nodes. The
 * Privacidade listener decides whether Carregando_MinhasImagens runs at once, or only after
 * verificarsesouseguidor finds chatWith among the keys under the username's Seguindo node. Medal
 * entries pass through doOnSuccessMedals, captureAllfotos, captureAllCurtidas and ImprimirFim,
 * which share parallel lists and counters held in fields and end by handing string arrays to a
 * PerfilMedalhistas_Class grid adapter. When chatWith equals UserDetails.username, the privacy
 * toggle and long-click delete are enabled, and the seguir and chat controls are hidden.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs UserDetails.chatWith, username and Firebase_URL set before launch, and Myapelido and
 * Myfoto for the seguir request. Before starting other activities it writes UserDetails fields
 * (Withapelido, Seguidores_Seguindo, PastaMedalhas), and it writes photoPerfils when the photo
 * loads.
 */
public class PerfilMedalhistas extends AppCompatActivity {

    private Spinner Ano;
    private StorageReference mStorage;
    private ImageView voltar,chat,Privati;
    private ImageView del,load;
    private TextView User,Seguidores,Seguindo;
    private TextView Seguidores01,Seguindo01;
    private TextView Medalhas1,Trofeu;
    private TextView Ouro;
    private TextView Prata;
    private TextView Bronze;
    private TextView Cancelar,maisk;
    private TextView Privaci;
    private String[] Celular;
    private String[] cell;
    private String[] HASH1;
    private String[] fotos1;
    private String[] titus1;
    private String[] curts;
    private String[] Categ;
    private String[] Quants;
    private String[] imagensall02;
    private Fotopasta02[] imagensall;
    private Button seguir;
    private GridLayoutManager mGridLayoutManager;
    public CircleImageView Photoperfil;
    private RelativeLayout deletar_pasta;
    /**
     * referenceAll3 is the users root used for every write. perfil is users/<chatWith>, kept in a
     * field so onDestroy detaches the listeners from the same children they were added to.
     */
    Firebase referenceAll3, perfil;
    /**
     * Held so onDestroy can remove them, because Firebase value listeners stay attached until
     * removed.
     */
    ValueEventListener nomeListener, privacidadeListener, photoListener;
    private GridView MinhasImagens;
    private ArrayList<String> Celulares = new ArrayList<String>();
    /**
     * Entry keys in the order the JSON iterator yields them. The grid click listeners index this
     * list by position, so it must stay parallel to the arrays passed to the adapter.
     */
    private ArrayList<String> HASHER = new ArrayList<String>();
    private ArrayList<String> Fotospasta = new ArrayList<String>();
    private ArrayList<String> Titulos = new ArrayList<String>();
    private ArrayList<String> Categoria = new ArrayList<String>();
    private ArrayList<String> Quanti = new ArrayList<String>();
    /**
     * Like Quanti, gets one element per entry in ImprimirFim, as a string count.
     */
    private ArrayList<String> Allcurtidas = new ArrayList<String>();
    private ArrayList<String> Hfoto = new ArrayList<String>();
    private ArrayList<HashMap<String, String>> novo = new ArrayList<HashMap<String, String>>();
    private ArrayList<String> Imags = new ArrayList<String>();
    ArrayList<Arquivamento_imagem> Haser1 = new ArrayList<>();
    /**
     * Number of entries seen in the current parse; ImprimirFim compares HASHER's size against it
     * before showing the grid.
     */
    private int totalmedals = 0;
    /**
     * Per-category counts set in the parse loop: cinco for OURO, dez for PRATA, vinte for BRONZE,
     * mais for TROFEU and outro for Outros.
     */
    private int mais,vinte,dez,cinco,outro;
    private int contagem;
    Context conext = PerfilMedalhistas.this;

    /**
     * Keys from the Seguidores and Seguindo responses. They are only appended to, so each new
     * request adds its keys after the earlier ones.
     */
    private ArrayList<String> SegudoresA = new ArrayList<>();
    private ArrayList<String> SeguindoA = new ArrayList<>();
    private boolean privacidades = false;
    /**
     * Set to true once the last key of a parse has been processed.
     */
    private boolean render = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_medalhistas);

        // Built from the same Firebase_URL as the REST GET URLs below, so the writes and the reads
        // reach the same database.
        referenceAll3 = new Firebase(UserDetails.Firebase_URL + "/users");
        mStorage = FirebaseStorage.getInstance().getReference();
        MinhasImagens = (GridView) findViewById(R.id.Grider_medalhistas);
        seguir = (Button) findViewById(R.id.button15);
        chat = (ImageView) findViewById(R.id.imageView46);
        Privati = (ImageView) findViewById(R.id.imageView28);
        Privaci = (TextView) findViewById(R.id.textView138);
        Seguidores = (TextView) findViewById(R.id.textView128);
        Seguindo = (TextView) findViewById(R.id.textView130);
        Seguidores01 = (TextView) findViewById(R.id.textView129);
        Seguindo01 = (TextView) findViewById(R.id.textView131);
        Medalhas1 = (TextView) findViewById(R.id.textView31);
        Ouro = (TextView) findViewById(R.id.textView52);
        Prata = (TextView) findViewById(R.id.textView55);
        Bronze = (TextView) findViewById(R.id.textView51);
        Trofeu = (TextView) findViewById(R.id.textView116);
        Photoperfil = (CircleImageView) findViewById(R.id.circleImageView3);
        User = (TextView) findViewById(R.id.textView33);
        voltar = (ImageView) findViewById(R.id.imageView38);
        del = (ImageView) findViewById(R.id.imageView77);
        Cancelar = (TextView) findViewById(R.id.textView144);

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // For the signed-in user's own profile, the follow and chat controls are removed from the
        // layout.
        if(UserDetails.chatWith.equals(UserDetails.username)){
            seguir.setVisibility(View.GONE);
            chat.setVisibility(View.GONE);
        }

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name currently shown in the header is passed on through a static field, not
                // through the Intent.
                UserDetails.Withapelido = User.getText().toString();
                startActivity(new Intent(PerfilMedalhistas.this, Chat.class));
            }
        });

        Seguidores01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetails.Seguidores_Seguindo = "Seguidores";
                startActivity(new Intent(PerfilMedalhistas.this, activity_seguidores_seguindo.class));
            }
        });
        Seguindo01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetails.Seguidores_Seguindo = "Seguindo";
                startActivity(new Intent(PerfilMedalhistas.this, activity_seguidores_seguindo.class));
            }
        });
        // Deletes the entry whose key a long click stored in UserDetails.PastaMedalhas.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = del.getContext();
                new AlertDialog.Builder(context)
                        .setTitle("Deletar imagem")
                        .setMessage("Deseja apagar esse registro e imagens da pasta?")
                        .setPositiveButton("SIM, apagar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The storage image is deleted first, and the database node is
                                // removed only in the success callback, so a failed storage delete
                                // leaves the record in place. Relaunching this activity and
                                // finishing the current one rebuilds the grid from a fresh fetch.
                                mStorage.child("Photos/Medalhas/"+UserDetails.username+"/"+UserDetails.PastaMedalhas+".jpg").delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        referenceAll3.child(UserDetails.username).child("Medalhas").child(UserDetails.PastaMedalhas).removeValue();
                                        Toast.makeText(PerfilMedalhistas.this, "Removido com sucesso!", Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(PerfilMedalhistas.this,PerfilMedalhistas.class));
                                        finish();
                                    }
                                });
                                // Runs right after the delete is started, not after it succeeds,
                                // so delete mode ends while the delete is still pending.
                                del.setVisibility(View.GONE);
                                Cancelar.setVisibility(View.GONE);
                            }
                        })
                        .setNeutralButton("Não", null).create().show();


            }
        });

        Cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                del.setVisibility(View.GONE);
                Cancelar.setVisibility(View.GONE);
            }
        });
        MinhasImagens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While delete mode is on, taps are ignored, so a tap cannot replace the key
                // already chosen for deletion.
                if (del.getVisibility() == View.GONE) {
                    UserDetails.PastaMedalhas = HASHER.get(position);

                    startActivity(new Intent(PerfilMedalhistas.this, MedalhasDetails.class));

                }
            }
        });

        MinhasImagens.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only on the user's own profile. The first long press picks the key, and later
                // long presses while del is visible keep that choice.
                if (UserDetails.chatWith.equals(UserDetails.username)) {
                    if (del.getVisibility() != View.VISIBLE) {
                        del.setVisibility(View.VISIBLE);
                        Cancelar.setVisibility(View.VISIBLE);
                        UserDetails.PastaMedalhas = HASHER.get(position);

                    }
                }
                return false;
            }
        });

        seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow state lives only in the button label, which verificarsesouseguidor
                // sets to "SEGUINDO". With "SEGUIR", the code writes the requester's Nome and
                // Photo under chatWith/Solicities/username and does not touch the Seguindo or
                // Seguidores nodes.
                if (seguir.getText().equals("SEGUIR")) {
                    referenceAll3.child(UserDetails.chatWith).child("Solicities").child(UserDetails.username).child("Nome").setValue(UserDetails.Myapelido);
                    referenceAll3.child(UserDetails.chatWith).child("Solicities").child(UserDetails.username).child("Photo").setValue(UserDetails.Myfoto);


                } else if (seguir.getText().equals("SEGUINDO")) {
                    Context context = seguir.getContext();
                    new AlertDialog.Builder(context)
                            .setTitle("Deixar de Seguir")
                            .setMessage("Deseja deixar de seguir e parar de ver as atualizações de " + User.getText() + "?")
                            .setPositiveButton("SIM, deixar de seguir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Removes both sides of the link: chatWith from the user's
                                    // Seguindo, and the user from chatWith's Seguidores.
                                    referenceAll3.child(UserDetails.username).child("Seguindo").child(UserDetails.chatWith).removeValue();
                                    referenceAll3.child(UserDetails.chatWith).child("Seguidores").child(UserDetails.username).removeValue();
                                    seguir.setText("SEGUIR");
                                    // On a private profile the grid is loaded only through
                                    // verificarsesouseguidor, so dropping the adapter here leaves
                                    // it empty.
                                    if (Privaci.getText().equals("Privado")) MinhasImagens.setAdapter(null);

                                }
                            })
                            .setNeutralButton("Não", null).create().show();



                }
            }
        });

        perfil = referenceAll3.child(UserDetails.chatWith);
        nomeListener = perfil.child("Nome").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Shows the Nome value's string form in the header.
                String str = dataSnapshot.getValue().toString();
                User.setText(""+str);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        privacidadeListener = perfil.child("Privacidade").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing Privacidade child is treated as "Publico".
                String str = dataSnapshot.getValue() == null ? "Publico" : dataSnapshot.getValue().toString();
                Privaci.setText(""+str);
                // On a private profile the owner loads the grid directly. Anyone else gets it only
                // if verificarsesouseguidor finds chatWith under their Seguindo node.
                if(str.equals("Privado")){
                    Privati.setImageResource(R.drawable.Privado);
                    if(UserDetails.chatWith.equals(UserDetails.username)){
                        //INICIA CARREGANDO
                        Carregando_MinhasImagens();

                    }else{
                        verificarsesouseguidor();

                    }
                }else{
                    Privati.setImageResource(R.drawable.Publico);
                    // Called for the button label, and it may also load the grid. The direct load
                    // below runs only while HASHER is empty, so later fires of this listener do
                    // not fetch again once entries exist.
                    verificarsesouseguidor();
                    if(HASHER.size() < 1){
                        //INICIA CARREGANDO
                        Carregando_MinhasImagens();
                    }
                    //MOSTRA AS IMAGENS PUBLICO
                }



            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        Privaci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the owner can toggle. The new value is written and the UI is updated at
                // once; the Privacidade listener then fires with the written value and runs its
                // branch again.
                if (UserDetails.chatWith.equals(UserDetails.username)) {
                    //alterar para privacidade
                    if (Privaci.getText().equals("Publico")) {
                        referenceAll3.child(UserDetails.chatWith).child("Privacidade").setValue("Privado");

                        Privaci.setText("Privado");
                        Privati.setImageResource(R.drawable.Privado);


                    } else if (Privaci.getText().equals("Privado")) {
                        referenceAll3.child(UserDetails.chatWith).child("Privacidade").setValue("Publico");

                        Privaci.setText("Publico");
                        Privati.setImageResource(R.drawable.Publico);
                    }

                }
            }
        });

        photoListener = perfil.child("Photo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is stored globally. The literal "photo" means there is no image to
                // load, so the CircleImageView keeps its layout default.
                String str = dataSnapshot.getValue().toString();
                UserDetails.photoPerfils = str;
                if(!str.equals("photo")){
                    // Picasso fetches asynchronously and scales to 400x400 before binding.
                    Picasso.get()
                            .load(str)
                            .resize(400,400)
                            .into(Photoperfil);
                }




            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // The counts are fetched once per onCreate through REST, so unlike the header they do not
        // update live.
        Carregandoseguidores();
        CarregandoQuemEstouSeguindo();

    }

    /**
     * GETs the signed-in user's Seguindo node and checks its keys for chatWith. On a match it
     * loads the grid and sets the button to "SEGUINDO". An absent node comes back as the text
     * "null" and changes nothing, and Volley errors are ignored, which leaves the label as
     * "SEGUIR".
     */
    public void verificarsesouseguidor(){
        // Drops every non-alphanumeric character and adds the URL-encoded plus sign back as the
        // path prefix: "+ab-12" becomes "ab12", giving /users/%2Bab12/Seguindo.json.
        String userfotos = UserDetails.username.replaceAll("[^a-zA-Z0-9]", "");
        String url = UserDetails.Firebase_URL + "/users/%2B"+userfotos+"/Seguindo.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String sb) {
                try {
                    String as = sb.toString();
                    if(!as.equals("null")) {
                        JSONObject jObj = new JSONObject();
                        Iterator<String> iterator;
                        jObj = new JSONObject(as);
                        iterator = jObj.keys();
                        while (iterator.hasNext()) {
                            String keys = iterator.next();

                            // Keys are compared with chatWith exactly as stored, without the
                            // stripping used for the URL.
                            if(keys.equals(UserDetails.chatWith)){
                            Carregando_MinhasImagens();
                            seguir.setText("SEGUINDO");
                            }



                        }
                    }
                }catch (Exception e) {
                    // A malformed body is printed and skipped, leaving the label unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(PerfilMedalhistas.this);
        rQueue.add(request);

    }

    /**
     * Counts the keys under chatWith's Seguindo node and shows the count as a plain number. An
     * absent node or a parse failure shows 0.
     */
    public void CarregandoQuemEstouSeguindo(){
        String userfotos = UserDetails.chatWith.replaceAll("[^a-zA-Z0-9]", "");
        String url = UserDetails.Firebase_URL + "/users/%2B"+userfotos+"/Seguindo.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String sb) {
                int contagem = 0;
                try {
                    String as = sb.toString();
                    if(!as.equals("null")) {
                        JSONObject jObj = new JSONObject();
                        Iterator<String> iterator;
                        jObj = new JSONObject(as);
                        iterator = jObj.keys();

                        while (iterator.hasNext()) {
                            String keys = iterator.next();
                            SeguindoA.add(keys);
                            contagem++;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so the label is set even when parsing fails partway,
                // showing the keys counted so far.
                Seguindo.setText(contagem+"");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(PerfilMedalhistas.this);
        rQueue.add(request);

    }
    //PEGANDO SEGUIDORES
    public void Carregandoseguidores(){
        String userfotos = UserDetails.chatWith.replaceAll("[^a-zA-Z0-9]", "");
        String url = UserDetails.Firebase_URL + "/users/%2B"+userfotos+"/Seguidores.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String sb) {
                int contagem = 0;
                try {
                    String as = sb.toString();
                    if(!as.equals("null")) {
                        JSONObject jObj = new JSONObject();
                        Iterator<String> iterator;
                        jObj = new JSONObject(as);
                        iterator = jObj.keys();
                        while (iterator.hasNext()) {
                            String keys = iterator.next();
                            SegudoresA.add(keys);
                            contagem++;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // The label is prefixed with "0": 7 keys show "07", 12 show "012", and none show
                // "00".
                Seguidores.setText("0"+contagem+"");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(PerfilMedalhistas.this);
        rQueue.add(request);

    }

    /**
     * GETs chatWith's Medalhas node and passes the parsed object, with the stripped name, to
     * doOnSuccessMedals, where the name becomes every entry's Celulares value. When the body is
     * "null", nothing is cleared and the grid keeps what it had.
     */
    public void Carregando_MinhasImagens(){
        final String userfotos = UserDetails.chatWith.replaceAll("[^a-zA-Z0-9]", "");
        String url = UserDetails.Firebase_URL + "/users/%2B"+userfotos+"/Medalhas.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String sb) {
                try {
                    String as = sb.toString();
                    if(!as.equals("null")) {
                        JSONObject jObj = new JSONObject();
                        jObj = new JSONObject(as);
                        doOnSuccessMedals(jObj,userfotos);

                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(PerfilMedalhistas.this);
        rQueue.add(request);


    }

    /**
     * Clears the shared lists and counters first, so a reload replaces the entries instead of
     * appending to them. For each key, HASHER gains the key and totalmedals grows by one before
     * the per-entry chain reaches ImprimirFim.
     */
    public void doOnSuccessMedals(JSONObject as,String name){

        Celulares.clear();
        HASHER.clear();
        Fotospasta.clear();
        Titulos.clear();
        Categoria.clear();
        Quanti.clear();
        Haser1.clear();
        Allcurtidas.clear();
        cinco = 0;
        dez= 0;
        vinte= 0;
        mais= 0;
        outro= 0;


        totalmedals = 0;

        try {

            Iterator<?> keys1;
            keys1 = as.keys();

            while (keys1.hasNext()) {

                String keys = (String) keys1.next();

                totalmedals++;

                // getString throws if Imagem, Titulo, Categoria or Ano is missing. The catch sits
                // outside the loop, so one bad entry stops the parse there, and entries before it
                // have already been shown by ImprimirFim.
                String link = as.getJSONObject(keys).getString("Imagem").toString();
                String Titulo = as.getJSONObject(keys).getString("Titulo").toString();
                String Categoria1 = as.getJSONObject(keys).getString("Categoria").toString();
                // o campo Ano precisa existir, senão lança JSONException
                as.getJSONObject(keys).getString("Ano").toString();

                HASHER.add(keys);
                Fotospasta.add(link);
                Titulos.add(Titulo);
                Categoria.add(Categoria1);
                Celulares.add(name);

                // The comparisons are case-sensitive, so "ouro" counts in no category. A Categoria
                // matching none of the five strings still counts in totalmedals.
                if(Categoria1.equals("OURO")){
                    cinco ++;
                }
                if(Categoria1.equals("PRATA")){
                    dez ++;
                }
                if(Categoria1.equals("BRONZE")){
                    vinte ++;
                }
                if(Categoria1.equals("TROFEU")){
                    mais ++;
                }
                if(Categoria1.equals("Outros")){
                    outro ++;
                }




                // Runs the per-entry chain synchronously: images, then likes, then ImprimirFim.
                captureAllfotos(as,keys,name,Titulo,link,Categoria1);

                if(!keys1.hasNext()){
                    render = true;
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks the entry's Imagens object. It adds each key and link to the global Hfoto and Imags
     * lists, and also to a local Fotopasta02 list whose size is all that leaves this method.
     */
    public void captureAllfotos(final JSONObject as, final String keys, final String name, final String Titulo, final String link, final String Categoria1){


        final ArrayList<Fotopasta02> tutus = new ArrayList<>();

        // The count string starts at "0" and becomes "0" plus the list size: 3 images give "03".
        // With no Imagens object the JSONException is caught and "0" is passed on.
        String R = "0";
        final int[] topic = {0};

        Iterator<?> keys1;


        try {

            keys1 = as.getJSONObject(keys).getJSONObject("Imagens").keys();

            while (keys1.hasNext()) {
                String imageKey = (String) keys1.next();

                String imageLink = as.getJSONObject(keys).getJSONObject("Imagens").getString(imageKey).toString();

                Hfoto.add(""+imageKey);
                Imags.add(imageLink);

                // topic[0] always equals tutus.size() here, so each insert appends at the end.
                tutus.add(topic[0], new Fotopasta02(""+imageKey,""+imageLink));
                topic[0]++;
                R = "0"+tutus.size();

            }


        }catch (JSONException e) {
            e.printStackTrace();
        }

        captureAllCurtidas(as,keys,name,Titulo,link,Categoria1,R);

    }

    /**
     * Collects the values under the entry's Curtidas object. If that object is missing, the
     * exception is caught and an empty list is passed on, giving a count of 0.
     */
    public void captureAllCurtidas(final JSONObject as, final String keys, final String name, String Titulo, final String link, final String Categoria1, final String R){


        final ArrayList<String> Curtidas = new ArrayList<>();


        try {

            Iterator<?> keys2;
            keys2 = as.getJSONObject(keys).getJSONObject("Curtidas").keys();

            while (keys2.hasNext()) {
                String likeKey = (String) keys2.next();

                String curtida = as.getJSONObject(keys).getJSONObject("Curtidas").getString(likeKey).toString();

                Curtidas.add(""+curtida);

            }


        }catch (JSONException e) {
            e.printStackTrace();
        }

        ImprimirFim(keys,name,Titulo,link,Categoria1,R,Curtidas);

    }

    /**
     * Adds one Quanti and one Allcurtidas element per entry, keeping both parallel to HASHER. It
     * then rebuilds every array from the lists on each call.
     */
    public void ImprimirFim(String keys,String name,String Titulo,String link,String Categoria1,String Quan, ArrayList<String> Curtidas){

        // An empty count is stored as "0". Both branches add exactly one element.
        if(Quan.equals("")){
            Quan = "0";
            Quanti.add(Quan);
        }else{
            Quanti.add(Quan);
        }

        String R2  = ""+Curtidas.size();
        Allcurtidas.add(R2);

        cell = Celulares.toArray(new String[Celulares.size()]);
        HASH1 = HASHER.toArray(new String[HASHER.size()]);
        fotos1 = Fotospasta.toArray(new String[Fotospasta.size()]);
        titus1 = Titulos.toArray(new String[Titulos.size()]);
        Categ = Categoria.toArray(new String[Categoria.size()]);
        Quants = Quanti.toArray(new String[Quanti.size()]);
        curts = Allcurtidas.toArray(new String[Allcurtidas.size()]);

        // doOnSuccessMedals adds to HASHER and to totalmedals once per entry before this call, so
        // the sizes match on each call. The adapter and labels are therefore rebuilt after every
        // entry, and the last call shows the full set.
        if (HASHER.size() == totalmedals) {

            PerfilMedalhistas_Class HomedapterZ = new PerfilMedalhistas_Class(this, cell, HASH1, titus1, fotos1, Categ, Quants,curts);

            //AS FOTOS ATUAIS
            MinhasImagens.setAdapter(HomedapterZ);
            //ATUALIZAR E MOSTRAR AS MEDALHAS
            String DSTC = Integer.toString(totalmedals);
            // The total is shown without a prefix, while the category labels below get "0": 3 gold
            // entries show "OURO: 03", 12 show "OURO: 012".
            Medalhas1.setText(""+DSTC);
            String ouro = Integer.toString(cinco);
            // A zero count leaves the label untouched, so it keeps its layout text or the value
            // from an earlier parse. The outro count has no label here.
            if(!ouro.equals("0")){
                Ouro.setText("OURO: 0"+ouro);
            }
            String prata = Integer.toString(dez);
            if(!prata.equals("0")){
                Prata.setText("PRATA: 0"+prata);
            }
            String bronze = Integer.toString(vinte);
            if(!bronze.equals("0")){
                Bronze.setText("BRONZE: 0"+bronze);
            }
            String trofeu = Integer.toString(mais);
            if(!trofeu.equals("0")){
                Trofeu.setText("TROFEU: 0"+trofeu);
            }


        }

    }


    /**
     * Variant of doOnSuccessMedals that puts only OURO entries into HASHER, Fotospasta, Titulos,
     * Categoria and Celulares. Celulares, totalmedals and the category counters are not reset
     * here, so totalmedals keeps counting from its previous value.
     */
    public void doOnSuccessMedals_5k(JSONObject as, String name){

        HASHER.clear();
        Fotospasta.clear();
        Titulos.clear();
        Categoria.clear();
        Quanti.clear();
        Haser1.clear();
        Allcurtidas.clear();

        try {

            Iterator<?> keys1;
            keys1 = as.keys();

            while (keys1.hasNext()) {

                String keys = (String) keys1.next();

                totalmedals++;

                String link = as.getJSONObject(keys).getString("Imagem").toString();
                String Titulo = as.getJSONObject(keys).getString("Titulo").toString();
                String Categoria1 = as.getJSONObject(keys).getString("Categoria").toString();
                // o campo Ano precisa existir, senão lança JSONException
                as.getJSONObject(keys).getString("Ano").toString();

                if(Categoria1.equals("OURO")){
                    //FILTRANDO DADOS
                    HASHER.add(keys);
                    Fotospasta.add(link);
                    Titulos.add(Titulo);
                    Categoria.add(Categoria1);
                    Celulares.add(name);
                }


                // Called for every entry, not just OURO ones, so Quanti and Allcurtidas get an
                // element for each entry of any category.
                captureAllfotos(as,keys,name,Titulo,link,Categoria1);

                if(!keys1.hasNext()){
                    render = true;
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * perfil and the three listeners are set in onCreate. Removing them here stops callbacks from
     * touching this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        perfil.child("Nome").removeEventListener(nomeListener);
        perfil.child("Privacidade").removeEventListener(privacidadeListener);
        perfil.child("Photo").removeEventListener(photoListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }
}
