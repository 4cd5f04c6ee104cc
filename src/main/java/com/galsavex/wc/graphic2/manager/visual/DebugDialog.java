/*
 * Builds a floating debug window as a dialog owned by the main application frame: a scroll pane
 * holding a card stack, with a toolbar of numbered buttons below it. The toolbar is built first
 * and publishes its buttons into a shared hashtable under the keys "b0" to "b20". The content then
 * looks those buttons up to wire them: buttons 0 to 19 each show one of XPrinter's text areas, and
 * the extra last button shows a summary card about open windows and objects. A thin border around
 * the content acts as a resize handle, while dragging the content, or right-dragging a text area,
 * moves the whole dialog. Both static factories record each dialog they create in one shared list.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;
import com.galsavex.wc.graphic2.manager.main.XPrinter;
import com.galsavex.wc.graphic2.manager.test.InfoPane;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DebugDialog extends EscapeDialog{
  /**
   * Created lazily by either factory; each dialog they construct is appended, and the shown code
   * never removes entries.
   */
  private static ArrayList dialogs;
  /**
   * The dialog itself, through which the inner handler classes move, resize and revalidate it.
   */
  private final DebugDialog me;
  private int modelId;
  
  private JPanel genPanel;
  private JPanel contPanel;
  public JToolBar toolbar;
  /**
   * Count of text-area cards; the toolbar makes numButtons + 1 buttons, the extra one for the
   * summary card, so this must stay at most 29 to match the declared fields b0..b29.
   */
  private int numButtons = 20;
  /**
   * Maps "b" + index to the toolbar button with that index; InnerBtnBox fills it and Content reads
   * it.
   */
  private Hashtable hash = new Hashtable(numButtons);
  
  /**
   * Empty placeholder that takes contPanel's place while a resize drag is in progress;
   * isDummyInserted is true only while it is in place.
   */
  private JPanel dummyPnl;
  private boolean isDummyInserted = false;
  private MouseEventHandler meh = null;
  private DialogResizeHandler drh;
  private int garbage = -1;
  
  public Dimension tlBarPrefDim = null;
  public static DebugDialog[] dias = new DebugDialog[1];
  private Border stretchBorder = null;


  /**
   * Returns the first listed dialog whose getModelId() equals modelId, otherwise creates,
   * registers and returns a new one; on an empty list the loop ends with i == 0 == size, so a new
   * dialog is made.
   */
  public static DebugDialog getInstance(
    int modelId
      ){
    DebugDialog useInst = null;
    if(dialogs==null) dialogs = new ArrayList();
    int i;
    for(i=0; i<dialogs.size(); i++){
      useInst = ((DebugDialog)dialogs.get(i));
      if(useInst.getModelId()==modelId) break;
    }
    if(i==dialogs.size()){
      useInst = new DebugDialog(modelId);
      dialogs.add(useInst);
    }
    return useInst;
  }

  /**
   * Always answers 1 whatever the field holds, so the lookup above reuses a dialog only for
   * modelId 1 and makes a new one for any other value on every call.
   */
  private int getModelId(){
    return 1;
  }

  /**
   * Always builds and registers a fresh dialog through the private constructor, never reusing a
   * listed one.
   */
  public static DebugDialog getInstance(){
    if(dialogs==null) dialogs = new ArrayList();
    DebugDialog theD = new DebugDialog();
    dialogs.add(theD);
    return theD;
  }




  public DebugDialog(int modelId){
    super(Graph.it().frame);
    me = this;
    this.modelId = modelId;
    initConts();
  }

  /**
   * Builds the content tree genPanel > contPanel > (Content in the centre, toolbar at the bottom)
   * and installs genPanel as the content pane.
   */
  void initConts(){
    genPanel = new JPanel(new BorderLayout());
    contPanel = new JPanel(new BorderLayout());
    dummyPnl = new JPanel();
    // Must run before Content is created, because Content fetches every button from hash and would
    // get null otherwise.
    toolbar = new InnerBtnBox(numButtons, hash);
    Content panContent = new Content();
      // Two 1-pixel line borders give 2-pixel insets on each side; that strip is where genPanel
      // itself is exposed to the mouse for resizing.
      stretchBorder = BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(Color.black, 1),
          BorderFactory.createLineBorder(Color.white, 1)
          );
    drh = new DialogResizeHandler();
    genPanel.addMouseListener(drh);
    genPanel.addMouseMotionListener(drh);
    // Dragging on the scroll pane moves the dialog; the same handler is reused by the text areas
    // for right-button drags.
    meh = new MouseEventHandler();
    panContent.addMouseListener(meh);
    panContent.addMouseMotionListener(meh);
    contPanel.add(panContent, BorderLayout.CENTER);
    contPanel.add(toolbar, BorderLayout.SOUTH);
    genPanel.add(contPanel, BorderLayout.CENTER);
    genPanel.setBorder(stretchBorder);
    me.setContentPane(genPanel);
      // Bound to F12 but only prints a message.
      AbstractAction toggleDecor = new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        System.out.println("F12 was pressed");
      }
    };
    // The no-argument getInputMap() is the WHEN_FOCUSED map; the name "toggleDecor" links this key
    // entry to the action registered next.
    me.getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "toggleDecor");
    me.getRootPane().getActionMap().put("toggleDecor", toggleDecor);

  }

  /**
   * Leaves modelId at its default 0, since the assignment below copies the field onto itself.
   */
  private DebugDialog(){
    super(Graph.it().frame);
    me = this;
    modelId = modelId;
    initConts();
  }

  /**
   * Hides the dialog and releases its native resources; the instance stays in the static list.
   */
  public void escapeAction(){
    this.setVisible(false);
    this.dispose();
  }


   /**
    * Resizes the dialog from its border strip, using the cursor shape chosen in mouseMoved as the
    * only hint to the user.
    */
   class DialogResizeHandler extends MouseAdapter implements MouseMotionListener{
     private int x;
     private int y;
     private Cursor cur = null;

     /**
      * Anchor point in genPanel coordinates; mouseDragged measures each edge's movement from it.
      */
     public void mousePressed(MouseEvent e) {
       x = e.getX();
       y = e.getY();
     }

     public void mouseExited(MouseEvent e) {
       genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     }

     /**
      * Puts contPanel back in place of the placeholder and relays out once, leaving the flag false
      * so the next drag swaps again.
      */
     public void mouseReleased(MouseEvent e) {
       if (me.isDummyInserted) {
         me.genPanel.remove(me.dummyPnl);
         me.genPanel.add(me.contPanel, BorderLayout.CENTER);
         me.isDummyInserted = true;
         me.validate();
         me.isDummyInserted = false;
       }
     }

     public void mouseDragged(MouseEvent e) {
       // On the first drag event only, the heavy content is swapped for the empty placeholder so
       // each step of the resize lays out little.
       if (!me.isDummyInserted) {
         me.genPanel.remove(me.contPanel);
         me.genPanel.add(me.dummyPnl, BorderLayout.CENTER);
         me.isDummyInserted = true;
       }
       Rectangle r = me.getBounds();
       Border     border = genPanel.getBorder();
       Insets     inset = border.getBorderInsets(genPanel);
       // размеры
       if (x >= r.getWidth() - inset.right) {
         r.setSize((int)r.getWidth() + e.getX() - x, (int)r.getHeight());
         x = e.getX();
       } else if (x < inset.left) {
         // Left edge: the origin moves by the drag delta and the width changes the other way; the
         // anchor is kept because the panel moves with the mouse, so the press point stays at the
         // same local x.
         r.setBounds((int)r.getX() - x + e.getX(), (int)r.getY(),
                     (int)r.getWidth() - e.getX() + x, (int)r.getHeight());
       }
       // Bottom edge, handled like the right edge but vertically; the x and y branches are
       // independent, so a corner drag resizes in both directions.
       if (y >= r.getHeight() - inset.bottom) {
         r.setSize((int)r.getWidth(), (int)r.getHeight() + e.getY() - y);
         y = e.getY();
       } else if (y < inset.top) {
         // Top edge, handled like the left edge: y origin and height change in opposite
         // directions.
         r.setBounds((int)r.getX(), (int)r.getY() - y + e.getY(),
                     (int)r.getWidth(), (int)r.getHeight() - e.getY() + y);
       }
       me.setBounds(r);
       me.validate();
     }


     /**
      * Splits the panel into nine zones by the border insets: the four corners get diagonal
      * cursors, the four sides get straight ones, and the interior gets the default cursor.
      */
     public void mouseMoved(MouseEvent e) {
       Rectangle r = me.getBounds();
       Border border = genPanel.getBorder();
       Insets inset = border.getBorderInsets(genPanel);
       if (e.getX() >= r.getWidth() - inset.right) {
         if (e.getY() < inset.top)
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
         else if (e.getY() >= r.getHeight() - inset.bottom)
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
         else
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
       }
       else if (e.getX() < inset.left) {
         if (e.getY() < inset.top)
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
         else if (e.getY() >= r.getHeight() - inset.bottom)
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
         else
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
       } else {
         if (e.getY() < inset.top) {
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
         } else if (e.getY() >= r.getHeight() - inset.bottom) {
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
         } else {
           genPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
       }
     }
   }

  /**
   * Moves the dialog by the mouse delta since the press; no anchor update is needed because the
   * dialog follows the mouse.
   */
  class MouseEventHandler extends MouseAdapter implements MouseMotionListener {
    int x;
    int y;

    public void mousePressed(MouseEvent e) {
      x = e.getX();
      y = e.getY();
    }

    public void mouseClicked(MouseEvent e){}

    public void mouseDragged(MouseEvent e) {
      Point l = me.getLocation();
      me.setLocation(l.x + e.getX() - x, l.y + e.getY() - y);
    }

    public void mouseMoved(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}
  }

  /**
   * Scroll pane whose view is a card stack: cards "0" to "19" show XPrinter text areas, and card
   * "20" is the summary box.
   */
  class Content extends JScrollPane{

    JLabel[] labels1 = new JLabel[2];
    JLabel[] labels2 = new JLabel[2];
    Decipel decipel = null;

    Content(){
      super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      final CardLayout cardLay = new CardLayout();
      final JPanel theCardPane = new JPanel(cardLay);
      Box bxCont = new Box(BoxLayout.Y_AXIS);
      this.setBackground(Color.white);
      // Two rows with the column count derived from the four labels, giving caption/value pairs
      // side by side.
      JPanel MMPan = new JPanel(new GridLayout(2, 0));
      MMPan.setBackground(Color.white);

      labels1[0] = new JLabel("Активный редактируемый объект");
      labels2[0] = new JLabel("none");
      // Only the active-object value is filled in, and only when Graph.it().is(false) holds; the
      // contour value stays "none".
      if(Graph.it().is(false)) labels2[0].setText(Graph.it().getCPane().getMMap().getActiveObject()+"");

      labels1[1] = new JLabel("Выбранный контур: ");
      labels2[1] = new JLabel("none");

      for (int i = 0; i < labels1.length; i++) {
        labels1[i].setHorizontalAlignment(SwingConstants.RIGHT);
        labels1[i].setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.white, 1),
            BorderFactory.createEmptyBorder(2,2,2,2)
            ));
        labels2[i].setForeground(Color.blue);
        labels2[i].setHorizontalAlignment(SwingConstants.LEFT);
        labels2[i].setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.white, 1),
            BorderFactory.createEmptyBorder(2,2,2,2)
            ));
        MMPan.add(labels1[i]);
        MMPan.add(labels2[i]);
      }
      Box bxMMPan = new Box(BoxLayout.X_AXIS);
      bxMMPan.add(MMPan);
      Box.createGlue();
      MMPan.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder(" Отладочная информация "),
          BorderFactory.createEmptyBorder(5,8,10,20)
          ));
      bxCont.add(bxMMPan);
      bxCont.add(new GlobalContent());
      // One InfoPane per internal frame on the desktop; each frame is cast to WCInternalFrame, so
      // any other frame type would throw here.
      JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();
      InfoPane[] cadDrawerArr = new InfoPane[frames.length];
      for(int i=0; i<frames.length; i++){
        cadDrawerArr[i] = new InfoPane(((WCInternalFrame)frames[i]).getGraphicPanel());
        JPanel pan = new JPanel(new BorderLayout());
        pan.add(cadDrawerArr[i], BorderLayout.CENTER);
        bxCont.add(pan);
      }
      this.setBorder(null);
      this.setViewportView(theCardPane);

      // Must precede the get(i) calls below, which cast each returned entry to JTextArea.
      XPrinter.getInstance().setXPrinter(numButtons);
      Box[] bxArr = new Box[numButtons];
      int i;
      for(i=0; i<numButtons; i++){
        bxArr[i] = new Box(BoxLayout.Y_AXIS);
        bxArr[i].add((JTextArea)XPrinter.getInstance().get(i));
        // Button i comes from the toolbar's hash.
        final JButton btn = (JButton)hash.get("b" + (garbage=i));
        ((JTextArea)XPrinter.getInstance().get(i)).addMouseMotionListener(new MouseMotionAdapter(){
          public void mouseDragged(MouseEvent e){
            // Equality with BUTTON3_MASK matches only a right-button drag with no other modifier
            // held; both forwarded points share the text area's coordinates, so the move delta
            // stays correct.
            if(e.getModifiers()==MouseEvent.BUTTON3_MASK){
              meh.mouseDragged(e);
            }
          }
        });
        ((JTextArea)XPrinter.getInstance().get(i)).addMouseListener(new MouseAdapter(){
          public void mousePressed(MouseEvent e) {
            if(e.getButton()==MouseEvent.BUTTON3){
              meh.mousePressed(e);
            }
          }
        });
        // Card names are the index strings, which equal the button labels, so each button can show
        // its card by its own text.
        theCardPane.add(String.valueOf(i), bxArr[i]);
        btn.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
            cardLay.show(theCardPane, btn.getText());
            JTextArea theTA = ((JTextArea)XPrinter.getInstance().get(Integer.parseInt(btn.getText())));
            try{
              // Scrolls to the start of the last line so the newest output is in view; any
              // exception here is reported through errorMe.
              theTA.scrollRectToVisible(theTA.modelToView(theTA.getLineStartOffset(theTA.getLineCount() - 1)));
            }catch(Exception ex){  Graph.it().errorMe(ex, "3e90bd67f28cd928", null);  }
          }
        });
      }
      // After the loop i equals numButtons (20), so the summary box is card "20".
      theCardPane.add(String.valueOf(i), bxCont); //специальная панель - информация по всем окнам

      // The last, red button is the one labelled "20", and it shows the summary card.
      final JButton btnClose = (JButton)hash.get("b" + (garbage=i));
      btnClose.setForeground(Color.red);
      btnClose.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
            cardLay.show(theCardPane, btnClose.getText());
          }
        });

      // Starts on the first text-area card.
      cardLay.show(theCardPane, "0");
    }

  }


  /**
   * Snapshot of global state taken once, in the constructor.
   */
  class GlobalContent extends JPanel{
    public String strNone = "нет информации";
    String[] strings = new String[]{"Кол-во открытых окон", "Все новые объекты",
                                   "Все объекты в кэше", "Все объекты в базе",
                                   "Активное окно", "Скрытые объекты"};
    private JLabel[][] labels;


    public GlobalContent(){
      // Two columns of caption and value, with one row per entry in strings.
      this.setLayout(new GridLayout(0, 2));
      this.setBackground(Color.white);
      labels = new JLabel[2][];
      labels[0] = new JLabel[strings.length];
      labels[1] = new JLabel[strings.length];
      for(int i=0; i<strings.length; i++){
        labels[0][i] = new JLabel(" "+strings[i]+": ", SwingConstants.RIGHT);
        this.add(labels[0][i]);
        labels[1][i] = new JLabel(strNone, SwingConstants.LEFT);
        labels[1][i].setForeground(Color.blue);
        this.add(labels[1][i]);
      }
      // Value indices match positions in strings, so reordering strings requires changing these
      // indices too.
      int sfcount = Graph.it().getGen().desktopPane.getAllFrames().length;
      labels[1][0].setText(sfcount +"");
      // Reports 1 or 0 for whether an active new object exists, not a full count.
      labels[1][1].setText(NewObjKeeper.getActiveObject()!=null?"1":"0");
      labels[1][2].setText(NewObjKeeper.getAllUnsavedObjsCount()+"");
      labels[1][3].setText("N/A");
      labels[1][4].setText(Graph.it().is(false)?Graph.it().getCPane().getMyWCInternalFrame().getTitle():"нет");
      labels[1][5].setText("N/A");
      this.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder(" Основные данные: "),
          BorderFactory.createEmptyBorder(5,8,10,20)
          ));
    }

  }


  /**
   * Toolbar that creates numbered buttons, stores each in a declared field by name and in the
   * shared hash.
   */
  class InnerBtnBox extends JToolBar {
    // fields are filled by name through reflection
    JButton b0,  b1,  b2,  b3,  b4,  b5,  b6,  b7,  b8,  b9, b10, b11, b12, b13,
        b14, b15, b16, b17, b18, b19, b20, b21, b22, b23, b24, b25, b26, b27, b28,
        b29;

    public InnerBtnBox(int numButtons, Hashtable hash) {
      // Runs from 0 to numButtons inclusive, making 21 buttons; the last one serves the summary
      // card.
      for(int i=0; i<=numButtons; i++){
        try {
          JButton btn = new JButton(""+i);
          btn.setBackground(btn.getBackground().brighter().brighter());
          // If field "b" + i does not exist, this throws, the catch reports it, and the button is
          // never put into hash or the toolbar.
          getClass().getDeclaredField("b" + i).set(this, btn);
          btn.setRolloverEnabled(true);
          btn.setBorder(BorderFactory.createEtchedBorder());
          btn.setBorderPainted(true);
          hash.put("b" + i, btn);
          this.add((JButton)hash.get("b" + i));
        }
        catch (Exception e) {
          Graph.it().errorMe(e, "29bd222ef5228a7a", null);
        }
      }
      this.setRollover(true);
    }
  }

}
