/*
 * Tracks texture IDs with TextureReference entries for TextureInstance objects and follows the
 * same two-phase scheme as the heap texture cleaner. asyncUpdate queues references whose
 * validate() fails or whose instance is null or garbage, and drops them from the registry.
 * syncUpdate releases a small batch of queued IDs, and is gated by blockUpdate so it runs only
 * once between asyncUpdate passes. deleteImmediate releases one ID at once, and the deleted flag
 * stops syncUpdate from releasing it again. This class has no context-loss clearing method.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextureBufferCleaner {

    private final List<TextureReference> textureReferences = new ArrayList<>();
    private final List<TextureReference> syncToDeleteReferences = new ArrayList<>(10);
    private final List<TextureReference> asyncToDeleteReferences = new ArrayList<>(10);
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);
    public final CleanerListener listener;

    public interface CleanerListener {
        void clearPointer(int id);
    }

    public TextureBufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    // Releases a batch of pending texture IDs, at most once per asyncUpdate pass
    public void syncUpdate() {
        synchronized (blockUpdate) {
            if (blockUpdate.compareAndSet(false, true)) {
                synchronized (syncToDeleteReferences) {
                    if (!syncToDeleteReferences.isEmpty()) {
                        int deleteCount = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);
                        while (!syncToDeleteReferences.isEmpty() && deleteCount > 0) {
                            deleteCount--;
                            TextureReference reference = syncToDeleteReferences.remove(0);
                            if (reference != null && !reference.deleted) {
                                reference.deleted = true;
                                listener.clearPointer(reference.id);
                            }
                        }
                    }
                }
            }
        }
    }

    // Moves collected or garbage textures to the pending delete list
    public void asyncUpdate() {
        // Locks are taken as registry, scratch, then pending. Any new code that holds more than
        // one of these locks should take them in this same order.
        synchronized (textureReferences) {
            synchronized (asyncToDeleteReferences) {
                synchronized (syncToDeleteReferences) {
                    for (int i = 0; i < textureReferences.size(); i++) {
                        TextureReference reference = textureReferences.get(i);
                        if (reference != null) {
                            if (!reference.validate()) {
                                syncToDeleteReferences.add(reference);
                                asyncToDeleteReferences.add(reference);
                            } else {
                                // The instance is read again after validate(), so a null result
                                // and a garbage result both lead to the same queueing.
                                TextureInstance buffer = reference.weakBuffer.get();
                                if (buffer == null || buffer.isGarbage()) {
                                    syncToDeleteReferences.add(reference);
                                    asyncToDeleteReferences.add(reference);
                                }
                            }
                        }
                    }
                }

                if (!asyncToDeleteReferences.isEmpty()) {
                    // This runs after the pending-list lock is released but while the scratch lock
                    // is still held. Removing the queued entries stops them from being queued
                    // again on a later pass.
                    textureReferences.removeAll(asyncToDeleteReferences);
                    asyncToDeleteReferences.clear();
                }
            }
        }
        // Reopens syncUpdate only after every list lock has been released.
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * Takes no locks and resets all state without calling clearPointer.
     */
    public void initStatic() {
        textureReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    /**
     * Accepts null and duplicate entries; the scanning loops skip nulls.
     */
    public void addReference(TextureReference reference) {
        synchronized (textureReferences) {
            textureReferences.add(reference);
        }
    }

    public TextureReference findReference(TextureInstance textureInstance) {
        synchronized (textureReferences) {
            for (int i = 0; i < textureReferences.size(); i++) {
                TextureReference reference = textureReferences.get(i);
                if (reference != null && reference.validate() && reference.get() == textureInstance && !reference.deleted) {
                    return reference;
                }
            }
            return null;
        }
    }

    /**
     * Marks the instance garbage unconditionally. A repeated call cannot release the ID twice,
     * because findReference skips references already marked deleted.
     */
    public void deleteImmediate(TextureInstance textureInstance) {
        textureInstance.setGarbage();
        TextureReference reference = findReference(textureInstance);
        if (reference != null && !reference.deleted) {
            reference.deleted = true;
            listener.clearPointer(reference.id);
        }
    }
}
