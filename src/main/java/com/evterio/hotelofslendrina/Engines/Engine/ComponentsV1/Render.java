/*
 * Deprecated screen-rectangle settings shared by version 1 renderers such as the camera loader:
 * size, offset and visibility.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Deprecated
public class Render implements Serializable {
    @Expose
    public float rect_width=1;
    @Expose
    public float rect_height=1;
    @Expose
    public float rect_desloc_x=0;
    @Expose
    public float rect_desloc_y=0;
    @Expose
    public boolean showInScreen=true;

    /**
     * Sets the same defaults as the field initializers: a full-size 1 by 1 rectangle with no
     * offset, shown on screen.
     */
    public Render(){
        rect_width=1;
        rect_height=1;
        rect_desloc_x=0;
        rect_desloc_y=0;
        showInScreen=true;
    }

    public Render(float rect_width, float rect_height, float rect_desloc_x, float rect_desloc_y, boolean showInScreen){
        this.rect_width=rect_width;
        this.rect_height=rect_height;
        this.rect_desloc_x=rect_desloc_x;
        this.rect_desloc_y=rect_desloc_y;
        this.showInScreen=showInScreen;
    }
}
