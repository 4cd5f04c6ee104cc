/*
 * Adds to the toolbar a "payment by court decision" checkbox, unchecked at first. Every click
 * forwards the box's state to the controller's setShowProject.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class RentaTerrUserFinanceOperToolbar extends FinanceOperToolbar
{
  private JCheckBox courtBox;

  RentaTerrUserFinanceOperToolbar(FinanceOperController controller)
  {
    super(controller);
  }

  @Override
  protected void initChecks(final FinanceOperController controller)
  {
    courtBox = new JCheckBox("Оплата по решению суда");
    courtBox.setSelected(false);
    courtBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        controller.setShowProject(courtBox.isSelected());
      }
    });
    add(courtBox);
  }
}
