/*
 * Shows a BookmarkList in a list box and lets the user add, delete, edit and reorder its entries.
 * setBookmarkList stores the caller's list itself, so every button changes that list in place.
 * Each change is followed by updateList, which rebuilds the list box from a fresh array. Add and
 * edit copy the fields of an InputServerLinkInfoDialog into a BookmarkEntry, while up and down
 * remove the selected entry and insert it one place over. setBookmarkList has to run before the
 * dialog is used, since updateList and the handlers read bookmarkList without a null check.
 */
package brimetix.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import brimetix.clientpanel.ClientUserInterface;

// ブックマーク管理用のダイアログ
public class BookmarkDialog extends JDialog implements ActionListener {
	/**
	 * Shows an array copy of bookmarkList, not a live view, so it is stale until updateList runs.
	 */
	JList bookmarkJList;
	JScrollPane bookmarkspane;

	JButton addB, delB, propertyB, closeB, upB, downB;

	BookmarkList bookmarkList;

	ClientUserInterface userinterface;

	public BookmarkDialog(ClientUserInterface userinterface) {
		this.userinterface = userinterface;
		setSize(300, 300);
		makeLayout();
	}

	private void makeLayout() {
		bookmarkJList = new JList();
		bookmarkspane = new JScrollPane(bookmarkJList);

		setTitle(userinterface.translate("manage_bookmark"));
		addB = new JButton(userinterface.translate("add"));
		delB = new JButton(userinterface.translate("delete"));
		upB = new JButton(userinterface.translate("up"));
		downB = new JButton(userinterface.translate("down"));
		propertyB = new JButton(userinterface.translate("edit"));
		closeB = new JButton(userinterface.translate("close"));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;

		gc.gridwidth = 3;
		gc.gridheight = 1;

		// A zero preferred size keeps a long entry from widening the dialog; the pane's size comes
		// from its weights and the dialog size instead.
		bookmarkspane.setPreferredSize(new Dimension(0, 0));

		gbl.setConstraints(bookmarkspane, gc);

		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.weighty = 0;

		gc.gridwidth = 1;
		gc.gridheight = 1;

		gc.gridx = 0;
		gc.gridy = 1;
		gbl.setConstraints(addB, gc);

		gc.gridx++;
		gbl.setConstraints(delB, gc);

		gc.gridx++;
		gbl.setConstraints(propertyB, gc);

		gc.gridx = 0;
		gc.gridy++;

		gbl.setConstraints(upB, gc);

		gc.gridx++;
		gbl.setConstraints(downB, gc);

		gc.gridx++;
		gbl.setConstraints(closeB, gc);

		// setConstraints keeps a copy of gc for each component, which is why the one gc could be
		// changed and reused above.
		getContentPane().setLayout(gbl);
		getContentPane().add(bookmarkspane);
		getContentPane().add(addB);
		getContentPane().add(delB);
		getContentPane().add(propertyB);
		getContentPane().add(upB);
		getContentPane().add(downB);
		getContentPane().add(closeB);

		addB.addActionListener(this);
		delB.addActionListener(this);
		propertyB.addActionListener(this);
		upB.addActionListener(this);
		downB.addActionListener(this);
		closeB.addActionListener(this);
	}

	public void updateList() {
		bookmarkJList.setListData(bookmarkList.toArray());
	}

	public void setBookmarkList(BookmarkList bl) {
		bookmarkList = bl;
		updateList();
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == addB) {
			InputServerLinkInfoDialog ihpd = new InputServerLinkInfoDialog(true);
			if (ihpd.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION) {
				BookmarkEntry be = new BookmarkEntry();
				be.setLabel(ihpd.getLabel());
				be.setHostName(ihpd.getHostName());
				be.setPort(ihpd.getPort());
				be.setAreaName(ihpd.getAreaName());
				be.setLoginPositionName(ihpd.getPositionName());
				bookmarkList.add(be);
				updateList();
			}
		} else if (ae.getSource() == delB) {
			Object sel = bookmarkJList.getSelectedValue();
			if (sel != null) {
				bookmarkList.remove(sel);
				updateList();
			}
		} else if (ae.getSource() == upB) {
			Object sel = bookmarkJList.getSelectedValue();
			if (sel != null) {
				// Example: [A, B, C] with C selected (i = 2); removing C gives [A, B], and
				// inserting at 1 gives [A, C, B].
				int i = bookmarkJList.getSelectedIndex();
				if (i > 0) {
					bookmarkList.remove(sel);
					bookmarkList.add(i - 1, sel);
					updateList();
					// setListData installs a new model and drops the selection, so the moved entry
					// is selected again and scrolled into view.
					bookmarkJList.setSelectedValue(sel, true);
				}
			}
		} else if (ae.getSource() == downB) {
			Object sel = bookmarkJList.getSelectedValue();
			if (sel != null) {
				int i = bookmarkJList.getSelectedIndex();
				// The bound keeps i + 1 a valid insert index after the removal; e.g. [A, B, C]
				// with A selected becomes [B, C], then [B, A, C].
				if (i < bookmarkList.size() - 1) {
					bookmarkList.remove(sel);
					bookmarkList.add(i + 1, sel);
					updateList();
					bookmarkJList.setSelectedValue(sel, true);
				}
			}
		} else if (ae.getSource() == propertyB) {
			Object sel = bookmarkJList.getSelectedValue();
			if (sel != null) {
				// The entry is changed in place, so its position stays the same and only the list
				// box needs rebuilding.
				BookmarkEntry be = (BookmarkEntry) sel;
				InputServerLinkInfoDialog ihpd = new InputServerLinkInfoDialog(true);

				ihpd.setLabel(be.getLabel());
				ihpd.setServerLinkInfo(be);
				if (ihpd.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION) {
					be.setLabel(ihpd.getLabel());
					be.setHostName(ihpd.getHostName());
					be.setPort(ihpd.getPort());
					be.setAreaName(ihpd.getAreaName());
					be.setLoginPositionName(ihpd.getPositionName());
					updateList();
				}
			}
		} else if (ae.getSource() == closeB) {
			// Only hides the dialog; its components and bookmarkList stay set for the next time it
			// is shown.
			setVisible(false);
		}
	}
}
