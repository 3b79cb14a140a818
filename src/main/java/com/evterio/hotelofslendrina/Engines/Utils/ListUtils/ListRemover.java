/*
 * Static helpers that delete elements from any List in place. removeNulls deletes null entries,
 * and removeFiltered deletes the entries a RemoveFilter selects.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ListRemover {

    private static final ThreadLocal<List> tmpList = new ThreadLocal<List>() {
        @Override
        protected List initialValue() {
            return new ArrayList();
        }
    };

    public static void removeNulls(List list){
        if(list == null || list.isEmpty()){
            return;
        }
        boolean keepGoing = true;
        int startWith = 0;
        Object object;
        while(keepGoing){
            keepGoing = false;
            if(startWith < 0){
                startWith = 0;
            }
            if(startWith > list.size()){
                return;
            }
            // After each removal the scan restarts at the removed index, because later elements
            // have shifted down. The loop ends when a pass finds no null.
            for(int i = startWith; i < list.size(); i++){
                object = list.get(i);
                if(object == null){
                    list.remove(i);
                    startWith = i;
                    keepGoing = true;
                    break;
                }
            }
        }
    }

    public static void removeFiltered(List list, RemoveFilter filter){
        if(list == null || list.isEmpty()){
            return;
        }
        // Matches go into a per-thread scratch list that is removed with removeAll and then
        // cleared for the next call. How matches are compared depends on the target list's
        // removeAll.
        List tmp = tmpList.get();
        Object object;
        for(int i = 0; i < list.size(); i++){
            object = list.get(i);
            if(filter.remove(object)){
                tmp.add(object);
            }
        }
        list.removeAll(tmp);
        tmp.clear();
    }
}
