/*
 * Pairs a literal token with the text that ShaderBuilder.build substitutes for it.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

class Replacement {
    public String token;
    public String replaceWith;

    public Replacement(String token, String replaceWith) {
        this.token = token;
        this.replaceWith = replaceWith;
    }
}
