/*
 * Errors from semantic analysis. Constructors without a code default to SEMANTIC_ANALYZER (8044).
 * The two message-and-cause forms differ in argument order and also in behaviour, as the comment
 * on the second one explains.
 */
package com.galsavex.wc.sqlmodel.errors;

public class SemanticAnalyzerException extends SQLModelException {

	public SemanticAnalyzerException(int errorLevel) {
		super(errorLevel);
	}

	public SemanticAnalyzerException(int errorLevel, String msg) {
		super(errorLevel, msg);
	}

	public SemanticAnalyzerException(int errorLevel, String msg, Throwable cause) {
		super(errorLevel, msg, cause);
	}

	public SemanticAnalyzerException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public SemanticAnalyzerException(String msg) {
		super(SEMANTIC_ANALYZER, msg);
	}

	public SemanticAnalyzerException(Throwable cause, String msg) {
		super(SEMANTIC_ANALYZER, msg, cause);
	}
	
	/**
	 * Unlike the (Throwable, String) form, this passes msg as the superclass pKey argument instead
	 * of as the message.
	 */
	public SemanticAnalyzerException(String msg, Throwable cause) {
		super(msg, SEMANTIC_ANALYZER, cause);
	}

	public SemanticAnalyzerException(Throwable cause) {
		super(SEMANTIC_ANALYZER, cause); 
	}

	private static final long serialVersionUID = 7906188852146000740L;

}
