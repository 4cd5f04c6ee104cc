/*
 * Handles the mouse for a pane that sits in a table cell. With between-cell movement on, drags on
 * the cell's edges become column-width and row-height changes on the parent table model; with it
 * off, drags move or resize the whole table. Each move or resize method limits or recomputes its
 * delta and returns the value it applied. sendEvent then fires "resize", "bounds" and "move"
 * property changes on the affected cells so their views follow. Events passed up are shifted by
 * the pane's and table's positions and re-dispatched to an ancestor.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class RTablePaneMouseListener extends RPaneMouseListener {
        public RTablePaneMouseListener(RPane pane) {
            super(pane);
        }
    
        protected void dispatchEventToParent(MouseEvent e) {

            // Adds the pane's location in the table and then the table's location in its parent.
            // Example: a click at (3,4) in a pane at (10,5), inside a table at (100,200), becomes
            // (113,209).
            e.translatePoint(getPane().getX(), getPane().getY());
            e.translatePoint(getPane().getParent().getX(), getPane().getParent().getY());

            // The event goes to the component three levels above the pane.
            getPane().getParent().getParent().getParent().dispatchEvent(e);
        }
    
        protected void sendEvent(double dx_left, double dy_top, double dx_right, double dy_bottom) {

            RTablePaneModel tpMdl = (RTablePaneModel) getModel();
            RTableModel tMdl = (RTableModel) tpMdl.getParent();

            // cell.x is the column and cell.y the row, matching the getCell(x, y) calls below.
            Point cell = tMdl.getCellIndex(tpMdl);

            // 1) resize me
            // 2) resize or move another
            if ((dx_left != 0) && (cell.x > 0)) { // left
                for (int y = 0; y < tMdl.getRowCount(); y++) {
                    tMdl.getCell(cell.x - 1, y).firePropertyChange("resize", null, null);
                    tMdl.getCell(cell.x, y).firePropertyChange("bounds", null, null);

                    // move all right
                    for (int x = cell.x + 1; x < tMdl.getColumnCount(); x++) {
                        tMdl.getCell(x, y).firePropertyChange("move", null, null);
                    }
                }
            } else if (dx_right != 0) { // move right

                for (int y = 0; y < tMdl.getRowCount(); y++) {
                    tMdl.getCell(cell.x, y).firePropertyChange("resize", null, null);

                    // move all right
                    for (int x = cell.x + 1; x < tMdl.getColumnCount(); x++) {
                        tMdl.getCell(x, y).firePropertyChange("move", null, null);
                    }
                }
            }

            // Same rules as the horizontal case with rows in place of columns: the row above
            // resizes, this row is re-bounded and every row below moves.
            if ((dy_top != 0) && (cell.y > 0)) { // top

                for (int x = 0; x < tMdl.getColumnCount(); x++) {
                    tMdl.getCell(x, cell.y - 1).firePropertyChange("resize", null, null);
                    tMdl.getCell(x, cell.y).firePropertyChange("bounds", null, null);
                    // below me
                    for (int y = cell.y + 1; y < tMdl.getRowCount(); y++) {
                        tMdl.getCell(x, y).firePropertyChange("move", null, null);
                    }
                }
            } else if (dy_bottom != 0) { // move bottom

                for (int x = 0; x < tMdl.getColumnCount(); x++) {
                    tMdl.getCell(x, cell.y).firePropertyChange("resize", null, null);
                    // below me
                    for (int y = cell.y + 1; y < tMdl.getRowCount(); y++) {
                        tMdl.getCell(x, y).firePropertyChange("move", null, null);
                    }
                }
            }

            // Moving the left edge of the first column or the top edge of the first row moves the
            // table's own origin, so the table itself gets a "bounds" event.
            if (((dx_left != 0) && (cell.x == 0)) || ((dy_top != 0) && (cell.y == 0))) {
                tMdl.firePropertyChange("bounds", null, null);
            }
        }

        protected double moveHorz(double dx, boolean canMoveBetweenCells) {

            RTablePaneModel tpMdl = (RTablePaneModel) getModel();
            RTableModel tMdl = (RTableModel) tpMdl.getParent();

            // In a between-cell move, the boundary between column x-1 and x shifts: the previous
            // column grows by dx and the current one is narrowed by the recomputed dx. That dx is
            // the width the table now reports for column x-1 minus setColumnWidth's return value.
            // In the first column nothing changes and dx is returned as given.
            if (canMoveBetweenCells) {
                Point cell = tMdl.getCellIndex(tpMdl);
                if (cell == null) {
                    throw new IllegalArgumentException("Cell is not in table");
                }

                if (cell.x > 0) {
                    double wnew =
                            tMdl.setColumnWidth(
                                    cell.x - 1, tMdl.getColumnWidth(cell.x - 1) + dx);
                    dx = tMdl.getColumnWidth(cell.x - 1) - wnew;
                    tMdl.setColumnWidth(cell.x, tMdl.getColumnWidth(cell.x) - dx);
                }
            } else {
                // Otherwise the whole table moves by dx as limited by canMoveX, and its views get
                // a "move" event.
                dx = tMdl.canMoveX(dx);
                tMdl.moveX(dx);
                tMdl.firePropertyChange("move", null, null);
            }
            return dx;
        }

        protected double moveVert(double dy, boolean canMoveBetweenCells) {

            RTablePaneModel tpMdl = (RTablePaneModel) getModel();
            RTableModel tMdl = (RTableModel) tpMdl.getParent();

            // Vertical mirror of moveHorz, using row heights instead of column widths.
            if (canMoveBetweenCells) {
                Point cell = tMdl.getCellIndex(tpMdl);
                if (cell == null) {
                    throw new IllegalArgumentException("Cell is not in table");
                }

                if (cell.y > 0) {
                    double hnew =
                            tMdl.setRowHeight(cell.y - 1, tMdl.getRowHeight(cell.y - 1) + dy);
                    dy = tMdl.getRowHeight(cell.y - 1) - hnew;
                    tMdl.setRowHeight(cell.y, tMdl.getRowHeight(cell.y) - dy);
                }
            } else {
                dy = tMdl.canMoveY(dy);
                tMdl.moveY(dy);
                tMdl.firePropertyChange("move", null, null);
                // Unlike moveHorz, a vertical table move is followed by a row-break recalculation.
                tMdl.recalculateRowBreaks();
            }
            return dy;
        }

        protected double resizeHorz(double dx, boolean canMoveBetweenCells) {

            RTablePaneModel tpMdl = (RTablePaneModel) getModel();
            RTableModel tMdl = (RTableModel) tpMdl.getParent();

            // A resize changes anything only when between-cell movement is off: then the cell's
            // column widens by dx as limited by canMoveWidth. With it on, dx is returned unchanged
            // and nothing else happens.
            if (!canMoveBetweenCells) {
                dx = tMdl.canMoveWidth(dx);

                Point cell = tMdl.getCellIndex(tpMdl);
                if (cell == null) {
                    throw new IllegalArgumentException("Cell is not in table");
                }

                tMdl.setColumnWidth(cell.x, tMdl.getColumnWidth(cell.x) + dx);
                tMdl.firePropertyChange("resize", null, null);
            }
            return dx;
        }

        protected double resizeVert(double dy, boolean canMoveBetweenCells) {

            RTablePaneModel tpMdl = (RTablePaneModel) getModel();
            RTableModel tMdl = (RTableModel) tpMdl.getParent();

            // As in resizeHorz but on the cell's row height, followed by a row-break
            // recalculation.
            if (!canMoveBetweenCells) {
                dy = tMdl.canMoveHeight(dy);

                Point cell = tMdl.getCellIndex(tpMdl);
                if (cell == null) {
                    throw new IllegalArgumentException("Cell is not in table");
                }

                tMdl.setRowHeight(cell.y, tMdl.getRowHeight(cell.y) + dy);
                tMdl.firePropertyChange("resize", null, null);
                tMdl.recalculateRowBreaks();
            }
            return dy;
        }
    }
