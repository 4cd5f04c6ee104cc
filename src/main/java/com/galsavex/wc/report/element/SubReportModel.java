/*
 * Holds paired master and child link expressions for an embedded sub-report and, when printed,
 * turns them into a filled copy of itself. cloneForPrint calls resolve, which evaluates each
 * master expression in the BeanShell interpreter and passes the values, with the child names, to a
 * cloned report source. It then parses every returned section into a copy kept in clon. That copy
 * is reused until unresolve clears it. The dialog and XML style tables are static and shared by
 * all instances.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;

import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubReportModel
    extends AbstractPaneModel
{

    public int getLinkCount()
    {
        // The count comes from linkMaster alone; the mutators below keep both lists the same
        // length.
        return linkMaster.size();
    }

    public String getLinkMaster(int index)
    {
        return linkMaster.get(index);
    }

    public String getLinkChild(int index)
    {
        return linkChild.get(index);
    }

    /**
     * Both lists change at the same index, so master i always pairs with child i. If the index is
     * out of range, linkMaster throws before linkChild is touched.
     */
    public void setLinks(int index, String master, String child)
    {
        linkMaster.set(index, master);
        linkChild.set(index, child);
    }

    public void addLinks(String master, String child)
    {
        linkMaster.add(master);
        linkChild.add(child);
    }

    public void insertLinks(int index, String master, String child)
    {
        linkMaster.add(index, master);
        linkChild.add(index, child);
    }

    public void removeLinks(int index)
    {
        linkMaster.remove(index);
        linkChild.remove(index);
    }

    /**
     * Set from the report source during resolve; it is null before that and in every clone.
     */
    public Interpreter getFunctions()
    {
        return myFuncs;
    }

    public SubReportModel()
    {
        super();
        // A new sub-report starts as a 200 by 200 pane at the origin.
        setRect(0.0D, 0.0D, 200D, 200D);
    }

    @Override
    public List<DialogStyle> getDialogStyles()
    {
        return srds;
    }

    @Override
    public Map<String, Style> getXMLStyles()
    {
        return xmls;
    }

    @Override
    public void unresolve(boolean force)
    {
        // Dropping the cached copy makes the next cloneForPrint run resolve again; the force flag
        // is not consulted.
        clon = null;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone is shallow. The link lists are copied so that edits on the copy leave this
        // model's links alone. The cache and interpreter are cleared, so the copy starts
        // unresolved and the copy made inside resolve holds no nested copy.
        SubReportModel sub = (SubReportModel)super.clone();
        sub.clon = null;
        sub.myFuncs = null;
        sub.linkMaster = new ArrayList<String>(linkMaster);
        sub.linkChild = new ArrayList<String>(linkChild);
        return sub;
    }

    private void resolve(Interpreter interp)
        throws ReportException
    {
        // If the push fails, the method returns without building anything, so clon stays null. The
        // finally block below pops only after a successful push.
        try
        {
            interp.eval("pushFactsInterval(SubReportModel.class, \"" + getName() + "\");");
        }
        catch(EvalError er)
        {
            er.printStackTrace();
            return;
        }
        try
        {
            clon = (SubReportModel)clone();
            // The report source is read from the interpreter variable "rs" and cloned for this
            // sub-report, keyed by the Integer Identificator style.
            ReportSourceInterface rs = ((ReportSourceInterface)interp.get("rs")).cloneForSubReport((Integer)getStyle(Style.Identificator));
            List forSubReport = new ArrayList(getLinkCount());
            // Each master expression is evaluated in the parent's interpreter. For masters
            // ["a.id"] and children ["parentId"], resolvedLink becomes [value of a.id] alongside
            // linkChild ["parentId"].
            for(int i = 0; i < getLinkCount(); i++)
                forSubReport.add(interp.eval(getLinkMaster(i)));

            Map prepareMap = new HashMap();
            prepareMap.put("factDscrId", new Integer(-1));
            prepareMap.put("linkChild", linkChild);
            prepareMap.put("resolvedLink", forSubReport);
            prepareMap.put("forAll", Boolean.TRUE);
            Object result[] = rs.prepareResult(prepareMap, interp);
            // A null result is reported as NO_DATA, which cloneForPrint prints briefly instead of
            // as a stack trace.
            if(result == null)
                throw new ReportException(ReportErrors.NO_DATA);
            myFuncs = rs.getFunctions();
            // result[2] gives how many sections to pull, one getNextSection call each, in order.
            int sectionCount = ((Integer)result[2]).intValue();
            XMLParser parser = new XMLParser();
            // A parse failure is printed here and not rethrown, so clon keeps the sections added
            // before it and resolve still completes.
            try
            {
                for(int i = 0; i < sectionCount; i++)
                {
                    String nextSectionXML = rs.getNextSection();
                    clon.addElement(parser.readFinalSection(nextSectionXML, true));
                }

            }
            catch(Throwable e)
            {
                System.out.println("Can't generate subreport completly: " + e.toString());
            }
        }
        catch(EvalError er)
        {
            // Every failure path clears clon, so a half-built copy is never cached. A procedure
            // ABORT becomes PRINT_ABORT; other evaluation errors become CANT_RESOLVE_SUBREPORT.
            unresolve(true);
            if(er.getCause() instanceof ProcedureException)
            {
                ProcedureException e = (ProcedureException)er.getCause();
                if(e.getErrorCode() == ProcedureErrors.ABORT)
                    throw new ReportException(ReportErrors.PRINT_ABORT, e.getMessage(), e);
            }
            throw new ReportException(ReportErrors.CANT_RESOLVE_SUBREPORT, er);
        }
        catch(ReportException er)
        {
            unresolve(true);
            throw er;
        }
        catch(Throwable thr)
        {
            unresolve(true);
            throw new ReportException(ReportErrors.CANT_RESOLVE_SUBREPORT, thr);
        }
        finally
        {
            try
            {
                interp.eval("popFactsInterval();");
            }
            catch(EvalError er)
            {
                er.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any ReportException and also when the interval push failed, so callers must
     * handle null.
     */
    public Element cloneForPrint(Interpreter interp)
        throws ReportException
    {
        if(clon != null)
            return clon;
        try
        {
            resolve(interp);
        }
        catch(ReportException e)
        {
            System.out.println("Can't generate sub-report");
            if(e.getErrorCode() == ReportErrors.NO_DATA)
                System.out.println("... No data");
            else
                e.printStackTrace();
            return null;
        }
        return clon;
    }

    private static final long serialVersionUID = -4353228408856675889L;
    private List<String> linkMaster = new ArrayList<String>(0);
    private List<String> linkChild = new ArrayList<String>(0);
    private SubReportModel clon;
    private Interpreter myFuncs;
    private static final Map<String, Style> xmls;
    /**
     * Defines the order of the ten styles offered in the editing dialog.
     */
    private static final List<DialogStyle> srds = new ArrayList<DialogStyle>(10);

    static 
    {
        srds.add(new DialogStyle(Style.Name, false, true, true, false));
        srds.add(new DialogStyle(Style.Identificator, false, true, true, false));
        srds.add(new DialogStyle(Style.Visible, false, true, true, false));
        srds.add(new DialogStyle(Style.Resize, false, true, true, false));
        srds.add(new DialogStyle(Style.CoordinateX, false, true, true, false));
        srds.add(new DialogStyle(Style.CoordinateY, false, true, true, false));
        srds.add(new DialogStyle(Style.Width, false, true, true, false));
        srds.add(new DialogStyle(Style.Height, false, true, true, false));
        srds.add(new DialogStyle(Style.PaneFixedBound, false, false, true, true));
        srds.add(new DialogStyle(Style.PaneLayer, false, true, true, false));
        // Maps XML attribute names to styles for five of them; Name, coordinates and size are not
        // read through this map.
        xmls = new HashMap<String, Style>(5);
        xmls.put(Style.Identificator.getXmlName(), Style.Identificator);
        xmls.put(Style.Visible.getXmlName(), Style.Visible);
        xmls.put(Style.Resize.getXmlName(), Style.Resize);
        xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
        xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
    }
}
