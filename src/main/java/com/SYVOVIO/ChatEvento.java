/*
 * Runs one group chat screen whose messages live under FLUXOS/<chatWith>/Chat in the Firebase
 * database, and shows each message as views appended to a vertical layout inside a scroll view.
 * onCreate binds the views and registers the listeners. Typed text is pushed straight away. A
 * camera shot, picked image or picked audio is first staged by onActivityResult through the fields
 * uri and cases, and the next tap on send uploads it to Firebase Storage and pushes a message that
 * holds the storage path or download URL. The child listener calls addMessageBox for every
 * existing and every new message, and that method picks a rendering from the message's prefix. The
 * user, the chat partner and several shared values are read from static fields of UserDetails, and
 * lifecycle callbacks write the user's Status node.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChatEvento extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Container that receives every message view; addMessageBox appends to it in arrival order.
     */
    LinearLayout layout;
    RelativeLayout layout_2;
    RelativeLayout CopyDel;
    RelativeLayout ImageDrawCam;
    FrameLayout emojicons;
    ImageView sendButton, delete,Copy, Mic, Cam, emoj;
    ImageView getlocalizacao;
    Uri uri;
    EmojiconEditText messageArea;
    ImageView retornar, star,clips,CloseimageView59,closecopydel;
    CircleImageView pessoa;
    ImageView alerta;
    ImageView foto;
    private ImageView mImageViewCam;
    ScrollView scrollView;
    MediaRecorder mediaRecorder;
    Random random;
    private StorageReference mStorage;
    MediaPlayer mediaPlayer2;
    ListView listdel;
    Spinner chatItem;
    /**
     * Shares the value 1 with CAMERA_REQUEST and RequestPermissionCode; activity results and
     * permission results arrive in separate callbacks, so the two uses do not collide.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    Uri SendImage;
    CircleImageView fotogrupo;
    Firebase reference1;
    TextView user;
    TextView name;
    TextView starsq;
    String Iframe;
    WebView videoplay;
    private Bitmap mImageBitmap;
    String SaveConversa, SaveConversa2, Erase,load;
    Boolean emojicons_OnOff =false;
    LinearLayout emojiItens;
    String json;
    JSONObject All;
    String datahoras, Savedatamsg;
    Map map2;
    ArrayList<String> mensagensAllsHours = new ArrayList<>();
    ArrayList<String> mensagensAll = new ArrayList<>();
    DatabaseReference mDataRef;
    String mCurrentPhotoPath;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    String AudioSavePathInDevice = null;
    MediaPlayer mediaPlayer;
    /**
     * Pool of 16 characters that CreateRandomAudioFileName draws from.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    ImageView GetImage;
    ImageView GetAudio;
    String audio;
    Firebase referenceUser;
    Firebase refGroups;
    ValueEventListener photoListener;
    ChildEventListener mensagensListener;
    byte[] dataCam = null;
    /**
     * Set by a long press on an image message so that the click that follows opens the copy/delete
     * bar instead of the image viewer; that click clears it again.
     */
    private boolean longClick = false;

    private ProgressDialog mprogressdialog;
    private static final int CAMERA_REQUEST = 1;
    /**
     * Has the same value 0 as MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, and
     * onRequestPermissionsResult handles neither code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private int numberlist;
    private static final int READ_REQUEST_CODE = 2;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public static final int RequestPermissionCode = 1;
    private static final int READ_REQUEST_AUDIO_CODE = 3;
    private Activity contexter;
    /**
     * Staged attachment kind, read by the send button: 0 nothing, 1 camera bitmap, 2 picked image,
     * 3 picked audio. The send handler treats 1 and 2 as an image and any larger value as audio.
     */
    private int cases = 0;
    private int maxmsg = 0;
    /**
     * Request code for choosing a new group photo, as opposed to an image attachment.
     */
    private static final int GALLEY_INTENT = 4;

    RelativeLayout anexos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_evento);
        layout = (LinearLayout) findViewById(R.id.layout1GrupoEvento);
        layout_2 = (RelativeLayout) findViewById(R.id.layout2GrupoEvento);
        CopyDel = (RelativeLayout) findViewById(R.id.CopyDelGrupoEvento);
        sendButton = (ImageView) findViewById(R.id.sendButton);
        messageArea = (EmojiconEditText) findViewById(R.id.messageArea);
        emojiItens = (LinearLayout) findViewById(R.id.includareaGrupo);
        scrollView = (ScrollView) findViewById(R.id.scrollViewGrupo);
        // The legacy Firebase client needs the Android context before the Firebase references
        // below are built.
        Firebase.setAndroidContext(this);
        // Used only to generate a push key after a group photo upload.
        mDataRef = FirebaseDatabase.getInstance().getReference("Eventos").child("" + UserDetails.username.toString());
        user = (TextView) findViewById(R.id.NameOnlineGrupoEvento);
        name = (TextView) findViewById(R.id.nameChatGrupoEvento);
        name.setText(UserDetails.Withapelido);
        pessoa = (CircleImageView) findViewById(R.id.perfilchatGrupoEvento);
        retornar = (ImageView) findViewById(R.id.returnChatGrupoEvento);
        chatItem = (Spinner) findViewById(R.id.chatItensGrupoEvento);
        delete = (ImageView) findViewById(R.id.deleteGrupoEvento);
        emoj = (ImageView) findViewById(R.id.emoj);
        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        Mic = (ImageView) findViewById(R.id.imageView50);
        Copy = (ImageView) findViewById(R.id.imageView47GrupoEvento);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        mImageViewCam = (ImageView) findViewById(R.id.imageView58GrupoEvento);
        Cam = (ImageView) findViewById(R.id.imageView20GrupoEvento);

        mStorage = FirebaseStorage.getInstance().getReference();
        mprogressdialog = new ProgressDialog(this);
        ImageDrawCam = (RelativeLayout) findViewById(R.id.ImageDrawCamGrupoEvento);
        CloseimageView59 = (ImageView) findViewById(R.id.imageView59GrupoEvento);
        clips = (ImageView) findViewById(R.id.imageView60GrupoEvento);
        anexos = (RelativeLayout) findViewById(R.id.anexosGrupoEvento);
        GetImage = (ImageView) findViewById(R.id.imageView65GrupoEvento);
        GetAudio = (ImageView) findViewById(R.id.imageView66GrupoEvento);
        closecopydel = (ImageView) findViewById(R.id.imageView70GrupoEvento);
        getlocalizacao = (ImageView) findViewById(R.id.imageView67GrupoEvento);
        fotogrupo = (CircleImageView) findViewById(R.id.perfilchatGrupoEvento);
        // Today's date as dd/MM/yyyy. addMessageBox compares it with the first ten characters of
        // each message timestamp to decide whether to show "Hoje".
        datahoras = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        ArrayAdapter<CharSequence> adapterq = ArrayAdapter.createFromResource(this, R.array.ChatItem, android.R.layout.simple_spinner_item);
        chatItem.setAdapter(adapterq);

        CopyDel.setVisibility(View.GONE);
        // Three legacy references: the message list, the users tree that holds each user's Status,
        // and the group node whose Photo child is watched.
        reference1 = new Firebase(UserDetails.Firebase_URL + "/FLUXOS/" + UserDetails.chatWith + "/Chat");
        referenceUser = new Firebase(UserDetails.Firebase_URL + "/users/");
        refGroups = new Firebase(UserDetails.Firebase_URL + "/FLUXOS/" + UserDetails.chatWith);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

        // Asks for the external storage permissions up front; the answer is not awaited.
        Save_verific();

        // Keeps the header avatar in step with the group's Photo value. The value "photo" is a
        // sentinel for "no custom photo" and shows the bundled default image. The Photo child is
        // expected to exist, because its value is converted with toString.
        photoListener = refGroups.child("Photo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String data = dataSnapshot.getValue().toString();
                if(data.equals("photo")){
                    Picasso.get().load(R.drawable.perfil).into(fotogrupo);
                }else {
                    Picasso.get().load(data).into(fotogrupo);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Picking an image here does not send a message: onActivityResult under GALLEY_INTENT
        // uploads it and replaces the group's Photo value, and the listener above then refreshes
        // this view.
        fotogrupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, GALLEY_INTENT);
            }
        });
        // The same "photo" sentinel applies to the user's own profile picture; when it is present,
        // the placeholder from the layout stays.
        if(!UserDetails.photoPerfils.equals("photo")){
            Picasso.get().load(UserDetails.photoPerfils.toString()).into(pessoa);
        }

        CloseimageView59.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageDrawCam.setVisibility(View.GONE);
            }
        });
        closecopydel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopyDel.setVisibility(View.GONE);
            }
        });
        // ACTION_IMAGE_CAPTURE with no output URI returns only a small thumbnail in the "data"
        // extra, and onActivityResult uses that bitmap.
        Cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous attachment URI so that a stale image or audio URI is not
                // carried into the new capture.
                uri = null;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        });

        clips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anexos.setVisibility(View.VISIBLE);
            }
        });
        GetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uri = null;
                viewImageUP();
                anexos.setVisibility(View.INVISIBLE);

            }
        });
        GetAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAudioUP();
                anexos.setVisibility(View.INVISIBLE);
            }
        });
        getlocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        retornar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String messageText = messageArea.getText().toString();
                // Sending always collapses the emoji panel back to height 70 and resets the toggle
                // flag, so the next emoji tap opens it again.
                ViewGroup.LayoutParams params = emojiItens.getLayoutParams();
                params.height = 70;
                emojiItens.setLayoutParams(params);
                emojicons_OnOff = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
                // Empty text is not pushed, but a staged attachment below is still sent in the
                // same tap, so a tap with only an attachment works.
                if (!messageText.equals("")) {
                    // Timestamp layout relied on by addMessageBox: characters 0 to 9 hold the
                    // date, index 10 is the underscore, and indices 11 to 15 hold HH:mm.
                    String datamsg = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("message", messageText);
                    map.put("cell", UserDetails.username);
                    map.put("User", UserDetails.Myapelido);
                    map.put("Photo", UserDetails.Myfoto);
                    map.put("data", "" + datamsg);
                    reference1.push().setValue(map);
                    messageArea.setText("");
                }
                // cases is reset to 0 before the upload starts, so a second tap while an upload is
                // running does not send the attachment again.
                if (cases > 0) {
                    if (cases <= 2) {
                        cases = 0;
                        mImageViewCam.setDrawingCacheEnabled(true);
                        mImageViewCam.buildDrawingCache();
                        // The uploaded bytes come from the bitmap that onActivityResult stored in
                        // UserDetails.imageUri, not from the preview view.
                        Bitmap bitmap = UserDetails.imageUri;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
                        dataCam = baos.toByteArray();
                        String dataname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String datafolder = new SimpleDateFormat("yyyMMdd").format(new Date());
                        // Builds a name of the form IMG_<username>_<yyyyMMdd_HHmmss>_.png inside a
                        // folder for the day and the user, which keeps two uploads in the same
                        // second by different users apart.
                        String filename = "IMG_" + UserDetails.username + "_" + dataname + "_" + ".png";
                        String folderUrl = "AutoChat_Resources/Sends/Imagens/" + datafolder + "/" + UserDetails.username;
                        UploadTask uploadTask = mStorage.child(folderUrl).child(filename).putBytes(dataCam);
                        // The chat message stores this storage path, not a download URL.
                        // addMessageBox recognises the Imagens prefix and builds the fetch URL
                        // from Storage_URL plus the path plus "?alt=media".
                        folderUrl = folderUrl + "/" + filename;
                        String finalFolderUrl = folderUrl;
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getApplicationContext(), "Falha no envio! ", Toast.LENGTH_LONG).show();
                            }
                        })
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        Uri pdow = taskSnapshot.getUploadSessionUri();
                                        String datamsg = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date());
                                        Map<String, String> mapbk = new HashMap<String, String>();
                                        mapbk.put("message", finalFolderUrl);
                                        mapbk.put("cell", UserDetails.username);
                                        mapbk.put("User", UserDetails.Myapelido);
                                        mapbk.put("Photo", UserDetails.Myfoto);
                                        mapbk.put("data", "" + datamsg);
                                        reference1.push().setValue(mapbk);
                                        // The preview panel is hidden only after a successful
                                        // upload, so on failure it stays visible with the toast.
                                        ImageDrawCam.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        cases = 0;
                        // The name embeds the marker ARecautochat. The download URL pushed below
                        // carries the object name, and addMessageBox detects audio messages by
                        // that marker.
                        String audioName = UserDetails.chatWith + "ARecautochat" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // Uploads the content URI chosen in the audio picker. The message is
                        // pushed only after a second asynchronous call has resolved the public
                        // download URL.
                        mStorage.child("AutoChat_Resources/Sends/Audios/" + UserDetails.username).child(audioName).putFile(uri).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getApplicationContext(), "Falha no envio! ", Toast.LENGTH_LONG).show();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri down) {
                                        Map<String, String> mapbk = new HashMap<String, String>();
                                        mapbk.put("message", "" + down);
                                        mapbk.put("cell", UserDetails.username);
                                        mapbk.put("User", UserDetails.Myapelido);
                                        mapbk.put("Photo", UserDetails.Myfoto);
                                        mapbk.put("data", new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date()));
                                        reference1.push().setValue(mapbk);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        String user = UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
        // Fires once for each message already stored and then for each new one, in key order. The
        // sender is judged by comparing the nickname in User with the user's own nickname: type 1
        // for own messages and 2 for everyone else.
        mensagensListener = reference1.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                String Datanow = snapshot.getKey();
                // Each child must carry message, User, data and Photo; each value is converted
                // with toString.
                String MessageRef = snapshot.child("message").getValue().toString();
                String USerRef = snapshot.child("User").getValue().toString();
                String HoursRef = snapshot.child("data").getValue().toString();
                String PhotoRef = snapshot.child("Photo").getValue().toString();
                if (USerRef.equals(UserDetails.Myapelido)) {
                    addMessageBox(MessageRef, 1, Datanow, HoursRef, PhotoRef);
                } else {
                    addMessageBox(MessageRef, 2, Datanow, HoursRef, PhotoRef);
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
        // Toggles the emoji strip between 400 and 70 pixels high; the send button also forces the
        // collapsed state.
        emoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emojicons_OnOff) {
                    ViewGroup.LayoutParams params = emojiItens.getLayoutParams();
                    params.height = 400;
                    emojiItens.setLayoutParams(params);
                    emojicons_OnOff = true;
                } else {
                    ViewGroup.LayoutParams params = emojiItens.getLayoutParams();
                    params.height = 70;
                    emojiItens.setLayoutParams(params);
                    emojicons_OnOff = false;

                }
            }
        });
        // false selects the emoji library's own images instead of the system emoji font.
        setEmojiconFragment(false);
    }

    /**
     * Lets the user pick any openable image document; the result comes back under
     * READ_REQUEST_CODE.
     */
    private void viewImageUP() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Same as the image picker but for audio; the result is only staged, and the upload happens on
     * send.
     */
    private void viewAudioUP() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(intent, READ_REQUEST_AUDIO_CODE);
    }

    /**
     * Joins a message path onto the external storage root, but only when the path lies strictly
     * inside root+baseDir once both are made canonical. For example, with baseDir "/AutoChat",
     * "/AutoChat/save_imagens/a.png" resolves inside the base and root plus the original message
     * is returned. A path with ".." that climbs out of the base, a path equal to the base itself
     * (no trailing separator), or an IOException all give null.
     */
    private String storagePathWithin(String baseDir, String message) {
        String root = Environment.getExternalStorageDirectory().toString();
        try {
            String base = new File(root + baseDir).getCanonicalPath();
            String target = new File(root + message).getCanonicalPath();
            if (target.startsWith(base + File.separator)) {
                return root + message;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Creates an empty, uniquely named JPEG file in the app's private pictures folder and
     * remembers its absolute path in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + UserDetails.username + "_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random digits between prefix and suffix, so two calls in the same
        // second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Prepares a MediaRecorder that writes 3GP/AAC microphone audio to AudioSavePathInDevice,
     * which must be assigned first, because equals is called on it. When the path is not empty it
     * also pushes a message carrying the path, the sender nickname and Savedatamsg; no cell or
     * Photo field is written.
     */
    public void MediaRecorderReady() {

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
        if (!AudioSavePathInDevice.equals("")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("message", AudioSavePathInDevice);
            map.put("User", UserDetails.Myapelido);
            map.put("data", Savedatamsg);
            String backupmgs = UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
            reference1.push().setValue(map);
            messageArea.setText("");
        }
    }

    /**
     * Returns a string of the given length with each character drawn uniformly from the
     * 16-character pool; for length 5 that is 16^5 possible names. The random field must be
     * assigned before the first call.
     */
    public String CreateRandomAudioFileName(int string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        int i = 0;
        while (i < string) {
            stringBuilder.append(RandomAudioFileName.charAt(random.nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Asks for storage and microphone together; onRequestPermissionsResult reads the answers in
     * this order, index 0 for storage and 1 for recording.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only RequestPermissionCode is handled; the requests made by Save_verific with code 0 get
        // no reaction here.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * True only when both storage writing and audio recording are already granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * replace rather than add, so calling this again does not stack several emoji grids in the
     * container.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Called by the emoji grid fragment; the library inserts the emoji at the cursor of the
     * message field.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageArea, emojicon);
    }

    /**
     * Deletes one character or emoji before the cursor in the message field.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageArea);
    }

    /**
     * Renders one message. type 1 means the user's own message and 2 anyone else's; idmgs is the
     * database key used for deletion; datamgs is the timestamp and Photo the sender avatar or the
     * "photo" sentinel. It always builds a bubble with avatar, name, text and time, then chooses
     * by prefix: a YouTube short link adds a player, a storage image path or a local image path
     * adds an image card, a Facebook link adds a player followed by the bubble, the audio marker
     * adds only a play icon, and every other message ends up adding the bubble.
     */
    public void addMessageBox(String message, int type, String idmgs, String datamgs, String Photo) {

        final String msg = message;
        int idadd = type;

        EmojiconTextView textView = new EmojiconTextView(this);
        textView.setEmojiconSize(100);
        // Message text followed by a separator, before the time line.
        textView.setText(message + " - ");
        TextView timview = new TextView(this);
        TextView userchat = new TextView(this);
        textView.setTextSize(17);
        timview.setTextSize(10);
        userchat.setTextSize(15);
        CircleImageView pport = new CircleImageView(this);
        final LinearLayout layershat = new LinearLayout(this);
        String d1, hr1;
        // datamgs must hold at least 16 characters, or substring throws. With the send format,
        // characters 0 to 9 give the date and 11 to 15 the hour and minute.
        d1 = datamgs.substring(0, 10).toString();
        hr1 = datamgs.substring(11, 16);
        // Messages from today show only "Hoje:" and the time; older ones show date and time cut to
        // minutes.
        if (d1.equals(datahoras)) {
            timview.setText(" \n Hoje: " + hr1);
        } else {
            timview.setText(" \n " + datamgs.substring(0, 16).toString());
        }
        if (!Photo.equals("photo")) {
            pport.setImageURI(Uri.parse(Photo));
        } else {
            pport.setImageResource(R.drawable.perfil);

        }


        // The copy and delete buttons are shared by all messages; each long press rebinds them to
        // this message, so the bar always acts on the last message pressed. Own messages open the
        // bar, other people's messages are copied at once. The text then turns red in both
        // branches.
        layershat.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (idadd == 1) {
                    CopyDel.setVisibility(View.VISIBLE);
                } else {
                    String copy = msg;
                    myClip = ClipData.newPlainText("text", copy);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                    CopyDel.setVisibility(View.GONE);
                    textView.setTextColor(Color.BLACK);
                }
                textView.setTextColor(Color.RED);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only own messages are removed from the database; the bar is closed either way,
                // and the view itself is not removed here.
                if (idadd == 1) {
                    reference1.child(idmgs).removeValue();
                }
                CopyDel.setVisibility(View.GONE);
            }
        });
        Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copy = msg;
                myClip = ClipData.newPlainText("text", copy);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                CopyDel.setVisibility(View.GONE);
                textView.setTextColor(Color.BLACK);
            }
        });
                // Returning false does not mark the long press as consumed.
                return false;
            }
        });
        // One WRAP_CONTENT params object is shared by the text, name, time and bubble, so setting
        // its gravity aligns all four: right for own messages, left for the rest.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams lp4 = pport.getLayoutParams();
        // A freshly created view has no layout params yet
        if (lp4 == null) {
            // Avatar size is 70 by 70 pixels, not density-independent units.
            lp4 = new LinearLayout.LayoutParams(70, 70);
        }
        lp4.width = 70;
        lp4.height = 70;
        if (idadd == 1) {
            lp2.gravity = Gravity.RIGHT;
            textView.setTextColor(Color.BLUE);
            layershat.setBackgroundResource(R.drawable.bubble_in);
            userchat.setText(UserDetails.Myapelido);
            userchat.setTextColor(Color.RED);
        } else {
            lp2.gravity = Gravity.LEFT;
            textView.setTextColor(Color.BLACK);
            layershat.setBackgroundResource(R.drawable.bubble_out);
            userchat.setText(UserDetails.Withapelido);
            userchat.setTextColor(Color.GREEN);
        }
        pport.setLayoutParams(lp4);
        textView.setLayoutParams(lp2);
        userchat.setLayoutParams(lp2);
        timview.setLayoutParams(lp2);
        timview.setGravity(Gravity.LEFT);
        layershat.setLayoutParams(lp2);
        layershat.addView(pport);
        layershat.addView(userchat);
        layershat.addView(textView);
        layershat.addView(timview);

        // YouTube short links: the whole message, HTML-escaped, becomes the iframe source in a
        // JavaScript-enabled WebView. The else chain further down still runs, so the text bubble
        // is appended under the player.
        if (message.length() > 16 && message.substring(0, 16).equals("https://youtu.be")) {
            String load = "<iframe id=\"video\" width=\"420\" height=\"315\" src=\"" + TextUtils.htmlEncode(message) + "\"autoplay=\"1\" allowfullscreen></iframe>";
            WebView videoplay = new WebView(this);
            videoplay.getSettings().setJavaScriptEnabled(true);
            videoplay.loadData(load, "text/html", null);
            layout.addView(videoplay);
        }
        // Messages holding a storage path written by the image upload: the 33-character prefix is
        // checked and the URL is built with ?alt=media so Picasso loads the file contents
        // asynchronously. The text is hidden, but the bubble is still appended by the final else
        // below, after the image card.
        if (message.length() > 36 && message.substring(0, 33).equals("AutoChat_Resources/Sends/Imagens/")) {
            final ImageView imgbot = new ImageView(this);
            LinearLayout linearLayout = new LinearLayout(this);
            TextView nameimage = new TextView(this);
            String msgid = UserDetails.Storage_URL + message + "?alt=media";
            nameimage.setTextColor(Color.BLUE);
            nameimage.setTextSize(18);
            imgbot.setMaxHeight(50);
            imgbot.setMaxWidth(50);

            Picasso.get().load(msgid).into(imgbot);
            imgbot.setMaxHeight(400);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            imgbot.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutControl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            linearLayout.setLayoutParams(layoutControl);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(R.id.center);
            if (idadd == 1) {
                linearLayout.setBackgroundResource(R.drawable.bubble_in);
                nameimage.setText(UserDetails.Myapelido);
            } else {
                linearLayout.setBackgroundResource(R.drawable.bubble_out);
                nameimage.setText(UserDetails.Withapelido);
            }

                linearLayout.addView(nameimage);
                linearLayout.addView(imgbot);
                textView.setVisibility(View.INVISIBLE);
                layout.addView(linearLayout);
                // A click directly after a long press opens the copy/delete bar. An ordinary click
                // hands the URL to open_image through the static LinkFoto field before starting
                // it.
                imgbot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (longClick) {
                            longClick = false;
                            CopyDel.setVisibility(View.VISIBLE);
                            textView.setTextColor(Color.RED);
                        } else {
                            UserDetails.LinkFoto = msgid;
                            startActivity(new Intent(ChatEvento.this, open_image.class));
                        }
                    }
                });
                imgbot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClick = true;
                        return false;
                    }
                });
            // Scrolls now; the image may still be loading, and the scroll at the end of the method
            // runs again after layout.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
        // Messages naming a local file under /AutoChat/save_imagens: the path is resolved inside
        // external storage by storagePathWithin and becomes null if it would leave /AutoChat.
        if (message.length() > 26 && message.substring(0, 22).equals("/AutoChat/save_imagens")) {
            final ImageView imgbot = new ImageView(this);
            LinearLayout linearLayout = new LinearLayout(this);
            TextView nameimage = new TextView(this);
            nameimage.setTextColor(Color.BLUE);
            nameimage.setTextSize(18);
            String a = storagePathWithin("/AutoChat", message);
            imgbot.setMaxHeight(400);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            imgbot.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutControl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            linearLayout.setLayoutParams(layoutControl);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(R.id.center);
            if (idadd == 1) {
                linearLayout.setBackgroundResource(R.drawable.bubble_in);
                nameimage.setText(UserDetails.Myapelido);
            } else {
                linearLayout.setBackgroundResource(R.drawable.bubble_out);
                nameimage.setText(UserDetails.Withapelido);
            }
            Bitmap bitmap = null;
            try {
                if (a != null) {
                    bitmap = BitmapFactory.decodeFile(a);
                }
            } catch (Exception e) {

            }
            // If decodeFile gave nothing, a second attempt opens the file through contexter. Any
            // exception there marks the text as not found and shows a toast. Only a bitmap from
            // decodeFile is displayed, and without one no card is added.
            if (bitmap == null) {
                try {
                    File file = contexter.getFileStreamPath(a);
                    InputStream filec = new FileInputStream(file);
                    BitmapFactory.decodeStream(filec);
                } catch (Exception e) {
                    textView.setText("Imagem não encontrada");
                    Toast.makeText(getApplicationContext(), "Arquivo de imagem não salvo ", Toast.LENGTH_LONG).show();

                }
            }
            if (bitmap != null) {
                imgbot.setImageBitmap(bitmap);
                linearLayout.addView(nameimage);
                linearLayout.addView(imgbot);
                textView.setVisibility(View.INVISIBLE);
                layout.addView(linearLayout);
                imgbot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (longClick) {
                            longClick = false;
                            CopyDel.setVisibility(View.VISIBLE);
                            textView.setTextColor(Color.RED);
                        } else {
                            UserDetails.LinkFoto = "file://" + a;
                            startActivity(new Intent(ChatEvento.this, open_image.class));
                        }
                    }
                });
                imgbot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClick = true;
                        return false;
                    }
                });
            }
        }
        // Facebook links go, URL-encoded, into the video plugin iframe. Here the player and then
        // the bubble are added, and this branch excludes the audio and plain cases.
        if (message.length() > 25 && message.substring(0, 25).equals("https://www.facebook.com/")) {
            String load = "<iframe src=\"https://www.facebook.com/plugins/video.php?href=" + Uri.encode(message) + "&show_text=0&width=560\" width=\"560\" height=\"720\" style=\" scrolling=\"yes\" frameborder=\"0\" allowTransparency=\"true\" allowFullScreen=\"false\"></iframe>";
            WebView videoplay = new WebView(this);
            videoplay.getSettings().setJavaScriptEnabled(true);
            videoplay.loadData(load, "text/html", null);
            layout.addView(videoplay);
            layout.addView(layershat);
            videoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click remembers this player in the videoplay field.
                    ChatEvento.this.videoplay = videoplay;
                }
            });
            videoplay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CopyDel.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        } else if (message.contains("ARecautochat")) {
            ImageView mPlayRecord = new ImageView(this);
            mPlayRecord.setImageResource(R.drawable.emoji_1f4e2);
            // Holds the most recent audio message rendered.
            audio = message;
            layout.addView(mPlayRecord);
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(message);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            layout.addView(layershat);

        }
        // Ask for the scroll view to scroll down to the new added view.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onPause() {
        // Marks the user Offline whenever the screen leaves the foreground.
        super.onPause();
        String user = UserDetails.username;

        referenceUser.child(user).child("Status").setValue("Offline");
    }

    @Override
    protected void onResume() {
        // While the chat is visible, Status holds the chat identifier instead of Online, so other
        // clients can tell which chat the user has open.
        super.onResume();
        String user = UserDetails.username;
        referenceUser.child(user).child("Status").setValue("" + UserDetails.chatWith);
    }

    @Override
    protected void onStop() {
        // Writes Offline again at stop, so the status is set even if only this callback runs.
        super.onStop();
        String user = UserDetails.username;
        referenceUser.child(user).child("Status").setValue("Offline");
    }

    @Override
    protected void onDestroy() {
        // Removes exactly the two listeners registered in onCreate. A listener added elsewhere
        // must also be removed here, or it would keep the finished activity alive.
        super.onDestroy();
        refGroups.child("Photo").removeEventListener(photoListener);
        reference1.removeEventListener(mensagensListener);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open copy/delete bar (making it INVISIBLE, so it keeps its space)
        // and leaves the screen only when the bar is not showing.
        if (CopyDel.getVisibility() == View.VISIBLE) {
            CopyDel.setVisibility(View.INVISIBLE);
        } else {
            finish();

        }
    }

    /**
     * Requests each storage permission separately, and only when it is missing and the system does
     * not advise showing a rationale. After a denial that calls for a rationale, nothing is
     * requested again.
     */
    public void Save_verific() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Cancelled pickers and cameras are ignored, so any previously staged attachment and its
        // cases value stay as they were.
        if(resultCode==RESULT_OK){
            switch(requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // Camera thumbnail from the "data" extra: it is shown in the preview and
                    // stored globally for the send button. cases 1 sends it as an image.
                    Bitmap mImageBitmap=  (Bitmap) intent.getExtras().get("data");
                    mImageViewCam.setImageBitmap(mImageBitmap);
                    ImageDrawCam.setVisibility(View.VISIBLE);
                    uri = intent.getData();
                    UserDetails.imageUri = mImageBitmap;
                    cases = 1;
                    break;
                case READ_REQUEST_CODE:
                    uri = intent.getData();
                    try {
                        // The picked image is decoded at full size into the shared bitmap that the
                        // send button compresses, while Picasso loads a separate 130 by 130
                        // center-cropped preview. An IOException leaves the previous bitmap in
                        // place.
                        UserDetails.imageUri = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Picasso.get()
                            .load(uri).centerCrop().resize(130, 130).into(mImageViewCam);
                    ImageDrawCam.setVisibility(View.VISIBLE);
                    cases = 2;
                    break;
                case READ_REQUEST_AUDIO_CODE:
                    // Only the URI is kept for audio; the upload and the message push happen on
                    // the next tap of send.
                    uri = intent.getData();
                    Toast.makeText(getApplicationContext(), "Audio carregado ", Toast.LENGTH_LONG).show();
                    cases = 3;
                    break;
                case GALLEY_INTENT:
                    if (requestCode == GALLEY_INTENT) {
                        mprogressdialog.setMessage("Uploading...");
                        mprogressdialog.show();
                        // This local uri shadows the field, so the group photo choice does not
                        // disturb a staged attachment.
                        Uri uri = intent.getData();
                        // The file keeps the last segment of its content URI as its name, under a
                        // folder for the user.
                        StorageReference filepath = mStorage.child("Photos/Perfil/"+UserDetails.username).child(uri.getLastPathSegment());
                        filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Toast.makeText(ChatEvento.this, "Imagem enviada com sucesso", Toast.LENGTH_LONG).show();
                                mprogressdialog.dismiss();
                                String ID = mDataRef.push().getKey();
                                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri down) {
                                        // Writing the download URL to the group's Photo value
                                        // triggers photoListener, which reloads the header avatar
                                        // on every open client.
                                        refGroups.child("Photo").setValue("" + down);
                                    }
                                });
                            }

                        });

                    }
                    break;
            }
        }
    }
}
