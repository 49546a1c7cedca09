/*
 * Fills each grid cell of a medal folder list: the folder title comes straight from the arrays,
 * and the owner's name, avatar and folder images are loaded asynchronously from the owner's
 * Firebase node. getView inflates or recycles a cell and starts a single-value read of that user.
 * The callback fills a ViewFlipper with one ImageView per image URL found under
 * Medalhas/<hash>/Imagens, then GraficCounter draws one dot per image and marks the flipper's
 * current child. Every array is indexed by the same adapter position.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed_medaplas_pasta_grid extends ArrayAdapter<String> {
    private Activity context;
    private String[] Hash1,nomepasta,Categoria,Celular,fotopasta;
    private ArrayList<Fotos_Pasta>[] Hfoto;
    /**
     * Hash1 is handed to the superclass and so fixes the item count; nomepasta and celular are
     * read with the same position in getView, so both must be at least as long as Hash1.
     */
    public Feed_medaplas_pasta_grid(Activity context, String[] Hash1,String[] nomepasta,String[] celular,String[] Categoria) {
        super(context, R.layout.gridview_medalhas, Hash1);
        this.context = context;
        this.Hash1 = Hash1;
        this.nomepasta = nomepasta;
        this.Categoria = Categoria;
        this.Celular = celular;

    }
    @NonNull
    @Override
    public View getView(final int position,@Nullable View view, @NonNull ViewGroup parent) {
        final ViewHolderGridMedalhas viewHolder3;

        if (view == null) {
            // inflate the GridView item layout
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.gridview_medalhas, null, true);
            // initialize the view holder
            viewHolder3 = new ViewHolderGridMedalhas(view);
            view.setTag(viewHolder3);
        } else {
            // recycle the already inflated view
            viewHolder3 = (ViewHolderGridMedalhas) view.getTag();
        }

        viewHolder3.reference = new Firebase(UserDetails.Firebase_URL + "/users");
        viewHolder3.titulo.setText(nomepasta[position]);
        // User nodes are keyed by a plus sign followed by the number, so phone 5511 is read from
        // users/+5511; the callback runs once, after getView has already returned the view.
        viewHolder3.reference.child("+"+Celular[position]).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String Nome = String.valueOf(dataSnapshot.child("Nome").getValue());
                String HashImagens = Hash1[position];
                String User = (String) dataSnapshot.child("Nome").getValue();
                viewHolder3.Nome.setText(User + "");
                viewHolder3.fotografia = (String) dataSnapshot.child("Photo").getValue();
                // A null Photo or the sentinel "photo" means the user has no picture, so the
                // bundled profile drawable is shown.
                if(viewHolder3.fotografia != null && !viewHolder3.fotografia.equals("photo")) {
                    Picasso.get().load(viewHolder3.fotografia).into(viewHolder3.FOTOUSER);
                } else { viewHolder3.FOTOUSER.setImageResource(R.drawable.perfil); }

                // Gson turns the Firebase map of image entries into JSON text so org.json can walk
                // its keys; if the node is absent the text is "null", the JSONObject constructor
                // throws, and the catch leaves the flipper and counter as they were.
                String xc = new Gson().toJson(dataSnapshot.child("Medalhas").child(HashImagens).child("Imagens").getValue());
                try {
                    JSONObject jshr1 = new JSONObject(xc);
                    Iterator<String> iter1 = jshr1.keys();
                    // The counter and flipper are reset before filling because a recycled cell
                    // still holds the previous row's images, which would otherwise pile up.
                    viewHolder3.contagem = 0;
                    viewHolder3.flip.removeAllViews();
                    while (iter1.hasNext()) {
                        String key2 = iter1.next();
                        String ExierLink = jshr1.getString(key2).toString();
                        viewHolder3.contagem = viewHolder3.contagem + 1;
                        int maxWith = viewHolder3.flip.getResources().getDisplayMetrics().heightPixels;
                        final ImageView img = new ImageView(context);
                        // Each image is resized to a width equal to the screen height in pixels;
                        // the new ImageView is not laid out yet, so getWidth is 0, which Picasso
                        // takes as keep-aspect-ratio.
                        Picasso.get().load(ExierLink).resize(maxWith, img.getWidth()).into(img);
                        viewHolder3.flip.addView(img);
                    }
                    GraficCounter(viewHolder3,viewHolder3.contagem);
                    // The label appears only for several images: 3 images give "3 Imagens", while
                    // 0 or 1 clear it.
                    if(viewHolder3.contagem > 1) {
                        viewHolder3.quantidade.setText(viewHolder3.contagem+" Imagens");
                    }else{ viewHolder3.quantidade.setText("");}
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }

        });
        return view;
    }

    /**
     * Rebuilds the indicator row from scratch: for counter 3 with the flipper on child 0 the first
     * dot is on and the other two are off. Dots are added only when counter exceeds 1, so a single
     * image shows none and 0 runs no loop.
     */
    public void GraficCounter(ViewHolderGridMedalhas holder,int counter){
        int current = holder.flip.getDisplayedChild();
        holder.quant.removeAllViews();
        Context context = holder.quant.getContext();
        for(int i = 1;i <= counter;i++){
            ImageView imageView = new ImageView(context);
            if (i - 1 == holder.flip.getDisplayedChild()) {
                imageView.setImageResource(R.drawable.RadioButtonOn);
            } else {
                imageView.setImageResource(R.drawable.RadioButtonOff);
            }
            if(counter > 1) {
                holder.quant.addView(imageView);
            }
        }
    }
    class ViewHolderGridMedalhas extends AppCompatActivity {
        private AdapterViewFlipper adapter1;
        private TextView titulo,Nome,quantidade;
        private LinearLayout quant;
        private ImageView Foto;
        private CircleImageView FOTOUSER;
        private String hash = "";
        private Firebase reference;
        private ViewFlipper flip;
        private int contagem = 0;
        private TextView categoria;
        private String fotografia = "photo";
        ViewHolderGridMedalhas(View v) {
            titulo = v.findViewById(R.id.textView105);
            categoria = v.findViewById(R.id.textView119);
            Nome = v.findViewById(R.id.textView135);
            FOTOUSER = v.findViewById(R.id.circleImageView4);
            flip = v.findViewById(R.id.flipper);
            quant = v.findViewById(R.id.quantidade0);
            quantidade = v.findViewById(R.id.quantidade);


        }
    }
    public class Fotos_Pasta
    {
        private String codigo;
        private String Hfoto;
        public Fotos_Pasta(String codigo,String Hfoto){}
    }
}
