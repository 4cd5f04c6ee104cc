/*
 * English texts for the graphics UI are kept as one static key/value table, which getContents
 * hands to the ListResourceBundle machinery. The rows are grouped by screen area with marker
 * comments: menus, actions with their _full descriptions, buttons, printing, option dialogs,
 * commands, fill and line styles, the report popup and its settings, and layer navigator and
 * bookmark texts. Code reads these texts only by key through the bundle.
 */
package com.galsavex.wc.graphic2.resource;

import java.util.ListResourceBundle;

/**
 * Base resource bundle holding the graphics UI texts. Because its name has no locale suffix,
 * locale-specific bundles such as Constants_en use it as their parent, and lookups that miss there
 * fall through to it.
 */
public class Constants extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this the first time a key is needed and caches the result, so later
	 * changes to the array are not guaranteed to show.
	 */
	public Object[][] getContents() {
		// Returns the static table itself rather than a new array, so every instance of this
		// bundle hands the same rows to the lookup.
		return contents;
	}

	/**
	 * Each row must be a {String key, value} pair with neither element null, or loading the bundle
	 * throws. Lookup uses the exact key string, so renaming a key makes every getString call still
	 * using the old name throw MissingResourceException. If a key occurs twice, the later row is
	 * the one returned. Leading and trailing spaces in values such as " from " or "Model: " are
	 * kept as written, because the text is joined to other text. Keys ending in _full or _descr
	 * hold the longer wording that goes with the key without the suffix.
	 */
	static final Object[][] contents = {

			//--- menu ---
			{"menu.file", "File"},

			{"menu.open", "Duplicate"},
			{"menu.close", "Exit"},
			{"menu.close_window", "Close Window"},
			{"menu.save", "Save"},
			{"menu.parameters", "Parameters"},

			{"menu.print_obj","Print Object..."},
			{"menu.print_page","Print Page..."},
			{"menu.choose_print_area","Choose Print Area..."},
			{"menu.page_layout","Print Setup..." },

			{"menu.edit","Edit"},
			{"menu.undo","Undo"},
                  	{"menu.redo","Redo"},
			{"menu.cut","Cut"},
			{"menu.copy","Copy"},
			{"menu.paste","Paste"},
			{"menu.delete","Delete"},
			{"menu.select_all","Select all"},
			{"menu.new_object","Finish Editing Object"},
			{"menu.ext_command","External Commands"},

			{"menu.view","View"},
			{"menu.mode","Mode"},
			{"menu.map","Map"},

			{"menu.help","Help"},
			{"menu.help_help","Help"},
			{"menu.help_about","About..."},
			{"menu.lnavigator","Layer Navigator..."},
			{"menu.legend","Legend"},
			{"menu.toolbar","Toolbar"},
			{"menu.options","Map \u0440references..."},
			{"menu.editing_obj_options", "Editing object \u0440references..."},
			{"menu.coord_catalog", "Coordinates Catalog..."},
			{"menu.tools", "Tools"},
			{"menu.semantics", "Semantics"},
			{"menu.general_param", "General Parameters..."},
			{"menu.bcolor", "Background Color"},
			{"menu.set_bookmark", "Set Bookmark"},
			{"menu.goto_bookmark", "Go to Bookmark"},
			{"menu.window", "Window"},

			{"menu.minimize_window", "Minimize all"},
			{"menu.restore_window", "Restore all"},
			{"menu.cascade_window", "Cascade"},
			{"menu.setLeftRight_windows", "Tile Vertically"},
			{"menu.setTopBottom_windows", "Tile Horizontally"},

			{"menu.close_full","Close Current Window"},
			{"menu.close_window_full","Close Current Window"},
			{"menu.options_full","Map Rreferences..."},
			{"menu.element_options_full","Element Preferences..."},
			{"menu.undo_full", "Undo Changes"},
			{"menu.redo_full", "Redo Changes"},
			{"menu.delete_full", "Delete Graphic Object"},
			{"menu.minimize_window_full","Minimize Current Window " },

			{"menu.add_layer", "Add Layer"},

			{"menu.show_main_props", "Properties..."},
			{"menu.show_main_props_full", "General Properties..."},

			//--- action ---

			//action pack
			{"actionpack.editcreate", "Edit/Create"},

			//-- словарь для таблиц ( TableModel )
			{"abris.title", "Abris"},
			//--- названия колонок в ТаблицеМодели
			  {"abris.column_name_1", "Point number"},
			  {"abris.column_name_2", "1st coordinate"},
			  {"abris.column_name_3", "2nd coordinate"},
			  {"abris.column_name_4", "3rd coordinate"},
			  {"abris.column_name_5", "4th coordinate"},
			{"abris.column_name_6", "Rhumbs"},
			{"abris.column_name_7", "Direction"},

			{"abris.ellipse", "Ellipse"},
			{"abris.image", "Image raster"},
			{"abris.linestring", "Line string"},
			{"abris.points", "Points"},
			{"abris.polygon", "Polygon"},
			{"abris.text", "Text"},

			{"abris.dir_n", "N"},
			{"abris.dir_ne", "N-E"},
			{"abris.dir_e", "E"},
			{"abris.dir_se", "S-E"},
			{"abris.dir_s", "S"},
			{"abris.dir_sw", "S-W"},
			{"abris.dir_w", "W"},
			{"abris.dir_nw", "N-W"},

			{"action.save_all", "Save all"},
			{"action.save_curr", "Save"},

			{"action.error", "Error"},

			{"action.refresh_all_layers", "Refresh all layers"},
			{"action.switch_legend", "Switch legend view"},

			{"action.exit", "Exit"},
			{"action.zoom_in", "Zoom in"},
			{"action.zoom_out", "Zoom out"},

			{"action.zoom_all", "Zoom all"},
			{"action.select_all", "Select all"},
			{"action.zoom_in_object", "Zoom in Object"},
			{"action.zoom_in_selection", "Zoom in Selection"},
			{"action.set_zoom", "Set Zoom"},

			{"action.select", "Rectangle"},
                  	{"action.select_area", "Area"},
			{"action.select_circle", "Circle"},

			{"action.select_dialog", "Dialog"},
			{"action.move_point_choice", "Move points"},
			{"action.move_cntr_choice", "Move contour"},
			{"action.move_obj_choice", "Move object"},

			{"action.deselect", "Deslelect All"},
			{"action.set_center", "Set center"},
			{"action.measure", "Range Measurement"},
			{"action.navigation", "Navigation mode"},

			{"action.prev_obj", "Show previous"},
			{"action.next_obj", "Show next"},

			{"action.draw_script", "Captions"},

			{"action.reset_buffer", "Clear edit buffer"},

			{"action.print_settings", "Print settings..."},

			{"action.semantic", "Show Object in Seamantics"},
			{"action.semantic_active", "Show Selected in Active Layer"},
            		{"action.semantic_all", "Show All Selected in Semantics"},

			{"action.attach", "Attach to Semantics"},

      		{"action.procedure", "Procedures..."},

			{"action.service_operations", "Service Operations"},

			//--- description ---

			{"action.save_full", "Save all"},
			{"action.save_curr", "Save"},

			{"action.refresh_all_layers_full", "Refresh all layers"},
			{"action.refresh_active_layer_full", "Refresh active layer"},

			{"action.select_full", "Graphic object selection mode"},
			{"action.set_center_full", "Set center"},
			{"action.measure_full", "Range measurement"},
			{"action.navigation_full", "Navigation mode"},

			{"action.draw_script_full", "Caption field selection"},

			{"action.reset_buffer_full", "Clear edit buffer"},

			{"action.print_settings_full", "Print settings..."},

			{"action.semantic_full", "View semantics"},

			{"action.attach_full", "Attach to current object"},

			{"action.procedure_full", "Execute procedure"},

			{"action.escape", "Cancel"},
			{"action.escape_full", "Cancel"},

			//---button
			{"button.ok","OK" },
			{"button.cancel","Cancel" },
			{"button.info","Help" },
			{"button.exit","Exit" },
			{"button.default","Default" },
			{"button.add","Add" },
			{"button.del","Delete" },
			{"button.up","Up" },
			{"button.down","Down" },
			{"button.attr","Atributes..." },
			{"button.yes","Yes" },
			{"button.no","No" },

			//--- Print ---

			//--- информация на странице
			{"print.border","Border" },
			{"print.scale_line","Scaling ruler" },
	      {"print.scale","Scale" },
	      {"print.fragment_coord","Fragment coordinates" },
	      {"print.title","Title" },
	      {"print.pages_numbers","Pages numbers" },
	      {"print.legend","Legend" },
	      {"print.points","Points" },
	      {"print.line_len","Show line lengths" },
	      {"print.model","Model: " },
	      {"print.layer","Layer: " },
	      {"print.object","Object: " },

	      //---strings for acdialog
	      {"cancel","Cancel" },
		  {"execute","Execute" },

		  //---option dialog
		  {"options.find_all", "Find in all layers"},
		  {"options.show_scale_ruler", "Show scale ruler"},
		  {"options.coord_sys_choice", "Choose coord system..."},
		  {"options.show_grid", "Show grid"},
                {"options.normalization", "Snap to Points Measure Mode"},

		  //--- pointCoordDialog
		  {"pointCoordDialog.coordinate", "Coordinate "},
		  {"pointCoordDialog.coment", "Setup new coordinates in meters"},

		  // --- Graphic ---
		  {"graphic.available", "Available fields"},
		  {"graphic.selected", "Selected fields"},
		  {"graphic.save", "Save changes?"},
		  {"graphic.yes", "Yes"},
		  {"graphic.no", "No"},
		  {"graphic.no_go_error", "No graphic object with:"},

		  //--- LayerNavigator PopMenu
		  {"lnavigator.popup.switch_on", "Turn on"},
		  {"lnavigator.popup.switch_off", "Turn off"},
		  {"lnavigator.popup.activate", "Make active"},
		  {"lnavigator.popup.properties", "Properties"},

		  //--- StatusBar Panel [pack]
		  {"status.from", " from "},

		  //--- Commands ---
		  {"command.adjacent", "Adjacent objects"},
		  {"command.adjacent_full", "Adjacent object list (graphId's)"},

		  {"command.cross", "Intersecting objects"},
		  {"command.cross_full", "Intersecting object list (graphId's)"},

		  {"command.external", "External objects"},
		  {"command.external_full", "External object list (graphId's)"},

		  {"command.square", "Area"},
		  {"command.square_full", "Object area "},

		  {"command.perimeter", "Perimeter"},
		  {"command.perimeter_full", "Object perimeter "},

		  {"command.inflate", "Inflate line"},
		  {"command.inflate_full", "Please refresh map"},

		  {"command.totalany", "Current number field sum"},
		  {"command.totalany_full", "Current number field sum"},
		  {"command.totalany_pre", "Select field for summing"},

		  {"command.movescale", "Moving and scaling object"},
		  {"command.movescale_full", "Please refresh map"},
		  {"command.movescale_pre", "Enter parameters"},
		  {"command.movescale.offset_x", "X-offset"},
		  {"command.movescale.offset_y", "Y-offset"},
		  {"command.movescale.scaling_x", "X-scaling"},
		  {"command.movescale.scaling_y", "Y-scaling"},
		  {"command.movescale.angle", "Angle, degrees"},
		  {"command.movescale.rotate_x", "Rotation point, X-coordinate"},
		  {"command.movescale.rotate_y", "Rotation point, Y-coordinate"},

		  //------------------------------------------------------------------------
		  //------------------------ DEFFERENCER -----------------------------------
		  //------------------------------------------------------------------------

		  {"deffer_dialog.border_title", "Angle"},
		  {"deffer_dialog.dialog_title", "Construction"},
		  {"deffer_dialog.nextbutton_text", "Next"},
		  {"deffer_dialog.closebutton_text", "Close"},
		  {"deffer_dialog.azimuth", "Azimuth"},
		  {"deffer_dialog.direction", "Direction"},
		  {"deffer_dialog.radians", "Radians"},
		  {"deffer_dialog.distance", "Distance"},
		  {"deffer_dialog.meter", "m"},

	      //------------------------------------------------------------------------
	      //---------------------------- HELP --------------------------------------
	      //------------------------------------------------------------------------

		  {"help.title", "Help"},
		  {"help.print_page", "Select area to print..."},


		  //--------------------

		  {"save.confirm", "Delete object?"},
		  {"save.title", "Delete"},
		  {"fill_manager.linestyle_0", "Empty"},
		  {"fill_manager.linestyle_1", "Solid Fill 1pt"},
		  {"fill_manager.linestyle_2", "Solid Fill 2pt"},
		  {"fill_manager.linestyle_3", "Solid Fill 3pt"},
		  {"fill_manager.linestyle_4", "Solid Fill 4pt"},
		  {"fill_manager.linestyle_5", "Solid Fill 5pt"},
		  {"fill_manager.linestyle_6", "Solid Fill 6pt"},
		  {"fill_manager.linestyle_7", "Solid Fill 7pt"},
		  {"fill_manager.linestyle_8", "Solid Fill 8pt"},
		  {"fill_manager.linestyle_9", "Solid Fill 9pt"},
		  {"fill_manager.linestyle_10", "Solid Fill 10pt"},
		  {"fill_manager.linestyle_11", "Dash"},
		  {"fill_manager.linestyle_12", "Dot"},
		  {"fill_manager.linestyle_13", "Dash-Dot"},
		  {"fill_manager.linestyle_14", "Dash-Dot-Dot"},

	      {"fill_manager.fillstyle_0", "Empty"},
          {"fill_manager.fillstyle_1", "Horizontal inclined shade /"},
          {"fill_manager.fillstyle_2", "Vertical inclined shade \\"},
	      {"fill_manager.fillstyle_3", "Horizontal shade"},
	      {"fill_manager.fillstyle_4", "Vertical shade"},
	      {"fill_manager.fillstyle_5", "Grid"},
	      {"fill_manager.fillstyle_6", "Inclined grid"},
	      {"fill_manager.fillstyle_7", "Fill"},
	      {"fill_manager.fillstyle_8", "Gradient fill"},

	   	  //TABBED
		  {"tabbed.general", "General"},
		  {"tabbed.general_tooltip", "General application settings"},
		  {"tabbed.captions", "Captions"},
		  {"tabbed.captions_tooltip", "Common settings for captions"},

	     //---REPORT
	     {"report.popup.view", "View"},
	     {"report.popup.color", "Color"},
	     {"report.popup.create", "New..."},
	     {"report.popup.create.reference", "Reference"},
	     {"report.popup.create.point", "Point"},
	     {"report.popup.create.line", "Line"},
	     {"report.popup.create.polygon", "Polygon"},
	     {"report.popup.create.script", "Script"},
	     {"report.popup.mode", "Mode..."},
	     {"report.popup.mode.select", "Select"},
	     {"report.popup.mode.move", "Navigate"},
	     {"report.popup.mode.refresh", "Refresh"},
	     {"report.popup.scale", "Scale"},
	     {"report.popup.position", "Position..."},
	     {"report.popup.position.init", "Init position"},
	     {"report.popup.procedure", "Procedures"},
	     {"report.popup.procedure.rebind", "re-bind texts"},
	     {"report.popup.view_settings", "Feature settings"},

	     {"report.popup.create.point_descr", "Create point"},
	     {"report.popup.create.reference_descr", "Create reference"},
	     {"report.popup.create.line_descr", "Create line"},
	     {"report.popup.create.polygon_descr", "Create polygon"},
	     {"report.popup.create.script_descr", "Create text"},
	     {"report.popup.mode.select_descr", "Objects selection mode"},
	     {"report.popup.mode.move_descr", "Navigation mode"},
	     {"report.popup.position.init_descr", "Init position"},
	     {"report.popup.procedure.rebind_descr", "Scripts binding"},
	     {"report.popup.view_settings_descr", "Show selected feature settings"},

	     {"report.popup.selection_tree", "Selection tree"},
	     {"report.popup.selection_tree_descr", "Show selection tree"},

	     {"report.popup.view_source", "Source"},
	     {"report.popup.view_source_descr", "Report source"},

	     {"report.popup.procedure.decimation", "Scripts decimation"},
	     {"report.popup.procedure.decimation_descr","Scripts decimation"},

	     {"report.popup.script_position", "Script position"},
	     {"report.popup.script_position_descr", "Set script position"},

	     {"report.popup.script_on", "On scripts"},
	     {"report.popup.script_on_descr", "On scripts"},

	     {"report.popup.script_off", "Off scripts"},
	     {"report.popup.script_off_descr", "Off scripts"},

	     {"report.popup.script_invert", "Invert scripts"},
	     {"report.popup.script_invert_descr", "Invert scripts"},

	     {"report.popup.mode.move_bookmark", "Move bookmark"},
	     {"report.popup.mode.move_bookmark_descr", "Move bookmark"},

	     {"report.position.right_up", "right-up "},
	     {"report.position.left_up", "left-up "},
	     {"report.position.right_down", "right-down "},
	     {"report.position.left_down", "left-down "},
	     {"report.position", "Position"},

	     {"report.reference.new", "New reference"},
	     {"report.script.new", "New script"},

	     {"report.title", "Title"},
	     {"report.point", "Point"},
		 {"report.fill", "Fill"},
	     {"report.border", "Border"},
	     {"report.point.type", "Point type"},
	     {"report.point.size", "Point size(mm)"},

		 {"report.go", "GraphicObject"},
		 {"report.go.line", "Border type"},
		 {"report.go.fill", "Fill type"},

		 {"report.line", "Line"},
		 {"report.line.distance", "Distance"},
		 {"report.line.distance.show", "Show distance"},
		 {"report.line.distance.accuracy", "Accuracy"},
		 {"report.line.type", "Line type"},
		 {"report.line.width", "Line width"},
		 {"report.line.spec", "Special symbols"},
		 {"report.line.spec_size","Size(mm)"},
		 {"report.line.spec_dist","Distance(mm)"},

		 {"report.symbol.type", "Symbol type"},
		 {"report.symbol.size", "Symbol size(mm)"},

		 {"report.text", "Text"},
		 {"report.font", "Font"},
		 {"report.border", "Border"},
		 {"report.border.draw", "Draw border"},
		 {"report.style.border_underline", "Border whith underline"},
		 {"report.style.border", "Border"},
		 {"report.style.underline", "Underline"},

		 {"report.prop", "Graphic component properties"},
		 {"report.prop.grid", "Grid"},
		 {"report.prop.grid.type", "Type"},
		 {"report.prop.prop", "Settings"},
		 {"report.prop.source", "Source"},
		 {"report.prop.source.name", "Title"},
		 {"report.prop.source.visible", "Visible"},
		 {"report.prop.source.act", "Act."},

		 {"report.prop.scale1", "by scale"},
		 {"report.prop.scale2", "rounding"},
		 {"report.prop.scale3", "default"},
		 {"report.prop.scale4", "set scale"},
		 {"report.prop.map_grid", "Map step (m)"},
		 {"report.prop.paper_grid", "Paper step (sm)"},
		 {"report.prop.show_grid", "Show grid"},

		 {"report.prop.zone", "filter zone coefficient: "},

		 {"report.source.set", "Data sets"},
		 {"report.source.example", "Example"},

		 {"report.source.point", "Draw points"},
		 {"report.source.point_script", "Draw point number"},

		 {"report.source.init", "Load default source?"},

		 {"report.source_type.object", "object"},
		 {"report.source_type.filter", "filter"},
		 {"report.source_type.zone", "zone"},
		 {"report.source_type.frame", "ABCD-frame"},
		 {"report.source_type.marker", "marker"},
		 {"report.source_type.clone", "clone"},

		 {"report.error.not_scale", "Wrong scale"},
		 {"report.error.not_zone", "Wrong zone coefficient"},
		 {"report.error.not_step", "Wrong grid step"},

		 {"report.grid.line_grid", "Line"},
		 {"report.grid.cross_grid", "Cross"},
		 {"report.selection.selected", "Selected"},
		 {"report.selection.all", "All"},

		 {"report.image.alpha", "Transparency"},
		 {"report.image.alpha_color", "Transtarent color"},
		 {"report.image.color", "Color"},
		 {"report.image.view_scale_type", "Generalization type"},
		 {"report.image.min_scale", "Show from"},
		 {"report.image.max_scale", "Show to"},
		 {"report.image.file_path", "Path to files"},
		 {"report.image.print_dpi", "Print resolution (dpi)"},
		 {"report.image.cache_image", "Use image cache"},

		 {"report.use_spec", "Use this settings"},
		 {"report.child_settings", "Childs objects settings"},
		 {"report.reset_spec", "Reset specific"},
		 {"report.reset_settings", "Reset settings"},
		 {"report.reset_spec_message", "This command reset \"Use this settings\" flags in all childs objects. Continue?"},
		 {"report.reset_settings_message", "This command set all childs settings in accordance whith this settings. Continue?"},

		 {"report.message.all_script", "This command move all scripts in active layer. Continue?"},
		 {"report.message.caution", "Caution!!!"},

         {"report.spec_layer", "Special objects"},

         {"report.bind.current", "for current"},
		 {"report.bind.selected", "for selected"},
		 {"report.bind.active_layer", "for active layer"},
		 {"report.bind.all", "for all"},

	     //-----------SYBMOL ENGINE

		 {"settings.object", "Object"},
		 {"settings.object.gen", "Generalization"},
		 {"settings.object.enable_symbol", "Enable symbol mode"},
		 {"settings.object.draw_script", "Draw object script"},

		 {"settings.text", "Text"},
		 {"settings.text.font", "Font:"},
		 {"settings.text.aligment", "Aligment"},
		 {"settings.text.resizable", "Resizable"},

		 {"settings.text.drawBorder", "Draw border"},
		 {"settings.text.drawUnderline", "Underline"},

		 {"settings.text.aligment.up", "Up"},
		 {"settings.text.aligment.center", "Center"},
		 {"settings.text.aligment.down", "Down"},

		 {"settings.layer", "Layer"},

		 {"settings.image", "Image"},
		 {"settings.image.auto_gen", "Auto"},
		 {"settings.image.all_gen", "None"},
		 {"settings.image.manual_gen", "Manual"},

		 {"settings", "Settings"},

	     {"settings.value", "Value"},

		 //--- pure strings and characters---
            {"angle", "Angle"},
            {"selection", "Selection"},
            {"param", "Parameter"},
            {"params", "Parameters"},
            {"empty", "< empty >" },
            {"draw_bookmark", "Show bookmarks"},
            {"draw_b_title", "Show bookmark script"},

            {"name", "Name"},

            //--- keys the Russian bundle has (layer navigator, bookmarks, map popup, settings) ---
            {"action.refresh_active_layer", "Refresh active layer"},
            {"action.refresh_layer", "Refresh layer"},
            {"action.repaint_screen", "Repaint screen"},
            {"attach_to_points", "Snap to points"},
            {"bookmark.set_name", "Enter the bookmark name"},
            {"bookmarks", "Bookmarks"},
            {"button.clone", "Clone"},
            {"button.load", "Load..."},
            {"button.move_bookmark", "Go to bookmark"},
            {"button.rename", "Rename"},
            {"can_edit_base_objects", "Delete objects from the base"},
            {"if_markers", "Legend:"},
            {"lnavigator.active_layer", "Active layer"},
            {"lnavigator.always", "Always"},
            {"lnavigator.at_once", "At once"},
            {"lnavigator.classifier", "Classifier"},
            {"lnavigator.color", "Color"},
            {"lnavigator.color1", "1st color"},
            {"lnavigator.color2", "2nd color"},
            {"lnavigator.draw_points", "Point type"},
            {"lnavigator.example", "Example:"},
            {"lnavigator.fill", "Fill"},
            {"lnavigator.find", "Find"},
            {"lnavigator.icon", "Icons"},
            {"lnavigator.in", "From:"},
            {"lnavigator.label", "Labels"},
            {"lnavigator.layers", "Layers"},
            {"lnavigator.loading", "Loading"},
            {"lnavigator.only_border", "Outline only"},
            {"lnavigator.painting", "Coloring"},
            {"lnavigator.point_number", "Point numbers"},
            {"lnavigator.points", "Points"},
            {"lnavigator.prefix", "Prefix"},
            {"lnavigator.properties", "Layer properties:"},
            {"lnavigator.script", "Caption"},
            {"lnavigator.show", "Show"},
            {"lnavigator.size", "Size"},
            {"lnavigator.title", "Name:"},
            {"lnavigator.to", "to:"},
            {"lnavigator.type", "Type"},
            {"lnavigator.view", "Display"},
            {"menu.new_object_full", "Finish editing the object"},
            {"message.add_layer_name", "<html>Enter the name of the new layer.<br>Put the prefix DECOR! or OBJECT!<br>before the name (for example: DECOR!Buildings).<html>"},
            {"message.caution", "Caution!!!"},
            {"message.file", "File"},
            {"message.layer_name", "Enter the name of the new layer!"},
            {"message.use_file", "Load the palette from a file?"},
            {"message.where_add", "Load the objects into the selected layer (Yes) or into a new one (No)?"},
            {"options.edit_by_doubleclick", "Edit by double click"},
            {"print_bookmark", "Print"},
            {"report.background_color", "Background color"},
            {"report.border.line", "Border"},
            {"report.color", "Color"},
            {"report.layer.clss_paint", "Coloring by classifier"},
            {"report.layer.draw_method", "Drawing method"},
            {"report.layer.view_scale", "Limit scale"},
            {"report.layer.view_scale_type", "Limit scale choice"},
            {"report.line.draw_type", "Drawing type"},
            {"report.line.min_point_dist", "Min. distance between points"},
            {"report.line.spec_orient", "Special symbol orientation"},
            {"report.line.spec_place", "Special symbols at the ends"},
            {"report.line.width1", "Inner line width (mm)"},
            {"report.line.width2", "Outer line width (mm)"},
            {"report.loaded", "Loaded"},
            {"report.message.different_styles", "The copied style does not suit this object. Continue?"},
            {"report.message.layer_script", "This operation changes all objects of the active layer. Continue?"},
            {"report.message.more_one_objects", "Several objects are selected; the style is copied for the active one only. Continue?"},
            {"report.point.numeration", "Continuous numbering"},
            {"report.point.numerationDir", "Numbering direction"},
            {"report.point.view_sel", "Show selection"},
            {"report.popup.copy_text", "Copy object caption"},
            {"report.popup.copy_text_descr", "Makes a copy of the object caption"},
            {"report.popup.create_buffer", "Strip along the axis"},
            {"report.popup.create_buffer_descr", "Makes an area object along the border of the selected object"},
            {"report.popup.create_ref", "Create callouts"},
            {"report.popup.create_ref_descr", "Creates callouts of various types"},
            {"report.popup.export_import", "Export objects"},
            {"report.popup.export_import_descr", "Export objects"},
            {"report.popup.jump_bookmark", "Go to bookmark"},
            {"report.popup.jump_bookmark_descr", "Go to bookmark"},
            {"report.popup.line_len", "Create line length captions"},
            {"report.popup.line_len_descr", "Makes separate captions in place of the line lengths"},
            {"report.popup.load_color", "Load palette"},
            {"report.popup.load_color_descr", "Loads the palette for coloring objects from a file"},
            {"report.popup.mode.copy_style", "Copy style"},
            {"report.popup.mode.copy_style_descr", "Copies the style of an object"},
            {"report.popup.mode.for_points", "For point numbers"},
            {"report.popup.mode.for_points_descr", "Apply the operations to point numbers"},
            {"report.popup.mode.for_script", "For captions"},
            {"report.popup.mode.for_script_descr", "Apply the operations to captions"},
            {"report.popup.mode.scale_in", "Zoom in"},
            {"report.popup.mode.scale_in_descr", "Zoom in the image"},
            {"report.popup.mode.scale_out", "Zoom out"},
            {"report.popup.mode.scale_out_descr", "Zoom out the image"},
            {"report.popup.move_text", "Move caption"},
            {"report.popup.move_text_descr", "Moves the caption to the given point"},
            {"report.popup.numeration", "Point autonumbering"},
            {"report.popup.numeration_descr", "Point autonumbering"},
            {"report.popup.object_painter", "Color objects"},
            {"report.popup.object_painter_descr", "Colors objects with any color"},
            {"report.popup.paint_objects", "Color objects"},
            {"report.popup.paint_objects_descr", "Colors the objects of the active layer"},
            {"report.popup.procedure.script_auto_place", "Auto placement"},
            {"report.popup.procedure.script_auto_place_descr", "Places the object captions automatically"},
            {"report.popup.save_color", "Save palette"},
            {"report.popup.save_color_descr", "Saves the palette of object coloring to a file"},
            {"report.popup.select_brightness", "Choose color brightness"},
            {"report.popup.select_brightness_descr", "Chooses the brightness of the colors used for coloring"},
            {"report.popup.unpaint_objects", "Cancel coloring"},
            {"report.popup.unpaint_objects_descr", "Cancels the coloring of the active layer objects"},
            {"report.popup.zoom_all", "Zoom to all"},
            {"report.popup.zoom_all_descr", "Whole map in the window"},
            {"report.position.auto", "Auto"},
            {"report.prop.source.viewIfEmpty", "View"},
            {"report.reference", "Callout"},
            {"report.reset_spec_s", "Default"},
            {"report.style.none", "Text only"},
            {"report.symbol.adv", "Custom symbol"},
            {"settings.area.draw_square", "Polygon area"},
            {"settings.layer.draw_method.draw", "Border only"},
            {"settings.layer.draw_method.fill", "Fill only"},
            {"settings.layer.draw_method.full", "Fill and border"},
            {"settings.line.draw_type.in", "Inward"},
            {"settings.line.draw_type.line", "Along the border"},
            {"settings.line.draw_type.out", "Outward"},
            {"settings.line.spec_orient.horient", "Vertical"},
            {"settings.line.spec_orient.lorient", "Along the line"},
            {"settings.line.spec_place.both_place", "Both"},
            {"settings.line.spec_place.end_place", "Last only"},
            {"settings.line.spec_place.none_place", "No end symbols"},
            {"settings.line.spec_place.start_place", "First only"},
            {"settings.object.fix_object_script", "Pin the caption"},
            {"settings.object.line_type_in_gppoints", "Line type of point objects"},
            {"settings.object.link_script_to_object", "Link the caption to the object"},
            {"settings.object.point_type_in_gppoints", "Point type of point objects"},
            {"settings.object.symbol_color", "Symbol color"},
            {"settings.object.zero_bound_scale", "Point object scale"},
            {"settings.point.numeration.contour", "In contour"},
            {"settings.point.numeration.custom", "None"},
            {"settings.point.numeration.layer", "In layer"},
            {"settings.point.numeration.map", "In map"},
            {"settings.point.numeration.object", "In object"},
            {"settings.point.numerationDir.ccw", "Counterclockwise"},
            {"settings.point.numerationDir.cw", "Clockwise"},
            {"settings.point.numerationDir.default", "Default"},
            {"settings.tab", "Settings"},
            {"settings.text.circle", "In a circle"},
            {"settings.text.diametr", "Circle diameter, mm."},
            {"settings.text.generalization", "Text generalization"},
            {"settings.text.haligment", "Horizontal"},
            {"settings.text.haligment.center", "Center"},
            {"settings.text.haligment.left", "Left"},
            {"settings.text.haligment.right", "Right"},
            {"settings.text.linear", "Along the line"},
            {"action.refresh_layer_full", "Refresh layer"},
            {"action.repaint_screen_full", "Repaint screen"},
            {"action.deselect_full", "Cancel selection"},
            {"action.next_obj_full", "Show next active object"},

            {"_", ""}
};

}
