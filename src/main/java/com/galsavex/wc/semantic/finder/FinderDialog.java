/*
 * Runs a search and replace dialog over one attribute of the current fact table, delegating the
 * work to a shared Finder. setFinder must be called before work(), which reads the current facade
 * and attribute, chooses the value panel for the attribute type and loads the finder's last
 * options into the controls. The button handlers read those controls and the panel and pass them
 * to Finder.find or Finder.replace, or they start the server procedure "ReplaceAll" or open the
 * filter form. The fields fif, attr and currentPanel are set by work() and used by every handler;
 * finded keeps the last search result between Find, Find Next and Replace.
 */
package com.galsavex.wc.semantic.finder;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.semantic.desktop.FilterTableForm;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.find.FindNotNull;
import com.galsavex.wc.util.find.FindNull;
import com.galsavex.wc.util.find.FindObject;
import com.galsavex.wc.util.find.MatchType;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.ejb.CreateException;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

/**
 * Диалог поиска.
 *
 */
public class FinderDialog extends EscapeDialog {
    
    /** Текущая панель ввода значений. */
    private FinderPanel currentPanel;

    /** Панель для всех остальных значений. */
    private FinderPanel anyPanel;

    /** Панель для бинарных значений. */
    private FinderPanel boolPanel;

    /** Метод поиска полное совпадение. */
    private JRadioButton matchFull;

    /** Метод поиска начало строки. */
    private JRadioButton matchBegin;

    /** Метод поиска совпадение в любой части строки. */
    private JRadioButton matchAny;

    /** Метод поиска по регулярному выражению. */
    private JRadioButton matchRegexp;

    /** Учитывать ли регистр. */
    private JCheckBox optCase;

    /** Искать вперед. */
    private JRadioButton dirForward;

    /** Искать назад. */
    private JRadioButton dirBackward;

    /** Фасад. */
    private FactInternalFacade fif;

    /** Поисковик. */
    private Finder finder;

    /** Результат поиска. */
    private @NotNull FindReturns finded = FindReturns.NotFind;

    /** Кнопка замены. */
    private JButton btnReplace;
    
    /** Кнопка замены всех. */
    private JButton btnReplaceAll;

    /** Фильтруемый атрибут. */
    private FactDscrAttrValue attr;

    /**
     * Конструктор.
     */
    public FinderDialog() {
        super(Kernel.getInstance().getMainForm(), false);
        // Both value panels are built once and reused; setFinderPanel only swaps which one sits in
        // the content pane.
        anyPanel = new FinderPanelAny();
        boolPanel = new FinderPanelBoolean();
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        
        // The layout keeps grid row 0 free for the value panel added later by setFinderPanel: case
        // options go in row 1 and direction in row 2 of column 0, match types span rows 1 and 2 of
        // column 1, and buttons fill row 3 across both columns.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        JPanel optPanel = new JPanel(new GridLayout(1, 1));
        optPanel.setBorder(BorderFactory.createTitledBorder(
                LocaleResource.getString("dialog.find.options.label")));
        optCase = new JCheckBox(
                LocaleResource.getString("dialog.find.options.case"));
        optPanel.add(optCase);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPane.add(optPanel, gbc);
        
        JPanel dirPanel = new JPanel(new GridLayout(2, 1));
        dirPanel.setBorder(BorderFactory.createTitledBorder(
               LocaleResource.getString("dialog.find.dir.label")));
        dirForward = new JRadioButton(
                LocaleResource.getString("dialog.find.dir.forward"));
        dirBackward = new JRadioButton(
                LocaleResource.getString("dialog.find.dir.backward"));
        // The group makes the two directions exclusive; neither starts selected, and work()
        // selects one from the finder's state.
        ButtonGroup dirGroup = new ButtonGroup();
        dirGroup.add(dirForward);
        dirGroup.add(dirBackward);
        // Backward is added before forward, so it appears in the upper cell of the two-row grid.
        dirPanel.add(dirBackward);
        dirPanel.add(dirForward);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPane.add(dirPanel, gbc);

        JPanel matchPanel = new JPanel(new GridLayout(4, 1));
        matchPanel.setBorder(BorderFactory.createTitledBorder(
                LocaleResource.getString("dialog.find.match.label")));
        matchFull = new JRadioButton(
                LocaleResource.getString("dialog.find.match.full"));
        matchBegin = new JRadioButton(
                LocaleResource.getString("dialog.find.match.begin"));
        matchAny = new JRadioButton(
                LocaleResource.getString("dialog.find.match.any"));
        matchRegexp = new JRadioButton(
                LocaleResource.getString("dialog.find.match.regexp"));
        // No match button starts selected; if none is ever selected, getMatchType falls through to
        // RegExp.
        ButtonGroup matchGroup = new ButtonGroup();
        matchGroup.add(matchFull);
        matchGroup.add(matchBegin);
        matchGroup.add(matchAny);
        matchGroup.add(matchRegexp);
        matchPanel.add(matchFull);
        matchPanel.add(matchBegin);
        matchPanel.add(matchAny);
        matchPanel.add(matchRegexp);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        contentPane.add(matchPanel, gbc);
       
        JButton btnFind 
            = new JButton(LocaleResource.getString("dialog.find.button.find"));
        JButton btnFindNext = new JButton(
                LocaleResource.getString("dialog.find.button.findnext"));
        btnReplace = new JButton(
                LocaleResource.getString("dialog.find.button.replace"));
        btnReplaceAll = new JButton(
                LocaleResource.getString("dialog.find.button.replaceall"));
        JButton btnClose 
            = new JButton(LocaleResource.getString("button.close"));
        JButton btnHelp 
            = new JButton(LocaleResource.getString("button.help"));

        // Mnemonic key codes and displayed indices are read as integers from the locale resources,
        // so each language can choose its own.
        btnFind.setMnemonic(LocaleResource.getInt(
                "dialog.find.button.find.mnemonic"));
        btnFind.setDisplayedMnemonicIndex(LocaleResource.getInt(
                "dialog.find.button.find.dispMnemonic"));
        btnFindNext.setMnemonic(LocaleResource.getInt(
                "dialog.find.button.findnext.mnemonic"));
        btnFindNext.setDisplayedMnemonicIndex(LocaleResource.getInt(
                "dialog.find.button.findnext.dispMnemonic"));
        btnClose.setMnemonic(LocaleResource.getInt(
                "button.close.mnemonic"));
        btnClose.setDisplayedMnemonicIndex(LocaleResource.getInt(
                "button.close.dispMnemonic"));

        // Find restarts at the beginning in the chosen direction, while Find Next skips the
        // current row and searches past it.
        btnFind.addActionListener(new FindAction());
        btnFindNext.addActionListener(new FindNextAction());
        btnReplace.addActionListener(new ReplaceAction());
        btnReplaceAll.addActionListener(new ReplaceAllAction());
        // Close shares the escape action, so the button and the Escape key take the same path.
        btnClose.addActionListener(getEscapeAction());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The 2 by 3 grid fills row by row, putting Find, Find Next and Replace All on the top
        // row.
        JPanel buttonsGroup = new JPanel(new GridLayout(2, 3, 5, 3));
        buttonsGroup.add(btnFind);
        buttonsGroup.add(btnFindNext);
        buttonsGroup.add(btnReplaceAll);
        buttonsGroup.add(btnClose);
        // The Replace button fills the middle cell of the 2 by 3 grid, keeping Help in the bottom
        // right corner.
        buttonsGroup.add(btnReplace);
        buttonsGroup.add(btnHelp);
        buttonPanel.add(buttonsGroup);

        HelpBroker helpBroker = Kernel.getInstance().getHelpBroker();
        // Without a help broker, neither F1 nor the Help button is wired, and the button does
        // nothing.
        if (helpBroker != null) {
            helpBroker.enableHelpKey(getRootPane(), 
                "frm_dialog_search", null);
            helpBroker.enableHelpOnButton(
                btnHelp, "frm_dialog_search", null);
        }

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        // The constraints object is reused, so fill is reset from BOTH to NONE; the button panel
        // then keeps its preferred size instead of stretching across both columns.
        gbc.fill = GridBagConstraints.NONE;
        contentPane.add(buttonPanel, gbc);

        // Pressing Enter runs Find Next rather than Find.
        getRootPane().setDefaultButton(btnFindNext);
        // This pack sizes the dialog without a value panel; setFinderPanel packs again once one is
        // added.
        pack();
        setResizable(false);
        setLocationRelativeTo(getOwner());
    }

    /**
     * Закрыть диалог.
     */
    protected void escapeAction() {
        // Hiding rather than disposing keeps the controls and the finded state for the next call
        // to work().
        setVisible(false);
    }

    /**
     * Установить поисковик.
     *
     * @param finderp поисковик
     */
    public void setFinder(Finder finderp) {
        // The finder supplies the initial options in work() and records the options of each
        // search, so it must be set before work() runs.
        this.finder = finderp;
    }

    /**
     * Установить панель ввода значений в зависимости от типа содержимого.
     *
     * @param type тип
     */
    private void setFinderPanel(int type) {
        // On the first call there is no panel to remove; on later calls, removing the old one
        // keeps exactly one panel in row 0.
        if (currentPanel != null) {
            getContentPane().remove((Component) currentPanel);
        }
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        // Only BOOLEAN attributes get the boolean panel; every other field type uses the general
        // panel.
        switch (type) {
            // логический тип
            case FieldTypes.BOOLEAN:
                getContentPane().add((Component) boolPanel, gbc);
                currentPanel = boolPanel;
                break;
            default:
                getContentPane().add((Component) anyPanel, gbc);
                currentPanel = anyPanel;
                break;
        }
        // The two panels can differ in size, so the dialog is repacked after each swap.
        pack();
    }

    /**
     * Получить метод сравнения.
     *
     * @return метод сравнения
     */
    private MatchType getMatchType() {
        MatchType r;
        // Buttons are checked in a fixed order, and RegExp is the fallback when no other button is
        // selected.
        if (matchFull.isSelected()) {
            r = MatchType.Full;
        } else if (matchBegin.isSelected()) {
            r = MatchType.Begin;
        } else if (matchAny.isSelected()) {
            r = MatchType.Any;
        } else {
            r = MatchType.RegExp;
        }
        return r;
    }

    /**
     * Выполнить ожидание действий пользователя.
     */
    public void work() {
        // The facade and attribute are taken from whatever view is current when the dialog opens;
        // with no current attribute the dialog is not shown at all.
        fif = Kernel.getInstance().getCurrentInternalFacade();
        attr = fif.getFactMediator().getCurrentFactViewer().getCurrentFactDscrAttr();
        if (attr == null) {
            return;
        }
        setTitle(LocaleResource.getString("dialog.find.title")
                + " - " + attr.getName());
        // Resetting the result makes the first Replace search from the current row before it
        // replaces anything.
        finded = FindReturns.NotFind;
        boolean enableEdit = fif.getFactModel()
                .canChangeAttr(attr.getObjectId());
        boolean editMode = fif.isEditMode();
        // Replace works on a single cell and needs edit mode, while Replace All runs on the server
        // and needs edit mode off; both need rights. For example, with rights and edit mode off,
        // only Replace All is enabled.
        btnReplace.setEnabled(enableEdit && editMode);
        btnReplaceAll.setEnabled(enableEdit &&!editMode);
        
        setFinderPanel(attr.getType());
        currentPanel.enableReplace(enableEdit);
        // The panel is prefilled with the finder's last search object, which stays null until a
        // search or Replace All stores one.
        currentPanel.setObjectToFind(finder.getFindObject());
        // The match type, case flag and direction shown are the ones stored in the finder by the
        // last search or Replace All.
        switch (finder.getMatchType()) {
            case Full: 
                matchFull.setSelected(true); 
                break;
            case Any: 
                matchAny.setSelected(true); 
                break;
            case Begin: 
                matchBegin.setSelected(true); 
                break;
            case RegExp:
                matchRegexp.setSelected(true); 
                break;
        }
        optCase.setSelected(finder.isCaseSensitive());
        if (finder.isForward()) { 
            dirForward.setSelected(true); 
        } else { 
            dirBackward.setSelected(true); 
        }
        // The dialog is shown only after every control reflects the current attribute and the
        // stored options.
        setVisible(true);
    }

    /**
     * Выполнить поиск.
     *
     * @param from {@link FindFrom}
     * @param showDialog статус показа диалогов
     */
    private void find(FindFrom from, boolean showDialog) {
        if (from == FindFrom.Begin) {
            finded = FindReturns.NotFind;
        }
        MatchType matchType1 = getMatchType();
        // Finder.find stores the options it is given, so the next call to work() restores exactly
        // these choices.
        finded = finder.find(fif, attr, 
                currentPanel.getObjectToFind(), matchType1, 
                optCase.isSelected(), dirForward.isSelected(), from); 
            
        if (finded == FindReturns.NotFind && showDialog) {
            Object[] params; 
            // The filter choice is offered only outside edit mode; when present it is the third
            // option.
            if (fif.isEditMode()) {
                params = new Object[]{
                    LocaleResource.getString("button.yes"),
                    LocaleResource.getString("button.no")
                };
                         
            } else {
                params = new Object[]{
                    LocaleResource.getString("button.yes"),
                    LocaleResource.getString("button.no"),
                    LocaleResource.getString("dialog.find.button.filter")
                };
            }
            // With custom options, showOptionDialog returns the chosen option's index: 0 for Yes,
            // 1 for No, 2 for Filter, or -1 if the dialog is closed. No and closing end the
            // search.
            int qres = JOptionPane.showOptionDialog(this, 
                    LocaleResource.getString("dialog.find.finish.desc"), 
                    LocaleResource.getString("dialog.find.title"), 
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, 
                    null, params, params[0]);
            switch (qres) {
                // YES_OPTION equals 0, so Yes restarts from the beginning; if the table has no
                // match, this recursion asks again each time until the user declines.
                case JOptionPane.YES_OPTION:
                    find(FindFrom.Begin, true);
                    break;
                // кнопка фильтра
                case 2: 
                    filter();
                    break;
            }
        }
    }

    /** Найти. */
    private class FindAction implements ActionListener {        
        public void actionPerformed(final ActionEvent e) {
            // Finder starts a Begin search at row 0 going forward, or at the last row going
            // backward after loading all facts.
            find(FindFrom.Begin, true);
        }
    }

    /** 
     * Найти далее.
     *
     */
    private class FindNextAction implements ActionListener {    
        public void actionPerformed(final ActionEvent e) {
            // A Next search skips the row it starts on, so the match already under the cursor is
            // not found again.
            find(FindFrom.Next, true);
        }
    }

    /** Заменить. */
    private class ReplaceAction implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            // Replacing changes a cell through the fact model, so it runs only in edit mode.
            if (!fif.isEditMode()) {
                return;
            }
            // With no earlier result, the search includes the current row, and the replacement
            // goes ahead only if the match is the cell already selected. If the cursor moved, the
            // user first sees the match and presses Replace again.
            if (finded == FindReturns.NotFind) { 
                find(FindFrom.Current, true); 
                if (finded != FindReturns.FindInPlace) {
                    return;
                }
            }
            // The replacement applies to the current row and column, using the match type, case
            // flag and search object last stored in the finder.
            ReplaceReturns res = finder.replace(
                    currentPanel.getObjectToReplace(), fif);
            if (res == ReplaceReturns.NoEnoughRights) {
                JOptionPane.showMessageDialog(FinderDialog.this, 
                        LocaleResource.getString("dialog.find.norights"), 
                        LocaleResource.getString("dialog.find.title"), 
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Any failure other than missing rights, such as no current attribute or a value that
            // cannot be parsed, leaves the cell unchanged; the user chooses whether to skip to the
            // next match.
            if (res != ReplaceReturns.NoError) {
                if (JOptionPane.showConfirmDialog(FinderDialog.this,
                        LocaleResource.getString("dialog.find.movenext"), 
                        LocaleResource.getString("dialog.find.title"), 
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Moving on to the next match after each replacement lets repeated Replace presses
            // walk through the table.
            find(FindFrom.Next, true);
        }
    }
    
    /** Заменить все. */
    private class ReplaceAllAction implements ActionListener {
        public void actionPerformed(final ActionEvent ae) {
            // The user must confirm a change to all rows before anything is stored or sent.
            if (!AbstractReportAction.showForAllWarning(FinderDialog.this)) {
                return;
            }
            // This path never calls Finder.find, so the options are stored here so that the next
            // call to work() shows them again.
            finder.setCaseSensitive(optCase.isSelected());
            finder.setForward(dirForward.isSelected());
            finder.setMatchType(getMatchType());
            finder.setFindObject(currentPanel.getObjectToFind());
            // The dialog closes before the procedure starts; the handler still reads the panel and
            // option controls below.
            close();
            SessionInstanceInterface instance 
                    = Kernel.getInstance().getSessionInstance();
            
            ProcedureSourceInterface procedureSource;
            try { 
                // If the remote procedure source cannot be created, the action ends without a
                // message.
                procedureSource = instance.getProcedureSourceRemote();
            } catch (CreateException ex) { 
                return;
            }

            try {
               // The server procedure gets the find and replace objects, match type, case flag and
               // locale, and is limited by the model, bank, fact descriptor, attribute and the
               // current filter's SQL. Direction is not passed, since every row in that range is
               // processed.
               AbstractReportAction.startProcedure(procedureSource, 
                       procedureSource.initializeProcedure("ReplaceAll", 
                        new Object[] { currentPanel.getObjectToFind(), 
                        currentPanel.getObjectToReplace(), 
                        getMatchType(), optCase.isSelected(), 
                        LocaleResource.getLocale() },
                        fif.getModelId(), 
                        fif.getBankId(), 
                        fif.getFactDscr().getObjectId(), 
                        attr.getObjectId(), null, 
                        fif.getFilter().getAddSql(),
                        null, true));
            } catch (ProcedureException ex) { 
                return; 
            }
        }
    }

    /**
     * Перейти на вкладку фильтров и сформировать в ней фильтр текущего атрибута
     * удовлетворяющий условию поиска. 
     *
     */
    private void filter() {
        // The dialog is closed first so that the filter form takes over from it.
        close();
        FilterTableForm filterForm 
                = Kernel.getInstance().getFilterForm();
        FindObject obj = currentPanel.getObjectToFind();
        // Null and not-null searches become the ISNULL and ISNOTNULL operators with no value; any
        // other search object passes its data, converted to the attribute's type, with no
        // operator.
        if (obj instanceof FindNull) {
            filterForm.work(attr, Condition.Oper.ISNULL, null, true);
        } else if (obj instanceof FindNotNull) {
            filterForm.work(attr, Condition.Oper.ISNOTNULL, null, true);
        } else {
            Object value = FieldTypes.castToTypeNotNull(
                    obj.getData(), attr.getType(), LocaleResource.getLocale());
            filterForm.work(attr, null, value, true);
        }
        filterForm.setVisible(true);
    }
}
