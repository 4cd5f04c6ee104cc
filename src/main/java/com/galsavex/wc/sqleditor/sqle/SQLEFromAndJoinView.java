/*
 * Desktop pane that shows each table as an internal frame and paints the joins between them. A
 * single click hit-tests the join views and selects at most one. A double click opens the join
 * list view on the selected join, and the Delete key runs the editor's delete action. The table
 * and join lists are handed in through the setters.
 */
package com.galsavex.wc.sqleditor.sqle;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.KeyStroke;

public class SQLEFromAndJoinView extends JDesktopPane {
	private SQLEFromList from;
	private SQLEJoinList join;
	private SQLEJoinListView joinListView;
	
	private SQLEJoin selectedJoin;
	
	private SQLEFactory factory;
	
	public SQLEFromAndJoinView(final SQLEFactory factory) {
		super();
		this.factory = factory;
		
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent().put
		(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		
		getActionMap().getParent().put("delete", 
				factory.getEditor().getActionController().getDelAction());
		
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click opens the join list view for the join chosen by the preceding
				// single click, if any; with none chosen, it only repaints.
				if (e.getClickCount() == 2) {
					if (selectedJoin != null) {
						getJoinListView().work(join, selectedJoin);
					}
					
					repaint();
				} else {
					selectedJoin = null;
					if(join != null && join.size()>0) {
						boolean selectedTmp = false;
						for(int i=0; i<join.size(); i++) {
							// small hit area around the click point
							Rectangle2D rect2D =  new Rectangle2D.Double(e.getX()-3,e.getY()-3, 6, 6);
							SQLEJoinView sqleJoinView = ((SQLEJoin)join.get(i)).getView();
							sqleJoinView.setSelected(false);
							// Every view is deselected first, and only the first one hit becomes
							// selected. Any selected table frame is then deselected, so that only
							// the join stays selected.
							if(sqleJoinView.intersects(rect2D) && selectedTmp == false) {
								sqleJoinView.setSelected(true);								
								selectedTmp = true;
								selectedJoin = (SQLEJoin)join.get(i);
								try {
									if(getSelectedFrame() != null) {
										getSelectedFrame().setSelected(false);
									}
								} catch (PropertyVetoException e1) {
									e1.printStackTrace();
								}
							}
						}
						repaint();
					}
				}
		
		}});
		
	}
	
	public void setFromList(SQLEFromList from) {
		this.from = from;
	}
	
	public SQLEFromList getFromList() {
		return from;
	}
	
	public SQLEJoinList getJoinList() {
		return join;
	}
	
	public void setJoinList(SQLEJoinList join) {
		this.join = join;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Joins are drawn after the background but before the child frames, so frames cover the
		// lines where they overlap.
		if(join != null && join.size()>0) {
			for(int i=0; i<join.size(); i++) {
				SQLEJoinView jv = ((SQLEJoin)join.get(i)).getView();
				jv.draw(g);				
			}			
		}
	}

	public SQLEJoinListView getJoinListView() {
		if(joinListView == null)  {
			joinListView = new SQLEJoinListView(factory.getEditor().getFrame());
		}
		return joinListView;
	}

	public void setSelectedJoin(SQLEJoin selectedJoin) {
		this.selectedJoin = selectedJoin;
	}

	public SQLEJoin getSelectedJoin() {
		return selectedJoin;
	}

	/**
	 * Returns the joins with either end equal to sqleFrom by that end's own equals, in join list
	 * order. The result is empty when no join list is set.
	 */
	public ArrayList getJoinsByFrom(SQLEFrom sqleFrom) {
		ArrayList joins = new ArrayList();
		
		if(join != null) {
			for(int i=0; i<join.size(); i++) {
				SQLEJoin jj = (SQLEJoin)join.get(i);
				if(jj.getElement1().equals(sqleFrom) || jj.getElement2().equals(sqleFrom)) {
					joins.add(jj);
				}
			}
		}
		
		return joins;
	}
}
