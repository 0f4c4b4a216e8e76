/*
 * Runs the desktop window of a 3D chat client around a BrimeTixClientPanel that draws into a
 * Canvas3D, adding a message log, an input line, a command selector list and a read-only target
 * name field. At startup it prepares the working directory and loads the language, configuration,
 * key bindings and bookmarks, each from XML in the client directory or from a classpath copy. Menu
 * actions, key bindings and typed lines all become slash commands that pass through execCommand;
 * it handles /exec, /cancel and /open_line_editer itself and forwards the others to the panel. The
 * frame is also handed to the panel as its ClientUserInterface, answering its dialog, message and
 * download requests. Configuration and bookmark edits are written back to XML, and updateConfig
 * applies the configuration to the JVM-wide SOCKS properties and the panel.
 */
package brimetix.client;

import solvivan.utils.Downloader;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.HashSet;

import javax.media.j3d.Canvas3D;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.vecmath.Vector3d;

import brimetix.clientpanel.AMManager;
import brimetix.clientpanel.AvatarManagerTool;
import brimetix.clientpanel.ClientUserInterface;
import brimetix.clientpanel.CommandList;
import brimetix.clientpanel.BrimeTixClientPanel;
import brimetix.common.AvatarSourceInfo;
import brimetix.common.InvalidStructureException;
import brimetix.common.BrimeTix;
import brimetix.common.ServerLinkInfo;
import brimetix.common.UserIDPass;
import brimetix.common.XMLConverter;
import brimetix.optpack.OptPack;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Registered as key listener on the canvas, the input field and the selector list, so key bindings
 * fire whichever of the three has focus.
 */
public class BrimeTixClient extends JFrame implements ClientUserInterface, ActionListener, KeyListener{
	JTextField inputfield;
	JTextArea msgarea;
	JTextField targetedfield;
	/**
	 * Shows the names of the current command list; the selected index picks the matching entry of
	 * getCommandContents, so names and contents are read as parallel arrays.
	 */
	JList selecterlist;
	JScrollPane selecterpane;
	JScrollPane msgpane;
	
	private LanguageTranslator languageTranslator;
	private CommandList  currentCommandList;
	private AvatarManagerTool avatarmanagertool;

	private Thread connectThread;
	
	private Vector3d velocity;
	private Vector3d rotation;
	
	private KeyBindList keyBindList;
	
	private File workDir;
	private File tempDir;
	
	private ConfigurationInfo config;
	/**
	 * SOCKS proxy system properties as found at startup, kept so updateConfig can restore them
	 * when the configured proxy type is neither SOCKS nor none.
	 */
	private String defProxyHost;
	private String defProxyPort;

	/**
	 * Used both as the file name under workDir and as the classpath resource name that
	 * loadResource falls back to.
	 */
	public final static String bookmarkFileName = "Bookmark.xml";
	private BookmarkList bookmarkList;
	JMenu bookmarkMenu;
	
	public final static String configurationInfoFileName = "ConfigurationInfo.xml"; 
	
	/**
	 * Adds only references to the client and the parent frame on top of BrimeTixClientPanel.
	 */
	static class ClientPanel extends BrimeTixClientPanel{
		JFrame parent;
		private final BrimeTixClient client;
		ClientPanel(BrimeTixClient client, final JFrame parent, ClientUserInterface client_user_interface, AMManager am_manager, Canvas3D canvas3d){
			super(client_user_interface, am_manager, canvas3d);
			this.client = client;
			this.parent = parent;
		}
	}
	ClientPanel clientpanel;
	
	/**
	 * Order matters here: msgarea must exist before any outputMessage call, the translator before
	 * loadResource (its fallback path translates a message), and bookmarkList and clientpanel
	 * before makeLayout, which builds the bookmark menu and lays out the panel.
	 */
	public BrimeTixClient(File workdir){
		super("Link 3D Chat");

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Ends the panel session when the window is closing; main also sets EXIT_ON_CLOSE
				// on the frame.
				clientpanel.stopSession();
			}
		});
		
		this.msgarea = new JTextArea();
		this.msgpane = new JScrollPane(this.msgarea);
		
		this.inputfield = new JTextField();
		this.targetedfield = new JTextField();
		this.selecterlist = new JList();
		this.selecterpane = new JScrollPane(this.selecterlist);
		
		// 作業ディレクトリの作成
		if (!workdir.exists()){
			// mkdir creates only the last path level, so the parent of workdir must already exist;
			// its result is not checked.
			workdir.mkdir();
		}
		this.workDir = new File(workdir.getPath() + "/client");
		// Only the existence of the client subdirectory is checked; when it is present nothing is
		// unpacked, and missing XML files are later recreated one by one by loadResource from the
		// classpath.
		if (!this.workDir.exists()){
			OptPack.unpackOptPack(OptPack.CLIENT,  workdir);
		}
		
		// 言語ファイルの読み込み
		try{
			// Each failure falls back to an empty LanguageTranslator and reports at debug level 0,
			// which outputMessage always shows.
			this.languageTranslator = BrimeTix.getLanguageTranslator();
		} catch (InvalidStructureException e1){
			this.languageTranslator = new LanguageTranslator();
			this.outputMessage("Language file is invalid.", 0);
		} catch (IOException e1){
			this.languageTranslator = new LanguageTranslator();
			this.outputMessage("reading language file failed.", 0);
		} catch (org.xml.sax.SAXParseException e1){
			this.languageTranslator = new LanguageTranslator();
			this.outputMessage("language file is broken.", 0);
		}
		
		// コンフィグファイルの読み込み
		try{
			// Only a structure error from the conversion is caught; a resource that cannot be read
			// even from the classpath makes loadResource throw RuntimeException, which ends
			// construction.
			Element element = this.loadResource(configurationInfoFileName);
			this.config = MyXMLConverter.createConfigurationInfo(element);
		} catch (InvalidStructureException e1){
			this.config = new ConfigurationInfo();
			this.outputMessage("config file is broken.", 0);
		}
		
		//既存プロキシの検出
		this.defProxyHost = System.getProperty("socksProxyHost");
		this.defProxyPort = System.getProperty("socksProxyPort");

		// キーバインドファイルの読み込み
		try{
		    Element element = loadResource("KeyBindList.xml");
			this.keyBindList = MyXMLConverter.createKeyBindList(element);
		} catch (InvalidStructureException e1){
			this.keyBindList = new KeyBindList();
			this.outputMessage("KeyBindList.xml is broken.", 0);
		}
		
		// ブックマークファイルの読み込み
		try{
		    Element element = loadResource(bookmarkFileName);
			this.bookmarkList = MyXMLConverter.createBookmarkList(element);
		} catch (InvalidStructureException e1){
			this.bookmarkList = new BookmarkList();
			this.outputMessage("Bookmark file is broken.", 0);
		}

		this.velocity = new Vector3d();
		this.rotation = new Vector3d();
		
		AMManager am_manager = new AMManager(this.workDir, this);
		
		Canvas3D canvas3d = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		// The frame is passed three times: as owning client, as parent frame and as the
		// ClientUserInterface the panel calls back.
		this.clientpanel = new ClientPanel(this, this, this, am_manager, canvas3d);
		
		this.setSize(640, 480);

		this.msgarea.setLineWrap(true);
		this.msgarea.setEditable(false);
		this.msgpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.msgpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		this.inputfield.setEditable(true);

		this.targetedfield.setEditable(false);

		// パネルの位置設定はここで行われる 
		avatarmanagertool = new AvatarManagerTool(this.clientpanel.getAMManager(), this, AvatarManagerTool.SELECTER);
		
          
        this.makeLayout();

        // Empty focus traversal key sets stop Tab and Shift+Tab from moving focus, so they arrive
        // as key events and can be used by key bindings.
        this.clientpanel.getCanvas3D().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        this.clientpanel.getCanvas3D().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());

        this.inputfield.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        this.inputfield.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());

        this.selecterlist.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        this.selecterlist.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        
        this.clientpanel.getCanvas3D().addKeyListener(this);

        // When no MIDI sequencer is available the exception is swallowed and the panel is never
        // given one.
        try{
			Sequencer sequencer = MidiSystem.getSequencer();
        	clientpanel.setSequencer(sequencer);
        }catch(MidiUnavailableException e){
        	
        }
        
        this.inputfield.addKeyListener(this);
        this.selecterlist.addKeyListener(this);

        // Runs last, once clientpanel exists, because it sends commands to the panel.
        this.updateConfig();
	}

	/**
	 * Tries workDir first; a parse or IO error there, including a missing file, falls back to the
	 * classpath resource of the same name, which is then written to workDir, overwriting a broken
	 * copy, and reported as created. For example a deleted KeyBindList.xml is read from the
	 * classpath and saved again as workDir/KeyBindList.xml. If the classpath copy also fails,
	 * RuntimeException is thrown.
	 */
	private Element loadResource(String resourceName){
		File file = new File(workDir + "/" + resourceName);
		try{
	    	return XMLConverter.readXML(file);
		} catch (SAXParseException e){
		} catch (IOException e){
		}
		try{
			Element element = XMLConverter.readXML(getClass().getClassLoader().getResource(resourceName));
			// The save result is ignored, so the created message appears even when writing failed.
			this.saveResource(resourceName, element);
	    	this.outputMessage(this.languageTranslator.translate("created", new String[]{resourceName}));
	    	return element;
		} catch (SAXParseException e){
			throw new RuntimeException(e);
		} catch (IOException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns false on an IOException; the callers in this class ignore the result.
	 */
	private boolean saveResource(String resourceName, Element element){
		File file = new File(workDir + "/" + resourceName);
		try{
			XMLConverter.writeXML(file, element.getOwnerDocument());
			return true;
		} catch (IOException e1){
			return false;
		}
	}

	/**
	 * Builds a three-row grid: the 3D panel across both columns on top, then the message pane and
	 * selector list, then the input field and target field. All preferred widths are zero, so
	 * widths come from the weights: column 0 weighs 1.0 and column 1 weighs 0.3, and a
	 * 650-pixel-wide content pane splits into about 500 and 150.
	 */
	private void makeLayout(){
		// The panel has zero preferred height and the only nonzero weighty, so it takes all height
		// left after the 100-pixel rows and the 20-pixel input row.
		clientpanel.setPreferredSize(new Dimension(0, 0));
		msgpane.setPreferredSize(new Dimension(0, 100));
		inputfield.setPreferredSize(new Dimension(0, 20));
		targetedfield.setPreferredSize(new Dimension(0, 0));
		selecterpane.setPreferredSize(new Dimension(0, 100));
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		this.getContentPane().setLayout(gbl);
		
		// One constraints object is reused because setConstraints stores a copy for each
		// component.
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbl.setConstraints(clientpanel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbl.setConstraints(msgpane, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbl.setConstraints(inputfield, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.3;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbl.setConstraints(selecterpane, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.3;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbl.setConstraints(targetedfield, gbc);

		this.getContentPane().add(clientpanel);
		this.getContentPane().add(msgpane);
		this.getContentPane().add(inputfield);
		this.getContentPane().add(targetedfield);
		this.getContentPane().add(selecterpane);

		// メニューバーの設定
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// メニューの設定
		JMenuBar menubar = new JMenuBar();
		JMenu mainmenu = new JMenu(this.translate("menu"));
		
		JMenuItem connectmi = new JMenuItem(this.translate("connect", null));
		connectmi.setActionCommand("connect");
		connectmi.addActionListener(this);

		JMenuItem avatarmi = new JMenuItem(this.translate("select_avatar", null));
		avatarmi.setActionCommand("select_avatar");
		avatarmi.addActionListener(this);

		JMenuItem quitmi = new JMenuItem(this.translate("quit", null));
		quitmi.setActionCommand("quit");
		quitmi.addActionListener(this);

		JMenuItem configurationmi = new JMenuItem(this.translate("configuration", null));
		configurationmi.setActionCommand("configuration");
		configurationmi.addActionListener(this);
		
		mainmenu.add(connectmi);
		mainmenu.addSeparator();
		mainmenu.add(avatarmi);
		mainmenu.add(configurationmi);
		mainmenu.addSeparator();
		mainmenu.add(quitmi);
		menubar.add(mainmenu);
		
		this.bookmarkMenu = new JMenu(this.translate("bookmark", null));
		updateBookmark();
		menubar.add(bookmarkMenu);

		JMenu helpmenu = new JMenu(this.translate("help", null));
		JMenuItem versionmi = new JMenuItem(this.translate("version_info", null));
		versionmi.setActionCommand("version");
		versionmi.addActionListener(this);
		
		helpmenu.add(versionmi);

		menubar.add(helpmenu);

		this.setJMenuBar(menubar);

		// その後いろいろ設定
		this.setTargetedCharacterName(null);
		this.setCommandList(null);
	}

	private void updateConfig(){
		// PROXY_SOCKS sets the SOCKS proxy from the config. PROXY_NONE removes both properties, so sockets
		// use no SOCKS proxy. Any other type restores the startup values, or removes them if
		// either was unset.
		if(this.config.getProxyType()==ConfigurationInfo.PROXY_SOCKS){
			System.getProperties().setProperty("socksProxyHost", this.config.getProxyHost());
			System.getProperties().setProperty("socksProxyPort", String.valueOf(this.config.getProxyPort()));
		}else if(this.config.getProxyType()==ConfigurationInfo.PROXY_NONE){
			System.getProperties().remove("socksProxyHost");
			System.getProperties().remove("socksProxyPort");
		}else{
			if(defProxyHost!=null&&defProxyPort!=null){
				System.getProperties().setProperty("socksProxyHost", defProxyHost);
				System.getProperties().setProperty("socksProxyPort", defProxyPort);
			}else{
				System.getProperties().remove("socksProxyHost");
				System.getProperties().remove("socksProxyPort");
			}
		}
		
		//各コマンド
		this.execCommand("/fps "+this.config.getMaxmumFrameRate());
		this.execCommand("/back_clip_distance "+this.config.getBackClipDistance());
	}
	
	/**
	 * Rebuilds the whole menu; each entry's action command carries its list index, e.g. the third
	 * entry gets "jump_bookmark_2". Those indices hold only for the list as it was, so the menu is
	 * rebuilt after every bookmark change.
	 */
	private void updateBookmark(){
		this.bookmarkMenu.removeAll();
		
		JMenuItem addToBookmark = new JMenuItem(this.translate("add_to_bookmark"));
		addToBookmark.setActionCommand("add_to_bookmark");
		addToBookmark.addActionListener(this);

		JMenuItem manageBookmark = new JMenuItem(this.translate("manage_bookmark"));
		manageBookmark.setActionCommand("manage_bookmark");
		manageBookmark.addActionListener(this);
		
		this.bookmarkMenu.add(addToBookmark);
		this.bookmarkMenu.add(manageBookmark);
		this.bookmarkMenu.addSeparator();
		
		for(int i=0;i<this.bookmarkList.size();i++){
			JMenuItem entry = new JMenuItem(this.bookmarkList.get(i).toString());
			entry.setActionCommand("jump_bookmark_"+i);
			entry.addActionListener(this);
			this.bookmarkMenu.add(entry);
		}
	}
	
	private void connect(final ServerLinkInfo sli){
		// Joins the fields with single spaces, e.g. host h, port 7000, area a and login position p
		// give "/connect h 7000 a p".
		clientpanel.execCommand("/connect "+sli.getHostName()+" "+sli.getPort()+" "+sli.getAreaName()+" "+sli.getLoginPositionName());
	}
	
	/**
	 * Dispatches on the action command strings set in makeLayout and updateBookmark.
	 */
	public void actionPerformed(ActionEvent event){
		if (event.getActionCommand().equals("connect")){
			ServerLinkInfo sli = new ServerLinkInfo();
			// The dialog starts from the configured server info; sli is filled and a connection
			// made only when SUCCESS comes back.
			int i = this.inputServerAddress(sli);
			if (i == SUCCESS){
				this.connect(sli);
			}
		} else if (event.getActionCommand().equals("select_avatar")){
			// The new choice is stored in the config even when its type is neither WEB_AVATAR nor LOCAL_AVATAR and no
			// change command is sent.
			int i = this.avatarmanagertool.showSelectDialog();
			
			if (i == AvatarManagerTool.APPROVE_OPTION){
				AvatarSourceInfo asi = this.avatarmanagertool.getSelectedAvatarSourceInfo();
				if (asi == null){return;}
				this.config.setAvatarSourceInfo(asi);
				
				String s;

				if (asi.getType() == AvatarSourceInfo.LOCAL_AVATAR){
					s = "LOCAL";
				} else if (asi.getType() == AvatarSourceInfo.WEB_AVATAR){
					s = "WEB";
				} else {
					return;
				}

				this.execCommand("/change_avatar "+
						s +
						" " +
						asi.getPath() +
						" " +
						asi.getAvatarName());
			}
		} else if (event.getActionCommand().equals("configuration")){
			ConfigurationDialog cd = new ConfigurationDialog(this);
			cd.setConfigurationInfo(this.config);
			
			if (cd.showDialog() == ConfigurationDialog.APPROVE_OPTION){
				ConfigurationInfo ci = cd.getConfigurationInfo();
				// The configuration object is updated in place, then saved and applied.
				this.config.set(ci);
				saveResource(configurationInfoFileName, MyXMLConverter.createDocument(this.config).getDocumentElement());
				this.updateConfig();
			}
		} else if (event.getActionCommand().equals("quit")){
            System.exit(0);
		} else if (event.getActionCommand().equals("version")){
			VersionDialog vd = new VersionDialog(this);
			vd.setModal(true);
			vd.show();
		} else if (event.getActionCommand().equals("add_to_bookmark")){
			// Nothing happens while the panel reports no current server link info.
			ServerLinkInfo sli = this.clientpanel.getCurrentServerLinkInfo();
			if(sli==null){
				return;
			}
			InputServerLinkInfoDialog islid = new InputServerLinkInfoDialog(true);
			islid.setServerLinkInfo(sli);
			if(islid.showInputDialog()==InputServerLinkInfoDialog.APPROVE_OPTION){
				BookmarkEntry be = new BookmarkEntry();
				be.set(islid.getServerLinkInfo());
				be.setLabel(islid.getLabel());
				this.bookmarkList.add(be);
				saveResource(bookmarkFileName, MyXMLConverter.createDocument(this.bookmarkList).getDocumentElement());
				this.updateBookmark();
			}
		} else if (event.getActionCommand().equals("manage_bookmark")){
			// The dialog is modal, so show blocks until it closes; the list is then saved and the
			// menu rebuilt however the dialog was closed.
			BookmarkDialog bd = new BookmarkDialog(this);
			bd.setModal(true);
			bd.setBookmarkList(this.bookmarkList);
			bd.show();
			saveResource(bookmarkFileName, MyXMLConverter.createDocument(this.bookmarkList).getDocumentElement());
			this.updateBookmark();
		} else if (event.getActionCommand().indexOf("jump_bookmark_")==0){
			String tmp = event.getActionCommand();
			tmp = tmp.substring("jump_bookmark_".length(), tmp.length());
			try{
				int i = Integer.parseInt(tmp);
				ServerLinkInfo sli = (ServerLinkInfo)this.bookmarkList.get(i);
				this.connect(sli);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

    /**
     * Puts the caret in the input line as soon as the frame is shown.
     */
    public void show(){
        super.show();
        this.inputfield.requestFocusInWindow();
    }

	/**
	 * Opening the line editor only moves focus; the text is left as it is.
	 */
	private void commandOpenLineEditer(){
		this.updateFocus();
	}

	private void commandCloseLineEditer(){
        this.inputfield.setText("");
		this.updateFocus();
	}

	/**
	 * getSelectedIndex gives -1 when nothing is selected, which the num >= 0 test rejects; with
	 * three contents, num 3 does nothing. After the chosen command runs, /cancel is sent, which
	 * clears a non-empty input line or otherwise reaches the panel.
	 */
	private void commandSelectedCommand(int num){
		if(currentCommandList != null && num >=0 && currentCommandList.getCommandContents().length > num){
			this.execCommand(currentCommandList.getCommandContents()[num]);
			this.execCommand("/cancel");
		}
	}
	
	public void execCommand(String arg){
		// With a command list active, the selected entry runs; otherwise a non-empty input line is
		// run as a command; with neither, /pick is sent.
		if(arg.equals("/exec")){
			if(currentCommandList != null){
				this.commandSelectedCommand(
						this.selecterlist.getSelectedIndex());
			}else if(this.inputfield.getText().length() > 0){
				// The text is read before commandCloseLineEditer clears the field.
				String command = this.inputfield.getText();
				this.commandCloseLineEditer();
				if(command.length() > 0){
				    execCommand(command);
				}
			}else{
			    execCommand("/pick");
			}
			return;
		}else if(arg.equals("/cancel")){
			// A non-empty input line is cleared and the command stops here; with an empty line
			// /cancel falls through to the panel.
			if(this.inputfield.getText().length() > 0){
				if(this.inputfield.getText().equals("")){
					this.commandCloseLineEditer();
				}else{
					this.inputfield.setText("");
				}
				return ;
			}
		}else if(arg.equals("/open_line_editer")){
			commandOpenLineEditer();
			return;
		}
		clientpanel.execCommand(arg);
	}

	/**
	 * The selector list takes focus while a command list is active, so arrow keys pick entries;
	 * otherwise the input line does.
	 */
	private void updateFocus(){
		if(this.currentCommandList != null){
			this.selecterlist.requestFocusInWindow();
		}else{
			this.inputfield.requestFocusInWindow();
		}
	}

	public void setInputField(String arg){
		this.commandOpenLineEditer();
		// Prepends arg to whatever is already typed, e.g. arg "/say " and text "hi" give "/say
		// hi", with the caret at the end.
		this.inputfield.setText(arg+this.inputfield.getText());
		this.inputfield.setCaretPosition(this.inputfield.getText().length());
		this.updateFocus();
	}
	
	public void setCommandList(CommandList cl){
	    // A null list and an empty list both mean no list.
	    if(cl!=null&&cl.getSize()!=0){
	        this.currentCommandList = cl;
	    }else{
	        this.currentCommandList = null;
	    }
		if(this.currentCommandList == null){
			this.selecterlist.setEnabled(false);
			this.selecterlist.clearSelection();
			this.selecterlist.setBackground(this.getBackground());
			this.selecterlist.setListData(new String[]{});
		}else{
			this.selecterlist.clearSelection();
			this.selecterlist.setBackground(Color.WHITE);
			this.selecterlist.setListData(this.currentCommandList.getCommandNames());
			// The first entry is preselected, so /exec right after a list appears runs entry 0.
			this.selecterlist.setSelectedIndex(0);
			this.selecterlist.setEnabled(true);
		}
		this.updateFocus();
	}
	
	public void setTargetedCharacterName(String arg){
		// Null clears the field and gives it the frame background; a name is shown on white.
		if(arg == null){
			this.targetedfield.setText("");
			this.targetedfield.setBackground(this.getBackground());
		}else{
			this.targetedfield.setText(arg);
			this.targetedfield.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * "-w" makes the next argument the working directory and "-d" makes the next argument the
	 * debug level; other arguments are ignored. For example "-d 2 -w dir" gives debug level 2 and
	 * workdir dir. When the arguments end right after -w or -d, help is printed and no window
	 * opens. A non-numeric debug level throws NumberFormatException.
	 */
	public static void main(String[] args) {
	    int mode = 0;
	    String workdir = System.getProperty("user.home") + "/.brimetix";
	    int deblevel = 0;
	    
	    for(int i=0;i<args.length;i++){
	        if(args[i].equals("-w")){
	            mode = 1;
	        }else if(args[i].equals("-d")){
	            mode = 3;
	        }else if(mode == 1){
	            workdir = args[i];
	            mode = 0;
	        }else if(mode == 3){
	            deblevel = Integer.valueOf(args[i]).intValue();
	            // Set while parsing, before the frame is built, so constructor messages already
	            // obey it.
	            BrimeTix.setDebugLevel(deblevel);
	            mode = 0;
	        }
	    }
	    if(mode != 0){
	        System.out.println(getOptionHelp());
	        return ;
	    }

		BrimeTixClient w = new BrimeTixClient(
                new File(workdir));
		w.setDefaultCloseOperation(EXIT_ON_CLOSE);
		w.show();
	}

	public static String getOptionHelp(){
	    return 
		"Option for client \n" + 
		"    -w <dir> : working directory <dir>, default is current directory";
	}

	public String translate(String key, String[] args) {
		return this.languageTranslator.translate(key, args);
	}

	public String translate(String key) {
		// Passes null as the argument array.
		return this.languageTranslator.translate(key, null);
	}
	private int inputServerAddress(ServerLinkInfo sli){
		InputServerLinkInfoDialog ihpd = new InputServerLinkInfoDialog();
		ihpd.setServerLinkInfo(this.config.getServerLinkInfo());
		// On cancel, sli is left untouched.
		if(ihpd.showInputDialog() != InputServerLinkInfoDialog.APPROVE_OPTION){
			return CANCELED;
		}
		
		sli.set(ihpd.getServerLinkInfo());
		return SUCCESS;
	}
	
	public  int inputIDPass(UserIDPass uip){
		String id = null;
		String pass = null;
        // The dialog is modal, so show blocks until the user closes it; only the ID and guest flag
        // are prefilled.
        InputIDPassDialog iipd = new InputIDPassDialog();
        iipd.setModal(true);
        iipd.setID(uip.getID());
        iipd.setGuest(uip.getGuest());
		iipd.show();

		id = iipd.getID();
		pass = iipd.getPassword();
		// An empty ID means the user gave up: CANCELED is returned and uip is left unchanged.
		if(id.length() == 0){
			return CANCELED;
		}
		uip.setID(id);
		uip.setPassword(pass);
		uip.setGuest(iipd.getGuest());
		
		return SUCCESS;
	}

	/**
	 * YESNO maps yes to YES and anything else to NO, including closing the dialog. OKCANCEL maps
	 * OK to OK and anything else to CANCEL. Any other mode only informs the user and returns OK.
	 */
	public int inputAnswer(int mode, String q){
		if (mode == YESNO){
			// The question text serves as both message and dialog title.
			if (JOptionPane.showConfirmDialog(
				this,
				q,
				q,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
				return YES;
			} else {
				return NO;
			}
		} else if (mode == OKCANCEL){
			if (JOptionPane.showConfirmDialog(
				this,
				q,
				q,
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
				return OK;
			} else {
				return CANCEL;
			}
		} else {
			JOptionPane.showMessageDialog(
			this, 
			q, 
			q, 
			JOptionPane.INFORMATION_MESSAGE);
			
			return OK;
		}
	}
	/**
	 * Output is skipped while msgarea is still null; moving the caret to the end scrolls the log
	 * to the newest line.
	 */
	public void outputMessage(String arg){
		if(this.msgarea != null){
			this.msgarea.append(arg+"\n");
			this.msgarea.setCaretPosition(this.msgarea.getText().length());
		}
	}
	
	private void outputMessage(String arg, int debugLevel){
		int d = BrimeTix.getDebugLevel();
		
		// Level 0 is always shown; level n only when the global debug level is at least n, e.g.
		// level 2 is dropped at debug level 1.
		if((debugLevel == 0 || d >= debugLevel) && 
			this.msgarea != null){
			this.msgarea.append(arg+"\n");
			this.msgpane.getVerticalScrollBar().setValue(this.msgpane.getVerticalScrollBar().getMaximum());
		}
	}

	public int inputAvatarSourceInfo(AvatarSourceInfo asi){
		// Uses a fresh tool on each call; unlike the menu path, the choice is copied into asi but
		// not stored in the configuration.
		AvatarManagerTool amt = new AvatarManagerTool(this.clientpanel.getAMManager(), this, AvatarManagerTool.SELECTER);
		int i = amt.showSelectDialog();
		if(i!=AvatarManagerTool.APPROVE_OPTION){
			return FAILED;
		}else{
			AvatarSourceInfo tmp = amt.getSelectedAvatarSourceInfo();
			asi.set(tmp);
			return SUCCESS;
		}
	}
	public AvatarSourceInfo getAvatarSourceInfo(){
		return this.config.getAvatarSourceInfo();
	}

	public void downloadFile(URL url, File file)throws IOException{
		try{
			Downloader.downloadFile(this, "downloading " + url.getFile(), url, file);
			return;
		}catch(InterruptedIOException e){
			throw new IOException("download canceled");
		}
	}

 	/**
 	 * Holds the bindings whose release command is still due, so keyReleased can run it and a
 	 * modifier change can swap in the binding for the new modifiers.
 	 */
 	HashSet pressedKeyBind = new HashSet();
	public void keyPressed(KeyEvent k) {
		// When Shift, Alt or Ctrl goes down, each held binding is looked up again with its key
		// code and the new modifiers. If a binding is found, the old one's release command runs,
		// the new one's press command runs and the new one takes its place in the set, even when
		// its release command is empty.
		if( k.getKeyCode() == KeyEvent.VK_SHIFT ||  k.getKeyCode() == KeyEvent.VK_ALT || k.getKeyCode() == KeyEvent.VK_CONTROL){
			Object objs[] = this.pressedKeyBind.toArray();
			for(int i=0;i<objs.length;i++){
				KeyBind kb = (KeyBind)objs[i];
				KeyBind kb2 = this.keyBindList.getKeyBind(kb.getKeyCode(), k.getModifiers());
				if( kb2 != null ){
					String command = kb.getReleasedCommand();
					this.pressedKeyBind.remove(kb);
					if(!command.equals("")){
					    this.execCommand(command);
					}
					command = kb2.getPressedCommand();
					this.pressedKeyBind.add(kb2);
					if(!command.equals("")){
						this.execCommand(command);
					}
				}
			}
		}

		// An exact key-and-modifier match wins and ends the search; otherwise the last binding for
		// the key with no modifiers is used. With bindings for W and Shift+W, Shift+W is exact and
		// Ctrl+W falls back to plain W.
		KeyBind kbs[] = this.keyBindList.getKeyBinds();
		KeyBind kb_default = null;
		KeyBind kb_exec = null;
		for(int i=0;i<kbs.length;i++){
			KeyBind kb = kbs[i];
			if(kb.getKeyCode() == k.getKeyCode()){
				if(kb.getModifiers() == k.getModifiers()){
					kb_exec = kb;
					break;
				}else if(kb.getModifiers() == 0){
					kb_default = kb;
				}
			}
		}
		if(kb_exec == null){
			kb_exec = kb_default;
		}
		if(kb_exec != null){
			String command = kb_exec.getPressedCommand();
			// The set holds each binding object once, but key auto-repeat runs the press command
			// again on every repeat event.
			// Only a binding with a released command is still due, so only such a binding is held.
			if(!kb_exec.getReleasedCommand().equals("")) this.pressedKeyBind.add(kb_exec);
			if(!command.equals("")){
					this.execCommand(command);
			}
		}
	}

	public void keyReleased(KeyEvent k) {
		
		// The same swap as in keyPressed, using the modifiers left after the release, e.g. letting
		// go of Shift while W is held looks up plain W, runs the Shift+W release command and then
		// the W press command.
		if( k.getKeyCode() == KeyEvent.VK_SHIFT ||  k.getKeyCode() == KeyEvent.VK_ALT || k.getKeyCode() == KeyEvent.VK_CONTROL){
			Object objs[] = this.pressedKeyBind.toArray();
			for(int i=0;i<objs.length;i++){
				KeyBind kb = (KeyBind)objs[i];
				KeyBind kb2 = this.keyBindList.getKeyBind(kb.getKeyCode(), k.getModifiers());
				if( kb2 != null ){
					String command = kb.getReleasedCommand();
					this.pressedKeyBind.remove(kb);
					if(!command.equals("")){
					    this.execCommand(command);
					}
					command = kb2.getPressedCommand();
					this.pressedKeyBind.add(kb2);
					if(!command.equals("")){
						this.execCommand(command);
					}
				}
			}
		}
		
		// Each held binding for the released key is removed and its release command run; an empty
		// release command returns from the method without checking the remaining entries.
		Object objs[] = this.pressedKeyBind.toArray();
		for(int i=0;i<objs.length;i++){
			KeyBind kb = (KeyBind)objs[i];
			if(kb.getKeyCode() == k.getKeyCode()){
				String command = kb.getReleasedCommand();
				this.pressedKeyBind.remove(kb);
				if(command.equals("")){return;}
			    this.execCommand(command);
			}
		}
	}

	/**
	 * Typed events are ignored; bindings react only to press and release.
	 */
	public void keyTyped(KeyEvent k) {
	}


}
