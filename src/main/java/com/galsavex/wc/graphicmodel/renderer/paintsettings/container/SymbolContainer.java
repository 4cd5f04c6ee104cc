/*
 * Describes one symbol as a font, a type flag (UNICODE or GLYPH) and a single char code. toString
 * and fromString convert it to and from the text form "fontName;size;type;codeNumber", and
 * getSymbolContainer builds a new instance from that text. copy builds a new Font with the same
 * name, style and size.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

import java.awt.Font;
import java.io.Serializable;
import java.util.StringTokenizer;

public class SymbolContainer implements Serializable{
	
	public static final int UNICODE = 0;

	public static final int GLYPH = 1;
	
	private int type;

	private char code;

	private Font font;

	public SymbolContainer() {	}

	/**
	 * @param fontName  
	 * @param type
	 * @param code one char
	 */
	public SymbolContainer(String fontName, int type, char code) {
		// Built symbols always start with a plain font of size 10.
		this.font = new Font(fontName, Font.PLAIN, 10);
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public char getCode() {
		return code;
	}

	public void setCode(char code) {
		this.code = code;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @return font name, font size, type and char code separated by ";"
	 */
	@Override
	public String toString() {
		// Requires font to be set, so an instance made with the no-argument constructor must get
		// setFont or fromString before this call; the style is not written, and the char is
		// written as its numeric code.
		return font.getName() + ";" + font.getSize() +";"+ type +";"+ (int) code;
	}

	public void fromString(String value) {
		// Parses tokens in a fixed order of font name, size, type and code, so the text must match
		// what toString writes. For example "Serif;12;1;65" gives a plain Serif font of size 12,
		// type GLYPH and code 'A'. A missing token throws NoSuchElementException, and a
		// non-numeric one throws NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(value);

		this.font = new Font(tokenizer.nextToken(";"), Font.PLAIN, Integer
				.parseInt(tokenizer.nextToken(";")));

		this.type = Integer.parseInt(tokenizer.nextToken(";"));

		// Only the first char is kept, so a code above 0xFFFF keeps just its high surrogate.
		this.code = Character.toChars(Integer.parseInt(tokenizer.nextToken(";")))[0];
	}
	
	public static SymbolContainer getSymbolContainer(String value){
		SymbolContainer sc=new SymbolContainer();
		sc.fromString(value);
		return sc;
	}

	public SymbolContainer copy() {
		SymbolContainer copy=new SymbolContainer();
		copy.setFont(new Font(font.getName(),  font.getStyle(), font.getSize()));
		copy.setCode(code);
		copy.setType(type);
		return copy;
	}
	
}
