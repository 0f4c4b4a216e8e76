/*
 * Edits a ConfigurationInfo in three tabs: default avatar and server, proxy settings, and frame
 * rate with back clip distance. The caller fills the fields with setConfigurationInfo and then
 * calls showDialog, which blocks until OK or Cancel hides the dialog. On APPROVE_OPTION the caller
 * reads a new ConfigurationInfo back with getConfigurationInfo. Avatar and server are not typed
 * in: the edit buttons open input dialogs, their results go into the avatarSourceInfo and
 * serverLinkInfo fields, and the read-only text fields show only a summary. The proxy radio
 * buttons turn the host and port fields on or off through itemStateChanged.
 */
package brimetix.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import brimetix.clientpanel.ClientUserInterface;
import brimetix.common.AvatarSourceInfo;
import brimetix.common.ServerLinkInfo;
import brimetix.common.UserInterface;

public class ConfigurationDialog extends JDialog implements ActionListener, ItemListener {
	// The return values of showDialog().
	public static final int CANCEL_OPTION = 0;
	public static final int APPROVE_OPTION = 1;
	public static final int ERROR_OPTION = 2;

	private JPanel networkPane;
	private ButtonGroup proxyG;
	private JRadioButton noProxyC;
	private JRadioButton socksProxyC;
	private JRadioButton defaultsProxyC;
	private JTextField proxyHostF;
	private JTextField proxyPortF;

	private JPanel genericPane;
	private JTextField avatarF;
	private JTextField defaultServerF;
	private JButton avatarB;
	private JButton defaultServerB;

	private JPanel graphicPane;
	private JTextField fpsF;
	private JTextField backclipdistanceF;

	private ClientUserInterface userinterface;

	private JButton okB = new JButton( "OK" );
	private JButton cancelB = new JButton( "Cancel" );

	/**
	 * Hold the chosen avatar and server; getConfigurationInfo reads these, not the summary text in
	 * avatarF and defaultServerF.
	 */
	private AvatarSourceInfo avatarSourceInfo;
	private ServerLinkInfo serverLinkInfo;

	/**
	 * Outcome of the current showDialog call; only the OK button sets APPROVE_OPTION, so Cancel or
	 * closing the window leaves CANCEL_OPTION.
	 */
	private int flag = CANCEL_OPTION;

	private ConfigurationInfo config;

	public ConfigurationDialog(ClientUserInterface userinterface) {
		setSize(400, 300);
		// The holders must exist before any setAvatarSourceInfo or setServerLinkInfo call, since
		// those store values into them through set().
		avatarSourceInfo = new AvatarSourceInfo();
		serverLinkInfo = new ServerLinkInfo();
		this.userinterface = userinterface;
		initialize();
	}

	public void initialize() {
		setTitle(userinterface.translate("configuration"));
		JLabel avatarL = new JLabel(userinterface.translate("default_avatar"));
		JLabel defaultServerL = new JLabel(userinterface.translate("default_server"));

		avatarF = new JTextField();
		avatarF.setEditable(false);

		defaultServerF = new JTextField();
		defaultServerF.setEditable(false);

		avatarB = new JButton(userinterface.translate("edit"));
		defaultServerB = new JButton(userinterface.translate("edit"));

		// Setting the preferred width to 0 while keeping the normal height lets GridBagLayout size
		// the field from weightx alone, so long text doesn't widen the dialog.
		Dimension d;
		d = avatarF.getPreferredSize();
		d.width = 0;
		avatarF.setPreferredSize(d);
		d = defaultServerF.getPreferredSize();
		d.width = 0;
		defaultServerF.setPreferredSize(d);

		genericPane = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Generic tab: labels in column 0, the summary fields in column 1 with weightx 1 taking
		// all spare width, and the edit buttons in column 2.
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbl.setConstraints(avatarL, gbc);

		gbc.gridy++;
		gbl.setConstraints(defaultServerL, gbc);

		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbl.setConstraints(avatarF, gbc);

		gbc.gridy++;
		gbl.setConstraints(defaultServerF, gbc);

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbl.setConstraints(avatarB, gbc);

		gbc.gridy++;
		gbl.setConstraints(defaultServerB, gbc);

		genericPane.setLayout(gbl);
		genericPane.add(avatarL);
		genericPane.add(avatarF);
		genericPane.add(avatarB);

		genericPane.add(defaultServerL);
		genericPane.add(defaultServerF);
		genericPane.add(defaultServerB);

		avatarB.addActionListener(this);
		defaultServerB.addActionListener(this);

		JLabel hostL = new JLabel(userinterface.translate("host"));
		JLabel portL = new JLabel(userinterface.translate("port"));

		noProxyC = new JRadioButton(userinterface.translate("no_proxy"));
		socksProxyC = new JRadioButton(userinterface.translate("socks"));
		defaultsProxyC = new JRadioButton(userinterface.translate("defaults"));
		// The group allows at most one selected button; none is selected until
		// setConfigurationInfo picks one.
		proxyG = new ButtonGroup();
		proxyG.add(noProxyC);
		proxyG.add(socksProxyC);
		proxyG.add(defaultsProxyC);

		proxyHostF = new JTextField();
		proxyPortF = new JTextField();

		networkPane = new JPanel();
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;

		d = proxyHostF.getPreferredSize();
		d.width = 0;
		proxyHostF.setPreferredSize(d);
		d = proxyPortF.getPreferredSize();
		d.width = 0;
		proxyPortF.setPreferredSize(d);

		// Network tab: the three radio buttons stack in column 0, and the host and port labels and
		// fields sit in rows 1 and 2, beside the defaults and SOCKS buttons.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbl.setConstraints(noProxyC, gbc);

		gbc.gridy = 1;
		gbl.setConstraints(defaultsProxyC, gbc);

		gbc.gridy = 2;
		gbl.setConstraints(socksProxyC, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbl.setConstraints(hostL, gbc);

		gbc.gridy = 2;
		gbl.setConstraints(portL, gbc);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbl.setConstraints(proxyHostF, gbc);

		gbc.gridy = 2;
		gbl.setConstraints(proxyPortF, gbc);

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbl.setConstraints(okB, gbc);

		networkPane.setLayout(gbl);
		networkPane.add(hostL);
		networkPane.add(portL);
		networkPane.add(noProxyC);
		networkPane.add(socksProxyC);
		networkPane.add(defaultsProxyC);
		networkPane.add(proxyHostF);
		networkPane.add(proxyPortF);

		noProxyC.addItemListener(this);
		socksProxyC.addItemListener(this);
		defaultsProxyC.addItemListener(this);

		JLabel fpsL = new JLabel(userinterface.translate("maximum_frame_rate"));
		JLabel backclipdistanceL = new JLabel(userinterface.translate("back_clip_distance"));

		fpsF = new JTextField();
		backclipdistanceF = new JTextField();

		graphicPane = new JPanel();
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;

		d = fpsF.getPreferredSize();
		d.width = 0;
		fpsF.setPreferredSize(d);

		d = backclipdistanceF.getPreferredSize();
		d.width = 0;
		backclipdistanceF.setPreferredSize(d);

		// Graphics tab: labels in column 0 at natural width, fields in column 1 sharing the spare
		// width.
		gbc.weightx = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbl.setConstraints(fpsL, gbc);

		gbc.gridy++;
		gbl.setConstraints(backclipdistanceL, gbc);

		gbc.weightx = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbl.setConstraints(fpsF, gbc);

		gbc.gridy++;
		gbl.setConstraints(backclipdistanceF, gbc);

		graphicPane.setLayout(gbl);
		graphicPane.add(fpsL);
		graphicPane.add(fpsF);
		graphicPane.add(backclipdistanceL);
		graphicPane.add(backclipdistanceF);

		JTabbedPane upperPane = new JTabbedPane();
		upperPane.add(genericPane, userinterface.translate("generic"));
		upperPane.add(networkPane, userinterface.translate("network"));
		upperPane.add(graphicPane, userinterface.translate("graphics"));

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;

		// The tabs span four columns and take all spare space; OK and Cancel sit below in columns
		// 0 and 1 at their preferred size.
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbl.setConstraints(upperPane, gbc);

		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridy++;
		gbl.setConstraints(okB, gbc);
		gbc.gridx++;
		gbl.setConstraints(cancelB, gbc);

		getContentPane().setLayout(gbl);
		getContentPane().add(upperPane);
		getContentPane().add(okB);
		getContentPane().add(cancelB);

		okB.addActionListener(this);
		cancelB.addActionListener(this);
	}

	private void setAvatarSourceInfo(AvatarSourceInfo asi) {
		// Only WEB_AVATAR and LOCAL_AVATAR are named here. Any other value, including the NONE that
		// ConfigurationInfo starts with, shows as NONE.
		if (asi.getType() == AvatarSourceInfo.WEB_AVATAR) {
			avatarF.setText("Web Avatar - " + asi.getAvatarName());
		} else if (asi.getType() == AvatarSourceInfo.LOCAL_AVATAR) {
			avatarF.setText("Local Avatar - " + asi.getAvatarName());
		} else {
			avatarF.setText("NONE");
		}
		avatarSourceInfo.set(asi);
	}

	private void setServerLinkInfo(ServerLinkInfo sli) {
		defaultServerF.setText(sli.getHostName() + " : " + sli.getPort() + sli.getAreaName());
		serverLinkInfo.set(sli);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == avatarB) {
			AvatarSourceInfo asi = new AvatarSourceInfo();
			// Here SUCCESS means the input was accepted, and asi is filled in by the call. The server
			// dialog below signals OK with APPROVE_OPTION instead.
			if (userinterface.inputAvatarSourceInfo(asi) == UserInterface.SUCCESS) {
				setAvatarSourceInfo(asi);
			}
		} else if (e.getSource() == defaultServerB) {
			// The input dialog is opened without the current server; only an approved result
			// replaces serverLinkInfo.
			InputServerLinkInfoDialog ihpd = new InputServerLinkInfoDialog();
			if (ihpd.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION) {
				ServerLinkInfo sli = ihpd.getServerLinkInfo();
				setServerLinkInfo(sli);
			}
		} else if (e.getSource() == okB) {
			// flag must be set before hiding, because hiding is what lets show() in showDialog
			// return and read it.
			flag = APPROVE_OPTION;
			setVisible(false);
		} else if (e.getSource() == cancelB) {
			setVisible(false);
		}
	}

	/**
	 * Fires on both deselect and select. Switching from no proxy to SOCKS first sends the deselect
	 * of noProxyC, which disables the fields, and then the select of socksProxyC, which enables
	 * them, so the fields end in the state of the newly selected button.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getItemSelectable() == noProxyC) {
			proxyHostF.setEnabled(false);
			proxyPortF.setEnabled(false);
		} else {
			proxyHostF.setEnabled(true);
			proxyPortF.setEnabled(true);
		}
	}

	private void setProxyHost(String host) {
		proxyHostF.setText(host);
	}

	private void setProxyPort(int port) {
		proxyPortF.setText(String.valueOf(port));
	}

	/**
	 * Unknown types fall to no proxy, the same mapping setConfigurationInfo uses.
	 */
	private void setProxyType(int t) {
		if (t == ConfigurationInfo.PROXY_DEFAULTS) {
			defaultsProxyC.setSelected(true);
		} else if (t == ConfigurationInfo.PROXY_SOCKS) {
			socksProxyC.setSelected(true);
		} else {
			noProxyC.setSelected(true);
		}
	}

	/**
	 * Any proxy type other than SOCKS or DEFAULTS selects no proxy, which disables the host and
	 * port fields through itemStateChanged; their text is still filled in.
	 */
	public void setConfigurationInfo(ConfigurationInfo ci) {
		proxyHostF.setText(ci.getProxyHost());
		proxyPortF.setText(String.valueOf(ci.getProxyPort()));
		if (ci.getProxyType() == ConfigurationInfo.PROXY_SOCKS) {
			socksProxyC.setSelected(true);
		} else if (ci.getProxyType() == ConfigurationInfo.PROXY_DEFAULTS) {
			defaultsProxyC.setSelected(true);
		} else {
			noProxyC.setSelected(true);
		}

		// Numbers are shown as text and parsed back in getConfigurationInfo.
		fpsF.setText(String.valueOf(ci.getMaxmumFrameRate()));
		backclipdistanceF.setText(String.valueOf(ci.getBackClipDistance()));

		setAvatarSourceInfo(ci.getAvatarSourceInfo());
		setServerLinkInfo(ci.getServerLinkInfo());
	}

	public int showDialog() {
		// Forces modality so show() blocks until OK or Cancel hides the dialog, then restores the
		// caller's setting; flag is reset first so an earlier OK isn't returned again.
		boolean b = isModal();
		setModal(true);
		flag = CANCEL_OPTION;
		show();
		setModal(b);
		return flag;
	}

	public ConfigurationInfo getConfigurationInfo() {
		// Builds a new object from the fields. A field that doesn't parse takes the
		// ConfigurationInfo start value: port 8080, 60 frames, distance 1000. parseInt doesn't
		// trim, so " 80" gives 8080, while "-5" parses and is kept as is.
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.setProxyHost(proxyHostF.getText());
		try {
			int p = Integer.parseInt(proxyPortF.getText());
			ci.setProxyPort(p);
		} catch(NumberFormatException e) {
			ci.setProxyPort(8080);
		}

		try {
			int p = Integer.parseInt(fpsF.getText());
			ci.setMaxmumFrameRate(p);
		} catch(NumberFormatException e) {
			ci.setMaxmumFrameRate(60);
		}

		try {
			double d = Double.parseDouble(backclipdistanceF.getText());
			ci.setBackClipDistance(d);
		} catch(NumberFormatException e) {
			ci.setBackClipDistance(1000);
		}

		// No selected button maps to PROXY_NONE, not to ConfigurationInfo's initial
		// PROXY_DEFAULTS.
		if (socksProxyC.isSelected()) {
			ci.setProxyType(ConfigurationInfo.PROXY_SOCKS);
		} else if (defaultsProxyC.isSelected()) {
			ci.setProxyType(ConfigurationInfo.PROXY_DEFAULTS);
		} else {
			ci.setProxyType(ConfigurationInfo.PROXY_NONE);
		}
		// viewMode isn't shown in this dialog, so the returned object keeps its initial view mode
		// of 1.
		ci.setAvatarSourceInfo(avatarSourceInfo);
		ci.setServerLinkInfo(serverLinkInfo);
		return ci;
	}
}
