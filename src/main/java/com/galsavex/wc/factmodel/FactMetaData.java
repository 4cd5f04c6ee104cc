/*
 * Assigns dense numbers 0, 1, 2 … to ids in the order they are first added, and keeps a two-way
 * lookup for one fact descriptor id: a map from id to number and a list from number back to id.
 * Both add and readExternal fill the map and the list together, so a list index and its mapped
 * number stay equal. The serialized form is the descriptor id, a count, then each id as an int in
 * numbering order.
 */
package com.galsavex.wc.factmodel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FactMetaData implements Externalizable {
    private static final long serialVersionUID = 7417048796465938550L;

    private Map<Object, Integer> idToNum = new HashMap<Object, Integer>();
    private List<Object> ids = new ArrayList<Object>();
    private Object factDscrId;

    FactMetaData(Object factDscrId) {
        this();
        this.factDscrId = factDscrId;
    }

    public FactMetaData() {
    }

    int add(Object id) throws IllegalArgumentException {
        if (idToNum.containsKey(id))
            throw new IllegalArgumentException("Id already used");
        // The number is the count before insertion, so the third distinct id added gets 2;
        // duplicates are rejected above, so numbers never repeat.
        Integer num = idToNum.size();
        idToNum.put(id, num);
        ids.add(id);
        return num;
    }

    int getById(Object id) throws IllegalArgumentException {
        Integer num = idToNum.get(id);
        if (num == null)
            throw new IllegalArgumentException("Id not found " + id);
        return num;
    }

    Object getId(int index) {
        return ids.get(index);
    }

    Set<Object> getIds() {
        return Collections.unmodifiableSet(idToNum.keySet());
    }

    boolean hasId(Object id) {
        return idToNum.containsKey(id);
    }

    Object getFactDscrId() {
        return factDscrId;
    }

    int size() {
        return idToNum.size();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The descriptor id and every listed id must be Integers; any other type fails the cast
        // with ClassCastException, and a null descriptor id fails on unboxing.
        out.writeInt((Integer)factDscrId);
        out.writeInt(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            out.writeInt((Integer)ids.get(i));
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        factDscrId = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Integer id = in.readInt();
            ids.add(id);
            // Each id's position in the stream becomes its number, which reproduces the numbering
            // add gave before writing.
            idToNum.put(id, i);
        }
    }
}
