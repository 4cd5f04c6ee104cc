/*
 * Runs a coordinate-transformation dialog in one of two modes chosen by Graph.it().is(...). With
 * is(true) it transforms the current graphic object, its selected contour or its selected point
 * through undoable calls; otherwise, with is(false), it transforms the selected objects, the
 * active layer, a picked set of layers or every layer of the map. Both modes build a
 * MoveObjectDialog, add a radio group for the target and do the work in the OK listener, which
 * reads a shift and either the first tab's transform or a six-number matrix from the formula tab.
 * The matrix and its inverse live in two fields shared by the listeners and worker threads.
 * change() switches the action on or off from editor events.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.visual.MoveObjectDialog;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Применение аффинных преобразований над координатами
 * 
 */

public class TransformCoordinatesAction extends GraphAbstractAction 
{
	/**
	 * Matrix applied by the latest OK press; written by the OK listeners and, in the layer-set
	 * path, by the worker thread once per layer.
	 */
	private AffineTransform affineTrans;
	/**
	 * Inverse of affineTrans, passed along with it to the undo functions; when createInverse fails
	 * it keeps its earlier value, which is null after the reset in the object-mode handler.
	 */
	private AffineTransform inverseTransform;

	@Override
	public void action(java.awt.event.ActionEvent e) 
	{
		if(Graph.it().is(true))
		{
			final GraphicPanel cPane=Graph.it().getCPane();
			// The object mode needs a current object; without one the action does nothing.
			if(cPane.getCurGraphObj()==null)
				return;
			final MoveObjectDialog dia = new MoveObjectDialog(cPane);
			final JRadioButton radioObject=new JRadioButton("объект");
			final JRadioButton radioContour=new JRadioButton("контур");
			final JRadioButton radioPoint=new JRadioButton("точка");
			JPanel panel=new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			dia.group=new ButtonGroup();
			dia.group.add(radioObject);
			dia.group.add(radioContour);
			dia.group.add(radioPoint);
		
			// Each radio listener moves the dialog's center fields and center coordinate to its
			// target: the object's bounding-box center, the selected contour's bounding-box
			// center, or the selected point itself. It also relabels the checkbox to match.
			radioObject.addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					Coordinate minCoo=cPane.getCurGraphObj().getBound().getCenter();
					dia.txtPointCenterX.setValue(minCoo.getX());
					dia.txtPointCenterY.setValue(minCoo.getY());
					dia.setCenterCoordinate(minCoo);
					dia.chkboxAroundObjectCenter.setText(dia.strWhat+"объекта");
				}

			});
			radioContour.addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					Coordinate center=cPane.getCurGraphObj().getGOState().getSelectedContour().getBound().getCenter();
					dia.txtPointCenterX.setValue(center.getX());
					dia.txtPointCenterY.setValue(center.getY());
					dia.setCenterCoordinate(center);
					dia.chkboxAroundObjectCenter.setText(dia.strWhat+"контура");
				}

			});
			radioPoint.addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					Coordinate v=cPane.getCurGraphObj().getGOState().getSelectedPoint();
					dia.txtPointCenterX.setValue(v.getX());
					dia.txtPointCenterY.setValue(v.getY());
					dia.setCenterCoordinate(v);
					dia.chkboxAroundObjectCenter.setText(dia.strWhat+"точки");
				}
			});

			// Selecting through the ButtonGroup changes the model but fires no ActionEvent, so the
			// object listener's work is repeated here by hand to fill the initial center.
			dia.group.setSelected(radioObject.getModel(), true);
			Coordinate v=cPane.getCurGraphObj().getBound().getCenter();
			dia.txtPointCenterX.setValue(v.getX());
			dia.txtPointCenterY.setValue(v.getY());
			dia.setCenterCoordinate(v);
			dia.chkboxAroundObjectCenter.setText(dia.strWhat+"объекта");
		
			panel.add(new JLabel("     "));
			panel.add(radioObject);
			panel.add(radioContour);
			panel.add(radioPoint);
			panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" Преобразовать "),
			    BorderFactory.createEmptyBorder(0,0,0,0))
			);
			// Index 0 puts the target chooser first in the dialog's main panel.
			dia.getMainPanel().add(panel,0);

			dia.getOKbutton().addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					// The selected tab decides where the shift comes from: the first tab's move
					// fields, or the formula tab's clone fields plus a matrix; any other tab
					// leaves dx and dy at 0.
					Component cmp=dia.tabbedPane.getSelectedComponent();
					double dx=0;
					double dy=0;
					affineTrans=null;
					inverseTransform=null;
					if(cmp.equals(dia.pnlFirstMainPanel)) 
					{
						dx=((Number)dia.txtInitialXtoMove.getValue()).doubleValue();
						dy=((Number)dia.txtInitialYtoMove.getValue()).doubleValue();
					}
					else if(cmp.equals(dia.pnlFormulaMainPanel)) 
					{
						dx=((Number)dia.txtInitialXtoMoveClone.getValue()).doubleValue();
						dy=((Number)dia.txtInitialYtoMoveClone.getValue()).doubleValue();
						
						// The flat array follows AffineTransform's order m00, m10, m01, m11, m02,
						// m12, so x' = X2*x + X3*y + X1 and y' = Y2*x + Y3*y + Y1. With X1=10,
						// Y1=0, X2=1, Y2=0, X3=0 and Y3=1, the point (2,3) goes to (12,3).
						double [] v=new double[6];
						v[4]=((Number)dia.txtFormulaX1.getValue()).doubleValue();
						v[5]=((Number)dia.txtFormulaY1.getValue()).doubleValue();
						v[0]=((Number)dia.txtFormulaX2.getValue()).doubleValue();
						v[1]=((Number)dia.txtFormulaY2.getValue()).doubleValue();
						v[2]=((Number)dia.txtFormulaX3.getValue()).doubleValue();
						v[3]=((Number)dia.txtFormulaY3.getValue()).doubleValue();
						affineTrans=new AffineTransform(v);
						// createInverse throws when the determinant m00*m11 - m01*m10 is zero; the
						// error is reported and inverseTransform stays null.
						try {inverseTransform=affineTrans.createInverse();}
						catch(Exception z) {Graph.it().errorMe(z,"70019381de4c7723",null);}
					}
					final GraphicObject curGrObj=cPane.getCurGraphObj();
					if(radioObject.isSelected())
					{
						// On the first tab the matrix is read only now, after the radio listeners
						// have set the center coordinate for the chosen target.
						if(cmp.equals(dia.pnlFirstMainPanel)) 
						{
							affineTrans=dia.getAffineTransformFromFirstTab();
							try {inverseTransform=affineTrans.createInverse();}
							catch(Exception z) {Graph.it().errorMe(z,"1818dbaf1efd6287",null);}
						}

						// With no shift, one undoable transform is enough; otherwise the shift and
						// the transform sit between blockStart and blockStop, so a single undo
						// step reverts both.
						if(dx==0 && dy==0)
							Graph.it().getGen().undoFuncs.affineTransformObject(curGrObj, affineTrans, inverseTransform);
						else
						{
							
							Graph.it().getGen().undoFuncs.blockStart(curGrObj);
							// The shift comes before the transform, and the bound is recalculated
							// in between so it is current when the transform is applied.
							Graph.it().getGen().undoFuncs.moveObject(curGrObj, new double[]{dx,dy});
							curGrObj.recalculateBound();
							Graph.it().getGen().undoFuncs.affineTransformObject(curGrObj, affineTrans, inverseTransform);
							curGrObj.getGOState().getAKUndoManager().blockStop("преобр. объект");
						}
					}
					else if(radioContour.isSelected())
					{
						if(cmp.equals(dia.pnlFirstMainPanel)) 
						{
							affineTrans=dia.getAffineTransformFromFirstTab();
							try {inverseTransform=affineTrans.createInverse();}
							catch(Exception z) {Graph.it().errorMe(z,"3c6e9011a610c469",null);}
						}

						if(dx==0 && dy==0)
							Graph.it().getGen().undoFuncs.affineTransformContour(curGrObj, curGrObj.getGOState().getSelectedContour(), affineTrans, inverseTransform);
						else
						{
							Graph.it().getGen().undoFuncs.blockStart(curGrObj);
							CoordinateFactory.newAdvancedCoordinate(curGrObj.getGOState().getSelectedContour().getBound().getMin());
							// The undo record for the contour shift is made before the next call
							// actually moves the contour.
							Graph.it().getGen().undoFuncs.toMoveBackContour(curGrObj, curGrObj.getGOState().getSelectedContour(), new double[]{dx,dy});
							curGrObj.getGOState().getSelectedContour().move(dx,dy);
							Graph.it().getGen().undoFuncs.affineTransformContour(curGrObj, curGrObj.getGOState().getSelectedContour(), affineTrans, inverseTransform);
							curGrObj.getGOState().getAKUndoManager().blockStop("преобр. объект");
						}
					}
					else
					{ 
						if(cmp.equals(dia.pnlFirstMainPanel)) 
						{
							affineTrans=dia.getAffineTransformFromFirstTab();
							try {inverseTransform=affineTrans.createInverse();}
							catch(Exception z) {Graph.it().errorMe(z,"2935fc6d267c5472",null);}
						}
						if(dx==0 && dy==0)
							Graph.it().getGen().undoFuncs.affineTransformPoint(curGrObj, curGrObj.getGOState().getSelectedPoint(), affineTrans, inverseTransform,new double []{dx,dy});
						else
						{
							Graph.it().getGen().undoFuncs.blockStart(curGrObj);
							// movePoint gets the point's current x and y together with the offset;
							// the same offset is passed to affineTransformPoint as well.
							Graph.it().getGen().undoFuncs.movePoint(curGrObj, curGrObj.getGOState().getSelectedContour(),
								curGrObj.getGOState().getSelectedPoint(),
							    new double []{curGrObj.getGOState().getSelectedPoint().getX(),curGrObj.getGOState().getSelectedPoint().getY()},
							    new double []{dx,dy});
							Graph.it().getGen().undoFuncs.affineTransformPoint(curGrObj, curGrObj.getGOState().getSelectedPoint(), affineTrans, inverseTransform,new double []{dx,dy});
							curGrObj.getGOState().getAKUndoManager().blockStop("преобр. объект");
						}
					}
					// Every target path ends here: the bound is refreshed, the dialog is closed
					// through its escape button, a property change naming the object's grandparent
					// is fired, and the panel is redrawn.
					curGrObj.recalculateBound();
					dia.getEscapeButton().doClick();
					Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",curGrObj.getParent().getParent(),curGrObj);
					cPane.draw(4);
				}
			
			});
		
			GraphicObject curGrObj=cPane.getCurGraphObj();
			// The contour and point targets are offered only when a contour or point is selected,
			// so their listeners never read a null selection.
			if(curGrObj.getGOState().getSelectedContour()==null)
				radioContour.setEnabled(false);

			if(curGrObj.getGOState().getSelectedPoint()==null)
				radioPoint.setEnabled(false);
			dia.pack();
			dia.setLocationRelativeTo(Graph.it().frame);
			dia.setVisible(true);
		}
		else if(Graph.it().is(false))
		{
			// Holds the layers picked in the chooser further down; the chooser only appends to it,
			// and the OK listener reads it for the layer-set target.
			final ArrayList layersToMove=new ArrayList();
			GraphicPanel cPane=Graph.it().getCPane();
			final MoveObjectDialog dia = new MoveObjectDialog(cPane);
			final JRadioButton radioBank=new JRadioButton("банк");
			final JRadioButton radioLayers=new JRadioButton("набор слоёв");
			final JRadioButton radioLayer=new JRadioButton("слой");
			final JRadioButton radioObjs=new JRadioButton("объекты");
			JPanel panel=new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			ButtonGroup group=new ButtonGroup();
			group.add(radioBank);
			group.add(radioLayers);
			group.add(radioLayer);
			group.add(radioObjs);
			
			panel.add(new JLabel("     "));
			panel.add(radioBank);
			panel.add(radioLayers);
			panel.add(radioLayer);
			panel.add(radioObjs);
			
			panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" Преобразовать "),
			    BorderFactory.createEmptyBorder(0,0,0,0))
			);			
			// Index 1 places the target chooser second in the dialog's main panel.
			dia.getMainPanel().add(panel,1);
			
			dia.getOKbutton().addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					Component cmp=dia.tabbedPane.getSelectedComponent();
					double dx=0;
					double dy=0;
					// Unlike the object mode, any tab other than the first is treated as the
					// formula tab.
					if(cmp.equals(dia.pnlFirstMainPanel)) 
					{
						dx=((Number)dia.txtInitialXtoMove.getValue()).doubleValue();
						dy=((Number)dia.txtInitialYtoMove.getValue()).doubleValue();
					}
					else
					{
						dx=((Number)dia.txtInitialXtoMoveClone.getValue()).doubleValue();
						dy=((Number)dia.txtInitialYtoMoveClone.getValue()).doubleValue();
						
						double [] v=new double[6];
						v[4]=((Number)dia.txtFormulaX1.getValue()).doubleValue();
						v[5]=((Number)dia.txtFormulaY1.getValue()).doubleValue();
						v[0]=((Number)dia.txtFormulaX2.getValue()).doubleValue();
						v[1]=((Number)dia.txtFormulaY2.getValue()).doubleValue();
						v[2]=((Number)dia.txtFormulaX3.getValue()).doubleValue();
						v[3]=((Number)dia.txtFormulaY3.getValue()).doubleValue();
						affineTrans=new AffineTransform(v);
						try {inverseTransform=affineTrans.createInverse();}
						catch(Exception z) {Graph.it().errorMe(z,"3145d436536643c2",null);}
					}
					if(cPane.getMMap().getSelectedObjects(true).size()==0 && cPane.getMMap().getActiveObject()==null)
						radioObjs.setEnabled(false);
					// The maximum starts at 0 and is set to each batch's object count before that
					// batch's loop runs.
					final JProgressBar pgbar=new JProgressBar(0,0);
					pgbar.setValue(0);
					pgbar.setStringPainted(true);
					// The progress dialog is modal to the transform dialog, so each
					// setVisible(true) below blocks the event thread until a worker thread hides
					// it; only then do the closing steps at the end of this listener run.
					final JDialog dl=new JDialog(dia,"Состояние операции",true);
					final JLabel counter=new JLabel("Сбор сведений...");
					dl.getContentPane().setLayout(new BorderLayout());
					dl.getContentPane().add(counter,BorderLayout.NORTH);
					dl.getContentPane().add(pgbar);
					dl.pack();
					// Made 50 pixels narrower than the transform dialog.
					dl.setSize(dia.getWidth()-50,dl.getHeight());
					dl.setLocationRelativeTo(dia);
							
					// The single-layer and selected-objects targets are handled here; the bank and
					// the layer set share the branch further down.
					if(!radioBank.isSelected() && !radioLayers.isSelected())
					{
						if(radioLayer.isSelected())
						{
							List layerObjects=null;
							try {layerObjects=cPane.getMMap().getGraphicObjects(null,false,false);}
							catch(Exception er){Graph.it().showError(er);}
							
							// If any layer object's graph id matches an entry in the
							// unsaved-object cache, the whole operation stops before the
							// confirmation question.
							List arrOfObj = NewObjKeeper.getObjectsInCache();
							for(Iterator obj=layerObjects.iterator();obj.hasNext();)
							{
								GraphicObject see = (GraphicObject)obj.next();
								for(Iterator objn=arrOfObj.iterator();objn.hasNext();)
								{
									GraphicObject is = (GraphicObject)objn.next();
									if(is.getGraphId() == see.getGraphId())
									{
										JOptionPane.showMessageDialog(Graph.it().frame,"Продолжение операции невозможно т.к. по меньшей мере \r\nодин объект из выбранных вами не сохранён","Внимание!",JOptionPane.ERROR_MESSAGE);
										return;
									}
								}
							}
							int opt=JOptionPane.showConfirmDialog(Graph.it().frame,"Вы уверены что хотите выполнить преобразование координат"+" для всего слоя? \nОперация будет необратима.","Внимание!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null);
							if(opt==JOptionPane.YES_OPTION)
							{
								// The layer's objects are fetched again after the user confirms.
								List objectsToMove=null;
								try {objectsToMove=cPane.getMMap().getGraphicObjects(null,false,false);}
								catch(Exception er){Graph.it().showError(er);}
								if(cmp.equals(dia.pnlFirstMainPanel)) 
								{
									// The center is set to the active layer's bounding-box center
									// before the first-tab matrix is read.
									dia.setCenterCoordinate(cPane.getMMap().getActiveLayer().getBound().getCenter());
									affineTrans=dia.getAffineTransformFromFirstTab();
									try {inverseTransform=affineTrans.createInverse();}
									catch(Exception z) {Graph.it().errorMe(z,"3efb0f70c9b988e9",null);}
								}
								// The last argument is false for a whole layer; only the
								// selected-objects path can pass true.
								final MoveThreadForCoordTransformation t= new MoveThreadForCoordTransformation(objectsToMove.iterator(),affineTrans,cPane.getMMap(),false);
								pgbar.setMaximum(objectsToMove.size());
								(new Thread()
								{
									// hasNext() is tested on this worker thread, but each step
									// runs through invokeAndWait, so steps execute on the event
									// thread and the next test waits for them. An exception is
									// reported and ends the loop, and the progress dialog is
									// hidden in every case, which releases the blocked setVisible
									// call.
									public void run()
									{
										int i=0;
										for(;t.hasNext();)
										{
											// The label shows the layer name and a count, for
											// example name:0, while the bar already shows 1 during
											// the first step.
											counter.setText(cPane.getMMap().getActiveLayer().getName()+':'+Integer.toString(i++));
											pgbar.setValue(i);
											try{javax.swing.SwingUtilities.invokeAndWait(t);}
											catch(Exception er){Graph.it().errorMe(er,"8e34aa1c1f421cc",null);break;}
										}
										dl.setVisible(false);
									}
								}).start();
								dl.setVisible(true);
							}
							else dia.getEscapeButton().doClick();
						}
						else if(radioObjs.isSelected())
						{
							List objectsSelected=cPane.getMMap().getSelectedObjects(true);
							List arrOfObj = NewObjKeeper.getObjectsInCache();
							for(Iterator obj=objectsSelected.iterator();obj.hasNext();)
							{
								GraphicObject see = (GraphicObject)obj.next();
								for(Iterator objn=arrOfObj.iterator();objn.hasNext();)
								{
									GraphicObject is = (GraphicObject)objn.next();
									if(is.getGraphId() == see.getGraphId())
									{
										JOptionPane.showMessageDialog(Graph.it().frame,"Продолжение операции невозможно т.к. по меньшей мере \r\nодин объект из выбранных вами не сохранён","Внимание!",JOptionPane.ERROR_MESSAGE);
										return;
									}
								}
							}
							// The irreversibility note is added only when the selection exceeds
							// maxUndoNumber: with a limit of 100, 150 objects get the note and 80
							// do not.
							List objectsToMove=cPane.getMMap().getSelectedObjects(true);
							String message="";
							if(objectsToMove.size()>Graph.it().getGen().maxUndoNumber)
								message=" \nОперация будет необратима.";
							int opt=JOptionPane.showConfirmDialog(Graph.it().frame,"Вы уверены что хотите выполнить преобразование координат"+" для "+objectsToMove.size()+" объектов?"+message,"Внимание!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null);
							if(opt==JOptionPane.YES_OPTION)
							{
								if(cmp.equals(dia.pnlFirstMainPanel)) 
								{
									// The selected objects' bounds are merged starting from the
									// first; the center of the merged box becomes the center
									// coordinate, and with one object the loop is skipped.
									BoundRect br=((GraphicObject) objectsToMove.get(0)).getBound();
									for(int i=1;i<objectsToMove.size();i++)
										br.add(((GraphicObject) objectsToMove.get(i)).getBound());
									dia.setCenterCoordinate(br.getCenter());
									affineTrans=dia.getAffineTransformFromFirstTab();
									try {inverseTransform=affineTrans.createInverse();}
									catch(Exception z) {Graph.it().errorMe(z,"57dd5f4bbabf70ab",null);}
								}
								// Passes true only when no irreversibility note was added, that
								// is, when the count is within maxUndoNumber.
								final MoveThreadForCoordTransformation t= new MoveThreadForCoordTransformation(objectsToMove.iterator(),affineTrans,cPane.getMMap(),message.length()==0);
								pgbar.setMaximum(objectsToMove.size());
								(new Thread()
								{
									public void run()
									{
										int i=0;
										// Same hand-off to the event thread as in the layer path,
										// but here the bar is set before the counter grows, so the
										// first step shows 0.
										for(;t.hasNext();)
										{
											pgbar.setValue(i);
											counter.setText(Integer.toString(i++));
											try{javax.swing.SwingUtilities.invokeAndWait(t);}
											catch(Exception er){Graph.it().errorMe(er,"4b859c4d41791c19",null); break;}
										}
										dl.setVisible(false);
									}
								}).start();
								dl.setVisible(true);
							}
							else dia.getEscapeButton().doClick();
							
						}
					}
					else
					{
						// For the bank every layer of the map is checked, and for the layer set
						// only the picked layers; an unsaved object whose parent is one of these
						// layers aborts the operation.
						List checkLayers;
						if(radioBank.isSelected())
							checkLayers=cPane.getMMap().getLayers();
						else checkLayers=layersToMove;
						List arrOfObj = NewObjKeeper.getObjectsInCache();
						for(Iterator obj=checkLayers.iterator();obj.hasNext();)
						{
							ClientLayerValue lay = (ClientLayerValue)obj.next();
							for(Iterator objn=arrOfObj.iterator();objn.hasNext();)
							{
								GraphicObject is = (GraphicObject)objn.next();
								if(is.getParent()==lay)
								{
									JOptionPane.showMessageDialog(Graph.it().frame,"Продолжение операции невозможно т.к. по меньшей мере \r\nодин объект из выбранных вами не сохранён","Внимание!",JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
						int opt=JOptionPane.showConfirmDialog(Graph.it().frame,"Вы уверены что хотите выполнить преобразование координат"+" для банка/слоёв? \nОперация будет необратима.","Внимание!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null);
						if(opt==JOptionPane.YES_OPTION)
						{
							(new Thread()
							{
								public void run()
								{
									List layers;
									if(radioBank.isSelected())
										layers=cPane.getMMap().getLayers();
									else layers=layersToMove;
									for(Iterator layit=layers.iterator();layit.hasNext();)
									{
										ClientLayerValue lay=(ClientLayerValue)layit.next();
										List layerObjects=null;
										try {layerObjects=lay.getGraphicObjects(null,false);}
										catch(Exception er){Graph.it().showError(er);}
										// On the first tab each layer gets its own center and so
										// its own matrix, written into the shared fields; on the
										// formula tab one matrix serves all layers.
										if(cmp.equals(dia.pnlFirstMainPanel)) 
										{
											dia.setCenterCoordinate(lay.getBound().getCenter());
											affineTrans=dia.getAffineTransformFromFirstTab();
											try {inverseTransform=affineTrans.createInverse();}
											catch(Exception z) {Graph.it().errorMe(z,"55814e624403c404",null);}
										}
										// Each layer gets its own stepper, and the bar's maximum
										// is reset to that layer's object count, so progress
										// restarts for every layer.
										MoveThreadForCoordTransformation t= new MoveThreadForCoordTransformation(layerObjects.iterator(),affineTrans,cPane.getMMap(),false);
										int i=0;
										pgbar.setMaximum(layerObjects.size());
										for(;t.hasNext();)
										{
											counter.setText(lay.getName()+':'+Integer.toString(i++));
											pgbar.setValue(i);
											try{javax.swing.SwingUtilities.invokeAndWait(t);}
											catch(Exception er){Graph.it().errorMe(er,"7e3326060dd68767",null);break;}
										}
									}
									// Hidden only after the last layer, which ends the modal wait
									// on the event thread.
									dl.setVisible(false);
								}
							}).start();
							dl.setVisible(true);
						}
						else dia.getEscapeButton().doClick();
					}
					
					// Reached once the progress dialog has closed or the question was declined; it
					// closes the dialog, fires a map-level property change and repaints.
					dia.getEscapeButton().doClick();
					Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",cPane.getMMap(),null);
					cPane.draw(0);
				}
				
			});
			
			// The objects target needs either a selection or an active object.
			if(cPane.getMMap().getSelectedObjects(false).size()==0 && cPane.getMMap().getActiveObject()==null)
				radioObjs.setEnabled(false);
			// A read-only active layer rules out both the objects target and the single-layer
			// target, and their labels are marked to show the missing rights.
			if(!cPane.getMMap().getActiveLayer().canEdit())
			{
				radioObjs.setEnabled(false);
				radioObjs.setText(radioObjs.getText()+" (нет прав)");
				radioLayer.setEnabled(false);
				radioLayer.setText(radioLayer.getText()+" (нет прав)");
			}
			// k counts read-only layers. If every layer is read-only, the layer set and OK are
			// disabled; if any is, the bank is disabled. With 3 layers of which 1 is read-only,
			// k=1, so the bank is off and the layer set stays available.
			int k=0;
			for(Iterator lay = cPane.getMMap().getLayers().iterator();lay.hasNext();)
				if(!(((ClientLayerValue)lay.next()).canEdit()))
					k++;
		
			if(k==cPane.getMMap().getLayers().size()){radioLayers.setEnabled(false);radioLayers.setText(radioLayers.getText()+" (нет прав)");dia.getOKbutton().setEnabled(false);}
			if(k>0){radioBank.setEnabled(false);radioBank.setText(radioBank.getText()+" (нет прав)");}
			// The default prefers objects, then the layer set, then the single layer, then the
			// bank; with none enabled, OK is disabled.
			JRadioButton defaultChoice=null;
			if(radioObjs.isEnabled()) defaultChoice=radioObjs;
			else if(radioLayers.isEnabled()) defaultChoice=radioLayers;
			else if(radioLayer.isEnabled()) defaultChoice=radioLayer;
			else if(radioBank.isEnabled()) defaultChoice=radioBank;
			if(defaultChoice==null) dia.getOKbutton().setEnabled(false);
			else group.setSelected(defaultChoice.getModel(), true);
			// When the layer set is the only enabled choice, it is taken out of the group to clear
			// its selection and then put back, leaving nothing selected so the user must click it,
			// which opens the chooser.
			if(radioLayers.isSelected() && !radioBank.isEnabled() && !radioLayer.isEnabled() && !radioObjs.isEnabled())
			{
				group.remove(radioLayers);
				radioLayers.setSelected(false);
				group.add(radioLayers);
			}
		
			if(radioLayers.isEnabled())
				radioLayers.addActionListener(new ActionListener()
			{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							final JDialog layersDia=new JDialog(dia,true);
							// The window's close button is ignored; the chooser closes only
							// through Apply or Cancel.
							layersDia.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
							layersDia.setTitle("Выбор слоёв");
							new JPanel();
							// Only editable layers are listed.
							Vector permittedLayers=new Vector();
							for(Iterator layit=cPane.getMMap().getLayers().iterator();layit.hasNext();)
							{
								ClientLayerValue layer;
								if((layer=((ClientLayerValue)layit.next())).canEdit())
								    permittedLayers.add(layer);
							}
							final JList listBannedLayers = new JList(permittedLayers);
							
							JScrollPane jsp=new JScrollPane(listBannedLayers);
							layersDia.getContentPane().setLayout(new BorderLayout());
							layersDia.getContentPane().add(jsp,BorderLayout.NORTH);
							
							JPanel p=new JPanel(new FlowLayout(FlowLayout.RIGHT));
							final JButton vyvest=new JButton(" Выбрать все ");
							final JButton apply=new JButton("Преобразовать");
							final JButton cancel2=new JButton("    Отмена   ");
							vyvest.addActionListener(new ActionListener()
							{
								public void actionPerformed(java.awt.event.ActionEvent e)
								{
									// Selects every listed row, from index 0 to the last.
									listBannedLayers.setSelectionInterval(0,permittedLayers.size()-1);
								}

							});
							apply.addActionListener(new ActionListener()
							{
								public void actionPerformed(java.awt.event.ActionEvent e)
								{
									// запомним слои и нажмём ОК
									layersDia.dispose();
									// The picked layers are appended to layersToMove, then OK is
									// clicked in code so the layer-set branch of the OK listener
									// runs with them.
									layersToMove.addAll(Arrays.asList(listBannedLayers.getSelectedValues()));
									dia.getOKbutton().doClick();
								}
		
							});
							cancel2.addActionListener(new ActionListener()
							{
								public void actionPerformed(java.awt.event.ActionEvent e)
								{
									layersDia.dispose();
								}
		
							});
							p.add(vyvest);
							p.add(apply);
							p.add(cancel2);
							layersDia.getContentPane().add(p,BorderLayout.SOUTH);
							layersDia.pack();
							layersDia.setLocationRelativeTo(dia);
							layersDia.setVisible(true);
						}
			});
			// If any unsaved object is in the cache, only a warning is shown and the transform
			// dialog never opens.
			List arrOfObj = NewObjKeeper.getObjectsInCache();
			if(arrOfObj.size()>0)
			{
				JOptionPane.showMessageDialog(Graph.it().frame,"Имеются несохранённые объекты. Операция\r\n не может быть выполнена.","Внимание!",JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				dia.pack();
				dia.setLocationRelativeTo(Graph.it().frame);
				dia.setVisible(true);
			}
		}
	}

	/**
	 * Enables the action from editor events. The object mode needs a current object, editing mode
	 * 377 or 378, an editable active layer and permission to create in the current CRS. The map
	 * mode needs the event's old value to be the panel's map and an active object to exist, with
	 * the same layer and CRS conditions.
	 */
	@Override
	public void change(GraphEvent evt)
	{
		if(evt.getSig("664fa633a73e98b8") && Graph.it().is(true))
		{
			setIsOn(Graph.it().is(true) && Graph.it().getCPane().getCurGraphObj()!=null && 
				(Graph.it().getCPane().getEditingMode()==377 || Graph.it().getCPane().getEditingMode()==378) &&
				Graph.it().getCPane().getMMap().getActiveLayer().canEdit() && Graph.it().getCPane().getMMap().canCreateInCurrentCRS());
		}
		else if((evt.getSig("67fd15e994f49883") || evt.getSig("25d203f1360c34e3") || evt.getId()=="7c67e291da1ba09") && Graph.it().is(false) && !Graph.it().is(true))
		{
			setIsOn(Graph.it().is(false) && evt.getOld()==Graph.it().getCPane().getMMap() && 
				Graph.it().getCPane().getMMap().getActiveObject()!=null && !Graph.it().is(true) &&
				Graph.it().getCPane().getMMap().getActiveLayer().canEdit() && Graph.it().getCPane().getMMap().canCreateInCurrentCRS());
		}
	}
}
