/*
 * Builds the graph manager's menu bar from resource-bundle keys. initMe assembles nine
 * ActionPackCluster objects, each titled by a localized string and given a three-row table of
 * names, key arrays and int arrays, and hands them to buildMenuBar. It then looks the resulting
 * menus up by the same titles to assign mnemonics. The constructor only sets the bar's name, so no
 * menu exists until initMe has run. Every title and mnemonic comes from
 * Graph.it().getResourceBundle(), so the bundle must hold all the keys used here.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.custommenu.CustomMenu;
import com.galsavex.wc.swing.custommenu.CustomMenuBar;


public class GraphMngrMenu extends CustomMenuBar{
    /**
     * Always refers to this instance; buildMenuBar below is called through it.
     */
    private final GraphMngrMenu me = this;

    public GraphMngrMenu() {
        super("Graphic Manager Menu");
    }

    public void initMe(){

	// Each cluster is built from three arrays used as the rows of one Object[][], and each null in
	// the first row is passed to ActionPackCluster as is.
	Object[] namesFile = {null, null, null};
	Object[] vkMenuFile = {new String[]{"graph.res.none7"},
	    new String[]{"graph.res.none15"},
	    new String[]{"graph.res.none8"}};
	Object[] acceleratorsFile = {null, null, null};
	Object[][] toolTipsFile = {namesFile, vkMenuFile, acceleratorsFile};
	// The title string given here is also the name used later to find this menu with
	// getMenuByName, so both places must read the same bundle key.
	ActionPackCluster aPackFile = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.file"), toolTipsFile);

	Object[] namesEdit = {null,
		Graph.it().getResourceBundle().getString("graph.res.objects"),
		Graph.it().getResourceBundle().getString("graph.res.operations_with_points"),
		Graph.it().getResourceBundle().getString("graph.res.operations_with_contours"),
		Graph.it().getResourceBundle().getString("graph.res.operations_with_objects"),
		Graph.it().getResourceBundle().getString("graph.res.edit_operations")};
	Object[] vkMenuEdit = {	new String[]{"graph.res.none10"},
		new String[]{"graph.res.none19"},
		new String[]{"graph.res.none20"},
		new String[]{"graph.res.none22",
		"graph.res.none18"},
		new String[]{"graph.res.object_surgery_operations"},
		new String[]{"graph.res.none21",
		"graph.res.none3"}
	};
	// Only the first and fourth entries carry int arrays; the rest are null.
	Object[] acceleratorsEdit = {new int[]{3,6,7},null,null,new int[]{4},null,null};

	Object[][] toolTipsEdit = {namesEdit, vkMenuEdit, acceleratorsEdit};
	ActionPackCluster aPackEdit = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.edit_object"), toolTipsEdit);

	// The semantics, mode, window and help clusters each hold a single slot.
	Object[] namesSemantics = {null};
	Object[] vkMenuSemantics = {new String[]{"graph.res.none4"}};
	Object[] acceleratorsSemantics = {null};
	Object[][] toolTipsSemantics = {namesSemantics, vkMenuSemantics, acceleratorsSemantics};
	ActionPackCluster aPackSemantics = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.semantics"),toolTipsSemantics);

	// The view cluster pairs a null first name with two localized bookmark entries.
	Object[] namesView = {null,
		Graph.it().getResourceBundle().getString("graph.res.set_bookmark"),
		Graph.it().getResourceBundle().getString("graph.res.goto_bookmark")};
	Object[] vkMenuView = {new String[]{"graph.res.none12"}, new String[]{"graph.res.none17"}, new String[]{"graph.res.none16"}};
	Object[] acceleratorsView = {new int[]{3,6,8},null,null};
	Object[][] toolTipsView = {	namesView,vkMenuView, acceleratorsView};
	ActionPackCluster aPackView = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.view"), toolTipsView);

	Object[] namesMode = {null};
	Object[] vkMenuMode = {new String[]{"graph.res.none9"}};
	Object[] acceleratorsMode = {null};
	Object[][] toolTipsMode = {namesMode, vkMenuMode, acceleratorsMode};
	ActionPackCluster aPackMode = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.mode"), toolTipsMode);

	// namesTools has two entries, while the key and int rows below have one each.
	Object[] namesTools = {null, null};
	Object[] vkMenuTools = {new String[]{"graph.res.tools"}};
	Object[] acceleratorsTools = {new int[]{2, 3, 4}};
	Object[][] toolTipsTools = {namesTools, vkMenuTools,acceleratorsTools	};
	ActionPackCluster aPackTools = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.tools"), toolTipsTools);

	Object[] namesMap = {null, null};
	Object[] vkMenuMap = {new String[]{"graph.res.none13"},
		new String[]{"graph.res.none5"}
	};
	Object[] acceleratorsMap = {new int[]{1,6,9},null};
	Object[][] toolTipsMap = {namesMap, vkMenuMap,acceleratorsMap	};
	ActionPackCluster aPackMap = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.map"), toolTipsMap);

	Object[] namesWindow = {null};
	Object[] vkMenuWindow = {new String[]{"graph.res.none11"}};
	Object[] acceleratorsWindow = {null};
	Object[][] toolTipsWindow = {namesWindow, vkMenuWindow, acceleratorsWindow};
	ActionPackCluster aPackWindow = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.window"), toolTipsWindow);

	Object[] namesHelp = {null};
	Object[] vkMenuHelp = {new String[]{"graph.res.none6"}};
	Object[] acceleratorsHelp = {null};
	Object[][] toolTipsHelp = {namesHelp, vkMenuHelp, acceleratorsHelp};
	ActionPackCluster aPackHelp = new ActionPackCluster(Graph.it().getResourceBundle().getString("graph.res.help"), toolTipsHelp);

	// The clusters are passed in this order, with the semantics cluster placed after map even
	// though it is declared earlier.
	me.buildMenuBar(new ActionPackCluster[] {aPackFile, aPackEdit, aPackView, aPackMode, aPackTools, aPackMap, aPackSemantics, aPackWindow, aPackHelp});

	// Sets mnemonic and displayed index 0 on whatever menu sits at position 0, before the per-menu
	// values from the bundle are applied below.
	getMenu(0).setMnemonic(0);
	getMenu(0).setDisplayedMnemonicIndex(0);

	// Each lookup reuses the exact title string given to its cluster. The semantics menu is not
	// looked up, so it gets no mnemonic from the bundle.
	CustomMenu menuFile = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.file"));
	CustomMenu menuEdit = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.edit_object"));
	CustomMenu menuView = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.view"));
	CustomMenu menuMode = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.mode"));
	CustomMenu menuTools = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.tools"));
	CustomMenu menuMap = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.map"));
	CustomMenu menuWindow = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.window"));
	CustomMenu menuHelp = getMenuByName(Graph.it().getResourceBundle().getString("graph.res.help"));

	// Each mnemonic and its displayed index come from a bundle object cast to Integer.
	// ResourceBundle.getObject throws MissingResourceException for an absent key, and a value of
	// another type fails the cast with ClassCastException.
	menuFile.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_file")).intValue());
	menuFile.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_fileIdx")).intValue());
	menuEdit.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_edit")).intValue());
	menuEdit.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_editIdx")).intValue());
	menuView.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_view")).intValue());
	menuView.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_viewIdx")).intValue());
	menuMode.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_mode")).intValue());
	menuMode.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_modeIdx")).intValue());
	menuTools.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_tools")).intValue());
	menuTools.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_toolsIdx")).intValue());
	menuMap.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_map")).intValue());
	menuMap.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_mapIdx")).intValue());
	menuWindow.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_window")).intValue());
	menuWindow.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_windowIdx")).intValue());
	// The help menu is handled last. Mnemonic keys follow the pattern graph.res.key_<menu>, with a
	// matching graph.res.key_<menu>Idx for the position of the underlined character.
	menuHelp.setMnemonic(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_help")).intValue());
	menuHelp.setDisplayedMnemonicIndex(((Integer)Graph.it().getResourceBundle().getObject("graph.res.key_helpIdx")).intValue());
	

    }

}
