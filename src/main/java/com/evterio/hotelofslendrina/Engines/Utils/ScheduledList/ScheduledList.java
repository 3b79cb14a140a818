/*
 * Uses the same staging scheme as the linked variant but is backed by ArrayLists. Writers queue
 * additions in appends and removals in removes, and updateSchedules merges them into the main list
 * that get and size read. Locks are taken on the synchronized wrappers themselves, with list first
 * whenever a second lock is needed. The ArrayList backing makes get by index constant time, while
 * removals during updates shift the later elements down.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ScheduledList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduledList<T> {
    final private List<T> list;
    final private List<T> appends;
    final private List<T> removes;

    public ScheduledList() {
        list = Collections.synchronizedList(new ArrayList<T>());
        appends = Collections.synchronizedList(new ArrayList<T>());
        removes = Collections.synchronizedList(new ArrayList<T>());
    }

    public void updateSchedules() {
        synchronized (list) {
            synchronized (appends) {
                // Merging appends before removes means an element added and removed in the same
                // cycle does not survive the update.
                list.addAll(appends);
                appends.clear();
            }
            synchronized (removes) {
                list.removeAll(removes);
                removes.clear();
            }
        }
    }

    public int size() {
        synchronized (list) {
            return list.size();
        }
    }

    public int sizeTotal() {
        int listSize;
        synchronized (list) {
            listSize = list.size();
        }
        synchronized (appends) {
            int appendsSize = appends.size();
            return listSize + appendsSize;
        }
    }

    public T get(int i) {
        synchronized (list) {
            return list.get(i);
        }
    }
    public T getTotal(int i) {
        synchronized (list) {
            if (i < list.size()) {
                return list.get(i);
            } else {
                synchronized (appends) {
                    // Example: with 2 elements in list and 3 in appends, getTotal(3) returns
                    // appends.get(1).
                    return appends.get(i - list.size());
                }
            }
        }
    }

    public void add(T t) {
        synchronized (appends) {
            appends.add(t);
        }
    }
    public void addAll(List<T> list) {
        synchronized (appends) {
            appends.addAll(list);
        }
    }

    public void remove(T t) {
        synchronized (removes) {
            removes.add(t);
        }
    }
    public void removeAll(List<T> list) {
        synchronized (removes) {
            removes.addAll(list);
        }
    }

    public boolean isEmpty() {
        synchronized (list) {
            if (list.isEmpty()) {
                synchronized (appends) {
                    if (!appends.isEmpty()) return false;
                }
            } else {
                synchronized (removes) {
                    synchronized (appends) {
                        int a = appends.size();
                        int r = removes.size();
                        int l = list.size();
                        // The count treats every queued remove as matching an element; with l = 1,
                        // a = 1, r = 2 it reports empty.
                        if (l + a - r > 0) return false;
                    }
                }
            }
        }
        return true;
    }

    public void clearScheduled() {
        synchronized (list) {
            synchronized (removes) {
                removes.addAll(list);
                synchronized (appends) {
                    removes.addAll(appends);
                }
            }
        }
    }

    public void clearImmediate() {
        synchronized (list) {
            // Each list is cleared under its own lock in turn, so another thread can queue an add
            // between steps; unlike clearScheduled, this needs no updateSchedules call.
            list.clear();
        }
        synchronized (appends) {
            appends.clear();
        }
        synchronized (removes) {
            removes.clear();
        }
    }

}
