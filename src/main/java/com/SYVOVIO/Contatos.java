/*
 * Shows the signed-in user's phone contacts that have a profile under the users node, a grid of
 * featured medal winners, and a list of incoming follow requests. Device contacts are read once
 * READ_CONTACTS is granted, normalized to a +55 form and each looked up once in Firebase, with
 * matches appended to five parallel lists. The medal grid comes from one bests10 request plus one
 * profile request per entry, counted so Fim0 builds the adapter after the last reply. Listeners on
 * the user's Conversas and Solicities nodes re-run the contact scan and request fetch whenever a
 * child is added.
 */
package com.SYVOVIO;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Contatos extends Fragment {

    /**
     * Arrays rebuilt by loadlister from the contact lists below; index i of each array describes
     * the same contact.
     */
    String[] ContatoName;
    String[] Descricoes;
    String[] Apelidos;
    String[] Afotografia;
    String[] ImagemPerfil;
    String[] status;
    String[] Nomedoamigo;
    String[] Celulardoamigo;
    EditText Placa;

    ImageView Conversas;
    ImageView busca;
    Cursor cursor;

    Firebase reference3;
    Firebase referenceAll;
    Firebase reference4;
    Firebase reference5;
    /**
     * Kept so onDestroyView can detach the exact listeners that onCreateView attached.
     */
    ChildEventListener conversasListener, solicitiesListener;

    private String[] Celular;
    String phonenumber;

    String name;
    String cel;
    int position;
    ImageView Profile;
    private ImageView ativarcontatos;
    /**
     * Request code used for every READ_CONTACTS request in this class and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    int[] Rate;
    /**
     * totalbests counts the entries found in bests10, respostasbests the profile replies received;
     * Fim0 builds the grid when the two match.
     */
    int totalbests = 0;
    int respostasbests = 0;
    String Rcelular;

    /**
     * Parallel lists for the medal grid, appended together in load_bests_images so index i always
     * refers to one medal winner; Titulos, Quanti and Allcurtidas feed only ImprimirFimBests.
     */
    private ArrayList<String> Celulares = new ArrayList<>();
    private ArrayList<String> Fotospasta = new ArrayList<>();
    private ArrayList<String> Titulos = new ArrayList<>();
    private ArrayList<String> Categoria = new ArrayList<>();
    private ArrayList<String> Quanti = new ArrayList<>();
    private ArrayList<String> Allcurtidas = new ArrayList<>();
    private ArrayList<String> Nomeperfil00 = new ArrayList<>();
    private ArrayList<String> Fotoperfil00 = new ArrayList<>();
    private ArrayList<String> HASHER = new ArrayList<>();

    private int totalmedals = 0;

    /**
     * Maps each normalized phone number to its phone-book name; verificarmensagem2 and
     * verificarmensagem1 read it to label profiles found in Firebase.
     */
    private JSONObject Cttolist = null;

    private String[] cell;
    private String[] HASH1;
    private String[] fotos1;
    private String[] titus1;
    private String[] Categ;
    private String[] Quants;
    private String[] curts;
    private String[] Nomeperfil02;
    private String[] Photoperfil02;
    private String[] Photopasta;
    /**
     * REST endpoint whose JSON object maps a phone number to the hash of one medal entry.
     */
    private static final String NetworkUrl = UserDetails.Firebase_URL + "/bests10.json";
    ListView Contatoslst;
    GridView Bestview;
    private RecyclerView solicitações;
    private RelativeLayout tabelasolicitações;

    private ProgressDialog mprogressdialog;
    ArrayList<Solicitacoes_seguir> contactos;



    private StorageReference mStorage;

    ArrayList<String> Hascode = new ArrayList<String>();
    ArrayList<String> Anomes = new ArrayList<String>();
    ArrayList<String> Afotoss = new ArrayList<String>();

    /**
     * Parallel lists for the contacts list: contatoNomes holds normalized numbers (the dedup key
     * and the click target), contatoDescricoes the profile name, Perfil the photo, contatoApelidos
     * the phone-book name and Lidas the status.
     */
    ArrayList<String> contatoNomes = new ArrayList<String>();
    ArrayList<String> contatoDescricoes = new ArrayList<String>();
    ArrayList<String> Perfil = new ArrayList<String>();

    ArrayList<String> contatoApelidos = new ArrayList<String>();
    ArrayList<String> Lidas = new ArrayList<String>();

    ArrayList<String> StoreContacts;
    ArrayList<String> UserMensagens = new ArrayList<>();
    /**
     * Follow requests shown in the solicitações RecyclerView, rebuilt on each fetch.
     */
    ArrayList<Solicitacoes_seguir> Haser1 = new ArrayList<>();
    private ArrayList<Arquivamento_imagem> HaserBests = new ArrayList<>();
    List<Arquivamento_imagem> sortList = new ArrayList<>();
    ArrayList<String> SNome1 = new ArrayList<>();
    ArrayList<String> Sfoto1 = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contatos, container, false);
        ativarcontatos = (ImageView) view.findViewById(R.id.imageView3);
        Contatoslst = (ListView) view.findViewById(R.id.contatosLista);
        Bestview = (GridView) view.findViewById(R.id.Bests);
        tabelasolicitações = (RelativeLayout) view.findViewById(R.id.Solicities1);
        solicitações = (RecyclerView) view.findViewById(R.id.solicitacoes);
        mprogressdialog = new ProgressDialog(getContext());
        StoreContacts = new ArrayList<String>();
        mStorage = FirebaseStorage.getInstance().getReference();
        // Must run before the first Firebase reference below is created.
        Firebase.setAndroidContext(getActivity().getApplicationContext());
        referenceAll = new Firebase(UserDetails.Firebase_URL + "/users");
        // Reads phone contacts now if permission is already granted, otherwise asks for it;
        // matched contacts arrive later through asynchronous Firebase callbacks.
        verificarmensagem();
        contatoNomes.clear();
        contatoDescricoes.clear();
        contatoApelidos.clear();
        Lidas.clear();
        // Starts the medal-grid load independently of the contact list.
        Carregando_bests10();

        ativarcontatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mprogressdialog.setMessage("Aguarde, procurando...");
                mprogressdialog.show();
                // verificarContatos dismisses this dialog at once and only prompts for permission;
                // the contact scan itself runs from onRequestPermissionsResult after a grant.
                verificarContatos();
                Toast.makeText(getContext(), "PROCURANDO" + Haser1.size(), Toast.LENGTH_LONG).show();

            }
        });


        Bestview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Celulares shares its order with the cell array given to the grid adapter, so
                // position maps to the tapped winner's number; an empty number sets chatWith but
                // opens nothing.
                UserDetails.chatWith = "" + Celulares.get(position);
                if (!Celulares.get(position).equals("")) {
                    startActivity(new Intent(getActivity(), PerfilMedalhistas.class));
                }

            }
        });

        // Firebase calls onChildAdded once for each existing conversation when attached and again
        // for each new one; every call re-reads all phone contacts through verificarmensagem,
        // while UserMensagens only accumulates the keys.
        conversasListener = referenceAll.child(UserDetails.username).child("Conversas").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                String Key = dataSnapshot.getKey();
                UserMensagens.add(Key);
                verificarmensagem();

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

        //Solicities


        solicitiesListener = referenceAll.child(UserDetails.username).child("Solicities").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                String Key = dataSnapshot.getKey();
                // Solicite refetches the whole Solicities node over REST, so the list shows every
                // pending request, not just the one in this snapshot.
                Solicite();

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


        Contatoslst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // contatoNomes holds the normalized number at the same index as the row, so this
                // opens the profile for that number.
                UserDetails.chatWith = "" + contatoNomes.get(position);
                if (!contatoNomes.get(position).equals("")) {
                    startActivity(new Intent(getActivity(), PerfilMedalhistas.class));
                }

            }
        });


        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops callbacks that would touch this fragment's views after
        // they are gone.
        referenceAll.child(UserDetails.username).child("Conversas").removeEventListener(conversasListener);
        referenceAll.child(UserDetails.username).child("Solicities").removeEventListener(solicitiesListener);
    }

    /**
     * Fetches all follow requests of the signed-in user over the REST API and hands them to
     * doOnSuccessConversaList. Non-alphanumerics are stripped from the username and %2B, an
     * encoded plus, is prefixed, so +5511987654321 becomes %2B5511987654321 in the path.
     */
    private void Solicite() {

        //Cria a url de busca das solicitações recebidas
        String url = UserDetails.Firebase_URL + "/users/%2B" + UserDetails.username.replaceAll("[^a-zA-Z0-9]", "") + "/Solicities.json";

        //Cria o StringRequest Callback
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {

                Anomes.clear();
                Hascode.clear();


                // Firebase REST returns the literal text null for a missing node; then the request
                // table keeps its current visibility and contents.
                try {
                    // Success
                    //Json Object Handling
                    if (!string.toString().equals("null")) {
                        tabelasolicitações.setVisibility(View.VISIBLE);
                        JSONObject object = new JSONObject();
                        object = new JSONObject(string.toString());
                        //Janalisa as solicitações
                        doOnSuccessConversaList(object);
                    }


                } catch (Exception e) {
                    // Parse errors are only logged; the table is left as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        //Usa volley para chamar a requisição
        UserDetails.rQueue(getActivity()).add(request);
    }

    /**
     * Rebuilds Haser1 from an object keyed by requester number, each value holding Nome and Photo.
     * A key lacking either field throws, which stops the loop but keeps the requests read so far,
     * and the adapter is still set.
     */
    public void doOnSuccessConversaList(JSONObject jsonObject) {

        Haser1.clear();
        SNome1.clear();
        Sfoto1.clear();

        int c = 0;
        try {
            Iterator<String> stringIterator = jsonObject.keys();
            JSONObject perfil = new JSONObject();

            while (stringIterator.hasNext()) {
                String key = stringIterator.next().toString();
                String nome = "" + jsonObject.getJSONObject("" + key).getString("Nome").toString();
                String foto = "" + jsonObject.getJSONObject("" + key).getString("Photo").toString();
                // c starts at 0 and rises by one per key, so inserting at c is the same as
                // appending in key order.
                Haser1.add(c, new Solicitacoes_seguir("" + nome, "" + key, "" + foto));
                c++;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Define o adapter
        Feed_solicitacao_seguir adapter = new Feed_solicitacao_seguir(Haser1);
        //Liga o adapter à tabela
        solicitações.setAdapter(adapter);


        // RecyclerView needs a layout manager before it can lay out any rows.
        solicitações.setLayoutManager(new LinearLayoutManager(getContext()));

    }


    //Pegar contatos do telefone
    private void GetContactsIntoArrayList() {
        // Clears the contact lists, then reads every phone row from the device, normalizes its
        // number and starts one Firebase lookup per row; matches are added back asynchronously by
        // verificarmensagem2.
        contatoNomes.clear();
        contatoDescricoes.clear();
        contatoApelidos.clear();
        Perfil.clear();
        Lidas.clear();
        try {
            // A fresh map per scan, so lookups only see numbers from this read.
            Cttolist = new JSONObject();
            cursor = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                StoreContacts.add(name + " : " + phonenumber);

                //Tratar número para padrão 0000000000
                Rcelular = phonenumber.replaceAll("[^a-zA-Z0-9+ ]", "");
                // Example: (011) 98765-4321 becomes 011987654321 after these two replacements; a
                // leading plus survives them.
                Rcelular = Rcelular.replaceAll(" ", "");

                // verificar se começa com 0, senão completar com +55
                if (Rcelular.substring(0, 1).equals("0")) {
                    // A leading 0 is swapped for +55: 011987654321 becomes +5511987654321.
                    Rcelular = Rcelular.substring(0, 1).replace("0", "+55") + Rcelular.substring(1);

                } else {
                    if (Rcelular.length() == 11) {
                        // Eleven characters are treated as area code plus number: 11987654321
                        // becomes +5511987654321.
                        Rcelular = "+55" + Rcelular;

                    } else {
                        if (Rcelular.length() <= 10) {
                            // Up to ten characters starting with 9 get +55 plus the username
                            // characters at index 3 and 4 as area code, so 987654321 becomes +55,
                            // those two characters, then 987654321; other numbers, such as
                            // +5511987654321, pass unchanged.
                            if (Rcelular.substring(0, 1).equals("9")) {
                                //Region Code do usuário
                                Rcelular = "+55" + UserDetails.username.substring(3, 5) + Rcelular;

                            }
                        }
                    }
                }

                //Salva na lista os celulares dos contatos do usuário
                Cttolist.put(Rcelular, name);
                // A number repeated in the phone book overwrites the map entry with the later name
                // and starts another lookup, which the contains check in verificarmensagem2
                // deduplicates.
                verificarmensagem2(Rcelular, name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both catches, so the cursor is released even when a row throws.
        cursor.close();

    }

    /**
     * Reads users/<number> once; a profile with a Nome value adds one row to the five parallel
     * lists and rebuilds the adapter. The snapshot key is the number used for the lookup, so it
     * also finds the phone-book name in Cttolist; a number absent from Cttolist throws and is only
     * logged.
     */
    public void verificarmensagem2(String Key, final String name) {
        Firebase locPerfil = referenceAll.child(Key);
        locPerfil.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                String Key = "" + dataSnapshot.getKey();
                // A missing Nome yields the text null here, because concatenating null gives
                // "null"; that case is skipped below.
                String nome = "" + dataSnapshot.child("Nome").getValue();
                String imagens = "" + dataSnapshot.child("Photo").getValue();
                // Status is shown with a leading dash.
                String Situação = "-" + dataSnapshot.child("Status").getValue();
                try {


                    String nomeLocal = Cttolist.getString(Key).toString();

                    if ((nome.equals(""))|(nome.equals("null"))){


                    }else{

                    // Number already listed: nothing is added, so repeated scans and callbacks do
                    // not duplicate rows.
                    if (!contatoNomes.contains(Key)) {

                        contatoNomes.add(Key);
                        Perfil.add("" + imagens);
                        contatoDescricoes.add(nome + ".");
                        contatoApelidos.add("" + nomeLocal);
                        Lidas.add("" + Situação);
                        Contatoslst.removeAllViewsInLayout();


                        // Rebuilds all arrays and a new adapter for every contact added.
                        loadlister();

                    }else{}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }


    /**
     * Works like verificarmensagem2 but reads the entry under the user's own Conversas node and
     * describes the row with its Mensagem value, prefixed by Disse:.
     */
    public void verificarmensagem1(String from, final String name) {

        Firebase locPerfil = referenceAll.child(UserDetails.username).child("Conversas").child(from);
        locPerfil.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                String Mensagens = "" + dataSnapshot.child("Mensagem").getValue();
                String Key = "" + dataSnapshot.getKey();
                String nome = "" + dataSnapshot.child("Nome").getValue();
                String imagens = "" + dataSnapshot.child("Photo").getValue();
                String Situação = "" + dataSnapshot.child("Status").getValue();



                try {


                    String nomeLocal = Cttolist.getString(Key).toString();

                    if ((nome.equals(""))|(nome.equals("null"))){

                    }else{

                        if (!contatoNomes.contains(Key) ) {

                        contatoNomes.add(Key);
                        Perfil.add("" + imagens);
                        contatoDescricoes.add("Disse: " + Mensagens);
                        contatoApelidos.add("" + nomeLocal);
                        Lidas.add("" + Situação);
                        Contatoslst.removeAllViewsInLayout();

                        loadlister();

                    }else{}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }



    /**
     * Loads contacts at once when READ_CONTACTS is granted; otherwise requests it, unless Android
     * reports that a rationale should be shown, in which case nothing happens. A later grant
     * reaches onRequestPermissionsResult, which loads the contacts.
     */
    public void verificarmensagem() {


        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_CONTACTS)) {


            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }

        }else{
            GetContactsIntoArrayList();}
    }

    /**
     * Copies the five lists into arrays in the same order; ContatosBusca indexes all of them by
     * row position, so the lists must stay equal in length.
     */
    public void loadlister() {
        ContatoName = contatoNomes.toArray(new String[contatoNomes.size()]);
        Descricoes = contatoDescricoes.toArray(new String[contatoDescricoes.size()]);
        Apelidos = contatoApelidos.toArray(new String[contatoApelidos.size()]);
        status = Lidas.toArray(new String[Lidas.size()]);
        ImagemPerfil = Perfil.toArray(new String[Perfil.size()]);
        ContatosBusca contatoAdapter = new ContatosBusca(getActivity(), ContatoName, Descricoes, ImagemPerfil, Apelidos, status);
        Contatoslst.setAdapter(contatoAdapter);
    }


    public void Chat() {

        startActivity(new Intent(getActivity(), Chat.class));

    }

    /**
     * Loads contacts only when the single requested permission was granted; a denial leaves the
     * list as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    GetContactsIntoArrayList();

                } else {


                }
                return;
            }
        }


    }


    /**
     * Fetches bests10, then fires one profile request per entry. Counters and grid lists are reset
     * first so this load counts replies from zero. An empty node (text null) makes no requests, so
     * Fim0 never runs and the grid keeps its previous adapter.
     */
    public void Carregando_bests10() {

        //Cria o StringRequest Callback
        StringRequest request = new StringRequest(Request.Method.GET, NetworkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {


                try {
                    // Success
                    //Json Object Handling
                    totalbests = 0;
                    respostasbests = 0;
                    HASHER.clear();
                    Fotospasta.clear();
                    Nomeperfil00.clear();
                    Fotoperfil00.clear();
                    Categoria.clear();
                    Celulares.clear();


                    if (!string.toString().equals("null")) {

                        JSONObject object = new JSONObject();
                        object = new JSONObject(string.toString());
                        Iterator<String> stringIterator = object.keys();

                        while (stringIterator.hasNext()) {
                            // Counted before the request is queued, so totalbests is complete
                            // before any reply is delivered on the main thread.
                            totalbests++;
                            String cel = stringIterator.next();
                            String hash = object.getString(cel).toString();
                            load_bests_images(cel, hash);

                        }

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

        //Usa volley para chamar a requisição
        UserDetails.rQueue(getContext()).add(request);
    }

    /**
     * Loads one winner's profile and the medal named by hash, then appends one entry to each grid
     * list. Success, a null profile, a parse error and a network error all end in a Fim0 call,
     * keeping the reply count in step with totalbests.
     */
    public void load_bests_images(final String cel, final String hash) {

        //Cria a url de busca do perfil do medalhista
        String url = UserDetails.Firebase_URL + "/users/%2B" + cel.replaceAll("[^a-zA-Z0-9]", "") + ".json";

        //Cria o StringRequest Callback
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {


                try {
                    // Success
                    //Json Object Handling

                    if (!string.toString().equals("null")) {

                        JSONObject object = new JSONObject();
                        object = new JSONObject(string.toString());
                        String nome = object.getString("Nome").toString();
                        String foto = object.getString("Photo").toString();
                        // A profile lacking Medalhas or this hash throws here, before anything is
                        // appended, so the lists stay aligned.
                        String esporte = object.getJSONObject("Medalhas").getJSONObject(hash).getString("Esporte").toString();
                        String Imag = object.getJSONObject("Medalhas").getJSONObject(hash).getString("Imagem").toString();
                        HASHER.add(hash);
                        Fotospasta.add(Imag);
                        Nomeperfil00.add(nome);
                        Fotoperfil00.add(foto);
                        Categoria.add(esporte);
                        // All six appends happen together; grid order follows reply arrival, not
                        // key order.
                        Celulares.add(cel);
                    }
                    Fim0();


                } catch (Exception e) {
                    e.printStackTrace();
                    Fim0();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Fim0();
            }
        });

        //Usa volley para chamar a requisição
        UserDetails.rQueue(getContext()).add(request);
    }

    /**
     * Increments the reply count; when it reaches totalbests, for example on the third reply of
     * three, the lists are copied to arrays and the grid adapter is built. Failed profiles are
     * simply absent from the grid.
     */
    public void Fim0() {


        if (++respostasbests == totalbests) {
            cell = Celulares.toArray(new String[Celulares.size()]);
            HASH1 = HASHER.toArray(new String[HASHER.size()]);
            Photoperfil02 = Fotoperfil00.toArray(new String[Fotoperfil00.size()]);
            Nomeperfil02 = Nomeperfil00.toArray(new String[Nomeperfil00.size()]);
            Photopasta = Fotospasta.toArray(new String[Fotospasta.size()]);
            Categ = Categoria.toArray(new String[Categoria.size()]);
            Bests10_Class bestAdapter = new Bests10_Class(getActivity(), cell, HASH1, Categ, Photoperfil02, Nomeperfil02, Photopasta);
            Bestview.setAdapter(bestAdapter);

        }


    }



    /**
     * Gathers each value under the object's Curtidas child into a local list; a missing Curtidas
     * child throws JSONException, which is logged.
     */
    public void  captureAllCurtidas(JSONObject object,String Titulo, String fotos, String id,String Cat,String count,String esporte,final ArrayList<Fotopasta02> fotos02){


       ArrayList<String> Allcurtidas1 = new ArrayList<String>();
        try {
            Iterator<String> strings = object.getJSONObject("Curtidas").keys();

            Toast.makeText(getContext(), "TOP=.", Toast.LENGTH_SHORT).show();
            while (strings.hasNext()){
                String cel = strings.next();
                Allcurtidas1.add("" + object.getJSONObject("Curtidas").getString(cel).toString());


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    /**
     * Appends the like count for one medal, rebuilds all grid arrays, and puts a
     * PerfilMedalhistas_Class adapter on the grid only when HASHER holds exactly totalmedals
     * entries.
     */
    public void  ImprimirFimBests(String Titulo, String fotos, String id,String Cat,String count,String esporte,ArrayList<String>  curtidas) {
        String cur = ""+curtidas.size();
        Allcurtidas.add(cur);

        cell = Celulares.toArray(new String[Celulares.size()]);
        HASH1 = HASHER.toArray(new String[HASHER.size()]);
        fotos1 = Fotospasta.toArray(new String[Fotospasta.size()]);
        titus1 = Titulos.toArray(new String[Titulos.size()]);
        Categ = Categoria.toArray(new String[Categoria.size()]);
        Quants = Quanti.toArray(new String[Quanti.size()]);
        curts = Allcurtidas.toArray(new String[Allcurtidas.size()]);

        if (HASHER.size() == totalmedals) {
            PerfilMedalhistas_Class MedAdapter = new PerfilMedalhistas_Class(getActivity(), cell, HASH1, titus1, fotos1, Categ, Quants,curts);
            Bestview.setAdapter(MedAdapter);

        }


    }



    /**
     * Dismisses the progress dialog, then returns true if READ_CONTACTS is granted. Otherwise it
     * asks for the permission, through an explanatory dialog first when Android says a rationale
     * is due, and returns false; the grant is handled in onRequestPermissionsResult.
     */
    public boolean verificarContatos() {
        mprogressdialog.dismiss();


        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_CONTACTS)) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Contatos ")
                        .setMessage("Com essa permissão você pode localizar seus contatos com base em sua lista telefônica")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                            }
                        }).create().show();

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }

            return false;
        } else {
            return true;
        }


    }

    public void LoadMesg() {

    }
}
