/*
 * Holds one sponsored entry's company, code, image and videos strings as given to the constructor,
 * and exposes the image, company and code through getters.
 */
package com.SYVOVIO;

public class Arquivamento_Patrocinado {

    private String Imagems;
    private String Videos;
    private String empresa;
    private String Cod0;

    public Arquivamento_Patrocinado(String Empresa, String Codigo,String Imagens,String Videos) {
        empresa = Empresa;
        Cod0 = Codigo;
        Imagems = Imagens;
        this.Videos =  Videos;
    }
    public String getimageCapa() {
        return Imagems;
    }
    public String getEmpresa() {
        return empresa;
    }
    public String getCodigo() {return Cod0;}
}
