/*
 * Static factory that creates caption calculators and merges them into a CompositeCaption.
 */
package com.galsavex.wc.graphicmodel.math.caption;

public class CaptionFactory
{
    public static Caption getImages() {
        return new CaptionImage();
    }

    public static Caption getMapInfo() {
        return new MapInfoCaptionPolygons();
    }

    public static Caption getPoints() {
        return new CaptionPoints();
    }

    public static Caption getCentroid() {
        return new MapInfoCentroid();
    }

    public static Caption getMapInfoCentroidPolygonCompound() {
        return new MapInfoCentroidPolygonCompound();
    }

    public static Caption getLineString() {
        return new LineStringCaption();
    }

    /**
     * concatenate reuses the composite made by the innermost call, so the nested calls yield one
     * CompositeCaption to which the points, image, compound-centroid and line-string captions are
     * each added.
     */
    public static Caption getGraphicObject() {
        return concatenate(concatenate(concatenate(getPoints(), getImages()), getMapInfoCentroidPolygonCompound()),
                getLineString());
    }

    /**
     * If either argument is already a CompositeCaption, that same object is changed and returned
     * with the other caption added to it. A new composite is created only when neither argument is
     * one, so every holder of a passed-in composite sees it grow.
     */
    public static Caption concatenate(Caption cp1, Caption cp2)
    {
        CompositeCaption res;
        if (cp1 instanceof CompositeCaption) {
            res = (CompositeCaption)cp1;
            res.addCaption(cp2);
        }
        else if (cp2 instanceof CompositeCaption) {
            res = (CompositeCaption)cp2;
            res.addCaption(cp1);
        }
        else {
            res = new CompositeCaption();
            res.addCaption(cp1);
            res.addCaption(cp2);
        }
        return res;
    }
}
