/*
 * Builds a font picker panel with a list of font names, a list of four styles, an editable size
 * box and a text area showing a fixed sample of digits and Latin letters. The panel registers
 * itself as the listener on all three controls. Each event updates one of curFont, curPattern or
 * curSize and then calls doTheJob, which builds a new Font from all three and applies it to the
 * text area. The constructor must call init before the layout methods, because those methods place
 * the controls that init creates.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.component.FixWidthComboBoxUI;
import com.galsavex.wc.util.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel wize to choice simbol for font selection
 */
public class SimbolChoicePanel extends JPanel implements ItemListener, ListSelectionListener {

  private JList fonts;
  private JList type;
  private JComboBox size;
  /**
   * Text shown in the sample area. It must stay declared above textArea, because textArea's field
   * initializer reads it.
   */
  private String symbols="0123456789ABCDEFGHIJKLMNLPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  /**
   * Current name, style and size read by doTheJob. Each listener changes one of them, and doTheJob
   * always combines all three. The text area keeps its default font until the first event, since
   * nothing calls doTheJob during construction.
   */
  private String curFont="Courier";
  private int curPattern=Font.PLAIN;
  private int curSize=12;
  private Color curColor=Color.BLACK;

  /**
   * Preset point sizes offered in the size box.
   */
  private int[] sizes={8,9,10,11,12,14,16,18,20,22,24,26,28,36,48,72,96};
  private JTextArea textArea=new JTextArea(symbols);

  public void itemStateChanged(ItemEvent e) {
    // Only events from the size box change curSize. If the selected item is not an Integer, the
    // cast throws, the exception is dropped and the old size stays. doTheJob runs either way, and
    // one change fires both a deselect and a select event, so it can run twice.
    if (e.getItemSelectable()==size) try {
      curSize=new Integer(((Integer)size.getSelectedItem()).intValue()).intValue();
    } catch (Exception r) {}
    doTheJob();
  }

  private void doTheJob() {
    Font font = new Font(curFont, curPattern, curSize);
    textArea.setFont(font);
    textArea.setForeground(curColor);
  }

  private void init() {
    DefaultListModel lm=new DefaultListModel();
    String[] stra=FontManager.getFontArray();
    for (int i=0;i<stra.length;i++)
       lm.addElement(stra[i]);
    fonts=new JList(lm);
    // This selection is made before the listener is attached, so curFont keeps its initial value
    // until the user picks a font.
    fonts.setSelectedIndex(1);
    fonts.addListSelectionListener(this);
    DefaultListModel lmp=new DefaultListModel();
    lmp.addElement("Обычный");
    lmp.addElement("Полужирный");
    lmp.addElement("Курсив");
    lmp.addElement("Полужирный курсив");
    type=new JList(lmp);
    // Row order matters, because valueChanged maps indexes 0 to 3 onto the matching Font style.
    type.setSelectedIndex(0);
    type.addListSelectionListener(this);
    size=new JComboBox();
    size.setEditable(true);
    for (int i=0;i<sizes.length;i++)
       size.addItem(new Integer(sizes[i]));
    // Index 4 of sizes is 12, matching curSize. The listener is added only afterwards, so this
    // selection does not change curSize.
    size.setSelectedIndex(4);
    size.addItemListener(this);
    size.setUI(new FixWidthComboBoxUI(20));
  }

  private JPanel givFonsPnl() {
    // Lays out two grid rows, with header labels first and the controls beneath them. Each row
    // ends with a REMAINDER cell, and the weights 0.5, 0.2, 0.1 and 0.2 share extra width among
    // name, style, size and sample in that order.
    JPanel p1=new JPanel(new GridBagLayout());
    GridBagConstraints cc=new GridBagConstraints();
    cc.insets=new Insets(5,5,5,5);
    cc.fill=GridBagConstraints.HORIZONTAL;
    cc.weightx=0.5;
    cc.gridwidth=1;
    p1.add(new JLabel("Название"),cc);
    cc.weightx=0.2;
    cc.gridwidth=1;
    p1.add(new JLabel("Начертание"),cc);
    cc.weightx=0.1;
    cc.gridwidth=GridBagConstraints.RELATIVE;
    p1.add(new JLabel("Размер"),cc);
    cc.weightx=0.2;
    cc.gridwidth=GridBagConstraints.REMAINDER;
    p1.add(new JLabel("Образец"),cc);
    cc.weightx=0.5;

    cc.gridwidth=1;
    cc.anchor=GridBagConstraints.NORTH;
    JScrollPane jsp=new JScrollPane(fonts);
    jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
    jsp.setPreferredSize(new Dimension(200,70));
    p1.add(jsp,cc);
    cc.weightx=0.2;
    cc.gridwidth=1;
    cc.anchor=GridBagConstraints.NORTH;
    JScrollPane jsp1=new JScrollPane(type);
    jsp1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jsp1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    jsp1.setPreferredSize(new Dimension(100,70));
    p1.add(jsp1,cc);
    cc.weightx=0.1;
    cc.gridwidth=GridBagConstraints.RELATIVE;
    cc.anchor=GridBagConstraints.NORTH;
    p1.add(size,cc);
    cc.weightx=0.2;
    cc.gridwidth=GridBagConstraints.REMAINDER;
    cc.anchor=GridBagConstraints.NORTH;
    // The sample panel shows a fixed letter that doTheJob does not restyle.
    p1.add(givExamplePnl(),cc);
    return p1;
  }

  private JPanel givTextPnl() {
    JPanel p1=new JPanel(new BorderLayout());
    p1.setBorder(BorderFactory.createTitledBorder(" Таблица симв"+"олов "));
    // Minimum, preferred and maximum sizes are equal, so the vertical BoxLayout keeps this area at
    // 500 by 350.
    p1.setMinimumSize(new Dimension(500,350));
    p1.setPreferredSize(new Dimension(500,350));
    p1.setMaximumSize(new Dimension(500,350));
    JScrollPane jsp=new JScrollPane(textArea);
    p1.add(jsp);
    return p1;
  }

  private JPanel givExamplePnl() {
    JPanel p1=new JPanel();
    p1.setBorder(BorderFactory.createEtchedBorder());
    p1.setBackground(Color.WHITE);
    p1.setMinimumSize(new Dimension(100,70));
    p1.setPreferredSize(new Dimension(100,70));
    p1.setMaximumSize(new Dimension(100,70));
    JLabel jl=new JLabel("A",JLabel.CENTER);
    jl.setVerticalAlignment(JLabel.CENTER);
    p1.add(jl);
    return p1;
  }

  public SimbolChoicePanel() {
    super();
    // init has to run first, because givFonsPnl adds fonts, type and size, which stay null until
    // init creates them.
    init();
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    JPanel p=givFonsPnl();
    add(p);
    p=givTextPnl();
    add(p);
  }

  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource()==fonts) {
      curFont=(String)fonts.getSelectedValue();
    } else if (e.getSource()==type) {
      // The index equals the style constant: PLAIN 0, BOLD 1, ITALIC 2, and BOLD plus ITALIC 3.
      // With no selection the index is -1, no case matches and curPattern keeps its value.
      int i=type.getSelectedIndex();
      switch(i) {
        case 0: curPattern=Font.PLAIN;break;
        case 1: curPattern=Font.BOLD;break;
        case 2: curPattern=Font.ITALIC;break;
        case 3: curPattern=Font.BOLD + Font.ITALIC;break;
      }
    }
    doTheJob();
  }
}
