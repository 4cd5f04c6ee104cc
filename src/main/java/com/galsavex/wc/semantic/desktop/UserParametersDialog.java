/*
 * Shows a dialog for per-user settings: interface language, look and feel, how forms open, closing
 * linked forms, and a GEE-Simple incoming-message listener. The constructor builds three tabs of
 * controls. work reads the stored values from the session's user properties and from Properties,
 * keeps them in fields as a baseline, loads them into the controls and then shows the dialog
 * through the inherited work. okAction compares each control with that baseline and writes only
 * the values that differ. It also switches the look and feel at once and stops or starts the
 * GEE-Simple listener. Because okAction reads the baseline fields, work must have run first.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.wclookfeel.SimpleLookAndFeelChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UserParametersDialog extends EscapeDialogExt {
   public static final String openFormMode =  "FORMMODEOPEN";
   public static final String openTableMode =  "TABLEMODEOPEN";
   public static final String openNorthTableMode =  "NORTHTABLEMODEOPEN";
   public static final String openSouthTableMode =  "SOUTHTABLEMODEOPEN";
   public static final String openWestTableMode =  "WESTTABLEMODEOPEN";
   public static final String openEastTableMode =  "EASTTABLEMODEOPEN";
   /**
    * This array runs parallel to openModelRes: combo entry i stands for openModes[i], so both
    * arrays must keep the same order and length.
    */
   private final String[] openModes = {openFormMode, openTableMode, openNorthTableMode, openSouthTableMode, openWestTableMode, openEastTableMode};
   private final String[] openModelRes = {LocaleResource.getString("menu.view.onlyForm"),
         LocaleResource.getString("menu.view.onlyTable"),
         LocaleResource.getString("menu.view.tableTop"),
         LocaleResource.getString("menu.view.tableBottom"),
         LocaleResource.getString("menu.view.tableLeft"),
         LocaleResource.getString("menu.view.tableRight")
   };

   private JCheckBox useSystemParamsCheckBox;
   private JComboBox languageComboBox;
   private JComboBox lafBox;
   private JComboBox openModeComboBox;
   private JCheckBox closeLinkedBox;
   private JCheckBox geeSimpleOnBox;
   private JFormattedTextField geeSimplePortText;
   private JTextField geeSimpleNameText;

   /**
    * Baseline values set in work; okAction writes a setting only when its control differs from
    * these.
    */
   private String language;
   private boolean useSystemParameters = false;
   private String laf;
   private String useModeOpen;
   private boolean closeLinked;
   private boolean geeSimpleOn;
   private int geeSimplePort;
   private String geeSimpleName;
   
   public UserParametersDialog(Frame owner) {
      super(owner, true, 1);

      setTitle(LocaleResource.getString("dialog.userParameters.title"));

      // One constraints object is reused across all panels. GridBagLayout stores a copy at each
      // add, so every block resets the fields it relies on, such as gridwidth.
      GridBagConstraints gc = new GridBagConstraints();
      gc.anchor = GridBagConstraints.LINE_START;
      gc.insets = new Insets(2,2,2,2);
      gc.fill = GridBagConstraints.HORIZONTAL;

      // Stacks the titled sub-panels vertically in each tab, filling the width.
      GridBagConstraints pc = new GridBagConstraints();
      pc.fill = GridBagConstraints.BOTH;
      pc.weightx = 1.0f;

////////////////general///////////////////////////////////////////////////////////////////////////////////////////////

      JPanel localePanel = new JPanel(new GridBagLayout());
      localePanel.setBorder(BorderFactory.createTitledBorder(
         LocaleResource.getString("dialog.userParameters.label.locale")));

      Locale[] locales = Properties.getLocales();
      // If Properties lists no locales, only the default is offered when it equals Locale.ENGLISH.
      // Otherwise English is added, so a default of en_US yields two entries, en_US and en.
      if(locales.length == 0) {
         if(Locale.getDefault().equals(Locale.ENGLISH)) {
            locales = new Locale[] {Locale.getDefault()};
         } else {
            locales = new Locale[] {Locale.getDefault(), Locale.ENGLISH};
         }
      }
      languageComboBox = new JComboBox(locales);
      languageComboBox.setRenderer(new DefaultListCellRenderer(){
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Shows the language in the current UI locale and in English; for a German locale
            // under an English UI this gives "German / German".
            return super.getListCellRendererComponent(list, ((Locale)value).getDisplayLanguage(LocaleResource.getLocale()) + " / " + ((Locale)value).getDisplayLanguage(Locale.ENGLISH), index, isSelected, cellHasFocus);
         }         
      });

      useSystemParamsCheckBox = new JCheckBox(LocaleResource.getString("dialog.userParameters.checkBox.useSystemParameters"));

      JLabel languageLabel = new JLabel(LocaleResource.getString("dialog.userParameters.label.language"));
      useSystemParamsCheckBox.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            // This local shadows the field and is the negation: when the system parameters are
            // used, the language choice is disabled.
            boolean useSystemParameters = !useSystemParamsCheckBox.isSelected();
            languageLabel.setEnabled(useSystemParameters);
            languageComboBox.setEnabled(useSystemParameters);
         }
      });

      gc.gridwidth = 2;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 1.0f;
      localePanel.add(useSystemParamsCheckBox, gc);

      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 1;
      gc.weightx = 0.0f;
      localePanel.add(languageLabel, gc);

      gc.gridx = 1;
      gc.gridy = 1;
      gc.weightx = 1.0f;
      localePanel.add(languageComboBox, gc);

      JPanel lafPanel = new JPanel(new GridBagLayout());
      lafPanel.setBorder(BorderFactory.createTitledBorder(
         LocaleResource.getString("dialog.userParameters.label.laf")));
      JLabel lafLabel = new JLabel(LocaleResource.getString("dialog.userParameters.label.theme"));
      // Items are LookAndFeelInfo objects; the renderer shows the name, while work and okAction
      // match on the class name.
      lafBox = new JComboBox(UIManager.getInstalledLookAndFeels());
      lafBox.setRenderer(new DefaultListCellRenderer(){
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, ((UIManager.LookAndFeelInfo)value).getName(), index, isSelected, cellHasFocus);
         }
      });
      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 0.0f;
      lafPanel.add(lafLabel, gc);

      gc.gridx = 1;
      gc.gridy = 0;
      gc.weightx = 1.0f;
      lafPanel.add(lafBox, gc);

      JPanel generalPanel = new JPanel(new GridBagLayout());
      pc.gridy = 0;
      generalPanel.add(localePanel, pc);
      pc.gridy = 1;
      generalPanel.add(lafPanel, pc);

////////////////windows///////////////////////////////////////////////////////////////////////////////////////////////

      JPanel windowPanel = new JPanel(new GridBagLayout());
      windowPanel.setBorder(BorderFactory.createTitledBorder(
            LocaleResource.getString("dialog.userParameters.label.windowlayout")));
      JLabel openModeLabel = new JLabel(LocaleResource.getString("dialog.userParameters.label.openMode"));
      openModeComboBox = new JComboBox(openModelRes);
      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 0.0f;
      windowPanel.add(openModeLabel, gc);

      gc.gridx = 1;
      gc.gridy = 0;
      gc.weightx = 1.0f;
      windowPanel.add(openModeComboBox, gc);

      JPanel linkedPanel = new JPanel();
      linkedPanel.setBorder(BorderFactory.createTitledBorder(
            LocaleResource.getString("dialog.userParameters.label.linked")));
      closeLinkedBox = new JCheckBox(LocaleResource.getString("dialog.userParameters.closeLinked"));
      linkedPanel.add(closeLinkedBox);

      JPanel windowsTabPanel = new JPanel(new GridBagLayout());
      pc.gridy = 0;
      windowsTabPanel.add(windowPanel, pc);
      pc.gridy = 1;
      windowsTabPanel.add(linkedPanel, pc);

////////////////external///////////////////////////////////////////////////////////////////////////////////////////////

      JPanel geeSimplePanel = new JPanel(new GridBagLayout());
      geeSimplePanel.setBorder(BorderFactory.createTitledBorder("Протокол GEE-Simple"));
      geeSimpleOnBox = new JCheckBox("Включить прием входящих сообщений");
      gc.gridwidth = 2;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 1.0f;
      geeSimplePanel.add(geeSimpleOnBox, gc);
      final JLabel geeSimplePortLabel = new JLabel("Порт");
      geeSimplePortText = new JFormattedTextField(NumberFormat.getIntegerInstance(LocaleResource.getLocale()));
      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 1;
      gc.weightx = 0.0f;
      geeSimplePanel.add(geeSimplePortLabel, gc);
      gc.gridx = 1;
      gc.gridy = 1;
      gc.weightx = 1.0f;
      geeSimplePanel.add(geeSimplePortText, gc);
      final JLabel geeSimpleNameLabel = new JLabel("Имя");
      geeSimpleNameText = new JTextField();
      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 2;
      gc.weightx = 0.0f;
      geeSimplePanel.add(geeSimpleNameLabel, gc);
      gc.gridx = 1;
      gc.gridy = 2;
      gc.weightx = 1.0f;
      geeSimplePanel.add(geeSimpleNameText, gc);
      geeSimpleOnBox.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            // The port and name controls follow the checkbox only on state changes, because the
            // listener reacts to changes only.
            boolean geeSimpleParametersEnabled = geeSimpleOnBox.isSelected();
            geeSimplePortLabel.setEnabled(geeSimpleParametersEnabled);
            geeSimplePortText.setEnabled(geeSimpleParametersEnabled);
            geeSimpleNameLabel.setEnabled(geeSimpleParametersEnabled);
            geeSimpleNameText.setEnabled(geeSimpleParametersEnabled);
         }
      });

      JPanel appearancePanel = new JPanel(new GridBagLayout());
      pc.gridy = 0;
      appearancePanel.add(geeSimplePanel, pc);

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.add(LocaleResource.getString("dialog.userParameters.tabbedPane.general"), generalPanel);
      tabbedPane.add(LocaleResource.getString("dialog.userParameters.tabbedPane.windows"), windowsTabPanel);
      tabbedPane.add("Внешние", appearancePanel);

      getContentPane().add(tabbedPane, BorderLayout.CENTER);

      pack();
      setResizable(false);

      // Runs after pack, so it centres using the final size.
      setLocationRelativeTo(getOwner());
   }

   public boolean work() {
      try {

         SessionInstanceInterface sessionInstance = Kernel.getInstance().getSessionInstance();

         // Any stored text other than a case-insensitive "true" reads as false.
         useSystemParameters = Boolean.valueOf(sessionInstance.getUserProperty("useSystemParams", "true"));
         useSystemParamsCheckBox.setSelected(useSystemParameters);
         language = sessionInstance.getUserProperty("language", "en");
         // A code that is not two characters long falls back to "en".
         if(language.length() != 2) {
            language = "en";
         }
         // Selects only if an equal Locale is in the combo. For a combo that is not editable, a
         // missing locale leaves the selection unchanged, so "de" would not match a German-Germany
         // locale.
         languageComboBox.setSelectedItem(new Locale(language));

         laf = sessionInstance.getUserProperty("lookandfeel", UIManager.getLookAndFeel().getClass().getName());
         // Index 0 is the fallback: if the stored class name is not among the installed looks and
         // feels, the first one stays selected.
         lafBox.setSelectedIndex(0);
         for(int i = 0; i < lafBox.getItemCount(); i++) {
            if(((UIManager.LookAndFeelInfo)lafBox.getItemAt(i)).getClassName().equals(laf)) {
               lafBox.setSelectedIndex(i);
               break;
            }
         }


         // The default maps to index 2 of openModes; an unknown stored value leaves index 0
         // selected.
         useModeOpen = sessionInstance.getUserProperty("openmode", "NORTHTABLEMODEOPEN");
         openModeComboBox.setSelectedIndex(0);
         for(int i = 0; i < openModes.length; i++) {
            if(openModes[i].equals(useModeOpen)) {
               openModeComboBox.setSelectedIndex(i);
               break;
            }
         }

         closeLinked = Boolean.parseBoolean(sessionInstance.getUserProperty("closeLinkedForms", "true"));
         closeLinkedBox.setSelected(closeLinked);

         geeSimplePort = Properties.getGeeSimplePort();
         geeSimpleName = Properties.getGeeSimpleName();

         // a positive stored port means the listener is on, a negative one keeps the port while off
         geeSimpleOn = geeSimplePort > 0;
         // The sign of the stored port carries the on/off state: -8080 means off with port 8080,
         // so the box is unchecked and the field shows 8080. A stored 0 also reads as off.
         geeSimplePort = Math.abs(geeSimplePort);
         geeSimplePortText.setValue(geeSimplePort);
         geeSimpleNameText.setText(geeSimpleName);
         geeSimpleOnBox.setSelected(geeSimpleOn);

         // Any failure while loading is shown to the user, and the method then returns false.
         return super.work();
      } catch (Exception e) {
         Kernel.getInstance().showError(e);
         return false;
      }
   }

   protected void okAction(ActionEvent e) {
      super.okAction(e);

      try {
         SessionInstanceInterface sessionInstance = Kernel.getInstance().getSessionInstance();

         boolean useSystemParametersChangeFlag = useSystemParamsCheckBox.isSelected() != useSystemParameters;
         // Compares Locale.toString with the stored two-letter code. A locale with a country, such
         // as en_US against "en", counts as changed, but only getLanguage is saved.
         boolean languageChangeFlag = !languageComboBox.getSelectedItem().toString().equals(language);
         if(useSystemParametersChangeFlag)
            sessionInstance.setUserProperty("useSystemParams", Boolean.toString(useSystemParamsCheckBox.isSelected()));
         if(languageChangeFlag)
            sessionInstance.setUserProperty("language", ((Locale)languageComboBox.getSelectedItem()).getLanguage());

         String str1 = ((UIManager.LookAndFeelInfo)lafBox.getSelectedItem()).getClassName();
         if(!laf.equals(str1)) {
            sessionInstance.setUserProperty("lookandfeel", str1);
            // The new look and feel is applied at once, not just saved.
            SimpleLookAndFeelChooser.changeLaf(str1);
         }


         // The selected combo index picks the stored mode key through the parallel openModes
         // array.
         if(!useModeOpen.equals(openModes[openModeComboBox.getSelectedIndex()])) {
            sessionInstance.setUserProperty("openmode", openModes[openModeComboBox.getSelectedIndex()]);
         }

         if(closeLinked != closeLinkedBox.isSelected()) {
            sessionInstance.setUserProperty("closeLinkedForms", Boolean.toString(closeLinkedBox.isSelected()));
         }

         boolean geeSimpleChanged = geeSimpleOnBox.isSelected() != geeSimpleOn;
         // An empty port field gives a null value here. The exception goes to the catch below, and
         // properties written before this line stay written.
         int newPort = ((Number)geeSimplePortText.getValue()).intValue();
         // A port that is zero or negative is not treated as a change.
         boolean geeSimplePortChanged = newPort>0 && newPort != geeSimplePort;
         // An empty name is not treated as a change.
         boolean geeSimpleNameChanged = geeSimpleNameText.getText().length()>0 && !geeSimpleNameText.getText().equals(geeSimpleName);

         // The running listener is stopped only if it was on before and something changed; it must
         // stop before the new port or name is stored.
         if(geeSimpleOn && (geeSimpleChanged || geeSimplePortChanged || geeSimpleNameChanged)) {
            Kernel.getInstance().stopGeeSimple();
         }
         if(geeSimpleNameChanged) {
            Properties.setGeeSimpleName(geeSimpleNameText.getText());
         }
         if(geeSimplePortChanged || geeSimpleChanged) {
            // Stores the port signed by the checkbox. Unchecking with port 9000 stores -9000, and
            // checking it stores 9000.
            Properties.setGeeSimplePort(newPort * (geeSimpleOnBox.isSelected() ? 1 : -1));
         }

         // The listener is started whenever the box is checked, whether or not anything changed.
         if(geeSimpleOnBox.isSelected()) {
            Kernel.getInstance().startGeeSimple();
         }

      } catch (Exception e1) {
         Kernel.getInstance().showError(e1);
      }
   }
}
