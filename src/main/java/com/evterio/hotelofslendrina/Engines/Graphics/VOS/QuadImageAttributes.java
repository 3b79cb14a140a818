package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

/**
 * Representa atributos utilizados para assistir na implementação
 * do shader QuadImage, nele salvará informações quais atributos
 * irão ser requeridos para o QuadImage.
 */
public class QuadImageAttributes {

    /**
     * Attribute locations; -1 marks one the program lacks, and disableAttributes skips it.
     */
    public int position;
    public int uv;

    public QuadImageAttributes(int position, int uv) {
        this.position = position;
        this.uv = uv;
    }
}
