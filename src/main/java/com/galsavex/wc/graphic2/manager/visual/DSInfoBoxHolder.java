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
   * These are static, so every holder shares them. Each constructor rebuilds them with the same
   * values.
   */
  private static GridBagConstraints grdBgCnstrntsForLeftBoxy = null;
  private static GridBagConstraints grdBgCnstrntsForRightBoxy = null;

  private ArrayList dsiBoxes = null;

  public DSInfoBoxHolder(ArrayList al)
  {
    // This is the caller's list itself, so adding and removing rows here changes the caller's list
    // too.
    dsiBoxes = al;

    this.setLayout(new GridBagLayout());

    grdBgCnstrntsForLeftBoxy = new GridBagConstraints();
    grdBgCnstrntsForLeftBoxy.fill = GridBagConstraints.BOTH;
    grdBgCnstrntsForLeftBoxy.weightx = 0.1;

    // RELATIVE followed by REMAINDER on the right cell puts each pair on one grid row. The weights
    // 0.1 and 9.9 give the left cell 1% of any extra width.
    grdBgCnstrntsForLeftBoxy.gridwidth = GridBagConstraints.RELATIVE;

    grdBgCnstrntsForRightBoxy = new GridBagConstraints();
    grdBgCnstrntsForRightBoxy.fill = GridBagConstraints.BOTH;
    grdBgCnstrntsForRightBoxy.weightx = 9.9;

    grdBgCnstrntsForRightBoxy.gridwidth = GridBagConstraints.REMAINDER;

    for (int i = 0; i < dsiBoxes.size(); i++)
    {
      DoubleSplitInfoBox domp = (DoubleSplitInfoBox) dsiBoxes.get(i);

      this.add(domp.getLeftBox(), grdBgCnstrntsForLeftBoxy);
      this.add(domp.getRightBox(), grdBgCnstrntsForRightBoxy);

      // The "index" property equals the row's position in dsiBoxes and must stay in sync with it.
      domp.getLeftBox().putClientProperty("index",
                                          new Integer(i));
      domp.getRightBox().putClientProperty("index",
                                           new Integer(i));
      if (i == 0)
      {
        // Only the first row gets setCustomBorder(..., true).
        DoubleSplitInfoBox.setCustomBorder(domp, true);
      }
    }
  }

  /**
   * Добавляем строку
   * @param domp строка
   */
  public void addDsInfoBox(DoubleSplitInfoBox domp)
  {
    this.add(domp.getLeftBox(), grdBgCnstrntsForLeftBoxy);
    this.add(domp.getRightBox(), grdBgCnstrntsForRightBoxy);
    dsiBoxes.add(domp);

    // The row is added to the list first, so size() - 1 is its index.
    domp.getLeftBox().putClientProperty("index",
                                        new Integer(dsiBoxes.size() - 1));
    domp.getRightBox().putClientProperty("index",
                                         new Integer(dsiBoxes.size() - 1));
  }

  /**
   * Удаляем строку
   * @param domp строка
   */

  public void removeDsInfoBox(DoubleSplitInfoBox domp)
  {
    // The row leaves the list before renumbering, so the remaining rows get indices starting at 0.
    // Whichever row becomes first gets the first-row border.
    dsiBoxes.remove(domp);

    this.remove(domp.getLeftBox());
    this.remove(domp.getRightBox());

    for (int i = 0; i < dsiBoxes.size(); i++)
    {
      DoubleSplitInfoBox domp1 = (DoubleSplitInfoBox) dsiBoxes.get(i);
      domp1.getLeftBox().putClientProperty("index",
                                           new Integer(i));
      domp1.getRightBox().putClientProperty("index",
                                            new Integer(i));
      if (i == 0)
      {
        DoubleSplitInfoBox.setCustomBorder(domp1, true);
      }
    }
  }

  public DoubleSplitInfoBox getDSInfoBox(int row_index)
  {
    // An out-of-range index throws IndexOutOfBoundsException.
    return (DoubleSplitInfoBox) dsiBoxes.get(row_index);
  }

  public ArrayList getDSInfoBoxes()
  {
    return dsiBoxes;
  }

}
