/*
 * Adapter that shows one image per row. Hash sets the row count, and Foto supplies the image URL
 * for each position. Rows are recycled through a view holder kept in the view's tag.
 */
package com.SYVOVIO;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Feed_medalhas_outras_fotos extends ArrayAdapter<String> {
    private String[] Hash1;
    private String[] Foto;
    private Activity context2;

    /**
     * fotos must be at least as long as Hash, or getView throws ArrayIndexOutOfBoundsException.
     */
    public Feed_medalhas_outras_fotos(Activity context, String[] Hash, String[] fotos) {
        super(context, R.layout.listview_medalhas_fotos, Hash);
        this.context2 = context;
        this.Hash1 = Hash;
        this.Foto = fotos;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolderFotos holder;

        if (convertView == null) {
            LayoutInflater inflater = context2.getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_medalhas_fotos, null, true);
            holder = new ViewHolderFotos(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderFotos) convertView.getTag();
        }

        // into() replaces any earlier request on a reused ImageView; an empty URL string makes
        // Picasso throw IllegalArgumentException.
        Picasso.get().load(Foto[position]).into(holder.foto);

        return convertView;
    }

    class ViewHolderFotos {
        private ImageView foto;

        ViewHolderFotos(View v) {
            foto = (ImageView) v.findViewById(R.id.fotoMedalha);
        }
    }
}
