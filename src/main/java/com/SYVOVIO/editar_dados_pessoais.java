/*
 * Edits and saves the signed-in user's personal data under users/<username> in Firebase. onCreate
 * loads the current record over the REST API with Volley to fill the name, email, CEP and CPF/CNPJ
 * fields, while the spinner keeps the chosen city in CIDADE. On save, the inputs are checked in
 * order and then the whole users tree is fetched; that response only decides whether an existing
 * Photo is kept. Every profile field is then written with setValue, the username and name go to
 * the "UserData" preferences, and activity_00 opens. With an empty username the screen redirects
 * to Confirme_cell.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class editar_dados_pessoais extends AppCompatActivity {

    private FirebaseUser user1;

    private EditText CPFouCNPJ;
    private EditText nome;
    private EditText email;
    private EditText cep;
    private Spinner city;
    private ArrayAdapter Cidades;
    private Spinner Sexos;

    private String Nome;
    private String Email;
    private String cpfcnpj;
    private String user;
    private String CEP;
    private String Sex;

    /**
     * Default city, kept if the spinner never reports a selection.
     */
    private String CIDADE = "São Paulo - SP";

    private Button registerButton;

    private TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_dados_pessoais);

        // Execution continues after finish(), so the rest of onCreate still runs for the empty
        // username.
        if(UserDetails.username.equals("")){
            startActivity(new Intent(editar_dados_pessoais.this,Confirme_cell.class));
            finish();
        }

        Firebase.setAndroidContext(this);

        CPFouCNPJ = (EditText)findViewById(R.id.editText24);
        nome = (EditText)findViewById(R.id.editText23);
        email = (EditText)findViewById(R.id.editText25);
        cep = (EditText)findViewById(R.id.editText49);
        city = (Spinner)findViewById(R.id.spinner9);
        registerButton = (Button)findViewById(R.id.button33);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.Cidades, android.R.layout.simple_spinner_item);
        city.setAdapter(adapter);

        Toast.makeText(this,"Usuario "+UserDetails.username,Toast.LENGTH_SHORT).show();

        // "%2B" is the URL-encoded "+", followed by the username with every non-alphanumeric
        // character removed; for username "+5511999" the path is /users/%2B5511999.json, the same
        // key the writes below use through child(user).
        String url = UserDetails.Firebase_URL + "/users/%2B"+ UserDetails.username.replaceAll("[^a-zA-Z0-9]", "")+".json";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try{
                    String start = s.toString();
                    JSONObject obj = new JSONObject(start);
                    obj.keys();
                    // A missing key throws and jumps to the catch, so fields set before it keep
                    // their loaded values and the rest stay empty.
                    nome.setText(obj.getString("Nome").toString());
                    email.setText(obj.getString("Email").toString());
                    cep.setText(obj.getString("Cep").toString());
                    CPFouCNPJ.setText(obj.getString("CPFouCNPJ").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {}
        });

        RequestQueue rQueue = UserDetails.rQueue(this);
        rQueue.add(request);

        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label of the selected item, which is what gets written as Cidade on
                // save.
                CIDADE = city.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nome = nome.getText().toString();
                Email = email.getText().toString();
                CEP = cep.getText().toString();
                cpfcnpj = CPFouCNPJ.getText().toString();
                user = UserDetails.username;
                // Set globally before validation, so it changes even when a later check fails.
                UserDetails.Myapelido = ""+Nome;

                // Checks run in order and only the first failure is reported; for example, the
                // one-letter name "A" fails 1 < 2 before the CEP is looked at.
                if(Nome.equals("")){
                    nome.setError("Digite Seu nome de usuario ou apelido");
                }
                else if(Nome.length() < 2){
                    nome.setError("Nome ou apelido deve ser maior que 2 digitos");
                }
                else if(cep.getText().toString().equals("")){
                    cep.setError("Informe seu cep");
                }
                else if(CPFouCNPJ.getText().toString().equals("")){
                    CPFouCNPJ.setError("Informe seu cep");
                }

                else if(user.equals("")){
                    Toast.makeText(editar_dados_pessoais.this,"Usuário não autenticado",Toast.LENGTH_SHORT).show();
                }

                else{
                    // Declared final so both response callbacks can dismiss it.
                    final ProgressDialog pd = new ProgressDialog(editar_dados_pessoais.this);
                    pd.setMessage("Loading...");
                    pd.show();

                    // The full users tree is downloaded only to tell whether it is empty and
                    // whether this user already has a Photo.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/users.json", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Firebase reference = new Firebase(UserDetails.Firebase_URL + "/users");

                            // The Firebase REST API returns the literal null when users holds no
                            // data, so there is no photo to keep and every field, including the
                            // Photo placeholder, is written.
                            if (s.equals("null")) {
                                // Each setValue is a separate write; together they overwrite the
                                // profile and also reset Categoria, Tiposervico, Publicidade,
                                // Moedas to "0" and Pontos to "1" on every save.
                                reference.child(user).child("Nome").setValue(Nome);
                                reference.child(user).child("Email").setValue(Email);
                                reference.child(user).child("Categoria").setValue("Categoria");
                                reference.child(user).child("Tiposervico").setValue("Tiposervico");
                                reference.child(user).child("Cidade").setValue(CIDADE);
                                reference.child(user).child("Cep").setValue(CEP);
                                reference.child(user).child("Photo").setValue("photo");
                                reference.child(user).child("Status").setValue("Offline");
                                reference.child(user).child("CPFouCNPJ").setValue(cpfcnpj);
                                reference.child(user).child("Publicidade").child("Titulo").setValue("Titulo");
                                reference.child(user).child("Publicidade").child("Detalhes").setValue("Detalhes");
                                reference.child(user).child("Moedas").setValue("0");
                                reference.child(user).child("Pontos").setValue("1");


                                // commit writes the preferences synchronously before the screen is
                                // left.
                                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                                editor.putString("username", user);
                                editor.putString("Nome", Nome);
                                editor.commit();

                                startActivity(new Intent(editar_dados_pessoais.this,activity_00.class));
                                finish();
                            }
                            else {
                                try {
                                    JSONObject obj = new JSONObject(s);

                                    reference.child(user).child("Nome").setValue(Nome);
                                    reference.child(user).child("Email").setValue(Email);
                                    reference.child(user).child("Categoria").setValue("Categoria");
                                    reference.child(user).child("Tiposervico").setValue("Tiposervico");
                                    reference.child(user).child("Cidade").setValue(CIDADE);
                                    reference.child(user).child("Cep").setValue(CEP);
                                    // Keeps an existing photo URL and writes the "photo"
                                    // placeholder only when the user node or its Photo key is
                                    // missing.
                                    if (!obj.has(user) || !obj.getJSONObject(user).has("Photo")) {
                                        reference.child(user).child("Photo").setValue("photo");
                                    }
                                    reference.child(user).child("Status").setValue("Offline");
                                    reference.child(user).child("CPFouCNPJ").setValue(cpfcnpj);
                                    reference.child(user).child("Publicidade").child("Titulo").setValue("Titulo");
                                    reference.child(user).child("Publicidade").child("Detalhes").setValue("Detalhes");
                                    reference.child(user).child("Moedas").setValue("0");
                                    reference.child(user).child("Pontos").setValue("1");

                                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                                    editor.putString("username", user);
                                    editor.putString("Nome", Nome);
                                    editor.commit();

                                    startActivity(new Intent(editar_dados_pessoais.this,activity_00.class));
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after either branch, including after finish() was requested.
                            pd.dismiss();
                        }
                    },new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network or server failure nothing is written and the form stays
                            // filled, so the user can submit again.
                            System.out.println("" + volleyError );
                            Toast.makeText(editar_dados_pessoais.this, "Ocorreu um erro no registro", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
                    RequestQueue rQueue = UserDetails.rQueue(editar_dados_pessoais.this);
                    rQueue.add(stringRequest);
                }
            }
        });
    }


}
