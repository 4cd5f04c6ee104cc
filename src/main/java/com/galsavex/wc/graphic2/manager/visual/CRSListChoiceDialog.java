/*
 * Lets the user pick the coordinate reference system in which a graphic panel's map is shown, from
 * a tree built out of the map's CRS list. The constructor builds the tree, selects the map's
 * current CRS, and lays out the tree, a read-only description area and the OK/Cancel buttons. Each
 * tree selection updates chosenCRS and the description. OK applies the choice through
 * setChosenCRS, which switches the map, recomputes the scale, relabels the status bar units and
 * redraws. Closing only hides the dialog, so work() can reselect the current CRS and show the same
 * instance again.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystemAxis;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_TreeNodeCRS;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class CRSListChoiceDialog extends EscapeDialog {
    /**
     * Set to true only when OK has switched the map to a different CRS; callers can read it after
     * a modal work() returns.
     */
    public boolean isOk = false;
    public JButton okBtn = new JButton("    OK    ");

    private JButton closeBtn = new JButton("  Отмена ");
    private final GraphicPanel gp;
    private JTextArea textArea = new JTextArea(9, 40);
    /**
     * Last CRS selected in the tree, written by the selection listener; null when nothing is
     * selected.
     */
    SC_CRS chosenCRS = null;
    private JTree crsTree;

    public CRSListChoiceDialog(final GraphicPanel gp, String title, boolean modal) {
        super(JOptionPane.getFrameForComponent(gp), title, modal);
        this.gp = gp;
        this.setLocationRelativeTo(gp);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // Uses the dialog's background so the read-only description reads as a label rather than
        // an input field.
        textArea.setBackground(getBackground());
        textArea.setEditable(false);
        setResizable(false);
        initButtons();
        // Must run before gimmeMainPnl, which places crsTree into the layout; it also selects the
        // current CRS, so the description is already filled when the dialog first appears.
        initCRSListCombo(gp.getMMap());

        setContentPane(gimmeMainPnl());
        pack();
        this.setLocationRelativeTo(getParent());
    }

    /**
     * Escape acts like Cancel: the dialog is hidden and isOk is left unchanged.
     */
    protected void escapeAction() {
        setVisible(false);

    }

    private void initButtons() {
        closeBtn = new JButton("  Отмена  ");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        // OK keeps the dialog open when the switch is refused (unsaved edits or a grouping entry),
        // so the user can choose again.
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Choosing nothing, or the CRS already in use, closes the dialog without any
                // change.
                if (chosenCRS == null || chosenCRS.equals(gp.getMMap().getCurrentCRS())) {
                    setVisible(false);
                } else {
                    // If either save action is enabled, there are unsaved changes, and these block
                    // the switch.
                    if (Graph.it().getSavePlainAction().isEnabled()||Graph.it().getSaveAllPlainAction().isEnabled()) {
                        JOptionPane.showMessageDialog(CRSListChoiceDialog.this, "<html>Невозможно переключиться в другую систему координат " +
                                "<BR>без <i>сохранения</i> измененных или созданных объектов</html>", "Внимание!", JOptionPane.ERROR_MESSAGE);
                        return;
                    } else {
                        if(chosenCRS instanceof SC_TreeNodeCRS) {
                            JOptionPane.showMessageDialog(CRSListChoiceDialog.this, "Выбранная система координат является \"Фиктивной\".\n" +
                                    "Она используется только для группировки систем координат\n" +
                                    "и не может быть выбрана в качестве системы координат для показа." , "Система координат", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Grouping entries were rejected above, so every other entry is treated as
                        // a single CRS here.
                        setChosenCRS((SC_SingleCRS)chosenCRS);
                        // Notifies property listeners, passing the current pane's map and current
                        // graphic object, only after the map has been switched.
                        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
                        isOk = true;

                        setVisible(false);
                    }
                }
            }
        });
    }


    /**
     * Before showing the dialog, the tree is synced again with the map's current CRS, which may
     * have changed since the last showing; for a modal dialog this call blocks until the dialog is
     * hidden.
     */
    public void work() {
        TreePath tpath = new TreePath(findCrsNode((DefaultMutableTreeNode)crsTree.getModel().getRoot(),
                gp.getMMap().getCurrentCRS()).getPath());
        crsTree.setSelectionPath(tpath);
        setVisible(true);
    }

    /**
     * Switches the map and rebuilds the status-bar state that depends on it; OK calls this after
     * its checks pass.
     */
    public void setChosenCRS(SC_SingleCRS crs) {
        gp.getMMap().setCurrentCRS(crs);
        // The panel's image scale is converted to a real-world scale for the new CRS at the panel
        // centre, then rounded with Math.rint: 25000.4 becomes 25000, and a tie such as 2500.5
        // goes to the even 2500.
        double zoom = ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter());
        zoom = Math.rint(zoom);
        StatusComponents stc = gp.getMyWCInternalFrame().statusComponents;
        int buttonCriteriaSelection = -1;
        // Geographic systems use degree, minute and second units; every other CRS uses metres,
        // centimetres and millimetres.
        if (gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS) {
            buttonCriteriaSelection = stc.getCriteriaButtonSelectedIndex(1);
            // Selection indexes 1 to 3 relabel the criteria button with the matching unit symbol;
            // any other index leaves its text and command as they were.
            switch (buttonCriteriaSelection) {
                case 1:
                    stc.getBtnCriteria().setText("°");
                    stc.getBtnCriteria().setActionCommand("°");
                    break;
                case 2:
                    stc.getBtnCriteria().setText("′");
                    stc.getBtnCriteria().setActionCommand("′");
                    break;
                case 3:
                    stc.getBtnCriteria().setText("″");
                    stc.getBtnCriteria().setActionCommand("″");
                    break;
            }
            // Each of the three unit fields gets its symbol as the action command, matching the
            // criteria button's symbols, and a localized name from the resource bundle.
            stc.meter.setActionCommand("°");
            stc.meter.setText(Graph.it().getResourceBundle().getString("graph.res.degrees"));
            stc.cantimeter.setActionCommand("′");
            stc.cantimeter.setText(Graph.it().getResourceBundle().getString("graph.res.minutes"));
            stc.millimeter.setActionCommand("″");
            stc.millimeter.setText(Graph.it().getResourceBundle().getString("graph.res.seconds"));
        } else {
            buttonCriteriaSelection = stc.getBtnCriteria().getSelectedIndex(0);
            switch (buttonCriteriaSelection) {
                case 1:
                    stc.getBtnCriteria().setText("м");
                    stc.getBtnCriteria().setActionCommand("м");
                    break;
                case 2:
                    stc.getBtnCriteria().setText("см");
                    stc.getBtnCriteria().setActionCommand("см");
                    break;
                case 3:
                    stc.getBtnCriteria().setText("мм");
                    stc.getBtnCriteria().setActionCommand("мм");
                    break;
            }
            stc.meter.setActionCommand("м");
            stc.meter.setText(Graph.it().getResourceBundle().getString("graph.res.meters"));
            stc.cantimeter.setActionCommand("см");
            stc.cantimeter.setText(Graph.it().getResourceBundle().getString("graph.res.centimeters"));
            stc.millimeter.setActionCommand("мм");
            stc.millimeter.setText(Graph.it().getResourceBundle().getString("graph.res.millimeters"));
        }

        // The rounded scale is shown as an integer: a zoom of 25000.0 appears as 25000 in the zoom
        // menu and as 1:25000 in the label.
        stc.getZoomMenu().setValue(new String("" + (int) zoom));
        stc.getLblZoom().setText("1:" + stc.getZoomMenu().getValue());
        // The selection index read above is passed to the panel's format before the redraw.
        gp.setTheFormat(buttonCriteriaSelection);
        gp.draw(0);
    }

    /**
     * Builds the CRS tree, attaches the listener that keeps chosenCRS and the description in step,
     * and selects the map's current CRS.
     */
    private void initCRSListCombo(MMap map) {
        crsTree = new JTree(createTree(map.getCRSList()));
        crsTree.setCellRenderer(new CrsTreeCellRenderer());
        // The root only holds an empty string, so it is hidden and the top-level CRS entries get
        // their own expand handles.
        crsTree.setRootVisible(false);
        crsTree.setShowsRootHandles(true);
        crsTree.addTreeSelectionListener(new TreeSelectionListener() {
            // Evaluated when the listener is created, while the new tree has no selection, so
            // beforeCRS starts as null and the first selection always fills the description.
            TreePath tp = crsTree.getSelectionPath();
            SC_CRS beforeCRS = tp == null ? null : (SC_CRS)((DefaultMutableTreeNode)
                    tp.getLastPathComponent()).getUserObject();

            // Puts each alias on its own line after " - "; for {"A","B"} the result is "\r\n -
            // A\r\n - B".
            private String gimmeAliases(String[] aliases) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < aliases.length; i++) {
                    sb.append("\r\n - ");
                    sb.append(aliases[i]);
                }
                return new String(sb);
            }

            // Lists each axis on its own line as name, abbreviation, direction and unit; a null
            // array yields an empty string.
            private String gimmeAxies(CS_CoordinateSystemAxis[] csca) {
                if (csca == null) {
                    return "";
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < csca.length; i++) {
                    CS_CoordinateSystemAxis axis = csca[i];
                    sb.append("\r\n - ");
                    sb.append(axis.getName()).append(", ").append(axis.getAxisAbbrev()).append(", ");
                    sb.append(axis.getAxisDirection()).append(", ").append(axis.getAxisUnit());
                }
                return new String(sb);
            }

            // Reads the selection from the tree rather than from the event and stores it in
            // chosenCRS. The text is rebuilt only when the selection differs by reference from the
            // previous one; clearing the selection keeps the old text.
            public void valueChanged(TreeSelectionEvent e) {
                // получим выделенный узел
                TreePath selectionPath = crsTree.getSelectionPath();
                chosenCRS = selectionPath == null ? null : (SC_CRS)
                        ((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getUserObject();

                if (chosenCRS != null && chosenCRS != beforeCRS) {
                    String[] alises = chosenCRS .getAliases();
                    StringBuffer sb = new StringBuffer();
                    // Grouping entries get only a type line; other entries show the coordinate
                    // system kind, axes and aliases.
                    if(chosenCRS instanceof SC_TreeNodeCRS) {
                        sb.append(" Тип: Фиктивная (для группировки систем координат)");
                    } else {
                        // Any coordinate system that is not a CS_CartesianCS is labelled
                        // elliptical.
                        sb.append(" Тип: ").append(((SC_SingleCRS)chosenCRS).getCoordinateSystem() instanceof
                                CS_CartesianCS ? "Декартова" : "Эллиптическая");
                        sb.append("\r\n");
                        sb.append(" Оси: ").append(gimmeAxies(((SC_SingleCRS)chosenCRS).getCoordinateSystem().getAxises()));
                        sb.append("\r\n");
                        // A null alias array is shown as a fixed word instead of a list.
                        sb.append(" Альтернативные названия: ").append(alises == null ? "нет" : gimmeAliases(chosenCRS.getAliases()));
                        sb.append("\r\n");
                    }
                    textArea.setText(new String(sb));
                }
                // Stored after every event, including a null selection, so reselecting the same
                // CRS after clearing refreshes the text again.
                beforeCRS = chosenCRS;
            }
        });

        // The listener is attached before this selection is made, so it fills chosenCRS and the
        // description for the initial CRS.
        TreePath tpath = new TreePath(findCrsNode((DefaultMutableTreeNode)crsTree.getModel().getRoot(),
                map.getCurrentCRS()).getPath());
        crsTree.setSelectionPath(tpath);
    }

    /**
     * Stacks a blank spacer label, the tree-and-description panel and the button row.
     */
    private JPanel gimmeMainPnl() {
        JPanel bPnl = new JPanel(new BorderLayout());
        bPnl.add(new JLabel(" "), BorderLayout.NORTH);
        bPnl.add(gimmeCRSListChoicePnl(), BorderLayout.CENTER);
        bPnl.add(gimmeButtonPnl(), BorderLayout.SOUTH);
        return bPnl;
    }

    private JPanel gimmeCRSListChoicePnl() {
        JPanel listPnl = new JPanel(new BorderLayout());
        listPnl.add(new JScrollPane(crsTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
                listPnl.add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.SOUTH);
        listPnl.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" Выберите систему координат "),
                BorderFactory.createEmptyBorder(10, 5, 5, 5))
        );
        return listPnl;
    }

    private JPanel gimmeButtonPnl() {
        JPanel buttonPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

        buttonPnl.add(okBtn);
        buttonPnl.add(closeBtn);
        return buttonPnl;
    }

    /**
     * Turns the flat CRS list into a tree level by level. Entries with a null parent id become
     * top-level nodes in list order; then each pass attaches the remaining entries whose parent
     * was added in the previous pass. Example: A (no parent), B (parent A), C (parent B) gives A
     * first, B under A in pass one and C under B in pass two. The loop stops once every entry is
     * placed or a pass places nothing, so entries whose parent id matches no reachable entry are
     * left out.
     */
    private DefaultMutableTreeNode createTree(List crsList) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");

        ArrayList notUsed = new ArrayList();
        ArrayList usedCurr = new ArrayList();
        for (int i = 0; i < crsList.size(); i++) {
            SC_CRS scc = (SC_CRS)crsList.get(i);
            if (scc.getParentId() == null) { // верхний уровень
                DefaultMutableTreeNode curNode = new DefaultMutableTreeNode(scc);
                usedCurr.add(curNode);
                root.add(curNode);
            } else {
                notUsed.add(scc);
            }
        }
        // An empty usedCurr means the previous pass attached nothing, so further passes could not
        // place anything either.
        while (notUsed.size() > 0 && usedCurr.size() > 0) {
            ArrayList usedPrior = new ArrayList(usedCurr);
            usedCurr.clear();
            for (int i = 0; i < notUsed.size(); i++) {
                SC_CRS scc = (SC_CRS) notUsed.get(i);
                for (int j = 0; j < usedPrior.size(); j++) {
                    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) usedPrior.get(j);
                    SC_CRS sccPrior = (SC_CRS) curNode.getUserObject();
                    // Parent ids are matched with equals against the ids of nodes placed in the
                    // previous pass.
                    if (scc.getParentId().equals(sccPrior.getId())) {
                        // имеем дело с сыном текущего узла
                        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(scc);
                        usedCurr.add(childNode);
                        // Children are kept sorted by name within their parent, while top-level
                        // nodes keep list order.
                        addSorted(curNode, childNode);
                        notUsed.remove(scc);
                        i--; // из-за того, что элемент удален из notUsed, а его может еще раз найти
                        // An entry is attached only under the first matching parent.
                        break;
                    } // нет родителя - ступаем дальше
                }
            }
        }
        // удаляем фиктивные группы, под которыми не осталось узлов
        removeEmpty(root);
        return root;
    }

    /**
     * Inserts curNode before the first child whose toString label is greater than or equal to its
     * own, otherwise appends it. For children "B", "D" plus "C": C compared with B is positive and
     * C compared with D is negative, so C goes at index 1, giving B, C, D. An equal label goes
     * before the existing one.
     */
    private void addSorted(DefaultMutableTreeNode preDadNode, DefaultMutableTreeNode curNode) {
        int index = -1;
        for (int j = 0; j < preDadNode.getChildCount(); j++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) preDadNode.getChildAt(j);
            if (curNode.getUserObject().toString().compareTo(childNode.getUserObject().toString()) < 1) {
                index = j;
                break;
            }
        }
        if (index == -1) {
            preDadNode.add(curNode);
        } else {
            preDadNode.insert(curNode, index);
        }
    }

    /**
     * Depth-first preorder search that returns the first node whose user object equals scNode, or
     * null if none matches; the root's empty-string user object never equals a CRS.
     */
    private DefaultMutableTreeNode findCrsNode(DefaultMutableTreeNode curNode, SC_CRS scNode) {
        // Пройдем по дереву и найдем узел с данной системой координат
        if (curNode.getUserObject().equals(scNode)) {
            return curNode;
        } else {
            for (int i = 0; i < curNode.getChildCount(); i++) {
                DefaultMutableTreeNode toTest = (DefaultMutableTreeNode) curNode.getChildAt(i);
                DefaultMutableTreeNode testRes = null;
                if ((testRes = findCrsNode(toTest, scNode)) != null) {
                    return testRes;
                }
            }
            return null;
        }
    }

    /**
     * Prunes in post-order: children are handled first, so a grouping node whose only children
     * were empty grouping nodes becomes empty and is removed in turn. It returns true when curNode
     * removed itself; the caller then steps its index back, because the following siblings shift
     * left. The root holds a String, so it is never removed, and getParent is used only on nodes
     * that have a parent.
     */
    private boolean removeEmpty(DefaultMutableTreeNode curNode) {
        for (int i = 0; i < curNode.getChildCount(); i++) {
            if (removeEmpty((DefaultMutableTreeNode) curNode.getChildAt(i))) {
                i--;
            }
        }
        if (curNode.getUserObject() instanceof SC_TreeNodeCRS && curNode.getChildCount() == 0) {
            ((DefaultMutableTreeNode) curNode.getParent()).remove(curNode);
            return true;
        }
        return false;
    }

    /**
     * Colours cells by focus and chooses the icon by whether the node has children, not by the
     * leaf flag passed in, so any node with children, grouping or not, shows the group icon.
     */
    private class CrsTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Both icons are loaded from the classpath when the renderer is created.
         */
        private ImageIcon groupIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_CoordSys.gif"));
        private ImageIcon leafIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_CoordSys.gif"));

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // The focused cell gets white text on the active caption colour; other cells get black
            // text, with the inactive caption border colour as the selection background.
            if (hasFocus) {
                setForeground(SystemColor.white);
                this.setBackgroundSelectionColor(SystemColor.activeCaption);
            } else {
                setForeground(SystemColor.black);
                this.setBackgroundSelectionColor(SystemColor.inactiveCaptionBorder);
            }
            if (((DefaultMutableTreeNode) value).getChildCount() > 0) {
                this.setIcon(groupIcon);
            } else {
                this.setIcon(leafIcon);
            }

            return this;
        }
    }

}
