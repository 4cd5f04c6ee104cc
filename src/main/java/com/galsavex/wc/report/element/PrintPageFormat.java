package com.galsavex.wc.report.element;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;

/**
 * Serilizeta printesanas lapas formata implementacija
 */
public class PrintPageFormat implements Serializable {
	private static final long serialVersionUID = 8694514596588609009L;
	
	/** Lapas platums */
	private double width;
	/** Lapas augstums */
	private double height;
	/** Uzzimesanas teritorija platums */
	private double imWidth;
	/** Uzzimesanas teritorija augstums */
	private double imHeight;
	/** Uzzimesanas teritorija x koordinate */
	private double imX;
	/** Uzzimesanas teritorija y koordinate */
	private double imY;
	/** Lapas layout orientacija */
	private int orientation;

	public PrintPageFormat(PageFormat pf) {
		orientation = pf.getOrientation();
		Paper p = pf.getPaper();
		
		width = p.getWidth();
		height = p.getHeight();
		// Imageable values come from Paper, not PageFormat, so they stay in unrotated paper
		// coordinates. Restoring them with the same orientation gives back the same format.
		imWidth = p.getImageableWidth();
		imHeight = p.getImageableHeight();
		imX = p.getImageableX();
		imY = p.getImageableY();
	}
	
	/**
	 * Atgriez jaunu {@link PageFormat} ar saglabatajiem parametriem
	 * @return {@link PageFormat}
	 */
	public PageFormat toPageFormat() {
		PageFormat pf = new PageFormat();
		
		pf.setOrientation(orientation);
		
		Paper p = new Paper();
		
		p.setSize(width, height);
		p.setImageableArea(imX, imY, imWidth, imHeight);
		
		pf.setPaper(p);
		
		return pf;
	}
}
