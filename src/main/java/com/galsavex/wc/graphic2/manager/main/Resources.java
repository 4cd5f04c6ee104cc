/*
 * Supplies the English labels, prompts and keyboard mnemonics for the graphic manager's menus,
 * dialogs and messages as a Java resource bundle. Callers ask a ResourceBundle for a key and get
 * back either a String label or, for the graph.res.key_* entries, an Integer. Each graph.res.key_X
 * entry holds a KeyEvent virtual-key code, and its graph.res.key_XIdx partner holds a character
 * index into the matching label. One static table is shared by every instance; getContents hands
 * it to ListResourceBundle, which turns it into its own key map.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * ListResourceBundle does all lookup, key enumeration and locale handling, and a subclass only has
 * to supply getContents. The class name has no locale suffix. If it is loaded through
 * ResourceBundle.getBundle under this name, it serves as the root bundle, the one used for any
 * locale without a more specific subclass. A key missing from the table then makes getString or
 * getObject throw MissingResourceException, because no parent bundle can supply it.
 */
public class Resources extends ListResourceBundle {
	/**
	 * ListResourceBundle reads this array on first lookup and builds its own key map. Later
	 * changes to the array do not affect an already loaded bundle.
	 */
	public Object[][] getContents() {
		// The same static array goes to every instance on every call, with no per-call copy.
		// ListResourceBundle reads each row as a pair: element 0 is cast to String as the key, and
		// element 1 is the value. A row with a non-String key would throw ClassCastException, and
		// a null key or value would throw NullPointerException, both while the bundle first loads
		// rather than at the failing lookup.
		return contents;
	}

	/**
	 * When a key appears more than once, the later entry wins. For example, graph.res.parameters
	 * resolves to "Parameters...". Integer entries must be read with getObject, because getString
	 * on them throws ClassCastException. The key_modeIdx value 2 matches the position of 'd' in
	 * "Mode" (M=0, o=1, d=2). Each other Idx value is 0, the first letter of its label.
	 */
	static final Object[][] contents = {
		//
		// LOCALIZED STRINGS
		//

		// GraphicView Menu
		{"graph.res.file", "File"},
		{"graph.res.clone_window", "Duplicate"},
		{"graph.res.exit", "Exit"},

		{"graph.res.view", "View"},

		{"graph.res.mode", "Mode"},

		{"graph.res.map", "Map"},

		{"graph.res.help", "Help"},
		{"graph.res.help_1", "Help"},
		{"graph.res.about", "About..."},

		{"graph.res.layer_navigator", "Layer Navigator..."},
		{"graph.res.legend",  "Legend"},

		{"graph.res.close_window", "Close Window"},
		{"graph.res.parameters", "Parameters"},

		{"graph.res.print_object", "Print Object..."},

		{"graph.res.print", "Print Page..."},
		{"graph.res.choose_print_area", "Choose Print Area..."},
		{"graph.res.print_setup", "Print Setup..."},

		{"graph.res.edit_object", "Edit"},
		{"graph.res.undo", "Undo"},
		{"graph.res.redo", "Redo"},
		{"graph.res.cut", "Cut"},
		{"graph.res.copy", "Copy"},
		{"graph.res.paste", "Paste"},
		{"graph.res.delete", "Delete"},

		{"graph.res.create_object", "Create Object"},

		{"graph.res.set_laf", "Set L&F"},

		{"graph.res.window", "Window"},
		{"graph.res.minimize_all", "Minimize all"},
		{"graph.res.restore_all", "Restore all"},

		{"graph.res.map_properties", "Map рreferences..."},
		{"graph.res.editing_object_properties", "Editing object рreferences..."},
		{"graph.res.coord_catalog", "Coordinates Catalog..."},

		{"graph.res.tools", "Tools"},

		{"graph.res.semantics", "Semantics"},

		{"graph.res.parameters", "Parameters..."},
		// GraphicView Bookmarks Submenu
		{"graph.res.background_color",  "Background Color"},
		{"graph.res.set_bookmark", "Set Bookmark"},
		{"graph.res.goto_bookmark", "Go to Bookmark"},
		{"graph.res.set_bookmark_1","1"},
		{"graph.res.goto_bookmark_1","1"},

		{"graph.res.set_bookmark_2","2"},
		{"graph.res.goto_bookmark_2","2"},

		{"graph.res.set_bookmark_3","3"},
		{"graph.res.goto_bookmark_3","3"},

		{"graph.res.set_bookmark_4","4"},
		{"graph.res.goto_bookmark_4","4"},

		{"graph.res.set_bookmark_5","5"},
		{"graph.res.goto_bookmark_5","5"},

		{"graph.res.set_bookmark_6","6"},
		{"graph.res.goto_bookmark_6","6"},

		{"graph.res.set_bookmark_7","7"},
		{"graph.res.goto_bookmark_7","7"},

		{"graph.res.set_bookmark_8","8"},
		{"graph.res.goto_bookmark_8","8"},

		{"graph.res.set_bookmark_9","9"},
		{"graph.res.goto_bookmark_9","9"},

		{"graph.res.cascade_windows","Cascade"},
		{"graph.res.horizontally_windows","Tile Horizontally"},
		{"graph.res.vertically_windows","Tile Vertically"},
		// Tools Submenu
		{"graph.res.general_info", "General Info"},
		{"graph.res.editor_buffer", "Editor Buffer"},

		{"graph.res.place_point", "Place Point"},
		{"graph.res.delete_point", "Delete Point"},
		{"graph.res.cut_point", "Cut Point"},

		{"graph.res.create_rectangle", "Make Rectangle"},
		{"graph.res.create_circle", "Make Circle"},
		{"graph.res.create_parallelogramm", "Make Parallelogramm"},

		{"graph.res.divide_line", "Divide Line"},
		{"graph.res.join_objects", "Join objects"},
		{"graph.res.split_object", "Split object"},
		{"graph.res.copy_branch",  "Copy branch"},

		{"graph.res.join_points", "Join points"},
		{"graph.res.replace_point", "Replace point"},

		{"graph.res.create_text", "Caption"},

		{"graph.res.object_name", "Object Name"},
		{"graph.res.do_cancel", "Cancel"},
		{"graph.res.complete",  "Complete"},
		{"graph.res.invert_branch", "Invert branch"},
		{"graph.res.insert_branch", "Insert branch"},

		{"graph.res.save_all", "Save all"},

		{"graph.res.object_info", "Object Info"},
		{"graph.res.new_objects_info", "New Objects Info"},
		{"graph.res.history", "History"},
		{"graph.res.debug", "Debug"},
		{"graph.res.add_layer", "Add Layer"},
		{"graph.res.properties_dialog", "Properties..."},
		{"graph.res.test", "Special test"},

		{"graph.res.toggle_insert",  "Toggle Insert"},

		{"graph.res.add_point",  "Add Point"},
		{"graph.res.add_line",  "Add Polyline"},
		{"graph.res.add_polygon",  "Add Polygon"},
		{"graph.res.create_raster",  "Raster Composer"},
		{"graph.res.finish_editing_object",  "Finish Editing Object"},
		{"graph.res.create_report",  "Create Report"},
		{"graph.res.coord_transform",  "Coords Transformation"},
		{"graph.res.additional_info",  "Show Additional Info"},
		{"graph.res.cancel_editing_object",  "Undo Editing Object"},
		{"graph.res.snapshot",  "Add Snapshot"},
		{"graph.res.save",  "Save"},
		{"graph.res.move_contour",  "Move contour"},
		{"graph.res.move_object",  "Move object"},
		{"graph.res.deselect", "Deslelect All"},
		{"graph.res.set_center", "Set center"},
		{"graph.res.meassurement",  "Range Measurement"},
		{"graph.res.navigation_mode", "Navigation mode"},
		{"graph.res.show_previous", "Show previous"},
		{"graph.res.show_next",  "Show next"},
		{"graph.res.print_settings",  "Print settings..."},
		{"graph.res.show_semantic",  "Show Object in Seamantics"},
		{"graph.res.show_active_layer_semantic",  "Show Selected in Active Layer"},
		{"graph.res.show_all_semantic",  "Show All Selected in Semantics"},
		{"graph.res.procedures",  "Procedures..."},
		{"graph.res.service_operations",  "Service Operations"},
		{"graph.res.cancel", "Cancel"},
		{"graph.res.OK", "OK"},

		{"graph.res.fast_point_creation", "Fast point creation"},

		{"graph.res.activate_choose_active_bank", "ChooseActiveBank"},
		{"graph.res.activate_active_objects_bank", "Activate active object's bank"},
		{"graph.res.refresh_all_layers", "Refresh all layers"},
		{"graph.res.refresh_layer", "Refresh layer"},
		{"graph.res.refresh_active_layer", "Refresh active layer"},
		{"graph.res.repaint", "Repaint"},
		{"graph.res.legend_view", "Switch legend view"},
		{"graph.res.scale_in", "Zoom in"},
		{"graph.res.scale_out", "Zoom out"},
		{"graph.res.scale_to_all", "Zoom all"},
		{"graph.res.select_all", "Select all"},
		{"graph.res.zoom_to_object", "Zoom in Object"},
		{"graph.res.zoom_to_selection", "Zoom in Selection"},

		{"graph.res.scale_in_key", "Scale in"},
		{"graph.res.scale_out_key", "Scale out"},

		{"graph.res.set_scale", "Set scale"},

		{"graph.res.select_mode", "Select"},
		{"graph.res.select_area", "Area"},
		{"graph.res.select_circle", "Circle"},
		{"graph.res.set_circle", "Set circle"},
		{"graph.res.move_points", "Move points"},

		{"graph.res.cancel", "Cancel"},

		{"graph.res.meters", "Meters"},
		{"graph.res.centimeters","Centimeters"},
		{"graph.res.millimeters","Millimeters"},
		{"graph.res.degrees","Degrees"},

		{"2109c6b9f8f1e6d0", "At once"},

		{"graph.res.find", "Find"},

		{"graph.res.fill", "Fill"},
		{"graph.res.title", "Title:"},
		{"graph.res.example", "Example:"},
		{"graph.res.classifier", "Classifier"},

		{"graph.res.show", "Show"},
		{"graph.res.color", "Color"},
		{"graph.res.first_color", "1st color"},
		{"graph.res.second_color", "2nd color"},
		{"graph.res.loading", "Loading"},
		{"graph.res.painting", "Painting"},
		{"graph.res.icon", "Icon"},
		{"graph.res.always", "Always"},
		{"graph.res.from", "From:"},
		{"graph.res.minutes", "Minutes"},
		{"graph.res.seconds", "Seconds"},

		{"graph.res.fit_all_in_window", "Fit all in window"},
		{"graph.res.border", "Border"},
		{"3b9d0cf70739c34e", "Scale"},
		{"6a6ce9bd8a9f8f60", "Fragment coordinates"},
		{"424ad354397682d", "Legend"},

		{"60a77d42b1ea4725", "Model: "},
		{"35a546f91701fb64", "Layer: "},
		{"183dced5624b0c04", "Object: "},

		{"graph.res.execute", "Execute"},
		{"graph.res.find_all", "Find in all layers"},
		{"graph.res.edit_by_doubleclick", "Edit by double click"},
		{"graph.res.show_scale_ruler", "Show scale ruler"},
		{"graph.res.choose_coord_sys", "Choose coord system..."},
		{"graph.res.stick_to_points", "Stick to Points"},
		{"graph.res.dynamic_measure", "Dynamic Measure"},

		{"graph.res.YES", "Yes"},
		{"graph.res.NO", "No"},

		{"graph.res.layers", "Layers"},
		{"graph.res.objects", "Objects"},
		{"graph.res.operations_with_points", "Operations with points"},
		{"graph.res.operations_with_contours", "Operations with contours"},
		{"graph.res.operations_with_objects", "Operations with objects"},
		{"graph.res.edit_operations", "Edit operations"},
		{"graph.res.print_screen", "Print screen"},
		{"graph.res.active_layer", "Active layer"},
		{"graph.res.labels", "Labels"},
		{"graph.res.to", "to:"},
		{"graph.res.turn_on", "Turn on"},
		{"graph.res.turn_off", "Turn off"},
		{"graph.res.make_active", "Make active"},
		{"graph.res.properties", "Properties"},
		{"graph.res.srazu", "At once"},
		{"graph.res.yes_to_all", "Yes to all"},
		{"graph.res.grid_parameters", "Grid parameters"},
		{"6cfa582c0bc12c43", "Yes"},
		{"4d3d7d560927365a", "No"},
		{"3e477fc79a582847", "Cancel"},
		{"graph.res.no_to_all", "Yes to all"},
		{"graph.res.no_to_all", "No to all"},
		{"graph.res.window", "Window"},
		{"2ca281116d6b9176", "Unsaved objects, in all:"},
		{"lnavigator.view", "View properties"},
		{"lnavigator.script", "Script"},
		{"graph.res.border_only", "Border only"},
		{"graph.res.point_numbers", "Points numbers"},
		{"graph.res.points", "Points"},
		{"graph.res.type", "Type"},
		{"graph.res.size", "Size"},
		{"graph.res.prefix", "Prefix"},
		{"graph.res.adjacent_objects", "Adjacent objects"},
		{"57562ac58a495a6d", "Adjacent object list (graphId's)"},
		{"graph.res.help", "Help"},
		{"graph.res.select_area_to_print", "Select area to print..."},
		{"4d5f7650f67dcea3", "Delete object?"},
		{"21b1563b756435f6", "Delete"},
		{"graph.res.general",  "General"},
		{"graph.res.general_application_settings",  "General application settings"},
		{"graph.res.grid", "Grid"},
		{"2f6ccdf5ccabc06c", "Unsaved objects found"},
		{"a68b01363e4048a", "Do you want to save them?"},
		{"graph.res.open_raster", "Open raster"},

		{ "graph.res.show_grid", "Grid"},
		{ "graph.res.draw_map_by_layers", "Draw map by layers"},
		{ "graph.res.antialiasing", "Antialiasing"},
		{ "graph.res.affix_raster", "Affix raster"},
		{ "graph.res.rotate", "Rotate"},
		{ "graph.res.scaling", "Scaling"},

		{"name", "Name"},
		{"_", ""},
		//
		// KEYS
		//

		// GraphView: F-key
		{"graph.res.key_file", new Integer(KeyEvent.VK_F)},
		{"graph.res.key_fileIdx", new Integer(0)},
		{"graph.res.key_edit", new Integer(KeyEvent.VK_E)},
		{"graph.res.key_editIdx", new Integer(0)},
		{"graph.res.key_view", new Integer(KeyEvent.VK_V)},
		{"graph.res.key_viewIdx", new Integer(0)},
		{"graph.res.key_mode", new Integer(KeyEvent.VK_D)},
		{"graph.res.key_modeIdx", new Integer(2)},
		{"graph.res.key_tools", new Integer(KeyEvent.VK_T)},
		{"graph.res.key_toolsIdx", new Integer(0)},
		{"graph.res.key_map", new Integer(KeyEvent.VK_M)},
		{"graph.res.key_mapIdx", new Integer(0)},
		{"graph.res.key_window", new Integer(KeyEvent.VK_W)},
		{"graph.res.key_windowIdx", new Integer(0)},
		{"graph.res.key_help", new Integer(KeyEvent.VK_H)},
		{"graph.res.key_helpIdx", new Integer(0)},

		{"graph.res.set_bookmark_10","10"},
		{"graph.res.goto_bookmark_10","10"},
		{"if_markers","Legend:"},

	};

}
