/*
 * Collects how to divide a line: either into a number of equal parts or by laying off a length,
 * entered in one numeric field whose caption and unit change with the chosen mode. Two checkboxes,
 * one segment and from the selected point, apply only to length mode and are disabled for equal
 * parts. OK sets isOk and hides the dialog. escapeAction and the window close button also only
 * hide it and leave isOk alone, so the caller can read the public fields after the dialog closes
 * and show it again.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

/**
 * Диалог параметров разбиения линии
 */

public class DivideLineDialog extends EscapeDialog {
  private JButton okButton = null;
  private JButton cancelButton = null;
  public JRadioButton divEqualChoice = null;
  private JRadioButton divPlaceLengthChoice = null;
  private CardLayout lengthLblPnlCardLay = new CardLayout();
  private JPanel lengthLblPnl = null;
  public boolean isOk = false;       // isOk = false - разрыв отменен пользователем, в диалоге нажата клавиша ESC или кнопка отмена
                                     // isOk = true - в диалоге нажата клавиша ок
  public JFormattedTextField inputField;
  /**
   * Parses the field's text into a number; it is public, so the caller can reach it.
   */
  public NumberFormatter numberFormatter = new NumberFormatter();
  public JCheckBox fromSelCoordChkBox = null;
  public JCheckBox oneLineChkBox = null;
  public JLabel mLabel = null;
  public JLabel pLabel = null;
  public JLabel kLabel = null;

  public DivideLineDialog(Frame parentFrm, String title, boolean isOption ) {
    super(parentFrm, title, isOption);
    setLocationRelativeTo(parentFrm);
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setResizable(false);

    // The buttons and radio buttons must exist before gimmeMainPnl adds them to panels. The choice
    // listeners use checkboxes, labels and the card panel that gimmeMainPnl creates later; this
    // works because the listeners run only on later clicks.
    initButtons();
    initChoices();

    setContentPane(gimmeMainPnl());
    mLabel.setMinimumSize(mLabel.getSize());
    pLabel.setMinimumSize(kLabel.getSize());

    pack();
  }

  private void initButtons(){
    okButton = new JButton("OK");
    cancelButton = new JButton("  Отмена  ");
    cancelButton.addActionListener(getEscapeAction());
    okButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent ev ){
        isOk = true;
        setVisible(false);
      }
    } );
  }
  private void initChoices(){
    divEqualChoice = new JRadioButton("На равные части");
    divPlaceLengthChoice = new JRadioButton("Отложить длину");
    ButtonGroup choiceGroup = new ButtonGroup();
    choiceGroup.add(divEqualChoice);
    choiceGroup.add(divPlaceLengthChoice);
    // Length mode is the starting choice. ButtonGroup.setSelected fires no action event, so the
    // matching starting state is set by the builders rather than by the listener: enabled
    // checkboxes, the length caption as the first card added, and the "м" unit.
    choiceGroup.setSelected( divPlaceLengthChoice.getModel(), true);

    // Switching back to length mode re-enables the from-point box but leaves it unchecked, as this
    // listener left it.
    divEqualChoice.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent ev ){
        oneLineChkBox.setEnabled( false );
        fromSelCoordChkBox.setSelected( false );
        fromSelCoordChkBox.setEnabled( false );
        // Card names must match the ones given in gimmeLblLengthPnl.
        lengthLblPnlCardLay.show( lengthLblPnl, "countLabelPnl");
        mLabel.setText("                               ");
      }
    } );
    divPlaceLengthChoice.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ev ){
        oneLineChkBox.setEnabled( true );
        fromSelCoordChkBox.setEnabled( true );
        lengthLblPnlCardLay.show( lengthLblPnl, "lengthLabelPnl");
        mLabel.setText("  м                           ");
      }
    });
  }

  private JPanel gimmeMainPnl(){
    JPanel mainPnl = new JPanel();
    mainPnl.setLayout( new BoxLayout( mainPnl, BoxLayout.X_AXIS) );
    mainPnl.add( gimmeWorkPnl() );
    mainPnl.add( gimmeBtnPnlHolder() );
    mainPnl.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5) );
    return mainPnl;
  }
  private JPanel gimmeWorkPnl(){
    JPanel workPnl = new JPanel( new BorderLayout() );
    workPnl.add( gimmeChoicePnl(), BorderLayout.NORTH );
    workPnl.add( gimmeMainTaskPnl(), BorderLayout.SOUTH);
    workPnl.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5) ) );
    return workPnl;
  }
  private JPanel gimmeChoicePnl(){
    JPanel choicePnl = new JPanel( new GridLayout( 1, 0) );
    choicePnl.add( divEqualChoice );
    choicePnl.add( divPlaceLengthChoice );
    return choicePnl;
  }
  private JPanel gimmeMainTaskPnl(){
    JPanel mainTaskPnl = new JPanel();
    mainTaskPnl.setLayout( new BoxLayout( mainTaskPnl, BoxLayout.X_AXIS) );
    mainTaskPnl.add( gimmeLblLengthPnl() );
    mainTaskPnl.add( gimmeMainInputPnl() );
    mainTaskPnl.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder( 5, 5, 5, 5) ) );
    return mainTaskPnl;
  }
  /**
   * Card panel with the two captions for the input field, "Расстояние" for length mode and
   * "Кол-во" for count mode; the card names are the keys the choice listeners switch on.
   */
  private JPanel gimmeLblLengthPnl(){
    lengthLblPnl = new JPanel();
    lengthLblPnl.setLayout( lengthLblPnlCardLay );
    JPanel  retPnl = null;
    retPnl = new JPanel();
    retPnl.add( pLabel = new JLabel( "        Расстояние" ) );
    
    JPanel kPnl = new JPanel();
    kPnl.add( kLabel = new JLabel ( "  Кол-во " ) );

    lengthLblPnl.add( retPnl, "lengthLabelPnl" );
    lengthLblPnl.add( kPnl, "countLabelPnl" );
    return lengthLblPnl;
  }
  private JPanel gimmeMainInputPnl(){
    JPanel mainInputPnl = new JPanel();
    mainInputPnl.setLayout( new BoxLayout( mainInputPnl, BoxLayout.Y_AXIS) );
    mainInputPnl.add( gimmeInputAreaPnl() );
    mainInputPnl.add( gimmeOneLineCheckPnl() );
    return mainInputPnl;
  }
  private JPanel gimmeInputAreaPnl(){
    JPanel inputAreaPnl = new JPanel();
    inputAreaPnl.setLayout( new BoxLayout(inputAreaPnl, BoxLayout.X_AXIS) );
    inputField = new JFormattedTextField(numberFormatter);
    inputField.setColumns(15);
    inputField.setHorizontalAlignment(JTextField.RIGHT);
    inputAreaPnl.add(inputField);
    inputAreaPnl.add( mLabel = new JLabel( "  м                           " ) );
    return inputAreaPnl;
  }
  private JPanel gimmeOneLineCheckPnl(){
    JPanel oneLineCheckPnl = new JPanel();
    oneLineCheckPnl.setLayout( new BoxLayout( oneLineCheckPnl, BoxLayout.X_AXIS) );
    oneLineChkBox = new JCheckBox( "Один отрезок" );
    oneLineChkBox.setSelected( true );
    oneLineCheckPnl.add( oneLineChkBox );
    fromSelCoordChkBox = new JCheckBox( "От выбранной точки" );
    fromSelCoordChkBox.setSelected(true);
    oneLineCheckPnl.add( fromSelCoordChkBox );
    oneLineCheckPnl.add( Box.createGlue() );
    return oneLineCheckPnl;
  }
  /**
   * A one-column GridLayout stacks OK over Cancel 5 pixels apart. Putting that grid at NORTH of a
   * BorderLayout keeps the buttons at their preferred height at the top instead of stretching them
   * down the dialog.
   */
  private JPanel gimmeBtnPnlHolder(){
    JPanel retBtnHolder = new JPanel();
    retBtnHolder.setLayout( new GridLayout( 0, 1, 10, 5) );
    JPanel butPnlHolder = new JPanel();
    butPnlHolder.setLayout( new BorderLayout() );
    retBtnHolder.add( okButton );
    retBtnHolder.add( cancelButton );
    butPnlHolder.add( retBtnHolder, BorderLayout.NORTH );
    butPnlHolder.setBorder( BorderFactory.createEmptyBorder( 0, 3, 3, 0) );
    return butPnlHolder;
  }

  /**
   * Hides rather than disposes, in line with HIDE_ON_CLOSE, and leaves isOk unchanged.
   */
  public void escapeAction() {
    setVisible(false);
  }
}
