/*
 * Adapter for a list of event rows. The Hash array is the adapter's backing data, so it sets the
 * row count. Parallel arrays read at the same position supply each row's name, city, date,
 * category, phone and flyer URL. getView inflates a row only when the list offers no recycled one,
 * and keeps that row's views in a holder stored in its tag. Flyer images are loaded through
 * Picasso.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FeedEventosSolicitados extends ArrayAdapter<String> {
    private String[] Hash1;
    private String[] Nome;
    private String[] Cidade;
    private String[] Data;
    private String[] Flyer;
    private String[] Categoria;
    private String[] Celular;
    private Activity context2;

    /**
     * Every other array must be at least as long as Hash, because getCount comes from Hash while
     * getView indexes the rest at the same position; a shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    public FeedEventosSolicitados(Activity context, String[] Hash, String[] nome, String[] cidade,
                                  String[] data, String[] flyer, String[] categoria, String[] celular) {
        super(context, R.layout.listview_eventos_solicitados, Hash);
        this.context2 = context;
        this.Hash1 = Hash;
        this.Nome = nome;
        this.Cidade = cidade;
        this.Data = data;
        this.Flyer = flyer;
        this.Categoria = categoria;
        this.Celular = celular;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolderEventos holder;

        // findViewById runs only once per inflated row; a recycled row gets its views back from
        // the holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = context2.getLayoutInflater();
            // With a null root the attachToRoot flag is ignored, and the root's XML layout params
            // are not applied.
            convertView = inflater.inflate(R.layout.listview_eventos_solicitados, null, true);
            holder = new ViewHolderEventos(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderEventos) convertView.getTag();
        }

        // Appending "" turns a null entry into the visible text "null" instead of passing null to
        // setText.
        holder.nome.setText(Nome[position] + "");
        holder.cidade.setText(Cidade[position] + "");
        holder.data.setText(Data[position] + "");
        holder.categoria.setText(Categoria[position] + "");
        holder.celular.setText(Celular[position] + "");

        // "photo" marks a row with no flyer. The pending load is cancelled first, otherwise an
        // earlier row's image could still land in this recycled view. A null Flyer entry throws
        // NullPointerException here.
        if (Flyer[position].equals("photo")) {
            Picasso.get().cancelRequest(holder.flyer);
            holder.flyer.setImageDrawable(null);
        } else {
            Picasso.get().load(Flyer[position]).into(holder.flyer);
        }

        return convertView;
    }

    class ViewHolderEventos {
        private TextView nome, cidade, data, categoria, celular;
        private ImageView flyer;

        ViewHolderEventos(View v) {
            nome = (TextView) v.findViewById(R.id.nomeEvento);
            cidade = (TextView) v.findViewById(R.id.cidadeEvento);
            data = (TextView) v.findViewById(R.id.dataEvento);
            categoria = (TextView) v.findViewById(R.id.categoriaEvento);
            celular = (TextView) v.findViewById(R.id.celularEvento);
            flyer = (ImageView) v.findViewById(R.id.flyerEvento);
        }
    }
}
