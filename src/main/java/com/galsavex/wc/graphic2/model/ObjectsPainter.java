/*
 * Generates distinct random colours. Each getColors call clears and refills the same list and
 * returns it, so a list from an earlier call changes too.
 */
package com.galsavex.wc.graphic2.model;

import java.awt.Color;
import java.util.ArrayList;

public class ObjectsPainter
{
    private ArrayList colors;

    private void initColors(int[] ranges, int n)
    {
        if (colors == null) colors = new ArrayList();
        else colors.clear();

        // Saturation is (ranges[0]*ranges[1] + random*ranges[1])/100, so ranges {2,10} give 0.20
        // to 0.30; brightness is fixed at 0.9.
        double x = ranges[0]*ranges[1];

        for (int i = 0; i < n; i++)
        {
            Integer tmpColor = null;
            do
            {
                double h = Math.random()*3.2;
                double s = (x + Math.random()*ranges[1])/100;
                tmpColor = new Integer(Color.HSBtoRGB((float)h, (float)s, (float)0.9));
            }
            while(colors.contains(tmpColor));
            colors.add(tmpColor);
        }
    }

    public ArrayList getColors(int[] ranges, int number)
    {
        initColors(ranges, number);
        return colors;
    }
}
