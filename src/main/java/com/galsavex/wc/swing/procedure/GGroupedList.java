/*
 * Shows lists of items grouped together in a JList, with a checkbox below it that switches between
 * selecting single items and selecting whole groups. setGroups installs a fresh GroupedListModel
 * and GroupedListSelectionModel built from the same groups. The checkbox forwards its state to the
 * current selection model. getIndex reports either an item index or a group index, depending on
 * that mode.
 */
package com.galsavex.wc.swing.procedure;

public class GGroupedList extends javax.swing.JComponent {
   private javax.swing.JList jList;
   private GroupedListSelectionModel glsm;

   public GGroupedList(java.util.List<?> groups) {
      super();
      setLayout(new java.awt.BorderLayout());
      final javax.swing.JCheckBox gr = new javax.swing.JCheckBox("Группировать");

      jList = new javax.swing.JList();
      javax.swing.ActionMap map = jList.getActionMap();
      map.remove("selectNextRow");
      map.remove("selectPreviousRow");
      // Replaces the arrow-key actions so that a move steps past the whole selection. With groups
      // of sizes 2 and 3 and group 1 selected (items 2 to 4), down gives 4+1=5 and stops at the
      // end, while up gives 2-1=1, which lands in group 0.
      map.put("selectNextRow", new MinMaxSelectionAction("selectNextRow", true));
      map.put("selectPreviousRow", new MinMaxSelectionAction("selectPreviousRow", false));
      jList.setActionMap(map);
      add(new javax.swing.JScrollPane(jList), java.awt.BorderLayout.CENTER);
      add(gr, java.awt.BorderLayout.SOUTH);
      setBorder(new javax.swing.border.EmptyBorder(3, 5, 3, 5));
      setGroups(groups);
      gr.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            javax.swing.JCheckBox cb = (javax.swing.JCheckBox) e.getSource();

            // Reads the glsm field when the event fires, so it always reaches the model installed
            // by the latest setGroups.
            glsm.setGroupInsert(cb.isSelected());
         }
      });
   }

   public void setGroups(java.util.List<?> groups) {
      // A null list keeps the current models.
      if(groups == null) {
         return;
      }
      else {
         GroupedListModel gcm = new GroupedListModel(groups);

         glsm = new GroupedListSelectionModel(groups);
         jList.setModel(gcm);
         jList.setSelectionModel(glsm);
      }
   }

   public int getIndex() {
      // Assumes setGroups has installed a GroupedListSelectionModel. Returns -1 when nothing is
      // selected.
      return ((GroupedListSelectionModel) jList.getSelectionModel()).getIndex();
   }

   public boolean isGroupInsert() {
      return ((GroupedListSelectionModel) jList.getSelectionModel()).isGroupInsert();
   }

   private static class MinMaxSelectionAction extends javax.swing.AbstractAction {
      private boolean to;

      public MinMaxSelectionAction(String name, boolean to) {
         super(name);
         this.to = to;
      }

      /**
       * This constructor leaves to false, so the action moves upward.
       */
      public MinMaxSelectionAction(String name, javax.swing.Icon icon) {
         super(name, icon);
      }

      public void actionPerformed(final java.awt.event.ActionEvent ae) {
         javax.swing.JList jl = (javax.swing.JList) ae.getSource();
         int index;

         if(to) {
            index = jl.getMaxSelectionIndex() + 1;
         }
         else {
            index = jl.getMinSelectionIndex() - 1;
         }

         // At either end of the list the selection stays where it is.
         if(index >= 0 && index < jl.getModel().getSize()) {
            jl.setSelectedIndex(index);
         }
      }
   }
}
