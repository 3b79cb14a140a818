/*
 * Holds an Injection mode chosen at construction; FastClear is the only mode declared.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ListUtils;

public class ChunkListInjector {

    public Injection injection;

    public ChunkListInjector(Injection injection){
        this.injection = injection;
    }

    public enum Injection {
        FastClear
    }

}
