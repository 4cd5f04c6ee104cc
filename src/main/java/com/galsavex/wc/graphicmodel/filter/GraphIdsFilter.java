/*
 * Keeps objects whose graph id is in a list, and can turn that list into a text mask and back.
 */
package com.galsavex.wc.graphicmodel.filter;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GraphIdsFilter extends GraphicFilter {
    private static final long serialVersionUID = 1012264952113593435L;

    private List<Integer> graphIds;

    public GraphIdsFilter(List<Integer> graphIds) {
        super();
        this.graphIds = graphIds;
    }

    @Override
    public boolean filter(Object o) {
        return graphIds.contains(((GraphicObject) o).getGraphId());
    }

    @Override
    public List<Integer> getFilterMask() {
        return graphIds;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list is copied to keep the clone and the
        // original from sharing edits.
        GraphIdsFilter filter = (GraphIdsFilter) super.clone();
        filter.graphIds = new ArrayList<Integer>(graphIds);
        return filter;
    }

    /**
     * Writes each id followed by ';', so [3, 7] gives "3;7;", and a null or empty list gives "".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (graphIds == null || graphIds.size() == 0) {
            return "";
        }
        for (Integer id : graphIds) {
        	buffer.append(id);
        	buffer.append(";");
        }
        return buffer.toString();
    }

    /**
     * Parses the toString form. StringTokenizer skips empty tokens, so "3;;7;" gives [3, 7], and a
     * non-numeric token throws NumberFormatException.
     */
    public static GraphIdsFilter fromString(String filterMask) {
    	StringTokenizer st = new StringTokenizer(filterMask, ";");
    	List<Integer> ids = new ArrayList<Integer>();
    	while(st.hasMoreTokens())
    		ids.add(Integer.parseInt(st.nextToken(";")));
    	return new GraphIdsFilter(ids);
    }
}
