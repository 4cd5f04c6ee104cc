/*
 * An internal frame for one fact window. It places the fact table and the fact form in scroll
 * panes inside a split pane, in one of six layouts, with navigation and status panels along the
 * bottom. More facts are read in batches when the table's scroll bar reaches the bottom or the
 * current row moves to the last row. A pressed-button flag keeps dragging the scroll bar from
 * starting reads, and one read is made on release instead. Activation reports the window id to the
 * Kernel, and closing goes through the facade's save check and releaseLinks.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class FactInternalForm extends JInternalFrame {
    /**
     * True while the left button is held on the table's scroll bar, so adjustment events during a
     * drag do not read more facts.
     */
    private boolean mouseButtonPressed = false;
    private int id;
    private FactMediator mediator;

    /**
     * Layout codes: the first four give the table's side relative to the form, and the last two
     * show just one of them.
     */
    public static final int NORTHTABLE = 1;
    public static final int SOUTHTABLE = 2;
    public static final int WESTTABLE = 3;
    public static final int EASTTABLE = 4;
    public static final int ONLYFORM = 5;
    public static final int ONLYTABLE = 6;

    private JScrollPane tableScrollPane;
    private JScrollPane factScrollPane;
    private JSplitPane splitPane;
    /**
     * Stays -1 until setTablePosition succeeds; if the stored open mode matches no known value, it
     * remains -1 and no split pane is added.
     */
    private int tablePosition = -1;
    /**
     * Extra pixels added to the form's preferred size when the divider is placed.
     */
    private int inset = 5;

    public FactInternalForm(String title, int id, FactMediator factMediator) {
        super(title, true, true, true, true);
        mediator = factMediator;
        this.id = id;

        getContentPane().setLayout(new BorderLayout());
        JPanel southComponent = new JPanel(new BorderLayout());
        southComponent.add(mediator.getNavigatePanel(), BorderLayout.WEST);
        southComponent.add(mediator.getStatusPanel(), BorderLayout.CENTER);
        getContentPane().add(southComponent, BorderLayout.SOUTH);

        addListeners();
        setFrameIcon(new ImageIcon(getClass().getResource("/pictures/semanticicon.gif")));

        tableScrollPane = new JScrollPane(mediator.getFactTable());
        factScrollPane = new JScrollPane(mediator.getFactForm());
        factScrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        factScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        tableScrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1)
                    mouseButtonPressed = true;
            }

            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    mouseButtonPressed = false;
                    // The bottom tolerance is a fifth of a row: with a row height of 20, getting
                    // within 4 pixels of the maximum counts as the bottom.
                    int delta = mediator.getFactTable().getRowHeight() / 5;
                    if (tableScrollPane.getVerticalScrollBar().getModel().getValue() +
                            tableScrollPane.getVerticalScrollBar().getModel().getExtent() >=
                            tableScrollPane.getVerticalScrollBar().getModel().getMaximum() - delta) {
                        mediator.getInternalFacade().getBuildModel().readMoreFacts();
                    }
                }
            }
        });
        tableScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // load more facts when scrolled to the bottom, unless the scroll bar is being dragged
                int delta = mediator.getFactTable().getRowHeight() / 5;
                if (tableScrollPane.getVerticalScrollBar().getModel().getValue() +
                        tableScrollPane.getVerticalScrollBar().getModel().getExtent() >=
                        tableScrollPane.getVerticalScrollBar().getModel().getMaximum() - delta) {
                    if (!mouseButtonPressed) {
                        mediator.getInternalFacade().getBuildModel().readMoreFacts();
                    }
                }
            }
        });

        // Moving to the last row reads more facts. In form-only mode the table is hidden, so it
        // always reads; otherwise it reads only when the scroll bar is not already at the bottom.
        mediator.getCurrentFactViewer().addChangeCurrentViewListener(new ChangeCurrentViewListener() {
            public void changeCurrentRow(ChangeViewEvent e) {
                boolean lastRow = e.getNewCurrentIndex() == mediator.getInternalFacade().getFactModel().getRowCount() - 1;
                if (lastRow) {
                    if (getTablePosition() == ONLYFORM) {
                        mediator.getInternalFacade().getBuildModel().readMoreFacts();
                    } else {
                        boolean bottom = tableScrollPane.getVerticalScrollBar().getModel().getValue() +
                                tableScrollPane.getVerticalScrollBar().getModel().getExtent() >=
                                tableScrollPane.getVerticalScrollBar().getModel().getMaximum() - mediator.getFactTable().getRowHeight() / 5;
                        if (!bottom) {
                            mediator.getInternalFacade().getBuildModel().readMoreFacts();
                        }
                    }
                }
            }

            public void changeCurrentColumn(ChangeViewEvent e) {
            }
        });

        try {
            // The user property falls back to NORTHTABLEMODEOPEN when it is not set; any error
            // while reading it is shown, not thrown.
            String openmode = Kernel.getInstance().getSessionInstance().getUserProperty("openmode", "NORTHTABLEMODEOPEN");
            if (openmode.equals("FORMMODEOPEN"))
                setTablePosition(ONLYFORM);
            else if (openmode.equals("TABLEMODEOPEN"))
                setTablePosition(ONLYTABLE);
            else if (openmode.equals("NORTHTABLEMODEOPEN"))
                setTablePosition(NORTHTABLE);
            else if (openmode.equals("SOUTHTABLEMODEOPEN"))
                setTablePosition(SOUTHTABLE);
            else if (openmode.equals("WESTTABLEMODEOPEN"))
                setTablePosition(WESTTABLE);
            else if (openmode.equals("EASTTABLEMODEOPEN"))
                setTablePosition(EASTTABLE);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }

    }

    /**
     * The frame closes only if the facade reports that edit mode has ended. The links are released
     * before the frame itself closes.
     */
    public void doDefaultCloseAction() {
        try {
            if (mediator.getInternalFacade().saveBeforeCloseAndCanClose()) {
                mediator.getInternalFacade().releaseLinks();
                super.doDefaultCloseAction();
            }
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    private void addListeners() {

        // Activation makes this window the Kernel's current one by id, and deactivation sets the
        // current id to -1.
        this.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent e) {
                Kernel.getInstance().setCurrentInternal(getId());
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
                Kernel.getInstance().setCurrentInternal(-1);
            }
        });
    }

    public int getTablePosition() {
        return tablePosition;
    }

    /**
     * Removes the previous split pane and builds a new one around the same two scroll panes; the
     * single-view modes leave the second side empty. An unknown code throws
     * IllegalArgumentException.
     */
    public void setTablePosition(int tablePosition) {
        if (splitPane != null) {
            getContentPane().remove(splitPane);
        }
        this.tablePosition = tablePosition;

        switch (tablePosition) {
            case NORTHTABLE:
                splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScrollPane, factScrollPane);
                splitPane.setOneTouchExpandable(true);
                break;
            case SOUTHTABLE:
                splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, factScrollPane, tableScrollPane);
                splitPane.setOneTouchExpandable(true);
                break;
            case WESTTABLE:
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScrollPane, factScrollPane);
                splitPane.setOneTouchExpandable(true);
                break;
            case EASTTABLE:
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, factScrollPane, tableScrollPane);
                splitPane.setOneTouchExpandable(true);
                break;
            case ONLYFORM:
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, factScrollPane, null);
                break;
            case ONLYTABLE:
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScrollPane, null);
                break;
            default: throw new IllegalArgumentException("new tablePosition=" + tablePosition);
        }
        getContentPane().add(splitPane, BorderLayout.CENTER);
        // validate lays out the new split pane so that its width and height are current for the
        // divider sums below.
        validate();

        // Replaces the split pane's toggleFocus action with ToggleAction.
        splitPane.getActionMap().put("toggleFocus", new ToggleAction());

        switch (tablePosition) {
            case NORTHTABLE:
                // Sizes the form to its preferred height at the bottom. Example: pane height 600,
                // form height 300, divider 10, inset 5 gives a divider at 285.
                splitPane.setDividerLocation(splitPane.getHeight() - factScrollPane.getViewport().getView().getPreferredSize().height - splitPane.getDividerSize() - inset);
                break;
            case SOUTHTABLE:
                splitPane.setDividerLocation(factScrollPane.getViewport().getView().getPreferredSize().height + inset);
                break;
            case WESTTABLE:
                splitPane.setDividerLocation(splitPane.getWidth() - factScrollPane.getViewport().getView().getPreferredSize().width - splitPane.getDividerSize() - inset);
                break;
            case EASTTABLE:
                splitPane.setDividerLocation(factScrollPane.getViewport().getView().getPreferredSize().width + inset);
                break;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Moves focus between the two views. From the table it goes to the form's editor for the
     * current attribute's alias; from anywhere inside the form it goes back to the table. Nothing
     * happens when the target view is hidden by a single-view mode.
     */
    private class ToggleAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            Component focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focusedComponent == mediator.getFactTable()) {
                if (tablePosition != ONLYTABLE) {
                    String alias = mediator.getCurrentFactViewer().getCurrentFactDscrAttr().getAlias();
                    ((Component)mediator.getFactForm().getEditableComponentByFactDscrAttrAlias(alias)).requestFocus();
                }
            }
            else if (SwingUtilities.isDescendingFrom(focusedComponent, mediator.getFactForm())){
                if (tablePosition != ONLYFORM) {
                    mediator.getFactTable().requestFocus();
                }
            }
        }
    }
}
