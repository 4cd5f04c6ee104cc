/*
 * Builds a column of combo boxes for stepping down a classifier, one box per level, each filled
 * from the model with the item picked in the box above. Choosing an item in any box removes the
 * boxes below it and asks the model for the next level. A level whose list holds a single entry
 * adds no box. The selection in the last box is the result.
 */
package com.galsavex.wc.procedure.kumi.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

public class ManyLevelClssPanel extends JPanel {

  private ManyLevelClssModel model;
  /**
   * Boxes in top-down order, kept in step with the panel's children so a box's index is its depth.
   */
  private List<JComboBox> levels = new ArrayList<JComboBox>();

  public ManyLevelClssPanel(ManyLevelClssModel model) {
    this.model = model;
    createUI();
  }

  private void createUI() {
    setLayout(new GridLayout(10,1,10,10));
    setBorder(new EmptyBorder(20,20,20,20));
    addLevel(null);
  }

  private void addLevel(@Nullable ManyLevelClssItem parent){
    final JComboBox levelBox = new JComboBox( model.getLevelObjects(parent));
    // only the empty placeholder: no child level
    if (levelBox.getItemCount()==1)
      return;
    levelBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int index = levels.indexOf(levelBox);
        if(levels.size() > index +1){
          // Removes from the end backwards so that removing by index doesn't shift boxes still
          // waiting to be removed.
          for(int i = levels.size()-1; i > index; i--){
            remove(levels.get(i));
            levels.remove(i);
          }
        }
        // The selection is passed as the parent, so the model is asked for the children of the
        // item just chosen.
        addLevel((ManyLevelClssItem)levelBox.getSelectedItem());        
      }
    });
    levels.add(levelBox);
    add(levelBox);
    revalidate();
    repaint();
    // a single real item is selected automatically
    if (levelBox.getItemCount()==2)
      levelBox.setSelectedIndex(1);
  }

  public ManyLevelClssItem getResult(){
    // Needs at least one box, so the top level must have offered more than one entry.
    return (ManyLevelClssItem) levels.get(levels.size() -1).getSelectedItem();
  }

}
