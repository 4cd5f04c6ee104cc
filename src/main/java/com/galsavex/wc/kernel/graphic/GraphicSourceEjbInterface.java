/*
 * Declares a graphic source that is also a bean reference, bound by create to a session, a model
 * layer id, a bank, a layer and a CRS, locally or not. An overload of create adds a filter and a
 * graphic data type. Beyond the GraphicSourceInterface operations it offers remote and local
 * object accessors, remove, and a parent process id. It can also read centroids by bound or by
 * graph ids, read objects by ids, give an object's bound, and change an object's CRS with a
 * correction type.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.kernel.semgraph.GraphicCorrectType;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import javax.ejb.CreateException;

public interface GraphicSourceEjbInterface
extends GraphicSourceInterface, BeanRefInterface
{
    public void create(SessionInstanceInterface sii, int modelLayerId,
                        Object bankId, Object layerId, SC_CrsId crsId, boolean local)
        throws CreateException;

    /**
     * As above, with a filter of the layer's objects and the graphic data to read (null: 2D).
     */
    public void create(SessionInstanceInterface sii, int modelLayerId, Object bankId, Object layerId,
                       SC_CrsId crsId, boolean local, AddSqlValue filter, GraphicDataType graphicDataType)
        throws CreateException;

    /**
     * The process on whose behalf the source reads, for the statistics.
     */
    void setParentProcessId(ProcessId parentProcessId);

    GraphicSourceEjbInterface getRemoteObject();

    GraphicSourceEjbInterface getLocalObject();

    public void remove();

    /**
     * Annotated NotNull, so callers may use the map without a null check; getCentroidsByIds
     * carries no such annotation.
     */
    @NotNull Map<Object, Coordinate> getCentroidsByBound(BoundRect boundRect, double minSize, boolean minSizeLogic) throws GraphicException;

    Map<Object, Coordinate> getCentroidsByIds(List<Object> graphIds) throws GraphicException;

    void getGraphicObjects(Collection<Object> graphIds) throws GraphicException;

    BoundRect getObjectBound(int graphId) throws GraphicException;

    void setObjectCrsId(int graphId, SC_CrsId scCrsId, boolean dontTransform, GraphicCorrectType correctType) throws GraphicException;
}
