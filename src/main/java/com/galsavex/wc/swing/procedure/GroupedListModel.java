/*
 * Presents several lists as one flat Swing list model by mapping a flat index onto a group,
 * subtracting each group's size in turn. Every element of groups must be a List, and the total
 * size is summed once in the constructor.
 */
package com.galsavex.wc.swing.procedure;

/**
 * Shows the items of all groups (each a List) one after another as a single list.
 */
class GroupedListModel extends javax.swing.AbstractListModel {
   private java.util.List<?> groups;
   private int size;

   public GroupedListModel(java.util.List<?> groups) {
      this.groups = groups;
      for(Object group : groups) {
         size += ((java.util.List<?>) group).size();
      }
   }

   public int getSize() {
      return size;
   }

   public Object getElementAt(int index) {
      for(Object g : groups) {
         java.util.List<?> group = (java.util.List<?>) g;
         // For example, with groups [a] and [b, c], index 2 skips the first group (2 - 1 = 1) and
         // returns c from the second.
         if(index < group.size()) {
            return group.get(index);
         }
         index -= group.size();
      }
      throw new IndexOutOfBoundsException("Index: " + index);
   }
}
