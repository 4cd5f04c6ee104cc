/*
 * Modal dialog that asks the user whether to accept a certificate the client holds for a named
 * server. The constructor fetches the certificate from the key-store client and stops before
 * building anything when there is none. Otherwise it stacks a warning text, a two-column table of
 * certificate fields with a detail area for the selected value, and accept and reject buttons.
 * Accepting stores the certificate through the client and applies the trust store before hiding;
 * rejecting, Escape or closing only hides the dialog, so the outcome shows only through the
 * client.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.securitymodel.GetterKeyStoreClient;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.cert.Certificate;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

/**
 * Диалоговое окно для принятия сертификата сервера
 * в хранилище ключей
 */
public class GetterKeyStoreView extends EscapeDialog {

    /**
     * Конструктор для диалога
     * @param parent Родительское окно
     * @param gks клиент хранилища ключей
     * @param jndiName имя сервера, для которого получен сертификат
     */
    public GetterKeyStoreView(Dialog parent, GetterKeyStoreClient gks, String jndiName) {
        // Uses the modal Dialog constructor of the escape base, so setVisible(true) blocks the
        // caller until the dialog is hidden.
        super(parent, true);
        this.gks = gks;
        this.validCert = this.gks.getValidServerCert(jndiName);
        this.jndiName = jndiName;

        // With no certificate the constructor returns here and leaves an untitled dialog with no
        // content or buttons.
        if (validCert == null)
            return;
        setTitle("Сведения о сертификате");
        
        JPanel jp = new JPanel(new BorderLayout());

        // This local text area is the fixed warning header; the field of the same name is the
        // detail area built in initializeInfoAboutLabels.
        JTextArea jta = new JTextArea("Внимание!\nОт сервера приложений получен новый сертификат для работы по безопасному каналу.\n" +
                "Без принятия сертификата работа с данным сервером не возможна.\n\nСведения о сертификате:");
        jta.setFont(jp.getFont().deriveFont(11F));


        jta.setEditable(false);
        jta.setLineWrap(true);
        jta.setWrapStyleWord(true);
        jta.setFocusable(false);
        // The background matches the panel so the read-only text looks like a label.
        jta.setBackground(jp.getBackground());
        jta.setMargin(new Insets(10, 10, 10, 10));

        Box msgVertBox = new Box(BoxLayout.Y_AXIS);
        
        jp.setBorder(new EmptyBorder(10, 10, 10, 10));
        jp.add(msgVertBox);
        msgVertBox.setPreferredSize(new Dimension(350, 150));
        // Fills the box with the table and the detail area; the preferred size keeps the block at
        // 350 by 150 pixels.
        initializeInfoAboutLabels(msgVertBox);
        msgVertBox.setSize(new Dimension(350, 150));


        Box buttonsHorizBox = new Box(BoxLayout.X_AXIS);
        buttonsHorizBox.setBorder(new EmptyBorder(3, 5, 3, 5));
        JButton yesButton = new JButton("Принять сертификат");
        buttonsHorizBox.add(yesButton);

        // Glue pushes the two buttons to opposite ends of the row.
        buttonsHorizBox.add(Box.createGlue());

        yesButton.addActionListener(okListener);

        JButton cancelButton = new JButton("Не принимать сертификат");
        buttonsHorizBox.add(cancelButton);


        // Reject goes through the escape action, which dispatches WINDOW_CLOSING and ends in
        // escapeAction, so it is ignored while escape is disabled.
        cancelButton.addActionListener(getEscapeAction());

        // Enter accepts the certificate.
        getRootPane().setDefaultButton(yesButton);

        Container cnt = getContentPane();

        cnt.setLayout(new BorderLayout());

        cnt.add(jta, BorderLayout.NORTH);
        cnt.add(jp, BorderLayout.CENTER);
        cnt.add(buttonsHorizBox, BorderLayout.SOUTH);

        pack();
        setResizable(false);
        setLocationRelativeTo(parent);

    }
    private GetterKeyStoreClient gks;
    private Certificate validCert;
    private String jndiName;

    // --------------- Обработчики ----------------------
    /**
     * Обработчик при принятии сертификата от сервера
     */
    private ActionListener okListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            // Hands the server name back to the client to store its certificate, then asks it to
            // apply the trust store, and only then hides the dialog.
            gks.addValidCertToStore(jndiName);
            gks.setTrustStoreInJava();
            GetterKeyStoreView.this.setVisible(false);
        }
    };

    /**
     * Формирование модели таблицы для сведений
     * о сертификате
     */
    private DefaultTableModel getTableModel() {
        return new DefaultTableModel() {

            @Override
            public int getRowCount() {
                // Fixed shape of eight rows by two columns. Column 0 holds labels, and column 1
                // holds values read from the certificate on every call, so the base model's own
                // data is never used.
                return 8;
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    switch (row) {
                        case 0:
                            return "Кем выдан:";
                        case 1:
                            return "Кому выдан:";
                        case 2:
                            return "Версия:";
                        case 3:
                            return "Серийный номер:";
                        case 4:
                            return "Алгоритм подписи:";
                        case 5:
                            return "Действителен с:";
                        case 6:
                            return "Действителен по:";
                        case 7:
                            return "Алгоритм открытого ключа:";
                        default:
                            return "";
                    }
                } else {
                    switch (row) {
                        case 0:
                            // Values come from static helpers on the client applied to validCert,
                            // which is non-null here because the table is built only after the
                            // null check.
                            return GetterKeyStoreClient.getCertPost(validCert);
                        case 1:
                            return GetterKeyStoreClient.getCertSubj(validCert);
                        case 2:
                            return GetterKeyStoreClient.getCertVersion(validCert);
                        case 3:
                            return GetterKeyStoreClient.getCertSerial(validCert);
                        case 4:
                            return GetterKeyStoreClient.getCertAlg(validCert);
                        case 5:
                            return GetterKeyStoreClient.getCertFromDate(validCert);
                        case 6:
                            return GetterKeyStoreClient.getCertToDate(validCert);
                        case 7:
                            return GetterKeyStoreClient.getPublicKeyAlg(validCert);
                        default:
                            return "";
                    }
                }
            }

            @Override
            public String getColumnName(int column) {
                switch (column) {
                    case 0:
                        return "Поле";
                    case 1:
                        return "Значение";
                    default:
                        // Only two columns exist, so any other index throws.
                        throw new IllegalArgumentException();
                }
            }
        };
    }
    
    private JTextArea jta;
    private JTableModified table;

    private void initializeInfoAboutLabels(Box principalsBox) {
        jta = new JTextArea();
        jta.setEditable(false);
        table = new JTableModified();
        // Escape pressed while the table has focus calls escapeAction directly, which hides the
        // dialog without checking whether escape is enabled.
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    escapeAction();
            }
        });
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Row -1 means no selection; otherwise the value column of the chosen row is
                // copied into the wrapping detail area, so long values can be read in full.
                if (table.getSelectedRow() >= 0)
                    jta.setText((String) table.getValueAt(table.getSelectedRow(), 1));
            }
        });
        table.setColumnModel(new DefaultTableColumnModel() {

            @Override
            public void moveColumn(int columnIndex, int newIndex) {
            }
        });
        table.setModel(getTableModel());

        table.setPreferredScrollableViewportSize(new Dimension(340, 100));
        JScrollPane jsp = new JScrollPane(table);
        principalsBox.add(jsp);

        jta.setPreferredSize(new Dimension(300, 100));
        jta.setSize(new Dimension(300, 50));

        principalsBox.add(Box.createVerticalStrut(10));
        jta.setWrapStyleWord(true);
        jta.setLineWrap(true);
        principalsBox.add(new JScrollPane(jta));
    }

    @Override
    protected void escapeAction() {
        // Only hides the dialog; nothing is written to the key store, so the certificate stays
        // unaccepted.
        this.setVisible(false);
    }
}
