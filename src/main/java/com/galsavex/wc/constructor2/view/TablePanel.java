/*
 * Panel that shows a MetaObjectTable in a scroll pane filling its centre; getTable hands out the
 * table so callers can fill and query it.
 */
package com.galsavex.wc.constructor2.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TablePanel extends JPanel {
    private JScrollPane scroll;
    private MetaObjectTable table;

    public TablePanel() {
        super();
        init();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        table = new MetaObjectTable();
        scroll = new JScrollPane(table);
        this.add(scroll, BorderLayout.CENTER);
    }

    public MetaObjectTable getTable() {
        return table;
    }
}
