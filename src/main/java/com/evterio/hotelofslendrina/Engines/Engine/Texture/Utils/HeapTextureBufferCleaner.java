/*
 * Tracks GPU texture IDs, each paired with a weak reference to a HeapTexture, and hands each ID to
 * the listener once its texture has been collected or marked garbage. asyncUpdate scans the
 * registry, queues dead references on a pending list and drops them from the registry. syncUpdate
 * then releases a small batch from the front of that list, and the blockUpdate flag stops it from
 * running again until asyncUpdate resets the flag. deleteImmediate releases one texture's ID at
 * once, and the per-reference deleted flag keeps any ID from reaching clearPointer twice.
 * lostContext and surfaceDestroyed drop all tracking without releasing anything.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeapTextureBufferCleaner {

    /**
     * Registry scanned by asyncUpdate and findReference; entries leave it only through asyncUpdate
     * or the clearing methods, never through deleteImmediate.
     */
    private final List<HeapTextureReference> HeapTextureReferences = new ArrayList<>();
    /**
     * References waiting for release, in the order asyncUpdate found them; syncUpdate takes them
     * from the front.
     */
    private final List<HeapTextureReference> syncToDeleteReferences = new ArrayList<>(10);
    /**
     * Scratch list used only inside asyncUpdate, so one removeAll call can drop this pass's dead
     * references from the registry.
     */
    private final List<HeapTextureReference> asyncToDeleteReferences = new ArrayList<>(10);
    /**
     * Also serves as the lock around its own updates; true means syncUpdate has already run since
     * the last reset.
     */
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);
    private final CleanerListener listener;

    public interface CleanerListener {
        void clearPointer(int textureID);
    }

    public HeapTextureBufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    // Releases a batch of pending texture IDs, at most once per asyncUpdate pass
    public void syncUpdate() {
        synchronized (blockUpdate) {
            // A false result makes the call a no-op; the flag stays true until asyncUpdate,
            // initStatic, lostContext or surfaceDestroyed clears it.
            if (blockUpdate.compareAndSet(false, true)) {
                synchronized (syncToDeleteReferences) {
                    if (!syncToDeleteReferences.isEmpty()) {
                        // Batch size comes from a hundredth of the pending count by integer
                        // division, so 250 pending gives 2 and 50 pending gives 0 before clampMin;
                        // the loop also stops early if the list empties.
                        int deleteCount = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);
                        while (!syncToDeleteReferences.isEmpty() && deleteCount > 0) {
                            deleteCount--;
                            HeapTextureReference reference = syncToDeleteReferences.remove(0);
                            // deleteImmediate may already have released this ID, so deleted
                            // references are dropped from the list without a second clearPointer
                            // call.
                            if (reference != null && !reference.deleted) {
                                reference.deleted = true;
                                listener.clearPointer(reference.textureID);
                            }
                        }
                    }
                }
            }
        }
    }

    // Moves collected or garbage textures to the pending delete list
    public void asyncUpdate() {
        synchronized (HeapTextureReferences) {
            synchronized (syncToDeleteReferences) {
                synchronized (asyncToDeleteReferences) {
                    for (int i = 0; i < HeapTextureReferences.size(); i++) {
                        HeapTextureReference reference = HeapTextureReferences.get(i);
                        if (reference != null) {
                            if (!reference.validate()) {
                                syncToDeleteReferences.add(reference);
                                asyncToDeleteReferences.add(reference);
                            } else {
                                // validate() already read the referent, but it is read again here
                                // and may have been collected in between, so both null and garbage
                                // queue the reference.
                                HeapTexture buffer = reference.weakBuffer.get();
                                if (buffer == null || buffer.isGarbage()) {
                                    syncToDeleteReferences.add(reference);
                                    asyncToDeleteReferences.add(reference);
                                }
                            }
                        }
                    }

                    if (!asyncToDeleteReferences.isEmpty()) {
                        // HeapTextureReference does not override equals, so this removes these
                        // exact objects; once they are out of the registry, no later pass queues
                        // them again.
                        HeapTextureReferences.removeAll(asyncToDeleteReferences);
                        asyncToDeleteReferences.clear();
                    }
                }
            }
        }

        // Runs after all three list locks are released and reopens syncUpdate for one more batch.
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * Unlike lostContext, this takes no locks.
     */
    public void initStatic() {
        HeapTextureReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    /**
     * Pending IDs are discarded without calling clearPointer. Each list is locked separately, so
     * the three clears do not form one atomic step.
     */
    public void lostContext() {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.clear();
        }
        synchronized (syncToDeleteReferences) {
            syncToDeleteReferences.clear();
        }
        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    public void surfaceDestroyed() {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.clear();
        }
        synchronized (syncToDeleteReferences) {
            syncToDeleteReferences.clear();
        }
        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * No null or duplicate check; the scanning loops skip null entries.
     */
    public void addReference(HeapTextureReference reference) {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.add(reference);
        }
    }

    /**
     * Linear scan that compares by identity and returns the first live, not yet deleted match, or
     * null.
     */
    public HeapTextureReference findReference(HeapTexture heapTexture) {
        synchronized (HeapTextureReferences) {
            for (int i = 0; i < HeapTextureReferences.size(); i++) {
                HeapTextureReference reference = HeapTextureReferences.get(i);
                if (reference != null && reference.validate() && reference.get() == heapTexture && !reference.deleted) {
                    return reference;
                }
            }
            return null;
        }
    }

    public void deleteImmediate(HeapTexture heapTexture) {
        // A texture already marked garbage is left for asyncUpdate and syncUpdate to release.
        if (!heapTexture.isGarbage()) {
            heapTexture.setGarbage(true);
            // The garbage flag is set first, so the next asyncUpdate also queues this reference,
            // and syncUpdate then skips it because deleted is already true.
            HeapTextureReference reference = findReference(heapTexture);
            if (reference != null && !reference.deleted) {
                reference.deleted = true;
                listener.clearPointer(reference.textureID);
            }
        }
    }
}
