/*
 * A status bar in which one main component fills the center of a BorderLayout and extra sections
 * line up in a flow panel at the line end. Each addSection puts a vertical separator before its
 * section, so the flow panel holds separator and section pairs that removeSection takes out
 * together.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StatusPanel extends JPanel
{
    private Component mainComponent;
    
    private JPanel otherContainer;

    public StatusPanel()
    {
        super(new BorderLayout());
        // Adds 5 pixels of space on the left and right.
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        otherContainer = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        add(otherContainer, BorderLayout.LINE_END);
    }

    public StatusPanel(Component c)
    {
        this();
        setMainComponent(c);
    }
    
    /**
     * Swaps the center component and returns the old one; passing null just clears it.
     */
    public Component setMainComponent(Component c)
    {
        Component prev = mainComponent;
        if(mainComponent != null)
            remove(mainComponent);
        mainComponent = c;
        if(mainComponent != null)
            add(mainComponent,BorderLayout.CENTER);
        return prev;
    }

    public void addSection(Component c)
    {
        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
        otherContainer.add(sep);
        otherContainer.add(c);
    }

    public void removeSection(Component c)
    {
        // Sections sit at odd indexes behind their separators. Removing index - 1 twice drops the
        // separator, then the section that slid into its place: in [sep, A, sep, B], removing B
        // takes out index 2 twice. A component that is not found leaves the panel as it is.
        for(int index = 1; index < otherContainer.getComponentCount(); index++)
        {
            if(otherContainer.getComponent(index) == c)
            {
                otherContainer.remove(index - 1);
                otherContainer.remove(index - 1);
                break;
            }
        }
    }
}
