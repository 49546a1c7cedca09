/*
 * Lets the signed-in user add a medal: tapping the cover opens an image picker, and the save
 * button checks the title and picture before Enviar runs. Enviar compresses the picture and
 * uploads it to storage under a freshly generated key. It then asks for the file's download URL,
 * and only after that writes the medal record under the same key in the user's Medalhas node. The
 * title, category and year are copied into fields on the click and read back in the upload
 * callbacks, so they must be set before Enviar is called.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Add_medalhas extends AppCompatActivity {

    /**
     * Request code for the picker; onActivityResult only accepts results carrying it.
     */
    private static final int GALLEY_INTENT = 2;
    private ImageView capa;
    private EditText titulo, ano;
    private Spinner categoria;
    private Button salvar;
    private ProgressDialog mprogressdialog;
    private StorageReference mStorage;
    private Firebase referenceMain2;
    /**
     * Null until a picture is loaded; the save handler refuses to upload while it stays null.
     */
    private Bitmap bitmap;
    /**
     * key names both the uploaded file and the database record, so one medal's image and data
     * share it; downloadImage holds the URL text once storage returns it.
     */
    private String Titulo, Categoria, Ano, key, downloadImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medalhas);

        Firebase.setAndroidContext(this);
        // Points at the users root; Enviar builds users/<username>/Medalhas/<key> from it using
        // the static UserDetails.username.
        referenceMain2 = new Firebase(UserDetails.Firebase_URL + "/users");
        mStorage = FirebaseStorage.getInstance().getReference();
        mprogressdialog = new ProgressDialog(this);

        capa = (ImageView) findViewById(R.id.capaMedalha);
        titulo = (EditText) findViewById(R.id.tituloMedalha);
        ano = (EditText) findViewById(R.id.anoMedalha);
        categoria = (Spinner) findViewById(R.id.spinnerMedalha);
        salvar = (Button) findViewById(R.id.salvarMedalha);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TiposMedalha, android.R.layout.simple_spinner_item);
        categoria.setAdapter(adapter);

        // Concatenated to a string because setText with a bare int would be taken as a resource
        // id.
        ano.setText("" + Calendar.getInstance().get(Calendar.YEAR));

        capa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLEY_INTENT);
            }
        });

        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Titulo = titulo.getText().toString();
                Categoria = categoria.getSelectedItem().toString();
                Ano = ano.getText().toString();

                // Only an exactly empty title is rejected, so a title of spaces passes. The title
                // is checked before the picture, so one problem is reported per tap.
                if (Titulo.equals("")) {
                    titulo.setError("Titulo não deve estar em branco");
                } else if (bitmap == null) {
                    Toast.makeText(Add_medalhas.this, "Escolha a imagem da medalha", Toast.LENGTH_LONG).show();
                } else {
                    Enviar();
                }
            }
        });
    }

    public void Enviar() {
        mprogressdialog.setMessage("Aguarde, fazendo Uploading...");
        mprogressdialog.show();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 60 shrinks the upload; the bytes go to storage from memory, without a
        // temporary file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] fileInBytes = baos.toByteArray();

        // push().getKey() only generates a new unique key on the client; nothing is written yet,
        // so a failed upload leaves no empty record. The file path below reuses this key.
        key = referenceMain2.child(UserDetails.username).child("Medalhas").push().getKey();

        UploadTask uploadTask = mStorage.child("Photos/Medalhas/" + UserDetails.username + "/" + key + ".jpg").putBytes(fileInBytes);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent: for example, 30000 of 120000 bytes gives 25.0, shown
                // as a float in the dialog message.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                mprogressdialog.setMessage("Aguarde, fazendo Uploading..." + ((float) progress) + "% concluido");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On upload failure the dialog closes and the screen stays open, so save can be
                // tapped again; that retry generates a new key.
                Toast.makeText(Add_medalhas.this, "Ocorreu um erro no envio", Toast.LENGTH_LONG).show();
                mprogressdialog.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The record needs the download URL, which exists only after the upload succeeds,
                // so the database writes are nested in this second callback.
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        downloadImage = String.valueOf(downloadUrl);

                        Firebase pasta = referenceMain2.child(UserDetails.username).child("Medalhas").child(key);
                        pasta.child("Imagem").setValue(downloadImage);
                        pasta.child("Titulo").setValue(Titulo);
                        pasta.child("Categoria").setValue(Categoria);
                        // The category value is also written as Esporte. A new medal starts with
                        // Quant "1" and one Imagens entry keyed by the same key.
                        pasta.child("Esporte").setValue(Categoria);
                        pasta.child("Ano").setValue(Ano);
                        pasta.child("Quant").setValue("1");
                        pasta.child("Imagens").child(key).setValue(downloadImage);

                        Toast.makeText(Add_medalhas.this, "Medalha adicionada com sucesso", Toast.LENGTH_LONG).show();
                        mprogressdialog.dismiss();
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(Add_medalhas.this, "Ocorreu um erro no envio", Toast.LENGTH_LONG).show();
                        mprogressdialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (resultCode not RESULT_OK) leaves the previous bitmap and cover
        // untouched.
        if (requestCode == GALLEY_INTENT && resultCode == RESULT_OK) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                capa.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(Add_medalhas.this, "Nao foi possivel carregar imagem", Toast.LENGTH_LONG).show();
            }
        }
    }
}
