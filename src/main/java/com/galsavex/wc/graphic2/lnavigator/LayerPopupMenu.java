/*
 * Builds a context menu for a layer tree that forwards each item to a LayerPopupMenuInterface. The
 * menu's source type is passed back, so one handler can serve both the navigator and the legend
 * panel. The add, add-by-filter, remove and rename items exist only for the navigator source.
 * Every item starts disabled. setState must be called with the clicked object before the menu is
 * shown, since it sets the on/off caption and enables items by object type.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.FilterClientLayerValue;
import com.galsavex.wc.graphic2.model.StandaloneClientLayerValue;
import com.galsavex.wc.graphic2.model.WMSClientLayerValue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Меню, всплывающее над деревом слоев.
 *
 */
public class LayerPopupMenu extends JPopupMenu {

    /**
     * Source codes that come back as the mode argument of onLayer and layerProperty.
     */
    public static final int LAYER_NAVIGATOR_SOURCE = 0;
    public static final int LEGEND_PANEL_SOURCE = 1;
    private JMenuItem onoffMenu = new JMenuItem();
    private JMenuItem propsMenu = new JMenuItem();
    private JMenuItem actMenu = new JMenuItem();
    /**
     * These four have fixed Russian captions, while the first three take theirs from the resource
     * bundle at the end of the constructor.
     */
    private JMenuItem addLayerMenu = new JMenuItem("Добавить слой из файла");
    private JMenuItem removeLayerMenu = new JMenuItem("Удалить слой");
    private JMenuItem renameLayerMenu = new JMenuItem("Переименовать слой");
    private JMenuItem addLayerByFilterMenu = new JMenuItem("Добавить слой по фильтру");

    public LayerPopupMenu(final LayerPopupMenuInterface lpInterface, final int type) {
        onoffMenu.setEnabled(false);
        propsMenu.setEnabled(false);
        actMenu.setEnabled(false);
        removeLayerMenu.setEnabled(false);
        renameLayerMenu.setEnabled(false);
        addLayerMenu.setEnabled(false);
        addLayerByFilterMenu.setEnabled(false);

        this.setBorder(BorderFactory.createEtchedBorder());
        onoffMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The requested state is read from the caption that setState chose: the switch-on
                // caption means the object is off, so true is sent.
                lpInterface.onLayer(type, onoffMenu.getText().equals("Включить"));
            }
        });
        this.add(onoffMenu);
        this.addSeparator();

        propsMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lpInterface.layerProperty(type);
            }
        });
        this.add(propsMenu);
        this.addSeparator();

        actMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lpInterface.activateLayer();
            }
        });
        this.add(actMenu);

        if (type == LAYER_NAVIGATOR_SOURCE) {
            this.addSeparator();
            addLayerMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lpInterface.addLayer();
                }
            });
            this.add(addLayerMenu);
            addLayerByFilterMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lpInterface.addLayerByFilter();
                }
            });
            this.add(addLayerByFilterMenu);
            removeLayerMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lpInterface.deleteLayer();
                }
            });
            this.add(removeLayerMenu);
            renameLayerMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lpInterface.renameLayer();
                }
            });
            this.add(renameLayerMenu);
        }

        // Captions come from the Constants bundle for the default locale; setState replaces
        // onoffMenu's bundle text on its first call.
        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.graphic2.resource.Constants", Locale.getDefault());
        onoffMenu.setText(bundle.getString("lnavigator.popup.switch_on"));
        propsMenu.setText(bundle.getString("lnavigator.popup.properties"));
        actMenu.setText(bundle.getString("lnavigator.popup.activate"));
    }

    /**
     * Type 1 is handled as a group, type 2 as a layer holding a ClientLayerValue, and type 3 as
     * the map root, the codes LayerNavigator uses when building the tree. Example: an included
     * layer that is active gets the switch-off caption, but its on/off and activate items stay
     * disabled.
     */
    public void setState(TreeObject node) {
        if (node.isInclude()) {
            onoffMenu.setText("Выключить");
        } else {
            onoffMenu.setText("Включить");
        }

        switch (node.getObjectType()) {
            case 1:
                onoffMenu.setEnabled(true);
                propsMenu.setEnabled(false);
                actMenu.setEnabled(false);
                removeLayerMenu.setEnabled(false);
                renameLayerMenu.setEnabled(false);
                addLayerMenu.setEnabled(true);
                addLayerByFilterMenu.setEnabled(false);
                break;
            case 2:
                ClientLayerValue layer = (ClientLayerValue) node.getObjectValue();
                onoffMenu.setEnabled(!node.isActive());
                propsMenu.setEnabled(true);
                actMenu.setEnabled(!node.isActive());
                // Only standalone, WMS and filter layers can be removed through the menu.
                removeLayerMenu.setEnabled(layer instanceof StandaloneClientLayerValue
                        || layer instanceof WMSClientLayerValue
                        || layer instanceof FilterClientLayerValue);
                // Renaming is allowed when the layer has no bank id or a positive one, and an id
                // of 0 or less blocks it; a non-null id must be an Integer for the cast.
                renameLayerMenu.setEnabled(layer.getBankId() == null || ((Integer) layer.getBankId()).intValue() > 0);
                addLayerMenu.setEnabled(true);
                addLayerByFilterMenu.setEnabled(false);
                break;
            case 3:
                onoffMenu.setEnabled(true);
                propsMenu.setEnabled(false);
                actMenu.setEnabled(false);
                removeLayerMenu.setEnabled(false);
                renameLayerMenu.setEnabled(false);
                addLayerMenu.setEnabled(false);
                addLayerByFilterMenu.setEnabled(false);
                break;
            // Unknown types leave every item disabled.
            default:
                onoffMenu.setEnabled(false);
                propsMenu.setEnabled(false);
                actMenu.setEnabled(false);
                removeLayerMenu.setEnabled(false);
                renameLayerMenu.setEnabled(false);
                addLayerMenu.setEnabled(false);
                addLayerByFilterMenu.setEnabled(false);
                break;
        }
    }
}
