/*
 * Shows a list of sports events filtered by one event type and one city, fetched over HTTP, and
 * opens a details screen when a row is tapped. A city spinner and nine type labels each store
 * their choice in a field and call VerificAuditoria. That method sends a Volley GET for
 * /Eventos/<type>/<city>.json under UserDetails.Firebase_URL. The response handler refills a set
 * of parallel lists, one entry per event key, copies them into arrays and hands those to a
 * FeedEventosSolicitados adapter on calendariolist. A tap on row n reads index n of the same lists
 * to build the detail path, so the lists must stay equal in length and in step with the adapter's
 * rows. VerificAuditoriaCat appends entries from an already parsed object instead of fetching.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CorridaRua extends Fragment {
    /**
     * Nine of these labels are bound in onCreateView and act as the type selector. The chosen one
     * is tinted colorPrimary and the rest cardview_dark_background.
     */
    private TextView CORRIDA,FUTEBOLFUTSAL,VÔLEI,ATLETISMO,AQUÁTICOS,MESA,BASQUETE,OUTROS,todos,RECREATIVOS,COMBATE;

    private ListView calendariolist;
    private Spinner Cidade;
    /**
     * City name taken from the spinner's selected item's toString. It stays null until the spinner
     * first reports a selection.
     */
    private String CIDADE_SELECTED;
    /**
     * Exact type path segment sent in each query. It starts as CORRIDA, so the first load,
     * triggered by the spinner's initial selection, shows that type before any label is tapped.
     */
    private String TIPOEVENTO_SELECTED="CORRIDA";
    private LinearLayout Calendario;
    private ImageView localizar;
    private ImageView retornar;
    /**
     * Parallel lists where index i of each refers to the same event. Eventos00 holds the type used
     * in the query, HASHER the event key from the response and CELULARES the Username value. The
     * item click reads Eventos00, CidadeE and HASHER at the tapped position.
     */
    private ArrayList<String> Eventos00=new ArrayList<String>();
    private ArrayList<String> HASHER=new ArrayList<String>();
    private ArrayList<String> CELULARES=new ArrayList<String>();
    private ArrayList<String> NomeE=new ArrayList<String>();
    private ArrayList<String> CidadeE=new ArrayList<String>();
    private ArrayList<String> DataE=new ArrayList<String>();
    private ArrayList<String> FlyerE=new ArrayList<String>();
    private ArrayList<String> CategoriaE=new ArrayList<String>();
    private DatePicker date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.corrida_de_rua,container,false);
        CORRIDA=(TextView)rootView.findViewById(R.id.textView24);
        FUTEBOLFUTSAL=(TextView)rootView.findViewById(R.id.textView26);
        VÔLEI=(TextView)rootView.findViewById(R.id.textView27);
        ATLETISMO=(TextView)rootView.findViewById(R.id.textView28);
        AQUÁTICOS=(TextView)rootView.findViewById(R.id.textView29);
        MESA=(TextView)rootView.findViewById(R.id.textView30);
        BASQUETE=(TextView)rootView.findViewById(R.id.textView32);
        RECREATIVOS=(TextView)rootView.findViewById(R.id.textView36);
        COMBATE=(TextView)rootView.findViewById(R.id.textView37);

        calendariolist=(ListView)rootView.findViewById(R.id.calendariolist);
        Cidade=(Spinner)rootView.findViewById(R.id.spinner12);
        Calendario=(LinearLayout)rootView.findViewById(R.id.Calenda);
        // City choices come from the R.array.Cidades resource, and each item's text is used, after
        // encoding, as a path segment of the query.
        ArrayAdapter<CharSequence> adapter12 = ArrayAdapter.createFromResource(getContext(),R.array.Cidades, android.R.layout.simple_spinner_item);
        Cidade.setAdapter(adapter12);
        calendariolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail path repeats the list query's path plus the row's key:
                // base/Eventos/<encoded type>/<encoded city>/<key>.json, with the key appended
                // unencoded. The result is stored in the static UserDetails.detalhescorrida field
                // rather than in the Intent.
                UserDetails.detalhescorrida=UserDetails.Firebase_URL + "/Eventos/"+Uri.encode(Eventos00.get(position))+"/"+Uri.encode(CidadeE.get(position))+"/"+HASHER.get(position)+".json";
                startActivity(new Intent(getContext(),Informacoes_corrida.class));
            }
        });




        Cidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every city selection, including the one Android reports when the spinner is
                // first laid out, reloads the list with the current type.
                CIDADE_SELECTED=Cidade.getSelectedItem().toString();
                VerificAuditoria();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Each type label handler keeps the same order: store the type, queue the asynchronous
        // load, then recolor. The recolor therefore runs before the response arrives.
        CORRIDA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="CORRIDA";
                VerificAuditoria();
                // The tapped label gets colorPrimary and the other eight are reset, so exactly one
                // of the nine bound labels is highlighted after any tap.
                CORRIDA.setTextColor(getResources().getColor(R.color.colorPrimary));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        FUTEBOLFUTSAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is the literal path segment, not the field name. Its spaces
                // become %20 in the query, as in FUTEBOL%20E%20FUTSAL.
                TIPOEVENTO_SELECTED="FUTEBOL E FUTSAL";
                VerificAuditoria();
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        VÔLEI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="VÔLEI";
                VerificAuditoria();
                VÔLEI.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        ATLETISMO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="ATLETISMO";
                VerificAuditoria();
                ATLETISMO.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        AQUÁTICOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This value holds a non-ASCII letter, which Uri.encode writes as its UTF-8 bytes,
                // giving ESPORTES%20AQU%C3%81TICOS in the URL.
                TIPOEVENTO_SELECTED="ESPORTES AQUÁTICOS";
                VerificAuditoria();
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        MESA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="ESPORTES DE MESA";
                VerificAuditoria();
                MESA.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });

        BASQUETE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="BASQUETE";
                VerificAuditoria();
                BASQUETE.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });



        RECREATIVOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="RECREATIVOS";
                VerificAuditoria();
                RECREATIVOS.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                COMBATE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });


        COMBATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TIPOEVENTO_SELECTED="COMBATE";
                VerificAuditoria();
                COMBATE.setTextColor(getResources().getColor(R.color.colorPrimary));
                CORRIDA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                FUTEBOLFUTSAL.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                VÔLEI.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                ATLETISMO.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                AQUÁTICOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                MESA.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                BASQUETE.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                RECREATIVOS.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }
        });
        return  rootView;
    }

    // Loads the events of the selected type and city and shows them in the list.
    public void VerificAuditoria(){
        {
            // The type and city are copied into locals so that the response handler, which runs
            // later, uses the values of this request even if the user changes either meanwhile.
            // Each row's city and category come from these locals, not from the record.
            String valueCategoria=TIPOEVENTO_SELECTED;
            String valueCidade=CIDADE_SELECTED;
            // For example, type FUTEBOL E FUTSAL gives
            // <base>/Eventos/FUTEBOL%20E%20FUTSAL/<encoded city>.json. The body is parsed as a
            // JSON object keyed by event key.
            String question=UserDetails.Firebase_URL + "/Eventos/"+Uri.encode(valueCategoria)+"/"+Uri.encode(valueCidade)+".json";
            StringRequest stringRequest1 = new StringRequest(Request.Method.GET, question,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // A response that arrives after the fragment has left its activity is
                            // dropped, because the adapter built below is given getActivity() as
                            // its context.
                            if (getActivity() == null) return;
                            // All eight lists are cleared together so they restart at length zero
                            // and stay index-aligned with the new rows.
                            HASHER.clear();
                            CELULARES.clear();
                            NomeE.clear();
                            CidadeE.clear();
                            DataE.clear();
                            FlyerE.clear();
                            CategoriaE.clear();
                            Eventos00.clear();
                            try {
                                String questionstring=s.toString();
                                // A body that is not a JSON object, such as the text null for a
                                // path with no data, throws here. Every list is then left empty,
                                // so an empty adapter is set below.
                                JSONObject answerObject = new JSONObject(questionstring);
                                // Rows appear in the order the object's keys iterator yields them.
                                Iterator<?> key = answerObject.keys();
                                while(key.hasNext()) {
                                    String hasher = key.next().toString();
                                    // Each getString throws if its field is absent. All four reads
                                    // happen before any add, so a bad record stops the loop
                                    // without putting the lists out of step, and rows read before
                                    // it are still shown.
                                    String Nome = answerObject.getJSONObject(hasher).getString("Nome").toString();
                                    String Cidade = valueCidade;
                                    String Data = answerObject.getJSONObject(hasher).getString("Data").toString();
                                    String Categoria=valueCategoria;
                                    String Flyer = answerObject.getJSONObject(hasher).getString("Flyer").toString();
                                    String Username=answerObject.getJSONObject(hasher).getString("Username").toString();
                                    HASHER.add(hasher);
                                    NomeE.add(Nome);
                                    CidadeE.add(Cidade);
                                    DataE.add(Data);
                                    FlyerE.add(Flyer);
                                    CategoriaE.add(Categoria);
                                    CELULARES.add(Username);
                                    // Every row gets the query type here, which the item click
                                    // later uses as the type segment of the detail path.
                                    Eventos00.add(valueCategoria);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // toArray creates new arrays, so the adapter receives copies that
                            // later clears of the lists do not change.
                            String[] AA= HASHER.toArray(new String[HASHER.size()]);
                            String[] CC= CELULARES.toArray(new String[CELULARES.size()]);
                            String[] BB= NomeE.toArray(new String[NomeE.size()]);
                            String[] YY= CidadeE.toArray(new String[CidadeE.size()]);
                            String[] XX= DataE.toArray(new String[DataE.size()]);
                            String[] ZZ= FlyerE.toArray(new String[FlyerE.size()]);
                            String[] WW= CategoriaE.toArray(new String[CategoriaE.size()]);
                            HASH1=AA;
                            CEL=CC;
                            NOME=BB;
                            CIDADE=YY;
                            DATA=XX;
                            FLYER=ZZ;
                            CATEGORIA=WW;
                            // The argument order differs from the conversion order above: the
                            // Username array CEL goes last, after CATEGORIA. Setting a new adapter
                            // replaces all rows the list showed before.
                            FeedEventosSolicitados FEEDAUDI2EDA2 = new FeedEventosSolicitados(getActivity(), HASH1,NOME,CIDADE,DATA,FLYER,CATEGORIA,CEL);
                            calendariolist.setAdapter(FEEDAUDI2EDA2);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network or HTTP error the rows are removed by dropping the
                            // adapter. The parallel lists keep their previous contents, but with
                            // no rows there is nothing to tap, and a long toast reports the
                            // failure.
                            calendariolist.setAdapter(null);
                            Toast.makeText(calendariolist.getContext(), "Nao foi possivel carregar os eventos", Toast.LENGTH_LONG).show();
                        }
                    });
            // The request goes on the queue that UserDetails.rQueue supplies. Volley runs it off
            // the main thread and delivers both callbacks on the main thread, which is why they
            // can touch views directly.
            RequestQueue requestQueue = UserDetails.rQueue(getActivity());
            requestQueue.add(stringRequest1);
        }

    }
    /**
     * These hold array copies of the lists most recently passed to FeedEventosSolicitados, and
     * both loaders reassign them.
     */
    String[] HASH1;
    String[] CEL;
    String[] NOME;
    String[] CIDADE;
    String[] DATA;
    String[] FLYER;
    String[] CATEGORIA;


    /**
     * Appends the events stored under key CAT of an already parsed object to the lists without
     * clearing them first, so calls for several keys accumulate rows. Each row's city is CAT and
     * its category is TIPOEVENTO_SELECTED. Eventos00 is not filled here.
     */
    public void VerificAuditoriaCat(String CAT, JSONObject JSSS){

        try {
            // JSSS must hold an object under CAT. Otherwise getJSONObject throws, nothing is
            // appended, and the arrays below are rebuilt from the lists as they stand.
            Iterator<?> key = JSSS.getJSONObject(CAT).keys();
            String valueCategoria=TIPOEVENTO_SELECTED;
            String valueCidade=CIDADE_SELECTED;
            while(key.hasNext()) {
                String hasher = key.next().toString();
                // A record missing Nome, Data, Flyer or Username stops the loop at that record.
                // Records read earlier stay appended, and the reads come before the adds, so the
                // lists remain equal in length.
                String Nome = JSSS.getJSONObject(CAT).getJSONObject(hasher).getString("Nome").toString();
                String Cidade = CAT;
                String Data = JSSS.getJSONObject(CAT).getJSONObject(hasher).getString("Data").toString();
                String Categoria=valueCategoria;
                String Flyer = JSSS.getJSONObject(CAT).getJSONObject(hasher).getString("Flyer").toString();
                String Username=JSSS.getJSONObject(CAT).getJSONObject(hasher).getString("Username").toString();
                HASHER.add(hasher);
                NomeE.add(Nome);
                CidadeE.add(Cidade);
                DataE.add(Data);
                FlyerE.add(Flyer);
                CategoriaE.add(Categoria);
                CELULARES.add(Username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arrays are rebuilt from the whole lists, so they include rows from earlier calls as
        // well as this one.
        String[] AA= HASHER.toArray(new String[HASHER.size()]);
        String[] CC= CELULARES.toArray(new String[CELULARES.size()]);
        String[] BB= NomeE.toArray(new String[NomeE.size()]);
        String[] YY= CidadeE.toArray(new String[CidadeE.size()]);
        String[] XX= DataE.toArray(new String[DataE.size()]);
        String[] ZZ= FlyerE.toArray(new String[FlyerE.size()]);
        String[] WW= CategoriaE.toArray(new String[CategoriaE.size()]);
        HASH1=AA;
        CEL=CC;
        NOME=BB;
        CIDADE=YY;
        DATA=XX;
        FLYER=ZZ;
        CATEGORIA=WW;
        // The adapter is replaced only when the lists hold at least one row. With zero rows the
        // list keeps whatever adapter it already had.
        if(HASHER.size()>=1) {
            FeedEventosSolicitados FEEDAUDI2EDA2 = new FeedEventosSolicitados(getActivity(), HASH1,NOME,CIDADE,DATA,FLYER,CATEGORIA,CEL);
            calendariolist.setAdapter(FEEDAUDI2EDA2);
        }
    }
}
