/*
 * Builds a whole file-system subtree as Swing TreeNodes when it is constructed, creating a node
 * for every file and directory beneath the given file. A directory holds a child array, possibly
 * empty, and a plain file holds null, which is what isLeaf and getAllowsChildren check. Nodes keep
 * their parent for getParent.
 */
package solvivan.utils;

import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class FileTreeNode implements TreeNode {
	FileTreeNode parent;
	String name;
	FileTreeNode[] ftns;
	File file;

	public FileTreeNode(FileTreeNode parent, File file) {
		this.parent = parent;
		this.name = file.getName();
		this.file = file;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles gives null when a directory cannot be listed; such a directory is kept as
			// a node with no children.
			if (files == null) files = new File[0];
			ftns = new FileTreeNode[files.length];
			for (int i = 0; i < ftns.length; i++) {
				ftns[i] = new FileTreeNode(this, files[i]);
			}
		}
	}

	public Enumeration children() {
		return new FileTreeNodeEnumeration(ftns == null ? new FileTreeNode[0] : ftns);
	}

	public boolean getAllowsChildren() {
		return (ftns != null);
	}

	public TreeNode getChildAt(int childIndex) {
		return ftns[childIndex];
	}

	public int getIndex(TreeNode node) {
		for (int i = 0; i < getChildCount(); i++) {
			// FileTreeNode does not override equals, so this matches only the same node object.
			if (ftns[i].equals(node)) {
				return i;
			}
		}
		return -1;
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getChildCount() {
		return ftns == null ? 0 : ftns.length;
	}

	public boolean isLeaf() {
		return ftns == null;
	}

	public String toString() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
