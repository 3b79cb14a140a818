/*
 * Wraps either an ArrayList or a List behind one get, set and size API. It records at construction
 * which field holds the backing collection and branches on that tag in each call. Calls go
 * straight to the wrapped collection, so its own index checks and exceptions apply.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import java.util.ArrayList;
import java.util.List;

public class GhostList {
    public enum Type {
        ArrayList,
        List
    }
    private Type type;
    private ArrayList arrayList;
    private List list;

    /**
     * Java picks this constructor when the argument's static type is ArrayList. A List-typed
     * reference to an ArrayList goes to the List constructor instead.
     */
    public GhostList(ArrayList arrayList)
    {
        this.arrayList = arrayList;
        this.type = Type.ArrayList;
    }

    public GhostList(List list)
    {
        this.list = list;
        this.type = Type.List;
    }

    public void set(int idx, Object obj){
        if (type == Type.ArrayList)
        {
            arrayList.set(idx, obj);
        }
        else if (type == Type.List)
        {
            list.set(idx, obj);
        }
    }
    public Object get(int idx){
        if (type == Type.ArrayList)
        {
           return arrayList.get(idx);
        }
        else if (type == Type.List)
        {
            return list.get(idx);
        }
        // Reached only if type is neither value, which no constructor allows; the same holds for
        // the 0 in size.
        return null;
    }

    public int size(){
        if (type == Type.ArrayList)
        {
            return arrayList.size();
        }
        else if (type == Type.List)
        {
            return list.size();
        }
        return 0;
    }
}
