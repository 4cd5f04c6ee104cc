/*
 * Registers a cell editor and renderer for each grid parameter in the shared ParamsViewConnector,
 * keyed by parameter name, so a parameter table can show and edit a grid's settings. The colour
 * and font editors take the owner dialog, and the boolean and number editors are given this grid's
 * own Parameter objects. crossSize views are added only for a CrossGrid, the grid class that
 * defines that parameter.
 */
package com.galsavex.wc.graphicmodel.grid;

import com.galsavex.wc.swing.component.CellView;
import com.galsavex.wc.swing.component.ParamsViewConnector;
import com.galsavex.wc.swing.component.table.editor.BooleanCellEditor;
import com.galsavex.wc.swing.component.table.editor.ColorCellEditor;
import com.galsavex.wc.swing.component.table.editor.FontCellEditor;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.ColorCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.FontCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.NumberCellRenderer;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class GridCellViewAdapter {

    public GridCellViewAdapter() {
    }

    public static void registerGridView(Grid grid, JDialog owner) {
        CellView cView = new CellView();
        cView.setCellEditor(new ColorCellEditor(owner));
        cView.setCellRenderer(new ColorCellRenderer(true));
        ParamsViewConnector.putView("gridColor", cView);

        cView = new CellView();
        cView.setCellEditor(new FontCellEditor(owner));
        cView.setCellRenderer(new FontCellRenderer());
        ParamsViewConnector.putView("coordsFont", cView);

        cView = new CellView();
        BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer();
        // The editor and the view share one BooleanCellRenderer instance, and the editor is handed
        // the grid's drawCoords parameter itself.
        BooleanCellEditor booleanCellEditor = new BooleanCellEditor(booleanCellRenderer);
        booleanCellEditor.p = grid.getParameter("drawCoords");
        cView.setCellEditor(booleanCellEditor);
        cView.setCellRenderer(booleanCellRenderer);
        ParamsViewConnector.putView("drawCoords", cView);

        if (grid instanceof CrossGrid) {

            cView = new CellView();
            JTextField field = new JTextField("");
            // A borderless text field serves as the editing component for crossSize.
            field.setBorder(new EmptyBorder(0, 0, 0, 0));
            NumberCellEditor e = new NumberCellEditor(field, 1);
            e.p = grid.getParameter("crossSize");

            cView.setCellEditor(e);
            cView.setCellRenderer(new NumberCellRenderer());
            ParamsViewConnector.putView("crossSize", cView);
        }
    }
}
