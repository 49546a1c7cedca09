/*
 * Shows pending follow requests, one row per Solicitacoes_seguir item in the list passed in, each
 * with an authorize and a cancel button. Cancel deletes the request from the current user's
 * Solicities node and drops the row from both the list and the RecyclerView. Autorizar toggles a
 * follow: it writes the current user into the requester's Seguindo and the requester into the
 * current user's Seguidores, and a second press deletes both entries. The button label itself
 * holds that toggle state.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Feed_solicitacao_seguir extends RecyclerView.Adapter<Feed_solicitacao_seguir.ViewHolder> {
    private String[] Hascode,nome,Cell,foto,Flyer1,Data1,Categoria1,Afotoss,Hash1,Anomes;
    private List<Solicitacoes_seguir> mContacts;
    /**
     * Shared by all rows and reassigned on each click, so they only hold the paths of the last
     * clicked row.
     */
    Firebase referenceMain,referenceMain2;
    @Override
    public Feed_solicitacao_seguir.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.listview_layout_add, parent, false);

        // Return a new holder instance
        Feed_solicitacao_seguir.ViewHolder viewHolder = new Feed_solicitacao_seguir.ViewHolder(contactView);
        return viewHolder;
    }

    public Feed_solicitacao_seguir(List<Solicitacoes_seguir> contacts) {

        mContacts = contacts;

    }
    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nome;
        private Button aceitar,cancelar;
        private RelativeLayout apagar;
        private CircleImageView Foto;
        String[] Celulardoamigo,Nomedoamigo,Afotografia;
        private String hash = "";
        public ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.textView132);
            Foto = (CircleImageView) itemView.findViewById(R.id.circleImageView);
            aceitar = (Button) itemView.findViewById(R.id.button9);
            cancelar = (Button) itemView.findViewById(R.id.button13);
            apagar = (RelativeLayout) itemView.findViewById(R.id.colicitieslayer);
        }
    }
    @Override
    public void onBindViewHolder(final Feed_solicitacao_seguir.ViewHolder viewHolder, final int position) {
        final Solicitacoes_seguir contact = mContacts.get(position);
        Context context = viewHolder.Foto.getContext();
        TextView textView = viewHolder.nome;
        textView.setText(contact.getName());
        String foto = contact.fotografia();
        // The sentinel "photo" or an empty string means no picture, so the bundled profile
        // drawable is loaded; real URLs are scaled to 400 by 400 pixels.
        if(!foto.equals("photo") && !foto.equals("")) {
            Picasso.get().load(foto).resize(400, 400).into(viewHolder.Foto);
        } else {
            Picasso.get().load(R.drawable.perfil).into(viewHolder.Foto);
        }
        // Visibility and label are reset on every bind because a recycled holder may still be
        // hidden by a cancel or read "Te Seguindo" from an earlier row.
        viewHolder.apagar.setVisibility(View.VISIBLE);
        viewHolder.aceitar.setText("Autorizar");


        viewHolder.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                referenceMain2  =  new Firebase(UserDetails.Firebase_URL + "/users/");
                referenceMain2.child(UserDetails.username).child("Solicities").child(contact.getcell()).removeValue();
                viewHolder.apagar.setVisibility(View.GONE);
                // getAdapterPosition is read at click time because earlier removals shift rows and
                // make the bound position stale; remove returns false if the contact is already
                // gone, so no second notification is sent.
                if (mContacts.remove(contact)) notifyItemRemoved(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.aceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                referenceMain2  =  new Firebase(UserDetails.Firebase_URL + "/users/");
                String Celular = contact.getcell();
                referenceMain =  referenceMain2.child(Celular);

                // The label decides the direction: "Autorizar" adds both entries and flips to "Te
                // Seguindo", which removes them and flips back.
                if(viewHolder.aceitar.getText().equals("Autorizar")) {
                    referenceMain.child("Seguindo").child(UserDetails.username).setValue(UserDetails.username);
                    viewHolder.aceitar.setText("Te Seguindo");
                    referenceMain2.child(UserDetails.username).child("Seguidores").child(Celular).setValue(Celular);
                }else if(viewHolder.aceitar.getText().equals("Te Seguindo")){
                    referenceMain.child("Seguindo").child(UserDetails.username).removeValue();
                    referenceMain2.child(UserDetails.username).child("Seguidores").child(Celular).removeValue();
                    viewHolder.aceitar.setText("Autorizar");
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mContacts.size();
    }
}
