package com.galsavex.wc.util.htmltoxml;

// хранятся константы необходимые для WordHtmlReader
public interface WordHtmlConsts {
	// границы специального тэга MSOffice <![ ]>
	public static final char[] startPreprocessorTag = "<![".toCharArray();
	public static final char[] endPreprocessorTag = "]>".toCharArray();
	/**
	 * prefix and postfix are the same arrays as the comment bounds. WordHtmlReader writes them
	 * around a <![ ]> tag.
	 */
	public static final char[] prefix = "<!--".toCharArray();
	public static final char[] postfix = "-->".toCharArray();
	// границы комментария, в который заключается тэг <![ ]>
	public static final char[] startCommentTag = prefix;
	public static final char[] endCommentTag = postfix;
}
