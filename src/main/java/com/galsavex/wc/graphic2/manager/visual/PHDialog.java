/*
 * Hosts a tabbed pane in an undecorated floating dialog, with a custom title bar (a drag canvas
 * plus fold, collapse and close buttons) and a status line that follows the selected tab.
 * getInstance looks for a dialog already holding a tab of the requested type and focuses it;
 * otherwise it builds a new dialog, places it, and adds it to Graph.it().phDialogs. That shared
 * list drives tab lookup, stacking placement, edge snapping while dragging and the shifting of
 * neighbours on collapse. Dragging the panel border resizes the dialog and dragging the title
 * canvas moves it.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 *各pane中主要的对话框。
 *
 */
@SuppressWarnings("serial")
public class PHDialog extends JDialog {
	private final PHDialog me;
	private PHTabbedPane tabsPane = null;
	private String type = "";
	private CustomCanvas canvas;
	private JPanel pnl;
	/**
	 * While false, memSize, memSize2 and memSize3 hold the sizes that the collapse button restores
	 * on its next press.
	 */
	private boolean collapsed = true; // 为true时对话框处于展开状态
	private TitlePanel titlePnl = null; // 包括“标题”、收缩、展开、关闭按钮的面板
	private Dimension memSize = null; // 保存pnl收缩之前的大小
	private Dimension memSize2 = null; // 保存PHDialog收缩之前的大小
	private Dimension memSize3 = null; // 保存tabsPane收缩之前的大小
	/**
	 * Written when the dialog folds and read back when it unfolds.
	 */
	private int memWidth = 140; // 折叠前的宽度
	private PHDialog[] temDiaArr = null; //临时数组
	
	/**
	 * stretchBorder is the normal frame and highBorder the red one shown while a drag is near
	 * another dialog; pnl's border insets also set the width of the resize grab zones.
	 */
	private Border stretchBorder = null;
	private Border highBorder = null;
	
	private StatusLine sLine = null;
	private JButton collapseButton = null;//收缩/展开按钮
	private JButton foldButton = null;//折叠/完全展开>按钮
	/**
	 * Its width sets the folded width and the minimum width and height accepted while resizing.
	 */
	private Box btnBox = null;//折叠/完全展开>按钮 + 收缩/展开按钮 + 关闭按钮

	/**
	 * No action listener is added to the close button in this class, so callers attach its
	 * behaviour through this accessor.
	 */
	public JButton getCloseButton(){
		return this.titlePnl.closeButton;
	}
	
	/**
	 * 
	 * You can't instantiate this class directly, so use:
	 * <br>&nbsp;<br>&nbsp;&nbsp;<b><i>PHDialog dialog = PHDialog.getInstance ( <i>...</i> );</i></b><br>&nbsp;
	 * instead.
	 */
	private PHDialog (JFrame frame, String type, PHTabbedPane tabsPane) {
		// Layout of pnl: tabs in the centre, title bar to the north, and the status line for the
		// given type to the south.
		super(frame);
		me = this;
		
		me.setBackground(Color.white);
		
		pnl = new JPanel(new BorderLayout());
		
		stretchBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder (Color.black, 1),
			BorderFactory.createBevelBorder (BevelBorder.RAISED)
			);
		highBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder (Color.red, 1),
			BorderFactory.createBevelBorder (BevelBorder.RAISED)
			);
		pnl.setBorder(stretchBorder);
		
		DialogResizeHandler drh = new DialogResizeHandler ();
		pnl.addMouseListener(drh);
		pnl.addMouseMotionListener(drh);
		
		me.getContentPane().add(pnl);
		
		this.type = type;
		this.tabsPane = tabsPane;		
		
		pnl.add(this.tabsPane, BorderLayout.CENTER);
		pnl.add(titlePnl = new TitlePanel(), BorderLayout.NORTH);
		pnl.add(sLine = tabsPane.getStatusLine(this.type), BorderLayout.SOUTH);
		
		// Must be called before the dialog becomes displayable, which first happens at pack() in
		// getInstance; without native decorations, TitlePanel and DialogResizeHandler supply
		// moving and resizing.
		me.setUndecorated(true);
		me.setResizable(true);
		// Hiding rather than disposing keeps the dialog in phDialogs so getInstance can return it
		// again.
		me.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		// On each tab switch the south slot is given the selected panel's status line at the old
		// line's size; the cast requires every tab component to be a PanelsBase.
		this.tabsPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				StatusLine s = tabsPane.getStatusLine(
					((PanelsBase)tabsPane.getSelectedComponent()).getType()
				);
				Dimension dim = sLine.getSize();
				pnl.remove(sLine);
				pnl.add(sLine = s, BorderLayout.SOUTH);
				sLine.setSize(dim);
			}
		});
		
		// Show and hide events are forwarded to the tabbed pane.
		me.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				tabsPane.theComponentShown(e);
			}
			@Override
			public void componentHidden(ComponentEvent e) {
				tabsPane.theComponentHidden(e);
			}
		});
	}
	
	public static PHDialog getInstance (JFrame frame, String type, PHTabbedPane tabsPane) {
		PHDialog retVal = null;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// 判断type指定的面板是否已经创建过，如果是，则让该面板获得焦点
		int i = 0;
		// The loop leaves i equal to the list size only when no registered dialog matched, and
		// that is the test for creating a new one.
		for (; i < Graph.it().phDialogs.size(); i ++) {
			retVal = Graph.it().phDialogs.get(i);
			if (retVal.equals (PHDialog.dialogThatHasThisTab (type))) {
				retVal.requestFocus();
				break; 
			}
		}
		
		if (i == Graph.it().phDialogs.size()) {
			//this is a new type of panel
			//create a new dialog for this type of panel
			retVal = new PHDialog (frame, type, tabsPane);
			
			
			//设置画面坐标和大小
			retVal.pack();
			// Default size is a quarter of the screen per axis, e.g. 480x270 on a 1920x1080
			// screen.
			retVal.setSize(new Dimension(screenSize.width / 4, screenSize.height / 4));			
			// A new dialog is stacked just below the last registered dialog, with the same width,
			// if that dialog is visible.
			if (Graph.it().phDialogs.size() > 0) {
				PHDialog tmpDia = Graph.it().phDialogs.get(Graph.it().phDialogs.size() - 1);
				if (tmpDia.isVisible()) {
					retVal.setLocation(new Point(tmpDia.getLocation().x, tmpDia.getLocation().y + tmpDia.getHeight()));
					retVal.setSize(tmpDia.getWidth(), retVal.getHeight());					
				} else {
					// Top-right placement: on 1920x1080 the dialog goes to x = 1920 - 480 = 1440,
					// y = 135.
					retVal.setLocation(new Point(screenSize.width - screenSize.width / 4, screenSize.height / 8));			
				}
			} else {
				retVal.setLocation (new Point (screenSize.width - screenSize.width / 4, screenSize.height / 8));
			}			
			
			Graph.it().phDialogs.add(retVal);
		}
		
		//检测面积和位置是否合乎情理：窗口过小或在屏幕外时重置大小和位置
		Rectangle r = new Rectangle (0, 0, (int)screenSize.getWidth(), (int)screenSize.getHeight());
		// This check also runs on reused dialogs; a dialog entirely off screen, or narrower or
		// shorter than 10 px, goes back to the default size and position.
		if (!r.intersects(retVal.getBounds()) || retVal.getWidth() < 10 || retVal.getHeight() < 10) {
			retVal.setSize(new Dimension(screenSize.width / 4, screenSize.height / 4));
			retVal.setLocation(new Point(screenSize.width-screenSize.width / 4, screenSize.height / 8));
		}
		return retVal;
	}
	
	/**
	 * 通过要查找的标签名字，返回有此标签的dialog的指针。如果没有此标签的dialog，返回null.
	 * @return PHDialog
	 */
	public static PHDialog dialogThatHasThisTab (String tab) {
		// Linear scan over all dialogs and their tabs; the first dialog with a matching type wins.
		// Each tab component must be a PanelsBase or the cast fails.
		for (PHDialog fr : Graph.it().phDialogs) {
			for (int i = 0; i < fr.tabsPane.getTabCount(); i ++) {
				if (((PanelsBase)fr.tabsPane.getComponentAt(i)).getType().equals(tab)) {
					return fr;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 处理关于拖动边角改变对话框大小的类。
	 */
	class DialogResizeHandler extends MouseAdapter implements MouseMotionListener {
		/**
		 * Press point in pnl coordinates; the drag uses it to decide which edge is being pulled.
		 */
		private int x;
		private int y;
		private Cursor cur = null;
		
		@Override
		public void mousePressed(MouseEvent e) {
			// The edge is picked from this press point and not from the current pointer, so a fast
			// drag does not switch edges midway.
			x = e.getX();
			y = e.getY();
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			pnl.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			Rectangle r = me.getBounds ( );
			Rectangle rTry = me.getBounds ( );
			Insets regions = pnl.getBorder().getBorderInsets(pnl);
			
			// The right grab zone also includes the button box width: with width 400, right inset
			// 3 and btnBox 51, any press at x >= 346 pulls the right edge.
			if (x >= r.getWidth() - regions.right - btnBox.getWidth()) {
				// rTry tests the new width first, and the change is kept only if it exceeds twice
				// the button box width; x moves with the pointer because the right edge follows it
				// in local coordinates.
				rTry.setSize((int)r.getWidth() + e.getX() - x, (int)r.getHeight());
				if (rTry.getWidth() > btnBox.getWidth() * 2) {
					r.setSize((int)r.getWidth() + e.getX() - x, (int)r.getHeight());
					x = e.getX();
				}
			} else if (x < regions.left) {
				// Moving the left edge shifts the panel origin with the pointer, so x stays the
				// same and the delta is measured against it again on the next event.
				rTry.setBounds(
					(int)r.getX() - x + e.getX(),
					(int)r.getY(),
					(int)r.getWidth() - e.getX() + x, 
					(int)r.getHeight()
				);
				if (rTry.getWidth() > btnBox.getWidth() * 2) {
					r.setBounds(
						(int)r.getX() - x + e.getX(),
						(int)r.getY(),
						(int)r.getWidth() - e.getX() + x, 
						(int)r.getHeight()
					);
				}
			}
			
			// The bottom and top edges follow the same rules, and the minimum height is also twice
			// the button box width.
			if (y >= r.getHeight() - regions.bottom) {
				rTry.setSize((int)r.getWidth(), (int)r.getHeight() + e.getY() - y);
				if (rTry.getHeight() > btnBox.getWidth() * 2) {
					r.setSize((int)r.getWidth(), (int)r.getHeight() + e.getY() - y);
					y = e.getY();
				}
			} else if (y < regions.top) {
				rTry.setBounds(
					(int)r.getX(),
					(int)r.getY() - y + e.getY(),
					(int)r.getWidth(), 
					(int)r.getHeight() - e.getY() + y
				);
				if (rTry.getHeight() > btnBox.getWidth() * 2) {
					r.setBounds(
						(int)r.getX(),
						(int)r.getY() - y + e.getY(),
						(int)r.getWidth(), 
						(int)r.getHeight() - e.getY() + y
					);
				}
			}
			
			// Horizontal and vertical changes are applied together in a single setBounds.
			me.setBounds (r);
		}
		
		
		@Override
		public void mouseMoved(MouseEvent e) {
			// Corner zones are checked before plain edges, so a pointer in the top-right inset
			// area gets the NE cursor rather than E or N.
			Rectangle r = me.getBounds ( );
			Insets regions = pnl.getBorder().getBorderInsets(pnl);
			
			if (e.getX() >= r.getWidth() - regions.right) {
				if (e.getY() < regions.top) {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				} else if (e.getY() >= r.getHeight() - regions.bottom) {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				} else {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				}
			} else if (e.getX() < regions.left) {
				if (e.getY() < regions.top) {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				} else if (e.getY() >= r.getHeight() - regions.bottom) {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				} else {
					pnl.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				}
			} else if (e.getY() < regions.top) {
				pnl.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));				
			} else if (e.getY() >= r.getHeight() - regions.bottom) {
				pnl.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			} else {
				pnl.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	
	private class TitlePanel extends JPanel {
		private JButton closeButton = null;
		/**
		 * Icons come from classpath resources resolved against PHTabbedPane.
		 */
		private Icon dia_collapseIcon = new ImageIcon(PHTabbedPane.class.getResource("/pictures/dia_collapse.gif"));
		private Icon dia_unfoldIcon = new ImageIcon(PHTabbedPane.class.getResource("/pictures/dia_unfold.gif"));

		private Icon dia_closeIcon = new ImageIcon(PHTabbedPane.class.getResource("/pictures/dia_close.gif"));
		private Icon dia_foldRightIcon = new ImageIcon(PHTabbedPane.class.getResource("/pictures/dia_fold_right.gif"));
		private Icon dia_foldLeftIcon = new ImageIcon(PHTabbedPane.class.getResource("/pictures/dia_fold_left.gif"));
		
		public TitlePanel () {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);
			this.setBackground(Color.black);
			
			// The canvas takes all spare width (weightx 1) and carries the drag handler that moves
			// the dialog.
			canvas = new CustomCanvas();
			// 处理关于对话框拖动的类
			MouseEventHandler meh = new MouseEventHandler ();
			canvas.addMouseListener(meh);
			canvas.addMouseMotionListener(meh);
			
			// 收缩/展开按钮
			collapseButton = new JButton(dia_collapseIcon);
			collapseButton.setFocusable(false);
			// 折叠/完全展开>按钮
			foldButton = new JButton(dia_foldRightIcon);
			foldButton.setFocusable(false);
			// 关闭按钮
			closeButton = new JButton(dia_closeIcon);
			closeButton.setFocusable(false);
			
			// All four size hints are set so that BoxLayout keeps each button at exactly 17x11.
			Dimension btnDim = new Dimension(17,11);
			collapseButton.setSize(btnDim);
			collapseButton.setPreferredSize(btnDim);
			collapseButton.setMinimumSize(btnDim);
			collapseButton.setMaximumSize(btnDim);
			foldButton.setSize(btnDim);
			foldButton.setPreferredSize(btnDim);
			foldButton.setMinimumSize(btnDim);
			foldButton.setMaximumSize(btnDim);
			closeButton.setSize(btnDim);
			closeButton.setPreferredSize(btnDim);
			closeButton.setMinimumSize(btnDim);
			closeButton.setMaximumSize(btnDim);
			
			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.darkGray));
						
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			layout.setConstraints(canvas, c);
			this.add(canvas);
			
			btnBox = new Box(BoxLayout.X_AXIS);
			btnBox.add(foldButton);
			btnBox.add(collapseButton);
			btnBox.add(closeButton);
			btnBox.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 1, 0, 0, Color.darkGray),
					BorderFactory.createMatteBorder(0, 1, 0, 0, Color.lightGray)
				)
			);
			
			// REMAINDER with zero weight keeps btnBox at its preferred size at the right end of
			// the row.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0;
			c.weighty = 0;
			layout.setConstraints(btnBox, c);
			this.add(btnBox);
			
			collapseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final int INPUT_PANEL_HEIGHT = 26;
					
					// collapsed being true means the dialog is expanded, so this branch collapses
					// it.
					if (collapsed) {
						ArrayList<PHDialog> above = new ArrayList<PHDialog>();
						ArrayList<PHDialog> below = new ArrayList<PHDialog>();
						
						//存放上方和下方对话框到邻接ArrayList中
						for (PHDialog dia : Graph.it().phDialogs) {
							if (dia != me) {
								Rectangle selDiaBounds = me.getBounds ( );
								Rectangle diaBounds = dia.getBounds ( );
								if (selDiaBounds.y == diaBounds.y + diaBounds.height) {
									above.add(dia);
								} else if (diaBounds.y == selDiaBounds.y + selDiaBounds.height) {
									below.add(dia);
								}
							}
						}
						
						// Sizes are saved so the expand branch can restore them exactly.
						memSize = pnl.getSize ( ); // 保存pnl收缩前的尺寸
						memSize2 = me.getSize ( ); // 保存对话框收缩前的尺寸
						memSize3 = tabsPane.getSize ( ); // 保存tabsPane收缩前的尺寸
						sLine.setVisible(false);
						tabsPane.setSize(memSize3.width, 20);
						tabsPane.validate ( );
						// The new height is the title bar height plus 26; e.g. a 20 px title gives
						// 46.
						me.setSize(memSize2.width, titlePnl.getSize().height + INPUT_PANEL_HEIGHT);
						collapsed = false;
						me.validate ( );
						//对话框收缩之后，调整邻接的对话框位置
						for (int i = 0; i < above.size(); i ++) {
							PHDialog tmpDia = above.get(i);
							tmpDia.setLocation(
								tmpDia.getX(), 
								me.getY() - tmpDia.getHeight()
							);
						}
						for (int i = 0; i < below.size(); i ++) {
							PHDialog tmpDia = below.get(i);
							tmpDia.setLocation(
								tmpDia.getX(), 
								me.getY() + me.getHeight()
							);
						}
						collapseButton.setIcon(dia_unfoldIcon);						
					} else {
						// Neighbours are gathered again against the collapsed bounds so the ones
						// docked now are pushed to the restored bottom edge.
						ArrayList<PHDialog> above = new ArrayList<PHDialog>();
						ArrayList<PHDialog> below = new ArrayList<PHDialog>();
						
						//存放上方和下方对话框到邻接ArrayList中
						for (PHDialog dia : Graph.it().phDialogs) {
							if (dia != me) {
								Rectangle selDiaBounds = me.getBounds ( );
								Rectangle diaBounds = dia.getBounds ( );
								if (selDiaBounds.y == diaBounds.y + diaBounds.height) {
									above.add(dia);
								} else if (diaBounds.y == selDiaBounds.y + selDiaBounds.height) {
									below.add(dia);
								}
							}
						}
						
						sLine.setVisible(true);
						// Restoring tabsPane and pnl before the dialog itself brings back the
						// saved inner sizes rather than sizes from a fresh layout.
						tabsPane.setSize(memSize3);
						pnl.setSize(memSize);
						me.setSize(memSize2);
						collapsed = true;
						me.validate ( );
						//对话框展开之后，调整邻接的对话框位置
						for (int i = 0; i < above.size(); i ++) {
							PHDialog tmpDia = above.get(i);
							tmpDia.setLocation(
								tmpDia.getX(), 
								me.getY() - tmpDia.getHeight()
							);
						}
						for (int i = 0; i < below.size(); i ++) {
							PHDialog tmpDia = below.get(i);
							tmpDia.setLocation(
								tmpDia.getX(), 
								me.getY() + me.getHeight()
							);
						}
						collapseButton.setIcon(dia_collapseIcon);						
					}
				}
			});

			foldButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The current icon records the fold state. Example: x=100, width 400, btnBox
					// 51 folds to width 66 at x=449, and unfolding gives x = 449 - 400 + 51 = 100
					// with width 400 again.
					if (foldButton.getIcon().equals(dia_foldRightIcon)) {
						memWidth = me.getWidth();
						me.setSize(btnBox.getWidth() + 15, me.getHeight());
						me.setLocation(me.getLocation().x + memWidth - btnBox.getWidth(), me.getLocation().y);
						foldButton.setIcon(dia_foldLeftIcon);
					} else {
						me.setSize(memWidth, me.getHeight());
						me.setLocation(me.getLocation().x - memWidth + btnBox.getWidth(), me.getLocation().y);
						foldButton.setIcon(dia_foldRightIcon);
					}
				}
			});
		}
	}
	
	/**
	 * 处理关于拖动对话框的类
	 */
	class MouseEventHandler extends MouseAdapter implements MouseMotionListener {
		/**
		 * Press point in canvas coordinates; it is not updated during the drag because the canvas
		 * moves with the dialog.
		 */
		int x;
		int y;
		
		@Override
		public void mousePressed(MouseEvent e) {
			// Highlights the title while dragging by painting straight away through getGraphics.
			if (!canvas.paintBlue) {
				canvas.paintBlue = true;
				canvas.paint(canvas.getGraphics());
			}
			x = e.getX();
			y = e.getY();
			temDiaArr = Graph.it().phDialogs.toArray(new PHDialog[Graph.it().phDialogs.size()]);			
		}

		@Override
		public void mouseClicked (MouseEvent e) {
			// A double-click fires the same collapse/expand listener as the button.
			if (e.getClickCount() == 2) {
				collapseButton.doClick();
			}
		}
		
		
		@Override
		public void mouseDragged(MouseEvent e) {
			if (!canvas.paintBlue) {
				canvas.paintBlue = true;
				canvas.paint(canvas.getGraphics());
			}
			Point p = me.getLocation ( );
			Rectangle r = me.getBounds ( );
			Rectangle tmpR = new Rectangle ( );
			boolean snapToTop = false;
			boolean snapToLeft = false;
			boolean snapToBottom = false;
			boolean snapToRight = false;
			
			//检测是否有靠近其他位置和按下左键x,y坐标靠近和对话框边框靠近，可抓住并粘附处理
			for (int i = 0; i < Graph.it().phDialogs.size() && !(snapToTop || snapToLeft || snapToBottom || snapToRight); i ++) {
				if(Graph.it().phDialogs.get(i) == me)
					continue;
				tmpR = Graph.it().phDialogs.get(i).getBounds(tmpR);
				// Each value is the gap between facing edges of this dialog (r) and the other
				// (tmpR); it is negative when they overlap on that axis and zero when they are
				// flush.
				int topToBottomSnap = r.y - tmpR.y - tmpR.height;
				int bottomToTopSnap = tmpR.y - r.y - r.height;
				int leftToRightSnap = r.x - tmpR.x - tmpR.width;
				int rightToLeftSnap = tmpR.x -r.x - r.width;
				// With vertical overlap and this right edge within 10 px of the other's left edge,
				// the dialog snaps to its left. Once flush (gap 0) it stays stuck until the
				// pointer has moved more than 10 px from the press point, e.g. 15 px breaks it
				// free.
				if (bottomToTopSnap < 0 && topToBottomSnap < 0 && Math.abs(rightToLeftSnap) < 10) {
					//上下重叠
					if (rightToLeftSnap != 0 || Math.abs(e.getX() - x) <= 10)
						snapToLeft = true;
					if (pnl.getBorder() != highBorder) {
						pnl.setBorder(highBorder);
					}
				} else if (rightToLeftSnap < 0 && leftToRightSnap < 0 && Math.abs(bottomToTopSnap) < 10) {
					//左右重叠
					if (bottomToTopSnap != 0 || Math.abs(e.getY() - y) <= 10)
						snapToTop = true;
					if (pnl.getBorder() != highBorder) {
						pnl.setBorder(highBorder);
					}
				} else if (bottomToTopSnap < 0 && topToBottomSnap < 0 && Math.abs(leftToRightSnap) < 10) {
					if (leftToRightSnap != 0 || Math.abs(e.getX() - x) <= 10)
						snapToRight = true;
					if (pnl.getBorder() != highBorder) {
						pnl.setBorder(highBorder);
					}
				} else if (rightToLeftSnap < 0 && leftToRightSnap < 0 && Math.abs(topToBottomSnap) < 10) {
					//左右重叠
					if (topToBottomSnap != 0 || Math.abs(e.getY() - y) <= 10)
						snapToBottom = true;
					if (pnl.getBorder() != highBorder) {
						pnl.setBorder(highBorder);
					}
				} else {
					if (pnl.getBorder() != stretchBorder) {
						pnl.setBorder(stretchBorder);
					}
					snapToTop = snapToBottom = snapToLeft = snapToRight = false;
				}
			}
			// The loop stops at the first dialog snapped to, so tmpR holds that dialog's bounds.
			if (snapToTop) {
				// A snap pins one coordinate to tmpR's edge while the other follows the pointer;
				// for snapToTop with tmpR.y=300 and height 200, y becomes 100.
				me.setLocation(
					p.x + e.getX() - x, 
					tmpR.y - r.height
				);
			} else if (snapToLeft) {
				me.setLocation(
					tmpR.x - r.width,
					p.y + e.getY() - y
				);
			} else if (snapToBottom) {
				me.setLocation(
					p.x + e.getX() - x, 
					tmpR.y + tmpR.height
				);
				
			} else if (snapToRight) {
				me.setLocation(
					tmpR.x + tmpR.width,
					p.y + e.getY() - y
				);
			} else {
				// The offset from the press point is added to the current location, which moves
				// the dialog by the pointer's movement.
				me.setLocation(
					p.x + e.getX() - x, 
					p.y + e.getY() - y
				);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			// Restores the normal title paint and border when the drag ends.
			if (canvas.paintBlue) {
				canvas.paintBlue = false;
				canvas.paint(canvas.getGraphics());
			}			
			// 移动结束时，重置边框
			if (pnl.getBorder() != stretchBorder) {
				pnl.setBorder(stretchBorder);
			}
			temDiaArr = null;
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
		}
	}
	
	class CustomCanvas extends Canvas {
		/**
		 * Set by the drag handler to pick the pressed-state gradient outside Windows
		 * look-and-feels.
		 */
		public boolean paintBlue = false;
		Color blue1 = new Color(47, 75, 138).darker();
		Color blue2 = new Color(47, 75, 138).brighter().brighter();

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2 = (Graphics2D) g;
			Color c = g.getColor();
			Dimension d = this.getSize();
			Rectangle rect = new Rectangle(d);

			// If the look-and-feel name contains "Windows", a fixed diagonal blue gradient is
			// drawn and paintBlue is ignored; otherwise paintBlue chooses between the two vertical
			// gradients.
			if (!(UIManager.getLookAndFeel().toString().indexOf("Windows") == -1)) {
				g2.setPaint(new GradientPaint(0, 0, blue1, rect.width, rect.height, blue2));
				g2.fillRect(0, 0, rect.width, rect.height);
			} else {
				if (paintBlue) {
					g2.setPaint(new GradientPaint(rect.width / 2, 0, new Color(100, 100, 255), rect.width / 2, rect.height, Color.black));
					g2.fillRect(0, 0, rect.width, rect.height);
				} else {
					Color c0 = me.getBackground();
					Color c1;
					Color c2 = Color.black;
					try {
						// Starting from black this gives (20,20,20), which the Color constructor
						// accepts because all components are between 0 and 255.
						c1 = new Color(c2.getRed() + 20, c2.getGreen() + 20, c2.getBlue() + 20);
						c2 = c1;
					} catch (Exception e) {

					}
					// Runs from the dialog background, brightened twice, at the top to near black
					// at the bottom.
					g2.setPaint(new GradientPaint(rect.width / 2, 0, c0.brighter().brighter(), rect.width / 2, rect.height, c2));
					g2.fillRect(0, 0, rect.width, rect.height);
				}
			}

			// Restores the caller's colour on the shared Graphics.
			g.setColor(c);
		}
	}
}
