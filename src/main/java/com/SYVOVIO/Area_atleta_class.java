/*
 * Binds a list of Arquivamento_imagem items to medal cards in a RecyclerView: name, category, a
 * like button, a ViewFlipper of images with arrows and dot indicators, and the owner's photo. For
 * ordinary items, onBindViewHolder reads the owner's users/+cell node from Firebase once. It fills
 * the flipper with that medal's Imagens URLs and redraws the dots through GraficCounter. Tapping
 * the like button writes or removes a key under the medal's Curtidas. Items in category
 * patrocinado show their cover image and take their photo from the patrocinados node. Taps store
 * the selection in static UserDetails fields before starting the next screen.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Area_atleta_class extends RecyclerView.Adapter<Area_atleta_class.ViewHolder> {

    private String[] Hash1;
    private String[] Cell;
    private String[] nome;
    private String[] Categoria1;
    private String[] Data1;
    private String[] Flyer1;
    private String[] foto;

    private String[] Anomes;
    private String[] Afotoss;
    private String[] Hascode;
    private List<Arquivamento_imagem> mfotoss;
    /**
     * Holds the photo list of the item bound most recently. It is overwritten on every bind
     * together with quanter, so it is only meaningful within the current bind call.
     */
    private ArrayList<Fotopasta02> todasfotos =new ArrayList<>();

    private int quanter=0;

    private Drawable img;

    //new firebase
    Firebase referenceMain;
    /**
     * This field and referenceMain point at the users and patrocinados nodes. They are reassigned
     * by every ViewHolder constructor, so all holders share the latest pair.
     */
    Firebase referencePatrocinado;
    static final int MAX_DURATION =200;
    private float x1, x2;
    float initialX, initialY;
    long startTime;

    //Construtor
    public Area_atleta_class(List<Arquivamento_imagem> mfotoss)
    {
        this.mfotoss = mfotoss;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gridview_medalhas, viewGroup, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final Area_atleta_class.ViewHolder viewHolder, final int position)
    {
        // The holder keeps its bound item, so the click listeners read the data of whichever item
        // the holder shows when it is tapped.
        viewHolder.contact = mfotoss.get(position);
        // Usernames that liked this item. The click handler edits this list in place, which keeps
        // the button label in step with Firebase without reloading.
        final ArrayList<String> Usercurtidas = viewHolder.contact.getcurtidas();
        final String categoria = viewHolder.contact.getCategory();

        final Button curtir= viewHolder.curtir;
        viewHolder.nome.setText(viewHolder.contact.getName());


        String tambune = viewHolder.contact.getimageCapa();
        todasfotos =viewHolder.contact.Listadefotos();
         quanter=todasfotos.size();

        String ATLETAcat = viewHolder.contact.getCategory();
        viewHolder.categoria.setText(""+ ATLETAcat);

        final String chatwith = viewHolder.contact.getCell();
        String hashcode = viewHolder.contact.getHashmedal();

        final String Usernameside = UserDetails.username.replaceAll("[^a-zA-Z0-9]", "");
        int users = Usercurtidas.size();
        // The liked state is shown only when the current username is in the list. Otherwise the
        // button keeps its layout defaults.
        if (Usercurtidas.size() >0) {
            if (Usercurtidas.contains("" + UserDetails.username)) {
                curtir.setText("Curtiu");
                img = curtir.getContext().getResources().getDrawable(R.drawable.star);
                curtir.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                if(users>2){
                viewHolder.curtir.setText("Curtiu");
                }else {curtir.setText("Curtiu");}
            }
        }


        viewHolder.curtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userdoperfil = UserDetails.username;
                // A tap toggles the like. If the user is not in the list, the handler writes
                // Curtidas/<user> = <user> in Firebase and adds the user locally. If the user is
                // already in the list, the handler removes both.
                if(!Usercurtidas.contains(userdoperfil)){
                String chatebuk = viewHolder.contact.getCell();
                String ontemcumigo = viewHolder.contact.getHashmedal();

                referenceMain.child("+" + chatebuk).child("Medalhas").child(ontemcumigo).child("Curtidas").child("" + userdoperfil).setValue("" + userdoperfil);
                img = viewHolder.curtir.getContext().getResources().getDrawable(R.drawable.star);
                viewHolder.curtir.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                Usercurtidas.add(userdoperfil);
                // The count excludes the user who just liked the item. For example, 3 earlier
                // likes become 4 after the add, and the label reads "Você e + 3".
                int users =Usercurtidas.size()-1;
                viewHolder.curtir.setText("Você e + \n "+users+" curtiram isso");
                }
                else {
                    String chatebuk = viewHolder.contact.getCell();
                    String ontemcumigo = viewHolder.contact.getHashmedal();

                    referenceMain.child("+" + chatebuk).child("Medalhas").child(ontemcumigo).child("Curtidas").child(userdoperfil).removeValue();
                    img = viewHolder.curtir.getContext().getResources().getDrawable(R.drawable.star2);
                    viewHolder.curtir.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                    // users is computed before the removal. With 4 names including this user the
                    // label shows 3, which is the count left after the removal.
                    int users =Usercurtidas.size()-1;
                    viewHolder.curtir.setText("Curtir\n"+users+" Curtidas");
                    Usercurtidas.remove(userdoperfil);
                }
            }
        });


 //////////////////////////////////////////ACERTAR TAMANHO/////////////////////////////////////////////////////////
        int hmobile = viewHolder.flip.getResources().getDisplayMetrics().heightPixels;
        int height = viewHolder.flip.getResources().getDisplayMetrics().heightPixels;
        final Context LIST10=viewHolder.contact.getcontexte();
        // For a sponsored item the flipper is cleared and holds only the cover image.
        if(categoria.equals("patrocinado")) {



            String alerta11 = viewHolder.contact.getimageCapa();
            ImageView textView = new ImageView(LIST10);
            Picasso.get().load(alerta11).resize(hmobile, textView.getHeight()).into(textView);
            viewHolder.flip.removeAllViews();
            viewHolder.flip.addView(textView);
        }

        String [] quanmed =new String[quanter];
        // The arrow and flipper-tap listeners inside this block are set only when the item has
        // photos and is not sponsored.
        if(quanter>0&&!categoria.equals("patrocinado")){



           for(int k=0; k<quanter; k++){
           String alerta11 = todasfotos.get(k).getimage();

           ImageView textView = new ImageView(LIST10);

           int a = viewHolder.flip.getWidth();
           int b= viewHolder.flip.getHeight();


           textView.setLayoutParams(new LinearLayout.LayoutParams(a, b));
           Picasso.get().load(alerta11).fit().centerInside().into(textView);

            }


    // showNext wraps from the last child back to the first. The dots are redrawn after each move
    // so the selected dot follows the shown image.
    viewHolder.avancar.setOnClickListener(new View.OnClickListener(){
    public void onClick(View v) {
        viewHolder.flip.showNext();
     GraficCounter(viewHolder, viewHolder.contagem);

    }});


            viewHolder.retornar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    viewHolder.flip.showPrevious();
                    GraficCounter(viewHolder, viewHolder.contagem);

                }});


            viewHolder.flip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With more than one image, the tap stores the medal hash and "+" plus the
                    // owner's cell in UserDetails and opens MedalhasDetails. With one image or
                    // none, it stores the cover link and opens open_image.
                    if(viewHolder.flip.getChildCount()>1) {


                        UserDetails.PastaMedalhas = viewHolder.contact.getHashmedal();
                        UserDetails.chatWith = "+" + viewHolder.contact.getCell();
                        Context context = viewHolder.itemView.getContext();
                        Intent intent = new Intent(context, MedalhasDetails.class);
                        context.startActivity(intent);
                    } else{

                        UserDetails.LinkFoto  = viewHolder.contact.getimageCapa();
                        Context context = viewHolder.itemView.getContext();
                        Intent intent = new Intent(context, open_image.class);
                        context.startActivity(intent);}
                }
            });

        }


            viewHolder.photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String removespecialItem = viewHolder.contact.getCell();
                    // Keeps only letters and digits and adds a + prefix. For example, "12 34-5"
                    // becomes "+12345".
                    UserDetails.chatWith = "+" + removespecialItem.replaceAll("[^a-zA-Z0-9]", "");

                    Context context = viewHolder.photo.getContext();
                    Intent intent = new Intent(context, PerfilMedalhistas.class);
                    context.startActivity(intent);
                }
            });



            //BOTAO GIRAR
            viewHolder.Foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rotation toggles between 0 and 90 degrees and affects only the image
                    // currently shown. Any angle other than 90 is set to 90.
                    if (viewHolder.flip.getCurrentView() == null) return;
                    if (viewHolder.flip.getCurrentView().getRotation() == 90) {
                        viewHolder.flip.getCurrentView().setRotation(0);
                    } else {viewHolder.flip.getCurrentView().setRotation(90);
                    }

                }
            });


            if (!viewHolder.contact.getCategory().equals("patrocinado")) {


                /**MEDALHISTA**/
                referenceMain.child("+" + chatwith).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String  hashcode = viewHolder.contact.getHashmedal();
                        final String Usernameside = (String) dataSnapshot.child("Nome").getValue();
                        viewHolder.Username.setText("" + Usernameside);


                        final CircleImageView foto = viewHolder.photo;
                        final String fotoperfil = (String) dataSnapshot.child("Photo").getValue();



                        // The literal "photo" acts as a no-photo marker, so Picasso loads only a
                        // real link.
                        if (fotoperfil != null && !fotoperfil.equals("photo")){

                            Context context2 = viewHolder.contact.getcontexte();
                            Picasso.get().load(dataSnapshot.child("Photo").getValue().toString()).into(foto);
                        }



                        // Gson turns the Imagens value, a map of image keys to URLs, into JSON
                        // text. A missing node serializes to "null", which JSONObject rejects. The
                        // catch then leaves the flipper and the counter as they were.
                        String fotansa = new Gson().toJson(dataSnapshot.child("Medalhas").child(hashcode).child("Imagens").getValue());
                        try {
                            JSONObject json = new JSONObject(fotansa);
                            // The counter and the flipper are reset before refilling, so a
                            // recycled holder does not keep the images of its earlier item.
                            viewHolder.contagem = 0;
                            viewHolder.flip.removeAllViews();


                            Iterator keys = json.keys();
                            while (keys.hasNext()) {
                                String refernow = (keys.next().toString());
                                String refdata222 = json.getString(refernow).toString();

                                viewHolder.contagem++;


                                // The arrows are made visible only once a second image has been
                                // added.
                                if (viewHolder.contagem > 1) {

                                    viewHolder.avancar.setVisibility(View.VISIBLE);
                                    viewHolder.retornar.setVisibility(View.VISIBLE);
                                }

                                int hmobile = viewHolder.flip.getResources().getDisplayMetrics().heightPixels;
                                final Context LIST10=viewHolder.contact.getcontexte();
                                ImageView textView = new ImageView(LIST10);
                                Picasso.get().load(refdata222).resize(hmobile, textView.getWidth()).into(textView);
                                viewHolder.flip.addView(textView);
                            }
                            // The dots are drawn once, after all images are added, with contagem
                            // as the total.
                            GraficCounter(viewHolder, viewHolder.contagem);

                        } catch (JSONException i) {
                            i.printStackTrace();
                        }
                    }
                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });

            } else {
                viewHolder.Username.setText("Empresa");
                String hashPatrocinado = viewHolder.contact.getHashmedal();


                referencePatrocinado.child("" + hashPatrocinado).child("Photo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // String.valueOf turns a missing value into "null". Both a missing node
                        // and the "photo" marker therefore skip the load.
                        String a=String.valueOf(dataSnapshot.getValue());


                        if(!a.equals("null")&&!a.equals("photo")) {

                            String linkfoto=dataSnapshot.getValue().toString();
                            final CircleImageView phototodg= viewHolder.photo;
                            final Context LIST10=viewHolder.contact.getcontexte();

                        int hmobile = viewHolder.Foto.getResources().getDisplayMetrics().heightPixels;
                        int height = viewHolder.flip.getResources().getDisplayMetrics().heightPixels;
                            Picasso.get().load(linkfoto).into(phototodg);
                        }
                    }


                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        viewHolder.Username.setText("Erro");
                    }
                });
            }

    }


    /**
     * Rebuilds the dot row from scratch on each call. Dot Y is marked on when Y-1 equals the
     * flipper's displayed index. For example, 3 images with child 1 shown give off, on, off. With
     * a count of 1 or less no dot is added, so the row stays empty.
     */
    public void GraficCounter(ViewHolder v, int ContHorizontal) {
        int what = v.flip.getDisplayedChild();
        v.quant.removeAllViews();

        Context context= v.contact.getcontexte();

        // one indicator per image; the displayed one is marked as selected
        for (int Y=1; Y<=ContHorizontal; Y++){

            ImageView write = new ImageView(context);

            if(Y-1 == v.flip.getDisplayedChild()){
                write.setImageResource(R.drawable.RadioButtonOn);
            }else {write.setImageResource(R.drawable.RadioButtonOff);}


            if(ContHorizontal >1)
            v.quant.addView(write);

        }
    }


    /**
     * Downloads and decodes an image synchronously and returns null on any IOException. It must
     * run off the main thread, because Android rejects network calls there.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }


    /**
     * Performs the same download through a buffered stream. The result stays null when the
     * connection fails or when BitmapFactory cannot decode the data.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;

        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is);

            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("ContentValues", "Error getting bitmap", e);
        }
        return bitmap;
    }


    @Override
    public int getItemCount()
    {
        return this.mfotoss.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        return viewType;
    }
    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids follow positions rather than items.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private Arquivamento_imagem contact;
        private TextView nome;
        private ImageView Foto;
        private ImageView like;
        private ViewFlipper flip;
        private Button curtir;
        private TextView categoria;
        private CircleImageView photo;
        private LinearLayout quant;
        private TextView Username;
        private ImageView avancar;
        private ImageView retornar;

        private String hash="";
        /**
         * Number of images added to the flipper by the latest Firebase load. GraficCounter uses it
         * as the dot count.
         */
        private int contagem=0;
        private String [] quantidade;
        String[] Nomedoamigo;
        String[] Celulardoamigo;
        String[] Afotografia;





        public ViewHolder(View convertView)
        {
            super(convertView);
            this.nome = (TextView)convertView.findViewById(R.id.textView105);
            this.Foto= (ImageView) convertView.findViewById(R.id.imageView76);
            this.flip= (ViewFlipper) convertView.findViewById(R.id.flipper);
            this.quant= (LinearLayout) convertView.findViewById(R.id.quantidade0);

            this.categoria = (TextView)convertView.findViewById(R.id.textView119);

            this.curtir = (Button)convertView.findViewById(R.id.button14);
            this.photo= (CircleImageView) convertView.findViewById(R.id.circleImageView4);

            // Each new holder reassigns these adapter-wide references. Because binding always
            // receives a constructed holder, they are set before the first bind uses them.
            referenceMain = new Firebase(UserDetails.Firebase_URL + "/users");
            referencePatrocinado = new Firebase(UserDetails.Firebase_URL + "/patrocinados");

            this.Username= (TextView)convertView.findViewById(R.id.textView135);
            this.avancar= (ImageView)convertView.findViewById(R.id.imageView78);
            this.retornar= (ImageView)convertView.findViewById(R.id.imageView80);
        }



    }

}
