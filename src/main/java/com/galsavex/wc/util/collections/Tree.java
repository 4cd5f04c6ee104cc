package com.galsavex.wc.util.collections;

import java.util.Collection;

/**
 * Simple mutable tree structure that maintains explicit parent links and an instance of type `<code>T</code>` as its property.
 * Each node instance (including root) must not be used in tree more than once.
 * Tree can be walked recursively with walkTree and shrunk with shrinkTree.
 * @param <T> data type
 */
public class Tree<T> extends TemplateTree<T, Tree<T>> {
	/**
	 * D is bound to Tree<T>, so getParent and the children are typed as Tree<T> and the (D) this
	 * casts hold.
	 */
	private static final long serialVersionUID = 8660365134281462943L;

    public Tree() {
    }

    public Tree(T data) {
	    super(data);
    }

    public Tree(T data, Collection<? extends Tree<T>> children) {
	    super(data, children);
    }
}
