/*
 * Builds the rows of a list in which each row shows a like count, a title, a photo count and a
 * cover image, all read from parallel string arrays at the row's position. The adapter's item
 * count comes from the phone-number array given to the superclass, so every other array must be at
 * least that long. Rows are recycled through a holder object kept in each view's tag, so child
 * views are looked up only once per inflated row. The cover image is fetched asynchronously by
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
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PerfilMedalhistas_Class extends ArrayAdapter<String> {
    private String[] Hash1;
    private String[] nomepasta;
    private Activity context2;
    private int quanter = 0;
    private String[] Foto;
    private String[] Quanter;
    private String[] Usercurtidas;
    private String[] Categoria;
    private String[] todasfot;
    private String[] Celular;
    private List<Fotopasta02>[] mfotoss;
    Firebase referenceMain;
    public PerfilMedalhistas_Class(Activity context,
                                   String[] Celular2, String[] Hash, String[] nomepasta2,
                                   String[] Foto2, String[] categoria2,String[] quant,
                                   String[] curtidas)
    {
        // Celular2 becomes the backing list, so getCount() equals its length; Hash, nomepasta,
        // Foto, quant and curtidas are indexed by the same position and throw
        // ArrayIndexOutOfBoundsException if any is shorter.
        super(context, R.layout.listview_minhas_medalhas,Celular2);
        this.context2 = context;
        this.Hash1 = Hash;
        this.nomepasta = nomepasta2;
        this.Foto = Foto2;
        this.Quanter = quant;
        this.Celular = Celular2;
        this.Usercurtidas = curtidas;
    }

    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent)
    {
        View rowView = view;
        final ViewHolder2 viewHolder;
        // A null view means the list has no recycled row to reuse, so a new one is inflated and
        // its holder is attached as the tag for later reuse.
        if (rowView == null)
        {
            LayoutInflater inflater = context2.getLayoutInflater();

            rowView = inflater.inflate(R.layout.listview_minhas_medalhas, null, true);

            viewHolder = new ViewHolder2(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) rowView.getTag();
        }

        final String hash = Hash1[position];

        // Example: a value of "12" shows as "12 Curtida"; the suffix is fixed and does not change
        // with the count.
        viewHolder.curtidas.setText(Usercurtidas[position]+" Curtida");
        viewHolder.titulo.setText(""+nomepasta[position]);

        // Example: "5" at this position shows as "5 Fotos".
        viewHolder.quantidadeimagem.setText(Quanter[position]+" Fotos");



        // The image is scaled to exactly 400 by 400 pixels, whatever its original aspect ratio.
        Picasso.get() // This is the Picasso object
                .load(Foto[position]) // The image URL
                .resize(400, 400) // Optional resize
                .into(viewHolder.pastaimagem); // An ImageView object to show the loaded image



        return rowView;

    } class ViewHolder2 {
        private TextView quantidadeimagem; // photo count textView
        private TextView curtidas; // likes textView
        private TextView titulo; // title textView as class member
        private ImageView pastaimagem;
        private String hash;
        private ListView Lisviewplay;

        /**
         * Looks up the four views once per inflated row so that recycled rows reuse them without
         * calling findViewById again.
         */
        ViewHolder2(View rowView) {

            quantidadeimagem = (TextView) rowView.findViewById(R.id.textView35);
            curtidas = (TextView) rowView.findViewById(R.id.textView137);
            pastaimagem = (ImageView) rowView.findViewById(R.id.imageView52);
            titulo= (TextView) rowView.findViewById(R.id.textView123); // title
        }
    }
    private void addcurtida(final String hash) {
    }

}
