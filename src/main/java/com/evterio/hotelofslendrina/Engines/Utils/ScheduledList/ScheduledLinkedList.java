/*
 * Keeps a LinkedList whose additions and removals are queued in separate appends and removes
 * lists. They reach the main list only when updateSchedules runs, so size and get see a stable
 * view between updates. Each of the three lists is a synchronized wrapper and is also locked
 * explicitly; where two are held, list is always taken first. sizeTotal, getTotal and isEmpty look
 * ahead by counting pending appends, and isEmpty also counts pending removes.
 */
package com.evterio.hotelofslendrina.Engines.Utils.ScheduledList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduledLinkedList<T> {
    final private List<T> list;
    final private List<T> appends;
    final private List<T> removes;

    public ScheduledLinkedList() {
        list = Collections.synchronizedList(new LinkedList<T>());
        appends = Collections.synchronizedList(new LinkedList<T>());
        removes = Collections.synchronizedList(new LinkedList<T>());
    }

    public void updateSchedules() {
        synchronized (list) {
            synchronized (appends) {
                // Appends are applied before removes, so an element both added and removed in one
                // cycle ends up absent; removeAll drops every equal occurrence.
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
                    // Indices past the main list continue into appends: with 3 elements in list, i
                    // = 4 reads appends.get(1).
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
                        // Example: l = 2, a = 0, r = 2 gives 0, so the list counts as empty; when
                        // list itself is empty, pending removes are not counted.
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
                // Queues every current and pending element for removal; the clear takes effect
                // only at the next updateSchedules, where the pending appends are merged and then
                // removed again.
                removes.addAll(list);
                synchronized (appends) {
                    removes.addAll(appends);
                }
            }
        }
    }

    public void clearImmediate() {
        synchronized (list) {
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
