/*
 * Holds a code and an image string; only the image string is readable, through getimage.
 */
package com.SYVOVIO;

public class Fotopasta02 {
    private String codigo;
    private String Hfoto;
    public Fotopasta02(String codigo,String Hfoto)
    {
        this.codigo = codigo;
        this.Hfoto = Hfoto;

    }
    public String getimage(){
        return Hfoto;
    }
}
