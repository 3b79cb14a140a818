package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

/**
 * Representa atributos utilizados para assistir na implementação
 * do shader CPUSkinner, nele salvará informações quais atributos
 * irão ser requeridos.
 */
public class CPUSkinnerAttach {

    /**
     * Plain mutable holder; both fields are public and can be reassigned after construction by
     * anyone holding the reference.
     */
    public int positionAttribute;//O Atributo da posição do objeto a ser trabalhado.
    public int normalsAttribute;//O Atributo das normais para posicionamento da luz, do objeto a ser trabalhado.

    public CPUSkinnerAttach(int positionAttribute, int normalsAttribute) {
        this.positionAttribute = positionAttribute;
        this.normalsAttribute = normalsAttribute;
    }
}
