/*
 * Adds a display label to a server link, empty until set, and renders it as the label followed by
 * host, port and area in parentheses.
 */
package brimetix.client;

import brimetix.common.ServerLinkInfo;

/**
 * A bookmarked server with its label.
 */
public class BookmarkEntry extends ServerLinkInfo {
	private String label = "";

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return label + " (" + getHostName() + ":" + getPort() + " " + getAreaName() + ")";
	}
}
