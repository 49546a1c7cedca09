/*
 * ArrayAdapter that draws one list row per entry from parallel string arrays, showing a name,
 * athlete text, a profile photo and a medal photo. The row count comes from the celular array
 * passed to the superclass, and getView reads the other arrays at the same position, so each of
 * them must be at least as long.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Bests10_Class extends ArrayAdapter<String> {
    private String [] Hash1;
    private String [] FOTOPERFIL;
    private String [] NOMEPERFIL;
    private String [] Celular;
    private String [] ATLETA;
    private String [] FOTOMEDALHA;
    private Activity context2;

    public Bests10_Class(Activity context, String[] celular,
                         String[] hash, String[] atleta, String[] fotoperfil, String[] nome, String[] fotomedalha) {
        super(context, R.layout.listview_bests10, celular);
        this.context2 = context;
        this.Hash1 = hash;
        this.FOTOMEDALHA = fotomedalha;
        this.FOTOPERFIL = fotoperfil;
        this.NOMEPERFIL = nome;
        this.ATLETA = atleta;
        this.Celular = celular;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolderBests holder;

        if(convertView == null) {
            LayoutInflater layoutInflater = context2.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.listview_bests10, null, true);
            holder = new ViewHolderBests(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBests) convertView.getTag();
        }

        // Appending "" turns a null entry into the text "null" instead of passing null to setText.
        holder.Nome.setText(NOMEPERFIL[position] + "");
        holder.ATLETA.setText(ATLETA[position] + "");
        Picasso.get().load(FOTOPERFIL[position]).resize(400, 400).into(holder.Perfil);
        Picasso.get().load(FOTOMEDALHA[position]).into(holder.Foto);
        return convertView;
    }

    /**
     * Caches the row's view lookups so findViewById runs only once per inflated row.
     */
    class ViewHolderBests {
        private TextView Nome, ATLETA;
        private TextView titulo;
        private CircleImageView Perfil;
        private ImageView Foto;
        private String hash;
        private ListView Lisviewplay;

        ViewHolderBests(View v) {

            Nome = (TextView) v.findViewById(R.id.textView10);
            ATLETA = (TextView) v.findViewById(R.id.textView15);
            Perfil = (CircleImageView) v.findViewById(R.id.circleImageView5);
            Foto = (ImageView) v.findViewById(R.id.imageView2);

        }

    }


}
