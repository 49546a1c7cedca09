/*
 * Adds a vehicle for the current user. It stores a plate, state and city under
 * users/<UserDetails.username>/Veiculos/<push key> in Firebase. The register button validates the
 * plate, then sends a Volley GET to users.json and writes the three fields in the response
 * callback before finishing. The back image returns to the Login activity.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    /**
     * Points at users and is used only to generate the push key for the new vehicle entry.
     */
    Firebase referenceMain;
    Spinner Cidades,Estados;
    String cidade,estado;

    EditText username;
    EditText password;
    String Numero;
    ImageView voltar1;
    String plac,tipo;
    int quantveiculos=1;
    int totals=5;
    String marca,sexo,modelo;
    EditText email;
    String registroID;
    ArrayAdapter Cor,Bianco,ACURA,Asia,Aston_Martin,ford,VOLKSWAGEN,fiat,honda,NISSAN,Bentley,hyundai,TOYOTA,chevrolet,Alfa_Romeo,citroen,PEUGEOT,RENAULT,AUDI,BMW,MITSUBISHI,VOLVO,Marca,MarcaMoto,Modelo,Sexo,Cidade,Estado;
    ArrayAdapter  Agrale,Americar;
    Button registerButton;
    EditText placa;
    TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        voltar1 =  (ImageView) findViewById(R.id.imageView51);
        registerButton =  (Button) findViewById(R.id.button11);
        Estados = (Spinner) findViewById(R.id.spinner7);
        Cidades = (Spinner) findViewById(R.id.spinner8);
        placa = (EditText) findViewById(R.id.editText8);
        Firebase.setAndroidContext(this);
        referenceMain = new Firebase(UserDetails.Firebase_URL + "/users");
        // The state and city spinners are filled from string-array resources. Their selected text
        // is stored as entered.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Estado, android.R.layout.simple_spinner_item);
        Estados.setAdapter(adapter);
        final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.Cidades, android.R.layout.simple_spinner_item);
        Cidades.setAdapter(adapter1);


        voltar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Opens Login and finishes, so Back does not return to this form.
             startActivity(new Intent(Register.this, Login.class));
             finish();
            }
        });



        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push key is generated before validation, so a press that fails validation
                // still consumes a key, but nothing is written.
                Numero=UserDetails.username;
                registroID = referenceMain.child(Numero).child("Veiculos").push().getKey();
                cidade = Cidades.getSelectedItem().toString();
                estado = Estados.getSelectedItem().toString();
                plac = placa.getText().toString();
                // An empty plate gets its own message. Otherwise the length must be exactly 8:
                // "ABC-1234" has 8 characters and passes, while "ABC1234" has 7 and is rejected.
                if (plac.equals("")){
                    placa.setError("Digite Seu nome de usuario");
                }else if(placa.length()<8){
                    placa.setError("A placa deve conter letras e numeros EX: AAA-0000");
                }else if( placa.length()>8){
                    placa.setError("A placa deve conter letras e numeros EX: AAA-0000");
                }

                else {


                    final ProgressDialog pd = new ProgressDialog(Register.this);
                    pd.setMessage("Loading...");
                    pd.show();

                    // GETs the whole users node over the Firebase REST API; the write waits for
                    // this response.
                    String url = UserDetails.Firebase_URL + "/users.json";

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Firebase referenceProfile = new Firebase(UserDetails.Firebase_URL + "/users");


                            // The REST API returns the text "null" when the node has no data. In
                            // that case the fields are written directly; otherwise the body must
                            // first parse as JSON.
                            if (s.equals("null")) {
                                referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Placa").setValue(plac);
                                referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Estado").setValue(estado);
                                referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Cidade").setValue(cidade);

                                Toast.makeText(Register.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                try {
                                    // obj is not read further. The parse only decides whether the
                                    // write happens, since a JSONException skips the write and
                                    // leaves the activity open.
                                    JSONObject obj = new JSONObject(s);

                                    referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Placa").setValue(plac);
                                    referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Estado").setValue(estado);
                                    referenceProfile.child(Numero).child("Veiculos").child(registroID).child("Cidade").setValue(cidade);

                                    Toast.makeText(Register.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                                    finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                            // Runs on every response path, including the JSON failure, so the
                            // dialog never stays open after a reply.
                            pd.dismiss();
                        }

                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network or server error nothing is written. The user sees a
                            // toast and can press register again.
                            System.out.println("" + volleyError);
                            Toast.makeText(Register.this, "Ocorreu um erro no registro", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
                    RequestQueue rQueue = UserDetails.rQueue(Register.this);
                    rQueue.add(stringRequest);
                }
            }
        });

    }
}
