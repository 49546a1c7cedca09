/*
 * Shows the signed-in user's name and profile photo from the realtime database node
 * users/<username> and keeps both updated through a live listener. Tapping the photo opens the
 * gallery, and the chosen image is decoded, compressed to JPEG and uploaded to Firebase Storage.
 * After the upload, its download URL is written back to the user's Photo field, which triggers the
 * listener and refreshes the picture. Storage permissions are requested when the activity is
 * created, and the listener is removed in onDestroy.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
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

public class Profile extends AppCompatActivity {
    Firebase referenceMain2;
    private ValueEventListener perfilListener;
    private StorageReference mStorage;
    private ImageView back;
    private ProgressDialog mprogressdialog;
    private Button endereço;
    private Button contato;
    private Button anuncio;
    private Button categoria;
    DatabaseReference  mDataRef;
    private Button dados;
    /**
     * Request code sent with the gallery intent; onActivityResult checks it to recognise the
     * picked image.
     */
    final private static int GALLEY_INTENT =2;
    private TextView nome;
    private CircleImageView perfilimage;
    /**
     * The two request codes let onRequestPermissionsResult tell the write-permission answer from
     * the read-permission answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PERMISSION_REQUEST_CODE2 = 20;
    private Activity context2 = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        back=(ImageView) findViewById(R.id.imageView16);
        perfilimage= (CircleImageView) findViewById(R.id.circleImageViewprofile);
        nome= (TextView) findViewById(R.id.textView38);
        dados= (Button) findViewById(R.id.button30);

        // The legacy Firebase client needs its Android context set before any Firebase reference,
        // such as referenceMain2, is created.
        Firebase.setAndroidContext(this);
        mStorage= FirebaseStorage.getInstance().getReference();
        mDataRef= FirebaseDatabase.getInstance().getReference("users").child(UserDetails.username.toString()+"");;
        // This legacy-client reference is used for reading the profile, writing the new Photo URL
        // and removing the listener, so all three act on the same users/<username> path.
        referenceMain2 = new Firebase(UserDetails.Firebase_URL + "/users");
        mprogressdialog =new ProgressDialog(this);
        // Each check starts a request only if its permission is not already granted, and the
        // answer arrives later in onRequestPermissionsResult.
        checkPermission1();
        checkPermission2();



        //dadosperfil
        Firebase cNotify = referenceMain2.child(UserDetails.username);
        // The listener is kept so that onDestroy can remove it. It fires once with the current
        // data and again on every change under the user's node.
        perfilListener = cNotify.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                // Both the Nome and Photo children must exist, because toString() is called
                // directly on their values.
                String Nome = snapshot.child("Nome").getValue().toString();
                String Foto = snapshot.child("Photo").getValue().toString();

                // An empty name leaves the text view with whatever the layout set.
                if(!Nome.equals("")){
                    nome.setText(Nome);
                }
                // The literal "photo" marks a user without an uploaded picture; any other value is
                // loaded as an image URL and cropped to fill the circular view.
                if(!Foto.equals("photo")){
                   Picasso.get().load(Foto).fit().centerCrop().into(perfilimage);

                }
            }

            // On cancellation the screen keeps the last values it showed.
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


        // This button only closes the activity and returns to the previous screen.
        dados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        perfilimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galley_intent =new Intent(Intent.ACTION_PICK);
                galley_intent.setType("image/*");
                startActivityForResult(galley_intent,GALLEY_INTENT);

            }
        });
    }
    //codigo para permissao
    private boolean checkPermission1(){
        int result = ContextCompat.checkSelfPermission(this,WRITE_EXTERNAL_STORAGE);
        if(result == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            requestPermission();
            return false;
        }

    }
    private boolean checkPermission2(){
        int result = ContextCompat.checkSelfPermission(this,READ_EXTERNAL_STORAGE);
        if(result == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            requestPermission2();
            return false;
        }
    }
    private void requestPermission(){
        // If the system says a rationale should be shown, typically after an earlier refusal, only
        // the explanatory toast appears and no new request is made on this pass.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(this,"A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.",Toast.LENGTH_LONG).show();

        }else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }
    private void requestPermission2(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,READ_EXTERNAL_STORAGE)){
            Toast.makeText(this,"A permissão de armazenamento externo nos permite trazer imagens da galeria. Por favor, habilite essa permissão nas configurações do aplicativo.",Toast.LENGTH_LONG).show();

        }else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE2);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Both cases behave the same. An empty grantResults array, which occurs when a request is
        // interrupted, counts as denied.
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"permission Granted ok",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this,"permission danied",Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_CODE2:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"permission Granted ok",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this,"permission danied",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Cancelled picks and other request codes fall through without any upload.
         if(requestCode==GALLEY_INTENT && resultCode==RESULT_OK){
            mprogressdialog.setMessage("Aguarde, fazendo Uploading...");
            mprogressdialog.show();

             // envio da imagem
             Bitmap bitmap = null;
        try {
            // getBitmap decodes the whole image at its original size into memory.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If decoding fails, the dialog is closed and no upload starts.
        if (bitmap == null) {
            Toast.makeText(Profile.this, "Não foi possível ler a imagem", Toast.LENGTH_LONG).show();
            mprogressdialog.dismiss();
            return;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        if (bitmap != null) {
            // Quality 60 of 100 trades image detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
        }

        byte[] byteArray = outputStream.toByteArray();

        // The file name depends only on the username, so each new upload overwrites that user's
        // previous profile photo.
        StorageReference filepath = mStorage.child("Photos").child("Perfil").child(UserDetails.username+".jpg");

        UploadTask uploadTask=filepath.putBytes(byteArray); data.getData();


             uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                 @Override
                 public void onProgress(UploadTask.TaskSnapshot snapshot) {
                     // Example: 30,000 of 120,000 bytes gives 25.0, shown as "25.0% concluido".
                     double prog = (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                     mprogressdialog.setMessage("Aguarde, fazendo Uploading..."+((float) prog) + "% concluido");
                     mprogressdialog.show();

                 }
             }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(Profile.this, "Ocorreu um erro no envio", Toast.LENGTH_LONG).show();
                mprogressdialog.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(Profile.this, "Imagem enviada com sucesso", Toast.LENGTH_LONG).show();

                mprogressdialog.dismiss();

                // the download URL is only available once its task completes
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Writing Photo fires perfilListener, which loads the new URL into
                        // perfilimage; the URL is also cached in UserDetails.Myfoto for other
                        // screens.
                        String fotolod =uri.toString();
                        Firebase UserDetail= referenceMain2.child(UserDetails.username);
                        UserDetail.child("Photo").setValue(""+fotolod);
                        UserDetails.Myfoto=fotolod;
                    }
                });

            }
        });


    }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed from the same path it was added on, so database changes no
        // longer reach the views of a destroyed activity.
        referenceMain2.child(UserDetails.username).removeEventListener(perfilListener);
        super.onDestroy();
    }

}
