/*
 * A dialog that signs every file in a byte map received through initData with a key the user picks
 * and a password. Signing runs on a background thread. It replaces the map's contents with file
 * and signature entries and then closes the dialog with dm.ok(-1). getAdditionData wraps the same
 * map field, so it yields signed content only after signing has succeeded. The sign action is
 * enabled only while a key is selected, and the signing flag stops a second run from starting
 * while one is in progress.
 */
package com.galsavex.wc.procedure.ogd.ui;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sign.SignKeyPwd;
import com.galsavex.wc.sign.SignKeyView;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.sign.SelectSignKey;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class OrderDataFromGeofondUI extends ComponentUIDialog<OrderDataFromGeofondData> {
  private JLabel dataLabel;

  private SelectSignKey selectSignKey;
  private JCheckBox showOverdueCb;

  private JPasswordField pwdField;

  private javax.swing.AbstractAction signAction;
  private javax.swing.AbstractAction cancelAction;

  /**
   * Holds the object returned by getMap in initData. signAllData rewrites its contents in place
   * and does not replace the field.
   */
  private HashMap<String, byte[]> map;

  /**
   * Set on the event thread before the worker starts and cleared through invokeLater when it ends,
   * so both writes happen on the event thread.
   */
  private boolean signing;

  @Override
  public void initComponents() throws Exception {
    dataLabel = new JLabel();
    selectSignKey = new SelectSignKey();
    showOverdueCb = new JCheckBox("Показать просроченные сертификаты", false);

    pwdField = new JPasswordField();

    // Re-evaluates the sign button each time the selected key changes.
    selectSignKey.addSelectedListener(new ValueChangeListener2<SignKeyView>() {
      @Override
      public void valueChanged(JComponent source, SignKeyView value) {
        enabledButtons();
      }
    });

    signAction = new SignAction();
    cancelAction = new CancelAction();

    super.initComponents();
  }

  public void initLayout() throws Exception {
    JPanel contentPanel = new JPanel(new TwoColumnLayout());
    contentPanel.add(dataLabel, TwoColumnConstraint.LINE);
    contentPanel.add(selectSignKey, TwoColumnConstraint.LINE);
    contentPanel.add(showOverdueCb, TwoColumnConstraint.LINE);
    contentPanel.add(new JLabel("Пароль"), TwoColumnConstraint.LEFT);
    contentPanel.add(pwdField, TwoColumnConstraint.RIGHT);
    contentPanel.add(new JPanel(), TwoColumnConstraint.SCALABLE);

    com.galsavex.wc.swing.component.ButtonsPanel buttonsPanel = new com.galsavex.wc.swing.component.ButtonsPanel();

    buttonsPanel.addButton(signAction);
    buttonsPanel.addButton(cancelAction);

    this.setLayout(new BorderLayout());
    this.add(contentPanel, BorderLayout.CENTER);
    this.add(buttonsPanel, BorderLayout.PAGE_END);
  }

  /**
   * Returns true, because initLayout adds its own panel holding the sign and cancel buttons.
   */
  public boolean isHideButtons() {
    return true;
  }

  private void enabledButtons() {
    SignKeyView signKeyView = this.selectSignKey.getSelectedKey();
    signAction.setEnabled(signKeyView != null);
  }

  @Override
  public boolean initData(ClientDialogContext ctx, OrderDataFromGeofondData additionData, boolean first) throws Exception {
    map = additionData.getMap();
    // Sets the sign button's state from the current selection before the keys are loaded, so the
    // button is disabled until a key is chosen.
    enabledButtons();

    this.selectSignKey.initLicenseKeys();

    return super.initData(ctx, additionData, first);
  }

  /**
   * After this, the map holds two entries for each file it held: the file as name.odt and its
   * signature as name.odt.sig.
   */
  protected void signAllData(SignKeyPwd signKeyPwd) throws Exception {
    // The signed entries are built in a separate map, and the original is cleared only after every
    // file is signed. If createCMS throws partway through, the map keeps its unsigned contents.
    HashMap<String, byte[]> signed = new HashMap<String, byte[]>();
    for(Map.Entry<String, byte[]> entry: map.entrySet()) {
      signed.put(entry.getKey() + ".odt", entry.getValue());
      signed.put(entry.getKey() + ".odt.sig", Signer.createCMS(entry.getValue(), signKeyPwd, true));
    }
    map.clear();
    map.putAll(signed);
    dm.ok(-1);
  }

  @Override
  public OrderDataFromGeofondData getAdditionData() throws Exception {
    return new OrderDataFromGeofondData(map);
  }

  private class SignAction extends AbstractAction {
    public SignAction() {
      super("Подписать");
    }

    public void actionPerformed(ActionEvent e) {
      final SignKeyView signKeyView = selectSignKey.getSelectedKey();
      // Repeats the enabled-state check in case the action fires without a selected key, and
      // ignores a click while a signing thread still runs.
      if (signKeyView == null || signing) {
        return;
      } else {
        // Signing runs off the event thread so the dialog stays responsive. Any failure, including
        // an Error, is shown through wctx's error display.
        Thread thread = new Thread(new Runnable() {
          public void run() {
            try {
              signAllData(SignKeyPwd.newSignKeyPwd(signKeyView.getSignKey(), pwdField.getPassword()));
            } catch (Throwable ex) {
              wctx.getErrors().showError(ex);
            } finally {
              // The finally block resets the flag after both success and failure, so the user can
              // retry after an error such as a wrong password.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  signing = false;
                }
              });
            }
          }
        });
        // The flag is set before start, so a second click that arrives before the worker runs is
        // already ignored.
        signing = true;
        thread.start();
      }
    }
  }

  private class CancelAction extends AbstractAction {
    public CancelAction() {
      super("Отмена");
    }

    public void actionPerformed(ActionEvent e) {
      // Closes the dialog without signing and leaves the map as initData received it.
      dm.cancel();
    }
  }
}
