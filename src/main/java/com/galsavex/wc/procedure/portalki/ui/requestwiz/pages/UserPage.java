/*
 * Wizard page for entering applicant data, bound to the UserData held by RequestParams. It builds
 * titled panels for the name and the identity document, an untitled panel for the other fields,
 * and a button that reads an XML file through RequestParams and then refreshes the controls from
 * the data. Validation adds a non-null test, a SNILS mask test and an email test needing an at
 * sign. When shown with an empty name, it first asks RequestParams to fill the data from the
 * signer page.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.DeclarantKindType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.PassportDocType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParams;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestUserType;
import com.galsavex.wc.swing.JFileChooserFactory;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.filteredlist.FilteredListButtonTitle;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.RegexCorrectListener;
import com.galsavex.wc.swing.component.renderer.EnumTitledCellRenderer;
import com.galsavex.wc.swing.dialog.wizard.AbstractPdcWizardPage;
import com.galsavex.wc.util.RetainException;
import com.galsavex.wc.util.errors.ShowDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.MaskFormatter;

public class UserPage extends AbstractPdcWizardPage<UserParam> {
    private RequestParams requestParams;
    private UserData userData;
    private ShowDialog errors;

    public UserPage(
            RequestParams requestParams,
            ShowDialog errors
    ) {
        // The base page and userData both take their object from getUserData; nextShow tests
        // emptiness through userData.
        super(requestParams.getUserData(), UserParam.class);
        this.requestParams = requestParams;
        userData = requestParams.getUserData();
        this.errors = errors;

        JButton loadButton = new JButton(new AbstractAction("Загрузить данные") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    final JFileChooser chooser = JFileChooserFactory.getInstance().getChooserForAnyFile(false);
                    chooser.addChoosableFileFilter(new FileNameExtensionFilter("Файл данных", "xml"));
                    final int res = chooser.showOpenDialog(UserPage.this);
                    if (res == JFileChooser.APPROVE_OPTION) {
                        File file = chooser.getSelectedFile();
                        // try-with-resources closes the file even when parsing throws; the
                        // exception then reaches the catch below.
                        try (InputStream is = Files.newInputStream(file.toPath(), StandardOpenOption.READ)) {
                            // Parsing updates requestParams first; data.load then copies the
                            // result into the controls, so this order is required.
                            requestParams.loadProperties(is);
                            data.load(pdc);
                            // Clears validation marks left from before the fields were replaced.
                            pdc.clearHighlight();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including a parse error, is shown in a dialog; if
                    // loadProperties throws, the controls are not reloaded.
                    errors.showError(ex);
                }
            }
        });

        pdc.addParamTitle(UserParam.SURNAME, new JTextField());
        pdc.addParamTitle(UserParam.NAME, new JTextField());
        pdc.addParamTitle(UserParam.PATRONYMIC, new JTextField());

        pdc.addParamTitle(UserParam.DOC_TYPE, new FilteredListButtonTitle(PassportDocType.class,
                PassportDocType.D008001001000));
        pdc.addParamTitle(UserParam.DOC_SERIES, new JTextField());
        pdc.addParamTitle(UserParam.DOC_NUMBER, new JTextField());
        pdc.addParamTitle(UserParam.DOC_ISSUE_ORGAN, new JTextField());
        pdc.addParamTitle(UserParam.DOC_DATE, new CalendarComboBox(true, false));

        MaskFormatter mf = null;
        try {
            // Eleven digits grouped 3-3-3-2, for example 123-456-789 01, with underscores marking
            // unfilled places.
            mf = new MaskFormatter("###-###-### ##");
            mf.setPlaceholderCharacter('_');
        } catch (ParseException e) {
            // The pattern is a constant, so this is wrapped as an unchecked error rather than
            // handled.
            throw new RetainException(e);
        }
        JFormattedTextField snilsField = new JFormattedTextField(mf);
        pdc.addParamTitle(UserParam.SNILS, snilsField);
        pdc.addParamTitle(UserParam.EMAIL, new JTextField());
        JComboBox<RequestUserType> comboBox = new JComboBox<RequestUserType>(RequestUserType.values());
        // Preselects the same type UserData reports when none is stored.
        comboBox.setSelectedItem(RequestUserType.LEGAL_ENTITY);
        comboBox.setRenderer(new EnumTitledCellRenderer(RequestUserType.class));
        pdc.addParamTitle(UserParam.USER_TYPE, comboBox);
        pdc.addParamTitle(UserParam.DECLARANT_KIND, new FilteredListButtonTitle(DeclarantKindType.class,
                DeclarantKindType.D357001000000));

        // Added without a parameter list, unlike the SNILS and email tests below, which are each
        // bound to one parameter.
        pdc.addCorrectTest(new NullCorrectListener());
        pdc.addCorrectTest(RegexCorrectListener.newMask("BBB-BBB-BBB BB"), UserParam.SNILS);
        // Requires an at sign: "a@b" passes and "ab" fails.
        pdc.addCorrectTest(new RegexCorrectListener(".*@.*"), UserParam.EMAIL);

        JPanel userPanel = new JPanel();
        userPanel.setBorder(BorderFactory.createTitledBorder("ФИО"));
        pdc.initPanel(userPanel, 100);
        pdc.installPanel(userPanel, UserParam.SURNAME, UserParam.NAME, UserParam.PATRONYMIC);

        JPanel documPanel = new JPanel();
        documPanel.setBorder(BorderFactory.createTitledBorder("Удостоверение личности"));
        pdc.initPanel(documPanel, 100);
        pdc.installPanel(documPanel, UserParam.DOC_TYPE, UserParam.DOC_SERIES, UserParam.DOC_NUMBER,
                UserParam.DOC_ISSUE_ORGAN, UserParam.DOC_DATE);

        JPanel otherPanel = new JPanel();
        pdc.initPanel(otherPanel, 105);

        pdc.installPanel(otherPanel, UserParam.SNILS, UserParam.EMAIL, UserParam.USER_TYPE, UserParam.DECLARANT_KIND);

        // Each panel and the load button take a full line of the two-column layout.
        final JPanel content = new JPanel(new TwoColumnLayout());
        content.add(userPanel, TwoColumnConstraint.LINE);
        content.add(documPanel, TwoColumnConstraint.LINE);
        content.add(otherPanel, TwoColumnConstraint.LINE);
        content.add(loadButton, TwoColumnConstraint.LINE);

        setLayout(new BorderLayout());
        // PAGE_START keeps the form at the top instead of stretching it over the page.
        add(content, BorderLayout.PAGE_START);
    }

    @Override
    public void nextShow() {
        // Prefills only when there is no name, so data typed or loaded earlier is not overwritten
        // when the page is shown again.
        if (userData.isEmpty()) {
            try {
                requestParams.updateDataBySignerPage();
            } catch (Exception e) {
                // The error is shown, and the page is still displayed with its current data.
                errors.showError(e);
            }
        }
        super.nextShow();
    }
}
