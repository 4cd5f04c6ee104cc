/*
 * Holds ten independent on/off flags, each with a plain setter and getter, and turns them into one
 * space-separated line of text and back. allSettingsToString writes the flags in declaration order
 * and allSettingsFromString reads that same order, so adding or reordering a flag means changing
 * the fields, both methods and the token count together. No other call order is needed.
 */
package com.galsavex.wc.graphic2.model;

import java.util.StringTokenizer;

public class PrintSettingsValue {
	private boolean drawFrame;
	private boolean drawMeasure;
	private boolean drawBoundCoord;
	private boolean drawScale;
	private boolean drawTitle;
	private boolean drawPageNumber;
	private boolean drawLegend;
	private boolean drawPoints;
	private boolean drawScript;
	private boolean drawLineLen;
	
/**
 * Every flag starts false, so an object that is never parsed or set reports all ten as false.
 */
public PrintSettingsValue() {
}

	public void setDrawFrame(boolean b) {
		drawFrame = b;
	}
	
	public boolean isDrawFrame() {
		return drawFrame;
	}

	public void setDrawMeasure(boolean b) {
		drawMeasure = b;
	}
	
	public boolean isDrawMeasure() {
		return drawMeasure;
	}

	public void setDrawBoundCoord(boolean b) {
		drawBoundCoord = b;
	}
	
	public boolean isDrawBoundCoord() {
		return drawBoundCoord;
	}

	public void setDrawScale(boolean b) {
		drawScale = b;
	}
	
	public boolean isDrawScale() {
		return drawScale;
	}

	public void setDrawTitle(boolean b) {
		drawTitle = b;
	}
	
	public boolean isDrawTitle() {
		return drawTitle;
	}

	public void setDrawPageNumber(boolean b) {
		drawPageNumber = b;
	}
	
	public boolean isDrawPageNumber() {
		return drawPageNumber;
	}

	public void setDrawLegend(boolean b) {
		drawLegend = b;
	}
	
	public boolean isDrawLegend() {
		return drawLegend;
	}

	public void setDrawPoints(boolean b) {
		drawPoints = b;
	}
	
	public boolean isDrawPoints() {
		return drawPoints;
	}

	public void setDrawScript(boolean b) {
		drawScript = b;
	}
	
	public boolean isDrawScript() {
		return drawScript;
	}
	
	public void setDrawLineLen(boolean b) {
		drawLineLen = b;
	}
	
	public boolean isDrawLineLen() {
		return drawLineLen;
	}

	/**
	 * Ten booleans separated by spaces, in a fixed order that allSettingsFromString reads back.
	 */
	public String allSettingsToString() {
		// Concatenating a boolean gives the literal true or false; for example, all flags set
		// except drawLineLen gives nine "true" tokens followed by "false".
		return new String(drawFrame + " " + drawMeasure + " " + 
				drawBoundCoord + " " + drawScale + " " + drawTitle + " " + drawPageNumber + " " + 
				drawLegend + " " + drawPoints + " " + drawScript + " " + drawLineLen);
	}

	/**
	 * Fewer than ten tokens throws NoSuchElementException after the earlier fields are already
	 * assigned. Any token other than "true" (in any case) reads as false. The field order must
	 * match allSettingsToString.
	 */
	public void allSettingsFromString(String string) {
		StringTokenizer stringTokenizer = new StringTokenizer(string);
		// Passing " " switches the tokenizer's delimiter to a single space for this and every
		// later call, so runs of spaces are skipped, but tabs or newlines stay inside a token and
		// make it read as false.
		this.drawFrame = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawMeasure = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawBoundCoord = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawScale = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawTitle = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawPageNumber = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawLegend = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawPoints = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		this.drawScript = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
		// Tokens after the tenth are never read, so a longer string parses without error.
		this.drawLineLen = new Boolean(stringTokenizer.nextToken(" ")).booleanValue();
	}
}
