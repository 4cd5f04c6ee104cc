package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.model.MMap;

import javax.swing.JPanel;

public class GraphicPanel extends JPanel
{
	public WCInternalFrame myWCInternalFrame;

	public GraphicPanel(MMap map)
	{
	}
}
