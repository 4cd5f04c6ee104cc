/*
 * Builds a find/replace panel from two editable combo boxes and converts their contents to
 * FindObject criteria and back. The search combo holds three fixed localized entries at indices
 * 0–2 (every value, empty, non-empty), followed by a history of typed values. The replace combo
 * holds only history. The getters map the fixed entries, or an empty string, to special FindObject
 * types; any other value becomes FindAny and is pushed into history through rollCombo.
 */
package com.galsavex.wc.semantic.finder;

import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.find.FindAny;
import com.galsavex.wc.util.find.FindEvery;
import com.galsavex.wc.util.find.FindNotNull;
import com.galsavex.wc.util.find.FindNull;
import com.galsavex.wc.util.find.FindObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FinderPanelAny extends JPanel implements FinderPanel {
  /**
   * Localized labels of the fixed entries, kept so the getters can compare the editor text against
   * them.
   */
  private String empty, notEmpty, every;
  private JComboBox text;
  private JComboBox replace;
  FinderPanelAny() {
    super(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 3));
    empty = LocaleResource.getString("dialog.find.emptyVal");
    notEmpty = LocaleResource.getString("dialog.find.nonEmptyVal");
    every = LocaleResource.getString("dialog.find.everyVal");
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    JLabel label = new JLabel(LocaleResource.getString("dialog.find.text.label"));
    label.setDisplayedMnemonic(LocaleResource.getInt("dialog.find.text.label.mnemonic"));
    label.setDisplayedMnemonicIndex(LocaleResource.getInt("dialog.find.text.label.dispMnemonic"));
    c.insets = new Insets(0, 0, 2, 2);
    c.gridx = 0; c.gridy = 0; c.weightx = 0;
    add(label, c);
    text = new JComboBox(new Object[] {every, empty, notEmpty});
    text.setEditable(true);
    text.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        // Enter clicks the root pane's default button only when the typed text differs from the
        // currently selected item, and then consumes the key event.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && !text.getEditor().getItem().equals(text.getSelectedItem())) {
          FinderPanelAny.this.getRootPane().getDefaultButton().doClick();
          evt.consume();
        }
      }
    });
    c.insets = new Insets(0, 0, 2, 0);
    // Weight 1 gives the value column all extra width, while the labels stay at their preferred
    // size.
    c.gridx = 1; c.gridy = 0; c.weightx = 1;
    add(text, c);
    label.setLabelFor(text);
    JLabel label2 = new JLabel(LocaleResource.getString("dialog.find.replace.label"));
    label2.setDisplayedMnemonic(LocaleResource.getInt("dialog.find.replace.label.mnemonic"));
    label2.setDisplayedMnemonicIndex(LocaleResource.getInt("dialog.find.replace.label.dispMnemonic"));
    c.insets = new Insets(0, 0, 0, 2);
    c.gridx = 0; c.gridy = 1; c.weightx = 0;
    add(label2, c);
    replace = new JComboBox();
    replace.setEditable(true);
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 1; c.gridy = 1; c.weightx = 0;
    add(replace, c);
    label2.setLabelFor(replace);
  }

  public void setObjectToFind(FindObject of) {
    if (of instanceof FindEvery) {
      text.setSelectedIndex(0);
    } else if (of instanceof FindNull) {
      text.setSelectedIndex(1);
    } else if (of instanceof FindNotNull) {
      text.setSelectedIndex(2);
    } else if (of instanceof FindAny) {
      // An editable combo accepts an item that is not in its list, so a free-form value is still
      // shown; criteria of any other type leave the selection as it is.
      text.setSelectedItem(of.getData());
    }
  }

  public void enableReplace(boolean enabled) {
    replace.setEnabled(enabled);
  }

  public FindObject getObjectToFind() {
    Object val = text.getEditor().getItem();
    if (val.equals(every)) return new FindEvery();
    // An empty editor counts as the "empty" entry, so clearing the field searches for null values.
    if (val.equals(empty) || val.equals("")) return new FindNull();
    if (val.equals(notEmpty)) return new FindNotNull();
    // Start index 3 keeps the three fixed entries ahead of the history.
    rollCombo(text, val, 3);
    return new FindAny(val);
  }

  public FindObject getObjectToReplace() {
    Object val = replace.getEditor().getItem();
    if (val.equals(empty) || val.equals("")) return new FindNull();
    rollCombo(replace, val, 0);
    return new FindAny(val);
  }

  /**
   * Moves val to the head of the history at startIdx. The first equal entry at or after startIdx
   * is removed, and if 10 or more items then remain, the last one is dropped. Example: 3 fixed
   * entries plus 7 history entries is 10 items; a new value removes nothing, the count of 10 drops
   * the oldest, and the insert brings it back to 10. A repeated value drops to 9 first, so nothing
   * else is removed.
   */
  private void rollCombo(JComboBox combo, Object val, int startIdx) {
    for (int i = startIdx; i < combo.getItemCount(); ++i) {
      if (combo.getItemAt(i).equals(val)) {
        combo.removeItemAt(i);
        break;
      }
    }
    if (combo.getItemCount() >= 10) combo.removeItemAt(combo.getItemCount() - 1);
    combo.insertItemAt(val, startIdx);
    combo.setSelectedIndex(startIdx);
  }
}
