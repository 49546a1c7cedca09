/*
 * Signs a user in by phone number and password against the Firebase Realtime Database REST
 * endpoint. Mask formats the phone field as the user types, and the spinner supplies the country
 * prefix in DDD. The login button joins the two, fetches users/<number>.json with Volley and
 * compares the stored password. A match fills UserDetails, saves the session in the UserData
 * preferences that MainActivity reads at startup, and moves to activity_00. Otherwise a toast
 * explains the failure.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    TextView registerUser;
    EditText username,password;
    Button loginButton;
    String user,pass,numeroTell,DDD,Rcelular;
    Spinner dddpais,models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        registerUser=(TextView) findViewById(R.id.register);
        username=(EditText) findViewById(R.id.username);
        password=(EditText) findViewById(R.id.password);
        loginButton=(Button) findViewById(R.id.loginButton);
        dddpais=(Spinner) findViewById(R.id.spinner62);

        registerUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this,Confirme_cell.class));
                finish();
            }
        });

        // When UserDetails already holds a username, the field is prefilled with +55 removed,
        // because DDD adds the prefix back on login. The mask watcher is attached only in the else
        // branch, so a prefilled number is not reformatted.
        if(!UserDetails.username.equals("")) {
            username.setText(UserDetails.username.replace("+55", ""));

            if (!UserDetails.password.equals("")) {
                password.setText(UserDetails.password);
            }

        }else {


            // This is the same view as username. The mask turns typed digits such as 11987654321
            // into 11-98765-4321.
            EditText edt_editaveis = (EditText) findViewById(R.id.username);
            edt_editaveis.addTextChangedListener(Mask.insert("##-#####-####", edt_editaveis));
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.DDDPais, android.R.layout.simple_spinner_item);
        dddpais.setAdapter(adapter);

        dddpais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



                // Only this one entry assigns DDD; choosing any other entry leaves DDD unchanged.
                if(dddpais.getSelectedItem().toString().equals("+55 - Brasil")) {
                    DDD="+55";
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });





        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                numeroTell = username.getText().toString();


                // Removes the mask's hyphens and other punctuation, then removes spaces:
                // 11-98765-4321 becomes 11987654321, and with DDD +55 the user becomes
                // +5511987654321.
                String numeroTell2= numeroTell.replaceAll("[^a-zA-Z0-9 ]","");
                String numeroTell3 = numeroTell2.replaceAll(" ", "");


                Rcelular=DDD+numeroTell3;
                user = Rcelular;

                pass = password.getText().toString();



                if(user.equals("")) {
                    username.setError("Nome de usuario não deve estar em branco");
                }
                else if(pass.equals("")) {
                    password.setError("Senha não deve estar em branco");
                }
                else {
                    final ProgressDialog pd = new ProgressDialog(Login.this);
                    pd.setMessage("Loading...");
                    pd.show();

                    // The + is sent percent-encoded as %2B and every non-alphanumeric character is
                    // stripped from user, so +5511987654321 requests users/%2B5511987654321.json.
                    String url = UserDetails.Firebase_URL + "/users/%2B" + user.replaceAll("[^a-zA-Z0-9]", "") + ".json";

                    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        public void onResponse(String s) {
                            // The REST endpoint answers with the literal text null when no node
                            // exists at that path, and that answer is treated as an unknown user.
                            if(!s.equals("null")) {
                                try {
                                    JSONObject obj = new JSONObject(s);

                                    if (!obj.has("password")) {
                                        Toast.makeText(Login.this, "Nome de Usuario não encontrado", Toast.LENGTH_LONG).show();
                                    } else if (obj.getString("password").equals(pass)) {
                                        UserDetails.username = user;
                                        UserDetails.password = pass;
                                        UserDetails.Myapelido = obj.getString("Nome");

                                        // Saved before activity_00 starts so MainActivity can
                                        // restore the session on the next launch. commit writes
                                        // synchronously, so the values are stored before the
                                        // screen changes.
                                        SharedPreferences pref = getSharedPreferences("UserData",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        edit.putString("username", UserDetails.username);

                                        edit.putString("password", UserDetails.password);
                                        edit.putString("Nome", UserDetails.Myapelido);

                                        edit.commit();

                                        startActivity(new Intent(Login.this, activity_00.class));
                                        finish();

                                    } else {
                                        Toast.makeText(Login.this, "Senha incorreta", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only logged, and control still falls
                                    // through to pd.dismiss below.
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(Login.this, "Nome de Usuario não encontrado", Toast.LENGTH_LONG).show();
                            }





                                    // Every path of the success listener reaches this line,
                                    // including the JSON error case, so the dialog closes after
                                    // any response.
                                    pd.dismiss();



                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError volleyError) {

                            System.out.println("" + volleyError);
                            Toast.makeText(Login.this, "Ocorreu um erro no login", Toast.LENGTH_LONG).show();
                            // Network or server failures end here instead and close the dialog
                            // themselves.
                            pd.dismiss();
                        }
                    });
                    // The request goes through the shared queue from UserDetails and runs
                    // asynchronously. Volley calls the listeners above on the main thread.
                    RequestQueue rQueue = UserDetails.rQueue(Login.this);
                    rQueue.add(request);
                }

            }
        });

    }
}
