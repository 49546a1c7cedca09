/*
 * Registers a phone number with a password. The masked number is reduced to digits, prefixed with
 * + and the country code, and used as the user's key under users. One read of that record decides
 * the outcome: if a password already exists, the number is taken. Otherwise the password is
 * written, the credentials go into UserDetails and the UserData preferences, and the personal data
 * form opens. The DDD field is shared between the spinner listener and the confirm handler.
 */
package com.SYVOVIO;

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

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class Confirme_cell extends AppCompatActivity {
    TextView loginUser;
    EditText numero,senha;
    Button confirmarButton;
    /**
     * DDD is the country code, preset to 55 so a number confirmed before the spinner fires still
     * gets a prefix.
     */
    String user,pass,numeroTell,DDD="55";
    Spinner dddpais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirme_cell);

        Firebase.setAndroidContext(this);

        loginUser=(TextView) findViewById(R.id.loginCell);
        numero=(EditText) findViewById(R.id.numeroCell);
        senha=(EditText) findViewById(R.id.senhaCell);
        confirmarButton=(Button) findViewById(R.id.confirmarCell);
        dddpais=(Spinner) findViewById(R.id.spinnerPaisCell);

        loginUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Confirme_cell.this,Login.class));
                finish();
            }
        });

        // The mask formats digits as typed: for example, 11987654321 shows as 11-98765-4321.
        numero.addTextChangedListener(Mask.insert("##-#####-####", numero));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.DDDPais, android.R.layout.simple_spinner_item);
        dddpais.setAdapter(adapter);

        dddpais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the Brasil entry assigns DDD; any other entry leaves the previous value in
                // place.
                if(dddpais.getSelectedItem().toString().equals("+55 - Brasil")) {
                    DDD="55";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        confirmarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Strips the mask back to digits: 11-98765-4321 becomes 11987654321.
                numeroTell = numero.getText().toString().replaceAll("[^0-9]","");
                pass = senha.getText().toString();

                if(numeroTell.equals("")) {
                    numero.setError("Numero do celular não deve estar em branco");
                }
                else if(pass.equals("")) {
                    senha.setError("Senha não deve estar em branco");
                }
                else {
                    // For example, DDD 55 and 11987654321 give the key +5511987654321.
                    user = "+" + DDD + numeroTell;

                    final Firebase reference = new Firebase(UserDetails.Firebase_URL + "/users");
                    // A single read, not a subscription, so the check runs once per tap.
                    reference.child(user).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A record that has a password is a finished sign-up; its password is
                            // left unchanged and the user is told to log in instead.
                            if (dataSnapshot.hasChild("password")) {
                                Toast.makeText(Confirme_cell.this, "Numero já cadastrado, faça o login", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The write is not awaited; the screen moves on at once.
                            reference.child(user).child("password").setValue(pass);

                            UserDetails.username = user;
                            UserDetails.password = pass;

                            SharedPreferences pref = getSharedPreferences("UserData",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("username", UserDetails.username);
                            edit.putString("password", UserDetails.password);
                            // commit writes the preferences synchronously, so they are stored
                            // before the next screen starts.
                            edit.commit();

                            startActivity(new Intent(Confirme_cell.this,editar_dados_pessoais.class));
                            finish();
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {}
                    });
                }
            }
        });

    }
}
