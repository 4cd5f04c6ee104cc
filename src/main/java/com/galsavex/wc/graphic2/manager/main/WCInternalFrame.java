/*
 * Builds the internal window that hosts one graphic panel, with two scroll bars and a status strip
 * around it, and wires scrolling and zoom handlers into the shared Graph state. The scroll bars
 * act as relative controls: ScrollDown reads how far a bar moved from its midpoint, turns that
 * into a shift of the map center, and snaps the bar back. WhellAdapter batches wheel notches into
 * one scale change applied after a short pause. The constructor registers the close and activation
 * listener, while addListeners adds resize handling separately. closeTheWindow runs the teardown
 * through WCInFrameResourceRemover and then disposes the frame.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.visual.CustomPropsStatusPanel;
import com.galsavex.wc.graphic2.manager.visual.StatusComponents;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameListener;

public class WCInternalFrame extends JInternalFrame
{
    public CustomPropsStatusPanel statusPanel = null;
    public StatusComponents statusComponents = null;

    public final GraphicPanel gp;
    /**
     * Stays -1 only until the constructor assigns the next number from Graph.it().panelNum.
     */
    private int myNum = -1;

    /**
     * Value 150 with extent 100 in the range 0 to 400 lets the knob reach 0 through 300, so 150 is
     * the midpoint ScrollDown resets to.
     */
    JScrollBar jsbh = new JScrollBar(JScrollBar.HORIZONTAL, 150, 100, 0, 400);
    JScrollBar jsbv = new JScrollBar(JScrollBar.VERTICAL, 150, 100, 0, 400);
    /**
     * Both are created in the constructor and detached by WCInFrameResourceRemover.
     */
    ScrollDown sd = null;
    WhellAdapter wa = null;

    /**
     * Starts equal to versions[0][0][1]. Activation fires a property change under this name, and
     * the value is recomputed from versions on deactivation or when the last frame closes.
     */
    String version = "5ee29288a0ac189e";
    /**
     * The -1 by -1 start never equals a real size, so the first resize handled after the graph is
     * shown always updates the map.
     */
    private Dimension lastSize = new Dimension(-1, -1);

    final WCInFrameResourceRemover wcInFrameResourceRemover;
    final WCInternalFrameListener wcInFrameListener;

    
  /**
   * resizable is a bit mask: 0x8 resizable, 0x4 maximizable, 0x2 iconifiable, 0x1 closable. For
   * example, 13 gives a frame that is resizable, maximizable and closable but cannot be iconified.
   * A failure inside the try is reported through errorMe and leaves the frame with only the parts
   * added before it.
   */
  WCInternalFrame(String title, int iX, int iY, int boundWidth, int boundHeight, int resizable, String factoryIconPath, GraphicPanel graphicPanel)
	  {
      this.gp = graphicPanel;
      this.wcInFrameResourceRemover = new WCInFrameResourceRemover(this, gp);

      // Pre-increment gives each frame the next number, so with panelNum at 2 the title becomes
      // "title : 3".
      this.myNum = (++Graph.it().panelNum);
      setTitle(title + " : " + this.myNum);
      if ((resizable & 0x8) != 0)
        setResizable(true);
      if ((resizable & 0x4) != 0)
        setMaximizable(true);
      if ((resizable & 0x2) != 0)
        setIconifiable(true);
      if ((resizable & 0x1) != 0)
        setClosable(true);
      if (factoryIconPath != null)
      {
        URL url = getClass().getResource(factoryIconPath);
        // A path that does not resolve to a resource leaves the default frame icon.
        if (url != null)
          setFrameIcon(new ImageIcon(url));
      }
      this.gp.myWCInternalFrame = this;
      
      // The status panel is created first because StatusComponents is built around it and the
      // panel.
      this.statusPanel = new CustomPropsStatusPanel(null);
      this.statusComponents = new StatusComponents(this.statusPanel, this.gp);
      
      this.statusPanel.setBorder(BorderFactory.createEtchedBorder());
      addInternalFrameListener(this.wcInFrameListener = new WCInternalFrameListener(this, gp));
      try
      {
        setSelected(true);
        
        getContentPane().add(this.gp);
        setBounds(iX, iY, boundWidth, boundHeight);
        // The close button only raises internalFrameClosing, where WCInFrameCloser decides.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        getContentPane().add(this.jsbv, "East");
        JPanel panelS = new JPanel();
        getContentPane().add(panelS, "South");
        panelS.setLayout(new BorderLayout());
        panelS.add(this.jsbh, "North");

        this.statusPanel.add(getGraphicPanel().getStatusHintLbl());
        // The call order here is the order in which the items appear in the status panel, after
        // the hint label.
        this.statusPanel.addStatusComponent(this.statusComponents.getBtnCriteriaStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getEditableZoomStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblInsertStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblCurPosStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblRadiusComponentStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblLengthStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblSelectedObjsStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblActiveObjStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblEditStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getEmptyStatusComponent());
        this.statusPanel.addStatusComponent(this.statusComponents.getLblReadingObjsStatusComponent());
        this.statusComponents.setSelection(this.gp.getMMap(), Graph.it().optionsValue.getGlobalSearch());
        
        panelS.add(this.statusPanel, "South");

        // The scroll handler listens to both bars for value changes and for mouse presses; the
        // presses tell a thumb drag apart from other scrolling.
        this.sd = new ScrollDown();
        this.wa = new WhellAdapter();
        this.jsbh.addAdjustmentListener(this.sd);
        this.jsbv.addAdjustmentListener(this.sd);
        this.jsbh.addMouseListener(this.sd);
        this.jsbv.addMouseListener(this.sd);
        addMouseWheelListener(this.wa);
      }
      catch (Exception e)
      {
        Graph.it().errorMe(e, "537a476dbbc7b641", null);
      }
    }

    /**
     * Callers index each level with a boolean PCS flag turned into 0 or 1.
     */
    String[][][] versions = { { { "67fd15e994f49883", "5ee29288a0ac189e" }, 
                                { "2a0f4820317b3d92", "1bfccd0c19d9e47c" } }, 
			                    { { "77ca372c998fb957", "2bf6baf13ea22a75" }, 
			  			            { "97069a4ef0eb29e", "5697fb305c3c27ba" } }, 
			                    { { "2e2cfc7803f338c0", "34baeda176475f35" }, 
			        			      { "4b39a2ebcf2cd486", "7081b619018b9f20" } } }; 
    
    /**
     * Every notch bumps count and starts its own one-shot 300 ms timer. Each timer firing lowers
     * count, so only the timer of the last notch in a burst finds zero and applies the gathered
     * factor. Three forward notches give 1.2 cubed, about 1.728, as one scale multiplication,
     * after which the factor resets to 1.
     */
    class WhellAdapter
    	implements MouseWheelListener
      {
        private int count = 0;
        private double rotationScale = 1.0D;

        private ActionListener timeListener = new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            WCInternalFrame.WhellAdapter.this.count -= 1;
            if (WCInternalFrame.WhellAdapter.this.count == 0) {
              // The scale read and written here belongs to Graph.it().getCPane(), not to this
              // frame's gp field.
              double val = Graph.it().getCPane().getMMap().getScale();

              Graph.it().getCPane().getMMap().setScale(val * WCInternalFrame.WhellAdapter.this.rotationScale);
              WCInternalFrame.WhellAdapter.this.rotationScale = 1.0D;
              Graph.it().getCPane().draw(14);
            }
          }
        };

        public void mouseWheelMoved(MouseWheelEvent e)
        {
          this.count += 1;

          Timer tr = new Timer(300, this.timeListener);
          tr.setRepeats(false);
          tr.start();
          // A positive rotation multiplies the factor by 1.2 and any other value divides it; the
          // immediate draw call is separate from the deferred scale change.
          if (e.getWheelRotation() > 0) {
            this.rotationScale *= 1.2D;

            Graph.it().getCPane().draw(12);
          } else {
            this.rotationScale /= 1.2D;

            Graph.it().getCPane().draw(13);
          }
        }
      }

    class TimerAction
    	implements ActionListener
      {
        public void actionPerformed(ActionEvent e)
        {
        }
      }

    /**
     * Keeps both bars parked at val and treats each move as a relative step of the map center.
     */
    class ScrollDown extends MouseAdapter
      implements AdjustmentListener
    {
      /**
       * Holds the working center during a thumb drag; mousePressed seeds it with a copy of the
       * panel center.
       */
      Coordinate center;
      boolean flag = false;
      int _x;
      int _y;
      int val = 150;
      private boolean mousePressed = false;

      /**
       * When true, adjustmentValueChanged uses steps that take only the sign of the offset and
       * grow with times.
       */
      boolean originatedFromOuterSource = false;

      boolean isStickPoints = false;

      /**
       * Defers the full redraw of a drag until mouseReleased.
       */
      boolean needDraw = false;
      int times = 0;

      ScrollDown()
      {
      }

      /**
       * Example of the normal case: jsbh moved to 160 gives x = -10, so _x = scrollSensitivity *
       * -10 and the center moves by that amount.
       */
      public void adjustmentValueChanged(AdjustmentEvent ae)
      {
        this._x = 0;
        this._y = 0;
        int x = this.val - WCInternalFrame.this.jsbh.getValue();
        int y = this.val - WCInternalFrame.this.jsbv.getValue();
        // Here the third such event moves by 3 * scrollSensitivity in the direction of the
        // offset's sign, and a zero product gives no move.
        if (this.originatedFromOuterSource) {
          this.times += 1;
          double xx = Graph.it().getGen().scrollSensitivity * this.times;
          double yy = Graph.it().getGen().scrollSensitivity * this.times;
          this._x += (int)((Graph.it().getGen().scrollSensitivity * x + this._x != 0) ? ((x >= 0) ? xx : -xx) : 0.0D);
          this._y += (int)((Graph.it().getGen().scrollSensitivity * y + this._y != 0) ? ((y >= 0) ? yy : -yy) : 0.0D);
        } else {
          this._x += Graph.it().getGen().scrollSensitivity * x;
          this._y += Graph.it().getGen().scrollSensitivity * y;
        }
        // Resetting both bars to val below fires this method again; those events carry val and
        // fail this check, which ends the recursion.
        if (ae.getValue() != this.val) {
          // During a thumb drag the stored copy is moved and the panel is only shifted and
          // repainted; the full draw waits for release.
          if (this.mousePressed) {
            this.center = ProjectionTransform.move(
              WCInternalFrame.this.gp.getMMap().getCurrentCRS(), this.center, this._x, this._y, WCInternalFrame.this.gp.getCenter(), WCInternalFrame.this.gp.getScale());

            WCInternalFrame.this.gp.setTopLeftCorner(this._x, this._y);
            WCInternalFrame.this.gp.repaint();
            this.needDraw = true;
          } else {
            // Outside a drag, the move starts from a fresh copy of the panel center and is applied
            // at once.
            this.center = CoordinateFactory.newAdvancedCoordinate(WCInternalFrame.this.gp.getCenter().getX(), WCInternalFrame.this.gp.getCenter().getY());

            this.center = ProjectionTransform.move(
              WCInternalFrame.this.gp.getMMap().getCurrentCRS(), this.center, this._x, this._y, WCInternalFrame.this.gp.getCenter(), WCInternalFrame.this.gp.getScale());

            WCInternalFrame.this.gp.setCenter(this.center);
            if (WCInternalFrame.this.gp.getCurGraphObj() != null)
              WCInternalFrame.this.gp.draw(4);
            else {
              WCInternalFrame.this.gp.draw(0);
            }
          }
          WCInternalFrame.this.jsbh.setValue(this.val);
          WCInternalFrame.this.jsbv.setValue(this.val);
        }
      }

      public void mouseReleased(MouseEvent e) {
        // The center is set on every release; after a press with no drag it is the copy taken in
        // mousePressed, so nothing changes.
        WCInternalFrame.this.gp.setCenter(this.center);
        // Here Graph.it().is(true) picks the draw mode, rather than the current graph object used
        // in adjustmentValueChanged.
        if (this.needDraw)
          if (Graph.it().is(true))
            WCInternalFrame.this.gp.draw(4);
          else {
            WCInternalFrame.this.gp.draw(0);
          }
        this.needDraw = false;
        this.mousePressed = false;
      }

      public void mousePressed(MouseEvent e) {
        this.mousePressed = true;
        this.center = CoordinateFactory.newAdvancedCoordinate(WCInternalFrame.this.gp.getCenter().getX(), 
          WCInternalFrame.this.gp.getCenter().getY());
      }
    }

    public int getWCInternalFrameId()
    {
      return this.myNum;
    }

    public GraphicPanel getGraphicPanel() {
      return this.gp;
    }

    /**
     * Must be called separately, since the constructor does not add this listener. Example: a bar
     * 400 pixels wide gets unit increment 8 and block increment 61.
     */
    public void addListeners()
    {
      addComponentListener(
        new ComponentListener()
        {
          public void componentHidden(ComponentEvent e)
          {
          }

          public void componentMoved(ComponentEvent e) {
          }

          public void componentResized(ComponentEvent e) {
            WCInternalFrame.this.jsbh.setUnitIncrement(WCInternalFrame.this.jsbh.getWidth() / 50);
            WCInternalFrame.this.jsbh.setBlockIncrement((int)(WCInternalFrame.this.jsbh.getWidth() / 6.5D));

            WCInternalFrame.this.jsbv.setUnitIncrement(WCInternalFrame.this.jsbv.getHeight() / 50);
            WCInternalFrame.this.jsbv.setBlockIncrement((int)(WCInternalFrame.this.jsbv.getHeight() / 6.5D));
            // Map size changes are pushed only after componentShown has set wasAlreadyShownGraph,
            // and only when the size differs from the last one handled.
            if (Graph.it().wasAlreadyShownGraph) {
              if (!WCInternalFrame.this.lastSize.equals(e.getComponent().getSize()))
              {
                WCInternalFrame.this.gp.getMMap().setWidth(WCInternalFrame.this.gp.getWidth());
                WCInternalFrame.this.gp.getMMap().setHeight(WCInternalFrame.this.gp.getHeight());
                if (Graph.it().is(true)) {
                  WCInternalFrame.this.gp.draw(4);
                } else {
                  WCInternalFrame.this.gp.draw(0);
                }

                WCInternalFrame.this.lastSize = e.getComponent().getSize();
              }
            }
          }

          public void componentShown(ComponentEvent e) {
            // Marking the graph as shown here is what enables the resize handling above.
            WCInternalFrame.this.statusComponents.getLblSelectedObjs().setText(":");
            if (!Graph.it().wasAlreadyShownGraph)
              Graph.it().wasAlreadyShownGraph = true;
          }
        });
    }

    /**
     * Center and scale are saved and the active object is cleared while panel and map are intact.
     * The remover then detaches listeners and closes the frame. dispose runs before the last
     * internal frame listeners, including the WindowMenuBuilder ones the remover kept, are
     * removed.
     */
    void closeTheWindow()
    {
      Graph.saveCenterScale(this.gp.getMMap());
      if (NewObjKeeper.getActiveObject() != null) {
        // The active object is cleared against its own map, which need not be this frame's map.
        NewObjKeeper.setActiveObject(null, (MMap)NewObjKeeper.getActiveObject().getMap(), -1);
      }

      this.wcInFrameResourceRemover.removeListenersJumbo();
      dispose();
      removeInternalFrameListener(this.wcInFrameListener);
      InternalFrameListener[] actionListeners = getInternalFrameListeners();
      for (int i = 0; i < actionListeners.length; i++) {
        InternalFrameListener actionListener = actionListeners[i];

        removeInternalFrameListener(actionListener);
      }
    }
}
