package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Отображение дерева
 */
public class VerifierTreeCellRenderer extends DefaultTreeCellRenderer{

	/*Для графической идентификации различных узлов дерева*/
	private ImageIcon bankIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Bank.gif"));
	private ImageIcon tableIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Table.gif"));
	private ImageIcon factCartIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_FactCartridge.gif"));
	private ImageIcon layerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Layer.gif"));
	private ImageIcon graphicCartIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GraphicCartridge.gif"));

	/** Переопределяет данный метод DefaultTreeCellRenderer
	 * @param tree дерево
	 * @param value значение
	 * @param sel выделение
	 * @param expanded развернуто
	 * @param leaf лист
	 * @param row строка
	 * @param hasFocus наличие фокуса
	 * @return компонент отрисовки
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass sets the label text, default icon and colours first. The lines below then
		// override foreground, selection background and icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    /*Получение данных об объекте, в зависимости от которых и будет осуществлена отрисовка*/
		VerifierTreeObject vto = (VerifierTreeObject) ((DefaultMutableTreeNode) value).getUserObject();
		
		// Nodes without a user object keep the superclass rendering. The cast above assumes every
		// node is a DefaultMutableTreeNode holding a VerifierTreeObject.
		if(vto != null){
			if(hasFocus){
				/*При наличии фокуса*/
				this.setBackgroundSelectionColor(SystemColor.activeCaption);
				// The focused cell gets white text over the active caption colour, whatever its
				// change type.
				this.setForeground(Color.WHITE);
			}
			else{
				/*В штатном состоянии*/
				this.setBackgroundSelectionColor(SystemColor.inactiveCaptionBorder);
				// The change type is used directly as an index into changeColor, so it must be
				// 0..3. This line is outside the try block, so a bad index is not caught here.
				this.setForeground(VerifierTreeObject.changeColor[vto.getChangeType()]);
			}
/*Идентификация типа объекта дерева и отображение в дереве в зависимости от типа*/
			try {
				// OBJECT_TYPE_CRS and any unknown type have no case here and keep the default icon
				// set by the superclass.
				switch(vto.getObjectType()){
				case VerifierTreeObject.OBJECT_TYPE_BANK:
					this.setIcon(bankIcon);
					break;
				case VerifierTreeObject.OBJECT_TYPE_TABLE:
					this.setIcon(tableIcon);
					break;
				case VerifierTreeObject.OBJECT_TYPE_FACTCARTRIGHE:
					this.setIcon(factCartIcon);
					break;
				case VerifierTreeObject.OBJECT_TYPE_LAYER:
					this.setIcon(layerIcon);
					break;
				case VerifierTreeObject.OBJECT_TYPE_GRAPHICCARTRIGHE:
					this.setIcon(graphicCartIcon);
					break;
				}
				
				
			} catch (Exception e) {
				Kernel.getInstance().showError(e);
			}

		}
		
		
		// One renderer instance is reused for every cell, so each call has to set all state it
		// depends on.
		return this;
		
		
		
	}

}
