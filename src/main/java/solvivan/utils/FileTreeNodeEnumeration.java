/*
 * Goes once, in order, through a node array for FileTreeNode.children; nextElement past the end
 * throws ArrayIndexOutOfBoundsException.
 */
package solvivan.utils;

import java.util.Enumeration;

class FileTreeNodeEnumeration implements Enumeration {
	int index = 0;
	FileTreeNode[] ftns;

	public FileTreeNodeEnumeration(FileTreeNode[] ftns) {
		this.ftns = ftns;
	}

	public boolean hasMoreElements() {
		return index < ftns.length;
	}

	public Object nextElement() {
		return ftns[index++];
	}
}
