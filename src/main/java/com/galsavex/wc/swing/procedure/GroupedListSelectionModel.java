/*
 * Keeps a single selection that is either one item index or, in group mode, one group number. For
 * groups it reports the whole item range to the JList, so the entire group is painted selected.
 * The cumulative groupIndex table maps items to groups and groups back to item ranges. Every
 * change fires two events, one for the old selection and one for the new, so that both get
 * repainted. Anchor and lead always read as -1, and most other mutators ignore their calls.
 */
package com.galsavex.wc.swing.procedure;

class GroupedListSelectionModel implements javax.swing.ListSelectionModel {
   private int[] groupIndex;
   private int leadIndex, index;
   private boolean valueIsAdjusting;
   private java.util.List listeners = new java.util.ArrayList();
   private boolean groupInsert = false;

   @SuppressWarnings({ "ManualArrayToCollectionCopy" })
   public GroupedListSelectionModel(java.util.List groups) {
      super();
      this.index = -1;
      // Each element of groups must be a List. For sizes 2 and 3 the table is [0, 2, 5]: group g
      // covers items groupIndex[g] to groupIndex[g+1]-1.
      groupIndex = new int[groups.size() + 1];
      groupIndex[0] = 0;

      for(int i = 0; i < groups.size(); i++) {
         groupIndex[i + 1] = ((java.util.List) groups.get(i)).size() + groupIndex[i];
      }
   }

   public int getIndex() {
      return index;
   }

   /**
    * With table [0, 2, 5], item 3 fails 3<2 but passes 3<5, so it returns group 1. Item 5 or
    * beyond returns -1.
    */
   private int getGroupByIndex(int index) {
      if(index < groupIndex[0] || index > groupIndex[groupIndex.length - 1]) {
         return -1;
      }

      for(int i = 1; i < groupIndex.length; i++) {
         if(index < groupIndex[i]) {
            return i - 1;
         }
      }

      return -1;
   }

   public boolean isGroupInsert() {
      return groupInsert;
   }

   /**
    * Converts the kept selection between modes. Turning grouping on maps item 3 to group 1.
    * Turning it off selects group 1's first item, groupIndex[1]=2. clearSelection runs before the
    * flag changes, so its events use the old mode.
    */
   public void setGroupInsert(boolean groupInsert) {
      int oi = this.index;

      clearSelection();
      this.groupInsert = groupInsert;

      if(groupInsert) {
         setSelectionInterval(oi, oi);
      }
      else if(oi != -1) {
         setSelectionInterval(groupIndex[oi], groupIndex[oi]);
      }
   }

   /**
    * In group mode this returns the first item of group index, and getMaxSI returns the last item.
    * For group 1 of [0, 2, 5], that is 2 and 4. -1 passes through unchanged.
    */
   private int getMinSI(int index) {
      return (groupInsert && index != -1) ? groupIndex[index] : index;
   }

   private int getMaxSI(int index) {
      return (groupInsert && index != -1) ? groupIndex[index + 1] - 1 : index;
   }

   @SuppressWarnings("AssignmentToCollectionOrArrayFieldFromParameter")
   private void sendToView(int index) {
      leadIndex = index;
      javax.swing.event.ListSelectionEvent event =
         new javax.swing.event.ListSelectionEvent(this, getMinSI(index), getMaxSI(index), valueIsAdjusting);

      for(int i = 0; i < listeners.size(); i++) {
         ((javax.swing.event.ListSelectionListener) listeners.get(i)).valueChanged(event);
      }
   }

   public void addListSelectionListener(javax.swing.event.ListSelectionListener x) {
      if(listeners == null) {
         listeners = new java.util.ArrayList(1);
      }

      listeners.add(x);
   }

   /**
    * Only index1 is used, so adding behaves like setting.
    */
   public void addSelectionInterval(int index0, int index1) {
      int oi = index;

      index = (groupInsert) ? getGroupByIndex(index1) : index1;

      if(oi != index) {
         sendToView(oi);
         sendToView(index);
      }
   }

   public void setSelectionInterval(int index0, int index1) {
      int oi = index;

      index = (groupInsert) ? getGroupByIndex(index1) : index1;

      if(oi != index) {
         sendToView(oi);
         sendToView(index);
      }
   }

   public void clearSelection() {
      int wasIndQuick = index;

      index = -1;

      if(wasIndQuick != index) {
         sendToView(wasIndQuick);
         sendToView(index);
      }
   }

   public int getAnchorSelectionIndex() {
      return -1;
   }

   public int getLeadSelectionIndex() {
      return -1;
   }

   public int getMaxSelectionIndex() {
      return getMaxSI(index);
   }

   public int getMinSelectionIndex() {
      return getMinSI(index);
   }

   public int getSelectionMode() {
      return SINGLE_INTERVAL_SELECTION;
   }

   public boolean getValueIsAdjusting() {
      return valueIsAdjusting;
   }

   public void insertIndexInterval(int index, int length, boolean before) {
   }

   public boolean isSelectedIndex(int index) {
      // Item index is mapped to its group in group mode before comparing.
      return this.index == ((groupInsert) ? getGroupByIndex(index) : index);
   }

   public boolean isSelectionEmpty() {
      return index == -1;
   }

   public void removeIndexInterval(int index0, int index1) {
   }

   public void removeListSelectionListener(javax.swing.event.ListSelectionListener x) {
   }

   public void removeSelectionInterval(int index0, int index1) {
   }

   public void setAnchorSelectionIndex(int index) {
   }

   public void setLeadSelectionIndex(int index) {
   }

   public void setSelectionMode(int selectionMode) {
   }

   public void setValueIsAdjusting(boolean valueIsAdjusting) {
      this.valueIsAdjusting = valueIsAdjusting;
   }
}
