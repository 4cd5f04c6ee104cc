/*
 * Panel that wraps a MetaTree built from the given root object in an auto-scrolling scroll pane
 * filling its centre. The constructor stores the root before calling init, which reads it, and
 * getTree gives callers the tree.
 */
package com.galsavex.wc.constructor2.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TreePanel extends JPanel {
    private JScrollPane scroll;
    private MetaTree tree;
    private Object rootObject;

    public TreePanel(Object rootObject) {
        super();
        this.rootObject = rootObject;
        init();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        tree = new MetaTree(rootObject);
        scroll = new JScrollPane(tree);
        scroll.setAutoscrolls(true);
        this.add(scroll, BorderLayout.CENTER);
    }

    public MetaTree getTree() {
        return tree;
    }
}
