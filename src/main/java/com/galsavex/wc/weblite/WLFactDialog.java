/*
 * Dialog that shows a fact's four display forms in tabs (WLShortViewPanel, WLFullViewPanel,
 * WLFindViewPanel, WLGraphicPanel) and saves them back through the meta-model manager. work()
 * picks either the user's own form or the shared form for the fact, loads each of its four stored
 * XML texts and hands them to the matching panel before showing the dialog. When OK is pressed,
 * okAction gathers each panel's result and updateForm turns them into XML, creates or updates the
 * four stored XML objects, and then points the form record at their ids. The fact, form, userForm,
 * user and modelId fields carry state from work() to updateForm, so work() must run before OK can
 * save anything.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.UserLightFormValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.WLField;
import com.galsavex.wc.util.WLUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class WLFactDialog extends EscapeDialogExt
{
    private WLShortViewPanel shortPanel;
    private WLFullViewPanel fullPanel;
    private WLFindViewPanel findPanel;
    private WLGraphicPanel graphicPanel;

    /**
     * Set by work(); updateForm uses its name to label new XML objects and its id to create new
     * form records.
     */
    private FactDscrValue fact;
    private LightFormValue form;
    /**
     * After work(), userForm is set when the user has a personal form; otherwise form holds the
     * shared form, and both stay null when the fact has no form yet.
     */
    private UserLightFormValue userForm;
    /**
     * Null when work() received a String instead of a UserValue; updateForm then stores shared
     * XmlValue objects rather than per-user UserClobValue objects.
     */
    private UserValue user;

    /**
     * Passed to the full and graphic panels and to the XML writers, and used for each fact's
     * unique name in the full-form XML.
     */
    private int modelId;

    public WLFactDialog(Frame parent)
    {
        super(parent);
        createGui();
    }

    public WLFactDialog(JDialog parent)
    {
        super(parent);
        createGui();
    }

    /**
     * The four panels are built once here and reused by every later work() call, which
     * re-initialises them.
     */
    private void createGui()
    {
        setTitle("Описание факта");

        setSize(800, 600);
        setLocationRelativeTo(getParent());

        JTabbedPane tabbedPane = new JTabbedPane();

        shortPanel = new WLShortViewPanel();
        fullPanel = new WLFullViewPanel();
        findPanel = new WLFindViewPanel();
        graphicPanel = new WLGraphicPanel();

        tabbedPane.addTab("Краткий вид", shortPanel);
        tabbedPane.addTab("Детальный вид", fullPanel);
        tabbedPane.addTab("Поиск", findPanel);
        tabbedPane.addTab("Графика", graphicPanel);

        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The user argument is either a String, meaning no particular user, or a UserValue; any other
     * type fails the cast.
     */
    public void work(FactDscrValue fact, Object user, int modelId)
    {
        this.fact = fact;
        this.modelId = modelId;

        // Cleared so that a form from an earlier call cannot carry over into this one or into the
        // next updateForm.
        form = null;
        userForm = null;

        MetaModelClientManager manager = Kernel.getInstance().getSuperMetaModelManager();

        if(user instanceof String)
        {
            this.user = null;
            form = LightFormValue.getLightFormByFactDscrId(fact.getObjectId(), manager);
        }
        else
        {
            this.user = (UserValue) user;
            // A user's own form takes precedence. The shared form is loaded only when the user has
            // none, and updateForm later uses that choice to decide which record to write.
            userForm = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(fact.getObjectId(),
                                                                                this.user.getObjectId(), manager);
            if (userForm == null)
            {
                form = LightFormValue.getLightFormByFactDscrId(fact.getObjectId(), manager);
            }
        }

        String shortXml = null,
               findXml = null,
               fullXml = null,
               graphicXml = null;

        Object shortXmlId = null,
               findXmlId = null,
               fullXmlId = null,
               graphicXmlId = null;

        // If neither form exists, all four ids stay null and every panel receives null XML.
        if(userForm != null)
        {
            shortXmlId = userForm.getShortFormXmlId();
            findXmlId = userForm.getFilterXmlId();
            fullXmlId = userForm.getFullFormXmlId();
            graphicXmlId = userForm.getGraphicXmlId();
        }
        else if(form != null)
        {
            shortXmlId = form.getShortFormXmlId();
            findXmlId = form.getFilterXmlId();
            fullXmlId = form.getFullFormXmlId();
            graphicXmlId = form.getGraphicXmlId();
        }

        // A null id or an Integer 0 means no stored XML, and the panel then gets null. User forms
        // keep their text in UserClobValue objects and shared forms in XmlValue objects, matching
        // what updateForm writes.
        if(shortXmlId != null && !shortXmlId.equals(new Integer(0)))
        {
            if(userForm == null)
                shortXml = XmlValue.getXml(shortXmlId, manager).getXmlData();
            else
                shortXml = UserClobValue.getUserClob(shortXmlId, manager).getClobData();
        }
        if(findXmlId != null && !findXmlId.equals(new Integer(0)))
        {
            if(userForm == null)
                findXml = XmlValue.getXml(findXmlId, manager).getXmlData();
            else
                findXml = UserClobValue.getUserClob(findXmlId, manager).getClobData();
        }
        if(fullXmlId != null && !fullXmlId.equals(new Integer(0)))
        {
            if(userForm == null)
                fullXml = XmlValue.getXml(fullXmlId, manager).getXmlData();
            else
                fullXml = UserClobValue.getUserClob(fullXmlId, manager).getClobData();
        }
        if(graphicXmlId != null && !graphicXmlId.equals(new Integer(0)))
        {
            if(userForm == null)
                graphicXml = XmlValue.getXml(graphicXmlId, manager).getXmlData();
            else
                graphicXml = UserClobValue.getUserClob(graphicXmlId, manager).getClobData();
        }
        
        shortPanel.init(fact, shortXml);
        findPanel.init(fact, findXml);
        // Unlike the short and find panels, the full and graphic panels also receive modelId.
        fullPanel.init(fact, fullXml, modelId);
        graphicPanel.init(fact, graphicXml, modelId);

        setVisible(true);

        // These resets run once setVisible has returned. For WLFindViewPanel, clearing its fact
        // means the next init rebuilds its lists even when the same fact is passed again.
        shortPanel.resetFact();
        findPanel.resetFact();
        fullPanel.resetFact();
        graphicPanel.resetFact();
    }

    /**
     * The arguments come from the four panels' getResult(), as called in okAction.
     */
    public void updateForm(ArrayList shortList, DefaultTreeModel fullModel, ArrayList findList, ArrayList graphicList)
    {
        WLUtil util = new WLUtil();

        String shortXml = null,
               fullXml = null,
               findXml = null,
               graphicXml = null;

        MetaModelClientManager manager = Kernel.getInstance().getSuperMetaModelManager();

        try
        {
            // If any of these three writes throws, the error is shown and the remaining strings
            // stay null, and those nulls are stored as they are below.
            shortXml = util.writeShortFindGraphicXml(manager, shortList, modelId);
            findXml = util.writeShortFindGraphicXml(manager, findList, modelId);
            graphicXml = util.writeShortFindGraphicXml(manager, graphicList, modelId);
        }
        catch (Exception e)
        {
            Kernel.getInstance().showError(e);
        }

        // The full view is a tree rather than a list, so it is serialized by writeFullXml instead
        // of WLUtil.
        fullXml = writeFullXml(fullModel);

        MetaObject shortForm = null,
                   fullForm = null,
                   findForm = null,
                   graphicForm = null;

        if(userForm != null)
        {
            shortForm = UserClobValue.getUserClob(userForm.getShortFormXmlId(), manager);
            fullForm = UserClobValue.getUserClob(userForm.getFullFormXmlId(), manager);
            findForm = UserClobValue.getUserClob(userForm.getFilterXmlId(), manager);
            graphicForm = UserClobValue.getUserClob(userForm.getGraphicXmlId(), manager);
        }
        else if(form == null)
        {
            if(user == null)
            {
                LightFormValue newForm = new LightFormValue(fact.getId(), null, null, null, null, Boolean.TRUE);
                try
                {
                    form = LightFormValue.getLightForm(manager.create(newForm), manager);
                }
                catch (MetaException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                UserLightFormValue newUserForm = new UserLightFormValue(fact.getId(), user.getObjectId(), null, null, null, null, Boolean.TRUE);
                try
                {
                    userForm = UserLightFormValue.getUserLightForm(manager.create(newUserForm), manager);
                }
                catch (MetaException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if(user == null)
            {
                shortForm = XmlValue.getXml(form.getShortFormXmlId(), manager);
                fullForm = XmlValue.getXml(form.getFullFormXmlId(), manager);
                findForm = XmlValue.getXml(form.getFilterXmlId(), manager);
                graphicForm = XmlValue.getXml(form.getGraphicXmlId(), manager);
            }
            else
            {
                UserLightFormValue newUserForm = new UserLightFormValue(fact.getId(), user.getObjectId(), null, null, null, null, Boolean.TRUE);
                try
                {
                    userForm = UserLightFormValue.getUserLightForm(manager.create(newUserForm), manager);
                }
                catch (MetaException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Ids start at 0, which work() treats as no XML, so a failed create leaves the form
        // pointing at nothing for that view.
        Object shortXmlId = 0,
               fullXmlId = 0,
               findXmlId = 0,
               graphicXmlId = 0;

        // For example, a fact named Sales with no stored short form gets a new object named
        // wl_short_Sales, while an existing one keeps its id and only has its text replaced.
        if(shortForm == null)
        {
            if(user == null)
                shortForm = new XmlValue("wl_short_" + fact.getName(), ClobType.LightForm, shortXml);
            else
            {
                shortForm = new UserClobValue("wl_short_" + fact.getName(), ClobType.LightForm, shortXml);
            }
            try
            {
                shortXmlId = manager.create(shortForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            shortXmlId = shortForm.getObjectId();

            if(user == null)
                ((XmlValue) shortForm).setXmlData(shortXml);
            else
                ((UserClobValue) shortForm).setClobData(shortXml);

            try
            {
                manager.update(shortForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }

        // This is the same create-or-update step, here for the full form.
        if(fullForm == null)
        {
            if(user == null)
                fullForm = new XmlValue("wl_full_" + fact.getName(), ClobType.LightForm, fullXml);
            else
                fullForm = new UserClobValue("wl_full_" + fact.getName(), ClobType.LightForm, fullXml);
            try
            {
                fullXmlId = manager.create(fullForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            fullXmlId = fullForm.getObjectId();

            if(user == null)
                ((XmlValue) fullForm).setXmlData(fullXml);
            else
                ((UserClobValue) fullForm).setClobData(fullXml);

            try
            {
                manager.update(fullForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        
        // The same step again for the find form; its objects are named with the wl_filter_ prefix.
        if(findForm == null)
        {
            if(user == null)
                findForm = new XmlValue("wl_filter_" + fact.getName(), ClobType.LightForm, findXml);
            else
                findForm = new UserClobValue("wl_filter_" + fact.getName(), ClobType.LightForm, findXml);
            try
            {
                findXmlId = manager.create(findForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            findXmlId = findForm.getObjectId();

            if(user == null)
                ((XmlValue) findForm).setXmlData(findXml);
            else
                ((UserClobValue) findForm).setClobData(findXml);

            try
            {
                manager.update(findForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }

        if(graphicForm == null)
        {
            if(user == null)
                graphicForm = new XmlValue("wl_graphic_" + fact.getName(), ClobType.LightForm, graphicXml);
            else
                graphicForm = new UserClobValue("wl_graphic_" + fact.getName(), ClobType.LightForm, graphicXml);
            try
            {
                graphicXmlId = manager.create(graphicForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            graphicXmlId = graphicForm.getObjectId();

            if(user == null)
                ((XmlValue) graphicForm).setXmlData(graphicXml);
            else
                ((UserClobValue) graphicForm).setClobData(graphicXml);

            try
            {
                manager.update(graphicForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }

        // The form record is saved last, once all four ids are known. The user field chooses the
        // record type, matching the storage type used for the XML objects above.
        if(user == null)
        {
            form.setShortFormXmlId(shortXmlId);
            form.setFullFormXmlId(fullXmlId);
            form.setFilterXmlId(findXmlId);
            form.setGraphicXmlId(graphicXmlId);

            try
            {
                manager.update(form);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            userForm.setShortFormXmlId(shortXmlId);
            userForm.setFullFormXmlId(fullXmlId);
            userForm.setFilterXmlId(findXmlId);
            userForm.setGraphicXmlId(graphicXmlId);

            try
            {
                manager.update(userForm);
            }
            catch (MetaException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the full-view tree as a ROOT element wrapping whatever writeTreeNode emits for
     * the tree root. The text goes to an in-memory StringWriter, so the encoding property mainly
     * sets the encoding named in the declaration.
     */
    private String writeFullXml(DefaultTreeModel tree)
    {
        StringWriter writer = new StringWriter();

        SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        TransformerHandler handler = null;
        try
        {
            handler = factory.newTransformerHandler();
        }
        catch (TransformerConfigurationException e)
        {
            Kernel.getInstance().showError(e);
        }
        handler.getTransformer().setOutputProperty("encoding", "UTF-16");
        handler.setResult(new StreamResult(writer));
        try
        {
            handler.startDocument();
            handler.startElement("", "", "ROOT", new AttributesImpl());

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getRoot();
            writeTreeNode(node, handler);

            handler.endElement("", "", "ROOT");
            handler.endDocument();
        }
        catch (SAXException e)
        {
            // On a SAX failure, whatever was already written is still returned.
            e.printStackTrace(); 
        }

        return writer.toString();
    }

    /**
     * Emits one element per node, recursing only below fact nodes. For example, a fact with one
     * attribute child yields <FACT f_name f_value f_id><FIELD f_name f_alias/></FACT>.
     */
    private void writeTreeNode(DefaultMutableTreeNode node, TransformerHandler handler) throws SAXException
    {
        MetaTreeObject treeObject = (MetaTreeObject) node.getUserObject();
        Object object = treeObject.getObject();

        if (object instanceof FactDscrValue)
        {
            AttributesImpl attr = new AttributesImpl();
            attr.addAttribute("", "", "f_name", "CDATA", ((FactDscrValue)object).getName());
            attr.addAttribute("", "", "f_value", "CDATA",
                    ((FactDscrValue)object).getFactDscrUniqueName(modelId));
            // f_id is taken from the tree object's id, not read from the fact value.
            attr.addAttribute("", "", "f_id", "CDATA", Integer.toString(treeObject.getObjectId()));

            handler.startElement("", "", "FACT", attr);

            for (int i = 0; i < node.getChildCount(); i++)
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                writeTreeNode(child, handler);
            }

            handler.endElement("", "", "FACT");
        }
        else if (object instanceof FactDscrAttrValue)
        {
            AttributesImpl attr = new AttributesImpl();
            attr.addAttribute("", "", "f_name", "CDATA", ((FactDscrAttrValue)object).getName());
            attr.addAttribute("", "", "f_alias", "CDATA", ((FactDscrAttrValue)object).getAlias());

            handler.startElement("", "", "FIELD", attr);
            handler.endElement("", "", "FIELD");
        }
        else
        {
            AttributesImpl attr = new AttributesImpl();
            attr.addAttribute("", "", "f_name", "CDATA", ((WLField) object).getName());
            attr.addAttribute("", "", "f_alias", "CDATA",
                    complexToString(((WLField) object).getValue()));

            handler.startElement("", "", "COMPLEX", attr);
            handler.endElement("", "", "COMPLEX");
        }
    }

    /**
     * For each [...] group, the text between its last "(" and last ")" is read as an attribute id.
     * Every occurrence of that id in parentheses in the whole string is then replaced by the
     * attribute's alias.
     * For example, "[Area (12)]" with alias AREA for attribute 12 becomes "[Area (AREA)]".
     */
    private String complexToString(String from)
    {
        Pattern pattern = Pattern.compile("\\[([^\\]]*)\\]");
        // The matcher scans the original string, so the replacements made to from inside the loop
        // do not change which groups are found.
        Matcher matcher = pattern.matcher(from);
        while (matcher.find())
        {
            String group = matcher.group(1);
            int firstIndex = group.lastIndexOf("(");
            int lastIndex = group.lastIndexOf(")");
            String fieldID = null;
            if (firstIndex > -1 && lastIndex > -1)
            {
                fieldID = group.substring(firstIndex + 1, lastIndex);
                int factAttrId = 0;
                try
                {
                    factAttrId = Integer.parseInt(fieldID);
                }
                catch (NumberFormatException e2)
                {
                    // A non-numeric id stops the scan and returns from, including any replacements
                    // already made.
                    return from;
                }
                FactDscrAttrValue factDscrAttrValue = FactDscrAttrValue.getFactDscrAttr(factAttrId, Kernel.getInstance().getSuperMetaModelManager());
                // String.replace swaps every occurrence in from, so the same id elsewhere is
                // replaced too; a later group with that id then finds nothing left to replace.
                from = from.replace("(" + fieldID + ")", "(" + factDscrAttrValue.getAlias() + ")");
            }
        }

        return from;
    }

    /**
     * Saves all four panels' current results, then hides the dialog.
     */
    @Override
    protected void okAction(ActionEvent actionEvent)
    {
        updateForm(shortPanel.getResult(), fullPanel.getResult(), findPanel.getResult(), graphicPanel.getResult());
        setVisible(false);
    }
}
