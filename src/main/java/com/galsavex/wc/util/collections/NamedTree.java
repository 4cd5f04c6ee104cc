package com.galsavex.wc.util.collections;

import org.jetbrains.annotations.NotNull;

public class NamedTree<T> extends TemplateTree<T, NamedTree<T>> {
	private static final long serialVersionUID = -5685467508766839674L;
	private String name;

	public NamedTree(@NotNull String name) {
		this.name = name;
	}

	public NamedTree(T item, @NotNull String name) {
		super(item);
		this.name = name;
	}

	/**
	 * Returns the name of this node
	 */
	public @NotNull String getName() {
		return name;
	}

	/**
	 * Sets name of this node
	 */
	public void setName(@NotNull String name) {
		this.name = name;
	}

	/**
	 * Searches for and returns the first child node with a given name
	 *
	 * @param name name to search for
	 * @return null if not found
	 */
	public NamedTree<T> getByName(@NotNull String name) {
		// Searches direct children only, in list order, not the whole subtree.
		for (NamedTree<T> v : this) {
			// Throws NullPointerException if a child's name is null.
			if (v.getName().equals(name))
				return v;
		}
		return null;
	}
}
