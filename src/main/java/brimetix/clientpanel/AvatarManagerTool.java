/*
 * Lets the user manage avatar list sources and the avatars they name, and optionally pick one
 * avatar, in a Swing dialog backed by an AMManager. The source array from ammanager.getURLInfos()
 * fills the list-name JList. Choosing a source loads its AvatarsList, and choosing an avatar loads
 * its AvatarGraph into the preview, the fields and the comment area. The refresh methods form a
 * chain (names, source info, avatar list, avatar info), so each rebuild also resets every pane
 * below it. Button handlers call the manager, reload the source array and rerun part of the chain,
 * and showSelectDialog blocks modally and returns status.
 */
package brimetix.clientpanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.media.j3d.BranchGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrokenFileException;
import brimetix.common.InvalidDatainfoException;
import brimetix.common.InvalidStructureException;
import brimetix.common.InvalidTypeException;
import brimetix.common.NoSuchFileException;

/**
 * Listens to its own buttons and to both lists; actionPerformed and valueChanged tell events apart
 * by comparing the event source with the field references.
 */
public class AvatarManagerTool extends JDialog
		implements ActionListener , ListSelectionListener {
		
		/**
		 * Result codes kept in status; showSelectDialog returns one of them to the caller.
		 */
		public final static int CANCEL_OPTION = 0;
		public final static int APPROVE_OPTION = 1;
		public final static int ERROR_OPTION = 2;
	
		/**
		 * Modes fixed at construction; makeLayout reads mode to add either the close button
		 * (MANAGER) or the select button (SELECTER) below the preview.
		 */
		public final static int MANAGER = 1;
		public final static int SELECTER = 2;
		
		/**
		 * Reset to CANCEL_OPTION by showSelectDialog and set to APPROVE_OPTION only by the close
		 * and select buttons, so hiding the dialog any other way reports a cancel.
		 */
		private int status = CANCEL_OPTION;
	
		private AMManager ammanager;
		private ClientUserInterface userinterface;
	
		private JTextField newnamef = new JTextField();
		private JTextField newurlf = new JTextField();
		private JButton addb;
	
		private JList urlnamel = new JList();
		private JList avatarsl = new JList();
	
		private JScrollPane urlnamelistpane;
		private JScrollPane avatarslistpane;
	
		private JPanel mainpane = new JPanel();
		private JPanel subpane = new JPanel();
	
		private JPanel avatarinfopane = new JPanel();
		private JPanel urlinfopane = new JPanel();
	
		private JTextField avatarnamef = new JTextField();
		private JTextField avatarstatusf = new JTextField();
		private JTextField avatarversionf = new JTextField();
		private JTextField avataravailversionf = new JTextField();
		private JTextField urlnamef = new JTextField();
		private JTextField urlurlf = new JTextField();
		private JTextField urlstatusf = new JTextField();
		private JTextArea avatarCommentF = new JTextArea();
	
		private JButton downloadlistb;
		private JButton downloadallb;
		private JButton removelistb;
		private JButton downloadavatarb;
		private JButton deleteavatarb;
		private JButton closeb;
		private JButton selectb;
		
		/**
		 * 3D preview of the selected avatar; refreshAvatarInfo swaps in an empty BranchGroup
		 * before each load, so a failed load leaves it blank.
		 */
		private AvatarPreviewCanvas apc = new AvatarPreviewCanvas();
	
		/**
		 * Row i of urlnamel shows avatarsurllist[i].getName(), and handlers index this array with
		 * the list's selected index, so it must be reloaded from the manager after any change and
		 * before the list is read again.
		 */
		private URLInfo[] avatarsurllist = new URLInfo[0];
	
		/**
		 * Source behind the current avatar list, set by refreshURLInfo; it keeps its last value
		 * when the selection is cleared and is null only until a source has been selected once.
		 */
		private URLInfo currentavatarsurl;
		/**
		 * Entries shown in avatarsl, or null when no source is selected or its list file could not
		 * be read; refreshAvatarsList shows an empty list for null.
		 */
		private AvatarsList avatarslist = new AvatarsList();
		
		/**
		 * selectedasi is what the caller reads after the dialog closes; tmpselectedasi is updated
		 * each time an avatar graph loads without an exception and is copied into selectedasi by
		 * the close and select buttons.
		 */
		private AvatarSourceInfo selectedasi;
		private AvatarSourceInfo tmpselectedasi;
	
		private int mode = MANAGER;
	
		/**
		 * Creates the dialog in MANAGER mode, with the close button under the preview.
		 */
		public AvatarManagerTool(AMManager ammanager, ClientUserInterface ui) {
			this.ammanager = ammanager;
			userinterface = ui;
			initialize();
		}
	
		public AvatarManagerTool(AMManager ammanager, ClientUserInterface ui, int mode) {
			// Mode must be fixed before initialize runs, because makeLayout decides from it which
			// bottom button to add; any value other than SELECTER leaves MANAGER.
			if (mode == SELECTER)
				this.mode = SELECTER;
			
			this.ammanager = ammanager;
			userinterface = ui;
			initialize();
		}
	
		/**
		 * Buttons are created before makeLayout because it places them and reads their preferred
		 * sizes; listeners come after layout, and the source list is loaded last so the first
		 * refresh finds every component in place.
		 */
		private void initialize() {
			//CONSTRUCT COMPONENTS
	
			setTitle(userinterface.translate("manage_avatars_tool"));
			setSize(500, 500);
	
			addb = new JButton(userinterface.translate("add", null));
			downloadlistb = new JButton(userinterface.translate("download_list", null));
			downloadallb = new JButton(userinterface.translate("download_all", null));
			removelistb = new JButton(userinterface.translate("remove_list", null));
			downloadavatarb =
				new JButton(userinterface.translate("download_avatar", null));
			deleteavatarb = new JButton(userinterface.translate("delete_avatar", null));
			closeb = new JButton(userinterface.translate("close", null));
			selectb = new JButton(userinterface.translate("select", null));
	
			makeLayout(); //layout the components
	
			//LISTENERS AND MODELS
			addb.addActionListener(this);
			downloadlistb.addActionListener(this);
			downloadallb.addActionListener(this);
			removelistb.addActionListener(this);
			selectb.addActionListener(this);
			downloadavatarb.addActionListener(this);
			deleteavatarb.addActionListener(this);
			closeb.addActionListener(this);
			urlnamel.addListSelectionListener(this);
			avatarsl.addListSelectionListener(this);
	
			// The info fields only display values from the manager, so they are read-only.
			avatarnamef.setEditable(false);
			avatarstatusf.setEditable(false);
			avatarversionf.setEditable(false);
			avataravailversionf.setEditable(false);
			urlnamef.setEditable(false);
			urlurlf.setEditable(false);
			urlstatusf.setEditable(false);
	
			//UPDATE COMPONENTS + any code that needs to be run after makeLayout
			avatarsurllist = ammanager.getURLInfos();
			// Nothing is selected yet, so the cascade from here clears the source pane, the avatar
			// list and the avatar pane.
			refreshURLNameList();
		}
	
		/**
		 * Builds three nested GridBagLayouts: mainpane with the two lists and their info panes,
		 * subpane with the preview, the comment area and one bottom button, and the content pane
		 * splitting the two.
		 */
		private void makeLayout() {
			avatarslistpane = new JScrollPane(avatarsl);
			urlnamelistpane = new JScrollPane(urlnamel);
			Dimension d;
	
			//PUTTING THE ‘EDIT LIST' PANE TOGETHER
	
			//LABELS
			JLabel newnamel = new JLabel(userinterface.translate("new_list_name"));
			JLabel newurll = new JLabel(userinterface.translate("new_url", null));
			// This local label hides the urlnamel JList field, so inside makeLayout every later
			// use of urlnamel, including its constraints and add, means the label in row 3.
			JLabel urlnamel = new JLabel(userinterface.translate("list_name", null));
			JLabel avatarl = new JLabel(userinterface.translate("avatars", null));
	
			//DECLARING BASIC CONSTRAINT STUFF:
			GridBagLayout gbl = new GridBagLayout();
			// GridBagLayout.setConstraints stores a copy of gbc, so one constraints object can be
			// changed and reused for each component.
			GridBagConstraints gbc = new GridBagConstraints();
	
			//SET fill
			gbc.fill = GridBagConstraints.HORIZONTAL;
	
			//SET weighty
			gbc.weighty = 0.0; //used for the components at top that don't need to grow
	
			//PREFERRED SIZES
			d = newurll.getPreferredSize();
			// A zero preferred width makes nearly all horizontal space extra space, which
			// GridBagLayout shares by weightx; column widths then follow the 0.3 and 0.7 weights
			// rather than the length of translated text.
			d.width = 0;
			newurll.setPreferredSize(d);
			d = urlnamel.getPreferredSize();
			d.width = 0;
			urlnamel.setPreferredSize(d);
			d = avatarl.getPreferredSize();
			d.width = 0;
			avatarl.setPreferredSize(d);
			d = urlnamelistpane.getPreferredSize();
			d.width = 0;
			urlnamelistpane.setPreferredSize(d);
	
			// These calls replace the width-only size set just above with 0 by 0, so the list and
			// info panes get their height only from weighty.
			urlnamelistpane.setPreferredSize(new Dimension(0, 0));
			avatarslistpane.setPreferredSize(new Dimension(0, 0));
			urlinfopane.setPreferredSize(new Dimension(0, 0));
			avatarinfopane.setPreferredSize(new Dimension(0, 0));
	
			//PUTTING THE CONSTRAINTS TO THE COMPONENTS ‘EDIT LIST PART'
			//set weightx
			gbc.gridx = 0;
			gbc.weightx = 0.3; //change the weight again for everything here in col 0.
	
			// Column 0 rows: 0 new name label, 1 new name field, 3 list name label, 5 avatars
			// label; rows 4 and 6 take the two scroll lists further down.
			gbc.gridy = 0;
			gbl.setConstraints(newnamel, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(newnamef, gbc);
			gbc.gridy = 3;
			gbl.setConstraints(urlnamel, gbc);
	
			gbc.gridy = 5;
			gbl.setConstraints(avatarl, gbc);
	
			//set weightx
			gbc.weightx = 0.7; //change again for col 1 components
	
			// Column 1 holds the URL label, the URL field and the add button in rows 0 to 2, above
			// the two info panes.
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbl.setConstraints(newurll, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(newurlf, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(addb, gbc);
	
			//set fill
			gbc.fill = GridBagConstraints.BOTH;
	
			//for urlnamelistpane
			gbc.weightx = 0.3;
			// The two list rows share extra height 0.4 to 0.6, so on resize the avatar row grows
			// more than the source row; both fill their cells in both directions.
			gbc.weighty = 0.4;
	
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbl.setConstraints(urlnamelistpane, gbc);
			gbc.weightx = 0.7;
			gbc.gridx = 1;
			gbl.setConstraints(urlinfopane, gbc);
	
			//for avatars list
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			gbc.weighty = 0.6;
			gbc.gridx = 0;
			gbc.gridy = 6;
			gbl.setConstraints(avatarslistpane, gbc);
			gbc.weightx = 0.7;
			gbc.gridx = 1;
			gbl.setConstraints(avatarinfopane, gbc);
	
			//SETTING THE MAIN PANE
			mainpane.setLayout(gbl);
			mainpane.add(newnamel);
			mainpane.add(newurll);
			mainpane.add(newnamef);
			mainpane.add(newurlf);
			mainpane.add(addb);
			mainpane.add(urlnamel);
			mainpane.add(avatarl);
			mainpane.add(urlnamelistpane);
	
			mainpane.add(avatarslistpane);
			mainpane.add(urlinfopane);
			mainpane.add(avatarinfopane);
	
			//urlinfopane
			//labels
			JLabel unl = new JLabel(userinterface.translate("name", null));
			JLabel uurll = new JLabel(userinterface.translate("url", null));
			JLabel usl = new JLabel(userinterface.translate("status", null));
	
			//preferred sizes
			d = unl.getPreferredSize();
			d.width = 0;
			unl.setPreferredSize(d);
			d = uurll.getPreferredSize();
			d.width = 0;
			uurll.setPreferredSize(d);
			d = usl.getPreferredSize();
			d.width = 0;
			usl.setPreferredSize(d);
	
			d = urlnamef.getPreferredSize();
			d.width = 0;
			urlnamef.setPreferredSize(d);
			d = urlurlf.getPreferredSize();
			d.width = 0;
			urlurlf.setPreferredSize(d);
			d = urlstatusf.getPreferredSize();
			d.width = 0;
			urlstatusf.setPreferredSize(d);
			d = downloadlistb.getPreferredSize();
			d.width = 0;
			downloadlistb.setPreferredSize(d);
			d = downloadallb.getPreferredSize();
			d.width = 0;
			downloadallb.setPreferredSize(d);
			d = removelistb.getPreferredSize();
			d.width = 0;
			removelistb.setPreferredSize(d);
	
			//PUTTING THE layout to urlinfopane.
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.4;
			gbc.weighty = 0.0;
			gbc.gridx = 0;
	
			gbc.gridy = 0;
			gbl.setConstraints(unl, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(uurll, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(usl, gbc);
	
			gbc.weightx = 0.6;
			gbc.gridy = 0;
			gbc.gridx = 1;
			gbl.setConstraints(urlnamef, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(urlurlf, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(urlstatusf, gbc);
	
			// gridwidth 2 makes the list buttons span both columns in rows 3 and 4.
			gbc.gridwidth = 2;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
	
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbl.setConstraints(downloadlistb, gbc);
			gbc.gridy = 4;
			gbl.setConstraints(removelistb, gbc);
	
			urlinfopane.setLayout(gbl);
			urlinfopane.add(unl);
			urlinfopane.add(uurll);
			urlinfopane.add(usl);
	
			urlinfopane.add(urlnamef);
			urlinfopane.add(urlurlf);
			urlinfopane.add(urlstatusf);
			urlinfopane.add(downloadlistb);
			urlinfopane.add(removelistb);
	
			//avatarinfopane
			//labels
			JLabel anl = new JLabel(userinterface.translate("name", null));
			JLabel asl = new JLabel(userinterface.translate("status", null));
			JLabel avl = new JLabel(userinterface.translate("inst_ver", null));
			JLabel aavl = new JLabel(userinterface.translate("avail_ver", null));
			// The comment area is wrapped in a scroll pane, and that scroll pane is what subpane
			// places.
			JScrollPane avatarCPane = new JScrollPane(avatarCommentF);
	
			//preferred sizes
			d = anl.getPreferredSize();
			d.width = 0;
			anl.setPreferredSize(d);
			d = asl.getPreferredSize();
			d.width = 0;
			asl.setPreferredSize(d);
			d = avl.getPreferredSize();
			d.width = 0;
			avl.setPreferredSize(d);
			d = aavl.getPreferredSize();
			d.width = 0;
			aavl.setPreferredSize(d);
	
			d = avatarnamef.getPreferredSize();
			d.width = 0;
			avatarnamef.setPreferredSize(d);
			d = avatarstatusf.getPreferredSize();
			d.width = 0;
			avatarstatusf.setPreferredSize(d);
			d = avatarversionf.getPreferredSize();
			d.width = 0;
			avatarversionf.setPreferredSize(d);
			d = avataravailversionf.getPreferredSize();
			d.width = 0;
			avataravailversionf.setPreferredSize(d);
	
			d = deleteavatarb.getPreferredSize();
			d.width = 0;
			deleteavatarb.setPreferredSize(d);
	
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.4;
			gbc.weighty = 0.0;
			gbc.gridx = 0;
	
			gbc.gridy = 0;
			gbl.setConstraints(anl, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(asl, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(avl, gbc);
			gbc.gridy = 3;
			gbl.setConstraints(aavl, gbc);
	
			gbc.weightx = 0.6;
			gbc.gridy = 0;
			gbc.gridx = 1;
			gbl.setConstraints(avatarnamef, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(avatarstatusf, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(avatarversionf, gbc);
			gbc.gridy = 3;
			gbl.setConstraints(avataravailversionf, gbc);
	
			// Avatar buttons span both columns; gridy++ puts them in rows 4, 5 and 6 under the
			// four label and field rows.
			gbc.gridwidth = 2;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
	
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbl.setConstraints(downloadallb, gbc);
			gbc.gridy++;
			gbl.setConstraints(downloadavatarb, gbc);
			gbc.gridy++;
			gbl.setConstraints(deleteavatarb, gbc);
	
			avatarinfopane.setLayout(gbl);
			avatarinfopane.add(anl);
			avatarinfopane.add(asl);
			avatarinfopane.add(avl);
	
			avatarinfopane.add(avatarnamef);
			avatarinfopane.add(avatarstatusf);
			avatarinfopane.add(avatarversionf);
			avatarinfopane.add(aavl);
			avatarinfopane.add(avataravailversionf);
			avatarinfopane.add(downloadallb);
			avatarinfopane.add(downloadavatarb);
			avatarinfopane.add(deleteavatarb);
	
			//AvatarPreview pane//contains the apc
			apc.setPreferredSize(new Dimension(0, 0));
			// Preview and comment area both get weight 1.0 in column 0, so they split the height
			// of subpane evenly.
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
	
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbl.setConstraints(apc, gbc);
			gbc.gridy = 1;
			gbl.setConstraints(avatarCPane, gbc);
			gbc.gridy = 2;
			// Close and select share row 2 with no fill and no weight, keeping the button at its
			// natural size; only one of them is added below.
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbl.setConstraints(closeb, gbc);
			gbl.setConstraints(selectb, gbc);
	
			// Disabled, the comment area shows text but takes no edits.
			avatarCommentF.setEnabled(false);
	
			subpane.setLayout(gbl);
			subpane.add(apc);
			subpane.add(avatarCPane);
			
			// The button not added here still exists and has a listener, but is never shown in
			// this mode.
			if (mode == MANAGER)
				subpane.add(closeb);
			else
				subpane.add (selectb);
	
			//MAIN LAYOUT
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			// Content pane: mainpane takes 0.7 and subpane 0.3 of the extra width, both filling
			// the full height.
			gbc.weightx = 0.7;
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbl.setConstraints(mainpane, gbc);
	
			gbc.weightx = 0.3;
			gbc.weighty = 1.0;
			gbc.gridx = 1;
			gbl.setConstraints(subpane, gbc);
	
			getContentPane().setLayout(gbl);
			getContentPane().add(mainpane);
			getContentPane().add(subpane);
		}
	
		/**
		 * Names are copied in array order so list row i matches avatarsurllist[i]; setListData
		 * installs a new model, which clears the selection, so the following refreshURLInfo takes
		 * its empty branch.
		 */
		private void refreshURLNameList() {
			URLInfo[] au = avatarsurllist;
			String[] s = new String[au.length];
			for (int i = 0; i < au.length; i++)
				s[i] = au[i].getName();
	
			urlnamel.removeAll();
			urlnamel.setListData(s);
	
			refreshURLInfo();
		}
	
		/**
		 * For the selected source, builds an AvatarSourceInfo from its URL and type and asks the
		 * manager for the AvatarsList; a null result shows the no_list_file status and leaves
		 * avatarslist null. Either way the avatar list is rebuilt next.
		 */
		private void refreshURLInfo() {
			int index = urlnamel.getSelectedIndex();
			// With no source selected, the three source fields and the avatar list are cleared.
			if (index == -1) {
				urlnamef.setText("");
				urlurlf.setText("");
				urlstatusf.setText("");
				avatarslist = null;
				refreshAvatarsList();
	
				return;
			}
			currentavatarsurl = avatarsurllist[index];
	
			AvatarSourceInfo asi = new AvatarSourceInfo();
			asi.setPath(currentavatarsurl.getURL());
			// URLInfo.WEB maps to WEB_AVATAR; every other URL type becomes LOCAL_AVATAR.
			if (currentavatarsurl.getType() == URLInfo.WEB)
				asi.setType(AvatarSourceInfo.WEB_AVATAR);
			else
				asi.setType(AvatarSourceInfo.LOCAL_AVATAR);
	
			AvatarsList al = ammanager.getAvatarsList(asi);
			urlurlf.setText(currentavatarsurl.getURL());
			if (al == null) {
				urlnamef.setText("");
				urlstatusf.setText(userinterface.translate("no_list_file"));
				avatarslist = null;
			} else {
				urlnamef.setText(al.getListName());
				urlstatusf.setText(userinterface.translate("available", null));
				avatarslist = al;
			}
			refreshAvatarsList();
		}
	
		/**
		 * Replacing the list data clears the avatar selection, so refreshAvatarInfo usually just
		 * blanks the avatar pane.
		 */
		private void refreshAvatarsList() {
			avatarsl.removeAll();
			if (avatarslist != null)
				avatarsl.setListData(avatarslist.getAvatarsList());
			else
				avatarsl.setListData(new String[0]);
			refreshAvatarInfo();
		}
	
		/**
		 * Loads the selected avatar from the selected source. Fields, comment and preview are
		 * blanked and select is disabled first, so any early return or caught exception leaves an
		 * empty pane and no selectable avatar.
		 */
		private void refreshAvatarInfo() {
			selectb.setEnabled(false);
			int index = avatarsl.getSelectedIndex();
	
			avatarnamef.setText("");
			avatarversionf.setText("");
			avatarstatusf.setText("");
			avataravailversionf.setText("");
			avatarCommentF.setText("");
			apc.setBranchGraph(new BranchGroup());
	
			if (index == -1)
				return;
	
			String avatarname = avatarslist.getAvatar(index).getName();
			String avatarurl = currentavatarsurl.getURL();
	
			AvatarSourceInfo asi = new AvatarSourceInfo();
			asi.setPath(avatarurl);
			asi.setAvatarName(avatarname);
	
			//UPDATE ASI TYPE WITH PROPER VALUE
			int index2 = urlnamel.getSelectedIndex();
			if (index2 == -1) {
				urlnamef.setText("");
				urlurlf.setText("");
				urlstatusf.setText("");
	
				avatarslist = null;
				refreshAvatarsList();
	
				return;
			}
	
			URLInfo au = avatarsurllist[index2];
			if (au.getType() == URLInfo.WEB)
				asi.setType(AvatarSourceInfo.WEB_AVATAR);
			else
				asi.setType(AvatarSourceInfo.LOCAL_AVATAR);
	
			//NOW ALL SET
	
			avatarnamef.setText(avatarname);
			if (asi == null) {
				avatarversionf.setText(userinterface.translate("unavailable"));
				avatarstatusf.setText(userinterface.translate("unavailable"));
			} else {
				AvatarGraph ag = null;
				try {
					// getAvatarGraph throws when the avatar cannot be used; each caught type maps
					// to a status message below, and the rest of the try is skipped.
					ag = ammanager.getAvatarGraph(asi);
					avatarstatusf.setText(
						userinterface.translate("available", null));
					avatarversionf.setText(ag.getVersion());
					apc.setBranchGraph(ag.getGraph());
					
					// Only an avatar whose graph loaded is offered for selection.
					tmpselectedasi = asi;
					// A null available version leaves the field blank.
					String ver = ammanager.getAvatarAvailVersion(asi);
					if (ver != null)
						avataravailversionf.setText(ver);
					else
						avataravailversionf.setText("");
					
					ArrayList al = ag.getCommentList();
					String comment = "";
					
					// Each comment line is followed by a line break, so a list of two comments
					// shows as two lines with a trailing break.
					for (int i = 0; i < al.size(); i++) {
						comment += (String) al.get(i)+"\n";
					}
					
					avatarCommentF.setText(comment);
					selectb.setEnabled(true);
					
				} catch (NoSuchFileException e) {
					// Shown as not downloaded when the manager reports no such file.
					avatarstatusf.setText(
						userinterface.translate("not_downloaded", null));
				} catch (InvalidStructureException e) {
					// Structure, file and data-info errors all show the same broken status.
					avatarstatusf.setText(
						userinterface.translate("broken", null));
				} catch (InvalidTypeException e) {
					avatarstatusf.setText(
						userinterface.translate(
							"invalid avatar type",
							null));
				} catch (BrokenFileException e) {
					avatarstatusf.setText(
						userinterface.translate("broken", null));
				} catch(InvalidDatainfoException e) {
						avatarstatusf.setText(
							userinterface.translate("broken", null));
				}
			}
		}
	
		/**
		 * Each handler that changes the manager's sources reloads avatarsurllist before
		 * refreshing, so list indexes stay aligned with the array.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == addb) {
				// Adds a source from the two text fields; rebuilding the name list clears the
				// selection.
				ammanager.downloadAvatarsList(newurlf.getText(), newnamef.getText());
				avatarsurllist = ammanager.getURLInfos();
				refreshURLNameList();
			} else if (e.getSource() == downloadlistb) {
				int index = urlnamel.getSelectedIndex();
				if (index == -1)
					return;
				URLInfo au = avatarsurllist[index];
				// Fetches the selected source's list again with an empty name; refreshURLInfo
				// keeps the current selection and rereads the list name from the manager.
				ammanager.downloadAvatarsList(au.getURL(), "");
				avatarsurllist = ammanager.getURLInfos();
				refreshURLInfo();
			} else if (e.getSource() == removelistb) {
				int index = urlnamel.getSelectedIndex();
				if (index == -1)
					return;
				// The manager gets the list index, which matches its own order because
				// avatarsurllist came from getURLInfos.
				ammanager.deleteURLInfo(index);
				avatarsurllist = ammanager.getURLInfos();
				refreshURLNameList();
			} else if (e.getSource() == downloadavatarb) {
				int index = avatarsl.getSelectedIndex();
				if (index == -1)
					return;
				String avatarname = avatarslist.getAvatar(index).getName();
				String avatarurl = currentavatarsurl.getURL();
				// Only URLInfo.WEB sources can be downloaded; other types return without a message.
				if (currentavatarsurl.getType() != URLInfo.WEB)
					return;
	
				// Any exception from the download is shown in an error dialog; the avatar pane is
				// refreshed afterwards in both cases, so its status shows the result.
				try {
					AvatarSourceInfo asi = new AvatarSourceInfo();
					asi.setPath(avatarurl);
					asi.setAvatarName(avatarname);
					ammanager.downloadAvatar(asi);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(
						this,
						ex.toString(),
						"download failed",
						JOptionPane.ERROR_MESSAGE);
				}
				refreshAvatarInfo();
			} else if (e.getSource() == downloadallb) {
				// Needs a web source with a loaded list.
				if (currentavatarsurl == null || currentavatarsurl.getType() != URLInfo.WEB || avatarslist == null)
					return;
				URLInfo ui = currentavatarsurl;
	
				if (ui != null) {
					AvatarsList al = avatarslist;
					AvatarEntry[] ns = al.getAvatarsList();
					try {
						// The try wraps the whole loop, so the first failing download ends it and
						// the remaining avatars are not attempted.
						for (int i = 0; i < ns.length; i++) {
							AvatarSourceInfo asi = new AvatarSourceInfo();
							asi.setPath(ui.getURL());
							asi.setAvatarName(ns[i].getName());
							ammanager.downloadAvatar(asi);
						}
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(
							this,
							ex.toString(),
							"download failed",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			} else if (e.getSource() == deleteavatarb) {
				// Deletes through the manager without checking the source type, then reloads the
				// avatar pane.
				int index = avatarsl.getSelectedIndex();
				if (index == -1)
					return;
				String avatarname = avatarslist.getAvatar(index).getName();
				String avatarurl = currentavatarsurl.getURL();
	
				AvatarSourceInfo asi = new AvatarSourceInfo();
				asi.setPath(avatarurl);
				asi.setAvatarName(avatarname);
				ammanager.deleteAvatar(asi);
				refreshAvatarInfo();
			} else if (e.getSource() == closeb) {
				// Both close and select copy tmpselectedasi and approve; hiding the dialog lets a
				// modal showSelectDialog return.
				status = APPROVE_OPTION;
				selectedasi = tmpselectedasi;
				setVisible(false);
			}
			else if (e.getSource() == selectb) {
				status = APPROVE_OPTION;
				selectedasi = tmpselectedasi;
				setVisible(false);
			}
		}
		
		/**
		 * Null until close or select is pressed, and also null if no avatar graph has loaded since
		 * construction.
		 */
		public AvatarSourceInfo getSelectedAvatarSourceInfo() {
			return selectedasi;
		}
	
		public void valueChanged(ListSelectionEvent e) {
			// Skips the events fired while a selection is still changing, so the manager is
			// queried once per finished change.
			if (e.getValueIsAdjusting())
				return;
			if (e.getSource() == urlnamel)
				refreshURLInfo();
			else if (e.getSource() == avatarsl) {
				int index = avatarsl.getSelectedIndex();
				// A cleared avatar selection leaves the pane as it is.
				if (index == -1)
					return;
				avatarnamef.setText(avatarslist.getAvatar(index).getName());
				refreshAvatarInfo();
			}
		}
		
		/**
		 * Forces modal so setVisible(true) blocks until the dialog is hidden, then restores the
		 * caller's modal setting. status and selectedasi are reset first, so closing through the
		 * window frame, which hides a JDialog by default, returns CANCEL_OPTION with a null
		 * selection.
		 */
		public int showSelectDialog() {
			boolean modal = isModal();
			setModal(true);
			
			status = CANCEL_OPTION;
			selectedasi = null;
			
			setVisible(true);
			
			setModal(modal);
			
			return status;
		}
}
