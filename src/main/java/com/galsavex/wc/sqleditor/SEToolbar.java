/*
 * Main toolbar of the SQL editor: the action buttons come from the controller, followed by fields
 * for the query name and description. The static getActionCluster builds the action pack before
 * the superclass constructor runs. It wires a popup button holding the table and fact strategy
 * actions and registers it as the strategy action's view. The editor reads and writes the two
 * fields through the getters and setters.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Стандартный тулбар SQL редактора
 */
class SEToolbar extends CustomToolBar {

    private JTextField nameField;
    private JTextField descrField;

    SEToolbar(final SqlEditor sqlEditor, SEActionController controller, HintListener hi){
        // The cluster must be built in a static method because the superclass constructor has to
        // run first.
        super(getActionCluster(controller), "SEToolBar", JToolBar.HORIZONTAL);

        // Подключаем слушателя подсказок к компонентам тулбара
        for(int i = 0; i < getComponentCount(); i++){
            // Only the action components created by the superclass get the hint listener; the
            // labels and fields added below do not.
            getComponent(i).addMouseListener(hi);
        }
        JLabel lbl1 = new JLabel("   Имя запроса: ");
        JLabel lbl2 = new JLabel("   Описание запроса: ");

        nameField = new JTextField();
        nameField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Pressing Enter and losing focus both refresh the window title from the name. A
                // new-query marker is added while the SQL id is 0.
                sqlEditor.setTitle("SQL редактор " + nameField.getText() + (sqlEditor.getSQL().getId() == 0 ? " (новый)" : ""));
            }
        });
        nameField.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent e) {
                sqlEditor.setTitle("SQL редактор " + nameField.getText() + (sqlEditor.getSQL().getId() == 0 ? " (новый)" : ""));
            }
        });
        // The width is capped so the text fields do not stretch across the whole toolbar.
        nameField.setMaximumSize(new Dimension(150, 50));
        descrField = new JTextField();
        descrField.setMaximumSize(new Dimension(150, 50));
        add(lbl1);
        add(nameField);
        add(lbl2);
        add(descrField);
    }

    private static ActionPackCluster getActionCluster(SEActionController controller){

        final JPopupMenu menu = new JPopupMenu();
        menu.add(controller.getTableStrategyAction());
        menu.add(controller.getFactStrategyAction());

        // The button starts with the table strategy as its default action; the strategy actions
        // replace it when one is chosen.
        PopupButton button = new PopupButton(controller.getTableStrategyAction(), null);
        button.setPopupMenu(menu);

        // Registers the button as the strategy action's view so the table and fact strategy
        // actions can change its icon and default action.
        controller.getStrategyAction().setView(button);

        // The order of this array sets the order of the buttons on the toolbar.
        ActionPack ap1 = new ActionPack(new AbstractAction[]{
                                    controller.getRunAction(),
                                    controller.getSimoAction(),
                                    controller.getDelAction(),
                                                         controller.getStrategyAction(),
                                                         controller.getPropAction(), 
                                                         controller.getAddUnionSelectAction(),
                                                         controller.getDelUnionSelectAction()
                                                        }, false, "Main", new int[0], "MainPack");
        return new ActionPackCluster("SECluster", null, new ActionPack[]{ap1});                                                     
    }

    public String getSQLName(){
        return nameField.getText();
    }

    public String getSQLDescr(){
        return descrField.getText();
    }

    public void setSQLName(String text){
        nameField.setText(text);
    }

    public void setSQLDescr(String text){
        descrField.setText(text);
    }

}
