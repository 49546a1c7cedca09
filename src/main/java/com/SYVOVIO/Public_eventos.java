/*
 * Collects the details of an event and saves them in a Firebase Realtime Database under
 * Aprovar/<event type>/<city>/<push key>. The details are a name, city, event type, start,
 * organizer, information, a date and an optional flyer image. Tapping the flyer opens the gallery.
 * onActivityResult compresses the chosen image to JPEG and uploads it to Firebase Storage, then
 * stores its download URL in downloadImage and shows it in the image view. Tapping publish reads
 * the form and sends a Volley GET to the Aprovar JSON endpoint. Its success callback writes seven
 * child values, moves to activity_00 and finishes. downloadImage is the state the two paths share:
 * it is only filled after the upload and the URL lookup both succeed, so a publish made earlier
 * stores "photo" as the flyer.
 */
package com.SYVOVIO;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Public_eventos extends AppCompatActivity {
    private EditText  Nome;
    private Spinner Cidade;
    private Spinner Evento;
    private EditText Largada;
    private EditText Organizador;
    private EditText Informacoes;
    private ImageView Flyer;
    private DatePicker data1;
    private EditText Data1;
    private Spinner Categoria;
    private ArrayList<String> HASHER = new ArrayList<String>();
    String[] HASH1;
    String[] NOME;
    String[] CIDADE;
    String[] FLYER;
    String[] CEL;
    String[] DATA;
    private ArrayList<String> CELULAR = new ArrayList<String>();
    private ArrayList<String> NomeE = new ArrayList<String>();
    private ArrayList<String> CidadeE = new ArrayList<String>();
    private ArrayList<String> DataE = new ArrayList<String>();
    private ArrayList<String> FlyerE = new ArrayList<String>();

    /**
     * Holds the latest push key. The flyer upload sets one key to name the storage file, and each
     * publish sets a new one for the database record, so the two keys differ.
     */
    private String CodigoId="";
    DatabaseReference mDataRef;

    private Button publicar;

    private ListView pendentes;
    private StorageReference mStorage;
    private ProgressDialog mprogressdialog2;
    /**
     * Request code that ties the gallery pick started from the flyer view to its result in
     * onActivityResult.
     */
    private static final int GALLEY_INTENT3= 2;
    private String nome;
    private String cidade;
    private String evento;
    private String informações;
    private String largada;
    private String organizador;
    private String flyer;
    private boolean administradores;

    private String data;
    private Firebase referenceEventos;
    private LinearLayout admin;
    /**
     * Stays null until the flyer's download URL has resolved. The publish handler checks it for
     * null or empty to choose what the Flyer child gets.
     */
    private String downloadImage;
    private String key;
    private String User;
    private String categoria;

    /**
     * The two request codes let onRequestPermissionsResult tell the write-storage request (10)
     * from the read-storage request (20).
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PERMISSION_REQUEST_CODE2 = 20;
    private Context thisContext = this;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicar_corrida);
        Firebase.setAndroidContext(this);
        // Root Storage reference; flyers are written under Eventos/Flyers/<key>.jpg.
        mStorage = FirebaseStorage.getInstance().getReference();

        mDataRef = FirebaseDatabase.getInstance().getReference("eventos").child(""+ UserDetails.username.toString());
        // One dialog is reused for the whole upload. It is updated on each progress event and
        // dismissed on failure, on decode error or when the bytes finish uploading.
        mprogressdialog2 = new ProgressDialog(this);



        Nome = (EditText) findViewById(R.id.PE_Nomeevento);
        Cidade = (Spinner) findViewById(R.id.PE_spinnerCity);
        Evento= (Spinner) findViewById(R.id.spinner11);
        Largada = (EditText) findViewById(R.id.editText30);
        Organizador = (EditText) findViewById(R.id.editText31);
        Informacoes = (EditText) findViewById(R.id.editText33);
        Flyer = (ImageView) findViewById(R.id.PE_imageView48);
        data1 = (DatePicker) findViewById(R.id.datePicker);
        publicar = (Button) findViewById(R.id.PE_button3);
        // Spinner options come from string-array resources. The selected text later becomes a
        // database path segment, so it must be valid as a Firebase key.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Cidades, android.R.layout.simple_spinner_item);
        Cidade.setAdapter(adapter);
        final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.Eventos, android.R.layout.simple_spinner_item);
        Evento.setAdapter(adapter1);
        // Used here only to generate push keys; the record itself is written through a separate
        // reference.
        referenceEventos = new Firebase(UserDetails.Firebase_URL);
        User= UserDetails.username;



        Flyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleyintent3 = new Intent(Intent.ACTION_PICK);
                galleyintent3.setType("image/*");
                startActivityForResult(galleyintent3,GALLEY_INTENT3);
            }
        });



        publicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cidade=Cidade.getSelectedItem().toString();
                evento=Evento.getSelectedItem().toString();
                // The city is appended to the typed name, so "Maratona" with city X is stored as
                // "Maratona - X".
                nome=Nome.getText().toString()+" - "+cidade;;
                largada=Largada.getText().toString();
                organizador=Organizador.getText().toString();
                informações=Informacoes.getText().toString();
                int dia=data1.getDayOfMonth();
                // DatePicker months are zero-based, hence the +1. The date has no zero padding:
                // day 5 with month index 2 gives "5-3-" followed by the year.
                int mes=data1.getMonth()+1;
                int ano=data1.getYear();
                data= ""+dia+"-"+mes+"-"+ano;


                // Shown while the request runs and dismissed in both the success and the error
                // callback.
                final ProgressDialog pd = new ProgressDialog(Public_eventos.this);
                pd.setMessage("Loading...");
                pd.show();

                // The response body s is never read. The request only makes the writes wait for a
                // successful round trip, so a network error writes nothing.
                String url = UserDetails.Firebase_URL + "/Aprovar.json";

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Firebase referenceCorridas = new Firebase(UserDetails.Firebase_URL);
                        // A fresh key is generated for each publish, so pressing publish twice
                        // creates two separate records.
                        CodigoId = referenceEventos.push().getKey().toString();


                        // With no flyer URL yet, the Flyer child gets the literal string "photo";
                        // otherwise it gets the Storage download URL. All other fields are the
                        // same in both branches.
                        if (downloadImage == null || downloadImage.equals("")){


                            // Each field is its own setValue call, so the seven children are
                            // written one by one rather than as a single map update.
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Data").setValue(data);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Nome").setValue(nome);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Flyer").setValue("photo");
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Username").setValue(User);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Largada").setValue(largada);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Organizador").setValue(organizador);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Informacoes").setValue(informações);

                            Toast.makeText(Public_eventos.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                            // The user is sent to activity_00 and this activity finishes, so Back
                            // does not return to the filled form.
                            startActivity(new Intent(Public_eventos.this, activity_00.class));
                            finish();
                        }else{
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Data").setValue(data);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Nome").setValue(nome);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Flyer").setValue(downloadImage);

                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Username").setValue(User);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Largada").setValue(largada);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Organizador").setValue(organizador);
                            referenceCorridas.child("Aprovar").child(evento).child(cidade).child(CodigoId).child("Informacoes").setValue(informações);

                            Toast.makeText(Public_eventos.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Public_eventos.this, activity_00.class));
                            finish();

                        }
                        // Still runs after finish(), so the dialog is closed before the activity
                        // is torn down.
                        pd.dismiss();
                    }

                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error is only printed and the dialog closed. The form stays as it
                        // is, so the user can press publish again.
                        System.out.println("" + volleyError);
                        pd.dismiss();
                    }
                });

                // The request goes on the queue supplied by UserDetails.rQueue; the callbacks
                // above fire when it completes.
                RequestQueue rQueue = UserDetails.rQueue(Public_eventos.this);
                rQueue.add(stringRequest);

            }
        });

    }

    /**
     * Returns true only if write-storage permission is already granted. Otherwise it starts a
     * request and returns false at once, because the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission1() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {


            return true;

        }else{

            requestPermission();
        }
        return false;
    }

    /**
     * Same pattern as checkPermission1, but for read-storage permission with request code 20.
     */
    private boolean checkPermission2() {
        int result = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {


            return true;

        }else{

            requestPermission2();
        }
        return false;
    }





    /**
     * If Android reports that a rationale should be shown (the user denied it before), only a
     * toast asks the user to enable the permission in settings and no dialog is raised. Otherwise
     * the system dialog is requested with code 10.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(this, "A permissão de armazenamento externo nos " +
                    "permite trazer imagens da galeria. Por favor, habilite " +
                    "essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * Mirror of requestPermission for read-storage permission, using code 20.
     */
    private void requestPermission2() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)){
            Toast.makeText(this, "A permissão de armazenamento externo nos " +
                    "permite trazer imagens da galeria. Por favor, habilite " +
                    "essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE2);
        }
    }

    /**
     * Only shows a toast for each outcome. An empty grantResults array, as when the dialog is
     * cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){

            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    Toast.makeText(this, "permissão concedida!", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(this, "permissão negada!", Toast.LENGTH_LONG).show();

                }
                break;


            case PERMISSION_REQUEST_CODE2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    Toast.makeText(this, "permissão concedida!", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(this, "permissão negada!", Toast.LENGTH_LONG).show();

                }
                break;

        }
    }

    /**
     * Saves the bitmap into the device's MediaStore images with the title "Title" and turns the
     * returned content path string into a Uri.
     */
    private Uri getImageUri(com.firebase.client.core.Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }




    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Only a gallery result with RESULT_OK starts an upload. A cancel or any other request
        // code falls through to the error toast at the end.
        if(requestCode == GALLEY_INTENT3 && resultCode == RESULT_OK){
            Toast.makeText(this,"Aguarde: ",Toast.LENGTH_LONG).show();
            mprogressdialog2.setMessage("Aguarde, fazendo Uploading...");
            mprogressdialog2.show();

            Bitmap bitmap = null;

            try {
                // Decodes the full picked image. If it cannot be read, the dialog is closed and
                // the method returns before any upload.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                mprogressdialog2.dismiss();
                Toast.makeText(this,"Nao foi possivel carregar imagem ",Toast.LENGTH_LONG).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // If the bitmap is null the stream stays empty, and a zero-length file would be
            // uploaded.
            if (bitmap != null) {
                // JPEG at quality 60 keeps the flyer smaller than the original before upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

            }

            byte[] bytes = baos.toByteArray();

            cidade=Cidade.getSelectedItem().toString();

            referenceEventos = new Firebase(UserDetails.Firebase_URL);
            // A new push key names the storage file as Eventos/Flyers/<key>.jpg. The publish click
            // later overwrites CodigoId with a different key.
            CodigoId = referenceEventos.push().getKey().toString();

            UploadTask task = mStorage.child("Eventos/Flyers/"+CodigoId+".jpg").putBytes(bytes);

            Uri u = data.getData();


            task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent uploaded. For example, 30000 of 120000 bytes gives (100.0 × 30000) /
                    // 120000 = 25.0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    mprogressdialog2.setMessage("Aguarde, fazendo Uploading..." + (float) progress + "% concluido");
                    mprogressdialog2.show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(Public_eventos.this,"Ocorreu um erro no envio, talvez voce não esteja autenticado",Toast.LENGTH_LONG).show();
                    mprogressdialog2.dismiss();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(Public_eventos.this,"Imagem enviada com sucesso",Toast.LENGTH_LONG).show();
                    // The dialog closes once the bytes are stored, but downloadImage is still
                    // unset until the nested URL lookup below succeeds.
                    mprogressdialog2.dismiss();



                    // Fetching the download URL is a second asynchronous request that runs after
                    // the upload.
                    Task<Uri> image = taskSnapshot.getStorage().getDownloadUrl();
                    image.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {

                            // Sets the shared field that the publish handler reads to fill the
                            // Flyer child.
                            downloadImage = String.valueOf(downloadUrl);

                            // Picasso loads the uploaded image from its URL into the flyer view,
                            // which confirms to the user which image was stored.
                            Picasso.get().load(downloadImage).into(Flyer);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mprogressdialog2.dismiss();
                            Toast.makeText(Public_eventos.this,"Ocorreu um erro no envio",Toast.LENGTH_LONG).show();
                        }
                    });


                }
            });
        }
        else{
            // Reached on a cancelled pick as well as on a failure.
            Toast.makeText(this,"Nao foi possivel carregar imagem ",Toast.LENGTH_LONG).show();
        }

    }
}
