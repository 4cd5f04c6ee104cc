/*
 * Shows the current graphic object's snapshots and undo operations as two clickable lists, and
 * lets the user jump to any entry in either list. A Decipel listener is registered with Graph's
 * property-change support only while the panel is shown. It routes graph events by id or signature
 * to SnapshotPanel and UndoPanel, which rebuild or restyle their rows of DoubleSplitInfoBox.
 * Picking a snapshot loads its contents into the current object and activates the translucent
 * OverUndoPanel over the undo list. lockUndoRedo(false) then clears that overlay and drops the
 * last added undo op.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.AKUndoListener;
import com.galsavex.wc.graphicmodel.AKUndoManager;
import com.galsavex.wc.graphicmodel.AKUndoOp;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.swing.WCBorderFactory;
import com.galsavex.wc.swing.WCSwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class HistoryPanel 
    extends JPanel 
    implements PanelsBase, AKUndoListener
{
    /**
     * Reference to this panel. The inner classes use it to check visibility and to revalidate the
     * whole panel after their rows change.
     */
    private final HistoryPanel panel;

    private PHTabbedPane phTabbedPane = null;
    
    private Border brdShadow = BorderFactory.createLineBorder(SystemColor.controlShadow);

    private final Content theContent;

    private String none1 = "не доступно";
    /**
     * Text sent to the in-cash row by theChange when no graph window is active.
     */
    private String none2 = "нет активного окна";

    /**
     * The three sub-panels are created by Content.createContent during construction. The listener
     * and every later call dereference them without null checks.
     */
    private SnapshotPanel snapshotPanel = null;
    private OverUndoPanel overUndoPanel = null;
    private UndoPanel undoPanel = null;


    private StatusLine sLine;

    private String myName = "HistoryPanel";

    /**
     * Added in theComponentShown and removed in theComponentHidden, so graph events reach the
     * sub-panels only while the panel is on screen.
     */
    private Decipel decipel = null;

    public HistoryPanel() {
        super();

        panel = this;
        
        setLayout(new BorderLayout());

        sLine = new HistoryPanelSLine();
        sLine.setLabel("История");
        // Content must be built before theChange(null) runs, because createContent is what assigns
        // snapshotPanel, overUndoPanel and undoPanel.
        theContent = new Content();
        setBorder(brdShadow);
        add(theContent, BorderLayout.CENTER);

        // The first signature toggles both lists and refreshes the unsaved count. Id
        // 698f3d8d2af933f9 goes to both panels, which clear and rebuild from the event's new
        // object. The other ids and signature go to the one panel that handles them.
        decipel = new Decipel(){  //от Graph
            public void change(GraphEvent gEvent) {
                if (gEvent.getSig("67fd15e994f49883")){
                    // Both lists are hidden when the event carries no new object, and shown
                    // otherwise.
                    snapshotPanel.setVisible(!(gEvent.getNew() == null));
                    undoPanel.setVisible(!(gEvent.getNew() == null));
                    theChange(gEvent);
                    repaint();
                }else if (gEvent.getSig("28c4bad124675dff")) {
                    undoPanel.theChange(gEvent);
                } else if (gEvent.getId() == "363423866dc80c0c"){
                    snapshotPanel.theChange(gEvent);
                } else if (gEvent.getId() == "68d96505fdc09916"
                ){
                    undoPanel.theChange(gEvent);
                } else if (gEvent.getId() == "698f3d8d2af933f9"){
                    undoPanel.theChange(gEvent);
                    snapshotPanel.theChange(gEvent); 
                }
            }
        };
        // Sets the initial in-cash text. With no active graph this is none2.
        theChange(null);
    }

    public String getTabName() {
        return "история";
    }

    /**
     * The event argument is not read; the state comes from the Graph singleton. When a graph is
     * active, the unsaved objects of the current pane's MMap are counted and passed as decimal
     * text, so a count of 3 becomes "3".
     */
    private void theChange(GraphEvent gEvent){
        if (Graph.it().is(false)){
            MMap mMap = Graph.it().getCPane().getMMap();
            setLblInCash(NewObjKeeper.getUnsavedObjsCountByMMap(mMap)+"");
        }else{
            setLblInCash(none2);
        }
    }

    /**
     * Passes the text to theContent for the row at index INX_IN_CASH, which is 5.
     */
    private void setLblInCash(String stroke) {
        theContent.setCretireaText(stroke, theContent.INX_IN_CASH);
    }
    
    class HistoryPanelSLine extends StatusLine{
        public HistoryPanelSLine() {
            super();
        }
    }

    /**
     * Both scrollbars are always shown. The Box sits at NORTH of a BorderLayout wrapper, so the
     * rows keep their preferred heights and stack at the top instead of stretching to fill the
     * viewport.
     */
    class Content extends JScrollPane{
        Box center = null;
        
        final Content content;
        private int
            INX_IN_CASH = 5;
        
        Content(){
            super(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
            );

            content = this;

            // Rows are stacked top to bottom: the snapshot list, then a separator row, then the
            // layered undo list.
            center = new Box(BoxLayout.Y_AXIS);

            createContent();
            JPanel tmp = new JPanel(new BorderLayout());
            tmp.add(center, BorderLayout.NORTH);
            setViewportView(tmp);

            setBorder(WCBorderFactory.brdInvisible);

        }

        private void setCretireaText(String what, int where){
        }
        private void createContent(){
            snapshotPanel =  new SnapshotPanel();
            center.add(snapshotPanel);
            DoubleSplitInfoBox tmpDS;
            DSInfoBoxHolder tmpBH;
            JLabel tmpLab;

            // The separator row shows the clear.gif icon in both labels with no text, and a
            // divider border on its holder.
            tmpDS = new DoubleSplitInfoBox(false);

            ArrayList tmp = new ArrayList();
            tmp.add(tmpDS);
            tmpBH = new DSInfoBoxHolder(tmp);
            tmpBH.setBorder(WCBorderFactory.brdDeviderSouthNorth);
            tmpDS.getLeftBox().setBorder(null);
            tmpLab = (JLabel)tmpDS.getLeftObject();
            tmpLab.setIcon(new ImageIcon(content.getClass().getResource("/pictures/clear.gif")));
            tmpLab.setText(null);
            tmpDS.getRightBox().setBorder(null);
            tmpLab = (JLabel)tmpDS.getRightObject();
            tmpLab.setIcon(new ImageIcon(content.getClass().getResource("/pictures/clear.gif")));
            tmpLab.setText(null);
            center.add(tmpBH);

            // overUndoPanel on DRAG_LAYER is painted above undoPanel on DEFAULT_LAYER. The overlay
            // has a mouse listener only while active, so at other times clicks fall through to the
            // undo rows beneath it.
            JLayeredPane UndoPan = new JLayeredPane();

            overUndoPanel = new OverUndoPanel();
            UndoPan.add(overUndoPanel, JLayeredPane.DRAG_LAYER);
            undoPanel = new UndoPanel();
            UndoPan.add(undoPanel, JLayeredPane.DEFAULT_LAYER);
            undoPanel.setOpaque(true);
            // JLayeredPane has no layout manager, so each child needs explicit bounds. These
            // 100x100 values hold only until buildUndos resizes all three.
            UndoPan.setPreferredSize(new Dimension(100, 100));
            undoPanel.setBounds(new Rectangle(new Dimension(100, 100)));
            overUndoPanel.setBounds(new Rectangle(new Dimension(100, 100)));
            
            center.add(UndoPan);
        }
    }

    public String getType(){
        return myName;
    }


    public PHTabbedPane getPHTabbedPane() {
        return phTabbedPane;
    }

    public void setPHTabbedPane(PHTabbedPane phTabbedPane) {
        this.phTabbedPane = phTabbedPane;
    }
    
    public void unsetPHTabbedPane() {
        phTabbedPane = null;
    }

    public StatusLine getStatusLine() {
        return sLine;
    }

    /**
     * When the overlay is active and lock is false, it clears the overlay, removes the last added
     * op from the current object's undo manager, and returns. In every other case it just sets the
     * overlay state to lock.
     */
    public void lockUndoRedo(boolean lock){
        if (overUndoPanel.isInAction() && !lock){
            overUndoPanel.setInAction(false);
            Graph.it().getCPane().getCurGraphObj().getGOState().getAKUndoManager().removeLastAddedAKUndoOp();
            return;
        }
        overUndoPanel.setInAction(lock);
    }

    /**
     * Both lists are rebuilt from the current object before the listener is added.
     */
    public void theComponentShown(ComponentEvent e){
        undoPanel.theComponentShown(e);
        snapshotPanel.theComponentShown(e);
        Graph.it().getPCS().addDecipel(decipel);
    }

    /**
     * Both lists are emptied, and the listener is removed so the hidden panel ignores later
     * events.
     */
    public void theComponentHidden(ComponentEvent e){
        undoPanel.theComponentHidden(e);
        snapshotPanel.theComponentHidden(e);
        Graph.it().getPCS().removeDecipel(decipel);
    }

    public void stateChanged(boolean hasUndo, boolean hasRedo, boolean isModified) {

    }

    public int getMaxUndoNumber() {
        return -1;
    }

    public void rebuildSnapshots(GraphicObject go){
        snapshotPanel.rebuildSnapshots(go);
    }

    /**
     * One row per snapshot of a graphic object. Clicking a row loads that snapshot into the
     * current object.
     */
    private class SnapshotPanel extends JPanel{

        private ImageIcon snapIcon = new ImageIcon(this.getClass().getResource("/pictures/graphic_view_1.gif"));

        private DSInfoBoxHolder dsInfoBoxHolder;
        
        SnapshotPanel(){
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }


        /**
         * For 698f3d8d2af933f9 the rows are cleared and rebuilt only if a new object is given and
         * the outer panel is visible. For 363423866dc80c0c they are rebuilt from the event's old
         * value.
         */
        private void theChange(GraphEvent gEvent){
            if (gEvent.getId() == "698f3d8d2af933f9") {
                this.removeAll();
                dsInfoBoxHolder = null;

                if (gEvent.getNew() != null && panel.isVisible() && (GraphicObject)gEvent.getNew() != null){

                    rebuildSnapshots((GraphicObject)gEvent.getNew());

                }
                panel.revalidate();
            } else if (gEvent.getId() == "363423866dc80c0c"){
                rebuildSnapshots((GraphicObject)gEvent.getOld());
            }
        }

        /**
         * Rows follow the snapshot manager's iteration order. Row 0 is labelled "Новый" and row n
         * is labelled "Снимок - n", so three snapshots give "Новый", "Снимок - 1", "Снимок - 2".
         * go must not be null.
         */
        private void rebuildSnapshots(GraphicObject go){

            Iterator it;
            this.removeAll();

            DoubleSplitInfoBox ds;
            ArrayList dsInfoBoxes = new ArrayList();
            int i=0;
            for (it=go.getGOState().getSnapshotManager().iterator(); it.hasNext(); ){
                GraphicObject snapGO = (GraphicObject) it.next();
                ds = new DoubleSplitInfoBox(false);
                dsInfoBoxes.add(ds);
                ((JLabel)ds.getLeftObject()).setText(null);
                ((JLabel)ds.getLeftObject()).setIcon(snapIcon);
                ((JLabel)ds.getRightObject()).setForeground(SystemColor.activeCaption);
                ((JLabel)ds.getRightObject()).setText(i==0?"Новый":"Снимок - " + i);
                // Each row's listener captures its own snapGO, so a click acts on that snapshot
                // regardless of later rebuilds.
                ds.getRightBox().addMouseListener(
                    new java.awt.event.MouseAdapter(){
                        public void mouseReleased(MouseEvent e){

                            // While one snapshot is being shown, another cannot be picked. The
                            // dialog asks the user to cancel the previous choice first.
                            if (overUndoPanel.isInAction()){
                                JOptionPane.showMessageDialog(Graph.it().frame,
                                "Для выбора другого снимка, отметите \r\nвыбор предыдущего снимка",
                                "Внимание!",
                                JOptionPane.ERROR_MESSAGE
                                );
                                return;
                            }

                            GraphicObject tmpGO = Graph.it().getCPane().getCurGraphObj();
                            // Before the swap, it records snapGO, the clicked row (the component's
                            // Y divided by its height), and the snapshot manager's current index.
                            Graph.it().getGen().undoFuncs.lockUndoRedo(
                                snapGO, 
                                new Integer(e.getComponent().getY()/e.getComponent().getHeight()),
                                new Integer(tmpGO.getGOState().getSnapshotManager().getIndex())
                            );

                            // The undo list is covered before the swap, so the translucent overlay
                            // marks that a snapshot is on display.
                            overUndoPanel.setInAction(true);

                            // The current object takes on the snapshot's contents. Selection state
                            // is then reset, because a point, contour or coordinate index from the
                            // previous contents may not apply.
                            tmpGO.swapTheGuts(snapGO, null);

                            tmpGO.getGOState().setSelectedPoint(null);
                            tmpGO.getGOState().setSelectedContour(null);
                            tmpGO.getGOState().setCoordIx(-1);
                            
                            AKUndoManager undos = snapGO.getGOState().getAKUndoManager();

                            // The flags are the snapshot manager's hasUndo, hasRedo and
                            // isModified, followed by true, false, false. The true at index 3
                            // makes UndoPanel.buildUndos rebuild its rows from scratch.
                            Graph.it().getPCS().firePropertyChange(
                                "68d96505fdc09916",
                                tmpGO,
                                new boolean[]{undos.hasUndo(), undos.hasRedo(), undos.isModified(), true, false, false}
                            );

                            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", 
                                tmpGO.getParent().getParent(), 
                                tmpGO);
                            
                            Graph.it().getCPane().draw(3);
                        }
                    }
                );

                i++;
            }
            dsInfoBoxHolder = new DSInfoBoxHolder(dsInfoBoxes);
            this.add(dsInfoBoxHolder);

            panel.revalidate();
        }

        private void jumpPreSnapshot(GraphicObject gObj, int index){
        }

        private void jumpAfterSnapshot(){
            GraphicObject gObj = Graph.it().getCPane().getCurGraphObj();
        }

        private void theComponentShown(ComponentEvent e){
            if (Graph.it().is(false) && Graph.it().getCPane().getCurGraphObj()!=null)
                rebuildSnapshots(Graph.it().getCPane().getCurGraphObj());
        }

        private void theComponentHidden(ComponentEvent e){
            this.removeAll();
            dsInfoBoxHolder = null;
            this.revalidate();
        }
    }

    /**
     * Transparent overlay with no layout manager, sized by buildUndos to cover the undo list
     * exactly.
     */
    private class OverUndoPanel extends JPanel implements MouseListener {

        OverUndoPanel(){
            super();
            this.setLayout(null);
            this.setOpaque(false);
        }

        boolean isInAction = false;

        public boolean isInAction() {
            return isInAction;
        }

        /**
         * The listener is added or removed only when the state actually changes. So true, true,
         * false leaves no listener attached rather than one.
         */
        public void setInAction(boolean isInAction) {
            if (this.isInAction != isInAction){
                this.isInAction = isInAction;
                if (this.isInAction){
                    addMouseListener(this);
                }else{
                    try{
                        removeMouseListener(this);
                    }catch(Exception t){

                    }
                }
            }
        }

        /**
         * A click on the active overlay runs the plain undo action with a null event.
         */
        public void mouseReleased(MouseEvent e) {
            ((GraphAbstractAction)Graph.it().getUndoPlainAction()).action(null);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * When active, it fills with white at alpha 127 of 255, roughly half, dimming the rows
         * beneath. When inactive it paints nothing, and because it is not opaque the rows show
         * through.
         */
        public void paintComponent(Graphics g){
            if (isInAction){
                Graphics2D g2D = (Graphics2D)g;
                g2D.setPaint(new Color(255,255,255,127));
                g2D.fillRect(0,0,getWidth(),getHeight());
        
            }
        }
    }

    /**
     * Undo operations listed newest first. Clicking a row jumps the undo manager to that
     * operation.
     */
    private class UndoPanel extends JPanel {

        private ImageIcon undoIcon = new ImageIcon(this.getClass().getResource("/pictures/undo_1.gif"));
        private ImageIcon redoIcon = new ImageIcon(this.getClass().getResource("/pictures/redo_1.gif"));

        DSInfoBoxHolder dsInfoBoxHolder = null;

        UndoPanel(){

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        }

        /**
         * For the 7499dacfd7998629 signature, the old value is an op index counted from the far
         * end of the list, and it is mapped to a row. With 5 rows and index 1, row 5-1-1=3 is
         * restyled, as undo or redo according to the Boolean new value.
         */
        private void theChange(GraphEvent gEvent){
            if (gEvent.getId() == "698f3d8d2af933f9") {

                this.removeAll();
                dsInfoBoxHolder = null;

                if (gEvent.getNew() != null && panel.isVisible() && (GraphicObject)gEvent.getNew() != null){
                    buildUndos((GraphicObject)gEvent.getNew(), null);
                }
                panel.revalidate();

            } else if (gEvent.getId() == "68d96505fdc09916"
                && panel.isVisible()
            ){

                buildUndos((GraphicObject) gEvent.getOld(), (boolean[])gEvent.getNew());

            } else if (gEvent.getSig("7499dacfd7998629")
                && panel.isVisible()
            ){
                decorateUndoBox(dsInfoBoxHolder.getDSInfoBox(
                    dsInfoBoxHolder.getDSInfoBoxes().size() - ((Integer)gEvent.getOld()).intValue() - 1
                ), (Boolean) gEvent.getNew());
            }

        }

        /**
         * _status may be null. When present, index 3 forces a full rebuild, index 4 requests
         * adding one row, and index 5 removes row 0 before that add.
         */
        void buildUndos(
            GraphicObject go, 
            boolean[] _status
        ){

            Iterator it;

            AKUndoManager undos = go.getGOState().getAKUndoManager();

            // Full rebuild. Each row is inserted at index 0, so rows appear in reverse of the
            // manager's iteration order. Every row's listener shares the same list.
            if (dsInfoBoxHolder == null || _status == null || _status[3]){ // строить с нуля

                this.removeAll();

                DoubleSplitInfoBox ds;
                ArrayList dsInfoBoxes = new ArrayList();
                for (it=go.getGOState().getAKUndoManager().iterator(); it.hasNext(); ){
                    AKUndoOp op = (AKUndoOp) it.next();
                    ds = new DoubleSplitInfoBox(false);
                    dsInfoBoxes.add(0,ds);
                    ((JLabel)ds.getLeftObject()).setText(null);
    
                    ((JLabel)ds.getRightObject()).setText(op.getType());

                    ds.getRightBox().addMouseListener(
                        new PlainMouseListener(go, dsInfoBoxes)
                    );
                }
                dsInfoBoxHolder = new DSInfoBoxHolder(dsInfoBoxes);
                this.add(dsInfoBoxHolder);

                decorateUndoBoxes(go, dsInfoBoxes);
            } else if (_status[4]){
                if (_status[5]){
                    dsInfoBoxHolder.removeDsInfoBox(dsInfoBoxHolder.getDSInfoBox(0)); // будет умньшенно кол-во
                }
                DoubleSplitInfoBox toAdd = new DoubleSplitInfoBox(false);
                AKUndoOp opAdd = undos.getFirst();

                dsInfoBoxHolder.addDsInfoBox(toAdd);
                ((JLabel)toAdd.getRightObject()).setText(opAdd.getType());

                toAdd.getRightBox().addMouseListener(new PlainMouseListener(go, dsInfoBoxHolder.getDSInfoBoxes()));
                decorateUndoBoxes(go, dsInfoBoxHolder.getDSInfoBoxes());
            }

            // Height is the first row's left-box height times the row count. If the boxes have not
            // been laid out yet, 26 pixels per row are used, so 4 rows give 104. With no rows,
            // everything gets 0x0.
            int height = 0;
            int width = 0;

            if (dsInfoBoxHolder != null && dsInfoBoxHolder.getDSInfoBoxes().size() > 0){
                height = ((DoubleSplitInfoBox)dsInfoBoxHolder.getDSInfoBoxes().get(0)).getLeftBox().getHeight()*dsInfoBoxHolder.getDSInfoBoxes().size();
                width = panel.getWidth()-8;
                if (width>0 && height == 0){
                    // boxes not laid out yet: assume a fixed row height
                    height = 26*dsInfoBoxHolder.getDSInfoBoxes().size();
                }
            }

            // The overlay, the list and the layered pane get identical bounds, because the layered
            // pane does not size its children.
            overUndoPanel.setBounds(new Rectangle(
                width,
                height
            ));
            undoPanel.setBounds(new Rectangle(
                width,
                height
            ));
            ((JLayeredPane)undoPanel.getParent()).setBounds(new Rectangle(
                undoPanel.getBounds()
            ));
            WCSwingUtils.setCommonSize(overUndoPanel, new Dimension(overUndoPanel.getBounds().width, overUndoPanel.getBounds().height));
            WCSwingUtils.setCommonSize(undoPanel, new Dimension(undoPanel.getBounds().width, undoPanel.getBounds().height));
            WCSwingUtils.setCommonSize((JLayeredPane)undoPanel.getParent(), undoPanel.getPreferredSize());

            panel.revalidate();


        }

        /**
         * All rows are restyled only when exactly one of hasUndo and hasRedo holds: undo style
         * when only undo is possible, redo style when only redo is. When both or neither hold,
         * rows keep their current styling.
         */
        private void decorateUndoBoxes(GraphicObject go, ArrayList dsInfoBoxes){
            AKUndoManager undos = go.getGOState().getAKUndoManager();
            boolean[] isUndoRedo = new boolean[]{undos.hasUndo(),undos.hasRedo()};

            for (Object tmp : dsInfoBoxes){
                        if (isUndoRedo[0] && ! isUndoRedo[1]){
                            decorateUndoBox((DoubleSplitInfoBox)tmp, true);
                        }else if (!isUndoRedo[0] && isUndoRedo[1]){
                            decorateUndoBox((DoubleSplitInfoBox)tmp, false);
                        }
            }

            panel.revalidate();
        }
        /**
         * Undo style uses white left text, the undo icon, a shadow border and black right text.
         * Redo style swaps the text colours and uses the redo icon with a white border.
         */
        private void decorateUndoBox(DoubleSplitInfoBox dsInfoBox, boolean undo){

            JLabel left, right;
            left = (JLabel)dsInfoBox.getLeftObject();
            right = (JLabel)dsInfoBox.getRightObject();
            left.setForeground(undo?Color.white:Color.black);
            left.setText(null);
            left.setIcon(undo?undoIcon:redoIcon);
            left.setBorder(undo?WCBorderFactory.brdShadow:WCBorderFactory.brdWhite);
            right.setForeground(undo?Color.black:Color.white);
        }

        /**
         * Rows are built only when a graph is active and has a current object.
         */
        private void theComponentShown(ComponentEvent e){
            if (Graph.it().is(false) && Graph.it().getCPane().getCurGraphObj()!=null)
                buildUndos(Graph.it().getCPane().getCurGraphObj(), null);
        }

        /**
         * Rows are discarded on hide and rebuilt on the next show.
         */
        private void theComponentHidden(ComponentEvent e){
            this.removeAll();
            dsInfoBoxHolder = null;
            this.revalidate();
        }

        /**
         * Holds the object and the shared row list, so the target is computed against the list's
         * current size.
         */
        private class PlainMouseListener extends MouseAdapter
        {
            GraphicObject go = null;
            ArrayList dsInfoBoxes;
            PlainMouseListener(GraphicObject go, ArrayList dsInfoBoxes){
                this.go = go;
                this.dsInfoBoxes = dsInfoBoxes;
            }

            public void mouseReleased(MouseEvent e) {

                // Converts the top-down row back to the manager's order. With 5 rows, a click on
                // row 0 passes 5-0-1=4.
                go.getGOState().getAKUndoManager().undoRedoJumbo(dsInfoBoxes.size() - (e.getComponent().getY()/e.getComponent().getHeight()) - 1);

                decorateUndoBoxes(go, dsInfoBoxes);
                Graph.it().getCPane().draw(4);
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", 
                    go.getParent().getParent(), 
                    go);

            }
        }

    }
}
