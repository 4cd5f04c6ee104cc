package com.galsavex.wc.util.collections;

/**
 * Callback interface used to walk through a tree and call its own procedures on each node.
 * Typical implementation collects information from nodes recursively or modifies the whole tree.
 *
 * @param <T> node value type
 */
public interface TreeWalker<T, D extends TemplateTree<T, D>> {
    /**
     * Called when tree node enter occurs
     */
    void startNode(final D nd);

    /**
     * Called when tree node exit occurs
     */
    void endNode(final D nd);

}
