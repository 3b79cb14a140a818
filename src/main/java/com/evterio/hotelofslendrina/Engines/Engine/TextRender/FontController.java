/*
 * Caches fonts by file and resolution and drives their loading. loadFont returns a live cached
 * font with the same key, or else queues a new pending Font in toAppendFonts. Each update runs
 * updateSync on queued fonts and moves those that now have a GLText into references, which hold
 * them weakly. It also updates the fonts already referenced and drops references whose font was
 * garbage collected, destroying the GL pointers they captured. The lists are static, so they are
 * shared by every instance, and lostContext empties them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ListRemover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontController implements Serializable {

    public static final String DEFAULT_FONT = "@@ASSET@@/Engine/Fonts/trim.ttf";

    public static final List<FontReference> references = Collections.synchronizedList(new ArrayList<>());
    public static final List<Font> toAppendFonts = Collections.synchronizedList(new ArrayList<>());
    public static final List<Font> toRemoveAppendFonts = Collections.synchronizedList(new ArrayList<>());
    public static final List<FontReference> toDeleteReferences = new ArrayList<>();

    /**
     * Runs loadFont during construction, so the default font sits in the queue and becomes loaded
     * only after an update call.
     */
    public final Font default_25 = loadDefault(25);

    public void update(){
        ListRemover.removeNulls(references);
        synchronized (toAppendFonts){
            for (int i = 0; i < toAppendFonts.size(); i++){
                Font font = toAppendFonts.get(i);
                font.updateSync();

                // The font moves on as soon as a GLText exists, even if the file failed to open.
                // In that case pendingLoad is still set, and the references loop below keeps
                // retrying it.
                if (font.getGlText() != null){
                    references.add(new FontReference(font));
                    toRemoveAppendFonts.add(font);
                }
            }
            // Finished fonts are collected in a side list and removed after the loop, so the
            // indices do not shift while the loop walks the queue.
            toAppendFonts.removeAll(toRemoveAppendFonts);
            toRemoveAppendFonts.clear();
        }

        synchronized (references){
            for (int i = 0; i < references.size(); i++){
                FontReference reference = references.get(i);

                if (reference == null) continue;

                // References hold their fonts weakly, so once no other object holds a Font the
                // check fails and the entry is scheduled for removal.
                if (reference.validate()){
                    Font font = reference.get();

                    font.updateSync();
                }else {
                    toDeleteReferences.add(reference);
                    if (reference.pointers != null){
                        // The pointers were captured when the reference was made, so they can
                        // still be destroyed after the Font and its GLText have been collected.
                        reference.pointers.destroy();
                        reference.pointers = null;
                    }
                }
            }
        }

        if (!toDeleteReferences.isEmpty()){
            references.removeAll(toDeleteReferences);
            toDeleteReferences.clear();
        }
    }

    public Font loadDefault(int resolution){
        return loadFont(DEFAULT_FONT, resolution);
    }

    public Font loadFont(String file, int resolution){
        // A null or empty file yields null rather than a Font.
        if (file == null || file.isEmpty())
            return null;

        synchronized (references){
            for (int i = 0; i < references.size(); i++){
                FontReference reference = references.get(i);

                if (reference == null) continue;

                // Only fonts already moved into references are searched. A second request for the
                // same key made before update runs therefore creates and queues another Font.
                if (reference.weakTest()){
                    Font font = reference.get();

                    if (font.compare(file, resolution))
                        return font;
                }
            }

            Font font = new Font(file, resolution);
            font.setPendingLoad(true);

            synchronized (toAppendFonts){
                toAppendFonts.add(font);
            }

            return font;
        }
    }

    /**
     * Clears all the lists without destroying any pointers. Fonts already handed out keep their
     * current GLText.
     */
    public static void lostContext(){
        synchronized (references){
            references.clear();
        }

        synchronized (toAppendFonts){
            toAppendFonts.clear();
        }

        synchronized (toDeleteReferences){
            toDeleteReferences.clear();
        }
    }

}
