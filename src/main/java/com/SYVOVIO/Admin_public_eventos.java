/*
 * Runs an admin screen that loads event submissions awaiting approval from the Firebase database's
 * Aprovar node and lets the admin publish one. VerificAuditoria fetches Aprovar as JSON, and
 * VerificAuditoriaCity and VerificAuditoriaCat walk its three key levels into ten parallel lists
 * that back the pending ListView. Tapping a row copies that entry into the form and records its
 * key in CODIGO. An optional gallery image is uploaded to Firebase Storage, and its download URL
 * replaces the flyer value. Publishing writes the form fields under Eventos and then deletes the
 * pending entry, so a row must be selected before publishing.
 */
package com.SYVOVIO;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Admin_public_eventos extends AppCompatActivity {
    /**
     * Flyer URL written with the published event; a row tap sets it to the pending entry's flyer,
     * and a finished upload replaces it with the new download URL.
     */
    private String flyer = "photo";
    /**
     * Request code for the gallery pick; onActivityResult acts only on results carrying this code.
     */
    private static final int GALLEY_INTENT = 2;
    private ImageView Flyer;
    private Spinner Cidade, Categoria, Evento;
    private EditText Nome, Data1,Largada1,Organizador1,Informacoes1;
    private Firebase referenceEventos;
    private String categoria;
    private boolean administradores;
    /**
     * Push id generated in onActivityResult and used only as the uploaded flyer's file name.
     */
    private String key;
    private Button publicar;
    private StorageReference mStorage;
    DatabaseReference mDataRef;
    /**
     * CODIGO holds the key of the selected pending entry under Aprovar; it stays null until a row
     * is tapped, and the publish button refuses to run while it is null.
     */
    private String cidade, evento, nome, data,celular, CODIGO;
    private String largadatext,organizadortext,informacoestext;
    private ProgressDialog mprogressdialog;
    private ArrayAdapter adapterCidades, adapterCcategoria, adapterEventos;
    private Context thisContext = this;
    /**
     * Parallel lists with one element per pending entry, in the same index order as the ListView
     * rows, so a clicked position reads every field of that entry from the same index.
     */
    private ArrayList<String> HASHER = new ArrayList<>();
    private ArrayList<String> CELULARES= new ArrayList<>();
    private ArrayList<String> NomeE = new ArrayList<>();
    private ArrayList<String> CidadeE = new ArrayList<>();
    private ArrayList<String> DataE = new ArrayList<>();
    private ArrayList<String> FlyerE = new ArrayList<>();
    private ArrayList<String> CategoriaE = new ArrayList<>();
    private ArrayList<String> LARGADA00 = new ArrayList<>();
    private ArrayList<String> ORGANIZADOR00 = new ArrayList<>();
    private ArrayList<String> INFORMACOES00 = new ArrayList<>();
    /**
     * Array copies of some of the lists, rebuilt for each new adapter passed to the pending
     * ListView.
     */
    String[] HASH1, NOME, CIDADE, DATA, FLYER, CATEGORIA, LARGADAS0, ORGANIZADORES0, INFORMACOES0, CEL;
    private LinearLayout admin;
    private ListView pendentes;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PERMISSION_REQUEST_CODE2 = 20;

    /**
     * Binds the form views and fills the three spinners from string-array resources before the
     * pending list is requested, because row clicks look up positions in these adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_public_eventos);
        Firebase.setAndroidContext(this);
        mStorage = FirebaseStorage.getInstance().getReference();
        mDataRef = FirebaseDatabase.getInstance().getReference("eventos").child("" + UserDetails.username.toString());
        Nome = (EditText) findViewById(R.id.Nomeevento);
        Cidade = (Spinner) findViewById(R.id.spinnerCity);
        Categoria = (Spinner) findViewById(R.id.spinner11Categoria);
        Evento = (Spinner) findViewById(R.id.spinner10);
        Largada1 = (EditText) findViewById(R.id.editText34);
        Organizador1 = (EditText) findViewById(R.id.editText35);
        Informacoes1 = (EditText) findViewById(R.id.editText36);
        Flyer = (ImageView) findViewById(R.id.imageView48);
        Data1 = (EditText) findViewById(R.id.editText12);
        publicar = (Button) findViewById(R.id.button3);
        admin = (LinearLayout) findViewById(R.id.adminlayout);
        pendentes = (ListView) findViewById(R.id.Listeventos);
        adapterCidades = ArrayAdapter.createFromResource(this, R.array.Cidades, android.R.layout.simple_spinner_item);
        Cidade.setAdapter(adapterCidades);
        adapterCcategoria = ArrayAdapter.createFromResource(this, R.array.Categoria, android.R.layout.simple_spinner_item);
        Categoria.setAdapter(adapterCcategoria);
        adapterEventos = ArrayAdapter.createFromResource(this, R.array.Eventos, android.R.layout.simple_spinner_item);
        Evento.setAdapter(adapterEventos);

        // Connection to the database root, used here only to generate push ids for flyer file
        // names.
        referenceEventos = new Firebase(UserDetails.Firebase_URL);

        // Starts the asynchronous load of pending entries; the list and the admin layout change
        // only when the response arrives.
        VerificAuditoria();


        pendentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes every parallel list the same way, because
                // VerificAuditoriaCat appends to all of them together for each entry.
                String cidade0 = CidadeE.get(position);
                String categoria0 = CategoriaE.get(position);
                CODIGO = HASHER.get(position);
                String nome0 = NomeE.get(position);
                String data0 = DataE.get(position);
                // Setting flyer here discards any URL from an earlier upload, so an image must be
                // picked after the row is chosen to be published with it.
                flyer = FlyerE.get(position);
                celular= CELULARES.get(position);
                String largada0= LARGADA00.get(position);
                Largada1.setText(largada0);
                String organizador0 = ORGANIZADOR00.get(position);
                Organizador1.setText(organizador0);
                String informacoes0 = INFORMACOES00.get(position);
                Informacoes1.setText(informacoes0);
                // ArrayAdapter.getPosition returns -1 when the stored text is not one of the
                // spinner's resource values.
                int spinnerPosition1 = adapterCidades.getPosition(cidade0);
                Cidade.setSelection(spinnerPosition1);
                // CategoriaE holds the first-level key under Aprovar, which the publish step
                // treats as the event type, so it is matched against the Evento spinner rather
                // than the Categoria one.
                int spinnerPosition2 = adapterEventos.getPosition(categoria0);
                Evento.setSelection(spinnerPosition2);
                Nome.setText(nome0);
                Data1.setText(data0);
                Picasso.get().load(flyer).into(Flyer);

            }
        });


        Flyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the gallery; the chosen image comes back in onActivityResult with request
                // code GALLEY_INTENT.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, GALLEY_INTENT);

            }
        });


        publicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a selected pending entry there is no Aprovar key to delete after
                // publishing.
                if (CODIGO == null) {
                    Toast.makeText(Admin_public_eventos.this, "Selecione um evento pendente", Toast.LENGTH_LONG).show();
                    return;
                }
                // All values are read from the form at click time, so edits made after a row was
                // selected are the ones that get published.
                cidade = Cidade.getSelectedItem().toString();
                evento = Evento.getSelectedItem().toString();
                categoria = Categoria.getSelectedItem().toString();
                nome = Nome.getText().toString();
                data = Data1.getText().toString();
                largadatext = Largada1.getText().toString();
                organizadortext = Organizador1.getText().toString();
                informacoestext = Informacoes1.getText().toString();

                final ProgressDialog progressdialog = new ProgressDialog(Admin_public_eventos.this);
                progressdialog.setMessage("Loading..."); // Setting Message
                progressdialog.show(); // Display Progress Dialog


                // Fetches the whole database root; the reply only decides which branch runs, and
                // both branches write the same fields.
                StringRequest request = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/.json", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {


                        Firebase reference = new Firebase(UserDetails.Firebase_URL);
                        // push().getKey() only creates a unique, time-ordered id on the client;
                        // the fields below are written under Eventos/evento/cidade/key.
                        String key = reference.child("Eventos").child(evento).child(cidade).child(categoria).push().getKey().toString();

                        // The REST endpoint returns the text null when the database is empty,
                        // which would make the JSONObject constructor below throw.
                        if (s.equals("null")) {

                            // Each field is a separate setValue, so the event record is built one
                            // child at a time rather than in a single write.
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Data").setValue(data);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Cidade").setValue(cidade);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Categoria").setValue(categoria);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Nome").setValue(nome);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Flyer").setValue(flyer);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Username").setValue(celular);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Largada").setValue(largadatext);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Organizador").setValue(organizadortext);
                            reference.child("Eventos").child(evento).child(cidade).child(key).child("Informacoes").setValue(informacoestext);
                            Toast.makeText(Admin_public_eventos.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                                    // Removing the Aprovar entry takes it out of the pending list
                                    // the next time the list is loaded.
                                    reference.child("Aprovar").child(evento).child(cidade).child(CODIGO).removeValue();
                            startActivity(new Intent(Admin_public_eventos.this, activity_00.class));
                            finish();


                        } else {
                            // Parsing here only checks that the reply is a JSON object; if it is
                            // not, the JSONException skips every write and the screen stays open.
                            try {

                                JSONObject obj = new JSONObject(s);

                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Data").setValue(data);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Cidade").setValue(cidade);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Categoria").setValue(categoria);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Nome").setValue(nome);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Flyer").setValue(flyer);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Username").setValue(celular);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Largada").setValue(largadatext);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Organizador").setValue(organizadortext);
                                reference.child("Eventos").child(evento).child(cidade).child(key).child("Informacoes").setValue(informacoestext);
                                        reference.child("Aprovar").child(evento).child(cidade).child(CODIGO).removeValue();
                                Toast.makeText(Admin_public_eventos.this, "Registro concluido com sucesso", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(Admin_public_eventos.this, activity_00.class));
                                finish();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached after both branches, including after finish() has been
                        // requested, so the dialog is closed in every success path.
                        progressdialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {


                        // A failed request writes nothing and only prints the error; the screen
                        // stays open with the form as it was.
                        System.out.println("" + volleyError);

                        progressdialog.dismiss();
                    }
                });

                RequestQueue rQueue = UserDetails.rQueue(Admin_public_eventos.this);
                rQueue.add(request);


            }

        });


    }


    // Loads the events awaiting approval and fills the pending list
    public void VerificAuditoria() {

        // When Aprovar has no children the reply is null, the JSONObject constructor throws, the
        // exception is caught, and the list and admin layout are left unchanged.
        StringRequest request = new StringRequest(Request.Method.GET, UserDetails.Firebase_URL + "/Aprovar.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                try {

                    final String state = s.toString();
                    JSONObject obj = new JSONObject(state.toString());
                    // Each first-level key is an event type, and each one is walked separately
                    // against the same parsed object.
                    Iterator iter = obj.keys();

                    while (iter.hasNext()) {

                        String keyNameAt00 = iter.next().toString();
                        VerificAuditoriaCity(keyNameAt00, obj);

                    }


                } catch (Exception E) {

                    E.printStackTrace();

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(Admin_public_eventos.this);
        rQueue.add(request);
    }




    /**
     * The category parameter receives the first-level key; every second-level key under it is
     * treated as a city and handed on with the same parsed object.
     */
    public void VerificAuditoriaCity(final String category, final JSONObject obj) {
        try {

            Iterator iter_0 = obj.getJSONObject(category).keys();
            while (iter_0.hasNext()) {

                String key = iter_0.next().toString();

                VerificAuditoriaCat(category, key, obj);

            }


        } catch (Exception E1) {

            E1.printStackTrace();

        }
    }


    /**
     * Appends one element per entry found under category/city to all ten lists, then rebuilds the
     * adapter from everything gathered so far. For Aprovar {A:{X:{k1,k2}, Y:{k3}}}, the call for
     * A/X adds k1 and k2 and shows two rows, and the call for A/Y adds k3 and shows three rows, so
     * row 2 maps to k3 with city Y and first key A.
     */
    public void VerificAuditoriaCat(final String category, final String city, final JSONObject obj)  {
        try {
            Iterator iter_0 = obj.getJSONObject(category).getJSONObject(city).keys();
            while (iter_0.hasNext()) {
  String   key = iter_0.next().toString();
  // getString throws if a field is missing; the exception leaves this loop, so the failing entry
  // and any later entries in this city are skipped.
  String   nome = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Nome").toString();
  String   data = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Data").toString();
  String   flyer = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Flyer").toString();
  String   username = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Username").toString();
  String   largada = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Largada").toString();
  String   organizador = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Organizador").toString();
  String   informacoes = obj.getJSONObject(category).getJSONObject(city).getJSONObject(key).getString("Informacoes").toString();





                // Appending happens only after all seven reads succeed, which keeps the ten lists
                // the same length and aligned by index.
                HASHER.add(key);
                NomeE.add(nome);
                 CidadeE.add(city);
                 DataE.add(data);
                 FlyerE.add(flyer);
                 CategoriaE.add(category);
                CELULARES.add(username);
                LARGADA00.add(largada);
                ORGANIZADOR00.add(organizador);
                INFORMACOES00.add(informacoes);



            }


        } catch (Exception E2) {

            E2.printStackTrace();

        }


        // The lists are never cleared, so each later city call passes arrays that include every
        // entry gathered so far.
        HASH1 = HASHER.toArray(new String[HASHER.size()]);

        CEL = CELULARES.toArray(new String[CELULARES.size()]);

        NOME = NomeE.toArray(new String[NomeE.size()]);

        CIDADE = CidadeE.toArray(new String[CidadeE.size()]);

        DATA = DataE.toArray(new String[DataE.size()]);

        FLYER = FlyerE.toArray(new String[FlyerE.size()]);

        CATEGORIA = CategoriaE.toArray(new String[CategoriaE.size()]);



        // The adapter receives only seven of the lists; the start, organizer and info lists are
        // read only on row click.
        if (HASHER.size() > 0) {

            FeedEventosSolicitados newAdapter = new FeedEventosSolicitados(Admin_public_eventos.this, HASH1, NOME, CIDADE, DATA, FLYER, CATEGORIA,CEL);
            pendentes.setAdapter(newAdapter);
            admin.setVisibility(View.VISIBLE);

        } else {

            // With no pending entries, the admin layout that holds the list is hidden.
            admin.setVisibility(View.GONE);


        }


    }








    /**
     * Returns true when write storage access is already granted; otherwise it starts a request and
     * returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission1() {
        int result = ContextCompat.checkSelfPermission(Admin_public_eventos.this, WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {


            return true;

        } else {

            requestPermission();
            return false;

        }

    }

    /**
     * Same as checkPermission1, but for read storage access and its own request code.
     */
    private boolean checkPermission2() {
        int result = ContextCompat.checkSelfPermission(Admin_public_eventos.this, READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {


            return true;

        } else {

            requestPermission2();
            return false;

        }

    }

    private void requestPermission() {

        // When Android says a rationale should be shown, only the toast appears and no request is
        // made in that call.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(Admin_public_eventos.this, "A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {

            // The request code lets onRequestPermissionsResult tell this request apart from the
            // read request.
            ActivityCompat.requestPermissions(Admin_public_eventos.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        }
    }

    private void requestPermission2() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {

            Toast.makeText(Admin_public_eventos.this, "A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(Admin_public_eventos.this, new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE2);

        }
    }


    /**
     * Both cases only show a toast; neither retries an upload or reopens the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(Admin_public_eventos.this, "permission Granted ok", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Admin_public_eventos.this, "permission danied", Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_CODE2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(Admin_public_eventos.this, "permission Granted ok", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Admin_public_eventos.this, "permission danied", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


    /**
     * Compresses the bitmap to JPEG at full quality, saves it in the MediaStore image collection
     * with the title Title, and returns the content Uri parsed from the path that insertImage
     * returns.
     */
    private Uri getImageUri(com.firebase.client.core.Context applicationContext, Bitmap imageBitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(
                getContentResolver(),
                imageBitmap,
                "Title",
                null);
        return Uri.parse(path);
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code does nothing.
        if (requestCode == GALLEY_INTENT && resultCode == RESULT_OK) {

            // The progress dialog is created once and reused for later uploads.
            if (mprogressdialog == null) {
                mprogressdialog = new ProgressDialog(this);
            }
            mprogressdialog.setMessage("Aguarde, fazendo Uploading...");
            mprogressdialog.show();

            Bitmap bitmap = null;

            try {
                // Decodes the whole chosen image into memory; if it cannot be read, the dialog is
                // closed and nothing is uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(
                        this.getContentResolver(), data.getData());


            } catch (IOException e) {

                e.printStackTrace();
                mprogressdialog.dismiss();
                Toast.makeText(Admin_public_eventos.this, "Nao foi possivel carregar imagem", Toast.LENGTH_LONG).show();
                return;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap != null) {
                // Re-encodes at JPEG quality 60 to shrink the upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            byte[] bytes = out.toByteArray();

            categoria = Categoria.getSelectedItem().toString();
            cidade = Cidade.getSelectedItem().toString();
            // Uses the currently selected category and city, so the file name is a fresh push id
            // and the folder follows the Categoria spinner at the moment of the pick.
            key = referenceEventos.child("corrida_rua").child(cidade).child(categoria).push().getKey();

            StorageReference filepath = mStorage.child("Eventos/Flyers/" + categoria + "/" + key + ".jpg");

            UploadTask uploadTask = filepath.putBytes(bytes);
            data.getData();

            uploadTask
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                            // Percentage of bytes sent so far; for example, 300 of 1200 bytes
                            // gives 100.0 × 300 / 1200 = 25.0, shown as 25.0% concluido.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                    .getTotalByteCount();
                            mprogressdialog.setMessage("Aguarde, fazendo Uploading..." + (float) progress + "% concluido");
                            mprogressdialog.show();
                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(Admin_public_eventos.this, "Ocorreu um erro no envio",
                                    Toast.LENGTH_LONG).show();
                            mprogressdialog.dismiss();
                            //if the upload is not successfull
                            //hiding the progress dialog
                            //and displaying error message

                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            Toast.makeText(Admin_public_eventos.this, "Imagem enviada com sucesso",
                                    Toast.LENGTH_LONG).show();
                            mprogressdialog.dismiss();
                            // The download URL is fetched in a second asynchronous step after the
                            // success toast, so flyer changes only when that call returns;
                            // publishing before then sends the previous flyer value.
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    flyer = uri.toString();
                                }
                            });

                        }
                    });

        }

    }


    /**
     * Replaces the default back action: only the Descartar button leaves the screen, and Manter
     * just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(Admin_public_eventos.this)
                .setTitle("Finalizar publicação ")
                .setMessage("Deseja sair e descartar publicação?")
                .setPositiveButton("Descartar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens activity_00 and finishes this screen, dropping the form and any
                        // uploaded flyer URL that was not yet published.
                        startActivity(new Intent(Admin_public_eventos.this, activity_00.class));
                        finish();

                    }
                })
                .setNeutralButton("Manter", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
}
