/*
 * Chains graphic object reads from several GraphicSourceInterface sources, taken in the order they
 * were added. getNextIterator closes the source read last and takes the next one from the queue.
 * It starts that source's query with the stored bounds, minimum size and zero-bound flag, then
 * wraps the source in a DataIterator that pulls results in portions. Only one source is open at a
 * time, and close releases that one.
 */
package com.galsavex.wc.util.collections;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

public class GraphicSourceMultiIterator extends MultiIterator<GraphicObject>{
  private Queue<GSIData> gsiList=new LinkedList<GSIData>();
  private GSIData curData=null;

  public GraphicSourceMultiIterator() {
  }

  public void add(GraphicSourceInterface gsi,BoundRect rect,double minsize,boolean zerobound) {
    gsiList.add(new GSIData(gsi,rect,minsize,zerobound));
  }

  /**
   * Returns null once the queue is empty. On GraphicException, curData is cleared, so neither the
   * next call nor close calls closeRead on the failed source.
   */
  @Nullable
  protected Iterator<GraphicObject> getNextIterator() throws Exception{
    try{
      if (curData!=null) curData.getGsi().closeRead();
      curData=gsiList.poll();
      if (curData==null) return null;
      curData.getGsi().getGraphicObjects(curData.getBound(), curData.getMinSize(), curData.isZeroBoundScale());
    }
    catch(GraphicException ex) {
      curData=null;
      throw ex;
    }
    return new DataIterator<GraphicObject>(curData.getGsi());
  }

  @Nullable
  public GraphicSourceInterface getLastGSI() {return curData!=null?curData.getGsi():null;}

  public void close() throws GraphicException{
    GraphicSourceInterface gsi=getLastGSI();
    if (gsi!=null) gsi.closeRead();
  }

  /**
   * Holds the query parameters passed to add for one source until its turn comes.
   */
  private class GSIData {
    private GraphicSourceInterface gsi;
    private BoundRect bound;
    private double minSize;
    private boolean zeroBoundScale;


    private GSIData(GraphicSourceInterface gsi, BoundRect bound, double minSize,boolean zeroBoundScale) {
      this.gsi = gsi;
      this.bound = bound;
      this.minSize = minSize;
      this.zeroBoundScale=zeroBoundScale;
    }

    public GraphicSourceInterface getGsi() {
      return gsi;
    }

    public BoundRect getBound() {
      return bound;
    }

    public double getMinSize() {
      return minSize;
    }

    public boolean isZeroBoundScale() {
      return zeroBoundScale;
    }
  }
}
