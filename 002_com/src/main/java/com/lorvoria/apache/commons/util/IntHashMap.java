/*
 * Hash map from int keys to object values, chaining entries in linked lists per bucket. Each entry
 * stores its key as the hash; get and put choose a bucket by clearing the sign bit and taking the
 * remainder by the table length. When an insert finds the count at the threshold, the table grows
 * to twice its length plus one and every entry is relinked before the new one is added.
 */
package com.lorvoria.apache.commons.util;

final class IntHashMap {

    static final class Entry {
        final int hash;
        Object value;
        Entry next;

        protected Entry(int hash, Object value, Entry next) {
            this.hash = hash;
            this.value = value;
            this.next = next;
        }
    }

    //    The hash table data.
    private transient Entry table[] = new Entry[20];

    //    The total number of entries in the hash table.
    private transient int count;

    //    Rehashes the table when count exceeds this threshold.
    private int threshold = 15;

    public IntHashMap() {
        this((byte) 0);
    }

    private IntHashMap(byte unused) {
    }

    public final Object get(int key) {
        Entry t[] = table;
        // Clearing the sign bit keeps the index non-negative: key -1 becomes 2147483647, which
        // lands in bucket 7 of the initial 20 slots.
        int i = (key & 0x7fffffff) % t.length;
        for(Entry e = t[i]; e != null; e = e.next) {
            if(e.hash == key) {
                return e.value;
            }
        }
        return null;
    }

    public final Object put(int key, Object value) {
        Entry t[] = table;
        int i = (key & 0x7fffffff) % t.length;
        for(Entry entry = t[i]; entry != null; entry = entry.next) {
            if(entry.hash == key) {
                Object previousValue = entry.value;
                entry.value = value;
                return previousValue;
            }
        }

        if(count >= threshold) {
            int capacity = table.length;
            Entry table[] = this.table;
            // The initial 20 slots become 41, with threshold 30 (41 * 0.75 = 30.75, truncated).
            int newCapacity = (capacity << 1) + 1;
            Entry newMap[] = new Entry[newCapacity];
            threshold = (int)(newCapacity * 0.75F);
            this.table = newMap;

            for(int j = capacity; j-- > 0;) {
                for(Entry e = table[j]; e != null;) {
                    Entry p = e;
                    e = e.next;

                    int k = (p.hash & 0x7fffffff) % newCapacity;
                    p.next = newMap[k];
                    newMap[k] = p;
                }
            }

            // The bucket index is recomputed because the new table length moves the key.
            t = this.table;
            i = (key & 0x7fffffff) % t.length;
        }

        t[i] = new Entry(key, value, t[i]);
        count++;
        return null;
    }

}
