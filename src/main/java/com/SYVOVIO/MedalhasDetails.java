/*
 * Shows the images of one Medalhas folder as a grid and lets the owner of the profile add and
 * remove them. LoadImages reads users/<chatWith>/Medalhas/<PastaMedalhas>/Imagens over REST, and
 * doOnSuccessMedals fills the parallel lists Fotomedalha (image addresses) and Hash (node keys),
 * whose indices match grid positions. An upload goes from the gallery through Firebase Storage
 * into a new key under Imagens, then reloads the grid and refreshes Quant. A deletion uses the key
 * chosen by a long press. chatWith, username and PastaMedalhas come from static UserDetails
 * fields.
 */
package com.SYVOVIO;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalhasDetails extends AppCompatActivity {

    /**
     * These request codes let onRequestPermissionsResult and onActivityResult tell their callbacks
     * apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PERMISSION_REQUEST_CODE2 = 20;
    private static final int GALLEY_INTENT = 2;
    private ProgressDialog mprogressdialog;
    private TextView adicionar;
    private ImageView close,delet;
    private ImageView voltar;
    private GridView listaimagens;
    /**
     * Array snapshots of the two lists, handed to the grid adapter.
     */
    private String[] medalhas1;
    private String[] HASH1;
    /**
     * timeStamp names an upload in both Storage and the database. Haclick is the Imagens key
     * chosen by the last long press, and the delete button uses it.
     */
    private String timeStamp,Haclick,foto_url;
    private String downloadImage;
    /**
     * Parallel lists: entry i of Fotomedalha is the image address stored under the key
     * Hash.get(i). doOnSuccessMedals appends to both, so both must be cleared together before a
     * reload.
     */
    private ArrayList<String> Fotomedalha = new ArrayList<String>();
    private ArrayList<String> Hash = new ArrayList<String>();

    private Context thisContext =this;
    private RelativeLayout deleter;
    long lastClickTime = 0;
    private static final long DOUBLE_CLICK_TIME_DELTA = 500;

    private StorageReference mStorage;
    /**
     * A com.firebase.client reference rooted at users, used for writing, counting and removal. The
     * grid itself is read through the REST endpoint.
     */
    Firebase referenceMain2;
    DatabaseReference mDataRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medalhas_imagens_details);
        voltar=(ImageView)findViewById(R.id.imageView37);
        adicionar=(TextView)findViewById(R.id.textView118);

        listaimagens=(GridView)findViewById(R.id.imagemedals);
        deleter=(RelativeLayout)findViewById(R.id.deleter);
        delet=(ImageView)findViewById(R.id.imageView40);
        close=(ImageView)findViewById(R.id.imageView41);


        // The com.firebase.client library needs the Android context set before any Firebase
        // reference is built.
        Firebase.setAndroidContext(this);
        referenceMain2 = new Firebase(UserDetails.Firebase_URL + "/users");

        mprogressdialog=new ProgressDialog(this);
        mStorage= FirebaseStorage.getInstance().getReference();

        mDataRef = FirebaseDatabase.getInstance().getReference("users").child("" + UserDetails.username.toString());

        // Asks for write access to external storage at startup. The return value is ignored, and
        // the outcome arrives in onRequestPermissionsResult.
        checkPermission1(); //exigi permição de acesso aos arquivos

        adicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back in onActivityResult under GALLEY_INTENT.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLEY_INTENT);
            }
        });


        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Adding is offered only when chatWith equals the signed-in username.
        if(!UserDetails.chatWith.equals(UserDetails.username)) {
            adicionar.setVisibility(View.GONE);
        }

        listaimagens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Grid position i indexes Fotomedalha directly, which relies on the list having
                // the same order as the adapter's arrays. open_image receives the address through
                // UserDetails.LinkFoto.
                UserDetails.LinkFoto=Fotomedalha.get(i);


                startActivity(new Intent(MedalhasDetails.this, open_image.class));

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleter.setVisibility(View.GONE);
            }
        });

        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the Storage file first and removes the database node only after that
                // succeeds. The file name equals the Imagens key because each upload uses
                // timeStamp for both.
                mStorage.child("Photos/Medalhas/"+UserDetails.username+"/"+Haclick+".jpg").delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        referenceMain2 .child(UserDetails.username).child("Medalhas").child(UserDetails.PastaMedalhas).child("Imagens").child(Haclick).removeValue();

                        Toast.makeText(MedalhasDetails.this,"Removido com sucesso!",Toast.LENGTH_LONG).show();
                        // Reopening this activity and finishing the current one rebuilds the grid
                        // from the database without the removed key.
                        startActivity(new Intent(MedalhasDetails.this,MedalhasDetails.class));

                        finish();
                    }
                });
            }
        });

        listaimagens.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For the owner, returning true consumes the long press and shows the delete
                // panel. For anyone else, false leaves the gesture unhandled.
                if(UserDetails.chatWith.equals(UserDetails.username)) {
                    Haclick = Hash.get(i);
                    foto_url = Fotomedalha.get(i);
                    deleter.setVisibility(View.VISIBLE);
                    return true;
                }

                return false;
            }
        });

        LoadImages();

    }
    /**
     * Counts the children under Imagens once and stores the count as a string in the sibling Quant
     * node; three images give "3". It runs after an upload's database write completes, so the new
     * image is included in the count.
     */
    public void quanter() {
        referenceMain2.child(UserDetails.username).child("Medalhas").child(UserDetails.PastaMedalhas).child("Imagens").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot path2) {
                String c=""+path2.getChildrenCount();


                referenceMain2.child(UserDetails.username).child("Medalhas").child(UserDetails.PastaMedalhas).child("Quant").setValue(c);


            }

            public void onCancelled(FirebaseError fireErr) {

            }
        });


    }
    public void LoadImages() {
        // The + in chatWith is sent as %2B and other non-alphanumerics are removed. For a username
        // such as +5511987654321, as Login produces, this reaches the same node that
        // referenceMain2.child(username) writes to.
        String url22 = UserDetails.Firebase_URL + "/users/%2B" +(UserDetails.chatWith.replaceAll("[^a-zA-Z0-9]","")) + "/Medalhas/"+UserDetails.PastaMedalhas+"/Imagens.json";


        StringRequest request = new StringRequest(Request.Method.GET, url22, new Response.Listener<String>() {
            public void onResponse(String s) {



                try {
                    String s2 = s.toString();

                    // The endpoint answers null when the folder has no images, and in that case
                    // the lists and grid are left as they are.
                    if (!s2.equals("null")) {
                        JSONObject obj = new JSONObject();
                        obj=new JSONObject(s2);
                        doOnSuccessMedals(obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        });
        RequestQueue rQueue = UserDetails.rQueue(this);
        rQueue.add(request);
    }
    public void doOnSuccessMedals(JSONObject snapshot) {


        try {

            // Each key is an Imagens entry key and each value is its image address. Adding both in
            // the same step keeps Fotomedalha and Hash aligned by index.
            Iterator<String> iterator = snapshot.keys();
            while (iterator.hasNext()) {

                String key = iterator.next();
                String Med = snapshot.getString(key).toString();
                Fotomedalha.add(Med);
                Hash.add(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



        medalhas1 = Fotomedalha.toArray(new String[Fotomedalha.size()]);
        HASH1= Hash.toArray(new String[Hash.size()]);

        // An adapter is set only when at least one entry was read.
        if(Hash.size()>0) {
            Feed_medalhas_outras_fotos arra = new Feed_medalhas_outras_fotos(this, HASH1, medalhas1);
            listaimagens.setAdapter(arra);
        }

    }
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled pick, is ignored.
        if(requestCode == GALLEY_INTENT && resultCode== RESULT_OK) {

            mprogressdialog.setMessage("Aguarde, fazendo Uploading...");
            mprogressdialog.show();


            Bitmap b = null;
            try {
                // If the picked image cannot be decoded, the method closes the dialog, shows a
                // toast and returns before any upload.
                b = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                mprogressdialog.dismiss();
                Toast.makeText(MedalhasDetails.this, "Nao foi possivel carregar imagem", Toast.LENGTH_LONG).show();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();


            if (b != null) {
                // The bitmap is recompressed as JPEG at quality 60, and these bytes are uploaded
                // instead of the original file.
                b.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            }

            byte[] fileInBytes = baos.toByteArray();
            // A stamp with one-second resolution in yyyyMMdd_HHmmss form serves as both the
            // Storage file name and the Imagens key. It is kept in a field because the
            // asynchronous success callback below reads it.
            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


            UploadTask uploadTask = mStorage.child("Photos/Medalhas/"+UserDetails.username+"/"+timeStamp+".jpg").putBytes(fileInBytes);
            data.getData();

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent: 30000 of 120000 bytes gives 25.0, which the dialog
                    // shows as 25.0%.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    mprogressdialog.setMessage("Aguarde, fazendo Uploading..." + ((float)progress) + "% concluido");
                    mprogressdialog.show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(MedalhasDetails.this, "Ocorreu um erro no envio", Toast.LENGTH_LONG).show();
                    mprogressdialog.dismiss();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(MedalhasDetails.this, "Imagem enviada com sucesso", Toast.LENGTH_LONG).show();
                    mprogressdialog.dismiss();

                    // The download address is a separate asynchronous request, made only after the
                    // upload finishes.
                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();

                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            downloadImage= String.valueOf(downloadUrl);

                            // Stores the address under
                            // users/<username>/Medalhas/<PastaMedalhas>/Imagens/<timeStamp>, the
                            // same key the delete handler uses later.
                            referenceMain2.child(UserDetails.username).child("Medalhas").child(""+UserDetails.PastaMedalhas).child("Imagens").child(timeStamp).setValue(""+ downloadImage, new Firebase.CompletionListener() {
                                @Override
                                public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                    // Both lists must be cleared before LoadImages because
                                    // doOnSuccessMedals appends to them; otherwise every earlier
                                    // image would appear twice. quanter then refreshes Quant.
                                    listaimagens.removeAllViewsInLayout();
                                    Fotomedalha.clear();
                                    Hash.clear();
                                    LoadImages();
                                    quanter();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(MedalhasDetails.this, "Ocorreu um erro no envio", Toast.LENGTH_LONG).show();
                        }
                    });



                }
            });




        }
    }

    //permições read e write
    private boolean checkPermission1() {

        // Returns true when write access is already granted. Otherwise it starts the request and
        // returns false, and the actual outcome reaches onRequestPermissionsResult later.
        int result = ContextCompat.checkSelfPermission(MedalhasDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission();
            return false;
        }
    }

    /**
     * Follows the same pattern as checkPermission1 for read access, using
     * PERMISSION_REQUEST_CODE2.
     */
    private boolean checkPermission2() {

        int result = ContextCompat.checkSelfPermission(MedalhasDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission2();
            return false;
        }
    }

    private void requestPermission() {

        // When the system says a rationale should be shown, only the explanatory toast appears and
        // no request is made in that call.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(MedalhasDetails.this, "A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(MedalhasDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    private void requestPermission2() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(MedalhasDetails.this, "A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(MedalhasDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // An empty grantResults, as when the request is interrupted, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MedalhasDetails.this, "permission ok", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(MedalhasDetails.this, "permission negada", Toast.LENGTH_LONG).show();
                }
                break;

            case PERMISSION_REQUEST_CODE2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MedalhasDetails.this, "permission ok", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(MedalhasDetails.this, "permission negada", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }



}
