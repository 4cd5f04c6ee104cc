/*
 * Modal Swing dialog for choosing a font family, size, bold and italic, with a preview in a sample
 * text area. The caller passes a starting font to work(). work() copies that font, loads it into
 * the controls, then shows the dialog and blocks until OK or Cancel hides it. Each control change
 * goes through an adapter class or the inner document listener to a handler. The handler replaces
 * the shared font field with a derived font and refreshes the preview.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.util.FontManager;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

/**
 * Диалог выбора шрифта
 */
public class FontDialog extends JDialog
{

  JPanel  fontPanel = new JPanel();
  JPanel  fontStylePanel = new JPanel();
  JPanel  examplePanel = new JPanel();
  JPanel  buttonsPanel = new JPanel();

  JComboBox    fontName;
  JComboBox    fontSize;
  JToggleButton boldButton;
  JToggleButton italicButton;
  JTextArea     example = new JTextArea();
  
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridLayout buttonsGridLayout = new GridLayout();
  GridLayout stylesGridLayout = new GridLayout();
  GridLayout exampleGridLayout = new GridLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;

  String[]   fonts;
  Integer[] sizes;

  int style;
  boolean bold   = false;
  boolean italic = false;

  /**
   * Working copy of the font being edited; it is null until work() runs, and the document listener
   * checks for that before reacting.
   */
  private Font font;
  /**
   * True only after OK; work() uses it to choose between the edited font and the caller's font.
   */
  private boolean okRez = false;

  /**
   * Preset sizes, 16 entries. work() maps a font size to its index here, so a size outside this
   * list falls back to index 0, which is 8.
   */
  private int[] size = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28,
                            36, 48, 72 };
  private PlainDocument document = null;
  private ValueDocumentListener docListener = null;

  public FontDialog(Dialog owner, String title) throws HeadlessException
  {
    super(owner, title);
    createGui();
  }

  public FontDialog(Frame owner, String title) throws HeadlessException
  {
    super(owner, title);
    createGui();
  }

  private void createGui()
  {
    this.getContentPane().setLayout(gridBagLayout1);
 
    okButton.setText(LocaleResources.getString("button.ok"));
    cancelButton.setText(LocaleResources.getString("button.cancel"));

    okButton.setFocusPainted(false);
    cancelButton.setFocusPainted(false);

    fonts = com.galsavex.wc.util.FontManager.getFontArray();
    fontName = new JComboBox(fonts);

    sizes = new Integer[size.length];
    for (int i = 0; i < size.length; i++)
      sizes[i] = new Integer(size[i]);
    fontSize = new JComboBox(sizes);
    // Swaps in a listened-to document so typed sizes, and not just list picks, update the preview.
    this.initDocument((JTextField)fontSize.getEditor().getEditorComponent());
    fontSize.setEditable(true);

    fontPanel.add(fontName);
    fontPanel.add(fontSize);

    boldButton = new JToggleButton("Ж");
    italicButton = new JToggleButton("K");

    boldButton.setFocusPainted(false);
    italicButton.setFocusPainted(false);

    Font baseFont = FontManager.getFont("Dialog", Font.PLAIN, 12);

    boldButton.setFont(FontManager.deriveFontByStyle(baseFont, Font.BOLD));
    italicButton.setFont(FontManager.deriveFontByStyle(baseFont, Font.ITALIC));
    stylesGridLayout.setHgap(10);
    fontStylePanel.setLayout(stylesGridLayout);

    fontStylePanel.add(boldButton);
    fontStylePanel.add(italicButton);

    titledBorder1 = new TitledBorder("Пример");
    example.setFont(font);
    examplePanel.setLayout(exampleGridLayout);
    examplePanel.setBorder(titledBorder1);
    examplePanel.add(new JScrollPane(example));

    fontName.addItemListener(new FontDialog_fontName_itemAdapter(this));
    fontSize.addItemListener(new FontDialog_fontSize_itemAdapter(this));

    boldButton.addActionListener(new FontDialog_boldButton_actionAdapter(this));
    italicButton.addActionListener(new FontDialog_italicButton_actionAdapter(this));

    okButton.addActionListener(new FontDialog_okButton_actionAdapter(this));
    cancelButton.addActionListener(new FontDialog_cancelButton_actionAdapter(this));

    buttonsGridLayout.setHgap(10);
    buttonsPanel.setLayout(buttonsGridLayout);
    buttonsPanel.add(okButton);
    buttonsPanel.add(cancelButton);

    // Grid: row 0 holds the family and size combos in column 0 and the style toggles in column 1.
    // Row 1 holds the preview across both columns, padded 120 px tall. Row 2 holds OK and Cancel
    // under column 1.
    this.getContentPane().add(fontPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    this.getContentPane().add(fontStylePanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    this.getContentPane().add(examplePanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 120));
    this.getContentPane().add(buttonsPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    // Modal, so setVisible(true) in work() blocks until a button hides the dialog.
    setModal(true);
    setResizable(false);
    this.pack();

    setLocationRelativeTo(this.getParent());
  }

  public Font work(Font baseFont)
  {
    // Edits a copy and leaves baseFont untouched, so baseFont can be returned on Cancel.
    this.font = new Font(baseFont.getName(), baseFont.getStyle(),
                         baseFont.getSize());

    // Finds the size's preset index: a 14pt font gives index 5, while 13pt matches nothing and
    // selects 8pt.
    int fSize = 0;
    for (int i = 0; i < size.length; i++)
    {
      if (size[i] == font.getSize())
        fSize = i;
    }
    fontSize.setSelectedIndex(fSize);

    // Bitwise tests read each flag, so a style of Font.BOLD|Font.ITALIC (3) turns both toggles on.
    style = font.getStyle();
    if ( (style & Font.BOLD) > 0)
    {
      boldButton.setSelected(true);
      bold = true;
    }

    if ( (style & Font.ITALIC) > 0)
    {
      italicButton.setSelected(true);
      italic = true;
    }

    // Selects the first family whose name equals the font's name; an unknown name selects the
    // first entry.
    int fName = 0;
    for (int i = 0; i < fonts.length; i++)
    {
      if (fonts[i].equals(font.getName()))
      {
        fName = i;
        break;
      }
    }
    fontName.setSelectedIndex(fName);

    // Blocks here until OK or Cancel, then returns the edited font only if OK was pressed.
    setVisible(true);
    return okRez == true ? font : baseFont;

  }

  private void initDocument(JTextField textField)
  {
      document =  new PlainDocument();
      docListener = new ValueDocumentListener();
      document.addDocumentListener(docListener);
      textField.setDocument(document);
  }

  private class ValueDocumentListener implements DocumentListener
  {
      public void changedUpdate(DocumentEvent e)
      {
          valueChanged();
      }

      public void insertUpdate(DocumentEvent e)
      {
          valueChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
          valueChanged();
      }

      /**
       * Reads the editor text as the size and caps it at 100, so typing 150 yields 100. It then
       * shrinks the preview padding as the size grows and redraws.
       */
      private void valueChanged()
      {
          // Skips edits that arrive before work() has set font.
          if (font != null)
          {
              int i = 12;
              try
              {
                  i = Integer.parseInt (((JTextField)fontSize.getEditor().getEditorComponent()).
                                        getText());
              }
              catch (Exception e)
              {
                  // нечисловой ввод - размер по умолчанию
                  i = 12;
              }
              if (i > 100) i = 100;
              
              font = FontManager.deriveFontBySize(font, i);
              // Preview padding is 120 minus the size, so a 72pt font gets 48 px and a 100pt font
              // gets 20 px.
              gridBagLayout1.setConstraints(examplePanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                      new Insets(5, 5, 5, 5), 0, 120 - i));
              setExample();
          }
      }
  }

  /**
   * Records OK and hides the dialog, which releases the modal setVisible in work().
   */
  void okButton_actionPerformed(ActionEvent e)
  {
    okRez = true;
    this.setVisible(false);
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
      okRez = false;
      this.setVisible(false);
  }

  /**
   * Flips the flag to match the button, then rebuilds the style from both flags.
   */
  void boldButton_actionPerformed(ActionEvent e)
  {
    if (bold == true)
      bold = false;
    else
      bold = true;

    setStyle();
  }

  void italicButton_actionPerformed(ActionEvent e)
  {
    if (italic == true)
      italic = false;
    else
      italic = true;

    setStyle();
  }

  private boolean init;

  /**
   * Passes the chosen family to FontManager.deriveFontByName and refreshes the preview.
   */
  void fontName_itemChanged(ItemEvent e)
  {
    font = FontManager.deriveFontByName(font, fontName.getSelectedItem().toString());
    setExample();
  }

  /**
   * Uses the same resize and padding rule as typed sizes, but without the 100 cap. The selected
   * item must be an Integer from the preset list.
   */
  void fontSize_itemChanged(ItemEvent e)
  {
    int i = ( (Integer) fontSize.getSelectedItem()).intValue();
    font = FontManager.deriveFontBySize(font, i);
    gridBagLayout1.setConstraints(examplePanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 120 - i));

    setExample();
  }

  /**
   * Starts from PLAIN and ORs in each set flag, so bold plus italic gives BOLD|ITALIC = 3 and
   * neither gives 0.
   */
  private void setStyle()
  {
    style = Font.PLAIN;

    if (bold)
      style |= Font.BOLD;

    if (italic)
      style |= Font.ITALIC;

    font = FontManager.deriveFontByStyle(font, style);
    setExample();
  }

  /**
   * Always applies the current font; the init flag makes sure the sample text is built only on the
   * first call.
   */
  private void setExample()
  {
    example.setFont(font);
    if (!this.init)
    {
      // образец текста: первые 256 символов, перевод строки через каждые 20
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<256; i++)
      {
        buf.append((char)i);
        // Because 0 % 20 is 0, a line break also follows the very first character.
        if (i % 20 == 0) buf.append("\n");
      }
      example.setText(buf.toString());
      this.init = true;
    }
  }
}
