/*
 * Runs two cartridge converters in sequence, either on its own thread or by a direct call, each
 * only if its flag is set. init must run first, because it hands both converters the shared
 * connection and the meta-model manager taken from Kernel. A running progress counter passes from
 * the fact converter into the graphic one and is returned at the end. Before each converter runs,
 * the convert controller is told step 8 or step 9.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.util.List;

public class ConvertCartridges extends Thread {

    private ConvertFactCartridges cfc = new ConvertFactCartridges();

    private ConvertGraphicCartridges cgc = new ConvertGraphicCartridges();

    /**
     * Both flags default to false; with neither set, execute returns its argument unchanged and
     * getMaxNum returns 0.
     */
    private boolean isConvertFC;

    private boolean isConvertGC;

    public void init(Connection connection, Object fc1, Object fc2, Object fc3,
	    Object fc4, Boolean oldCart, String gfType, Boolean geeCrs)
    {
	MetaModelClientManager manager = Kernel.getInstance()
		.getSuperMetaModelManager();
	cfc.init(connection, manager, fc1, fc2, fc3, fc4, oldCart);
	cgc.init(connection, manager, gfType, geeCrs);
    }

    public void run()
    {
	// The thread entry starts the counter at 0 and discards the final count.
	execute(0);
    }

    /**
     * Each converter resumes from the previous count: with current 0 and the fact converter
     * finishing at 40, the graphic converter starts at 40.
     */
    public int execute(int current)
    {
	if (isConvertFC)
	{
	    Kernel.getInstance().getConvertController()
		    .setProcessStepNum(8);

	    cfc.setCurrent(current);
	    cfc.execute();
	    // getCurrent is cast to Integer; any other type throws ClassCastException.
	    current = ((Integer) cfc.getCurrent()).intValue();
	}
	if (isConvertGC)
	{
	    Kernel.getInstance().getConvertController()
		    .setProcessStepNum(9);
	    
	    cgc.setCurrent(current);
	    cgc.execute();
	    current = ((Integer) cgc.getCurrent()).intValue();
	}
	return current;
    }

    /**
     * Sums the totals of only the enabled converters, matching what execute runs, so it can serve
     * as the progress maximum.
     */
    public int getMaxNum()
    {
	int max = 0;
	if (isConvertFC)
	{
	    max += cfc.getMaxNum();
	}
	if (isConvertGC)
	{
	    max += cgc.getMaxNum();
	}
	return max;
    }

    public void setConvertFC(boolean isConvertFC)
    {
	this.isConvertFC = isConvertFC;
    }

    public boolean isConvertFC()
    {
	return isConvertFC;
    }

    public void setConvertGC(boolean isConvertGC)
    {
	this.isConvertGC = isConvertGC;
    }

    public boolean isConvertGC()
    {
	return isConvertGC;
    }

    public void setModelPaths(String tdFromModelPath, String tdToModelPath)
    {
	cfc.setModelPaths(tdFromModelPath, tdToModelPath);
	// The graphic converter takes only the source model path.
	cgc.setModelPaths(tdFromModelPath);
    }

    public void setNewTableIds(List ids)
    {
	cfc.setNewTableIds(ids);
    }

    public void setDebugWriter(BufferedWriter debugWriter)
    {
	cfc.setDebugWriter(debugWriter);
	cgc.setDebugWriter(debugWriter);
    }
}
