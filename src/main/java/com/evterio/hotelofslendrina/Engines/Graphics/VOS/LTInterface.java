package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

public interface LTInterface {

    /**
     * Loads from the path with the default shader; the meaning of the returned string depends on
     * the implementation.
     */
    public String load(final String path);

    /**
     * Os desenvolvedores podem escolher um shader personalizado
     * para utilizar, substituto do padrão.
     */
    public String load(final String path,final String shader);


}
