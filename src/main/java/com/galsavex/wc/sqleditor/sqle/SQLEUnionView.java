/*
 * Shows a union of selects as bottom tabs labelled "Select 1", "Select 2" and so on. Only the
 * selected tab holds the factory's shared query view; the others hold empty panels. Switching tabs
 * copies the shared views' select list, order, group, where and having back into the select being
 * left, then loads the new select into those views through setSelect. The needUpdate flag stops
 * the change listener from doing this while tabs are rebuilt or removed in bulk.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SQLEUnionView extends JTabbedPane {

    private SQLUnion union;
    private SQLUnionSelect currentSelect;
    private boolean needUpdate = true;
    /**
     * Index of the tab whose select currently fills the shared views; the listener compares it
     * with the new selection to know which select to save.
     */
    private int selectedIndex;
    private SQLEFactory factory;

    public SQLEUnionView(SQLEFactory factory) {
        this.factory = factory;
        createGui();
    }

    public SQLUnion getUnion() {
        return union;
    }

    public void setUnion(SQLUnion union) throws Exception {
        // disable any changes event during update component 
        needUpdate = false;
        this.union = union;

        // clear old selects
        while (getTabCount() > 0) {
            removeTabAt(0);
        }
              
        // add selects
        for (int i = 0; i < union.size(); i++) {                       
            addTab("Select " + (i + 1), new JPanel());
        }
        
        // enable changes 
        needUpdate = true;
        
        // select first
        setSelect(0);
        
        //show select editor
        setComponentAt(0, factory.getSQLEQueryView());
        // The listener was off while the tabs were added, so the index it tracks is reset here to
        // match the loaded select.
        selectedIndex = 0;
    }

    public SQLSelect getCurrentSelect() {
        return (currentSelect.getSelect());
    }

    /**
     * Empties the from-and-join view and regenerates the stored select through the master view's
     * generator. It writes the result back into the union entry and hands it to the select list,
     * where and having views.
     */
    private void setSelect(int idx) throws Exception {
        factory.getFromAndJoinView().removeAll();

        // prepare select
        new SQLRoot().addQuery(union);
        SQLSelect sql1 = factory.getEditor().getMasterView().getGenerator().generate(union.get(idx).getSelect());

        currentSelect = union.get(idx);
        currentSelect.setSelect(sql1);

        // set views models 
        factory.getSelectListView().setModel(sql1);
        factory.getSQLEWhereView().update(sql1.getWhere());
        factory.getSQLEHavingView().update(sql1.getHaving());
    }

    private void createGui() {
        setTabPlacement(SwingConstants.BOTTOM);

        addChangeListener(new ChangeListener() {

            // it works assume that field "union" always has items
            public void stateChanged(ChangeEvent e) {
                int index = getSelectedIndex();

                // selected new page!
                if ((selectedIndex != index) && (index > -1) && needUpdate) {
                    // clear old view 
                    setComponentAt(selectedIndex, new JPanel());

                    // save old view data
                    SQLSelect old = union.get(selectedIndex).getSelect();

                    old.setSelectList(factory.getSelectListView().getSelectList());
                    old.setOrder(factory.getSelectListView().getOrder());
                    old.setGroup(factory.getSelectListView().getGroup());
                    old.setWhere(factory.getSQLEWhereView().getSQLWhere(factory.getEditor().getDbmsClient()));
                    old.setHaving(factory.getSQLEHavingView().getSQLHaving(factory.getEditor().getDbmsClient()));
                    factory.postProcessAlias(old);
  
                    try {                      
                        //  show new select
                        SQLEUnionView.this.setSelect(index);
                    } catch (Exception ex) {
                        // A failed load is only printed; the query view is still moved to the new
                        // tab and the index still updated.
                        ex.printStackTrace();
                    }
                    setComponentAt(index, factory.getSQLEQueryView());    
                    
                    selectedIndex=index;
                }
            }
        });
    }

    public void addSelect() throws Exception {
        SQLUnionSelect select = new SQLUnionSelect(new SQLSelect());

        union.add(select);
        addTab("Select " + union.size(), new JPanel());
        // With needUpdate true this fires the listener, which saves the current select and loads
        // the new one. setSelect then runs again once the editor's SQL root has been rebuilt.
        setSelectedIndex(union.size() - 1);
        // syncronize with editor 
        factory.getEditor().getMasterView().createSqlRoot();
        setSelect(union.size() - 1);
        factory.getEditor().hideButtons();
    }

    /**
     * Whatever the shared views hold for the deleted select is discarded, not saved. Tab 0 becomes
     * current whichever tab was removed.
     */
    public void delSelect() {
        int index = selectedIndex;
        // While needUpdate is false, the tab changes below fire events that the listener ignores;
        // the first select is then loaded directly.
        needUpdate = false;
        removeTabAt(selectedIndex);
        union.remove(index);
        setSelectedIndex(0);
        needUpdate = true;
        try {
            setSelect(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setComponentAt(0, factory.getSQLEQueryView());
        selectedIndex = 0;
        factory.getEditor().hideButtons();
    }
}
