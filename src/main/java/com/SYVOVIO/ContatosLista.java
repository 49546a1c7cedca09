/*
 * Turns five parallel string arrays into contact rows built from listview_layout, one row per
 * entry of the first array, which the superclass uses as its item list. getView reuses a recycled
 * row when it can and finds its child views only once, through a ViewHolder kept in the view's
 * tag. It then fills the avatar through Picasso and sets the nickname, description and
 * last-message texts. Each array must be at least as long as the first, because every row reads
 * all of them at the same position.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.squareup.picasso.Picasso;

public class ContatosLista extends ArrayAdapter<String> {

    private String[] ContatoName;
    private String[] Descricoes;
    private String[] ImagemPerfil;
    private String[] Apelidos;
    private String[] Conversas;
    Firebase carro;
    private Activity context;
    public String MageNAme;
    ViewHolder viewHolder = null;
    private Integer[] imgid;


    /**
     * The arrays are kept by reference, and index i of each one describes the same contact.
     */
    public ContatosLista(Activity context, String[] ContatoName, String[] Descricoes, String[] ImagemPerfil, String[] Conversas, String[] Apelidos){
        super(context, R.layout.listview_layout, ContatoName);
        this.context=context;
        this.ContatoName=ContatoName;
        this.Descricoes=Descricoes;
        this.Apelidos=Apelidos;
        this.ImagemPerfil=ImagemPerfil;
        this.Conversas=Conversas;

    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {



        View view = convertView;
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached as the tag for later reuse.
        if (view == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            view =layoutInflater.inflate(R.layout.listview_layout, null, true);
            viewHolder= new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }


        // The value "photo" is the placeholder Conversas uses when a user has no Photo field, and
        // it loads the bundled perfil drawable instead of a URL.
        if(ImagemPerfil[position].equals("photo")== true){
                Picasso.get().load(R.drawable.perfil).into(viewHolder.ivw);
        }
        else{
            Picasso.get().load(ImagemPerfil[position].toString()).into(viewHolder.ivw);

        }

        viewHolder.tvwl.setText(Apelidos[position]);
        viewHolder.tvw2.setText(Descricoes[position]);
        // The raw contact key and image string are stored on the holder, so they follow the row
        // when it is recycled.
        viewHolder.cell = ContatoName[position];
        viewHolder.fala.setText(Conversas[position]);
        viewHolder.foto = ImagemPerfil[position].toString();

        return view;

    }

    class ViewHolder extends AppCompatActivity{

        TextView tvwl;
        TextView tvw2;
        ImageView MsgImage;
        TextView Msg;
        TextView fala;
        CircleImageView ivw;
        String cell;
        String foto;

        ViewHolder(View v){

            tvwl = (TextView) v.findViewById(R.id.nomeContatos);
            tvw2 = (TextView) v.findViewById(R.id.descricaoContatos);
            ivw = (CircleImageView) v.findViewById(R.id.imageView4);
            MsgImage = (ImageView) v.findViewById(R.id.imageView11);
            fala = (TextView) v.findViewById(R.id.fala);

        }
    }
}
