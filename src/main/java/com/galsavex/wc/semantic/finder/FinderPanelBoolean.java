/*
 * Builds a find/replace panel for yes/no values from two non-editable combo boxes. In the search
 * combo, index 0 means any value, 1 means true and 2 means false; in the replace combo, index 0
 * means true and 1 means false. setObjectToFind selects the index for a criterion, and the getters
 * turn the current indices back into FindBoolean or FindEvery.
 */
package com.galsavex.wc.semantic.finder;

import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.find.FindBoolean;
import com.galsavex.wc.util.find.FindEvery;
import com.galsavex.wc.util.find.FindObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FinderPanelBoolean extends JPanel implements FinderPanel {
  private JComboBox text, replace;
  FinderPanelBoolean() {
    super(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    JLabel label = new JLabel(LocaleResource.getString("dialog.find.text.label"));
    label.setDisplayedMnemonic(LocaleResource.getInt("dialog.find.text.label.mnemonic"));
    label.setDisplayedMnemonicIndex(LocaleResource.getInt("dialog.find.text.label.dispMnemonic"));
    c.insets = new Insets(0, 0, 2, 2);
    c.gridx = 0; c.gridy = 0; c.weightx = 0;
    add(label, c);
    text = new JComboBox(new Object[] {
        LocaleResource.getString("dialog.find.everyVal"),
        LocaleResource.getString("boolean.yes"),
        LocaleResource.getString("boolean.no"),
    });
    text.setEditable(false);
    c.insets = new Insets(0, 0, 2, 0);
    c.gridx = 1; c.gridy = 0; c.weightx = 1;
    add(text, c);
    label.setLabelFor(text);
    JLabel label2 = new JLabel(LocaleResource.getString("dialog.find.replace.label"));
    label2.setDisplayedMnemonic(LocaleResource.getInt("dialog.find.replace.label.mnemonic"));
    label2.setDisplayedMnemonicIndex(LocaleResource.getInt("dialog.find.replace.label.dispMnemonic"));
    c.insets = new Insets(0, 0, 0, 2);
    c.gridx = 0; c.gridy = 1; c.weightx = 0;
    add(label2, c);
    replace = new JComboBox(new Object[] {
        LocaleResource.getString("boolean.yes"),
        LocaleResource.getString("boolean.no"),
    });
    replace.setEditable(false);
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 1; c.gridy = 1; c.weightx = 0;
    add(replace, c);
    label2.setLabelFor(replace);
  }


  public void setObjectToFind(FindObject of) {
    if (of instanceof FindBoolean) {
      // Only data equal to Boolean.TRUE selects "yes"; any other data, null included, selects
      // "no".
      text.setSelectedIndex(Boolean.TRUE.equals(of.getData()) ? 1 : 2);
    } else {
      // Criteria other than FindBoolean fall back to the "every value" entry.
      text.setSelectedIndex(0);
    }
  }

  public void enableReplace(boolean enabled) {
    replace.setEnabled(enabled);
  }

  public FindObject getObjectToFind() {
    switch (text.getSelectedIndex()) {
      case 1:
        return new FindBoolean(true);
      case 2:
        return new FindBoolean(false);
    }
    // Index 0, and -1 when nothing is selected, both yield FindEvery.
    return new FindEvery();
  }

  public FindObject getObjectToReplace() {
    // Index 0 is "yes"; any other index, including -1, gives false.
    return new FindBoolean(replace.getSelectedIndex() == 0);
  }
}
