/*
 * Runs one group chat screen. It first redraws the conversation from a private JSON file, then
 * listens to this user's own inbox node under /messages/ and draws every message with
 * addMessageBox. Text goes out through invitmsgGroup, which reads the group's participant keys
 * over REST with Volley and pushes one copy into each participant's inbox node, also rewriting
 * their conversation summary under /users/. Photos and audio are uploaded to Firebase Storage, and
 * the message carries a storage path, local path or download URL, which addMessageBox recognises
 * by prefix or marker text. On leaving, savedata merges the remote inbox into the local file
 * through save2, deletes the remote node and updates the conversation-list file, so json,
 * SaveConversa2 and Savedatamsg are the state these methods share. Attachments chosen in
 * onActivityResult wait in cases, uri and UserDetails.imageUri until the send button uses them.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChatGrupo extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

        /**
         * Container inside the scroll view that holds every drawn message; loadMsg, DeleteMsge_V3
         * and the clear option empty it with removeAllViews before redrawing.
         */
        LinearLayout layout;
        RelativeLayout layout_2;
        /**
         * Copy/delete bar shown on a long press; its two buttons are bound again to whichever
         * message was long-pressed last, and the back key hides it before leaving.
         */
        RelativeLayout CopyDel;
        ImageView sendButton;
        EmojiconEditText messageArea;
        LinearLayout emojiItens;
        ScrollView scrollView;
        /**
         * Legacy Firebase client references. reference1, assigned near the end of onCreate, is
         * this user's inbox for the group. referenceGroup is the /messages/ root that
         * invitmsgGroup and the Mic handler push into. GreferenceConversa is the /users/ root that
         * holds per-participant conversation summaries.
         */
        Firebase reference1, reference2, reference3, reference5, GreferenceConversa, referenceGroup, referenceUser, referenceConversaWith, referenceConversasUser, refGroups, referenceAlerta;
        /**
         * Handles kept together with the message listener below so onDestroy can detach exactly
         * these registrations.
         */
        ValueEventListener alertaListener, photoListener;
        ChildEventListener mensagensListener;
        DatabaseReference mDataRef;
        TextView user, name, starsq;
        CircleImageView pessoa, fotogrupo;
        ImageView retornar, emoj, Copy, Cam, Mic, star, delete, mImageViewCam, CloseimageView59, clips, GetImage, GetAudio;
        ImageView getlocalizacao, closecopydel;
        RelativeLayout ImageDrawCam, anexos;
        /**
         * Name of the local cache of this group's messages, built from UserDetails.chatWith when
         * the activity object is created, so chatWith must already be set when the screen starts;
         * group id "G1" gives "Db_Grupo_G1.json".
         */
        private String file = "Db_Grupo" + "_" + UserDetails.chatWith + ".json";
        /**
         * Conversation-list file for the current user, written by addconversaslist and
         * verificarcttolist with entries keyed by chat id.
         */
        private String fileList = "conversas" + "_" + "Grupo" + "_" + UserDetails.username + ".json";
        /**
         * json mirrors the text of the cache file, and "" means nothing is cached yet. save2,
         * DeleteMsge_V3 and the clear option update it together with the file, so loadMsg draws
         * what is on disk.
         */
        String json = "", load, datahoras;
        /**
         * Parsed form of json used by save2 while merging; it holds the cached messages keyed by
         * their Firebase push key.
         */
        JSONObject All;
        FrameLayout emojicons;
        static final int REQUEST_TAKE_PHOTO = 1;
        private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
        public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
        byte[] dataCam = null;
        /**
         * True while the emoji panel is opened to 400 px; the send button and the emoji button
         * reset it when they collapse the panel to 70 px.
         */
        Boolean emojicons_OnOff = false;
        /**
         * SaveConversa2 and Savedatamsg hold the preview text and timestamp of the latest message.
         * ordemlistload, save2 and the send paths set them, and the conversation-list methods
         * write them to disk.
         */
        String mCurrentPhotoPath, SaveConversa2, SaveConversa, Savedatamsg;
        Map map2;
        /**
         * Set by a long press on an image so the click that follows on release opens the
         * copy/delete bar instead of the image viewer.
         */
        private boolean longClick = false;
        /**
         * Pending attachment kind set in onActivityResult: 1 camera photo, 2 picked image, 3
         * picked audio file, 0 nothing; the send button acts on it and resets it to 0.
         */
        private int cases = 0;
        private int maxmsg = 0;
        String Iframe;
        /**
         * mediaRecorder also serves as the recording state of the Mic button: non-null means a
         * recording is running, and the next tap stops and sends it.
         */
        MediaRecorder mediaRecorder;
        MediaPlayer mediaPlayer, mediaPlayer2;
        String audio, Erase;
        Spinner chatItem;
        ImageView foto;
        ArrayList<String> mensagensAllsHours = new ArrayList<String>();
        ArrayList<String> mensagensAll = new ArrayList<String>();
        WebView videoplay;
        private StorageReference mStorage;
        private Bitmap mImageBitmap;
        Uri uri, SendImage;
        private static final int CAMERA_REQUEST = 1;
        private static final int READ_REQUEST_CODE = 2, GALLEY_INTENT = 4, READ_REQUEST_AUDIO_CODE = 3;

    /**
     * Path of the current or last recording; it is set to "" when stopping fails so the send block
     * is skipped.
     */
    String AudioSavePathInDevice = null;
    Random random ;
    /**
     * Alphabet for the random suffix of recording file names; CreateRandomAudioFileName draws from
     * its 16 characters.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    public static final int RequestPermissionCode = 1;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private int numberlist;
    private Activity contexter;
    private ProgressDialog mprogressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat_grupo);
            layout = (LinearLayout) findViewById(R.id.layout1Grupo);
            layout_2 = (RelativeLayout) findViewById(R.id.layout2Grupo);
            CopyDel = (RelativeLayout) findViewById(R.id.CopyDelGrupo);
            sendButton = (ImageView) findViewById(R.id.sendButton);
            messageArea =  (EmojiconEditText) findViewById(R.id.messageArea);
            emojiItens = (LinearLayout) findViewById(R.id.includareaGrupo);
            scrollView = (ScrollView) findViewById(R.id.scrollViewGrupo);
            // The legacy client needs its Android context before any of the Firebase references
            // below are created.
            Firebase.setAndroidContext(this);
            // Points at Grupos/<username> through the newer database client; it is only used to
            // generate a push key after a group photo upload.
            mDataRef = FirebaseDatabase.getInstance().getReference("Grupos").child("" + UserDetails.username.toString());
            user = (TextView) findViewById(R.id.NameOnlineGrupo);
            name = (TextView) findViewById(R.id.nameChatGrupo);
            name.setText(UserDetails.Withapelido);
            pessoa = (CircleImageView) findViewById(R.id.perfilchatGrupo);
            retornar = (ImageView) findViewById(R.id.returnChatGrupo);
            chatItem = (Spinner) findViewById(R.id.chatItensGrupo);
            delete = (ImageView) findViewById(R.id.deleteGrupo);
            emoj = (ImageView) findViewById(R.id.emoj);
            emojicons = (FrameLayout) findViewById(R.id.emojicons);
            Mic = (ImageView) findViewById(R.id.imageView50);
            Copy = (ImageView) findViewById(R.id.imageView47Grupo);
            myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            mImageViewCam = (ImageView) findViewById(R.id.imageView58Grupo);
            Cam = (ImageView) findViewById(R.id.imageView20Grupo);
            mStorage = FirebaseStorage.getInstance().getReference();
            mprogressdialog = new ProgressDialog(this);
            ImageDrawCam = (RelativeLayout) findViewById(R.id.ImageDrawCamGrupo);
            CloseimageView59 = (ImageView) findViewById(R.id.imageView59Grupo);
            clips = (ImageView) findViewById(R.id.imageView60Grupo);
            anexos = (RelativeLayout) findViewById(R.id.anexosGrupo);
            GetImage = (ImageView) findViewById(R.id.imageView65Grupo);
            GetAudio = (ImageView) findViewById(R.id.imageView66Grupo);
            closecopydel = (ImageView) findViewById(R.id.imageView70Grupo);
            getlocalizacao = (ImageView) findViewById(R.id.imageView67Grupo);
            // Same view id as pessoa, so both fields drive one CircleImageView. The group Photo
            // listener and the profile load below target the same image, and the later Picasso
            // request for that view replaces the earlier one.
            fotogrupo = (CircleImageView) findViewById(R.id.perfilchatGrupo);



            // Today's date as dd/MM/yyyy; addMessageBox compares it with the first ten characters
            // of each timestamp to print "Hoje:" with only the time.
            datahoras = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ChatItem, android.R.layout.simple_spinner_item);
            chatItem.setAdapter(adapter);

            // The copy/delete bar stays hidden until a message is long-pressed.
            CopyDel.setVisibility(View.GONE);

            // Database layout used here: /messages/<user>_<group> is one user's inbox for a group,
            // /users/<id> holds status, alerts and conversation summaries, and /groups/<group>
            // holds the photo and the participant list.
            referenceGroup = new Firebase(UserDetails.Firebase_URL + "/messages/");
            reference2 = new Firebase(UserDetails.Firebase_URL + "/messages/").child(UserDetails.chatWith + "_" + UserDetails.username);
            referenceUser = new Firebase(UserDetails.Firebase_URL + "/users/");
            // The group's node under /users/; the Mic handler writes an Alerta entry here after a
            // recording.
            reference3 = new Firebase(UserDetails.Firebase_URL + "/users/" + UserDetails.chatWith);
            reference5 = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.username);
            referenceConversaWith = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.chatWith + "/Conversas/" + UserDetails.username);
            // Summary of this chat in the current user's own conversation list; the camera send
            // path rewrites its Nome, Mensagem and data.
            referenceConversasUser = new Firebase(UserDetails.Firebase_URL + "/users/").child(UserDetails.username + "/Conversas/" + UserDetails.chatWith);
            GreferenceConversa = new Firebase(UserDetails.Firebase_URL + "/users/");
            refGroups = new Firebase(UserDetails.Firebase_URL + "/groups/" + UserDetails.chatWith);

            // Keeps the soft keyboard closed when the screen opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
            // Order matters here. Storage permissions are requested first. loadData draws the
            // cache before the inbox listener is attached, so stored messages appear above those
            // still waiting in Firebase. The participant list in the header then loads
            // asynchronously.
            Save_verific();
            loadData();
            ParticipantesGroup();
            // Alert entry for this group under the current user's node; the listener deletes it
            // each time it fires, so keeping the chat open clears its pending alert.
            referenceAlerta = reference5.child("Alerta").child(UserDetails.chatWith);
            alertaListener = referenceAlerta.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.equals("")) {
                        reference5.child("Alerta").child(UserDetails.chatWith).removeValue();

                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
            reference5.child("Conversas").child(UserDetails.chatWith).child("Mensagem").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    dataSnapshot.equals("");
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
            // The stored value "photo" means the group has no custom picture and shows the bundled
            // default; any other value is loaded as an image URL. A new upload in onActivityResult
            // rewrites this node, which fires this listener again and refreshes the header.
            photoListener = refGroups.child("Photo").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String Fotog = dataSnapshot.getValue().toString();
                    if(Fotog.equals("photo")){
                        Picasso.get()
                                .load(R.drawable.perfil)
                                .into(fotogrupo);
                    }else{
                        Picasso.get()
                                .load(Fotog)
                                .into(fotogrupo);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
            // Tapping the header picture starts a gallery pick under GALLEY_INTENT;
            // onActivityResult uploads the picture and stores its URL as the group's Photo.
            fotogrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, GALLEY_INTENT);
                }
            });
            // The UserDetails profile picture is loaded only when it is not the "photo" default
            // marker.
            if (!UserDetails.photoPerfils.equals("photo")) {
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

            // "Apagar tudo" wipes this chat. It deletes the cache file, resets numberlist, json
            // and All, writes an empty file so loadData later reads "" and draws nothing, clears
            // the screen and removes this user's inbox node for the group.
            chatItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (chatItem.getSelectedItem().toString().equals("Apagar tudo")) {

                        String path = getFilesDir().toString();
                        try {
                            File file = new File(path);
                            file.mkdirs();
                            File file2 = new File(file, ChatGrupo.this.file);
                            if (file2.exists()) {
                                file2.delete();
                            }
                            // Moving the spinner back to its first item lets the same option be
                            // chosen again, because picking the item that is already selected does
                            // not call onItemSelected.
                            chatItem.setSelection(0);
                            numberlist = 0;
                            json = "";
                            All = new JSONObject();

                            FileOutputStream fOutgggg = openFileOutput(ChatGrupo.this.file, Context.MODE_PRIVATE);
                            fOutgggg.write("".getBytes());
                            fOutgggg.close();
                            layout.removeAllViews();
                            CopyDel.setVisibility(View.GONE);
                            // reference1 is assigned later in onCreate, before any user selection
                            // can reach this handler.
                            reference1.removeValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The camera intent has no output file, so the result carries only a small bitmap in
            // the "data" extra, which is read under REQUEST_TAKE_PHOTO.
            Cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uri = null;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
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

                    // Opens the document picker for images; its result arrives as
                    // READ_REQUEST_CODE and sets cases to 2.
                    uri=null;
                    viewImageUP();
                    anexos.setVisibility(View.INVISIBLE);
                }
            });
            GetAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Audio picker; its result stores the uri and sets cases to 3, so the next
                    // send uploads that file.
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
                    // The return button saves the remote inbox into the local file before closing,
                    // the same way the back key does.
                    savedata();
                    finish();
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One tap can send up to three things in order: the typed text, then a pending
                    // image (cases 1 or 2), then a pending audio file (cases 3). The emoji panel
                    // is collapsed and the keyboard hidden first.
                    String messageText = messageArea.getText().toString();
                    ViewGroup.LayoutParams params = emojiItens.getLayoutParams();
                    // 70 px is the collapsed emoji panel height, matching the emoji toggle below.
                    params.height = 70;
                    emojiItens.setLayoutParams(params);
                    emojicons_OnOff = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

                    // Empty text is not sent, so a tap with only an attachment pending sends just
                    // the attachment.
                    if (!messageText.equals("")) {
                        invitmsgGroup(messageText);
                        messageArea.setText("");
                    }
                    if (cases > 0 && cases <= 2) {
                        // cases is cleared before the upload starts, so a second tap finds 0 and
                        // does not send the same image again.
                        cases = 0;
                        mImageViewCam.setDrawingCacheEnabled(true);
                        mImageViewCam.buildDrawingCache();
                        // Bitmap left by onActivityResult: the camera thumbnail for case 1 or the
                        // full decoded picture for case 2.
                        Bitmap imageBMP = UserDetails.imageUri;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless and ignores the quality argument, so the 100 only fills
                        // the parameter.
                        imageBMP.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        dataCam = baos.toByteArray();
                        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
                        String data = new SimpleDateFormat("yyyMMdd").format(new java.util.Date());
                        String imageName = "IMG_" + UserDetails.username + "_" + name + "_" + ".png";
                        // The storage object ends up at
                        // AutoChat_Resources/Sends/Imagens/<date>/<username>/IMG_<username>_<yyyyMMdd_HHmmss>_.png.
                        // The upload starts here, and its listeners are attached after the local
                        // save below.
                        String imageS = "AutoChat_Resources/Sends/Imagens/" + data + "/" + UserDetails.username;
                        UploadTask ERRO = mStorage.child(imageS).child(imageName).putBytes(dataCam);

                        // im is the storage path without a bucket. addMessageBox recognises its
                        // 33-character prefix and builds a download link from
                        // UserDetails.Storage_URL.
                        String im = imageS + "/" + imageName;
                        // The same picture is also written to /AutoChat/saved_imagens/ on external
                        // storage. The sender's own inbox gets that local path, so its bubble
                        // loads from disk, while participants get the storage path through
                        // invitmsgGroup(im).
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + "/AutoChat/saved_imagens/");
                        file.mkdirs();
                        File file2 = new File(file, imageName);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        try {
                            FileOutputStream fOutgggg = new FileOutputStream(file2);
                            imageBMP.compress(Bitmap.CompressFormat.PNG, 100, fOutgggg);
                            fOutgggg.flush();
                            fOutgggg.close();
                            String ims = "/AutoChat/saved_imagens/" + imageName;
                            // This timestamp has "_" between date and time. addMessageBox reads
                            // only characters 0–9 and 11–15, so the separator does not change how
                            // it is shown.
                            String Datas = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new java.util.Date());
                            Map map = new HashMap();
                            map.put("message", ims);
                            map.put("cell", UserDetails.username);
                            map.put("User", UserDetails.Myapelido);
                            map.put("data", Datas);
                            // Pushed straight into the sender's inbox with the local path; the
                            // reference1 listener then draws it.
                            reference1.push().setValue(map);
                            SaveConversa2 = ims;
                            Savedatamsg = Datas;
                            referenceConversasUser.child("Nome").setValue(UserDetails.Withapelido);
                            referenceConversasUser.child("Mensagem").setValue(ims);
                            referenceConversasUser.child("data").setValue(Datas);
                            invitmsgGroup(im);
                            ChatGrupo.this.scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The listeners are attached after the upload started, and a Task still
                        // calls a listener added after it finished, so no outcome is missed.
                        // Success closes the preview panel.
                        ERRO.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                Toast.makeText(getApplicationContext(), "Falha no envio! ", Toast.LENGTH_LONG).show();
                            }

                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Uri urlfito = taskSnapshot.getUploadSessionUri();
                                ImageDrawCam.setVisibility(View.GONE);
                            }
                        });
                    }
                    if (cases == 3) {
                        // Picked audio file: enviarAudio uploads it and sends the download URL to
                        // the group once it is known.
                        cases = 0;
                        enviarAudio(uri);
                    }
                }

            });

            // The inbox key is the username with every character outside [a-zZ-Z0-9 ] removed,
            // plus "_" and the group id; "+55 11-9" in group "G1" gives "55 119_G1".
            // invitmsgGroup, the Mic handler and savedata build the same key, so all of them must
            // keep this exact filter or they stop meeting at one node.
            String messb =  UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
            reference1 = referenceGroup.child(messb + "_" + UserDetails.chatWith);
            // A child listener first reports every child already stored and then each new push, so
            // messages waiting since the last savedata show up after the cached ones from
            // loadData. Type 1 marks the user's own messages, type 2 everyone else's.
            mensagensListener = reference1.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String chave = dataSnapshot.getKey().toString();
                    // Each child is expected to carry cell, message, User and data; a missing
                    // field leaves getValue() null here.
                    final String cell = dataSnapshot.child("cell").getValue().toString();
                    final String message = dataSnapshot.child("message").getValue().toString();
                    final String User = dataSnapshot.child("User").getValue().toString();
                    final String data = dataSnapshot.child("data").getValue().toString();
                    if (cell.equals(UserDetails.username)) {
                        addMessageBox(message, 1, chave, data, User, cell);
                    } else {
                        addMessageBox(message, 2, chave, data, User, cell);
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

            //ENVIO DE AUDIOS**************************************************************
            Mic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mic works as a toggle. With a recorder running, the tap stops it and sends
                    // the file. Otherwise it starts a new recording when storage and microphone
                    // access are granted, or asks for them. random is created on every tap, before
                    // CreateRandomAudioFileName needs it.
                    random = new Random() ;
                    if(mediaRecorder!=null){
                        try {
                            // stop() throws when no usable audio was captured, such as a tap right
                            // after starting. The path is then blanked, so the send block below is
                            // skipped.
                            mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            AudioSavePathInDevice = ""; // nada gravado: não envia
                        }
                        mediaRecorder.release();
                        mediaRecorder=null;
                        // Kept as the preview timestamp for the conversation list.
                        Savedatamsg = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());

                        if(!AudioSavePathInDevice.equals("")) {

                            // The sender's inbox gets the local file path, so its own icon plays
                            // from disk, while enviarAudio uploads the file and sends the download
                            // URL to every participant.
                            Map map = new HashMap();
                            map.put("message", AudioSavePathInDevice);
                            map.put("User", UserDetails.Myapelido);
                            map.put("data", Savedatamsg);
                            map.put("cell", UserDetails.username);

                            String inviT = UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
                            referenceGroup.child(inviT + "_" + UserDetails.chatWith).push().setValue(map);
                            messageArea.setText("");
                            enviarAudio(Uri.fromFile(new File(AudioSavePathInDevice))); // os outros ouvem a cópia enviada

                        }
                        // Writes the recording path, or "" after a failed stop, as an alert under
                        // the group's /users/ node.
                        reference3.child("Alerta").child(UserDetails.chatWith).setValue(AudioSavePathInDevice);
                    }else
                    if(checkPermission()) {

                        // Recording path is external storage + /AutoChat/ + group id +
                        // "ARecautochat" + five random letters + ".3gp"; group "G1" gives
                        // ".../AutoChat/G1ARecautochatKDAPB.3gp". addMessageBox looks for the
                        // "ARecautochat" marker to show a play icon.
                        AudioSavePathInDevice =
                                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +"AutoChat/"+
                                        UserDetails.chatWith+"ARecautochat" + CreateRandomAudioFileName(5).toString() + ".3gp";

                        // Creates the AutoChat folder if missing. MediaRecorderReady reads the
                        // path set just above, so it must run after it.
                        new File(AudioSavePathInDevice).getParentFile().mkdirs();
                        MediaRecorderReady();

                        try {
                            // If prepare or start fails, mediaRecorder is still non-null, so the
                            // next tap goes down the stop branch.
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(ChatGrupo.this, "Gravando", Toast.LENGTH_LONG).show();
                    }
                    else {
                        requestPermission();
                    }

                }
            });
            emoj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches the emoji panel between 400 px (open) and 70 px (collapsed) and
                    // records the state in emojicons_OnOff.
                    if (emojicons_OnOff == false) {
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
            // Puts the emoji picker fragment into the emojicons container; its clicks come back
            // through onEmojiconClicked and onEmojiconBackspaceClicked, which edit messageArea.
            setEmojiconFragment(false);
        }
    //ABRE OS ANEXOS**************************************************************


    private void viewImageUP() {
        // Storage Access Framework picker limited to openable images; the result returns with
        // READ_REQUEST_CODE (2).
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }
    private void viewAudioUP(){
        // Same picker limited to audio; the result returns with READ_REQUEST_AUDIO_CODE (3).
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(intent, READ_REQUEST_AUDIO_CODE);
    }


    /**
     * Creates an empty, uniquely named .jpg in the app's external Pictures directory;
     * createTempFile adds random digits after the prefix. Its absolute path is stored in
     * mCurrentPhotoPath, which invitmsgGroup copies into SaveConversa2.
     */
    private File createImageFile() throws IOException {
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
            String imageName = "JPEG_" + UserDetails.username + "_" + name + "_";
            File storegeDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageName, ".jpg", storegeDir);
            mCurrentPhotoPath = image.getAbsolutePath();
            return image;
        }

        //salva a conversa Feita
        public void SaveConversasUser3() {

            // Reads the whole conversation-list file. If the file is missing, the exception is
            // swallowed and SaveConversa stays "", which sends control to addconversaslist to
            // create it.
            SaveConversa = "";
            try {

                FileInputStream fis = openFileInput(fileList);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                SaveConversa = new String(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty list has this chat's entry updated; an empty one is written fresh.
            if (!SaveConversa.equals("")) {
                verificarcttolist();
            } else {
                addconversaslist();
            }
        }
        //INICIA A INSERCAO DAS CONVERSAS NA LISTA DE INICIO
        public void addconversaslist() {
            try {

                // Overwrites the list file with one entry keyed by the group id, such as
                // {"G1":{"Photo":…,"Nome":…,"Mensagem":" hi","data":…}}; the preview text gets a
                // leading space.
                JSONObject usar = new JSONObject();
                JSONObject jusar = new JSONObject();
                jusar.put("Photo", UserDetails.photoPerfils);
                jusar.put("Nome", UserDetails.Withapelido);
                jusar.put("Mensagem", " " + SaveConversa2);
                jusar.put("data", Savedatamsg);
                usar.put(UserDetails.chatWith, jusar);
                String os = usar.toString();
                FileOutputStream fOut = openFileOutput(fileList, Context.MODE_PRIVATE);
                fOut.write(os.getBytes());
                fOut.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //VERIFICA SE CT JA EXISTE NA LISTA DE CONVERSAS
        public void verificarcttolist() {

            try {
                // Only the first key returned by the iterator is compared. The entry is rewritten
                // with the latest preview only when that key is this group id; otherwise the file
                // is left as it is.
                JSONObject m = new JSONObject(SaveConversa);
                Iterator<String> iter = m.keys();
                if (iter.hasNext()) {
                    String u = iter.next().toString();
                    if (u.equals(UserDetails.chatWith)) {
                        JSONObject jusar = new JSONObject();
                        jusar.put("Photo", UserDetails.photoPerfils);
                        jusar.put("Nome", UserDetails.Withapelido);
                        jusar.put("Mensagem", " " + SaveConversa2);
                        jusar.put("data", Savedatamsg);
                        m.put(UserDetails.chatWith, jusar);
                        String c = m.toString();
                        FileOutputStream fOut = openFileOutput(fileList, Context.MODE_PRIVATE);
                        fOut.write(c.getBytes());
                        fOut.close();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    //ENVIA O AUDIO A TODOS DO GRUPO
    public void enviarAudio(Uri audio) {
        // The name is group id + "ARecautochat" + yyyyMMdd_HHmmss, so the download URL still
        // contains the marker and receivers draw it as playable audio. Uploads go under
        // AutoChat_Resources/Sends/Audios/<username>.
        String audioName = UserDetails.chatWith + "ARecautochat" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        mStorage.child("AutoChat_Resources/Sends/Audios/" + UserDetails.username).child(audioName).putFile(audio).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(getApplicationContext(), "Falha no envio! ", Toast.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested only after the upload succeeds and is then sent
                // through invitmsgGroup; if the upload fails, only a toast is shown.
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri urlaudio) {
                        invitmsgGroup("" + urlaudio);
                    }
                });
            }
        });
    }

    //GRAVA AUDIOS
    public void MediaRecorderReady(){

        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare(). This records AAC audio in a 3GP container to the path
        // already held in AudioSavePathInDevice.
        mediaRecorder=new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }
    public String CreateRandomAudioFileName(int string){
        // Returns the requested number of characters, each picked uniformly from
        // RandomAudioFileName; 5 gives strings like "KDAPB". random must be non-null, which the
        // Mic handler ensures.
        StringBuilder stringBuilder = new StringBuilder(string);
        int i = 0 ;
        while(i < string ) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));
            i++ ;
        }
        return stringBuilder.toString();
    }

    private void requestPermission() {
        // Asks for storage and microphone together under RequestPermissionCode;
        // onRequestPermissionsResult reads the answers in this same order.
        ActivityCompat.requestPermissions(ChatGrupo.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only RequestPermissionCode (1) is handled here. Save_verific's requests use code 0 and
        // pass with no message. Index 0 is storage and index 1 is the microphone, matching
        // requestPermission.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length> 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(ChatGrupo.this, "Permission Granted",
                                Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(ChatGrupo.this,"Permission Denied",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
    public boolean checkPermission() {
        // True only when both external-storage write and audio recording are granted; the Mic
        // handler checks this before starting a recording.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }


    private void setEmojiconFragment(boolean useSystemDefault) {
            // Replaces whatever fragment is in the emojicons container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                    .commit();
        }

        @Override
        public void onEmojiconBackspaceClicked(View v) {
            EmojiconsFragment.backspace(messageArea);
        }

        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            EmojiconsFragment.input(messageArea, emojicon);
        }

        public void loadData() {
            // Reads the group's cache file into json and draws it. A missing file is caught and
            // leaves json unchanged ("" on first open), so nothing is drawn.
            try {
                FileInputStream fis = openFileInput(file);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                json = new String(buffer, "UTF-8");
                if (!json.equals("")) {
                    loadMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //CARREGA AS CONVERSAS SALVAS
        public void loadMsg() {
            // Redraws the whole list from json: it empties the layout, collects the keys, sorts
            // them as strings and hands them to ordemlistload. Firebase push keys sort in creation
            // order, so sorting gives chronological order.
            layout.removeAllViews();
            try {
                JSONObject arquivo = new JSONObject(json);
                Iterator<String> iter2 = arquivo.keys();
                List<String> list = new ArrayList<>();
                while (iter2.hasNext()) {
                    String p2 = iter2.next().toString();
                    list.add(p2);
                    Collections.sort(list);
                    Iterator<String> j = list.iterator();
                }
                Collections.sort(list);
                Iterator<String> j;
                j = list.iterator();
                ordemlistload(j);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        public void ordemlistload(Iterator<String> j) {
            // Draws each message in the iterator's order and skips empty texts; the last one drawn
            // becomes the preview in SaveConversa2 and Savedatamsg. A key missing any of cell,
            // message, data or User throws JSONException and stops the rest of the list.
            try {
                JSONObject arquivoz = new JSONObject(json);
                while (j.hasNext()) {
                    String pp8 = j.next().toString();
                    String cell = arquivoz.getJSONObject("" + pp8).getString("cell").toString();
                    String messages = arquivoz.getJSONObject("" + pp8).getString("message").toString();
                    String data = arquivoz.getJSONObject("" + pp8).getString("data").toString();
                    String User = arquivoz.getJSONObject("" + pp8).getString("User").toString();
                    if (!messages.equals("")) {
                        // Messages whose cell is the current username go on the user's own side.
                        if (cell.equals(UserDetails.username)) {
                            addMessageBox(messages, 1, "" + pp8, data, User, cell);

                        } else {
                            addMessageBox(messages, 2, "" + pp8, data, User, cell);

                        }

                        if (!j.hasNext()) {
                            SaveConversa2 = messages;
                            Savedatamsg = data;
                            ChatGrupo.this.scrollView.fullScroll(View.FOCUS_DOWN);

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void ParticipantesGroup() {
            // Fetches the group's Participantes node through the REST API (.json suffix) and shows
            // its keys in the header, each preceded by ", "; keys A and B give ", A, B".
            String urlgroup = UserDetails.Firebase_URL + "/groups/" + UserDetails.chatWith + "/Participantes.json";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlgroup
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    try {
                        JSONObject m = new JSONObject(s);
                        Iterator<String> iter3 = m.keys();
                        String load3 = "";
                        while (iter3.hasNext()) {
                            String u = iter3.next().toString();
                            load3 = load3 + ", " + u;
                            user.setText(load3);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("" + volleyError);
                }
            });

            RequestQueue rQueue = UserDetails.rQueue(ChatGrupo.this);
            rQueue.add(stringRequest);
        }


    //POST MENSAGENS||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||

    public void invitmsgGroup(final String messageText) {
        // Fans one message out. For every participant key u, it pushes {message, User, cell, data}
        // into /messages/<filtered u>_<group>, the node that participant's reference1 listens to,
        // and rewrites u's summary under /users/u/Conversas/<group>. With no Participantes node
        // the body is "null", which is not a JSON object, so parsing throws and nothing is sent.
        String urlgroup = UserDetails.Firebase_URL + "/groups/" + UserDetails.chatWith + "/Participantes.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlgroup
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject m = new JSONObject(s);
                    Iterator<String> iter3 = m.keys();
                    while (iter3.hasNext()) {
                        String u = iter3.next().toString();
                        // The time is read once per participant, so copies can differ by a second.
                        String Datas = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());
                        Map map = new HashMap();
                        map.put("message", messageText);
                        map.put("User", UserDetails.Myapelido);
                        map.put("cell", UserDetails.username);
                        map.put("data", Datas);
                        SaveConversa2 = mCurrentPhotoPath;
                        Savedatamsg = Datas;
                        // Same character filter as the reference1 key, so a participant key here
                        // reaches the inbox that participant listens to only if it is their raw
                        // username.
                        String inviT = u.replaceAll("[^a-zZ-Z0-9 ]", "");
                        referenceGroup.child(inviT + "_" + UserDetails.chatWith).push().setValue(map);
                        GreferenceConversa.child(u).child("Conversas").child(UserDetails.chatWith).child("Nome").setValue(UserDetails.Myapelido);
                        GreferenceConversa.child(u).child("Conversas").child(UserDetails.chatWith).child("Photo").setValue(UserDetails.photoPerfils);
                        GreferenceConversa.child(u).child("Conversas").child(UserDetails.chatWith).child("cell").setValue(UserDetails.username);
                        GreferenceConversa.child(u).child("Conversas").child(UserDetails.chatWith).child("Mensagem").setValue(messageText);
                        GreferenceConversa.child(u).child("Conversas").child(UserDetails.chatWith).child("data").setValue(Datas);
                    } } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("" + volleyError);
            }
        });

        RequestQueue rQueue = UserDetails.rQueue(ChatGrupo.this);
        rQueue.add(stringRequest);
    }
    //GRAVE AS MENSAGENS EM UM ARQUIVO DE TEXTO--------------------
    public void save1(JSONObject mensagens2) {

        // Any json value other than "-" goes to save2. Only "-" rebuilds the cache from mensagens2
        // alone, replacing the old content and showing a toast per entry.
        if (!json.equals("-")) {
            save2(mensagens2);
        } else {
            try {
                Iterator<String> iter;
                iter = mensagens2.keys();
                JSONObject S2 = new JSONObject();
                while (iter.hasNext()) {
                    String t = iter.next();
                    JSONObject jsondnh = new JSONObject();
                    String name = mensagens2.getJSONObject(t).get("User").toString();
                    String message1 = mensagens2.getJSONObject(t).get("message").toString();
                    String d = mensagens2.getJSONObject(t).get("data").toString();
                    String cell = mensagens2.getJSONObject(t).get("cell").toString();
                    jsondnh.put("User", name);
                    jsondnh.put("message", message1);
                    jsondnh.put("data", d);
                    jsondnh.put("cell", cell);
                    S2.put(t, jsondnh);
                    String Lerconvert = S2.toString();
                    json = Lerconvert;
                    Toast.makeText(getApplicationContext(), "save 1 ", Toast.LENGTH_LONG).show();
                }

                FileOutputStream fOut = openFileOutput(file, Context.MODE_PRIVATE);
                fOut.write(json.getBytes());
                fOut.close();
                loadMsg();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void save2(JSONObject mensagens2) {
        // Merges mensagens2 into the cached messages. Each entry is copied field by field into All
        // under its push key, so a key already present is overwritten rather than duplicated, and
        // running it twice on the same snapshot leaves the file unchanged. It then writes the
        // file, updates json and redraws.
        String aqc = "" + json;
        try {
            if (!aqc.equals("")) {
                All = new JSONObject(json);
            } else {
                All = new JSONObject();
            }
            Iterator<String> iter3 = mensagens2.keys();
            while (iter3.hasNext()) {
                String t = iter3.next();
                JSONObject jsondnh = new JSONObject();
                String name = mensagens2.getJSONObject(t).get("User").toString();
                String message1 = mensagens2.getJSONObject(t).get("message").toString();
                String d = mensagens2.getJSONObject(t).get("data").toString();
                String cell = mensagens2.getJSONObject(t).get("cell").toString();
                jsondnh.put("User", name);
                jsondnh.put("message", message1);
                jsondnh.put("data", d);
                jsondnh.put("cell", cell);
                All.put(t, jsondnh);
                // The last entry iterated becomes the conversation preview.
                SaveConversa2 = message1;
                Savedatamsg = d;
            }
            String LerconvertczX = All.toString();
            FileOutputStream fOut = openFileOutput(file, Context.MODE_PRIVATE);
            fOut.write(LerconvertczX.getBytes());
            fOut.close();
            json = LerconvertczX.toString();
            loadMsg();
            scrollView.fullScroll(View.FOCUS_DOWN);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // SALVA DADOS DO FIREBASE
    public void savedata() {

        // Downloads this user's inbox for the group over REST, merges it into the local file with
        // save2, and only then deletes the remote node and updates the conversation list. An empty
        // node comes back as "null", which fails to parse, so nothing is saved or removed. Called
        // from the return button, the back key and onStop.
        String pasta = UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
        String urll = UserDetails.Firebase_URL + "/messages/" + pasta + "_" + UserDetails.chatWith + ".json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urll,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            if (!s.equals("")) {
                                String convertz1 = s.toString();
                                JSONObject mensagens = new JSONObject();
                                mensagens = new JSONObject(convertz1);
                                save2(mensagens);
                                String fn = UserDetails.username.replaceAll("[^a-zZ-Z0-9 ]", "");
                                referenceGroup.child(fn + "_" + UserDetails.chatWith).removeValue();
                                // Writes the preview that save2 just set into the conversation
                                // list.
                                SaveConversasUser3();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("" + volleyError);
            }
        });
        RequestQueue rQueue = UserDetails.rQueue(ChatGrupo.this);
        rQueue.add(stringRequest);
    }

    //VERIFICA QUAL MENSAGEM APAGAR-------------------------------------------
    public void DeleteMsge_V3(String chave) {
        try {
            // Deletes one message by push key from both this user's inbox node and the cached
            // json, rewrites the file and redraws; the redraw comes only from json.
            reference1.child(chave).removeValue();
            JSONObject homens = new JSONObject(json);
            homens.remove(chave);
            layout.removeAllViews();
            json = homens.toString();
            String convertz12 = json.toString();
            FileOutputStream fOut = openFileOutput(file, Context.MODE_PRIVATE);
            fOut.write(convertz12.getBytes());
            fOut.close();
            loadMsg();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Builds one message row: a bubble with sender label, name, text and time, plus an extra
         * view for image, video or audio chosen by the text's prefix or marker. types 1 is the
         * current user (right side, blue, bubble_in); any other value is another participant (left
         * side, black, bubble_out). data must be at least 16 characters in the "dd/MM/yyyy
         * HH:mm:ss" shape.
         */
        public void addMessageBox(final String messages, int types, final String chave, final String data, String User, String cell) {

            final EmojiconTextView textView = new EmojiconTextView(this);
            textView.setEmojiconSize(100);
            textView.setText(" \n " + messages + " \n ");

            final TextView textViewh = new TextView(this);
            final TextView textViewN = new TextView(this);
            final TextView textViewC = new TextView(this);
            textView.setTextSize(17);
            textViewh.setTextSize(15);
            textViewN.setTextSize(15);
            textViewC.setTextSize(15);
            final LinearLayout subLayout = new LinearLayout(this);
            // The first ten characters are the date and characters 11–15 are HH:mm; today's
            // messages show "Hoje: HH:mm", older ones show date and time.
            final  String subH = data.substring(0,10).toString();
            final String subD = data.substring(11,16);
            if(subH.equals(datahoras)){
                textViewh.setText(" \n Hoje: " + subD);
            }else {
                textViewh.setText(" \n " + data.substring(0,16).toString());
            }
            // A long press colours this text red, shows the copy/delete bar and binds its two
            // shared buttons to this message, so they act on the message long-pressed last.
            // Returning false lets the event carry on.
            subLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CopyDel.setVisibility(View.VISIBLE);
                    textView.setTextColor(Color.RED);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteMsge_V3(chave);
                    CopyDel.setVisibility(View.GONE);
                }
            });
            Copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the message text without the padding newlines added for display.
                    myClip = ClipData.newPlainText("text", messages);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                    CopyDel.setVisibility(View.GONE);
                    textView.setTextColor(Color.BLACK);
                }
            });
                    return false;
                }
            });

            LinearLayout.LayoutParams subL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams subLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.MATCH_PARENT);
            subLeft.gravity = Gravity.BOTTOM;
            subLeft.gravity = Gravity.END;
            if (types == 1) {
                subL.gravity = Gravity.RIGHT;
                textView.setTextColor(Color.BLUE);
                subLayout.setBackgroundResource(R.drawable.bubble_in);
                textViewN.setText("-");
                textViewC.setText(UserDetails.Myapelido);
                textViewC.setTextColor(Color.RED);
            } else {
                subL.gravity = Gravity.LEFT;
                textView.setTextColor(Color.BLACK);
                subLayout.setBackgroundResource(R.drawable.bubble_out);
                textViewN.setText("" + cell + " -");
                textViewC.setText(User);
                // the sender's name color is derived from part of their number
                String fecX = cell.substring(Math.max(0, cell.length() - 4));
                // "1234".hashCode() is 1509442, which is 0x170842, so a cell ending in 1234 gets
                // the colour 0xFF170842. Equal endings always give equal colours.
                int mis = fecX.hashCode();
                // OR-ing with 0xFF000000 sets the alpha byte to full, so the colour is opaque
                // whatever bits the hash has.
                textViewN.setTextColor(0xFF000000 | mis);
            }
            textView.setLayoutParams(subL);
            textViewN.setLayoutParams(subL);
            textViewC.setLayoutParams(subL);
            textViewh.setLayoutParams(subLeft);
            subLayout.setLayoutParams(subL);
            subLayout.addView(textViewN);
            subLayout.addView(textViewC);
            subLayout.addView(textView);
            subLayout.addView(textViewh);
            textViewh.setGravity(Gravity.END);
            textViewh.setGravity(Gravity.BOTTOM);

            if ((messages.length() > 16) && messages.substring(0, 16).equals("https://youtu.be")) {
                String x = "<iframe id=\"video\" width=\"420\" height=\"315\" src=\"" + TextUtils.htmlEncode(messages) + "\"autoplay=\"1\" allowfullscreen></iframe>";
                WebView video = new WebView(this);
                video.getSettings().setJavaScriptEnabled(true);
                video.loadData(x, "text/html", null);
                layout.addView(video);
            }
            // The 33-character prefix "AutoChat_Resources/Sends/Imagens/" marks an image sent as a
            // storage path, and its link is UserDetails.Storage_URL + path + "?alt=media". The
            // picture gets its own container above the bubble, whose text is hidden so only name
            // and time stay visible.
            if ((messages.length() > 36) && messages.substring(0, 33).equals("AutoChat_Resources/Sends/Imagens/")) {

                final ImageView imagens = new ImageView(this);
                final LinearLayout imagensC = new LinearLayout(this);
                TextView windo = new TextView(this);
                String im1 = UserDetails.Storage_URL + messages + "?alt=media";
                windo.setTextColor(Color.BLUE);
                windo.setTextSize(18);
                imagens.setMaxHeight(50);
                imagens.setMaxWidth(50);
                Picasso.get().load(im1).into(imagens);
                imagens.setMaxHeight(400);
                imagens.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                imagensC.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                imagensC.setOrientation(LinearLayout.VERTICAL);
                imagensC.setGravity(R.id.center);
                if (types == 1) {
                    imagensC.setBackgroundResource(R.drawable.bubble_in);
                    windo.setText(UserDetails.Myapelido);
                } else {
                    imagensC.setBackgroundResource(R.drawable.bubble_out);
                    windo.setText(UserDetails.Withapelido);
                }

                    imagensC.addView(windo);
                    imagensC.addView(imagens);
                    textView.setVisibility(View.INVISIBLE);
                    layout.addView(imagensC);

                    // A long press sets longClick and returns false, so the click that follows on
                    // release sees the flag and opens the copy/delete bar once. A plain tap opens
                    // open_image with the link in UserDetails.LinkFoto.
                    imagens.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (longClick == true) {
                                longClick = false;
                                CopyDel.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.RED);
                            } else {
                                UserDetails.LinkFoto = im1;
                                ChatGrupo.this.startActivity(new Intent(ChatGrupo.this, open_image.class));
                            }
                        }
                    });
                    imagens.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            longClick = true;
                            return false;
                        }
                    });
                scrollView.fullScroll(View.FOCUS_DOWN);
            }


            // Local image path written by the camera send path; the file is read from this
            // device's external storage.
            if ((messages.length() > 24) && messages.startsWith("/AutoChat/saved_imagens/")) {

                final ImageView imagens = new ImageView(this);
                final LinearLayout imagensC = new LinearLayout(this);
                TextView windo = new TextView(this);
                windo.setTextColor(Color.BLUE);
                windo.setTextSize(18);
                String load = Environment.getExternalStorageDirectory().toString() + messages;
                imagens.setMaxHeight(400);
                imagens.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                imagensC.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                imagensC.setOrientation(LinearLayout.VERTICAL);
                imagensC.setGravity(R.id.center);
                if (types == 1) {
                    imagensC.setBackgroundResource(R.drawable.bubble_in);
                    windo.setText(UserDetails.Myapelido);
                } else {
                    imagensC.setBackgroundResource(R.drawable.bubble_out);
                    windo.setText(UserDetails.Withapelido);
                }
                Bitmap bitmap = null;
                FileInputStream fis = null;
                try {
                    // decodeFile returns null instead of throwing for a missing or unreadable
                    // file, so the null check below is what starts the fallback.
                    bitmap = BitmapFactory.decodeFile(load);
                } catch (Exception e) {
                    bitmap = null;
                }
                // Fallback through getFileStreamPath. On any failure, no picture is added and the
                // bubble shows an error text instead.
                if (bitmap == null) {
                    try {
                        File file2 = contexter.getFileStreamPath(load);
                        fis = new FileInputStream(file2);
                        bitmap = BitmapFactory.decodeStream(fis);
                    } catch (Exception e) {
                        textView.setText("Imagem não encontrada");
                        Toast.makeText(getApplicationContext(), "Arquivo de imagem não salvo ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    imagens.setImageBitmap(bitmap);
                    imagensC.addView(windo);
                    imagensC.addView(imagens);
                    textView.setVisibility(View.INVISIBLE);
                    layout.addView(imagensC);

                    imagens.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (longClick == true) {
                                longClick = false;
                                CopyDel.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.RED);

                            } else {
                                UserDetails.LinkFoto = "file://" + load;
                                ChatGrupo.this.startActivity(new Intent(ChatGrupo.this, open_image.class));
                            }
                        }
                    });
                    imagens.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            longClick = true;
                            return false;
                        }
                    });
                }
            }

            // Video links with this prefix are embedded through the plugin iframe and followed by
            // the bubble. A tap keeps the WebView in videoplay, and a long press shows the
            // copy/delete bar without binding its buttons to this message.
            if ((messages.length() > 25) && messages.substring(0, 25).equals("https://www.facebook.com/")) {
                String x = "<iframe src=\"https://www.facebook.com/plugins/video.php?href=" + TextUtils.htmlEncode(messages) + "&show_text=0&width=560\" width=\"560\" height=\"720\" style=\" scrolling=\"yes\" frameborder=\"0\" allowTransparency=\"true\" allowFullScreen=\"false\"></iframe>";
                final WebView video = new WebView(this);
                video.getSettings().setJavaScriptEnabled(true);
                video.loadData(x, "text/html", null);
                layout.addView(video);
                layout.addView(subLayout);
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoplay = video;
                    }
                });

                video.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CopyDel.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            } else if (messages.contains("ARecautochat")) {
                // Audio messages, marked by "ARecautochat", show only a play icon and no bubble.
                // Each icon owns its own MediaPlayer; a tap resets it and plays the text as a
                // local path or URL, so a replay starts from the beginning.
                ImageView imagem = new ImageView(this);
                imagem.setImageResource(R.drawable.emoji_1f4e2);
                audio = messages;
                layout.addView(imagem);
                final MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                imagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(messages);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Plain text lands here, as do storage and local image messages whose text was
                // hidden above.
                layout.addView(subLayout);

            }

            scrollView.fullScroll(View.FOCUS_DOWN);
            // Scrolling again in a posted Runnable happens after the new views are laid out, when
            // the content height includes them.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }

    @Override
    protected void onPause() {
        super.onPause();
        // Status is "Offline" while the screen is not in front; onResume sets it to the group id.
        referenceUser.child(UserDetails.username).child("Status").setValue("Offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        referenceUser.child(UserDetails.username).child("Status").setValue("" + UserDetails.chatWith);
    }

        @Override
        protected void onStop() {
            super.onStop();
            // Saving here also covers leaving through the home button. After the return button or
            // the back key, savedata can run twice, which save2's merge by key tolerates.
            savedata();
            referenceUser.child(UserDetails.username).child("Status").setValue("Offline");
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Detaches the three long-lived listeners so Firebase stops calling into this finished
            // activity.
            referenceAlerta.removeEventListener(alertaListener);
            refGroups.child("Photo").removeEventListener(photoListener);
            reference1.removeEventListener(mensagensListener);
        }

        @Override
        public void onBackPressed() {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The first back press only closes the copy/delete bar; the next one saves and closes.
            if (CopyDel.getVisibility() == View.VISIBLE) {
                CopyDel.setVisibility(View.INVISIBLE);
            } else {
                savedata();
                finish();
            }
        }

        public void Save_verific() {
            // Asks for read and then write storage access, each only when it is not granted and no
            // rationale is due. Both requests use code 0, which onRequestPermissionsResult does
            // not handle.
            if (ActivityCompat.checkSelfPermission(ChatGrupo.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(ChatGrupo.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(
                        ChatGrupo.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            if (ActivityCompat.checkSelfPermission(ChatGrupo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(ChatGrupo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(
                        ChatGrupo.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

    //SAVANDO IMAGENS NO STORAGE
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave cases unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The camera thumbnail is shown in the preview panel and left in
                    // UserDetails.imageUri for the send button.
                    Bitmap bp = (Bitmap)data.getExtras().get("data");
                    mImageViewCam.setImageBitmap(bp);
                    ImageDrawCam.setVisibility(View.VISIBLE);
                    uri =  data.getData();
                    UserDetails.imageUri = bp;
                    cases = 1;
                    break;
                case READ_REQUEST_CODE:
                    uri =  data.getData();
                    try {
                        // The full-size picked image is decoded for sending, while Picasso loads a
                        // 130×130 centre-cropped copy only for the preview.
                        UserDetails.imageUri = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Picasso.get()
                            .load(uri)
                            .centerCrop()
                            .resize(130, 130)
                            .into(mImageViewCam);
                    ImageDrawCam.setVisibility(View.VISIBLE);
                    cases = 2;
                    break;
                    case READ_REQUEST_AUDIO_CODE:
                        // Only the uri is kept; the file is uploaded by enviarAudio on the next
                        // send.
                        uri =  data.getData();
                        Toast.makeText(getApplicationContext(), "Audio carregado ", Toast.LENGTH_LONG).show();
                        cases = 3;
                        break;
                case GALLEY_INTENT:
                    mprogressdialog.setMessage("Uploading...");
                    mprogressdialog.show();
                    // This local uri shadows the field, so the field keeps its previous value.
                    Uri uri = data.getData();
                    //Informa sobre o Nome da Mídia no Storage
                    StorageReference Sref = mStorage.child("Photos/Perfil/" +UserDetails.username).child(uri.getLastPathSegment());
                    Sref.putFile(uri)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Toast.makeText(ChatGrupo.this, "Imagem enviada com sucesso", Toast.LENGTH_LONG).show();
                                    mprogressdialog.dismiss();

                                    String key = mDataRef.push().getKey();
                                    taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri urlfito) {
                                            // Writing the download URL to the group's Photo node
                                            // fires photoListener, which loads the new picture
                                            // into the header.
                                            refGroups.child("Photo").setValue(""+urlfito);
                                        }
                                    });
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

}
