/*
 * Array adapter that draws one contact row per phone number, taking the phone-book name, profile
 * name, photo and status from parallel arrays indexed by row position. Rows are recycled through a
 * ViewHolder2 kept in the view tag, and photos are loaded with Picasso.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ContatosBusca extends ArrayAdapter<String> {


    private Activity context2;
    private String[] ContatoName;
    private Integer[] imgid;
    private String[] Descricoes;
    private String[] Apelido;
    private String[] ImagemPerfil;
    private String[] Status;
    private ImageView ok;


    /**
     * Row count comes from contatosNomes; every other array must be at least as long, or getView
     * indexes past its end.
     */
    public ContatosBusca(Activity context2, String[] contatosNomes, String[] contatosDescricoes, String[] Perfil, String[] Apelidos, String[] status) {
        super(context2, R.layout.listview_layout2, contatosNomes);
        this.context2 = context2;
        this.ContatoName = contatosNomes;
        this.Descricoes = contatosDescricoes;
        this.imgid = imgid;
        this.ImagemPerfil = Perfil;
        this.Apelido = Apelidos;
        this.Status = status;


    }


    /**
     * Caches a row's views once per inflated layout so recycled rows skip findViewById; only tvwl,
     * tvw2, ivw, layout and Msg are looked up.
     */
    class ViewHolder2 {
        TextView tvwl;
        TextView tvw2;
        RatingBar rates;
        String tell;
        ImageView ivw;
        RelativeLayout layout;
        ImageView mensage1;
        TextView Msg;
        ImageView check;


        ViewHolder2(View view) {
            tvwl = (TextView) view.findViewById(R.id.nomeContatos);
            tvw2 = (TextView) view.findViewById(R.id.descricaoContatos);
            ivw = (CircleImageView) view.findViewById(R.id.circleImageView2);
            layout = (RelativeLayout) view.findViewById(R.id.lay);
            Msg = (TextView) view.findViewById(R.id.fala);

        }

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder2 viewHolder2 = null;

        if (view == null) {

            LayoutInflater layoutInflater2 = context2.getLayoutInflater();

            // Inflated without a parent, so the list sets layout params when it adds the row.
            view = layoutInflater2.inflate(R.layout.listview_layout2, null, true);
            viewHolder2 = new ViewHolder2(view);
            view.setTag(viewHolder2);


        } else {
            viewHolder2 = (ViewHolder2) view.getTag();

        }
        // The value photo means no picture, so Picasso is not called for it.
        if (!ImagemPerfil[position].equals("photo")) {
            Picasso.get().load(ImagemPerfil[position].toString()).into(viewHolder2.ivw);
        }
        viewHolder2.tvwl.setText(Apelido[position]);
        // Keeps this row's phone number on the holder without showing it.
        viewHolder2.tell = ContatoName[position];

        viewHolder2.tvw2.setText(Descricoes[position]);
        viewHolder2.Msg.setText(Status[position]);
        return view;
    }
}
