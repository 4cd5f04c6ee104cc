package com.galsavex.wc.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable simple hierarchical structure that maintains explicit parent link and a property of type `<code>T</code>`.
 * Each instance must not be used more than in one tree at a time.
 * Tree can be walked with {@link #walkTree(TreeWalker)} and modified with {@link #shrinkTree()}
 *
 * @param <T> type of node property
 * @see NamedTree
 */
public abstract class TemplateTree<T, D extends TemplateTree<T, D>> extends ArrayList<D> {
	private static final long serialVersionUID = -8921603046547352636L;
	private D parent;
	private T data;

	/**
	 * Constructs a node with a null property.
	 */
	protected TemplateTree() {
	}

	/**
	 * Constructs a node with a specified property value and no children.
	 */
	protected TemplateTree(T data) {
		this.data = data;
	}

	/**
	 * Constructs a node with a specified property value and children (not null).
	 *
	 * @param item     property value
	 * @param children children
	 */
	protected TemplateTree(T item, Collection<? extends D> children) {
		// The ArrayList copy constructor fills the list without the overridden addAll, so these
		// children keep their existing parent links.
		super(children);
		this.data = item;
	}

	/**
	 * Returns the parent of this node (null for root).
	 */
	public D getParent() {
		return parent;
	}

	private void setParent(D parent) {
		this.parent = parent;
	}

	/**
	 * Returns property of this node. Initial value is null.
	 */
	public T getData() {
		return data;
	}

	/**
	 * Sets property of this node. Initial property value is `<code>null</code>`
	 *
	 * @param item property value
	 */
	public void setData(T item) {
		this.data = item;
	}

	/**
	 * Inserts the specified element at the specified position in this list.
	 */
	@Override
	public void add(int index, @NotNull D element) {
		if (element == null) throw new IllegalArgumentException("null node");
		((TemplateTree<T, D>) element).setParent(((D) this));
		super.add(index, element);
	}

	/**
	 * Appends the specified element to the tail of this list.
	 *
	 * @param element node to be appended to this list
	 * @return true
	 */
	@Override
	public boolean add(@NotNull D element) {
		if (element == null) throw new IllegalArgumentException("null node");
		((TemplateTree<T, D>) element).setParent(((D) this));
		return super.add(element);
	}

	/**
	 * Adds all of the elements in the specified collection to the tail of this list, in the order that they are returned by the specified collection's Iterator.
	 *
	 * @param c collection containing elements to be added to this list
	 * @return true if this list changed
	 */
	@Override
	public boolean addAll(Collection<? extends D> c) {
		// All elements are checked for null before any parent link is changed, so a rejected
		// collection leaves every node unchanged.
		if (c.contains(null)) throw new IllegalArgumentException("null node");
		for (TemplateTree t : c) {
			t.setParent((D) this);
		}
		return super.addAll(c);
	}

	/**
	 * Inserts all of the elements in the specified collection into this list, starting at the specified position.
	 * Shifts the node currently at that position (if any) and any subsequent elements to the right.
	 */
	@Override
	public boolean addAll(int index, Collection<? extends D> c) {
		if (c.contains(null)) throw new IllegalArgumentException("null node");
		for (TemplateTree t : c) {
			t.setParent((D) this);
		}
		return super.addAll(index, c);
	}

	/**
	 * Replaces the element at the specified position in this list with the specified element.
	 * The parent link of the replaced node is left unchanged.
	 *
	 * @param index   index of element to replace
	 * @param element node to be stored at the specified position
	 * @return the node previously at the specified position
	 */
	@Override
	public D set(int index, D element) {
		if (element == null) throw new IllegalArgumentException("null node");
		((TemplateTree<T, D>) element).setParent(((D) this));
		return super.set(index, element);
	}

	/**
	 * Removes a single instance of the specified element from this list, if it is present.
	 * Resets the parent link of the removed node.
	 */
	@Override
	public boolean remove(Object o) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == o) {
				remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the element at the specified position in this list.
	 * Resets the parent link of the removed node.
	 */
	@Override
	public D remove(int index) {
		TemplateTree o = super.remove(index);
		if (o != null) o.setParent(null);
		return (D) o;
	}

	/**
	 * Removes from this list all of the elements whose index is between fromIndex, inclusive, and toIndex, exclusive.
	 * Shifts any succeeding elements to the left (reduces their index).
	 * Resets the parent links of the removed nodes.
	 */
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		// Parent links are cleared before the range is removed, because afterwards these indexes
		// point to other nodes.
		for (int i = fromIndex; i < toIndex; i++) {
			((TemplateTree) get(i)).setParent(null);
		}
		super.removeRange(fromIndex, toIndex);
	}

	/**
	 * Removes all of the elements from this node.
	 * Resets the parent links of all removed children.
	 */
	@Override
	public void clear() {
		// Parent links are cleared before super.clear() empties the list, because they cannot be
		// reached afterwards.
		for (TemplateTree t : this) {
			t.setParent(null);
		}
		super.clear();
	}

	/**
	 * Uses tw to walk this tree and its children recursively.
	 * Calls tw.startNode entering and tw.endNode exiting a node.
	 */
	public void walkTree(@NotNull TreeWalker<T, D> tw) {
		// Depth-first: startNode runs before any child is visited, and endNode runs after all
		// children. Recursion depth equals tree depth.
		tw.startNode(((D) this));
		for (TemplateTree t : this) {
			t.walkTree(tw);
		}
		tw.endNode(((D) this));
	}

	/**
	 * Removes nodes which have no property set and no children from this tree.
	 * Modifies this tree recursively and does not affect nodes with property set.
	 */
	public void shrinkTree() {
		for (Iterator<D> ch = iterator(); ch.hasNext(); ) {
			TemplateTree child = ch.next();
			// The check comes before recursing, so a node left empty by its own shrink stays.
			// Example: A with null data has one child B with null data and no children. B is
			// removed and A is kept, empty.
			if (child.isEmpty() && child.getData() == null) {
				ch.remove();
			} else {
				child.shrinkTree();
			}
		}
	}

	/**
	 * Returns the string in format "&lt;property_string&gt; {[child_string, ...]}" for nonempty tree
	 * and "&lt;property_string&gt; {[]}" for node with no children.
	 */
	@Override
	public String toString() {
		// Recurses through the children's toString, so output length grows with the size of the
		// subtree.
		return data + " {" + super.toString() + '}';
	}
}
