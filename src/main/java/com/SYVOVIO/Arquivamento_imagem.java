/*
 * Value holder for one timeline entry built by ImprimirFim. It keeps the medal key, owner id,
 * title, cover image, category, quantity, photo pairs, like values and a Context, each returned by
 * a getter.
 */
package com.SYVOVIO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Arquivamento_imagem  {

    private String Hash1;
    private String fotos;
    private String fotografia = "";
    private String Celular;
    private String Categoria;
    private String nomepasta;
    private Context contexto;
    private String Quanter;
    private ArrayList<Fotopasta02> todasfot;
    private ArrayList<String> Usercurtidas;
    private List<Arquivamento_imagem> mfotoss;
    private boolean mOnline;

    private static int lastContactId;

    /**
     * STRpasta becomes the name returned by getName, and STRimage becomes the cover returned by
     * getimageCapa. The two lists are stored as references, so items built from the same lists, as
     * ImprimirFim builds them, see each other's changes.
     */
    public Arquivamento_imagem(String STRhash, String STRcelular, String STRpasta, String STRimage,String STRcategoria, String STRquanter,
                               ArrayList<Fotopasta02> STRfotosquant, ArrayList<String> Curtidas, Context context
    ) {

        this.fotos = STRimage;
        this.Hash1 = STRhash;
        this.nomepasta = STRpasta;
        this.Categoria = STRcategoria;
        this.Quanter = STRquanter;
        this.todasfot = STRfotosquant;
        this.Celular = STRcelular;
        this.Usercurtidas = Curtidas;
        this.contexto = context;

    }

    public String getimageCapa() {
        return fotos;
    }

    public String getName() {
        return nomepasta;
    }

    public String getCategory() {
        return Categoria;
    }

    public String getHashmedal() { return Hash1;}
    public String getCell() { return Celular;}

    /**
     * fotografia is set only by its initializer, so this returns the empty string.
     */
    public String Fotografia(){return fotografia;}
    public ArrayList<Fotopasta02> Listadefotos(){return todasfot;}
    public ArrayList<String> getcurtidas(){return Usercurtidas;}
    public Context getcontexte(){return contexto;}
}
