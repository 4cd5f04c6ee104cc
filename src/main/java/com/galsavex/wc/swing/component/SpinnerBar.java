/*
 * A horizontal paging control showing a current integer between min and max, with first, previous,
 * next and last arrow buttons, an editable number field, optional add and remove buttons, and
 * prefix and quantity labels. Each button handler or field commit changes current (and max, for
 * add and remove) through setValue or setMax, then notifies SpinnerBarListeners with an event type
 * code and the new current value. updateButtons keeps an arrow pair enabled only where a move is
 * possible, and updateLen sizes the field to fit the widest of min, max and a minimum digit count.
 * Changing which parts are visible rebuilds the grid layout through initLayout.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.event.SpinnerBarEvent;
import com.galsavex.wc.swing.component.listener.SpinnerBarListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SpinnerBar extends JComponent 
{
    /**
     * The displayed value. setValue and setCurrent store it without clamping; only setMin, setMax
     * and insertNewValue pull it into min..max.
     */
    private int current = 1;
    private int min = 1;
    private int max = 1;
    /**
     * Created by the first addSpinnerBarListener; while null, sendEvent notifies no one.
     */
    private ArrayList listeners;
    private ResourceBundle rBundle;
    private ArrowButton firstButton;
    private ArrowButton prevButton;
    private JTextField currentField;
    private ArrowButton nextButton;
    private ArrowButton lastButton;
    private PlusButton addButton;
    private MinusButton removeButton;
    private JLabel postfixLabel;
    private JLabel prefixLabel;
    /**
     * Set to this bar in the constructor and passed as the source of every SpinnerBarEvent.
     */
    private SpinnerBar source;
    /**
     * Least number of digit widths the field is sized for; see updateLen.
     */
    private int minTextLen = DEFAULT_MIN_TEXT_LEN;
    
    private static final int DEFAULT_MIN_TEXT_LEN = 3;
    
    public void setArrowColor(Color c)
    {
        // Only the four arrow buttons are recoloured; the add and remove buttons keep their
        // colours.
        firstButton.setArrowColor(c);
        prevButton.setArrowColor(c);
        nextButton.setArrowColor(c);
        lastButton.setArrowColor(c);
    }

    public void setLineColor(Color c)
    {
        firstButton.setLineColor(c);
        prevButton.setLineColor(c);
        nextButton.setLineColor(c);
        lastButton.setLineColor(c);
    }

    public int getMinTextLen()
    {
        return minTextLen;
    }

    /**
     * Values under 3 are raised to 3. The new length reaches the field width only at the next
     * setMin or setMax, which call updateLen.
     */
    public void setMinTextLen(int mtl)
    {
        if(mtl < DEFAULT_MIN_TEXT_LEN)
            mtl = DEFAULT_MIN_TEXT_LEN;
        minTextLen = mtl;
    }

    public SpinnerBar(String s, Locale l)
    {
        source = this;
        
        firstButton = new ArrowButton(SwingConstants.WEST, true);
        lastButton = new ArrowButton(SwingConstants.EAST, true);
        prevButton = new ArrowButton(SwingConstants.WEST);
        nextButton = new ArrowButton(SwingConstants.EAST);
        addButton = new PlusButton();
        removeButton = new MinusButton();
        
        // Must be loaded before setMax below, which formats the quantity label from its
        // spinner.from entry.
        rBundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", l);
        
        prefixLabel = new JLabel(s);
        prefixLabel.setHorizontalAlignment(JLabel.RIGHT);
        
        firstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(min);    
                sendEvent(0);
            }
        });
        
        prevButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The value is not checked against min here; updateButtons disables this button
                // once current reaches min. For example, current 2 and min 1 gives 1, which
                // disables previous and first.
                setValue(--current);
                sendEvent(1);
            }
        });
        
        currentField = new JTextField(Integer.toString(current));
        currentField.setHorizontalAlignment(JTextField.RIGHT);
        currentField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertNewValue();
            }
        });

        // Leaving the field commits its text as Enter does. After an Enter commit, the focus loss
        // finds the value unchanged and sends no second event.
        currentField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e)
            {
                insertNewValue();
            }
        });
        
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(++current);
                sendEvent(2);
            }
        });
        
        lastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(max);
                sendEvent(3);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Grows max by one and steps current forward: max 5 and current 3 gives max 6 and
                // current 4, then code 5. With current 5 and max 5 both become 6, so next and last
                // stay disabled.
                setMax(max + 1);
                setValue(current+1);
                sendEvent(5);
            }
        });
        // Hidden until setAddButton(true); initLayout leaves out invisible parts.
        addButton.setVisible(false);
        
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Current steps back even when it is below max; e.g. max 5, current 3 gives
                // current 2, max 4. At min it stays there, unless it is also max: min 1, max 1
                // gives current 0, max 0, as setMax(0) does.
                if(current > min || current == max)
                    setValue(current-1);
                setMax(max - 1);
                sendEvent(6);
            }
        });
        removeButton.setVisible(false);        

        // Created before setMax(1), which writes its text.
        postfixLabel = new JLabel();
        setMax(1);

        // Each button becomes a square whose side is the field's current preferred height, taken
        // here while the field still has its default border.
        resizeButton(firstButton);
        resizeButton(prevButton);
        resizeButton(nextButton);
        resizeButton(lastButton);
        resizeButton(addButton);
        resizeButton(removeButton);
        
        setLayout(new GridBagLayout());
        initLayout();

        currentField.setBorder(null);
        
        // Sets the field text and the arrow states; with min and max both 1, all four arrows start
        // disabled.
        setValue(1);
    }
    
    /**
     * Rebuilds the grid from scratch in a fixed left-to-right order, adding only visible parts, so
     * it must run after any visibility change. Inner parts get 1 pixel of inset on each side,
     * giving 2 pixels between neighbours. The first part has no left inset, the last has no right
     * inset, and a lone part has neither.
     */
    private void initLayout()
    {
        removeAll();

        List comps = new ArrayList();
        if(prefixLabel.isVisible())
            comps.add(prefixLabel);
        if(firstButton.isVisible())
            comps.add(firstButton);
        if(prevButton.isVisible())
            comps.add(prevButton);
        if(currentField.isVisible())
            comps.add(currentField);
        if(nextButton.isVisible())
            comps.add(nextButton);
        if(lastButton.isVisible())
            comps.add(lastButton);
        if(addButton.isVisible())
            comps.add(addButton);
        if(removeButton.isVisible())
            comps.add(removeButton);
        if(postfixLabel.isVisible())
            comps.add(postfixLabel);

        // gridx RELATIVE places each added part right after the previous one in row 0.
        GridBagConstraints gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 0, 0);
        
        if(comps.size() >= 2)
        {
            addComp(gbc, (JComponent)comps.get(0));
            gbc.insets.left = 1;
            for(int i = 1 ; i < (comps.size() - 1) ; i++)
                addComp(gbc, (JComponent)comps.get(i));

            gbc.insets.right = 0;
            addComp(gbc, (JComponent)comps.get(comps.size() - 1));
        }
        else if(comps.size() == 1)
        {
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            addComp(gbc, (JComponent)comps.get(0));
        }
    }
    /**
     * Only the number field gets horizontal weight, so it takes all extra width; the weight is
     * reset so later parts get none.
     */
    private void addComp(GridBagConstraints gbc, JComponent c)
    {
        if(c == currentField)
        {
            gbc.weightx = 1;
            add(c, gbc);
            gbc.weightx = 0;
        }
        else
            add(c, gbc);
    }

    /**
     * Commits the typed text: unparsable text falls back to current, then the result is clamped to
     * min..max. For example, min 1, max 10, current 4 and text 42 gives 10 and event 4. When the
     * result equals current, the text is rewritten instead, so abc or 04 shows 4 again with no
     * event.
     */
    private void insertNewValue()
    {
        int val;
        try
        {
            val = Integer.parseInt(currentField.getText());
        }
        catch(NumberFormatException e)
        {
            val = current;
        }
        
        if(val < min)
            val = min;
        if(val > max)
            val = max;
        if(val != current)
        {
            setValue(val);
            sendEvent(4);
        }
        else
            currentField.setText(Integer.toString(current));
    }
    
    /**
     * Codes sent: 0 first, 1 previous, 2 next, 3 last, 4 typed or set value, 5 add, 6 remove. Each
     * event carries current at send time, and a new event object is built for each listener.
     */
    private void sendEvent(int type)
    {
        if(listeners != null)
        {
            Iterator it = listeners.iterator();
            SpinnerBarEvent sbe;
            while(it.hasNext())
            {
                sbe = new SpinnerBarEvent(source, type, current);
                ((SpinnerBarListener)it.next()).stateChanged(sbe);
            }
        }
    }

    public void setAddButton(boolean is)
    {
        // Relayouts only when the visibility actually changes; the same holds for the other button
        // and label toggles below.
        if(is != addButton.isVisible())
        {
            addButton.setVisible(is);
            initLayout();
        }
    }
        
    public void setRemoveButton(boolean is)
    {
        if(is != removeButton.isVisible())
        {
            removeButton.setVisible(is);
            initLayout();
        }
    }
        
    public void setFirstButton(boolean is)
    {
        if(is != firstButton.isVisible())
        {
            firstButton.setVisible(is);
            initLayout();
        }
    }
    
    public void setLastButton(boolean is)
    {
        if(is != lastButton.isVisible())
        {
            lastButton.setVisible(is);
            initLayout();
        }
    }

    /**
     * Shows or hides the quantity label that setMax fills.
     */
    public void setVisibleQuantity(boolean is)
    {
        if(is != postfixLabel.isVisible())
        {
            postfixLabel.setVisible(is);
            initLayout();
        }
    }
    
    public int getCurrent()
    {
        return current;
    }
    /**
     * Stores and shows cur without clamping or notifying; each caller sends its own event code.
     */
    private void setValue(int cur)
    {
        current = cur;
        currentField.setText(Integer.toString(cur));
        updateButtons();        
    }
    /**
     * When min equals max, both pairs are disabled.
     */
    private void updateButtons()
    {
        int cur = getCurrent();
        if(cur == min)
        {
            firstButton.setEnabled(false);
            prevButton.setEnabled(false);
        }
        else
        {
            firstButton.setEnabled(true);
            prevButton.setEnabled(true);
        }
        if(cur == max)
        {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        else
        {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }
    /**
     * Unlike setValue, notifies listeners with code 4, even when cur equals current or lies
     * outside min..max.
     */
    public void setCurrent(int cur)
    {
        setValue(cur);
        sendEvent(4);
    }
    
    public int getMax()
    {
        return max;
    }
    
    /**
     * Rewrites the quantity label and pulls current down to m if it was above, which sends event 4
     * through setCurrent; it then resizes the field. For example, current 7 and setMax(5) gives
     * current 5 and one event.
     */
    public void setMax(int m)
    {
        max = m;
        postfixLabel.setText(MessageFormat.format(rBundle.getString("spinner.from"), new Integer(m)));
        if(getCurrent() > m)
            setCurrent(m);
        else updateButtons();
        updateLen();    	
    }
    
    public int getMin()
    {
        return min;
    }
    
    /**
     * Does for the lower bound what setMax does for the upper, without a label: a current below m
     * is raised to m with event 4.
     */
    public void setMin(int m)
    {
        min = m;
        if(getCurrent() < m)
            setCurrent(m);
        else updateButtons();
        updateLen();    	
    }
    /**
     * Width is the widest of max, min and minTextLen copies of the digit 5 in the field's font,
     * plus the field's left and right insets and 2 pixels. With min 1, max 12 and the default
     * length 3, the string 555 is widest. The preferred height is kept, and both minimum and
     * preferred size get this width.
     */
    private void updateLen()
    {
        char[] ai = new char[minTextLen];
        Arrays.fill(ai, '5');
        FontMetrics fm = currentField.getFontMetrics(currentField.getFont());

        int i = fm.stringWidth(Integer.toString(max));
        int j = fm.stringWidth(Integer.toString(min));
        j = Math.max(fm.stringWidth(new String(ai)), Math.max(j, i));
        Insets b = currentField.getInsets();
        j += b.left + b.right + 2;
        i = currentField.getPreferredSize().height;
        currentField.setMinimumSize(new Dimension(j, i));
        currentField.setPreferredSize(new Dimension(j, i));
    }


    /**
     * Does nothing when no listener was ever added.
     */
    public void removeSpinnerBarListener(SpinnerBarListener sbl)
    {
        if(listeners != null)
            listeners.remove(sbl);        
    }
    
    /**
     * A listener added twice is notified twice per event.
     */
    public void addSpinnerBarListener(SpinnerBarListener sbl)
    {
        if(listeners == null)
            listeners = new ArrayList();
        listeners.add(sbl);
    }
    
    /**
     * Preferred, minimum and maximum size are set to the same square, so the layout keeps the
     * button at that size.
     */
    private void resizeButton(JButton b)
    {
        int height = currentField.getPreferredSize().height;
        Dimension d = new Dimension(height, height);
        b.setPreferredSize(d);
        b.setMaximumSize(d);
        b.setMinimumSize(d);
        b.setFocusPainted(false);
    }

    public void setAddRemoveEnabled(boolean is)
    {
        addButton.setEnabled(is);
        removeButton.setEnabled(is);
    }
    
    /**
     * Add and remove buttons are left alone; setAddRemoveEnabled controls them. Enabling brings
     * the arrows back in line with current, so those at a bound stay disabled.
     */
    public void setEnabled(boolean is)
    {
        super.setEnabled(is);
        firstButton.setEnabled(is);
        prevButton.setEnabled(is);
        nextButton.setEnabled(is);
        lastButton.setEnabled(is);
        currentField.setEnabled(is);
        if(is)
            updateButtons();
    }
}
