/*
 * Keeps an ordered history of GraphicObject snapshots with a current position idx, -1 while empty.
 * add appends a snapshot, makes it current, remembers the first one added while firstCleanCopy is
 * unset and fires a property change; remove(int) drops a non-current snapshot and moves the
 * position to the last one; clear empties the list and resets the position. Range errors are
 * printed and answered with null, false or the old value instead of exceptions, and several
 * inherited mutators are disabled the same way.
 */
package com.galsavex.wc.graphicmodel;

import java.util.ArrayList;
import java.util.Collection;

public class SnapshotManager extends ArrayList<GraphicObject> {

    private GraphicObject firstCleanCopy = null;
    private GraphicObject editEntryCopy;
    // index of the current element
    private int idx = -1;

    SnapshotManager() {
    }

    public int getIndex() {
        return idx;
    }

    /**
     * Returns the previous position on success; out of range it leaves idx alone and returns it.
     * Example: size 3, idx 2, setIndex(0) returns 2.
     */
    public int setIndex(int idx) {
        if ((idx < 0) || (idx >= size())) {
            System.out.print("Error : SnapshotManager.setIndex(int index) : index is out of range : " + idx);
            return this.idx;
        } else {
            int lastIdx = this.idx;
            this.idx = idx;
            return lastIdx;
        }
    }

    /**
     * Answers null instead of throwing IndexOutOfBoundsException, so callers must check the
     * result.
     */
    public GraphicObject get(int index) {
        if ((index < 0) || (index >= size())) {
            System.out.print("Error : SnapshotManager.get(int index) : index is out of range : " + index);
            return null;
        } else {
            return super.get(index);
        }
    }

    public GraphicObject getFirstCleanCopy() {
        return firstCleanCopy;
    }

    /** @return a clone of the snapshot at the given index, or null if the index is out of range
     */
    public Object getSnapshotCopy(int index) {
        if ((index < 0) || (index >= size())) {
            System.out.print("Error : SnapshotManager.get(int index) : index is out of range : " + index);
            return null;
        } else {
            // Returns what the stored snapshot's clone gives; the stored element itself stays in
            // the list.
            return super.get(index).clone();
        }
    }

    public GraphicObject getEditEntryCopy() {
        return editEntryCopy;
    }

    public void setEditEntryCopy(GraphicObject gp) {
        this.editEntryCopy = gp;
    }

    public boolean add(GraphicObject activeGraphicObject, GraphicObject snapshot) {
        // contains compares with equals, so an equal snapshot counts as already present.
        if (contains(snapshot)) {
            System.out.print("Error : SnapshotManager.add : this snapshot is already in container : " + snapshot);
            return false;
        }
        // Set to the index the snapshot is about to take: with two stored, idx becomes 2.
        idx = size();
        // The clone is taken before storing and used only to reach a state object that fires the
        // change, with the active object as old value and the stored snapshot as new.
        GraphicObject gpCopy = snapshot.clone();
        if ((size() == 0) && (firstCleanCopy == null)) {
            firstCleanCopy = snapshot;
        }
        boolean b = super.add(snapshot);

        if (gpCopy.getGOState() != null) {
            gpCopy.getGOState().getPropertyChangeSupport().firePropertyChange("363423866dc80c0c", activeGraphicObject, snapshot);
        }
        return b;
    }

    public GraphicObject remove(int index) {
        // The current element is refused first, before the range check, then index 0 is refused
        // whatever the size.
        if (index == idx) {
            new Exception("Error 29874392365424720914: SnapshotManager.remove(int index) : not allowed to remove the corrent element : " + index).printStackTrace();
            return null;
        }
        if ((index < 0) || (index >= size())) {
            System.out.print("Error : SnapshotManager.remove(int index) : index is out of range : " + index);
            return null;
        }
        if (index == 0) {
            System.out.print("Error : SnapshotManager.remove(int index) : not allowed to remove the only one remaining element : " + index);
            return null;
        }
        GraphicObject objOut = super.remove(index);
        // The last element becomes current. Example: size 4, idx 3, remove(1) leaves size 3 and
        // idx 2.
        idx = size() - 1;
        return objOut;
    }

    public void clear() {
        // Every snapshot is made visible again before the list is emptied; firstCleanCopy and
        // editEntryCopy are left as they were.
        for (GraphicObject go : this) {
            go.setVisible(true);
        }
        idx = -1;
        super.clear();
    }

    /**
     * These overrides print an error and leave the list unchanged; the one-argument add inherited
     * from ArrayList is not overridden and appends without moving idx.
     */
    public void add(int index, GraphicObject element) {
        System.out.print("Error : SnapshotManager.add(int index, Object element) : this method in the superclass should never be used!");
    }

    public boolean addAll(Collection<? extends GraphicObject> c) {
        System.out.print("Error : SnapshotManager.addAll(Collection c) : this method in the superclass should never be used!");
        return false;
    }

    public boolean addAll(int index, Collection<? extends GraphicObject> c) {
        System.out.print("Error : SnapshotManager.addAll(int index, Collection c) : this method in the superclass should never be used!");
        return false;
    }

    public boolean remove(Object objIn) {
        System.out.print("Error : SnapshotManager.remove(Object objIn) : this method in the superclass should never be used!");
        return false;
    }

    public boolean removeAll(Collection<?> c) {
        System.out.print("Error : SnapshotManager.removeAll(Collection c) : this method in the superclass should never be used!");
        return false;
    }

    protected void removeRange(int fromIndex, int toIndex) {
        System.out.print("Error : SnapshotManager.removeRange(int fromIndex, int toIndex) : this method in the superclass should never be used!");
    }

    public boolean retainAll(Collection<?> c) {
        System.out.print("Error : SnapshotManager.retainAll(..) : this method in the superclass should never be used!");
        return false;
    }

    public GraphicObject set(int index, GraphicObject element) {
        System.out.print("Error : SnapshotManager.set(..) : this method in the superclass should never be used!");
        return null;
    }

}
