/*
 * Builds the screen reports for the active layer of the current map, lets the user pick one in the
 * shared select-values form, and runs the pick through the inherited execReport. Reports are
 * gathered in three parts, in order: the deployed ReportScreen tree, flattened depth-first; then
 * the common screen reports; then the layer's own screen reports. change() keeps the action
 * enabled only while is(false) holds.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.swing.procedure.ReportList;
import com.galsavex.wc.util.collections.NamedTree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrintScreenAction extends AbstractReportAction{
    
    @Override
    public void action(ActionEvent evt){
        MMap mmap = Graph.it().getCPane().getMMap();
        // The report list is looked up by the absolute value of the layer id, so ids -3 and 3
        // reach the same list.
        ReportList viewParams = mmap.getReportList(Math.abs(mmap.getActiveLayer().getId()));
        List<ReportValue> reps = new ArrayList<ReportValue>();
        
        NamedTree<List<ReportValue>> tree = viewParams.getDeployed(ReportLogicalType.ReportScreen);
        // When getDeployed gives null, only the two flat lists are offered.
        if(tree != null){
            unrollTree(tree, reps);
        }
        reps.addAll(viewParams.getCommonScreenReports());
        reps.addAll(viewParams.getScreenReports());
        
        MetaObject[] criticalValues = Graph.it().getSelectValuesForm().work(
                reps, "\u041f\u0435\u0447\u0430\u0442\u044c \u044d\u043a\u0440\u0430\u043d\u0430", 0, false);
        // A null result means nothing was chosen. Otherwise the first selected object is cast to
        // ReportValue and executed with forAll set to false.
        if(criticalValues != null){
            execReport((ReportValue)(Object)criticalValues[0], false, mmap.getActiveLayer());
        }
    }
    
    // collects the reports of all subtrees before the reports of the node itself
    private void unrollTree(NamedTree<List<ReportValue>> tree, List<ReportValue> list){
        NamedTree<List<ReportValue>> treecur;
        Iterator i = tree.iterator();
        while(i.hasNext()){
            treecur = (NamedTree<List<ReportValue>>)i.next();
            unrollTree(treecur, list);
        }
        // A node without data adds nothing itself, but its children have already been visited
        // above.
        if(tree.getData() != null){
            list.addAll(tree.getData());
        }
    }
    
    @Override
    public void change(GraphEvent evt) {
        if(evt.getSig("67fd15e994f49883")){
            this.setIsOn(Graph.it().is(false));
        }
    }
    
}
