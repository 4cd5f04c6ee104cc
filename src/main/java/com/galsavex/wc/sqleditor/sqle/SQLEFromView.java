/*
 * Shows one FROM-list table as a resizable internal frame listing the table's fields, which it
 * gets from the factory's strategy client for the model. A double click adds the selected field to
 * the current select's select list and to the select-list view. A right-button press opens a join
 * dialog. If a table is picked there, it is added to the FROM list, and an inner equality join
 * between this table and the picked one is added to the join list. Selecting the frame clears any
 * selected join frame and repaints the shared from-and-join view, which is also repainted on every
 * vertical scroll.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqleditor.FieldRenderer;
import com.galsavex.wc.sqleditor.SEInternalFrameListener;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Нутренний фрейм
 */
public class SQLEFromView extends JInternalFrame {
	private SQLEFrom model;
	private SQLEFactory factory;
	private ArrayList data;
	private SQLEFieldsList fieldsList;
	private SEInternalFrameListener ifl; 
	private SQLESelectJoinDialog selectJoinDialog;

	public SQLEFromView(SQLEFrom model, SQLEFactory factory) {
		// The frame starts with an empty title and resizable set to true; createGui sets the real
		// title from the model.
		super("", true);
		this.model = model;
		this.factory = factory;
		// The listener must exist before createGui runs, because createGui registers it as its
		// last step.
		ifl = new SEInternalFrameListener(factory.getFromAndJoinView());
		createGui();
	}

	protected void createGui() {
		setTitle(model.toString());
		setSize(150, 90);        
		int w = factory.getFromAndJoinView().getWidth();
		int joinListS = factory.getFromAndJoinView().getFromList().size();
        // Frames are laid out in a grid of 160 px wide cells, k per row. A view narrower than 160
        // px gives k = 0, which is replaced by 4 to avoid division by zero. For example, w = 500
        // gives k = 3, and a FROM list of size 5 gives index 4, so the location is (10 + 1*160, 10
        // + 1*100) = (170, 110).
        int k = w / 160;
        if (k < 1)
        	k = 4;
        this.setLocation(10 + ((joinListS - 1) % k) * 160, 10 + ((joinListS - 1) / k) * 100);
        
		fieldsList = new SQLEFieldsList(model, factory);
		fieldsList.setCellRenderer(new FieldRenderer());
		// The fetched list is kept in data so that indexOf can find field positions later.
		data = (ArrayList) factory.getStrategyClient().getFromFields(model);
		fieldsList.setListData(data.toArray());
		// The first field is selected only when the list is non-empty.
		if (fieldsList.getModel().getSize() > 0)
			fieldsList.setSelectedIndex(0);
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(fieldsList);
		// Any scroll of the field list redraws the whole from-and-join view, not just this frame.
		sp.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e) {
			    factory.getFromAndJoinView().repaint();
			}});
		contentPane.add(sp, BorderLayout.CENTER);
		fieldsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// The first click of the pair has already selected the item, so the double
					// click acts on the field that was clicked.
					SQLField mel = (SQLField)fieldsList.getSelectedValue();
					factory.getSQLEUnionView().getCurrentSelect().getSelectList().add(mel);
					factory.getSelectListView().addSelectField(mel);
				}
			}

			public void mousePressed(MouseEvent e) {
                // The test is an exact equality, so a right press with a modifier key held down
                // does not open the dialog.
                if(e.getModifiers() == InputEvent.BUTTON3_MASK){
                	SQLEFrom newFrom = getSelectJoinDialog().work(
                				factory.getStrategyClient().getFromRelations(model)
                			);
                	// A null result from the dialog leaves both the FROM list and the join list
                	// unchanged.
                	if (newFrom != null) {
                		factory.getFromAndJoinView().getFromList().addFromElement(newFrom);
                		// создаем соединение текущей и выбранной таблиц
              			SQLEField[] fd = factory.getStrategyClient().getJoinFields(model, newFrom);
              			// The first two entries of the returned array become the left and right
              			// sides of an EQUAL condition.
              			SQLExpression expr = new SQLExpression(fd[0], fd[1], SQLOperator.EQUAL); 
              			SQLJoin nJoin = new SQLJoin(SQLJoin.INNER, model, newFrom, expr);
               			// The model join is wrapped by the factory into an editor join, which has
               			// its own view, before it is added.
               			SQLEJoin sqle_join = factory.getSQLEJoin(nJoin);
                		factory.getFromAndJoinView().getJoinList().addJoinElement(sqle_join);
                	}
                }					
			}
			
		});
							
		addComponentListener(ifl);
	}
	
	/**
	 * The dialog is created on first use, owned by the editor frame, and reused afterwards.
	 */
	private SQLESelectJoinDialog getSelectJoinDialog() {
		if (selectJoinDialog == null)  {
			selectJoinDialog = new SQLESelectJoinDialog(factory.getEditor().getFrame());
		}
		return selectJoinDialog;
	}

	/**
	 * Uses equals on the cached field list and returns -1 when the field is absent.
	 */
	public int indexOf(SQLEField field) {
		return data.indexOf(field);
	}
	
	public JList getFieldsList() {
		return fieldsList;
	}

	
	public void setSelected(boolean selected) throws PropertyVetoException {
		// A PropertyVetoException from super propagates before any join selection is touched.
		super.setSelected(selected);
		if (selected) {
			// сброс выделения в возможно выделенном фрейме соединения
			if ( factory.getFromAndJoinView().getSelectedJoin() != null ) {
				factory.getFromAndJoinView().getSelectedJoin().getView().setSelected(false);
				factory.getFromAndJoinView().setSelectedJoin(null);
			}
			factory.getFromAndJoinView().repaint();
		}
	}

	public SQLEFrom getModel() {
		return model;
	}
	
	/**
	 * Re-reads the title and fields from the model, replacing the cached list, and resets the
	 * selection to the first field when there is one.
	 */
	public void update(){
		setTitle(model.toString());
		data = (ArrayList) factory.getStrategyClient().getFromFields(model);
		fieldsList.setListData(data.toArray());
		if (fieldsList.getModel().getSize() > 0)
			fieldsList.setSelectedIndex(0);
	}

}
