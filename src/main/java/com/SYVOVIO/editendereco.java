/*
 * Edits the user's postal address under users/<username>/Dados/Endereco. A Firebase listener
 * prefills the CEP field, preferring Dados/Endereco/Cep and falling back to the top-level Cep
 * written at registration. On confirm, a CEP of at least seven characters is saved, and the
 * street, number and complement are written only when non-empty; then Profile opens. Back also
 * returns to Profile, and onDestroy detaches the listener.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class editendereco extends AppCompatActivity {

    //  ref to firebase
    private Firebase referenceuser;
    /**
     * Kept so onDestroy can remove exactly this registration.
     */
    private ValueEventListener cepListener;
    private EditText cep;
    private EditText end;
    private EditText number;
    private EditText complemento;
    private Button avancar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_endereco);

        Firebase.setAndroidContext(this);
        referenceuser = new Firebase(UserDetails.Firebase_URL + "/users");

        cep = (EditText)findViewById(R.id.editText19);
        end = (EditText)findViewById(R.id.editText20);
        number = (EditText)findViewById(R.id.editText21);
        complemento = (EditText)findViewById(R.id.editText22);
        avancar = (Button)findViewById(R.id.button32);

        cepListener = referenceuser.child(UserDetails.username).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // child accepts a slash-separated path, so this reads the nested value directly;
                // it is null when that key is absent.
                Object Cep = dataSnapshot.child("Dados/Endereco/Cep").getValue();
                if (Cep == null) Cep = dataSnapshot.child("Cep").getValue();

                // Left untouched when neither location has a value; each later data change sets
                // the field again, including the one caused by the save below.
                if (Cep != null) cep.setText(Cep.toString());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });

        avancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked: "0131010" (7 characters) passes and "013101" (6) is
                // rejected.
                if (cep.getText().length() < 7){
                    cep.setError("Favor digitar um cep válido");
                } else{
                    String Cep = cep.getText().toString();
                    referenceuser.child(UserDetails.username).child("Dados").child("Endereco").child("Cep").setValue(Cep);

                    // Empty inputs are skipped rather than written, so a value saved earlier at
                    // that key stays.
                    if (!end.getText().toString().equals("")){
                        String Endereco = end.getText().toString();
                        referenceuser.child(UserDetails.username).child("Dados").child("Endereco").child("End").setValue(Endereco);
                    }

                    if (!number.getText().toString().equals("")){
                        String Numero = number.getText().toString();
                        referenceuser.child(UserDetails.username).child("Dados").child("Endereco").child("Numero").setValue(Numero);
                    }

                    if (!complemento.getText().toString().equals("")){
                        String Complemento = complemento.getText().toString();
                        referenceuser.child(UserDetails.username).child("Dados").child("Endereco").child("Complemento").setValue(Complemento);
                    }


                    // The writes are not awaited, so Profile opens at once.
                    startActivity(new Intent(editendereco.this,Profile.class));
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens Profile explicitly; the default back handling that follows then finishes this
        // activity as well.
        startActivity(new Intent(editendereco.this,Profile.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        referenceuser.child(UserDetails.username).removeEventListener(cepListener);
        super.onDestroy();
    }

}
