/*
 * Shows details of one race fetched from the URL stored in UserDetails.detalhescorrida. onCreate
 * wires the two buttons and then calls Corrida, which queues a Volley GET and fills the text views
 * and flyer image from the JSON reply. The registration button opens whatever text the link view
 * holds at click time, which the reply fills from its Informacoes field.
 */
package com.SYVOVIO;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class Informacoes_corrida extends AppCompatActivity {
    private Context thisContext = this;
    private ImageView Imagem;
    private TextView Nome,data,cidade,distancia,largada,organizador,informacoes,link;
    private Activity thisActive = this;
    private Button Cadastrar,voltar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_informacoes_corrida);
        Imagem = (ImageView) findViewById(R.id.imageView14);
        Nome = (TextView) findViewById(R.id.textView12);
        data = (TextView) findViewById(R.id.textView13);
        cidade = (TextView) findViewById(R.id.textView16);
        distancia = (TextView) findViewById(R.id.textView17);
        largada =  (TextView) findViewById(R.id.textView18);
        organizador = (TextView) findViewById(R.id.textView20);
        informacoes = (TextView) findViewById(R.id.textView21);
        link = (TextView) findViewById(R.id.textView9);
        Cadastrar = (Button) findViewById(R.id.button16);
        voltar = (Button) findViewById(R.id.button17);

        voltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        Cadastrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The qualified name is needed because the local String link shadows the TextView
                // field of the same name.
                String link = Informacoes_corrida.this.link.getText().toString();
                // Before the reply arrives the link view still has its layout text; if no app can
                // open the parsed URI, startActivity throws and a toast reports the link as
                // unavailable.
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(""+link));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(thisContext,"Link de inscrição indisponível",Toast.LENGTH_LONG).show();
                }

            }
        });
        Toast.makeText(getApplicationContext(),"0 = "+UserDetails.detalhescorrida,Toast.LENGTH_LONG).show();
        Corrida();
    }
    public void Corrida(){
        // Only spaces are percent-encoded, so "a b c" becomes "a%20b%20c" while other characters
        // are sent unchanged.
        String URL = UserDetails.detalhescorrida.replaceAll(" ","%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            String resposta = response.toString();
                            // A body of exactly "null" is skipped and the views keep their layout
                            // text.
                            if(!resposta.equals("null")){
                                JSONObject jsonObject = new JSONObject(resposta);
                                Nome.setText(jsonObject.getString("Nome").toString());
                                data.setText("Data: "+jsonObject.getString("Data").toString());
                                cidade.setText("Cidade: "+jsonObject.getString("Cidade").toString());
                                // The distance line is filled from the Categoria key.
                                distancia.setText("Distância: "+jsonObject.getString("Categoria").toString());
                                largada.setText("Largada: "+jsonObject.getString("Largada").toString());
                                organizador.setText("Organizador: "+jsonObject.getString("Organizador").toString());
                                link.setText(""+jsonObject.getString("Informacoes").toString());
                                String url  = jsonObject.getString("Flyer").toString();
                                // The value "photo" marks a race without a flyer, so the image
                                // view is left as it is.
                                if(!url.equals("photo")){
                                    Picasso.get().load(url).into(Imagem);

                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Requests go through the queue returned by UserDetails.rQueue for this activity.
        UserDetails.rQueue(thisActive).add(stringRequest);
    }
}
