/*
 * Tiles every internal frame of the desktop pane from left to right. Up to three frames share one
 * full-height row; more frames are spread over three rows of equal height. Each frame is
 * un-maximized before it gets its bounds. change enables the action only while at least one frame
 * exists.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class LeftToRightWindowAction 
	extends GraphAbstractAction
{
	@Override
	public void change(GraphEvent e)
	{
		if (e.getSig("5b6266dced669479"))
		{
			if(Graph.it().getGen().desktopPane.getAllFrames().length > 0)
				this.setIsOn(true);
			else
				this.setIsOn(false);
		}
	}
	
	@Override
	public void action(ActionEvent e) 
	{			
		try
		{
			JInternalFrame dFrames[] = Graph.it().getGen().desktopPane.getAllFrames();
			
			if(dFrames.length > 3) 
			{
				// Frames per row in the first two rows is length/3 rounded half up. For example, 7
				// frames give 2.33+0.5, so 2; rows one and two hold 2 each, and the last row holds
				// the remaining 3 at a third of the width each.
				int numInRow1 = (int)(((float)dFrames.length/3.0)+0.5);
				int currentWidth = Graph.it().getGen().desktopPane.getWidth()/numInRow1;
				int currentHeight = Graph.it().getGen().desktopPane.getHeight()/3;
				
				for(int i=0; i<2; i++) 
				{
					for(int j=0; j<numInRow1; j++) 
					{
						dFrames[i*numInRow1+j].setMaximum(false);
						dFrames[i*numInRow1+j].setBounds(j*currentWidth, i*currentHeight, currentWidth, currentHeight);
					}
				}
				
				currentWidth = Graph.it().getGen().desktopPane.getWidth()/(dFrames.length-2*numInRow1);
				
				for(int j=0; j<dFrames.length-2*numInRow1; j++) 
				{
					dFrames[2*numInRow1+j].setMaximum(false);
					dFrames[2*numInRow1+j].setBounds(j*currentWidth, 2*currentHeight, currentWidth, currentHeight);
				}
			}
			else 
			{
				int currentWidth = Graph.it().getGen().desktopPane.getWidth()/dFrames.length;
				int currentHeight = Graph.it().getGen().desktopPane.getHeight();
				
				for(int j=0; j<dFrames.length; j++) 
				{
					dFrames[j].setMaximum(false);
					dFrames[j].setBounds(j*currentWidth, 0, currentWidth, currentHeight);
				}
			}
		}
		catch (Exception ex) 
		{
			Graph.it().errorMe(ex, "601e307fb815af49", null);
		}
	}
}
