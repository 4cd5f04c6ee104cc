/*
 * Runs a multi-page wizard inside a procedure dialog. Subclasses register pages by id and set a
 * PauseWizardController from initComponents(T). The layout puts the pages on a CardLayout, with
 * page actions below on the left and Back, Next and Cancel on the right, and initData resets
 * navigation and enters the first page. Next asks the page and then the controller, and either
 * moves forward, pushing the current id on a history stack, or finishes. Back pops that stack or
 * asks the controller. The enabled state of the three actions is recomputed from the shared flags
 * after every change.
 */
package com.galsavex.wc.swing.procedure.ui;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.dialog.wizard.AbstractWizardPage;
import com.galsavex.wc.swing.dialog.wizard.PauseWizardController;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A procedure's wizard: pages ID laid on cards with Back, Next and Cancel buttons. The controller
 * gives the page order; Next on a page whose canNext agrees goes to the next page, or, when the
 * controller has none (a pause or finish page), calls finish, which closes the dialog with its
 * status. Pages are entered with nextShow and shown with onShow; they get the contexts when they
 * are procedure pages.
 */
public abstract class WizardUIDialog<T, ID> extends ComponentUIDialog<T> {

    protected DialogManipulatorExt dme;
    /**
     * How the wizard was closed: "FINISH", "CANCEL", or null while open.
     */
    protected String typeCloseEvent;

    private PauseWizardController<ID> controller;
    /**
     * Insertion order matters: when initState chooses no page, initData enters the first page
     * added.
     */
    private final Map<ID, AbstractWizardPage> pages = new LinkedHashMap<ID, AbstractWizardPage>();
    /**
     * Holds the ids of pages left by Next, most recent on top. Back pops it and asks the
     * controller only once it is empty.
     */
    private final Deque<ID> history = new ArrayDeque<ID>();
    private ID currPage;
    private final CardLayout cards = new CardLayout();
    /**
     * Cards are named by String.valueOf(id), so two ids must not share a string form, or one card
     * hides the other.
     */
    private final JPanel cardPanel = new JPanel(cards);
    private final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JPanel pageActionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * enableButtons gates all three actions while the wizard is busy. enabledNext gates only Next
     * and is reset to true each time a page is shown.
     */
    private boolean enableButtons = true;
    private boolean enabledNext = true;
    private final Action backAction;
    private final Action nextAction;
    private final Action cancelAction;

    protected WizardUIDialog() {
        ResourceBundle res = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        backAction = new AbstractAction(res.getString("wd.back")) {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        };
        nextAction = new AbstractAction(res.getString("wd.next")) {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        };
        cancelAction = new AbstractAction(res.getString("button.cancel")) {
            public void actionPerformed(ActionEvent e) {
                // Cancel records its close type here; finish records FINISH, and initData clears
                // it back to null.
                typeCloseEvent = "CANCEL";
                dme.cancel();
            }
        };
    }

    @Override
    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        super.initDialogContext(wctx, dm, messager);
        // The host is also kept as dme, the field that all navigation and title code uses.
        this.dme = dm;
    }

    /**
     * Builds the controller and pages from the procedure's data; called with each data handed in.
     */
    protected abstract void initComponents(T data) throws Exception;

    @Override
    public void initAdditionData(T additionParam) throws Exception {
        super.initAdditionData(additionParam);
        // Pages and controller are built as soon as the data arrives, before initData, which then
        // needs them to pick the first page.
        initComponents(additionParam);
    }

    @Override
    public void initLayout() throws Exception {
        // The cards already hold the pages that initComponents(T) added, so only the surrounding
        // panels and buttons are placed here.
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(pageActionsPanel, BorderLayout.WEST);
        buttonsPanel.add(new JButton(backAction));
        buttonsPanel.add(new JButton(nextAction));
        buttonsPanel.add(new JButton(cancelAction));
        south.add(buttonsPanel, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
    }

    @Override
    public boolean isHideButtons() {
        // The wizard supplies its own Back, Next and Cancel, so the host adds no buttons.
        return true;
    }

    /**
     * The wizard title; the page title follows it.
     */
    protected String getBaseTitle() {
        return null;
    }

    @Override
    public boolean initData(ClientDialogContext ctx, T additionData, boolean firstInit) throws Exception {
        this.ctx = ctx;
        // Pages added before ctx was known get both contexts here; pages added later get them in
        // addWizardPanel.
        for (AbstractWizardPage page : pages.values()) {
            if (page instanceof AbstractWizardUIPage)
                ((AbstractWizardUIPage) page).setContext(ctx, wctx);
        }
        // Reset so that a refill starts over: no close type, empty history, and no current page
        // until initState or the fallback below enters one.
        typeCloseEvent = null;
        history.clear();
        currPage = null;
        initState();
        // For example, with pages A, B and C added in that order and no choice from initState, A
        // is entered through setCurrPage, so its nextShow runs.
        if (currPage == null && !pages.isEmpty())
            setCurrPage(pages.keySet().iterator().next());
        return true;
    }

    /**
     * Chooses the first page shown; by default the first one added.
     */
    protected void initState() {
    }

    @Override
    public void afterStart() throws Exception {
        start();
    }

    /**
     * Called once the dialog is shown.
     */
    public void start() throws Exception {
        // work(false) clears the wait cursor and turns the buttons back on, whatever an earlier
        // work(true) left.
        work(false);
    }

    public void setWizardController(PauseWizardController<ID> controller) {
        this.controller = controller;
    }

    public void addWizardPanel(AbstractWizardPage page, ID id) {
        pages.put(id, page);
        cardPanel.add(page, String.valueOf(id));
        // ctx is null until the host sets it, so only pages added after that point get the
        // contexts here.
        if (ctx != null && page instanceof AbstractWizardUIPage)
            ((AbstractWizardUIPage) page).setContext(ctx, wctx);
    }

    public ID getCurrPage() {
        return currPage;
    }

    /**
     * Enters the page going forward.
     */
    public void setCurrPage(ID id) {
        AbstractWizardPage page = pages.get(id);
        // An unknown id fails here, before currPage changes, so the wizard stays on its old page.
        if (page == null)
            throw new IllegalArgumentException("No page " + id);
        currPage = id;
        // nextShow runs only when entering a page going forward. Back calls show alone, so a page
        // reached by Back is not reloaded.
        page.nextShow();
        show(id);
    }

    private void show(ID id) {
        AbstractWizardPage page = pages.get(id);
        cards.show(cardPanel, String.valueOf(id));
        pageActionsPanel.removeAll();
        // Page actions are rebuilt on every show, and entries that are not Swing Actions are
        // skipped.
        for (Object action : page.getActions()) {
            if (action instanceof Action)
                pageActionsPanel.add(new JButton((Action) action));
        }
        pageActionsPanel.revalidate();
        pageActionsPanel.repaint();
        String base = getBaseTitle();
        String title = page.getTitle();
        if (dme != null && (base != null || title != null))
            dme.setTitle(base == null ? title : title == null ? base : base + " - " + title);
        // Reset before onShow, so a page can still turn Next off from onShow through
        // setEnabledNext.
        enabledNext = true;
        page.onShow();
        updateButtons();
    }

    private void updateButtons() {
        // Back is offered when there is history, or when the controller reports a way back from
        // the current page.
        boolean hasBack = currPage != null && (!history.isEmpty() || (controller != null && controller.hasBack(currPage)));
        backAction.setEnabled(enableButtons && hasBack);
        // Next needs a current page, so next() never looks up a null id.
        nextAction.setEnabled(enableButtons && enabledNext && currPage != null);
        cancelAction.setEnabled(enableButtons);
    }

    public void setEnableButtons(boolean enable) {
        this.enableButtons = enable;
        updateButtons();
    }

    public void setEnabledNext(boolean enabled) {
        this.enabledNext = enabled;
        updateButtons();
    }

    /**
     * Marks the wizard busy (buttons off, wait cursor) or ready again.
     */
    protected void work(boolean busy) {
        // A null cursor makes the panel use its parent's cursor again.
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        setEnableButtons(!busy);
    }

    private void next() {
        AbstractWizardPage page = pages.get(currPage);
        if (!page.canNext())
            return;
        // No next id, or an id that names no added page, means this is the last page, such as a
        // pause or finish page, so Next finishes the wizard.
        ID nextId = controller != null ? controller.getNextUniqueId(currPage) : null;
        if (nextId == null || !pages.containsKey(nextId)) {
            finish();
            return;
        }
        // For example, A to B to C pushes A and then B. Back from C pops B and shows it, leaving
        // only A in the history.
        history.push(currPage);
        setCurrPage(nextId);
    }

    private void back() {
        // History is tried first and the controller second; if neither gives an id, or the id has
        // no page, Back does nothing.
        ID backId = !history.isEmpty() ? history.pop() : controller != null ? controller.getBackUniqueId(currPage) : null;
        if (backId == null || !pages.containsKey(backId))
            return;
        currPage = backId;
        show(backId);
    }

    /**
     * Ends the wizard with OK.
     */
    protected void finish() {
        typeCloseEvent = "FINISH";
        dme.ok(DialogManipulatorExt.STATUS_OK);
    }

    @Override
    public boolean close(boolean ok) throws Exception {
        // Every page is closed whether the wizard ended with OK or cancel, and closing is never
        // refused.
        for (AbstractWizardPage page : pages.values())
            page.close();
        return true;
    }
}
