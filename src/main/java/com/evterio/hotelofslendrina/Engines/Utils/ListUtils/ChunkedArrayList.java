/*
 * A List backed by a single Object array that grows by whole chunks of chunkSize slots instead of
 * doubling. Lookups compare by reference. Elements occupy array[0..count). add and addAll extend
 * the array by chunks, and remove(int) shifts later entries down and may shrink the array.
 * fastRemove and fastRemoveAll only null out slots and leave count unchanged, so fixNulls must run
 * afterwards to compact. clear defers to fastClear when alwaysFastClear is set.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public class ChunkedArrayList<T> extends AbstractList<T> implements RandomAccess {

    /**
     * chunkSize is both the growth step and the capacity that clear restores. count is the number
     * of used slots.
     */
    private int chunkSize = 10, count;
    private boolean alwaysFastClear = false;
    private Object[] array;

    public ChunkedArrayList(){
        array = new Object[10];
    }

    public ChunkedArrayList(int chunkSize){
        this.chunkSize = chunkSize;
        array = new Object[chunkSize];
    }

    public ChunkedArrayList(int chunkSize, boolean alwaysFastClear){
        this.chunkSize = chunkSize;
        this.alwaysFastClear = alwaysFastClear;
        array = new Object[chunkSize];
    }

    public ChunkedArrayList(boolean alwaysFastClear){
        this.alwaysFastClear = alwaysFastClear;
        array = new Object[10];
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        // Changes only later growth, shrinking and clearing; the current array is not resized.
        this.chunkSize = chunkSize;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public boolean contains(Object o) {
        for(int i = 0; i < count; i++){
            // Uses == rather than equals, so an equal but distinct object is not found. indexOf,
            // remove(Object) and fastRemove behave the same way.
            if(array[i] == o){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy of the first size() slots.
     */
    @Override
    public Object[] toArray() {
        return Arrays.copyOf(array, count);
    }

    @Override
    public boolean add(T o) {
        // Grows once count+1 reaches the length, so one slot stays free. With length 10 and count
        // 9, the array becomes 20 before the tenth element is stored.
        if(count+1 >= array.length){
            array = Arrays.copyOf(array, array.length+chunkSize);
        }
        array[count] = o;
        count++;
        return true;
    }

    @Override
    public boolean remove(Object o) {
        int idx = indexOf(o);
        if(idx >= 0){
            remove(idx);
            return true;
        }
        return false;
    }

    // Leaves a null gap in place; fixNulls() compacts the array afterwards
    public boolean fastRemove(Object o) {
        for(int i = 0; i < count; i++){
            if(array[i] == o){
                array[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Nulls every slot whose element is identical to any member of list, at a cost of count ×
     * list.size(). count is unchanged and the method returns true whatever it finds.
     */
    public boolean fastRemoveAll(List list) {
        Object element;
        for(int i = 0; i < count; i++){
            element = array[i];
            for(int x = 0; x < list.size(); x++){
                if((Object)element == list.get(x)){
                    array[i] = null;
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Scans the first size() slots, so unused tail slots are dropped too; afterwards count equals
     * the non-null entries and the array is exactly full.
     */
    public void fixNulls(){
        int nulls = 0;
        for(int i = 0; i < count; i++){
            if(array[i] == null){
                nulls += 1;
            }
        }
        if(nulls > 0){
            // The new array has exactly count-nulls slots, so the next add grows it by a chunk.
            Object[] nr = new Object[count-nulls];
            int steps = 0;
            for(int i = 0; i < count; i++){
                Object o = array[i];
                if(o == null){
                    continue;
                }
                nr[steps] = o;
                steps += 1;
            }
            count = nr.length;
            array = nr;
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Removes only the first identical occurrence of each element of c, and always returns
        // true.
        for(Object o : c){
            remove(o);
        }
        return true;
    }

    @Override
    public boolean addAll(Collection c) {
        // count is raised before the copy. If addCount fits in one chunk, one chunk is added;
        // otherwise Mathf.ceil(addCount/chunkSize) chunks are added. For example, length 10, count
        // 8, chunkSize 10, adding 25 gives count 33, 3 chunks, and length 40.
        int addCount = c.size(), startPos = count;
        count += addCount;
        if(count >= array.length){
            if(chunkSize >= addCount) {
                array = Arrays.copyOf(array, array.length + chunkSize);
            } else {
                array = Arrays.copyOf(array, (int) (array.length + Mathf.ceil((float)addCount/(float)chunkSize) * chunkSize));
            }
        }
        for(Object o : c){
            array[startPos] = o;
            startPos += 1;
        }
        return true;
    }

    /**
     * Same growth rule as the Collection overload, but it reads elements with get(i) instead of an
     * iterator.
     */
    public boolean addAll(List c) {
        int addCount = c.size(), startPos = count;
        count += addCount;
        if(count >= array.length){
            if(chunkSize >= addCount) {
                array = Arrays.copyOf(array, array.length + chunkSize);
            } else {
                array = Arrays.copyOf(array, (int) (array.length + Mathf.ceil((float)addCount/(float)chunkSize) * chunkSize));
            }
        }
        for(int i = 0; i < c.size(); i++){
            Object o = c.get(i);
            array[startPos] = o;
            startPos += 1;
        }
        return true;
    }

    /**
     * Replaces the contents and sets count to c.size(). A new array rounded up to whole chunks is
     * allocated only when c does not fit; 23 items with chunkSize 10 give 30 slots. Otherwise
     * slots past count keep their old contents.
     */
    public boolean copyFrom(List c) {
        int addCount = c.size(), startPos = 0;
        count = addCount;
        if(count >= array.length){
            array = new Object[(int) (Mathf.ceil((float)addCount/(float)chunkSize) * chunkSize)];
        }
        for(int i = 0; i < c.size(); i++){
            Object o = c.get(i);
            array[startPos] = o;
            startPos += 1;
        }
        return true;
    }

    public void rebaseArraySize(int size){

    }

    @Override
    public void clear() {
        if(alwaysFastClear){
            fastClear();
            return;
        }
        // An array of exactly one chunk is nulled in place; any other size is replaced by a fresh
        // one-chunk array, so clear also shrinks the list.
        if(array.length == chunkSize){
            Arrays.fill(array, null);
        } else {
            array = new Object[chunkSize];
        }
        count = 0;
    }

    /**
     * Same as clear's full path, but ignores alwaysFastClear.
     */
    public void immediateClear(){
        if(array.length == chunkSize){
            Arrays.fill(array, null);
        } else {
            array = new Object[chunkSize];
        }
        count = 0;
    }

    // Only resets the size; the backing array keeps its references
    public void fastClear(){
        count = 0;
    }

    @Override
    public T get(int index) {
        // Only the array bounds are checked, not count, so an index between count and the array
        // length returns whatever that slot holds.
        return (T) array[index];
    }

    @Override
    public T set(int index, T element) {
        Object old = array[index];
        array[index] = element;
        return (T) old;
    }

    @Override
    public void add(int index, T element) {
        // Inserting at an index is unsupported; elements can only be appended.
        throw new UnsupportedOperationException();
    }

    @Override
    public T remove(int index) {
        Object item = array[index];
        int nulls = 0;
        // Shifts later entries down to close the gap, then nulls the last used slot.
        for(int i = index; i < count-1; i++){
            array[i] = array[i+1];
        }
        if(count > 0){
            array[count-1] = null;
        }
        // Counts null slots from the end down to index 1, including the unused tail and any gaps
        // left by fastRemove.
        for(int i = array.length-1; i > 0; i--){
            if(array[i] == null){
                nulls += 1;
            }
        }

        // Shrink the backing array once at least a whole chunk is unused
        if(nulls >= chunkSize){
            // Uses count from before the decrement. With chunkSize 10, length 40 and count 12, 29
            // nulls are found, fr = 2, and the array shrinks to 30.
            int fr = (int)Mathf.ceil((float)count/(float)chunkSize);
            array = Arrays.copyOf(array, chunkSize*(fr+1));
        }
        count -= 1;
        return (T) item;
    }

    @Override
    public int indexOf(Object o) {
        for(int i = 0; i < count; i++){
            if(array[i] == o){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        throw new UnsupportedOperationException();
    }
}
