package com.SYVOVIO;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.SYVOVIO.goose.Article;
import com.SYVOVIO.goose.Configuration;
import com.SYVOVIO.goose.ContentExtractor;
import com.SYVOVIO.goose.network.GooseDownloader;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Chat extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    public static final int RequestPermissionCode =1;
    private static final String URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
    private static final Pattern PATTERN_URL = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);
    private static final int DETAILS_MAX_LENGTH = 100;
    LinearLayout layout;
    RelativeLayout layout_2;
    ImageView sendButton,delete,emoj,Mic,Copy;
    EmojiconEditText messageArea;
    ScrollView scrollView;
    Firebase reference1,reference2,reference3,reference5,referenceUser,referenceConversaWith,referenceConversasUser;
    Firebase statusRef; // os ouvintes são removidos em onDestroy
    ValueEventListener statusListener;
    ChildEventListener mensagensListener;
    TextView user,name,starsq;
    ImageView pessoa,foto,Cam,retornar,banco,star,clips,GetImage,GetAudio,getlocalizacao,alerta,CloseimageView59;
    ImageView closecopydel;
    private ImageView mImageViewCam;
    RelativeLayout CopyDel,ImageDrawCam,anexos;
    Boolean emojicons_OnOff =false;
    private Activity context;
    Random random;
    String Iframe,AudioSavePathInDevice;
    ArrayList<String> mensagensAllsHours=new ArrayList<>();
    ArrayList<String> mensagensAll=new ArrayList<>();
    /**
     * Both file names are fixed when the activity object is built, so UserDetails.chatWith and
     * username must be set before it starts.
     */
    private  String file="Db_"+UserDetails.chatWith +".json"; //nome do meu arquivo
    private  String fileList="conversas"+UserDetails.username+".json";
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    Uri SendImage;
    byte[] dataCam=null;
    private boolean longClick=false;
    private int cases=0;
    WebView  videoplay;
    String SaveConversa,Erase,audio,datahoras,SaveConversa2,Savedatamsg;
    Spinner chatItem;
    private int maxmsg=0,numberlist;
    LinearLayout emojiItens;
    FrameLayout emojicons;
    ListView listdel;
    String json,load;
    Map map2;
    JSONObject  All;
    MediaRecorder mediaRecorder ;
    MediaPlayer mediaPlayer,mediaPlayer2;
    private StorageReference mStorage;
    Uri uri;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    static final int REQUEST_TAKE_PHOTO = 1;
    private static final int CAMERA_REQUEST = 1;
    private static final int READ_REQUEST_CODE = 2;
    private static final int READ_REQUEST_AUDIO_CODE = 3 ;
    String mCurrentPhotoPath;

    private Bitmap mImageBitmap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        layout = (LinearLayout) findViewById(R.id.layout1);
        layout_2 = (RelativeLayout)findViewById(R.id.layout2);
        CopyDel =(RelativeLayout)findViewById(R.id.CopyDel);
        sendButton = (ImageView)findViewById(R.id.sendButton);
        messageArea = (EmojiconEditText)findViewById(R.id.messageArea);
        emojiItens=(LinearLayout)findViewById(R.id.includarea);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        user = (TextView)findViewById(R.id.NameOnline);
        name = (TextView)findViewById(R.id.nameChat);

        name.setText(UserDetails.Withapelido);
        pessoa=(ImageView)findViewById(R.id.perfilchat);
        // "photo" and an empty string both mean there is no profile picture.
        if(!UserDetails.photoPerfils.equals("photo")&&!UserDetails.photoPerfils.equals("")){
            Picasso.get().load(UserDetails.photoPerfils).into(pessoa);
        }
        retornar=(ImageView)findViewById(R.id.returnChat);
        chatItem=(Spinner)findViewById(R.id.chatItens);
        delete =(ImageView)findViewById(R.id.delete);
        emoj=(ImageView)findViewById(R.id.emoj);
        emojicons=(FrameLayout)findViewById(R.id.emojicons);
        Mic=(ImageView)findViewById(R.id.imageView50);
        Copy=(ImageView)findViewById(R.id.imageView47);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mImageViewCam=(ImageView)findViewById(R.id.imageView58);
        Cam= (ImageView) findViewById(R.id.imageView20);
        mStorage=FirebaseStorage.getInstance().getReference();
        ImageDrawCam=(RelativeLayout)findViewById(R.id.ImageDrawCam);
        CloseimageView59=(ImageView)findViewById(R.id.imageView59);
        clips=(ImageView)findViewById(R.id.imageView60);
        anexos=(RelativeLayout)findViewById(R.id.anexos);
        GetImage=(ImageView)findViewById(R.id.imageView65);
        GetAudio=(ImageView)findViewById(R.id.imageView66);
        closecopydel=(ImageView)findViewById(R.id.imageView70);
        getlocalizacao=(ImageView)findViewById(R.id.imageView67) ;

// Formatador para exibição na tela
        DateFormat formatador2 =new SimpleDateFormat("dd/MM/yyyy");
// A String resultante vai estar no formato dd/MM/yyyy

        datahoras=formatador2 .format(new Date());
        checkPermission();


        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this ,R.array.ChatItem,android.R.layout.simple_spinner_item);
        chatItem.setAdapter(adapter);

        CopyDel.setVisibility(View.GONE);
        /**
         * Setando a feature do firebase para que o aplicativo toda por atualmente sincronizado com o servidor
         * Definindo a referência para os dois usuários que estão se mensageando :user1_user2
         * e para o caso reverso  :user2_user1
         * Referencia para usuarios;
         */
        Firebase.setAndroidContext(this);
        // child(): a "+" written in the URL itself would be read as a space
        reference1 = new Firebase(UserDetails.Firebase_URL + "/messages/").child(UserDetails.username + "_" + UserDetails.chatWith);
        reference2 = new Firebase(UserDetails.Firebase_URL + "/messages/").child(UserDetails.chatWith + "_" + UserDetails.username);
        referenceUser = new Firebase(UserDetails.Firebase_URL + "/users/");
        reference3 = referenceUser.child(UserDetails.chatWith);
        reference5 = referenceUser.child(UserDetails.username);
        referenceConversaWith=referenceUser.child(UserDetails.chatWith+"/"+"Mensagens/"+UserDetails.username);
        referenceConversasUser=referenceUser.child(UserDetails.username+"/"+"Conversas/"+UserDetails.chatWith);



        InputMethodManager imm = ( InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

        /***
         * carregando o layout a partir do arquivo de armazenamento do aplicativo
         */


        loadData();

        CloseimageView59.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDrawCam.setVisibility(View.GONE);
            }
        });

        closecopydel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyDel.setVisibility(View.GONE);
            }
        });


        //*******************
        //Delete Conversa COMPLETA
        //***************
        chatItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the whole conversation. It removes the external file, overwrites the
                // private file with the "-" marker, empties the screen and removes this user's
                // server copy. The partner's copy under reference2 stays.
                if(chatItem.getSelectedItem().toString().equals("Apagar tudo")){
                    File sdCard = Environment.getExternalStorageDirectory();
                    String className = sdCard.toString();
//pasta de acesso:
                    File dir = new File(className);
                    dir.mkdirs();
// arquivo da conversa
                    File file1 = new File(dir, file);
// caso ja exista, deletar
                    if(file1.exists()){
                        file1.delete();
                    }
                    try {
                        // Going back to the first item lets Apagar tudo be chosen again, because
                        // onItemSelected fires only when the selection changes.
                        chatItem.setSelection(0);
                        numberlist=0;
                        json = "";
                        All= new JSONObject();
                        FileOutputStream fos = openFileOutput(file, Context.MODE_WORLD_READABLE);
                        // "-" is the marker that save1 and save2 treat as cleared history.
                        fos.write("-".getBytes());
                        fos.close();

                        layout.removeAllViews();
                        CopyDel.setVisibility(View.GONE);
                        reference1.removeValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

  statusRef = referenceUser.child(UserDetails.chatWith).child("Status");
  statusListener = statusRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing Status is shown as Offline. While in a chat the partner's Status holds
                // a user name, so any value other than Offline counts as online.
                String chatWithAgora = snapshot.getValue() == null ? "Offline" : snapshot.getValue().toString();

                /*se online, show online*/
                if(!chatWithAgora.equals("Offline")){
                    user.setText(" Online: ");
                    user.setTextColor(Color.BLUE);
                }else{
                    user.setText(" Offline: ");
                    user.setTextColor(Color.RED);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                user.setText(" Offline: ");
                user.setTextColor(Color.RED);
            }

        });

        Cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uri=null;
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePicture, CAMERA_REQUEST);
            }
        });


        clips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anexos.setVisibility(View.VISIBLE);
            }
        });

        GetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uri = null;
                viewImageUP();
                anexos.setVisibility(View.INVISIBLE);

            }
        });

        GetAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAudioUP();
                anexos.setVisibility(View.INVISIBLE);

            }
        });

        getlocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        retornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedata();
                finish();

            }
        });

        // With no chat partner there is nowhere to send, so the button is hidden.
        if(UserDetails.chatWith.equals("")){
            sendButton.setVisibility(View.INVISIBLE);
        }else{
            sendButton.setVisibility(View.VISIBLE);
        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = messageArea.getText().toString();


                /***
                 * voltando a exibição normal do emojicom para o campo de mensagem
                 */
                ViewGroup.LayoutParams lp = emojiItens.getLayoutParams();
                // 70 is the collapsed height of the emoji area, and 400 is the open height set by
                // the emoji button.
                lp.height=70;
                emojiItens.setLayoutParams(lp);
                emojicons_OnOff=false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

                // Empty text is not sent, but a pending image below is still sent on the same tap.
                if(!messageText.equals("")){
// Formatador para exibição na tela
                    DateFormat formatador2 =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String datastring=formatador2 .format(new Date());

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("message", messageText);
                    map.put("User", UserDetails.username);
                    map.put("Photo",UserDetails.Myfoto);
                    map.put("data",datastring);
                    map.put("Status", "0");
                    // Each message is written twice. reference1 is the sender's copy and
                    // reference2 the partner's, and each user listens only to their own path.
                    reference1.push().setValue(map);
                    reference2.push().setValue(map);
                    SaveConversa2 =mCurrentPhotoPath;
                    Savedatamsg=datastring;
                    //salvando no BD
                    referenceUser.child(UserDetails.chatWith).child("Conversas").child(UserDetails.username).child("Nome").setValue(UserDetails.Myapelido);
                    referenceUser.child(UserDetails.chatWith).child("Conversas").child(UserDetails.username).child("Photo").setValue(UserDetails.Myfoto);
                    referenceUser.child(UserDetails.chatWith).child("Conversas").child(UserDetails.username).child("Mensagem").setValue(messageText);
                    referenceUser.child(UserDetails.chatWith).child("Conversas").child(UserDetails.username).child("data").setValue(datastring);
                    referenceUser.child(UserDetails.chatWith).child("Conversas").child(UserDetails.username).child("Status").setValue("0");
                    // salvando para mim
                    referenceUser.child(UserDetails.username).child("Conversas").child(UserDetails.chatWith).child("Nome").setValue(UserDetails.Withapelido);
                    referenceUser.child(UserDetails.username).child("Conversas").child(UserDetails.chatWith).child("Photo").setValue(UserDetails.photoPerfils);
                    referenceUser.child(UserDetails.username).child("Conversas").child(UserDetails.chatWith).child("Mensagem").setValue(messageText);
                    referenceUser.child(UserDetails.username).child("Conversas").child(UserDetails.chatWith).child("data").setValue(datastring);
                    referenceUser.child(UserDetails.username).child("Conversas").child(UserDetails.chatWith).child("Status").setValue("0");

                    messageArea.setText("");
                }

                // cases is 1 after a camera shot and 2 after a gallery image. Case 3, a picked
                // audio file, is not sent here. It is reset first so a second tap does not send
                // the same image again.
                if(cases>0&&cases<=2){

                    cases=0;

                    // convertendo o bitmap em bytes
                    mImageViewCam.setDrawingCacheEnabled(true);
                    mImageViewCam.buildDrawingCache();
                    // The image sent is the bitmap that onActivityResult stored in
                    // UserDetails.imageUri.
                    Bitmap bitmap = UserDetails.imageUri;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) ;
                    dataCam = stream.toByteArray();


                    String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // yyy still prints the whole year, so the folder name has eight digits.
                    String dataFolder=new SimpleDateFormat("yyyMMdd").format(new Date());

                    // The local copy and the uploaded object share this file name.
                    final String  NameFileImg="IMG_"+UserDetails.username+"_"+timeStamp+"_"+".png";
                    String photosFire="AutoChat_Resources/Sends/Imagens/"+dataFolder+"/"+UserDetails.username;
                    UploadTask uploadTask = mStorage.child(photosFire).child(NameFileImg).putBytes(dataCam);
                    String photofire=photosFire+"/"+NameFileImg;

                    File sdCard = Environment.getExternalStorageDirectory();
                    String path = sdCard.getAbsolutePath();
                    File pathSave=new File(path+"/AutoChat/saved_imagens/");
                    pathSave.mkdirs();
                    // cria o arquivo da imagem
                    File file1 = new File(pathSave,NameFileImg);
                    // caso ja exista, deletar
                    if(file1.exists()){
                        file1.delete();
                    }

                    // salvando no dispositivo
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file1);
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();


                        //salvando dados

                        String photofire2="/AutoChat/saved_imagens/"+NameFileImg;
                        // Formatador para exibição na tela
                         String datastring2=new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date());

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("message", photofire2);
                        map.put("User", UserDetails.username);
                        map.put("Photo",UserDetails.Myfoto);
                        map.put("data",datastring2);
                        map.put("Status", "0");
                        reference1.push().setValue(map);
                        SaveConversa2 =photofire2;
                        Savedatamsg=datastring2;
                        referenceConversaWith.child("Nome").setValue(UserDetails.Myapelido);
                        referenceConversaWith.child("Photo").setValue(UserDetails.Myfoto);
                        referenceConversaWith.child("Mensagem").setValue(photofire2);
                        referenceConversaWith.child("data").setValue(datastring2);
                         referenceConversaWith.child("Status").setValue("0");

                        // The partner's copy points at the uploaded object instead, which the
                        // partner can fetch from Storage.
                        Map<String, String> map2 = new HashMap<String, String>();
                        map2.put("message", photofire);
                        map2.put("User", UserDetails.username);
                        map2.put("Photo",UserDetails.Myfoto);
                        map2.put("data",datastring2);
                        map2.put("Status", "0");
                         //salvando no BD
                         reference2.push().setValue(map2);
                         referenceConversasUser.child("Nome").setValue(UserDetails.Withapelido);
                        referenceConversasUser.child("Photo").setValue(UserDetails.photoPerfils);
                         referenceConversasUser.child("Mensagem").setValue(messageText);
                         referenceConversasUser.child("data").setValue(datastring2);
                         referenceConversasUser.child("Status").setValue("0");

                        scrollView.fullScroll(scrollView.FOCUS_DOWN);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(getApplicationContext(), "Falha no envio! " , Toast.LENGTH_LONG).show();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            taskSnapshot.getUploadSessionUri();

                            ImageDrawCam.setVisibility(View.GONE);


                        }
                    });
                }

                if(!reference3.child("Status").toString().equals(""+UserDetails.username)){
                    referenceUser.child(UserDetails.chatWith).child("AlertaChat").child(UserDetails.username).setValue(messageText);
                }

            }
        });

        mensagensListener = reference1.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Firebase calls this once for every child already present when the listener is
                // attached, then once for each new child. The screen therefore also shows what is
                // still on the server, not only what is in the file.
                final String key = dataSnapshot.getKey().toString();
                String message = dataSnapshot.child("message").getValue().toString();
                String userName = dataSnapshot.child("User").getValue().toString();
                String data = dataSnapshot.child("data").getValue().toString();

                // data e hora de leitura da mensagem
                DateFormat formatador4 =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String Status=formatador4 .format(new Date());

                // The read time is written only to this user's copy. Changing a child does not
                // call onChildAdded again, so this does not loop.
                reference1.child(key).child("Status").setValue(Status);

                if (userName.equals(UserDetails.username)) {
                    addMessageBox(message, 1,key,data);
                } else {
                    addMessageBox(message, 2,key,data);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        Mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CreateRandomAudioFileName needs random, so it is created before the start branch
                // can run.
                random = new Random();
                // A non-null recorder means a recording is in progress, so this tap stops and
                // sends it. Otherwise the tap starts a new recording.
                if(mediaRecorder!=null){
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder=null;
                    Savedatamsg=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

                    if(!AudioSavePathInDevice.equals("")){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("message", AudioSavePathInDevice);
                        map.put("User", UserDetails.username);
                        map.put("data",Savedatamsg);
                        map.put("Status", "Lida");
                        reference1.push().setValue(map);
                        String audioFire = "AutoChat_Resources/Sends/Audios/" + new File(AudioSavePathInDevice).getName(); // o outro ouve a cópia enviada
                        mStorage.child(audioFire).putFile(Uri.fromFile(new File(AudioSavePathInDevice)));
                        map.put("message", audioFire);
                        reference2.push().setValue(map);
                        messageArea.setText("");
                    }

                    if(!reference3.child("Status").toString().equals(""+UserDetails.username)){
                        reference3.child("Alerta").child(UserDetails.username).setValue(AudioSavePathInDevice);
                    }
                }else
                if(checkPermission()) {
                    // Setup the record path along with record file name with .3GP extension using SD card storage path.

                    AudioSavePathInDevice =
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoChat/" +
                            UserDetails.chatWith+"ARecautochat"+
                                    CreateRandomAudioFileName(5) + ".3gp";

                    // The path set just above joins the partner name, the ARecautochat marker,
                    // five letters from A to P and .3gp. Five letters out of 16 give 16^5 =
                    // 1,048,576 names per partner.
                    MediaRecorderReady();

                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (IllegalStateException e) {
                        // The recorder is released and cleared on failure. The next tap then takes
                        // the start branch instead of calling stop on a recorder that never
                        // started.
                        e.printStackTrace();
                        mediaRecorder.release(); mediaRecorder = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaRecorder.release(); mediaRecorder = null;
                    }

                    // mediaRecorder is null here only when prepare or start failed.
                    Toast.makeText(Chat.this, mediaRecorder == null ? "Falha na gravação" : "Gravando", Toast.LENGTH_LONG).show();

                }
                else {

                    requestPermission();
                }


            }
        });


        emoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!emojicons_OnOff) {
                    ViewGroup.LayoutParams lp = emojiItens.getLayoutParams();
                    lp.height=400;
                    emojiItens.setLayoutParams(lp);
                   emojicons_OnOff=true;

                }else{
                    ViewGroup.LayoutParams lp = emojiItens.getLayoutParams();
                    lp.height=70;
                    emojiItens.setLayoutParams(lp);
                    emojicons_OnOff=false;
                 }

            }
        });

        setEmojiconFragment(false);
    }


    private void viewImageUP() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

// Filter to only show results that can be "opened", such as a
// file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

// Filter to show only images, using the image MIME data type.
// If one wanted to search for ogg vorbis files, the type would be "audio/ogg".
// To search for all documents available via installed storage providers,
// it would be "*/*".
        intent.setType("image/*");

        startActivityForResult(intent, READ_REQUEST_CODE);

    }


    private void viewAudioUP() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

// Filter to only show results that can be "opened", such as a
// file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

// Filter to show only audio files, using the audio MIME data type.
        intent.setType("audio/*");

        startActivityForResult(intent, READ_REQUEST_AUDIO_CODE);

    }



    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" +UserDetails.username+"_"+ timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

         mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // resumindo chats de conversas
    public void SaveConversasUser3(){
      SaveConversa="";

        try{
            FileInputStream fos = openFileInput(fileList);//open for private read
            byte[] b= new byte[fos.available()];
            fos.read(b);
            fos.close();
            SaveConversa=new String(b,"UTF-8"); //coloco os dados na minha var.
          }catch (Exception e){
            e.printStackTrace();
        }

          if(!SaveConversa.equals("")){
            verificarcttolist();
        }else {
            addconversaslist();
        }
    }

    public void addconversaslist() {
        try {
            JSONObject sloz= new JSONObject();
            JSONObject slots1 =new JSONObject();

            slots1.put("Photo", UserDetails.photoPerfils);
            slots1.put("Nome",UserDetails.Withapelido);
            slots1.put("Mensagem", " "+SaveConversa2);
            slots1.put("data", Savedatamsg);
            slots1.put("Status", "Lida");

            // Entries are keyed by partner name, so saving again replaces that partner's summary.
            sloz.put(UserDetails.chatWith, slots1);

            String kepz=sloz.toString();

            FileOutputStream fos = openFileOutput(fileList, Context.MODE_WORLD_READABLE);
            fos.write(kepz.getBytes());
            fos.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verificarcttolist() {

        try {
            // If the stored list is not valid JSON, the exception is caught and the file is left
            // as it was.
            JSONObject slots = new JSONObject(SaveConversa);

                    JSONObject slots1 =new JSONObject();
                    slots1.put("Photo", UserDetails.photoPerfils);
                    slots1.put("Nome",UserDetails.Withapelido);
                    slots1.put("Mensagem", " "+SaveConversa2);
                    slots1.put("data", Savedatamsg);
                    slots1.put("Status", "Lida");

                    slots.put(UserDetails.chatWith, slots1);

                    String kepz=slots.toString();
                    FileOutputStream fos = openFileOutput(fileList, Context.MODE_WORLD_READABLE);
                    fos.write(kepz.getBytes());
                    fos.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The source must be set before the format and the encoder after it, all before prepare. The
     * output file is the path chosen in the Mic handler.
     */
    public void MediaRecorderReady(){
        mediaRecorder=new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);


    }

    // Creating random audio file name using String Builder.
    public String CreateRandomAudioFileName(int string){
        StringBuilder stringBuilder = new StringBuilder( string );
        int i = 0 ;
        while(i < string ) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));

            i++ ;
        }
        return stringBuilder.toString();
    }

    // Requesting permissions to WRITE_EXTERNAL_STORAGE and RECORD_AUDIO.
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(getApplicationContext(), "cases "  , Toast.LENGTH_LONG).show();

//imagens ou cameras----------------------
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case READ_REQUEST_CODE:
                    uri = data.getData();
                    try {
                        UserDetails.imageUri = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        UserDetails.imageUri = null;
                    }
                    // A failed decode sets cases to 0, so the send button does not try to send a
                    // missing bitmap.
                    if (UserDetails.imageUri == null) {
                        cases=0;
                        Toast.makeText(getApplicationContext(), "Imagem não carregada", Toast.LENGTH_LONG).show();
                        break;
                    }
                        Picasso.get().load(uri).centerCrop().resize(130, 130).into(mImageViewCam);
                         cases=2;
                    ImageDrawCam.setVisibility(View.VISIBLE);
                    break;

                case READ_REQUEST_AUDIO_CODE:

                    uri = data.getData();
                    Toast.makeText(getApplicationContext(), "Audio carregado " , Toast.LENGTH_LONG).show();
                    cases=3;
                    break;

                case CAMERA_REQUEST:
                        // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the
                        // data extra, and that thumbnail is what gets sent.
                        Bitmap captureBmp = (Bitmap) data.getExtras().get("data");
                        mImageViewCam.setImageBitmap(captureBmp);
                        ImageDrawCam.setVisibility(View.VISIBLE);
                        uri = data.getData();
                        UserDetails.imageUri=captureBmp;
                        cases=1;
                    break;

            }


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // Results follow the order of the array in requestPermission: storage first,
                    // then recording.
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(this,"Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Recording needs both permissions. False makes the Mic tap ask for them instead.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }


    private void setEmojiconFragment(boolean useSystemDefault) {
        // Places the emoji picker in R.id.emojicons. Picks arrive at onEmojiconClicked and
        // onEmojiconBackspaceClicked.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageArea, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageArea);
    }

    /**
     * Load data from file.
     */
    public void loadData() {
        /*
         *     <--------- ficheiro------>
         */
        try {
            // A missing or empty file leaves json unset and the screen empty, and save2 accepts
            // that state.
            if(getFileStreamPath(file).exists()){
                FileInputStream fos = openFileInput(file); //open for private read
                byte[] b= new byte[fos.available()];
                fos.read(b);
                fos.close();
                json=new String(b,"UTF-8"); //coloco os dados na minha var json.
                if(!json.equals("")) {
                    loadMsg();
                }

             }//fim verificação de exists
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void loadMsg(){
        // Every call redraws the whole history from json.
        layout.removeAllViews();
        try {
            JSONObject slots = new JSONObject(json);
            Iterator<String> keys2 = slots.keys();  //pega todas as chaves

            List lst1 = new ArrayList<String>();

            while(keys2.hasNext())
            {
                lst1.add(keys2.next().toString());
                Collections.sort(lst1);
                Iterator n1 = lst1.iterator();
            }
            // JSONObject gives its keys in no fixed order. Firebase push keys sort
            // lexicographically in creation order, so sorting the keys restores the order the
            // messages were sent in.
            Collections.sort(lst1);
                Iterator l2=lst1.iterator();
                ordemlistload(l2);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        scrollView.fullScroll(scrollView.FOCUS_DOWN);
    }


    public void ordemlistload(Iterator l2){
        try {
            JSONObject slots = new JSONObject(json);
            while (l2.hasNext()) {
                String key = l2.next().toString();

                String chattingWith = slots.getJSONObject("" + key).getString("User").toString();
                String chattingWith1 = slots.getJSONObject("" + key).getString("message").toString();
                String chattingWith2 = slots.getJSONObject("" + key).getString("data").toString();


                if (!chattingWith1.equals("")) {

                    if(chattingWith.equals(UserDetails.username)) {
                        addMessageBox(chattingWith1, 1,""+key,chattingWith2);
                    } else {
                        addMessageBox(chattingWith1, 2,""+key,chattingWith2);
                    }

                    // After the sort the last key is the newest message. Its text and time become
                    // the conversation summary.
                    if (l2.hasNext() == false) {
                        /*save in log conversas*/
                        SaveConversa2 =chattingWith1;
                        Savedatamsg=chattingWith2;
                        scrollView.fullScroll(scrollView.FOCUS_DOWN);
                    }
                }

            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void save1(JSONObject result) {
        // The "-" marker written by Apagar tudo means the stored history was cleared, so the file
        // is rebuilt from result alone.
        if (!json.equals("-")) {
            save2(result);
        } else {
            try {
                Iterator i = result.keys();


                JSONObject slots = new JSONObject();

                while (i.hasNext()) {
                    String key = (String) i.next();
                    JSONObject slots1 = new JSONObject();


                    String nick = result.getJSONObject(key).get("User").toString();
                    String msg = result.getJSONObject(key).get("message").toString();
                    String data = result.getJSONObject(key).get("data").toString();

                    slots1.put("User", nick);
                    slots1.put("message", msg);
                    slots1.put("data", data);

                    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timeStamp=sdf.format(new Date());
                    slots.put(key, slots1);
                    String kepz=slots.toString();

                    // json always holds the object built so far, so after the loop it is the whole
                    // result in stored form.
                    json=slots.toString();
                }

                FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
                fos.write(json.getBytes());
                fos.close();
                loadMsg();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Saving data on the device
     */
    public void save2(JSONObject result) {

        try {
            // Anything of three characters or fewer starts a fresh object instead of being parsed.
            // That covers null, the empty string and the "-" marker written by Apagar tudo.
            if(json != null && json.length()>3) {
                All = new JSONObject(json);
            }else{
                All=new JSONObject();}
                Iterator i = result.keys();


            while (i.hasNext()) {
                String key = (String) i.next();
                JSONObject slots1 = new JSONObject();


                String nick = result.getJSONObject(key).get("User").toString();
                String msg = result.getJSONObject(key).get("message").toString();
                String data = result.getJSONObject(key).get("data").toString();

                slots1.put("User", nick);
                slots1.put("message", msg);
                slots1.put("data", data);
                All.put(key, slots1);
                SaveConversa2 =msg;
                Savedatamsg=data;
            }

            String kepz=All.toString();

            FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
            fos.write(kepz.getBytes());
            fos.close();
            json = kepz.toString();
            loadMsg(); //limpando e recarregando
            scrollView.fullScroll(scrollView.FOCUS_DOWN);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void savedata() {

        // Adding .json to the path makes the database REST endpoint return the node as JSON. The
        // plus sign is escaped by hand because a raw one in a URL would be read as a space.
        String url = UserDetails.Firebase_URL + "/messages/" + (UserDetails.username + "_" + UserDetails.chatWith).replace("+", "%2B") + ".json";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // An empty node comes back as the text null, which new JSONObject rejects. The
                    // catch below then skips both the save and the removal.
                    if (!response.equals("")) {
                        String kepz=response.toString();

                        JSONObject jsonObj = new JSONObject();

                        JSONObject result =new JSONObject(kepz);
                        // save2 runs before the removal loop, so each fetched message is already
                        // in the local file and on screen when its server copy is deleted.
                        save2(result);

                        for (Iterator<String> k = result.keys(); k.hasNext(); ) reference1.child(k.next()).removeValue(); // só as salvas: as que chegaram depois ficam
                        SaveConversasUser3();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("" + error);
            }
        });
        RequestQueue requestQueue = UserDetails.rQueue(this);
        requestQueue.add(request);
    }

    /**
     * deleting chats
     * @param msgIndex chave da mensagem a apagar
     *
     */
    public void DeleteMsge_V3(String msgIndex) {
        try {
            // Only this user's server copy is removed. The partner's copy stays.
            reference1.child(msgIndex).removeValue();
            JSONObject json2 = new JSONObject(json);
            json2.remove(msgIndex);


            layout.removeAllViews();
            json=json2.toString();

            String json3 = json2.toString();

            FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
            fos.write(json3.getBytes());
            fos.close();

            loadMsg();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adiciona uma mensagem na tela.
     *
     * @param message texto da mensagem
     * @param type 1 para mensagem enviada, 2 para recebida
     */
    public void addMessageBox(String message, int type,final String k,String data) {
        /*****
         * Inicial padrão
         */
        final EmojiconTextView textView = new EmojiconTextView(Chat.this);
        textView.setEmojiconSize(100);
        textView.setText(message +" - ");

        TextView textView2 = new TextView(Chat.this); // data e hora da mensagem
        TextView textView3 = new TextView(Chat.this); // User de quem responde
        textView.setTextSize(17);
        textView2.setTextSize(10);
        textView3.setTextSize(15);
        LinearLayout layout0 = new LinearLayout(Chat.this);

        // data is expected as dd/MM/yyyy HH:mm:ss. Characters 0 to 9 hold the day and 11 to 15
        // hold HH:mm. Image messages put an underscore at position 10, which both cuts skip, so
        // they parse the same. A value shorter than 16 characters throws here.
        String hoje=data.substring(0,10).toString(); // 0 a 10 apaguei os segundos
        String horas=data.substring(11,16); // 0 a 10 apaguei os segundos

        // datahoras is set once in onCreate, so Hoje means the day the screen was opened, not the
        // current day.
        if(hoje.equals(datahoras)) {
            textView2.setText(" \n Hoje: " + horas);
        }else {
            textView2.setText(" \n " + data.substring(0, 16).toString());
        }


        /*****
         * Pré-visualização de links
         */

        final Matcher matcher = PATTERN_URL.matcher(message);
        // Only the first link in the text gets a preview.
        if (matcher.find()) {
            // Inside the text, finds the first link and only one.
            final String url = message.substring(matcher.start(0), matcher.end(0));

            Configuration config = new Configuration(getCacheDir().getAbsolutePath());
            ContentExtractor extractor = new ContentExtractor(config);
            ImageView ImageMsg=new ImageView(Chat.this);
            LinearLayout layout01 = new LinearLayout(Chat.this);
            TextView titlemsg=new TextView(Chat.this);
            TextView titlemsg2=new TextView(Chat.this);

           TextView detailsmsg=new TextView(Chat.this);
            new Thread(new Runnable() { // a página e a imagem são baixadas fora da thread principal
                @Override
                public void run() {
            final Article article = extractor.extractContent(url, true);
            Bitmap topImage = null;
            // A missing or failing top image leaves foto null, and the preview shows no picture.
            if (article.getTopImage() != null) {
                try {
                    topImage = GooseDownloader.getPhoto(article.getTopImage().getImageSrc(), true);
                } catch (Exception e) {
                }
            }
            final Bitmap foto = topImage;
            // Views may only be changed on the main thread. The preview views are already in the
            // layout and are filled in here once the download ends.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            String cleantext = article.getCleanedArticleText();

            if(cleantext!=null&&!cleantext.trim().isEmpty()) {
                int detailsLength;
                // The summary is capped at DETAILS_MAX_LENGTH characters, so a 250-character
                // article shows its first 100.
                if (cleantext.length() <=  DETAILS_MAX_LENGTH) {
                    detailsLength = cleantext.length() - 1;
                } else {
                    detailsLength = DETAILS_MAX_LENGTH;
                }
                detailsmsg.setText(cleantext.substring(0, detailsLength));
            }else{
                // With no article text, the page's meta description is shown instead.
                detailsmsg.setText(article.getMetaDescription());
            }
            titlemsg2.setText(article.getTitle());
            ImageMsg.setImageBitmap(foto);
                }
            });
                }
            }).start();

            titlemsg.setTextColor(Color.BLUE);
            titlemsg.setTextSize(18);

            ImageMsg.setMaxHeight(400);
            ImageMsg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                   Gravity.CENTER));

            layout01.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                   Gravity.CENTER));
            layout01.setOrientation(LinearLayout.VERTICAL);

            layout01.setGravity(R.id.center);

            if (type == 1) {
                layout01.setBackgroundResource(R.drawable.bubble_in);
                titlemsg.setText(UserDetails.Myapelido);
            } else{
                layout01.setBackgroundResource(R.drawable.bubble_out);
                titlemsg.setText(UserDetails.Withapelido);
            }
            layout01.addView(titlemsg);
            layout01.addView(titlemsg2);
            layout01.addView(detailsmsg);
            layout01.addView(ImageMsg);


            /**
             * Add the view which shows the message.
             */
            layout.addView(layout01);

        }




        layout0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CopyDel.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.RED);
        // delete and Copy are shared by every message. Each long press rebinds them, so they act
        // on the message pressed last.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteMsge_V3(k);
                CopyDel.setVisibility(View.GONE);

            }
        });

        Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myClip = ClipData.newPlainText("text", message);
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                CopyDel.setVisibility(View.GONE);
                textView.setTextColor(Color.BLACK);

            }
        });
                return false;
            }
        });
        //estilizando a mensagens
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        // Sent messages sit on the right and received ones on the left.
        if (type == 1) {
            lp.gravity = Gravity.RIGHT;
            textView.setTextColor(Color.BLUE);
            layout0.setBackgroundResource(R.drawable.bubble_in);
            textView3.setText(UserDetails.Myapelido);
            textView3.setTextColor(Color.RED);
        } else{
            lp.gravity = Gravity.LEFT;
            textView.setTextColor(Color.BLACK);
            layout0.setBackgroundResource(R.drawable.bubble_out);
            textView3.setText(UserDetails.Withapelido);
            textView3.setTextColor(Color.GREEN);
        }

            textView.setLayoutParams(lp);
            textView3.setLayoutParams(lp);
            textView2.setLayoutParams(lp);
        textView2.setGravity(Gravity.LEFT);
            layout0.setLayoutParams(lp);
           layout0.addView(textView);
        layout0.addView(textView3);
        layout0.addView(textView2);


        /**
         * Link para vídeo Youtube
         *
         */
         if(message.length()>16&&message.substring(0,16).equals("https://youtu.be")){
               // htmlEncode escapes quotes and angle brackets so the message stays inside the src
               // attribute.
               String Iframe="<iframe id=\"video\" width=\"420\" height=\"315\" src=\""+TextUtils.htmlEncode(message)+"\"autoplay=\"1\" allowfullscreen></iframe>";
               WebView videoplay = new WebView(this);
               videoplay.getSettings().setJavaScriptEnabled(true);
               videoplay.loadData(Iframe, "text/html", null);
               layout.addView(videoplay);

          } // fim verificador link youtube

        /**
         * Auto chat photo fire
         */
        if(message.length()>36&&message.substring(0,33).equals("AutoChat_Resources/Sends/Imagens/")){
            ImageView ImageMsg=new ImageView(Chat.this);
            LinearLayout layout1 = new LinearLayout(Chat.this);
            TextView titlemsg=new TextView(Chat.this);
            // alt=media asks the Storage download endpoint for the file bytes rather than its
            // metadata.
            String urlfire=UserDetails.Storage_URL + message+"?alt=media";

            titlemsg.setTextColor(Color.BLUE);
            titlemsg.setTextSize(18);
            ImageMsg.setMaxHeight(50);
            ImageMsg.setMaxWidth(50);

            Picasso.get().load(urlfire).into(ImageMsg);
            ImageMsg.setMaxHeight(400);
            ImageMsg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            layout1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            layout1.setOrientation(LinearLayout.VERTICAL);

            layout1.setGravity(R.id.center);

            if (type == 1) {
                layout1.setBackgroundResource(R.drawable.bubble_in);
                titlemsg.setText(UserDetails.Myapelido);
            } else{
                layout1.setBackgroundResource(R.drawable.bubble_out);
                titlemsg.setText(UserDetails.Withapelido);
            }

                layout1.addView(titlemsg);
                layout1.addView(ImageMsg);
                textView.setVisibility(View.INVISIBLE);
                layout.addView(layout1);

                ImageMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The long-click listener returns false, so Android still delivers a click
                        // when the finger lifts. This flag makes that click open the copy/delete
                        // bar instead of the full-size image.
                        if (longClick == true) {
                            longClick = false;
                            CopyDel.setVisibility(View.VISIBLE);
                            textView.setTextColor(Color.RED);
                        } else {

                            // open_image reads the link from UserDetails.LinkFoto.
                            UserDetails.LinkFoto = urlfire;

                            Intent intent=new Intent(Chat.this,open_image.class);
                            startActivity(intent);

                        }
                    }
                });


                ImageMsg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false does not consume the press, so onClick runs next and
                        // reads this flag.
                        longClick = true;
                        return false;
                    }
                });

            scrollView.fullScroll(scrollView.FOCUS_DOWN);
        }

        /**
         * Arquivo salvo app
         */
        if(message.length()>24&&message.substring(0,24).equals("/AutoChat/saved_imagens/")){
            ImageView ImageMsg=new ImageView(Chat.this);
            LinearLayout layout1 = new LinearLayout(Chat.this);
            TextView titlemsg=new TextView(Chat.this);

            titlemsg.setTextColor(Color.BLUE);
            titlemsg.setTextSize(18);

            // Same folder as pathSave in the send handler, taken relative to the external storage
            // root.
            String path3 =Environment.getExternalStorageDirectory().toString()+message;

            ImageMsg.setMaxHeight(400);
            ImageMsg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            layout1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            layout1.setOrientation(LinearLayout.VERTICAL);

            layout1.setGravity(R.id.center);

            if (type == 1) {
                layout1.setBackgroundResource(R.drawable.bubble_in);
                titlemsg.setText(UserDetails.Myapelido);
            } else{
                layout1.setBackgroundResource(R.drawable.bubble_out);
                titlemsg.setText(UserDetails.Withapelido);
            }

            Bitmap bt=null;
            try{
                // decodeFile returns null when the file is missing or cannot be decoded, and that
                // null leads to the fallback below.
                bt= BitmapFactory.decodeFile(path3);
            }catch (Exception e){
            }
            if(bt==null){
                try{
                    File f = context.getFileStreamPath(path3);
                    Bitmap bt1=BitmapFactory.decodeStream(new FileInputStream(f));

                }catch (Exception e){
                    textView.setText("Imagem não encontrada");
                    Toast.makeText(getApplicationContext(), "Arquivo de imagem não salvo " , Toast.LENGTH_LONG).show();
                }

            }else{
                ImageMsg.setImageBitmap(bt);
                layout1.addView(titlemsg);
                layout1.addView(ImageMsg);
                textView.setVisibility(View.INVISIBLE);
                layout.addView(layout1);

                ImageMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same long-press handling as for uploaded images: the click after a long
                        // press opens the copy/delete bar.
                        if (longClick == true) {
                            longClick = false;
                            CopyDel.setVisibility(View.VISIBLE);
                            textView.setTextColor(Color.RED);
                        } else {

                            UserDetails.LinkFoto = "file://" + path3;

                            Intent intent=new Intent(Chat.this,open_image.class);
                            startActivity(intent);

                        }
                    }
                });


                ImageMsg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClick = true;
                        return false;
                    }
                });
            }

        }


        /**
         * Vídeo facebook
         */
        if(message.length()>25&&message.substring(0,25).equals("https://www.facebook.com/")){

            String Iframe="<iframe src=\"https://www.facebook.com/plugins/video.php?href="+TextUtils.htmlEncode(message)+"&show_text=0&width=560\" width=\"560\" height=\"720\" style=\" scrolling=\"yes\" frameborder=\"0\" allowTransparency=\"true\" allowFullScreen=\"false\"></iframe>";

            final WebView videoplay = new WebView(this);
            videoplay.getSettings().setJavaScriptEnabled(true);
            videoplay.loadData(Iframe, "text/html", null);
            layout.addView(videoplay);

            layout.addView(layout0);
            videoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  Chat.this.videoplay=videoplay;
                  }
            });


            videoplay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CopyDel.setVisibility(View.VISIBLE);

                    return false;
                }
            });


        }

        /**
         * Audio ++
         */
        else if(message.contains("ARecautochat")){
            ImageView image3=new ImageView(Chat.this);
            image3.setImageResource(R.drawable.emoji_1f4e2);
            audio=message;
            layout.addView(image3);

            // Each audio message gets its own player.
            MediaPlayer mediaPlayer=new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // reset lets the same player be prepared again, so each tap replays from
                        // the start.
                        mediaPlayer.reset();
                        // A local recording path starts with "/". An uploaded one is a storage
                        // path and is fetched through Storage_URL.
                        mediaPlayer.setDataSource(message.startsWith("/") ? message : UserDetails.Storage_URL + message + "?alt=media");
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } //*** fim do auido
        else{
            // Audio messages show only the icon. Every other kind adds layout0 here, or just above
            // for Facebook links. Image and link previews are added on top of it.
            layout.addView(layout0);

        }

        scrollView.fullScroll(scrollView.FOCUS_DOWN);
        // The first fullScroll uses the height from before the new views are laid out. The posted
        // one runs after layout and reaches the real bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(scrollView.FOCUS_DOWN);
            }
        });


    } /* FIM DA MENSAGEM*/
    /**
     * Retirando o user do on-line:
     */
    @Override
    protected void onPause() {
        super.onPause();
        referenceUser.child(UserDetails.username).child("Status").setValue("Offline");
        // savedata runs in both onPause and onStop. The second call fetches only what the first
        // left on the server.
        savedata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status holds the name of the user being chatted with, not a plain flag.
        referenceUser.child(UserDetails.username).child("Status").setValue(""+UserDetails.chatWith);
    }

    @Override
    protected void onStop() {
        super.onStop();
        savedata();
        referenceUser.child(UserDetails.username).child("Status").setValue("Offline");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops them firing and touching this activity's views after it is
        // gone.
        statusRef.removeEventListener(statusListener);
        reference1.removeEventListener(mensagensListener);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back first closes the copy/delete bar. Only a second press saves and leaves.
        if(CopyDel.getVisibility() == View.VISIBLE) {
            CopyDel.setVisibility(View.INVISIBLE);

        }else{
            savedata();
            finish();
        }
    }


}
