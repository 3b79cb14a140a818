package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

/**
 * Representa atributos utilizados para assistir na implementação
 * do shader Material, nele salvará informações quais atributos
 * irão ser requeridos.
 */
public class MaterialAttach {

    /**
     * Number of textures the Material shader is expected to take.
     */
    public int texturesQuantity;

    public MaterialAttach(int texturesQuantity) {
        this.texturesQuantity = texturesQuantity;
    }
}
