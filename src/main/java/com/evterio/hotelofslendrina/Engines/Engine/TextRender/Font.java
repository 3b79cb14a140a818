/*
 * Describes a font by file and resolution and loads its GLText lazily. After pendingLoad is set,
 * each updateSync call creates a GLText, opens the file through ClassExporter, loads glyph data,
 * closes the stream and records the result in an atomic flag. The measure methods read GLText's
 * character widths, spacing and height scaled by 0.18, the same factor FontRenderer2D passes to
 * setScale, so they match text drawn at scale 1. compare lets FontController reuse a font with the
 * same key, and toJAVARuntime caches a single wrapper.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.GLText;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class Font {

    /**
     * Created on the first toJAVARuntime call and reused afterwards.
     */
    JAVARuntime.Font run;
    /**
     * Atomic so that isLoaded can be read from a thread other than the one running updateSync.
     */
    private final AtomicBoolean loaded = new AtomicBoolean();
    private GLText glText = null;

    private boolean pendingLoad;

    private final String file;
    private final int resolution;

    public Font(String file, int resolution) {
        this.file = file;
        this.resolution = resolution;
    }

    public void updateSync (){
        if (pendingLoad){
            // The GLText is assigned before the stream is checked, so getGlText is non-null after
            // the first attempt even when the file could not be opened.
            glText = new GLText();
            ClassExporter classExporter = Core.classExporter;
            InputStream inputStream = ClassExporter.getInputStream(file);
            if (inputStream != null){
                boolean loaded = glText.load(inputStream, resolution, 0, 0);

                try{ inputStream.close(); }
                catch (Exception | Error e){ e.printStackTrace(); }

                // pendingLoad is cleared only once a stream was obtained, whatever load returned.
                // A null stream keeps it set, so every updateSync retries, while a failed load
                // leaves loaded false and is not retried.
                pendingLoad = false;
                this.loaded.set(loaded);
            }else {
                System.out.println("Failed to load font, due InputStream is null");
            }
        }
    }

    public GLText getGlText() {
        return glText;
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    public String getFile() {
        return file;
    }

    public int getResolution() {
        return resolution;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public float measureWidth(String text){
        // Requires a GLText, so it must not be called before the first updateSync.
        return measureWidth(text.split("\n"));
    }

    /**
     * Width of the widest line. Each char indexes charWidths[c - 32]; a character outside the table
     * (for example a tab) takes the last entry, the width GLText advances it by. Example: widths 10
     * and 12 with spaceX 2 give (10+12)*.18 + 1*2*.18 = 4.32.
     */
    public float measureWidth(String[] lines) {
        float scale = 1;
        float mw = 0;
        for (int x = 0; x < lines.length; x++){
            String line = lines[x];
            float len = 0;

            int strLen = line.length();

            for (int i=0;i<strLen;i++) {
                int c = line.charAt(i) - 32;
                if (c < 0 || c >= getGlText().charWidths.length) c = getGlText().charWidths.length - 1;

                len += getGlText().charWidths[c] * scale * .18f;
            }
            len += (strLen > 1 ? ((strLen-1)*getGlText().spaceX* scale* .18f) : 0);

            // Keeps the widest line seen so far. An empty array returns 0.
            if (len >= mw){
                mw = len;
            }
        }
        return mw;
    }

    public float measureHeight(String lines){
        return measureHeight(lines.split("\n"));
    }

    public float measureHeight(String[] lines){
        float scale = 1;

        // Takes the line height at 0.18 scale, multiplies it by the number of lines and halves the
        // result. For example, charHeight 40 with 3 lines gives 40*.18*3/2 = 10.8.
        return ((getGlText().charHeight*scale*.18f)*lines.length)/2f;
    }

    public boolean compare(String file, int resolution){
        return (getFile().equals(file) && getResolution() == resolution);
    }

    public JAVARuntime.Font toJAVARuntime(){
        if (run == null){
            return run = new JAVARuntime.Font(this);
        }
        return run;
    }

}
