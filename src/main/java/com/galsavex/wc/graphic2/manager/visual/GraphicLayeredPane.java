/*
 * Stacks a GraphicPanel under a transparent JPanel inside a JLayeredPane that fills this panel.
 * Whenever the layered pane is resized, both panels are kept the same size as the layered pane.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class GraphicLayeredPane extends JPanel{

	private GraphicPanel graphicPanel;

	private JPanel activePanel;

	public GraphicLayeredPane(final GraphicPanel gPnl) {

		this.graphicPanel = gPnl;
		this.activePanel = new JPanel();
		

		this.setLayout(new BorderLayout());

		JLayeredPane layeredPane = new JLayeredPane();

		layeredPane.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e){
				graphicPanel.setBounds(e.getComponent().getBounds());
				activePanel.setBounds(e.getComponent().getBounds());
			}
		});

		// The layered pane has no size yet, so these bounds start at zero; the resize listener
		// supplies the real size.
		graphicPanel.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
		layeredPane.add(graphicPanel, JLayeredPane.DEFAULT_LAYER );

		activePanel.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
		activePanel.setOpaque(false);
		// Layer 2 is above DEFAULT_LAYER (0), so this panel lies on top of the graphic panel.
		layeredPane.add(activePanel, new Integer(2), 0);		

		this.add(layeredPane, BorderLayout.CENTER);
	}
}
