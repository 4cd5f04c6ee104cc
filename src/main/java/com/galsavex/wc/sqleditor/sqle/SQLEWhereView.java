/*
 * Edits a WHERE or HAVING condition in a Swing panel, as a tree of comparison rows and bracket
 * nodes. Loading a parsed expression flattens it through generateExpression into rows and bracket
 * markers on a fresh SQLEWhere, and format then nests the nodes after each opening bracket under
 * it. The add, remove and bracket buttons all follow the same pattern: collect the current tree's
 * nodes in walk order, edit that flat list, then rebuild the nesting onto a new root. Saving
 * writes the rows back as SQL text after a stub SELECT and lets the DBMS client's parser return
 * the WHERE part. The filter field is the state every method shares, and it is null until a filter
 * is loaded.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.sqleditor.filter.FilterTree;
import com.galsavex.wc.sqleditor.model.WhereTableModel;
import com.galsavex.wc.sqleditor.model.WhereTreeCellEditor;
import com.galsavex.wc.sqleditor.model.WhereTreeCellRenderer;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.swing.treewalker.CollectNodesTreeWalker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SQLEWhereView extends JPanel {
	
	private FilterTree tree;
	/**
	 * Current tree model. toFilter replaces it, and the add, remove, bracket and save methods read
	 * its root.
	 */
	private SQLEWhere filter;
	/**
	 * Each table has its own WhereTableModel; rendererTable paints tree rows and editorTable backs
	 * the tree's cell editor.
	 */
	private CustomCellTable rendererTable;
	private CustomCellTable editorTable;
	private WhereTableModel rendererModel;
	private WhereTableModel editorModel;
	/**
	 * Rebuilt from the FROM list on each update and handed to the tree editor.
	 */
	private JComboBox fromBox;
	private JComboBox unionBox;
	private WhereTreeCellEditor treeEditor;
	/**
	 * Supplies the FROM-and-join view and the strategy client used to pick fields.
	 */
	private SQLEFactory factory;
	
	public SQLEWhereView(SQLEFactory f) {
		factory = f;
		createGui();
	}
	
	private void createGui() {
		setLayout(new BorderLayout());

		JButton addButton = new JButton("+");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addExpression();
			}
		});
		
		JButton removeButton = new JButton("-");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeExpression();
			}
		});
		
		JButton deleteButton = new JButton("x");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearExpressions();
			}
		});
		
		JButton bracketOpenButton = new JButton("(");
		bracketOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The label, spaces included, is the marker that format and the other rebuild
				// loops compare with equals, so it must stay identical to theirs.
				DefaultMutableTreeNode node = new DefaultMutableTreeNode("  (    ");
				addBracket(node);
			}
		});
		JButton bracketCloseButton = new JButton(")");
		bracketCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode("  )    ");
				addBracket(node);
			}
		});
        ImageIcon addI = new ImageIcon(getClass().getResource("/pictures/add.gif"));
        ImageIcon removeI = new ImageIcon(getClass().getResource("/pictures/remove.gif"));
        ImageIcon deleteI = new ImageIcon(getClass().getResource("/pictures/delete_1.gif"));
        ImageIcon openI = new ImageIcon(getClass().getResource("/pictures/open.gif"));
        ImageIcon closeI = new ImageIcon(getClass().getResource("/pictures/close.gif"));
		addButton.setIcon(addI);
		// The text is cleared before resizeButton runs, so each button gets the 20 by 20 size.
		addButton.setText("");
		removeButton.setIcon(removeI);
		removeButton.setText("");
		deleteButton.setIcon(deleteI);
		deleteButton.setText("");
		bracketOpenButton.setIcon(openI);
		bracketOpenButton.setText("");
		bracketCloseButton.setIcon(closeI);
		bracketCloseButton.setText("");
		
		resizeButton(addButton);
		resizeButton(removeButton);
		resizeButton(deleteButton);
		resizeButton(bracketOpenButton);
		resizeButton(bracketCloseButton);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(bracketOpenButton);
		buttonPanel.add(bracketCloseButton);
		add(buttonPanel, BorderLayout.SOUTH);

		String[] strings = {"и","или"};
		unionBox = new JComboBox(strings);
		
		// Five empty headers; the same vector is passed to both models.
		Vector columnNames = new Vector(5);
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		rendererModel = new WhereTableModel(this, columnNames, factory);
		rendererTable = new CustomCellTable(rendererModel);		
		editorModel = new WhereTableModel(this, columnNames, factory);
		editorTable = new CustomCellTable(editorModel);		
		// Cells holding SQLEFrom or SQLEField values use the string renderer in both tables, and
		// only editorTable also turns on special editors.
		rendererTable.useSpecRenderers(true);
		StringCellRenderer stringCellRenderer = new StringCellRenderer();
		rendererTable.setSpecRenderer(SQLEFrom.class, stringCellRenderer);
		rendererTable.setSpecRenderer(SQLEField.class, stringCellRenderer);
		editorTable.setSpecRenderer(SQLEFrom.class, stringCellRenderer);
		editorTable.setSpecRenderer(SQLEField.class, stringCellRenderer);
		editorTable.useSpecRenderers(true);
		editorTable.useSpecEditors(true);
		// Grid and margins are removed in both tables, so cells sit flush inside a tree row.
		rendererTable.setShowGrid(false);
		editorTable.setShowGrid(false);
		rendererTable.setRowMargin(0);
		rendererTable.getColumnModel().setColumnMargin(0);
		editorTable.setRowMargin(0);
		editorTable.getColumnModel().setColumnMargin(0);
		
		
		// Painting goes through rendererTable and editing, below, through editorTable, so the two
		// never share one table.
		WhereTreeCellRenderer treeCellRenderer = new WhereTreeCellRenderer(rendererTable);

		tree = new FilterTree();
		tree.setCellRenderer(treeCellRenderer);
		WhereTreeCellRenderer editorCellRenderer = new WhereTreeCellRenderer(editorTable);
		treeEditor = new WhereTreeCellEditor(tree, editorCellRenderer, factory);
		tree.setCellEditor(treeEditor);
		tree.setEditable(true);

		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	/**
	 * Buttons with no text get 20 by 20 and others 30 by 20. Preferred, minimum and maximum are
	 * all set, so the layout keeps that size.
	 */
	private void resizeButton(JButton b) {
		Dimension dim;
		if(b.getText().length() == 0) {
			dim = new Dimension(20, 20);
		} else {
			dim = new Dimension(30, 20);
		}
		b.setPreferredSize(dim);
		b.setMaximumSize(dim);
		b.setMinimumSize(dim);
		b.setFocusPainted(false);
	}
	
	/**
	 * Refreshes the FROM choices and the editor table for the current filter without rebuilding
	 * it. It does nothing before a filter is loaded.
	 */
	public void update(){
		if(filter != null) {
			// A new combo box is built on each call, so FROM entries added since the last call are
			// offered.
			fromBox = new JComboBox(factory.getFromAndJoinView().getFromList().toArray());
			treeEditor.setFromBox(fromBox);
			// Only the first row feeds the editor table. With no rows, the table is left as it is.
			if(filter.getExpressions().size() > 0){
				updateWhereTable(filter.getExpression(0));
			}
			tree.updateUI();
		}
	}
	
	/**
	 * Rebuilds the whole filter from a parsed expression, and null gives an empty filter. The tree
	 * then gets the new filter, every node is expanded and the first row is selected.
	 */
	private void updateData(SQLExpression expression) {
		fromBox = new JComboBox(factory.getFromAndJoinView().getFromList().toArray());
		treeEditor.setFromBox(fromBox);
		filter = toFilter(expression);
		tree.setFilter(filter);
		if(filter.getExpressions().size() > 0){
			updateWhereTable(filter.getExpression(0));
		}
		expandAllNodes();
		tree.setSelectionRow(0);
		tree.updateUI();
	}
	
	/**
	 * The WHERE's element is cast to SQLExpression, so it must be one or the cast fails.
	 */
	public void update(SQLWhere expression) {
		if(expression == null) {
			updateData(null);
		} else {
			updateData((SQLExpression) expression.getElement());
		}			
	}
	
	/**
	 * Same as the WHERE overload; HAVING goes into the same filter tree.
	 */
	public void update(SQLHaving expression) {
		if(expression == null) {
			updateData(null);
		} else {
			updateData((SQLExpression) expression.getElement());
		}	
	}
	
	public void updateWhereTable(SQLEExpression e) {
		treeEditor.updateWhereTable(editorModel, editorTable, e);
	}
	
	/**
	 * The new filter is assigned to the field before generateExpression runs, because that method
	 * appends rows and brackets to the field, not to a local. format then turns the flat sequence
	 * into nesting. A null expression yields a filter with an empty root.
	 */
	public SQLEWhere toFilter(SQLExpression e) {
		filter = new SQLEWhere(new DefaultMutableTreeNode());
		if(e == null) return filter;
		
		generateExpression(e);
		format();
		return filter;
	}
	
	public SQLWhere toWhere(SQLEWhere e) {
		return null;
	}
		
	/**
	 * Walks a binary expression left, then right, then the node itself, appending bracket markers
	 * and comparison rows to filter in reading order. It returns the rows whose following
	 * connector is still unset. Trace a = 1 AND b = 2: each side yields its own row, the AND node
	 * collects [a, b], sets AND on a and returns [b]. So a row's union is the connector between it
	 * and the next row.
	 */
	private ArrayList generateExpression(SQLExpression expression) {
		ArrayList<SQLEExpression> result = new ArrayList<SQLEExpression>();
		if(expression.getLeft() != null){
			// LEFT
			if(expression.getLeft().GetElementID() == SQLElement.idSQLExpression) {
				// A left sub-expression whose operator has a lower priority value than this one is
				// wrapped in brackets. Otherwise its rows are appended plainly.
				if(SQLOperator.operators.isPriority(((SQLExpression)expression.getLeft()).getOperator()) < SQLOperator.operators.isPriority(expression.getOperator())) {
					filter.addOpen();
					result.addAll(generateExpression((SQLExpression)expression.getLeft()));
					filter.addClose();
				} else if (expression.getLeft().GetElementID() == SQLElement.idSQLExpression) {
					result.addAll(generateExpression((SQLExpression)expression.getLeft()));					
				}
			}
		}
		// RIGHT
		if(expression.getRight().GetElementID() == SQLElement.idSQLExpression) {
			// On the right, equal priority values are bracketed too, so x OR (y OR z) keeps its
			// grouping when it is read back left to right.
			if(SQLOperator.operators.isPriority(((SQLExpression)expression.getRight()).getOperator()) <= SQLOperator.operators.isPriority(expression.getOperator())) {
				filter.addOpen();
				result.addAll(generateExpression((SQLExpression)expression.getRight()));
				filter.addClose();
			} else if (expression.getRight().GetElementID() == SQLElement.idSQLExpression) {
				result.addAll(generateExpression((SQLExpression)expression.getRight()));					
			}
		}
		// MAIN
		if(expression.getLeft().GetElementID() == SQLElement.idSQLField) {
			SQLEExpression ee = new SQLEExpression(expression);
			filter.addExpression(ee);
			result.add(ee);
		}
		// For AND or OR, the first pending row takes this operator as its connector and is dropped
		// from the pending list.
		if((expression.getOperator().getValue() == SQLOperator.AND ||
			expression.getOperator().getValue() == SQLOperator.OR) &&
			result.size() > 0) {
			result.get(0).setUnion(expression.getOperator().getValue());
			result.remove(0);
		}
		return result;
	}

	/**
	 * Rebuilds nesting from the flat walk order. An opening bracket is added to the current parent
	 * and becomes the parent. A closing bracket steps back up and is added beside its opener.
	 * Anything else goes under the current parent. For A, (, B, ), C the result is a root holding
	 * A, ( with child B, ), C. A closing bracket with no open one stays at the top level.
	 */
	public void format(){
		CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
		ArrayList nodesList = new ArrayList();
		walker.walkDown(nodesList);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultMutableTreeNode p = root;
		// The first collected node is skipped, because the new root takes its place.
		for(int i = 1; i < nodesList.size(); i ++){
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodesList.get(i); 
			Object o = n.getUserObject();
			if(o.equals("  (    ")) {
				p.add(n);
				p = n;
			} else if(o.equals("  )    ")) {
				if(p.getParent() != null) {
					DefaultMutableTreeNode r = (DefaultMutableTreeNode) p.getParent();
					p = r;
				}
				p.add(n);
			} else {
				p.add(n);
			}
		}
		filter.setRoot(root);		
	}
	
	/**
	 * With a node selected and rows present, a default row is inserted just after the selected
	 * node in walk order, and the nesting is rebuilt as in format. Selecting an opening bracket
	 * therefore puts the new row first inside it. Otherwise a row is added only when the root has
	 * no children. Nothing is added when there is no FROM entry.
	 */
	public void addExpression(){
		TreePath path = tree.getSelectionPath();	
		if(path != null && filter.getExpressions().size() > 0){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
			ArrayList nodesList = new ArrayList();
			walker.walkDown(nodesList);
			int index = nodesList.indexOf(node);
			SQLExpression expression = createFirstExpression();
			if(expression != null){
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(expression);
				nodesList.add(index + 1, newNode);
				DefaultMutableTreeNode root = new DefaultMutableTreeNode();
				DefaultMutableTreeNode p = root;
				for(int i = 1; i < nodesList.size(); i ++){
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodesList.get(i); 
					Object o = n.getUserObject();
					if(o.equals("  (    ")) {
						p.add(n);
						p = n;
					} else if(o.equals("  )    ")) {
						if(p.getParent() != null) {
							DefaultMutableTreeNode r = (DefaultMutableTreeNode) p.getParent();
							p = r;
						}
						p.add(n);
					} else {
						p.add(n);
					}
				}
				filter.setRoot(root);
				// The new node is selected, so a further add goes after it.
				tree.setSelectionPath(new TreePath(newNode.getPath()));
				tree.updateUI();
			}
		} else {
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
			if(rootNode.getChildCount() == 0) {
				SQLExpression expression = createFirstExpression();
				if(expression != null){
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(expression);
					rootNode.add(newNode);
					tree.setSelectionPath(new TreePath(newNode.getPath()));
				}
				tree.updateUI();
			}
		}
	}
	
	/**
	 * Only rows can be removed. Bracket nodes hold strings and are skipped here, so only
	 * clearExpressions drops them.
	 */
	public void removeExpression(){
		TreePath path = tree.getSelectionPath();
		if(path != null){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
			if(node.getUserObject() instanceof SQLExpression){
				// The node to select afterwards is picked before removal: the next leaf, then the
				// previous leaf, the next sibling, the previous sibling, and finally the parent.
				DefaultMutableTreeNode parent = null; 
				if(node.getNextLeaf() != null) {
					parent = node.getNextLeaf();
				} else if(node.getPreviousLeaf() != null) {
					parent = node.getPreviousLeaf();
				} else if(node.getNextSibling() != null) {
					parent = node.getNextSibling();
				} else if(node.getPreviousSibling() != null) {
					parent = node.getPreviousSibling();
				} else {
					parent = (DefaultMutableTreeNode)node.getParent();
				}				
				
				CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
				ArrayList nodesList = new ArrayList();
				walker.walkDown(nodesList);
				nodesList.remove(node);
				DefaultMutableTreeNode root = new DefaultMutableTreeNode();
				DefaultMutableTreeNode p = root;
				for(int i = 1; i < nodesList.size(); i ++){
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodesList.get(i);
					// Old children are dropped first, so each node ends up only with the children
					// this pass gives it.
					n.removeAllChildren();
					Object o = n.getUserObject();
					if(o.equals("  (    ")) {
						p.add(n);
						p = n;
					} else if(o.equals("  )    ")) {
						if(p.getParent() != null) {
							p = (DefaultMutableTreeNode)p.getParent();
						}
						p.add(n);
					} else {
						p.add(n);
					}
				}
				filter.setRoot(root);
				if(parent != null) {
					tree.setSelectionPath(new TreePath(parent.getPath()));
				}
				tree.updateUI();
			}
		}
	}	
	
	/**
	 * Drops every row and bracket by swapping in an empty root. It does nothing before a filter is
	 * loaded.
	 */
	public void clearExpressions(){
		if (filter != null) {
			filter.setRoot(new DefaultMutableTreeNode());
			tree.updateUI();
		}
	}
	
	/**
	 * An opening bracket goes just before the selected node and a closing one just after it, then
	 * the nesting is rebuilt. With A and B under the root and B selected, ( gives A and then (
	 * with child B, while ) gives A, B, ). Nothing happens without a selection.
	 */
	public void addBracket(DefaultMutableTreeNode bracket){
		TreePath path = tree.getSelectionPath();
		if(path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
		ArrayList nodesList = new ArrayList();
		walker.walkDown(nodesList);		
		int index = nodesList.indexOf(node);
		if(bracket.getUserObject().equals("  )    ")) {
			index++;
		}
		
		nodesList.add(index, bracket);
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultMutableTreeNode p = root;
		for(int i = 1; i < nodesList.size(); i ++){
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodesList.get(i); 
			Object o = n.getUserObject();
			if(o.equals("  (    ")) {
				p.add(n);
				p = n;
			} else if(o.equals("  )    ")) {
				if(p.getParent() != null) {
					DefaultMutableTreeNode r = (DefaultMutableTreeNode) p.getParent();
					p = r;
				}
				p.add(n);
			} else {
				p.add(n);
			}
		}
		
		filter.setRoot(root);
		// The originally selected node stays selected, and the new bracket is expanded so its
		// contents show.
		tree.setSelectionPath(new TreePath(node.getPath()));
		tree.expandPath(new TreePath(bracket.getPath()));
		tree.updateUI();
	}
	
	/**
	 * Builds a default row, table.field = 1, from the first FROM entry, taking the field at index
	 * 1 of getFromFields. It returns null when the FROM list is empty, and callers then add
	 * nothing.
	 */
	private SQLExpression createFirstExpression() {
		SQLEFrom from = factory.getFromAndJoinView().getFromList().isEmpty() ? null
				: (SQLEFrom) factory.getFromAndJoinView().getFromList().get(0);
		if(from != null) {
			String fieldName = factory.getStrategyClient().getFromFields(from).get(1).toString();
			SQLExpression e = new SQLExpression(new SQLOperator(SQLOperator.EQUAL), new SQLField(from.getTable(), fieldName), new SQLConst(1));
			return new SQLEExpression(e);
		} else {
			return null;
		}
	}

	/**
	 * Builds the condition through getSQLWhere and moves its element into a new SQLHaving. A null
	 * WHERE, from an empty tree or a parse failure, gives null.
	 */
	public SQLHaving getSQLHaving(DbmsClientInterface clientInterface) {
		SQLWhere where = getSQLWhere(clientInterface);
		if(where == null) {
			return null;
		}
		SQLHaving having = new SQLHaving();
		having.setElement(where.getElement()); 
		return having;
	}
	
	
	/**
	 * Writes the tree as text, appends it to a stub SELECT, parses the whole query with
	 * clientInterface and returns the first query's WHERE. An empty root returns null.
	 */
	public SQLWhere getSQLWhere(DbmsClientInterface clientInterface){
		if(((DefaultMutableTreeNode)filter.getRoot()).getChildCount() > 0){
			CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
			ArrayList nodesList = new ArrayList();
			walker.walkDown(nodesList);
			// a stub query is built so the parser yields the WHERE part
			String sql = "select * from users where ";			
			for(int i = 1; i < nodesList.size(); i ++){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode) nodesList.get(i); 
				Object o = node.getUserObject();
				// A row has a field on the left, as toFilter makes rows of those only; the right is
				// a constant, or another field or a function, as a loaded WHERE may compare.
				if (o instanceof SQLEExpression) {
					SQLEExpression ee = (SQLEExpression)o; 
					sql+=((SQLField)ee.getLeft()).getTable()
						+ '.' + ((SQLField)ee.getLeft()).getField() + ' ';					
					sql+= ee.getOperator().toString() + ' '; 
					// A right that is no constant is written as its SQL text. Strings are quoted
					// with inner quotes doubled, so it's becomes 'it''s'. Other values are written
					// as their toString.
					if (!(ee.getRight() instanceof SQLConst)) {
						sql+=ee.getRight().toString() + ' ';
					} else if(((SQLConst)ee.getRight()).getValue() instanceof StringContainer || ((SQLConst)ee.getRight()).getValue() instanceof String){ 
						sql+='\''+((SQLConst)ee.getRight()).getValue().toString().replace("'", "''") + "' ";
					} else {
						sql+=((SQLConst)ee.getRight()).getValue().toString() + ' ';
					}  
					// The last node of the walk writes no connector, whatever union it holds.
					if (i+1 == nodesList.size()) {
						sql += "";
					} else {
						sql += ee.getUnionString(false) + ' ';
					}
				} else {
					// A closing bracket moves the preceding connector outside it. Text ending in
					// (a = 1 AND b = 2 AND has the trailing AND cut, ) added and AND put back,
					// giving (a = 1 AND b = 2) AND.
					if(o.equals("  )    ")) {
						String sss = "";
						// A ) with no connector to carry leaves two trailing spaces, and the next
						// ) trims them to one.
						if(sql.endsWith("  ")) {
							sql = sql.substring(0, sql.length() - 1);
						}
						if(sql.endsWith("AND ")) {
							sss = sql.substring(sql.length() - 4);
							sql = sql.substring(0, sql.length() - 4);
						}
						if(sql.endsWith("OR ")) {
							sss = sql.substring(sql.length() - 3);
							sql = sql.substring(0, sql.length() - 3);
						}
						sql +=")";
						if (i+1 == nodesList.size()) sql +="";
						else sql +=(' ' + sss + ' ');
					} else {
						// Every other non-row node is written as an opening bracket.
						sql+="(";
					}
				}				
			}
            SQLRoot result;
            try{
                // A parse failure is printed and becomes a null result.
                result = clientInterface.parseSql(sql);
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
			// The first parsed query is cast to SQLSelect, which matches the stub's SELECT.
			return ((SQLSelect)result.sqlQueryList.get(0)).getWhere();
		}	
		return null;
	}

	/**
	 * Expands each collected node, the first one included, so bracket contents are visible after a
	 * load.
	 */
	public void expandAllNodes() {
		CollectNodesTreeWalker walker = new CollectNodesTreeWalker(filter);
		ArrayList nodesList = new ArrayList();
		walker.walkDown(nodesList);		
		for(int i = 0; i < nodesList.size(); i ++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode) nodesList.get(i);
			tree.expandPath(new TreePath(node.getPath()));  
		}			
	}	
}
