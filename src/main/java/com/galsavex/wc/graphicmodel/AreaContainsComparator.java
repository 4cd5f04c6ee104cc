/*
 * Orders GPPolygon objects by containment: a containing polygon compares greater and a contained
 * one less. Non-polygons, pairs where neither contains the other, and a contains call that throws
 * all compare equal.
 */
package com.galsavex.wc.graphicmodel;

import java.util.Comparator;

public class AreaContainsComparator implements Comparator {

    public int compare(Object object1, Object object2) {
            if(!(object1 instanceof GPPolygon) || !(object2 instanceof GPPolygon)) return 0;
            try{
                if(((GPPolygon)object1).contains((GPPolygon)object2)){
                    return 1;
                } else if (((GPPolygon)object2).contains((GPPolygon)object1)){
                    return -1;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        return 0;
    }

}
