package com.calretro.pacs.evo.shared.types.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree sent to the client, e.g. the parts of a layout: its data and its children.
 */
public class TreeNode<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T data;
	private TreeNode<T> parent;
	private List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();

	public TreeNode() {
	}

	public TreeNode(T data) {
		this.data = data;
	}

	/**
	 * Adds a child holding the data.
	 *
	 * @return the new child node
	 */
	public TreeNode<T> addChild(T child) {
		TreeNode<T> childNode = new TreeNode<T>(child);
		childNode.parent = this;
		children.add(childNode);
		return childNode;
	}

	public T getData() {
		return data;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}
}
