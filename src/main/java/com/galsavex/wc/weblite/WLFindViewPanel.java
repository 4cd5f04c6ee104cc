/*
 * Panel for choosing which of a fact's attributes go into the find form and in what order. The
 * left list holds the attributes still available and the right list the chosen ones;
 * double-clicking moves an item across, and the up and down buttons reorder the chosen list.
 * init() fills the left list from the fact and moves the attributes named in the saved XML to the
 * right, and getResult() returns the right list in display order for WLFactDialog to save. The
 * WLComplexInterface methods here return null or do nothing.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.util.WCStack;
import com.galsavex.wc.util.WLField;
import com.galsavex.wc.util.WLShortHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WLFindViewPanel extends JPanel implements WLComplexInterface
{
    private JList allFieldsList;
    private JList selectedFieldsList;

    /**
     * The fact currently loaded. init() compares against it to skip reloading, and resetFact()
     * clears it.
     */
    private FactDscrValue fact;

    public WLFindViewPanel()
    {
        createGui();
    }

    private void createGui()
    {
        setLayout(new BorderLayout());

        JPanel selectedPanel = new JPanel(new BorderLayout());

        JPanel upDownPanel = new JPanel();
        JButton upButton = new JButton("Вверх");
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selected = selectedFieldsList.getSelectedIndex();
                // The first item cannot move up. The item is removed and reinserted one place
                // earlier, and setSelectedValue with true keeps it selected and scrolled into
                // view.
                if (selected > 0) {
                    Object selectedValue = selectedFieldsList.getSelectedValue();
                    ((DefaultListModel)selectedFieldsList.getModel()).removeElementAt(selected);
                    ((DefaultListModel)selectedFieldsList.getModel()).add(selected - 1, selectedValue);
                    selectedFieldsList.setSelectedValue(selectedValue, true);
                }
            }
        });

        JButton downButton = new JButton("Вниз");
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selected = selectedFieldsList.getSelectedIndex();
                // The last item cannot move down, and nothing happens when no item is selected
                // (index -1).
                if (selected > -1 && selected < selectedFieldsList.getModel().getSize() - 1 ) {
                    Object selectedValue = selectedFieldsList.getSelectedValue();
                    ((DefaultListModel)selectedFieldsList.getModel()).removeElementAt(selected);
                    ((DefaultListModel)selectedFieldsList.getModel()).add(selected + 1, selectedValue);
                    selectedFieldsList.setSelectedValue(selectedValue, true);
                }
            }
        });

        upDownPanel.add(upButton);
        upDownPanel.add(downButton);

        allFieldsList = new JList();
        allFieldsList.setModel(new DefaultListModel());

        selectedFieldsList = new JList();
        selectedFieldsList.setModel(new DefaultListModel());

        allFieldsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // On a double-click the item moves to the chosen list, and the same index is
                // selected again so the next item takes its place under the cursor.
                if (e.getClickCount() == 2) {
                    int selected = allFieldsList.getSelectedIndex();
                    if (selected > -1) {
                        Object selectedValue = allFieldsList.getSelectedValue();

                        ((DefaultListModel)allFieldsList.getModel()).removeElement(selectedValue);
                        if (allFieldsList.getModel().getSize() > 0)
                            allFieldsList.setSelectedIndex(selected);

                        ((DefaultListModel)selectedFieldsList.getModel()).addElement(selectedValue);
                    }
                }
            }
        });

        selectedFieldsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int selected = selectedFieldsList.getSelectedIndex();
                    if (selected > -1) {
                        Object selectedValue = selectedFieldsList.getSelectedValue();

                        ((DefaultListModel)selectedFieldsList.getModel()).removeElement(selectedValue);
                        // An emptied list gets no selection.
                        if (selectedFieldsList.getModel().getSize() > 0)
                            selectedFieldsList.setSelectedIndex(selected);

                        ((DefaultListModel)allFieldsList.getModel()).addElement(selectedValue);
                    }
                }
            }
        });

        selectedPanel.add(new JScrollPane(selectedFieldsList), BorderLayout.CENTER);
        selectedPanel.add(upDownPanel, BorderLayout.SOUTH);

        JSplitPane selectPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(allFieldsList), selectedPanel);

        add(selectPanel, BorderLayout.CENTER);

    }

    public FactDscrValue getFact()
    {
        return fact;
    }

    public void init(FactDscrValue fact, String xml)
    {
        // Passing the same fact again does nothing, which keeps the user's current choices. After
        // resetFact() the stored fact is null, so any fact reloads.
        if(!fact.equals(this.fact))
        {
            this.fact = fact;

            DefaultListModel model = new DefaultListModel();

            List list = fact.getFactDscrAttrs();
            for (int i = 0; i < list.size(); i++)
            {
                model.addElement(list.get(i));
            }
            allFieldsList.setModel(model);

            // Both models are replaced, so nothing carries over from the previous fact before
            // initForm applies the saved choices.
            selectedFieldsList.setModel(new DefaultListModel());

            initForm(xml);
            
            allFieldsList.setSelectedIndex(0);
            selectedFieldsList.setSelectedIndex(0);
        }
    }

    /**
     * Null XML leaves the chosen list empty and every attribute available.
     */
    public void initForm(String shortXml)
    {
        if(shortXml != null)
        {
            InputSource input = new InputSource(new StringReader(shortXml));

            WLShortHandler handler = new WLShortHandler();

            WCStack stack = new WCStack();
            handler.init(stack);

            try
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // stored form XML never carries a DOCTYPE; refuse external entities
                parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                parserFactory.newSAXParser().parse(input, handler);
            }
            catch (Exception e)
            {
                Kernel.getInstance().showError(e);
            }

            // Popping each field and inserting it at index 0 reverses the pop order: pops C, B, A
            // give the list A, B, C. Each attribute found is also removed from the available list
            // so it does not appear in both.
            while(!stack.isEmpty())
            {
                WLField field = (WLField) stack.pop();

                FactDscrAttrValue factDscrAttrValue = null;

                try
                {
                    // A numeric value is looked up as an attribute id. Any failure, including a
                    // non-numeric value, falls back to finding the value as an alias on the
                    // current fact.
                    int factDscrAttrId = Integer.parseInt(field.getValue());

                    factDscrAttrValue = FactDscrAttrValue
                            .getFactDscrAttr(factDscrAttrId, Kernel.getInstance().getSuperMetaModelManager());
                }
                catch (Exception e)
                {
                    factDscrAttrValue = fact.getFactDscrAttrByAlias(field.getValue());
                }

                ((DefaultListModel)selectedFieldsList.getModel()).insertElementAt(factDscrAttrValue, 0);
                ((DefaultListModel)allFieldsList.getModel()).removeElement(factDscrAttrValue);
            }
        }
    }

    /**
     * Forces the next init() to rebuild both lists, even for the same fact.
     */
    public void resetFact()
    {
        fact = null;
    }

    /**
     * These interface methods have no role in this panel: they return null or do nothing.
     */
    public Object getCurrentValue()
    {
        return null;
    }

    public Object getSelectedValue()
    {
        return null;
    }

    public void save(WLField field)
    {
    }

    /**
     * Returns the chosen attributes in their on-screen order, which WLFactDialog.updateForm passes
     * to WLUtil as findList.
     */
    public ArrayList getResult()
    {
        ArrayList result = new ArrayList();

        for (int i = 0; i < selectedFieldsList.getModel().getSize(); i++)
        {
            result.add(selectedFieldsList.getModel().getElementAt(i));
        }

        return result;
    }
}
