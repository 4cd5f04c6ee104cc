/*
 * Records one undoable edit: the element it touched, an operation code, and undo and redo payloads
 * whose meaning depends on that code. No setters exist, so fields are fixed once constructed.
 */
package com.galsavex.wc.report.element;

public class UndoOp {
	public static enum Code {
		/**
		 * A Block op has a null element and carries its list of grouped ops as both its undo and
		 * redo data.
		 */
		Block(),
		ElementStylesChanged(), ElementRectChanged(), ElementChildAdded(), ElementChildRemoved(),
		TextPaneInsertElement(), TextPaneRemoveElement(), TextPaneNewPara(), 
		TextPaneConcatPara(), TextPaneRemoveBlock(), TextPanePastePane(), 
		ReportModelReplace(),
		GraphicEditFeature(), GraphicCreateFeature(), GraphicScriptDecimation(), GraphicRemoveFeature();
	}
	/** Код операции */
	private Code code;
	/** Элемент, с которым произведена операция */
	private Element element;
	/** Данные для UNDO операции */
	private Object undoData;
	/** Данные для REDO операции */
	private Object redoData;

	/**
	 * Leaves both payloads null, for codes whose element needs no extra data.
	 */
	public UndoOp(Element element, Code code) {
		this.element = element;
		this.code = code;
	}

	public Code getCode() {return code;}

	public Element getElement() {return element;}

	public Object getRedoData() {return redoData;}

	public Object getUndoData() {return undoData;}

	public UndoOp(Element element, Code code, Object undoData, Object redoData) {
		super();
		this.element = element;
		this.code = code;
		this.undoData = undoData;
		this.redoData = redoData;
	}

	@Override
	public String toString() {
		return "UndoOp: {code=" + code + ", element=" + element + '}';
	}
}
