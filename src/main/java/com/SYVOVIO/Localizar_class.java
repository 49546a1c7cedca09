/*
 * Binds parallel arrays of celular numbers, Nome values and profile image addresses to rows of
 * listview_layout2, with one row for each celular entry. getView reuses rows through ViewHolder2
 * and loads each image with Picasso. Tapping a row stores that row's celular in the static
 * UserDetails.chatWith and then opens PerfilMedalhistas, so the choice travels only through that
 * shared field.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Localizar_class extends ArrayAdapter<String> {

    /**
     * Field initializers run after the super constructor call, so getContext() already returns the
     * Activity that was handed to super.
     */
    private Context thisContext=getContext();
    private Activity context2;
    private String[] celular;
    private String[] Nome;
    private String[] ImagemPerfil;

    /**
     * The row count comes from celular, so Nome and ImagemPerfil must be at least as long. The
     * fields hold the given arrays themselves.
     */
    public Localizar_class(Activity context2, String[] celular, String[] Nome, String[] ImagemPerfil) {
        super(context2, R.layout.listview_layout2, celular);
        this.context2 = context2;
        this.celular = celular;
        this.Nome = Nome;
        this.ImagemPerfil = ImagemPerfil;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        final ViewHolder2 viewHolder2;

        // Only a freshly inflated row builds a ViewHolder2 and stores it as the tag. A recycled
        // row reuses its tag, so the findViewById lookups run once per row view.
        if(convertView==null) {
        LayoutInflater inflater = context2.getLayoutInflater();
        convertView = inflater.inflate(R.layout.listview_layout2, null, true);
            viewHolder2 = new ViewHolder2(convertView);
            convertView.setTag(viewHolder2);
        }else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }

        // The literal "photo" selects the bundled perfil drawable; any other value is loaded by
        // Picasso as an image address.
        if (ImagemPerfil[position].equals("photo")) {
            Picasso.get().load(R.drawable.perfil).into(viewHolder2.ivw);

        } else {
            Picasso.get().load(ImagemPerfil[position].toString()).into(viewHolder2.ivw);
        }

        // A new listener is set on every bind and replaces the recycled row's old one, so the
        // captured position always matches the row's current data.
        viewHolder2.layout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserDetails.chatWith = celular[position];
                Intent i = new Intent(thisContext, PerfilMedalhistas.class);

                thisContext.startActivity(i);

            }
        });

        viewHolder2.Nome.setText(Nome[position]);
        viewHolder2.tell = celular[position];
        viewHolder2.Descricao.setText("Atleta");


        return convertView;
    }

    class ViewHolder2 {

        TextView Nome;
        TextView Descricao;
        CircleImageView ivw;
        RelativeLayout layout;
        String tell;


        ViewHolder2(View v) {
            Nome = (TextView) v.findViewById(R.id.nomeContatos);
            Descricao = (TextView) v.findViewById(R.id.descricaoContatos);
            ivw = (CircleImageView) v.findViewById(R.id.circleImageView2);
            layout = (RelativeLayout) v.findViewById(R.id.lay);
        }
    }
}
