/*
 * Reads list.get(index); any Exception or Error is printed and swallowed, and the read is retried
 * recursively until tries reaches maxTries, after which null is returned.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

import java.util.List;

public class ListTryGet {

    public static <T> T tryGet(int index, List<T> list){
        // Starting at 0 tries with a limit of 3 allows up to four attempts.
        return tryGet(index, list, 0, 3);
    }

    public static <T> T tryGet(int index, List<T> list, int tries, int maxTries){
        T element = null;
        try {
            element = list.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            if(tries < maxTries) {
                element = tryGet(index, list, tries + 1, maxTries);
            }
        } catch (Error e) {
            e.printStackTrace();
            if(tries < maxTries) {
                element = tryGet(index, list, tries + 1, maxTries);
            }
        }
        return element;
    }

}
