/*
 * Fragment that builds a medal timeline from the accounts the signed-in user follows, reading
 * Firebase REST paths through the shared Volley queue from UserDetails. On view creation
 * Carregando_seguidores fetches the followed keys and load_seguidor fetches each one's Medalhas.
 * Every medal then passes through doOnSuccessMedals, captureAllfotos, captureAllCurtidas and
 * ImprimirFim, which builds Arquivamento_imagem items, rebinds the RecyclerView and writes the
 * medal-type tallies to the labels. These steps share the fragment's lists, counters and finalizar
 * flags, and Carregando_seguidores and Carregamento each clear part of that state before a reload.
 * A year spinner, a delete panel for the folder named in UserDetails.PastaMedalhas and a list
 * whose taps open MedalhasDetails sit alongside.
 */
package com.SYVOVIO;

import static com.SYVOVIO.UserDetails.Firebase_URL;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Area_do_atleta extends Fragment {

    private ListView grider;
    private Spinner Ano;
    private ImageView del;
    private TextView total;
    private Button closedel;
    private TextView cincok;
    private TextView dezk;
    private TextView vinteum;
    private ImageView load;
    private TextView maisk;
    private ImageView foto1;
    private ImageView foto2;
    private ImageView foto3;
    private RelativeLayout deletar_pasta;
    private TextView quarentaoumais;
    private ImageView adicionar1;
    private RecyclerView Linhadotempo;
    private String Year;
    private Context thisContext = getContext();
    private Activity thisActivit = getActivity();
    private int totalmedals = 0;
    /**
     * Medal keys in the order doOnSuccessMedals reads them. Titulos, Categoria and Quanti are
     * appended in step with it, so one index refers to the same medal in all four, and a tapped
     * row's position is looked up here.
     */
    private ArrayList<String> HASHER = new ArrayList<>();
    private ArrayList<String> Fotospasta = new ArrayList<>();
    private ArrayList<String> Titulos = new ArrayList<>();
    private ArrayList<String> Categoria = new ArrayList<>();
    private ArrayList<String> Quanti = new ArrayList<>();
    private ArrayList<String> Hfoto = new ArrayList<>();
    private ArrayList<String> Imags = new ArrayList<>();
    private ArrayList<String> UsersSeguidores = new ArrayList<>();
    private int patrocineint = 3;
    /**
     * Incremented once for each item that ImprimirFim accepts.
     */
    private int patrocinecount = 0;
    private int contagem;
    /**
     * Per-type tallies filled by doOnSuccessMedals from the Esporte field: cinco for OURO, dez for
     * PRATA, vinte for BRONZE, mais for TROFEU and outro for Outros. They add up across all
     * followed accounts until Carregamento zeroes them.
     */
    private int outro;
    private int mais;
    private int cinco;
    private int vinte;
    private int dez;
    /**
     * Becomes true once Carregando_seguidores has dispatched the request for its last followed
     * key. doOnSuccessMedals only snapshots the arrays, and ImprimirFim only rebinds the timeline,
     * while it is true.
     */
    private boolean finalizar = false;
    private boolean finalizar2 = false;
    private boolean finalizar3 = false;
    private boolean finalizar4 = false;
    /**
     * Timeline items in the order the responses arrive; this is the list handed to the
     * RecyclerView adapter.
     */
    private ArrayList<Arquivamento_imagem> Haser1 = new ArrayList<>();
    private ArrayList<Arquivamento_Patrocinado> Empresaspatrocinadas = new ArrayList<>();
    /**
     * Holds a second copy of each accepted item. The list is re-sorted by medal key, ignoring
     * case, after every insert.
     */
    List<Arquivamento_imagem> sortList = new ArrayList<Arquivamento_imagem>();
    private String hashdel;
    Firebase referenceMain2;
    private Iterator iterator2;
    private StorageReference mStorage;

    String[] Allfoto01;
    String[] fotos1;
    String[] HASH1;
    String[] titus1;
    String[] Categ;
    String[] Quants;
    String[] Hfotos01;
    String[] Imags01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.area_do_atleta, container, false);

        grider = (ListView) rootView.findViewById(R.id.Listafeed);
        total = (TextView) rootView.findViewById(R.id.textView115);
        del = (ImageView) rootView.findViewById(R.id.imageView57);
        Ano = (Spinner) rootView.findViewById(R.id.spinner14);
        cincok = (TextView) rootView.findViewById(R.id.textView52);
        dezk = (TextView) rootView.findViewById(R.id.textView55);
        vinteum = (TextView) rootView.findViewById(R.id.textView51);
        quarentaoumais = (TextView) rootView.findViewById(R.id.textView116);
        load = (ImageView) rootView.findViewById(R.id.imageView28);
        deletar_pasta = (RelativeLayout) rootView.findViewById(R.id.Deletar);
        closedel = (Button) rootView.findViewById(R.id.button8);
        Linhadotempo = (RecyclerView) rootView.findViewById(R.id.Linhadotempo);

        // The legacy Firebase client needs the Android context before the reference below is
        // created.
        Firebase.setAndroidContext(this.getContext());
        referenceMain2 = new Firebase(Firebase_URL + "/users");
        mStorage = FirebaseStorage.getInstance().getReference();

        // These flags are reset because each new view starts a fresh follower load, and finalizar
        // has to stay false until every follower key has been dispatched.
        finalizar = false;
        finalizar2 = false;
        finalizar3 = false;

        Carregando_seguidores();

        ArrayList<String> years = new ArrayList<>();

        // The spinner offers every year from 2000 up to the current one, so it holds thisYear
        // minus 1999 entries.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i = 2000; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item, years);
        Ano.setAdapter(spinnerAdapter);

        // Selecting each index in turn leaves the last one, the current year, as the visible
        // choice; only the final setSelection counts.
        for (int i =0; i < spinnerAdapter.getCount(); i++) {
            Ano.setSelection(i);
        }

        closedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletar_pasta.setVisibility(View.GONE);
            }
        });

        Ano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Year keeps the chosen entry's text, a four-digit year string.
                Year = Ano.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Carregamento();
            }
        });
        Linhadotempo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager mLayoutManager =  (LinearLayoutManager) Linhadotempo.getLayoutManager();

                int totalItems = Haser1.size();
                int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the folder named by UserDetails.PastaMedalhas from the user's Medalhas
                // node, then deletes its cover at Photos/Medalhas/<username>/<folder>.jpg in
                // Storage. Carregamento runs right away rather than in the success callback, so
                // the reload is requested before the deletion completes; the toast shows only if
                // the Storage delete succeeds.
                referenceMain2.child(UserDetails.username).child("Medalhas").child(UserDetails.PastaMedalhas).removeValue();

                deletar_pasta.setVisibility(View.GONE);
                mStorage.child("Photos/Medalhas/"+ UserDetails.username +"/"+UserDetails.PastaMedalhas+".jpg").delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getActivity(),"Removido com sucesso!",Toast.LENGTH_LONG).show();
                    }
                });
                Carregamento();
            }
        });
        grider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Taps open a medal only while the delete panel is hidden. The chosen key is
                // passed on through UserDetails.PastaMedalhas, the same field the delete button
                // uses.
                if(deletar_pasta.getVisibility() != View.VISIBLE){
                    UserDetails.PastaMedalhas = HASHER.get(position);
                    Intent intent = new Intent(getActivity(), MedalhasDetails.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        grider.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Reads the patrocinados node and feeds each top-level key into the same captureAllfotos chain
     * used for medals, with fixed strings standing in for owner, title, cover, category and
     * quantity. Those strings are non-empty, so ImprimirFim accepts each entry with its key as
     * hash; totalmedals is not incremented for them. A literal "null" body, which Firebase REST
     * returns for a missing node, adds nothing, and any parse failure is only logged.
     */
    public void Patrocinados(){
        String url = Firebase_URL + "/patrocinados.json";
        StringRequest getRquest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String firstsave = s.toString();
                    if (firstsave.equals("null")) {

                    } else {
                        JSONObject obj = new JSONObject();
                        JSONObject obj2 = new JSONObject(firstsave);
                        Iterator i = obj2.keys();

                        String key = "";
                        ArrayList<String> keyers = new ArrayList();
                        ArrayList<String> keyers2 = new ArrayList();

                        while (i.hasNext()) {
                            key = (String) i.next();
                        String empresa = "Uber";
                        String cod = "5500000000000";
                        String imagens = "https://www.promobit.com.br/blog/wp-content/uploads/2018/03/17164537/uber-ue.jpg";
                        String videos = "patrocinado";
                        String Contador = "0";

                        captureAllfotos(obj2,key , cod , empresa , imagens,videos,Contador);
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

        RequestQueue rQueue = UserDetails.rQueue(this.getContext());
        rQueue.add(getRquest);
    }

    public void Carregando_seguidores(){
        UsersSeguidores.clear();
        Haser1.clear();
        sortList.clear();
        // Strips every non-alphanumeric character from the username and adds the prefix %2B, the
        // URL encoding of '+'. For example, "+1 (555) 010" gives
        // "/users/%2B1555010/Seguindo.json".
        String urlLocal = Firebase_URL +"/users/%2B" + UserDetails.username.replaceAll("[^a-zA-Z0-9]", "") + "/Seguindo.json";
        StringRequest getRquest = new StringRequest(com.android.volley.Request.Method.GET, urlLocal, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String firstsave = s.toString();
                    contagem = 0;

                    if (firstsave.equals("null")) {

                    } else {
                        Linhadotempo.removeAllViews();
                        JSONObject obj = new JSONObject();
                        JSONObject obj2 = new JSONObject(firstsave);
                        Iterator i = obj2.keys();
                        String key = "";

                            // Sends one medals request for each followed key, and finalizar turns
                            // true as the last key is dispatched. Volley delivers responses on the
                            // main thread after this callback returns, so every follower's medals
                            // response already sees finalizar as true. When Seguindo is missing
                            // the body is "null", finalizar stays false and nothing is bound.
                            while (i.hasNext()) {
                                key = (String) i.next();
                                load_seguidor(key);
                            if (!i.hasNext()) {
                                finalizar = true;
                            }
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

        RequestQueue rQueue = UserDetails.rQueue(this.getContext());
        rQueue.add(getRquest);
    }

    /**
     * Fetches the Medalhas node of one followed account, cleaning the key the same way as the
     * username. It passes the parsed object and the cleaned id on to doOnSuccessMedals; a missing
     * node or a failed request adds nothing.
     */
    public void load_seguidor(String string01){

        String userfotos = string01.replaceAll("[^a-zA-Z0-9]", "");
        String url = Firebase_URL + "/users/%2B" + userfotos + "/Medalhas.json";
        StringRequest getRquest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String firstsave = s.toString();
                    if (firstsave.equals("null")) {

                    } else {
                        JSONObject obj = new JSONObject();
                        JSONObject obj2 = new JSONObject(firstsave);
                        doOnSuccessMedals(obj2,userfotos);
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

        RequestQueue rQueue = UserDetails.rQueue(this.getContext());
        rQueue.add(getRquest);
    }

    /**
     * Clears the medal lists and zeroes the tallies that doOnSuccessMedals adds to, then requests
     * the signed-in user's own Medalhas node. A body other than "null" is parsed, and a malformed
     * one is only logged.
     */
    public void Carregamento (){

        HASHER.clear();
        Fotospasta.clear();
        Titulos.clear();
        Categoria.clear();
        Quanti.clear();
        Hfoto.clear();
        Imags.clear();

            totalmedals = 0;
            cinco = 0;
            dez = 0;
            vinte = 0;
            mais = 0;
            outro = 0;


        String url = Firebase_URL +"/users/%2B"+ UserDetails.username.replaceAll("[^a-zA-Z0-9]", "") +"/Medalhas.json";
        StringRequest getRquest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String firstsave = s.toString();
                    if (firstsave.equals("null")) {

                    } else {
                        JSONObject obj = new JSONObject();
                        JSONObject obj2 = new JSONObject(firstsave);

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

        RequestQueue rQueue = UserDetails.rQueue(this.getContext());
        rQueue.add(getRquest);
    }

    /**
     * Walks one account's medals in key order. For each one it counts the medal in totalmedals
     * before reading its fields, records key, title, category and owner id in the parallel lists,
     * tallies it by Esporte, and sends it on through captureAllfotos. The four getString calls
     * throw if a field is absent, and the catch sits outside the loop, so that medal and every
     * later one for the account are skipped while totalmedals still counts the failed one.
     */
    public void doOnSuccessMedals(JSONObject dataSnapshot, String celular){

        try {
            Iterator i = dataSnapshot.keys();
            String key = "";
            while (i.hasNext()) {
                key = (String)i.next();

                totalmedals = totalmedals + 1;
                String Capa = "";
                String titulo = "";
                String esporte = "";
                String quant = "";

                Capa = "" + dataSnapshot.getJSONObject(key).getString("Imagem").toString();
                titulo = "" +dataSnapshot.getJSONObject(key).getString("Titulo").toString();
                esporte = "" +dataSnapshot.getJSONObject(key).getString("Esporte").toString();
                quant = "" +dataSnapshot.getJSONObject(key).getString("Quant").toString();

                HASHER.add(key);
                Titulos.add(titulo);
                Categoria.add(esporte);
                // Quanti receives the owner's cleaned id (celular), not the medal's Quant value.
                Quanti.add(celular);

                // The matches are exact and case-sensitive. A medal with Esporte "PRATA" raises
                // dez from 0 to 1, while "prata" or any other value is counted only in
                // totalmedals.
                if (esporte.equals("OURO")) {
                    cinco = cinco + 1;
                }
                if (esporte.equals("PRATA")) {
                    dez = dez + 1;
                }
                if (esporte.equals("BRONZE")) {
                    vinte = vinte + 1;
                }
                if (esporte.equals("TROFEU")) {
                    mais = mais + 1;
                }
                if (esporte.equals("Outros")) {
                    outro = outro + 1;
                }
                captureAllfotos(dataSnapshot, key, celular, titulo, Capa, esporte, quant);
                if (!i.hasNext()){
                    finalizar2 = true;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each response copies the lists as they stand at that point, so the arrays grow as more
        // follower responses arrive.
        if(finalizar){
            HASH1 = HASHER.toArray(new String[HASHER.size()]);
            fotos1 = Fotospasta.toArray(new String[Fotospasta.size()]);
            titus1 = Titulos.toArray(new String[Titulos.size()]);
            Categ = Categoria.toArray(new String[Categoria.size()]);
            Quants = Quanti.toArray(new String[Quanti.size()]);
            int outrocount = HASHER.size();
        }
    }

    /**
     * Collects the medal's Imagens children as Fotopasta02 pairs of child key and value, in key
     * iteration order; interacao always equals the list size, so each add appends. A missing
     * Imagens object throws inside the try and leaves the list empty or partial. The call to
     * captureAllCurtidas sits after the catch, so the medal still goes on.
     */
    public void captureAllfotos (JSONObject dataSnapshot,String HASHGET,String celular,String titulo,String Capa,String Categ, String quant){
        ArrayList<Fotopasta02> todashfot = new ArrayList();
        int interacao = 0;
        try {
        Iterator i = dataSnapshot.getJSONObject(HASHGET).getJSONObject("Imagens").keys();String key = "";
            while (i.hasNext()) {
                key = (String) i.next();
                String Hicon = "";
                String Hfotos12 = "";
                Hicon = "" + key;
                Hfotos12 = "" + dataSnapshot.getJSONObject(HASHGET).getJSONObject("Imagens").getString(key).toString();
                if (!i.hasNext()){
                    finalizar3 = true;
                }
                todashfot.add(interacao, new Fotopasta02(Hicon, Hfotos12));
                interacao = interacao + 1;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        captureAllCurtidas(dataSnapshot,HASHGET,celular,titulo,Capa,Categ,quant,todashfot);
    }

    /**
     * Follows the same pattern for the Curtidas children but keeps only their values, as strings.
     * A medal without Curtidas reaches ImprimirFim with an empty list.
     */
    public void captureAllCurtidas (JSONObject dataSnapshot,String HASHGET,String celular,String titulo,String Capa,String Categ, String quant,ArrayList<Fotopasta02> todashfot2){
        ArrayList<String> Quanter02 = new ArrayList();
        try {
            Iterator i = dataSnapshot.getJSONObject(HASHGET).getJSONObject("Curtidas").keys();String key = "";
            while (i.hasNext()) {
                key = (String) i.next();
                String Hfotos12 = "";
                Hfotos12 = "" + dataSnapshot.getJSONObject(HASHGET).getJSONObject("Curtidas").getString(key).toString();

                if (!i.hasNext()){
                    finalizar4 = true;
                }
                Quanter02.add("" +Hfotos12);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImprimirFim(HASHGET,celular,titulo,Capa,Categ,quant,todashfot2,Quanter02);
    }

    /**
     * Accepts an item only when owner id, key, title, cover and category are all non-empty; quant
     * may be empty. It builds two separate Arquivamento_imagem objects from the same values, and
     * both share the same photo and like lists. One is appended to Haser1 in arrival order; the
     * other goes into sortList, which is re-sorted in full on each call.
     */
    public void ImprimirFim (String HASH, String celular, String Titulo, String Capa, String Categ,
                             String quant, ArrayList<Fotopasta02> todashfot2,ArrayList<String> Quanter02){
        if(!celular.equals("")) {
            if(!HASH.equals("")) {
                if(!Titulo.equals("")) {
                    if(!Capa.equals("")) {
                        if(!Categ.equals("")) {
                            patrocinecount = patrocinecount + 1;
                            Arquivamento_imagem item = new Arquivamento_imagem("" + HASH, "" + celular, "" + Titulo, "" + Capa, "" + Categ, "" + quant,
                                    todashfot2, Quanter02, getContext());
                            Haser1.add(item);
                            int numero = patrocinecount;

                            Arquivamento_imagem item2 = new Arquivamento_imagem("" + HASH, "" + celular, "" + Titulo, "" + Capa, "" + Categ, "" + quant,
                                    todashfot2, Quanter02, getContext());
                            sortList.add(item2);

                            // The comparison uses the medal key and ignores case, so keys "abc"
                            // and "ABD" sort as abc, ABD.
                            Collections.sort(sortList, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    Arquivamento_imagem beer1 = (Arquivamento_imagem) o1;
                                    Arquivamento_imagem beer2 = (Arquivamento_imagem) o2;
                                    return (beer1.getHashmedal().compareToIgnoreCase(beer2.getHashmedal()));
                                }
                            });
                            numero = patrocinecount;
                            // While finalizar is true, every accepted item creates a new
                            // Area_atleta_class over Haser1 and a new LinearLayoutManager. The
                            // timeline is therefore rebound once per medal and shows every item
                            // received so far.
                            if (finalizar) {
                                Area_atleta_class preparacao2 = new Area_atleta_class(Haser1);
                                preparacao2.notifyDataSetChanged();
                                Linhadotempo.setAdapter(preparacao2);
                                Linhadotempo.setLayoutManager(new LinearLayoutManager(getContext()));
                            }
                        // The labels are refreshed from the running tallies on every accepted
                        // item. A type label is written only when its count is not zero, so at
                        // zero it keeps whatever text it had; outro has no label here.
                        String totalmedals2 = Integer.toString(totalmedals);
                        total.setText("TOTAL: " + totalmedals2);

                        String dezena = Integer.toString(cinco);
                        if (!dezena.equals("0")) {
                            cincok.setText("OURO: " + dezena);
                        }

                        String dezena2 = Integer.toString(dez);
                        if (!dezena2.equals("0")) {
                            dezk.setText("PRATA: " + dezena2);
                        }

                        String vinteuns = Integer.toString(vinte);
                        if (!vinteuns.equals("0")) {
                            vinteum.setText("BRONZE: " + vinteuns);
                        }

                        String cinquenta = Integer.toString(mais);
                            if (!cinquenta.equals("0")) {
                                quarentaoumais.setText("TROFEU: " + cinquenta);
                            }
                        }
                    }
                }
            }
        }
    }
}
