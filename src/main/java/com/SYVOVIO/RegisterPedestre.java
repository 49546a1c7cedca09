/*
 * Collects a pedestrian sign-up form, checks it and writes the profile under users/<username> in a
 * Firebase database. A tap on the register button reads every input and stops at the first failed
 * check. Otherwise it sends a Volley GET for the whole users node, and only when that answers does
 * the listener write the fields with the Firebase client. The listener then stores the username
 * and name in the UserData preferences, sets UserDetails.Myapelido and closes the activity. Which
 * set of fields gets written depends on whether the users node came back empty.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class RegisterPedestre  extends AppCompatActivity {
    private EditText nome,email,cep;
    /**
     * The response listener reads these fields when the answer arrives, not when the tap happened,
     * so a second tap before then replaces what gets written.
     */
    private String user,Sex,CEP,cidade,Email,Nome;
    private ArrayAdapter Sexo;
    private Spinner Sexos;
    private Spinner city;
    private Button registerButton;
    private TextView login;
    private EditText CPFouCNPJ;
    private RadioButton Termos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registry_pedestre);
        nome = (EditText) findViewById(R.id.editText);
        email = (EditText) findViewById(R.id.editText3);
        cep = (EditText) findViewById(R.id.editText48);
        // This radio button serves as the terms-of-use box; its checked state gates registration.
        Termos = (RadioButton)findViewById(R.id.radioButton2);
        registerButton = (Button) findViewById(R.id.button2);
        city = (Spinner)findViewById(R.id.spinner6);
        Sexos = (Spinner)findViewById(R.id.spinner5);

        // Spinner options come from the Sex and Cidades string-array resources; getSelectedItem
        // returns the shown text, and that text is what gets stored.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.Sex, android.R.layout.simple_spinner_item);
        Sexos.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.Cidades, android.R.layout.simple_spinner_item);
        city.setAdapter(adapter2);


        // The Firebase client needs the Android context set before any Firebase reference is built
        // in the response listener.
        Firebase.setAndroidContext(this);
        // The record key is read once here, so UserDetails.username must be set before this
        // activity starts; a later change to it is not seen by this screen.
        user =UserDetails.username;

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nome = nome.getText().toString();
                Sex = Sexos.getSelectedItem().toString();
                Email = email.getText().toString();
                cidade = city.getSelectedItem().toString();
                CEP = cep.getText().toString();

                // Checks run in this order and only the first failure is shown: empty name, then a
                // name under 2 characters ("A" fails, "Al" passes), then an empty CEP, then the
                // unchecked terms box.
                if(Nome.equals("")){
                    nome.setError("Digite Seu nome de usuario ou apelido");

                }else if(Nome.length()< 2 ){
                    nome.setError("Nome ou apelido deve ser maior que 2 digitos");

                }else if(CEP.equals("")){
                    cep.setError("Informe seu cep");

                }else if(!Termos.isChecked()){
                    Toast.makeText(RegisterPedestre.this,"Você não aceitou os termos de uso",Toast.LENGTH_LONG).show();

                }else{
                    // The dialog stays up until either the success listener or the error listener
                    // dismisses it.
                    final ProgressDialog pd = new ProgressDialog(RegisterPedestre.this);
                    pd.setMessage("Loading...");
                    pd.show();

                    String url = UserDetails.Firebase_URL + "/users.json";

                    // The GET only decides which branch runs; its body is not merged into what
                    // gets written.
                    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Firebase reference = new Firebase(UserDetails.Firebase_URL + "/users");

                            // The Firebase REST API answers with the literal text null when the
                            // node has no data, so this branch covers the very first user. It
                            // writes fixed placeholder texts for Categoria, Tiposervico and Photo
                            // and starts the user Offline.
                            if(s.equals("null")) {
                                reference.child(user).child("Nome").setValue(Nome);
                                reference.child(user).child("Email").setValue(Email);
                                reference.child(user).child("Categoria").setValue("Categoria");
                                reference.child(user).child("Tiposervico").setValue("Tiposervico");
                                reference.child(user).child("Cidade").setValue(cidade);
                                reference.child(user).child("Cep").setValue(CEP);
                                reference.child(user).child("Photo").setValue("photo");
                                reference.child(user).child("Status").setValue("Offline");
                                reference.child(user).child("Sexo").setValue(Sex);

                                // commit writes synchronously, so username and Nome are on disk
                                // before the activity closes.
                                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                                editor.putString("username", user);
                                editor.putString("Nome", Nome);
                                editor.commit();
                                UserDetails.Myapelido = Nome;

                                RegisterPedestre.this.finish();
                            }
                            else {
                                try {
                                    // A body that is not valid JSON throws here, so none of the
                                    // fields below are written and the activity stays open; the
                                    // dialog is still dismissed after the catch.
                                    JSONObject obj = new JSONObject(s);

                                    // When other users exist, the record gets a different layout:
                                    // an Estado placeholder, a default AutoChat contact and a
                                    // vehicle slot 0 with plate "0", but no Categoria or
                                    // Tiposervico.
                                    reference.child(user).child("Nome").setValue(Nome);
                                    reference.child(user).child("Email").setValue(Email);
                                    reference.child(user).child("Estado").setValue("Não informado");
                                    reference.child(user).child("Cidade").setValue(cidade);
                                    reference.child(user).child("Cep").setValue(CEP);

                                    reference.child(user).child("ListaDeContato").child("AutoChat").setValue("AutoChat");


                                    reference.child(user).child("Photo").setValue("photo");
                                    reference.child(user).child("Status").setValue("Offline");
                                    reference.child(user).child("Sexo").setValue(Sex);
                                    reference.child(user).child("Veiculos").child("0").child("Placa").setValue("0");

                                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                                    editor.putString("username", user);
                                    editor.putString("Nome", Nome);
                                    editor.commit();
                                    UserDetails.Myapelido = Nome;

                                    RegisterPedestre.this.finish();

                                }  catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after both branches, including the JSONException path.
                            pd.dismiss();
                        }

                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network or server error nothing is written, and the form stays
                            // open for another try.
                            System.out.println("" + volleyError);
                            Toast.makeText(RegisterPedestre.this, "Ocorreu um erro no registro", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });

                    RequestQueue rQueue = UserDetails.rQueue(RegisterPedestre.this);
                    rQueue.add(request);
                }



            }
        });


    }


}
