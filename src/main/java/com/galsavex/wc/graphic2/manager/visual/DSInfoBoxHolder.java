/*
 * Lays out DoubleSplitInfoBox pairs in a GridBagLayout, one row per pair, with the left box first
 * and the right box ending the row. Each box carries an "index" client property equal to its
 * position in the list. The list is the one passed in, so adding and removing rows changes it too.
 * The first row gets the custom border.
 */
package com.galsavex.wc.graphic2.manager.visual;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Холдер для пар лейблов
 */

public class DSInfoBoxHolder
    extends JPanel
{
  /**
   * These are static, so each new holder rebuilds them. GridBagLayout copies constraints when a
   * component is added, so reusing one object for every row does not tie the rows together.
   */
  private static GridBagConstraints grdBgCnstrntsForLeftBoxy = null;
  private static GridBagConstraints grdBgCnstrntsForRightBoxy = null;

  private ArrayList dsiBoxes = null;

  public DSInfoBoxHolder(ArrayList al)
  {
    dsiBoxes = al;

    this.setLayout(new GridBagLayout());

    grdBgCnstrntsForLeftBoxy = new GridBagConstraints();
    grdBgCnstrntsForLeftBoxy.fill = GridBagConstraints.BOTH;
    grdBgCnstrntsForLeftBoxy.weightx = 0.1;

    // RELATIVE makes the left box the next-to-last cell, and REMAINDER below ends the row, so each
    // pair fills exactly one row.
    grdBgCnstrntsForLeftBoxy.gridwidth = GridBagConstraints.RELATIVE;

    grdBgCnstrntsForRightBoxy = new GridBagConstraints();
    grdBgCnstrntsForRightBoxy.fill = GridBagConstraints.BOTH;
    // Of any extra width, the right box gets 9.9 / 10.0, about 99 percent.
    grdBgCnstrntsForRightBoxy.weightx = 9.9;

    grdBgCnstrntsForRightBoxy.gridwidth = GridBagConstraints.REMAINDER;

    for (int i = 0; i < dsiBoxes.size(); i++)
    {
      DoubleSplitInfoBox dsiBox = (DoubleSplitInfoBox) dsiBoxes.get(i);

      this.add(dsiBox.getLeftBox(), grdBgCnstrntsForLeftBoxy);
      this.add(dsiBox.getRightBox(), grdBgCnstrntsForRightBoxy);

      dsiBox.getLeftBox().putClientProperty("index",
                                          new Integer(i));
      dsiBox.getRightBox().putClientProperty("index",
                                           new Integer(i));
      if (i == 0)
      {
        // Only the first row gets the custom border.
        DoubleSplitInfoBox.setCustomBorder(dsiBox, true);
      }
    }
  }

  /**
   * Добавляем строку
   * @param dsiBox строка
   */
  public void addDsInfoBox(DoubleSplitInfoBox dsiBox)
  {
    this.add(dsiBox.getLeftBox(), grdBgCnstrntsForLeftBoxy);
    this.add(dsiBox.getRightBox(), grdBgCnstrntsForRightBoxy);
    dsiBoxes.add(dsiBox);

    // The index is the size after appending, so a third row gets 2.
    dsiBox.getLeftBox().putClientProperty("index",
                                        new Integer(dsiBoxes.size() - 1));
    dsiBox.getRightBox().putClientProperty("index",
                                         new Integer(dsiBoxes.size() - 1));
  }

  /**
   * Удаляем строку
   * @param dsiBox строка
   */

  public void removeDsInfoBox(DoubleSplitInfoBox dsiBox)
  {
    // Taking the box out of the list first lets the loop below renumber only the rows that remain.
    // For example, removing row 1 of 3 moves the old row 2 to index 1.
    dsiBoxes.remove(dsiBox);

    this.remove(dsiBox.getLeftBox());
    this.remove(dsiBox.getRightBox());

    for (int i = 0; i < dsiBoxes.size(); i++)
    {
      DoubleSplitInfoBox remainingBox = (DoubleSplitInfoBox) dsiBoxes.get(i);
      remainingBox.getLeftBox().putClientProperty("index",
                                           new Integer(i));
      remainingBox.getRightBox().putClientProperty("index",
                                            new Integer(i));
      if (i == 0)
      {
        // The first row is re-bordered in case the removed box was the first.
        DoubleSplitInfoBox.setCustomBorder(remainingBox, true);
      }
    }
  }

  public DoubleSplitInfoBox getDSInfoBox(int row_index)
  {
    // An index outside 0..size-1 throws IndexOutOfBoundsException.
    return (DoubleSplitInfoBox) dsiBoxes.get(row_index);
  }

  public ArrayList getDSInfoBoxes()
  {
    // Returns the live list passed to the constructor, not a copy.
    return dsiBoxes;
  }

}
