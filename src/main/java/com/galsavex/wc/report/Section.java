/*
 * Swing view of a report section model. It keeps a layered pane of child pane views in step with
 * the model's element list, and it can paint a dashed grid. The constructor subscribes to the
 * model's "sch", view-scale, "bounds", "eadded", "eremoved" and "pfa" properties. propertyChange
 * then resizes the view, reconciles child views with model elements, or redraws outlines for
 * pending panes. The inner mouse listener handles rubber-band selection and the placement of panes
 * waiting in the selection manager's addition list. releaseLinks removes these subscriptions and
 * sets the model and logger to null.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ImagePaneModel;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.RectangleModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.SubReportModel;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.swing.BasicStrokeBorder;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Swing представление секции.<br>
 * 
 */
@SuppressWarnings("serial")
public class Section extends JPanel implements PropertyChangeListener {

	/**
	 * The model this view mirrors; it is set in the constructor and cleared by releaseLinks.
	 */
	private SectionModel model;
	private Logger log = Log.getLogger();
	private JLayeredPane layeredPane = new JLayeredPane();

	/**
	 * Set to one above the PaneLayer style's IntegerMaximum constraint, so the rubber-band
	 * rectangle and insertion outlines are placed in a JLayeredPane layer above every element
	 * pane.
	 */
	private static final Integer SELECT_LAYER = new Integer(((Integer)Style.PaneLayer.getConstraint(Style.Constraint.IntegerMaximum)).intValue()+1);

	/**
	 * Kept as a field because the key listener and the "pfa" branch of propertyChange call its
	 * insertion and outline methods.
	 */
	private SectionMouseListener sectionMouseListener;

	/** Создание представления секции.<br>
	 * @param model модель секции
	 */
	public Section(SectionModel model ) {
		// super.setLayout is called directly because this class overrides setLayout as a no-op.
		// The layered pane fills the whole panel through BorderLayout.CENTER.
		super.setLayout( new BorderLayout() );
		add(layeredPane, BorderLayout.CENTER);
		this.model = model;
		model.addPropertyChangeListener("sch", this);
		model.addPropertyChangeListener(Style.ReportViewScale.getName(), this);

		model.addPropertyChangeListener("eadded", this);
		model.addPropertyChangeListener("eremoved", this);
		model.addPropertyChangeListener("bounds", this);
			model.addPropertyChangeListener("pfa", this);
			setBackground(Color.white);
		// A synthetic "sch" event sets the initial preferred size from the model's size and scale.
		// It is also passed on through fireDownPropertyChange.
		propertyChange(new PropertyChangeEvent(this, "sch", null, null));

		// One view is created for each existing element, in model order. addElement puts each view
		// in the layer named by the element's PaneLayer style.
		for (int i=0; i<model.getElementCount(); i++) addElement(model.getElement(i));

			sectionMouseListener = new SectionMouseListener();
		addMouseListener(sectionMouseListener);
		addMouseMotionListener(sectionMouseListener);
			// Enter places the pending panes at the mouse anchor, or inside the dragged rectangle.
			// Escape empties the pending list and removes its outlines. Both keys do nothing when
			// no panes are pending.
			addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent evt) {
					switch (evt.getKeyCode()) {
						case KeyEvent.VK_ENTER:
							if ( getModel().getPaneSelectionManager().getPanesForAdditionCount()>0 ) {
								sectionMouseListener.insertPanes();
							}
							break;
						case KeyEvent.VK_ESCAPE:
							if ( getModel().getPaneSelectionManager().getPanesForAdditionCount()>0 ) {
								getModel().getPaneSelectionManager().clearPanesForAddition();
								sectionMouseListener.clearBordersForAddition();
							}
							break;
					}
				}
			});
			// При получении фокуса секцией, сбрасываем выделение всех панелей
		addFocusListener( new FocusListener(){
			public void focusGained(FocusEvent evt) {
				// Игнорируем события смены временного фокуса
				if ( evt.isTemporary() ) return;
					// Если фокус пришёл не из корневой панели, сбрасываем выделение всех панелей
				if ( !(evt.getOppositeComponent() instanceof JRootPane) ) {
					getModel().getPaneSelectionManager().clearSelected();
						// у компонента, с которого перешёл фокус, сбрасываем режим редактирования
					if ( evt.getOppositeComponent() instanceof RPane ) ((RPane)evt.getOppositeComponent()).getBaseModel().setEditMode(false);

						// устанавливаем текущим элементом редактирования эту секцию
					ReportApplet.getInstance().getEditActions().setElement(getModel());
				}
			}
			public void focusLost(FocusEvent evt) {}
		} );
	}

	/** Освобождение связей.<br> */
	public void releaseLinks() {
		log.log(Level.FINER, "ENTRY");

		model.removePropertyChangeListener("sch", this);
		model.removePropertyChangeListener(Style.ReportViewScale.getName(), this);
		model.removePropertyChangeListener("eadded", this);
		model.removePropertyChangeListener("eremoved", this);
		model.removePropertyChangeListener("bounds", this);
		model.removePropertyChangeListener("pfa", this);
		// propertyChange, setPreferredSize and the mouse handlers all read model, so they should
		// not run after this point.
		model = null;

		// Every component still in the layered pane is cast to RPane and has its links released.
		for (int i=0; i<layeredPane.getComponentCount(); i++) ((RPane)layeredPane.getComponent(i)).releaseLinks();

		log.log(Level.FINER, "RETURN");
		log = null;
	}

	// Добавление дочернего представления.
	private RPane addElement(Element el) {
		// The view class is chosen by the element's model type. Any exception is logged and not
		// passed on, including the IllegalArgumentException for an unmatched type. When creation
		// fails before the view exists, null is returned and nothing is added.
		RPane comp = null;
		try {
			     if ( el instanceof BookmarkPaneModel )	comp = new BookmarkPane( (BookmarkPaneModel)el );
			else if ( el instanceof TextPaneModel )			comp = new RTextPane( (TextPaneModel)el );
			else if ( el instanceof GraphicPaneModel )	comp = new RGraphicPane( (GraphicPaneModel)el );
			else if ( el instanceof SubReportModel )		comp = new SubReport( (SubReportModel)el );
			else if ( el instanceof PageBreakModel )			comp = new PageBreak( (PageBreakModel)el );
			else if ( el instanceof RectangleModel )		comp = new RRectangle( (RectangleModel)el );
			else if ( el instanceof ImagePaneModel )	comp = new ImagePane( (ImagePaneModel)el );
			else if ( el instanceof RTableModel ) {
				( (RTableModel)el ).recalculateRowBreaks();	// Перерассчитываем разрывы таблицы перед созданием представления
				comp = new RTable( (RTableModel)el );
			} else throw new IllegalArgumentException("el instanceof "+el.getClass());
				// Устанавливаем слой
			layeredPane.add( comp, el.getStyle(Style.PaneLayer) );
		} catch ( Exception e ) {
			log.log(Level.SEVERE, "Can't create pane", e);
		}
		return comp;
	}

	/**
	 * A no-op, so the JPanel constructor's setLayout call, and any later call, cannot replace the
	 * BorderLayout installed through super.setLayout.
	 */
	public void setLayout(LayoutManager mgr)		{/* заблокировано, для блокировки вызова из конструктора в Container*/}

	protected void paintComponent( Graphics g ) {
	    super.paintComponent( g );
	    ReportApplet ra = ReportApplet.getInstance();
			// Рисуем сетку если нужно
	    if ( ra.options.gridVisible && !getModel().getStyle(Style.DrawMode).equals(Style.DrawModeList.Print) ) {
	    	// scale is the view zoom times the screen DPI factor, that is, pixels per model unit.
	    	// The grid step is multiplied by scale and a fixed constant. For example, gridW 5 at
	    	// scale 1 gives about 14.17 px. At scale 0.1 it gives 1.417 px, which the loop below
	    	// doubles twice to 5.67.
	    	double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue()*Math2.screenDpiScale();
		    double gridW = ra.options.gridW*scale*2.834645669291339;
		    double gridH = ra.options.gridH*scale*2.834645669291339;
		    	// При масштабе уменьшении,удваиваем размер шага сетки что бы не сильно перегружать картинку
		    while ( gridW<5.0 ) gridW *= 2.0;
		    while ( gridH<5.0 ) gridH *= 2.0;
	    	Graphics2D g2 = (Graphics2D)g;
			Color bg = this.getBackground();
	    	// Grid lines use a darker shade of the background. If darker() returns the same
	    	// colour, brighter() is used so the lines differ from the background.
	    	Color color = bg.darker();
	    	if (color.equals(bg)) color = bg.brighter();
			g2.setPaint(color);
			// A 1-pixel dashed stroke: 2 units drawn, 1 skipped.
			g2.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0F, new float[]{2.0F, 1.0F}, 0.0F));
	    	Rectangle r = g2.getClipBounds();
	    	Line2D.Double line = new Line2D.Double();
			// Lines start at the first step multiple after the clip's left edge and stop at the
			// clip's edge, so only the dirty area is drawn. For example, minX 30 and a step of
			// 14.17 give (int)(2.1)+1 = 3, so the first line is at x ≈ 42.5.
			for ( double x=(((int)(r.getMinX()/gridW))+1)*gridW; x<r.getMaxX(); x+=gridW ) {
				line.setLine(x,r.getMinY(), x,r.getMaxY());
			    g2.draw( line );
			}
			for ( double y=(((int)(r.getMinY()/gridH))+1)*gridH; y<r.getMaxY(); y+=gridH ) {
				line.setLine(r.getMinX(),y, r.getMaxX(),y);
			    g2.draw( line );
			}
		}
	}

	protected void printChildren(Graphics g) {
		Rectangle2D clip = g.getClip().getBounds2D();
		clip.setRect( clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight()-0.01 );	// -0.01 для исключения печати элемента, занимающего всё поле печати
		// Children are walked from last to first. If an element is thinner than its border width,
		// the border width is used for the size test. This lets a zero-width line still intersect
		// the clip.
		for ( int i=layeredPane.getComponentCount()-1; i>=0; i-- ) {
			RPane pane = (RPane)layeredPane.getComponent(i);
			Element el = pane.getBaseModel();
			double width = el.getWidth();					double height = el.getHeight();
			Double borderWidth = (Double)el.getStyle(Style.BorderWidth);
			if ( width<borderWidth.doubleValue() )	 width = borderWidth.doubleValue();
			if ( height<borderWidth.doubleValue() ) height = borderWidth.doubleValue();

			// Each pane prints into a child Graphics that is translated to and clipped by its own
			// bounds.
			if ( clip.intersects( el.getX(), el.getY(), width, height ) ) pane.print( g.create(pane.getX(), pane.getY(), pane.getWidth(), pane.getHeight())  );
		}
	}

	/**
	 * Converts the pixel size to model units and stores height and width in the model. The
	 * preferred height is then read back from the model's height. For example, 400x200 at scale 2
	 * stores 200x100 and yields a height of 200 px.
	 */
	public void setPreferredSize(Dimension size) {
		log.log(Level.FINER, "ENTRY (size={0})", size);
		double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue()*Math2.screenDpiScale();
		model.setHeight( size.getHeight()/scale );
		model.setWidth( size.getWidth()/scale );
		size.setSize( size.getWidth(), model.getHeight()*scale );
		super.setPreferredSize( size );
		log.log(Level.FINER, "RETURN");
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		log.log(Level.FINEST, "ENTRY evt="+evt);
		// A null event is treated as "sch", which only refreshes the size.
		String propertyName = "sch";
		if ( evt!=null ) propertyName = evt.getPropertyName();

		if ( propertyName.equals("sch") || propertyName.equals(Style.ReportViewScale.getName()) || propertyName.equals("bounds") ) {
			double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue()*Math2.screenDpiScale();
			// Width and height are rounded to the nearest pixel. For example, a width of 100.4 at
			// scale 1.5 gives 150.6 + 0.5, which truncates to 151.
			super.setPreferredSize( new Dimension((int)(model.getWidth()*scale+0.5), (int)(model.getHeight()*scale+0.5)) );
			model.fireDownPropertyChange( evt );
		} else if ( propertyName.equals("pfa") )	{
			// The pending-addition list changed, so the outlines are rebuilt or repositioned.
			sectionMouseListener.drawBordersForAddition();

		} else if ( propertyName.equals("eadded") || propertyName.equals("eremoved") ) {
			log.log(Level.FINEST, "model.size="+model.getElementCount()+", view.size="+layeredPane.getComponentCount());
			// modelList starts with every element. Each view whose element is found removes that
			// element from the list, and views without an element go to viewList. Components that
			// are not RPane, such as outlines, are skipped. For example, model {A,B,C} with views
			// {A',D'} adds views for B and C and removes D'.
			List modelList = new ArrayList(model.getElementCount());
			List viewList = new ArrayList();
			for (int i=0; i<model.getElementCount(); i++) modelList.add( model.getElement(i) );
			for (int i=0; i<layeredPane.getComponentCount(); i++)	{
				Component c = layeredPane.getComponent(i);
				if ( !(c instanceof RPane) ) continue;
				if ( modelList.contains(((RPane)c).getBaseModel()) ) modelList.remove( ((RPane)c).getBaseModel() );
				else viewList.add(c);
			}
			log.log(Level.FINEST, "model w/o view: "+modelList);
			for (int i=0; i<modelList.size(); i++) addElement( (Element)modelList.get(i) );
			log.log(Level.FINEST, "view w/o model: "+viewList);
			if ( !viewList.isEmpty() ) {
				// The removal of views, their release and the clearing of the selection run
				// between the undo manager's stop() and start().
				model.getUndoManager().stop();
				model.getPaneSelectionManager().clearSelected();
				for (int i=0; i<viewList.size(); i++) {
					RPane rpane = (RPane)viewList.get(i);
					layeredPane.remove(rpane);
					rpane.releaseLinks();
					this.repaint();
				}
				model.getUndoManager().start();
			}
		}
		log.log(Level.FINER, "RETURN");
	}

	public SectionModel getModel() {
		return model;
	}

	private class SectionMouseListener extends javax.swing.event.MouseInputAdapter {
		/**
		 * startPoint is the press location and is null once a rubber-band selection ends.
		 * lastMovePoint is the anchor for the top-left of the pending outlines and is reset to 0,0
		 * on exit.
		 */
		private Point startPoint;
		private Point lastMovePoint = new Point(0,0);
		/**
		 * Rubber-band rectangle. It is created on the first drag and removed on release.
		 */
		private JComponent border;	// рамка панелей для вставки
			/**
			 * One outline per pending pane, in the same index order as the selection manager's
			 * addition list. A null value means the outlines are not built.
			 */
			private List<Component> addBorders;
			/**
			 * Union of the model rectangles of all pending panes, in model units.
			 */
			private Rectangle2D panesRect;	// обхватывающая рамка панелей для вставки

		SectionMouseListener() {}
		public void mousePressed(MouseEvent evt) {
			startPoint = evt.getPoint();
		}

		public void	mouseReleased(MouseEvent evt) {
			// With panes pending, a release places them. Otherwise it completes a rubber-band
			// selection.
			if ( model.getPaneSelectionManager().getPanesForAdditionCount()!=0 ) {
				insertPanes();
			} else {
				if ( startPoint==null ) return;

				// Rectangle.intersects is false for a zero-width or zero-height rectangle. A plain
				// click, or a purely horizontal or vertical drag, therefore hits no pane and gives
				// focus to the section.
				Rectangle r = new Rectangle( startPoint );
				r.add( evt.getPoint() );
				startPoint = null;
				// With Shift, each hit pane toggles its selection and the existing selection is
				// kept. Without Shift, the selection is replaced.
				if ( !evt.isShiftDown() ) model.getPaneSelectionManager().clearSelected();
				Component c = null;
				for ( int i=0; i<layeredPane.getComponentCount(); i++ ) {
					Component ci = layeredPane.getComponent(i);
					if ( ci == border || !r.intersects(ci.getBounds()) ) continue;

					c = ci;
					if ( evt.isShiftDown() ) ((RPane)c).getBaseModel().switchSelected();
					else ((RPane)c).getBaseModel().addSelected();
				}
					//Делаем активным последний элемент
				if ( c==null ) {				// Выделение ни одной панели, то даём фокус секции
					Section.this.requestFocus();

						// устанавливаем текущим элементом редактирования эту секцию
					ReportApplet.getInstance().getEditActions().setElement(getModel());
				} else c.requestFocus();
			}
			// The rubber-band rectangle is removed after either branch.
			if ( border!=null ) {
				layeredPane.remove( border );
				border = null;
			}
			Section.this.repaint();
		}

		/**
		 * Outlines are built first if needed, so addBorders indexes line up with the pending list.
		 * Each added pane gets its own ElementChildAdded undo operation, using the element count
		 * minus one after the add. The operations are recorded between blockStart and blockStop.
		 */
		private void insertPanes() {
			if ( addBorders==null ) drawBordersForAddition();
			double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue()*Math2.screenDpiScale();
				// Блокируем создание операций добавления
			getModel().getUndoManager().blockStart();
				// Очищаем выделение редактируемых элементов, что бы в дальнейшем выставить выделение только что добавленных
			getModel().getPaneSelectionManager().clearSelected();
			Rectangle2D paneRect = getModel().getPaneSelectionManager().getPanesForAdditionRect();

			// If a rectangle was dragged, the group is scaled into it. Otherwise the group keeps
			// its size and is placed at the top-left of the outlines as currently drawn.
			if ( border!=null ) {
				double x = border.getX()/scale;
				double y = border.getY()/scale;
				double w = border.getWidth()/scale;
				double h = border.getHeight()/scale;
				if ( ReportApplet.getInstance().options.gridSnap ) {
					double x2 = x+w;	double y2 = y+h;
					double gridW = ReportApplet.getInstance().options.gridW;
					double gridH = ReportApplet.getInstance().options.gridH;
					// Snapping rounds to the nearest grid line. For example, x = 13 with gridW 5
					// gives (int)(2.6+0.5) = 3, which is 15. Both corners are snapped, so w and h
					// also become grid multiples.
					x = ((int)((x/gridW)+0.5))*gridW;
					y = ((int)((y/gridH)+0.5))*gridH;
					x2 = ((int)((x2/gridW)+0.5))*gridW;
					y2 = ((int)((y2/gridH)+0.5))*gridH;
					w = x2-x;
					h = y2-y;
				}

					// Увеличиваем размеры секции, если не хватает места
				double hOvershot = y+h-model.getHeight();
				// If the placed group's bottom is below the section, the section grows by exactly
				// the overshoot. Firing "bounds" makes propertyChange recompute this view's
				// preferred size.
				if ( hOvershot>0 ) {
					model.moveHeight( hOvershot );
					model.firePropertyChange("bounds", null, null);
				}

				// These factors map the pending group's extent onto the dragged rectangle; a
				// zero-width or zero-height group rectangle keeps a factor of 1 along that axis.
				double scaleX =  paneRect.getWidth()>0 ? w/paneRect.getWidth() : 1.0;
				double scaleY =  paneRect.getHeight()>0 ? h/paneRect.getHeight() : 1.0;
				for (int i=0; i<model.getPaneSelectionManager().getPanesForAdditionCount(); i++) {
					AbstractPaneModel pane = model.getPaneSelectionManager().getPaneForAddition(i);
					getModel().addElement( pane );
					// Tables are only moved and keep their own size, while other panes are moved
					// and scaled. For example, with a group rect at x 10, width 100, and w = 200,
					// a pane at x 60 with width 20 lands at x + 100 with width 40.
					if (pane instanceof RTableModel) {
						pane.setX( x+(pane.getX()-paneRect.getX())*scaleX );
						pane.setY( y+(pane.getY()-paneRect.getY())*scaleY );
					} else {
						pane.setRect( x+(pane.getX()-paneRect.getX())*scaleX, y+(pane.getY()-paneRect.getY())*scaleY
							,pane.getWidth()*scaleX, pane.getHeight()*scaleY
						);
					}
					// "resize" is fired here because size may change. The unscaled branch fires
					// "move" instead.
					pane.firePropertyChange( "resize", null, null );
					pane.addSelected();
					getModel().getUndoManager().addOp( new UndoOp(getModel(), UndoOp.Code.ElementChildAdded, new Integer(getModel().getElementCount()-1), pane) );
					// Outlines are removed by the same index as the pending pane.
					layeredPane.remove( addBorders.get(i) );
				}
			} else {
				// x0 and y0 become the smallest outline pixel position, which is the drawn
				// top-left of the group at lastMovePoint.
				double x0 = Integer.MAX_VALUE;
				double y0 = Integer.MAX_VALUE;
				for (int i=0; i<addBorders.size(); i++) {
					JComponent comp = (JComponent)addBorders.get(i);
					if ( comp.getX()<x0 ) x0 = comp.getX();
					if ( comp.getY()<y0 ) y0 = comp.getY();
				}
				double x = x0/scale;	double y = y0/scale;
				if ( ReportApplet.getInstance().options.gridSnap ) {
					double gridW = ReportApplet.getInstance().options.gridW;
					double gridH = ReportApplet.getInstance().options.gridH;
					x = ((int)((x/gridW)+0.5))*gridW;
					y = ((int)((y/gridH)+0.5))*gridH;
				}

					// Увеличиваем размеры секции, если не хватает места
				double hOvershot = y+paneRect.getHeight()-model.getHeight();
				if ( hOvershot>0 ) {
					model.moveHeight( hOvershot );
					model.firePropertyChange("bounds", null, null);
				}

				for (int i=0; i<model.getPaneSelectionManager().getPanesForAdditionCount(); i++) {
					AbstractPaneModel pane = model.getPaneSelectionManager().getPaneForAddition(i);
					getModel().addElement( pane );
					pane.setRect( x+(pane.getX()-paneRect.getX()), y+(pane.getY()-paneRect.getY()), pane.getWidth(), pane.getHeight() );
					pane.firePropertyChange( "move", null, null );
					pane.addSelected();
					getModel().getUndoManager().addOp( new UndoOp(getModel(), UndoOp.Code.ElementChildAdded, new Integer(getModel().getElementCount()-1), pane) );
					layeredPane.remove( addBorders.get(i) );
				}
			}
			// The selection now holds only the newly added panes, so those are the panes brought
			// to the top.
			ReportApplet.getInstance().getEditActions().getBringOnTopAction().actionPerformed( null );		// Перемещаем все выделенные элементы на самый верх
				// Разблокируем создание операций добавления
			getModel().getUndoManager().blockStop();
			// Reset so the next pending batch rebuilds its outlines and bounding rectangle.
			addBorders = null;
			panesRect = null;
			model.getPaneSelectionManager().clearPanesForAddition();
		}

		public void mouseDragged(MouseEvent evt) {
			lastMovePoint.setLocation( evt.getPoint() );
			if ( startPoint==null ) return;

			// The bounds are normalised with min and abs, so dragging up or left still gives a
			// positive size.
			if ( border==null ) {
				border = new JComponent(){};
				border.setBorder( BasicStrokeBorder.getSelectionBorder() );
				layeredPane.add(border, SELECT_LAYER);
			}
			border.setBounds( (int)Math.min(startPoint.getX(),evt.getX()), (int)Math.min(startPoint.getY(),evt.getY()), (int)Math.abs(startPoint.getX()-evt.getX()), (int)Math.abs(startPoint.getY()-evt.getY()) );
			// While panes are pending, their outlines follow the rubber-band rectangle.
			drawBordersForAddition();
		}
		public void mouseMoved(MouseEvent evt)	{
			lastMovePoint.setLocation( evt.getPoint() );
			drawBordersForAddition();
		}
		public void mouseEntered(MouseEvent evt)	{
			lastMovePoint.setLocation( evt.getPoint() );
			drawBordersForAddition();
		}
		public void mouseExited(MouseEvent evt)		{
			// The outlines are removed but the pending list is kept, so they are rebuilt when the
			// mouse enters again.
			lastMovePoint.setLocation( 0,0);
			clearBordersForAddition();
		}

		private void drawBordersForAddition() {
			if ( model.getPaneSelectionManager().getPanesForAdditionCount()!=0 ) {
				// panesRect starts as pane 0's rectangle and then takes the union with each pane,
				// including pane 0 again.
				if ( addBorders==null ) {
					addBorders = new ArrayList<Component>( model.getPaneSelectionManager().getPanesForAdditionCount() );
					panesRect = new Rectangle2D.Double();
					panesRect.setRect( model.getPaneSelectionManager().getPaneForAddition(0).getRect() );
					for (int i=0; i<model.getPaneSelectionManager().getPanesForAdditionCount(); i++) {
						JComponent border = new JComponent(){};
						border.setBorder( BasicStrokeBorder.getSelectionBorder() );
						layeredPane.add( border, SELECT_LAYER );
						addBorders.add( border );
						AbstractPaneModel pane = model.getPaneSelectionManager().getPaneForAddition(i);
						panesRect.add( pane.getRect() );
					}
				}
				// Without a rubber band, each outline sits at lastMovePoint plus its offset from
				// the group's top-left, times scale. For example, scale 2, group minX 10, pane x
				// 30 and mouse x 100 give outline x = 140. With a rubber band, offsets and sizes
				// are scaled to that rectangle's pixel size.
				double scale=0, scaleX=0, scaleY=0;
				if ( border==null ) scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue()*Math2.screenDpiScale();
				else {
					scaleX = panesRect.getWidth()>0 ? border.getWidth()/panesRect.getWidth() : 1.0;
					scaleY = panesRect.getHeight()>0 ? border.getHeight()/panesRect.getHeight() : 1.0;
				}

				for (int i=0; i<model.getPaneSelectionManager().getPanesForAdditionCount(); i++) {
					AbstractPaneModel pane = model.getPaneSelectionManager().getPaneForAddition(i);
					JComponent border = (JComponent)addBorders.get(i);
					if ( this.border==null ) border.setBounds( (int)((pane.getX()-panesRect.getMinX())*scale+lastMovePoint.getX()), (int)((pane.getY()-panesRect.getMinY())*scale+lastMovePoint.getY()), (int)(pane.getWidth()*scale), (int)(pane.getHeight()*scale) );
					else border.setBounds( (int)((pane.getX()-panesRect.getMinX())*scaleX+this.border.getX()), (int)((pane.getY()-panesRect.getMinY())*scaleY+this.border.getY()), (int)(pane.getWidth()*scaleX), (int)(pane.getHeight()*scaleY) );
				}
			}
		}
		private void clearBordersForAddition() {
			// Nothing is done when no outlines exist. Otherwise each outline is removed and the
			// list is reset so it can be rebuilt.
			if ( addBorders!=null ) {
				for (int i=0; i<addBorders.size(); i++) layeredPane.remove( addBorders.get(i) );
				addBorders = null;
				layeredPane.repaint();
			}
		}

	}

}
