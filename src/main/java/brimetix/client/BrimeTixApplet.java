/*
 * Builds a Swing applet, also runnable in a standalone frame, that surrounds a 3D client panel
 * with a message area, a command input line, a command selector list and a targeted-character
 * field. It also answers the ClientUserInterface callbacks the panel uses for dialogs, messages
 * and downloads. The constructor loads translations, configuration, key bindings and bookmarks
 * from XML at the classpath root, falling back to empty defaults. It then builds the layout and
 * menus and sends the configured frame rate and clip distance as commands. Menu actions, key
 * bindings and typed input all end in execCommand, which handles a few commands locally and
 * forwards every other command to the client panel. Key handling keeps a set of held bindings so
 * that each binding's released command fires once its key or modifier state changes.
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
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.HashSet;

import javax.media.j3d.Canvas3D;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.swing.JApplet;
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

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class BrimeTixApplet extends JApplet
    implements ClientUserInterface, ActionListener , KeyListener
{

    /**
     * The 3D panel that receives every command execCommand does not handle itself. It is created
     * with this applet as its applet, parent and user interface.
     */
    ClientPanel clientpanel;
    JTextField inputfield;
    JTextArea msgarea;
    JTextField targetedfield;
    /**
     * Lists the names of currentCommandList. It is enabled only while that list is non-null.
     */
    JList selecterlist;
    JScrollPane selecterpane;
    JScrollPane msgpane;
    JMenu bookmarkMenu;
    private LanguageTranslator languageTranslator;
    /**
     * Null when no list or an empty list was set. While it is non-null, /exec runs the selected
     * entry and focus goes to the selector instead of the input line.
     */
    private CommandList currentCommandList;
    
    private AvatarManagerTool avatarmanagertool;
    private Thread connectThread;
    
    private Vector3d velocity;
    private Vector3d rotation;
    /**
     * Looked up by keyPressed and keyReleased to turn key codes and modifier masks into pressed
     * and released command strings.
     */
    private KeyBindList keyBindList;
    /**
     * Each entry's position is written into its menu item's action command, so the bookmark menu
     * must be rebuilt after any change to this list.
     */
    private BookmarkList bookmarkList;
    private ConfigurationInfo config;
    
    /**
     * Keeps references to the applet and its parent. The constructor passes the same applet for
     * both.
     */
    static class ClientPanel extends BrimeTixClientPanel {
		JApplet parent;
		private final BrimeTixApplet applet;
		
    	ClientPanel(BrimeTixApplet applet
    			, JApplet parent
				, ClientUserInterface ui
				, AMManager ammanager, Canvas3D canvas3D ) {
    		super( ui, ammanager, canvas3D );
        	this.applet = applet;
    		this.parent = parent;
    	}
    }
    
    /**
     * Both names are looked up at the classpath root by loadResource.
     */
    public static final String bookmarkFileName = "Bookmark.xml";
    public static final String configurationInfoFileName = "ConfigurationInfo.xml";

    /**
     * The order matters here. msgarea exists before any outputMessage call, so load failures can
     * be reported. languageTranslator is set before makeLayout translates menu labels. clientpanel
     * exists before updateConfig sends commands through it.
     */
    public BrimeTixApplet() {
        msgarea = new JTextArea();
        msgpane = new JScrollPane(msgarea);
        inputfield = new JTextField();
        targetedfield = new JTextField();
        selecterlist = new JList();
        selecterpane = new JScrollPane(selecterlist);
        try {
            languageTranslator = BrimeTix.getLanguageTranslator();
        } catch(InvalidStructureException e) {
            // let it defaults
            languageTranslator = new LanguageTranslator();
            // Level 0 messages are always shown, whatever the debug level.
            outputMessage("Language file is invalid.", 0);
        } catch (IOException ex) {
            languageTranslator = new LanguageTranslator();
            outputMessage("reading language file failed.", 0);
        } catch (SAXParseException ex) {
            languageTranslator = new LanguageTranslator();
            outputMessage("language file is broken.", 0);
        }
        // The configuration supplies the avatar choice, the default server link, the frame rate
        // and the clip distance used further down.
        try {
            // loadResource reports a missing, unreadable or broken file as
            // InvalidStructureException, which falls back to defaults here.
            Element element = loadResource(configurationInfoFileName);
            config = MyXMLConverter.createConfigurationInfo(element);
        } catch(InvalidStructureException e) {
            config = new ConfigurationInfo();
            outputMessage("config file is broken.", 0);
        }
        try {
            Element element = loadResource("KeyBindList.xml");
            keyBindList = MyXMLConverter.createKeyBindList(element);
        } catch(InvalidStructureException e) {
            keyBindList = new KeyBindList();
            outputMessage("KeyBindList.xml is broken.", 0);
        }
        try {
            Element element = loadResource(bookmarkFileName);
            bookmarkList = MyXMLConverter.createBookmarkList(element);
        } catch(InvalidStructureException e) {
            bookmarkList = new BookmarkList();
            outputMessage("Bookmark file is broken.", 0);
        }
        velocity = new Vector3d();
        rotation = new Vector3d();
        // The AMManager is handed to the panel and later read back through getAMManager by both
        // avatar selectors.
        AMManager ammanager = new AMManager(this);
        Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());

        clientpanel = new ClientPanel( this, this, this, ammanager, canvas );
        setSize(640, 480);
        msgarea.setLineWrap(true);
        msgarea.setEditable(false);
        msgpane.setVerticalScrollBarPolicy(
                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        msgpane.setHorizontalScrollBarPolicy(
                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputfield.setEditable(true);
        targetedfield.setEditable(false);

        // A single selector instance is kept for the menu's avatar choice. inputAvatarSourceInfo
        // builds a fresh one on each call.
        avatarmanagertool = new AvatarManagerTool(clientpanel.getAMManager(), this, AvatarManagerTool.SELECTER);

        makeLayout();
        // Empty traversal key sets stop Tab and Shift+Tab from moving focus, so those keys reach
        // keyPressed and can be bound like any other key.
        clientpanel.getCanvas3D().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        clientpanel.getCanvas3D().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        inputfield.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        inputfield.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        selecterlist.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        selecterlist.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        clientpanel.getCanvas3D().addKeyListener(this);
        // When no MIDI sequencer is available, the exception is swallowed and the panel is simply
        // never given one.
        try {
            Sequencer sequencer = MidiSystem.getSequencer();
            clientpanel.setSequencer(sequencer);
        } catch (MidiUnavailableException ex) {}
        inputfield.addKeyListener(this);
        selecterlist.addKeyListener(this);
        // Runs last because it needs the loaded config and the finished panel.
        updateConfig();
    }

    /**
     * Resolves the name with a leading slash, so it is taken from the classpath root. A missing
     * resource, an I/O error and a parse error all surface as InvalidStructureException, which
     * each constructor block turns into a default object.
     */
    private Element loadResource(String name) throws InvalidStructureException {
    	Element root = null;
		try {
			URL url = getClass().getResource("/" + name);
			if (url == null) throw new InvalidStructureException(name + " is not found");
			root = XMLConverter.readXML( url );
		} catch (SAXParseException e) {
			throw new InvalidStructureException(e);
		} catch (IOException e) {
			throw new InvalidStructureException(e);
		}
    	return root;
    }

    private boolean saveResource(String name, Element element) {
    	return false;
    }

    /**
     * The content pane is a grid. Row 0 holds the 3D panel across two columns and takes all spare
     * height (weighty 1). Rows 1 and 2 hold the message pane and input field on the left, and the
     * selector and targeted field on the right. The zero preferred widths leave width to the
     * weights. For example, 130 spare pixels split about 100 to the left column (weight 1) and 30
     * to the right (weight 0.3).
     */
    private void makeLayout()
    {
        clientpanel.setPreferredSize(new Dimension(0, 0));
        msgpane.setPreferredSize(new Dimension(0, 100));
        inputfield.setPreferredSize(new Dimension(0, 20));
        targetedfield.setPreferredSize(new Dimension(0, 0));
        selecterpane.setPreferredSize(new Dimension(0, 100));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbl.setConstraints(clientpanel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbl.setConstraints(msgpane, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(inputfield, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0.3;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(selecterpane, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0.3;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(targetedfield, gbc);

        getContentPane().add(clientpanel);
        getContentPane().add(msgpane);
        getContentPane().add(inputfield);
        getContentPane().add(targetedfield);
        getContentPane().add(selecterpane);
        // Heavyweight popups keep menus visible above the Canvas3D, which is a heavyweight
        // component and would otherwise cover lightweight popups.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        JMenuBar menubar = new JMenuBar();
        // mainmenu
        JMenu mainmenu;
        mainmenu = new JMenu( translate("menu") );
        JMenuItem connectmi;
        connectmi = new JMenuItem( translate("connect", null) );
        connectmi.setActionCommand("connect");
        connectmi.addActionListener(this);
        JMenuItem avatarmi;
        avatarmi = new JMenuItem( translate("select_avatar", null) );
        avatarmi.setActionCommand("select_avatar");
        avatarmi.addActionListener(this);
        JMenuItem quitmi;
        quitmi = new JMenuItem( translate("quit", null) );
        quitmi.setActionCommand("quit");
        quitmi.addActionListener(this);
        JMenuItem configurationmi;
        configurationmi = new JMenuItem( translate("configuration", null) );
        configurationmi.setActionCommand("configuration");
        configurationmi.addActionListener(this);
        mainmenu.add(connectmi);
        mainmenu.addSeparator();
        mainmenu.add(avatarmi);
        mainmenu.add(configurationmi);
        mainmenu.addSeparator();
        mainmenu.add(quitmi);
        menubar.add(mainmenu);
        // bookmark
        bookmarkMenu = new JMenu( translate("bookmark", null) );
        updateBookmark();
        menubar.add(bookmarkMenu);
        // help
        JMenu helpmenu;
        helpmenu = new JMenu( translate("help", null) );
        JMenuItem versionmi;
        versionmi = new JMenuItem( translate("version_info", null) );
        versionmi.setActionCommand("version");
        versionmi.addActionListener(this);
        helpmenu.add(versionmi);
        menubar.add(helpmenu);

        setJMenuBar(menubar);

        // Starts with an empty, background-coloured targeted field and a disabled selector.
        // Through updateFocus, this also puts focus on the input line.
        setTargetedCharacterName(null);
        setCommandList(null);
    }
    
    /**
     * Both settings go through execCommand. They are not local commands, so they are forwarded to
     * the panel, for example as "/fps " followed by the configured maximum rate.
     */
    private void updateConfig(){
        execCommand("/fps " + config.getMaxmumFrameRate());
        execCommand("/back_clip_distance " + config.getBackClipDistance());
    }
    /**
     * Rebuilds the whole menu: two fixed items, a separator, then one item per bookmark. Entry i
     * gets the action command "jump_bookmark_" + i, so the third bookmark sends "jump_bookmark_2",
     * which actionPerformed parses back into index 2.
     */
    private void updateBookmark(){
        bookmarkMenu.removeAll();
        JMenuItem addToBookmark = new JMenuItem( translate("add_to_bookmark") );
        addToBookmark.setActionCommand("add_to_bookmark");
        addToBookmark.addActionListener(this);
        JMenuItem manageBookmark = new JMenuItem( translate("manage_bookmark") );
        manageBookmark.setActionCommand("manage_bookmark");
        manageBookmark.addActionListener(this);
        bookmarkMenu.add(addToBookmark);
        bookmarkMenu.add(manageBookmark);
        bookmarkMenu.addSeparator();
        for(int i = 0; i < bookmarkList.size();i++){
            JMenuItem entry = new JMenuItem( bookmarkList.get(i).toString() );
            entry.setActionCommand("jump_bookmark_" + i);
            entry.addActionListener(this);
            bookmarkMenu.add(entry);
        }
    }
    
    /**
     * Joins the four link fields with single spaces after "/connect". For example, host h, port
     * 4000, area a and position p give "/connect h 4000 a p". An empty area or position leaves
     * consecutive spaces.
     */
    private void connect(ServerLinkInfo sli){
        clientpanel.execCommand("/connect " + sli.getHostName()
        + " " + sli.getPort() + " " + sli.getAreaName() + " "
        + sli.getLoginPositionName());
    }
    
    /**
     * Dispatches on the action command strings set in makeLayout and updateBookmark. Any command
     * not matched here is ignored.
     */
    public void actionPerformed( ActionEvent event )
    {
        if(event.getActionCommand().equals("connect")){
            ServerLinkInfo sli = new ServerLinkInfo();
            int i = inputServerAddress(sli);
            if(i == SUCCESS){
                connect(sli);
            }
        }else if(event.getActionCommand().equals("select_avatar")){
            if(avatarmanagertool.showSelectDialog() == AvatarManagerTool.APPROVE_OPTION){
                AvatarSourceInfo asi = avatarmanagertool.getSelectedAvatarSourceInfo();
                if(asi == null) return;
                // The choice is stored before the type check, so an unknown type is kept in config
                // but no change command is sent. LOCAL_AVATAR maps to LOCAL and WEB_AVATAR to WEB.
                config.setAvatarSourceInfo(asi);
                
                String s;
                if(asi.getType() == AvatarSourceInfo.LOCAL_AVATAR){
                    s = "LOCAL";
                }else if(asi.getType() == AvatarSourceInfo.WEB_AVATAR){
                    s = "WEB";
                }else{
                    return;
                }
                execCommand("/change_avatar " + s +
                " " + asi.getPath()+
                " " + asi.getAvatarName());
            }
        }else if(event.getActionCommand().equals("configuration")){
            ConfigurationDialog cd = 
                new ConfigurationDialog(this);
            cd.setConfigurationInfo(config);
            if(cd.showDialog() == ConfigurationDialog.APPROVE_OPTION){
                ConfigurationInfo ci = cd.getConfigurationInfo();
                // Copies the dialog's values into the existing config object instead of replacing
                // it, then saves it and resends the derived commands.
                config.set(ci);
                saveResource(configurationInfoFileName,  MyXMLConverter.createDocument(config).getDocumentElement());
                updateConfig();
            }
        }else if(event.getActionCommand().equals("quit")){
            // Ends the whole JVM, both in a frame and inside a browser.
            System.exit(0);
        }else if(event.getActionCommand().equals("version")){
            VersionDialog vd = new VersionDialog(this);
            vd.setModal(true);
            vd.show();
        }else if(event.getActionCommand().equals("add_to_bookmark")){
            // Nothing happens when the panel reports no current link.
            ServerLinkInfo sli = clientpanel.getCurrentServerLinkInfo();
            if(sli != null) {
                InputServerLinkInfoDialog islid = new InputServerLinkInfoDialog(true);
                islid.setServerLinkInfo(sli);
                if(islid.showInputDialog() == InputServerLinkInfoDialog.APPROVE_OPTION){
                    BookmarkEntry be = new BookmarkEntry();
                    be.set(islid.getServerLinkInfo());
                    be.setLabel(islid.getLabel());
                    bookmarkList.add(be);
                    saveResource(bookmarkFileName, MyXMLConverter.createDocument(bookmarkList).getDocumentElement());
                    updateBookmark();
                }
            }
        }else if(event.getActionCommand().equals("manage_bookmark")){
            // The dialog is modal, so show blocks until it closes. The list is then saved and the
            // menu rebuilt whether or not anything changed.
            BookmarkDialog bd = new BookmarkDialog(this);
            bd.setModal(true);
            bd.setBookmarkList(bookmarkList);
            bd.show();
            saveResource(bookmarkFileName, MyXMLConverter.createDocument(bookmarkList).getDocumentElement());
            updateBookmark();
        }else if(event.getActionCommand().indexOf("jump_bookmark_") == 0){
            String tmp = event.getActionCommand();
            tmp = tmp.substring("jump_bookmark_".length(), tmp.length());
            // A non-numeric suffix, an index outside the list or a failed cast is printed as a
            // stack trace, and no connection is made.
            try{
                int i = Integer.parseInt(tmp);
                ServerLinkInfo sli = (ServerLinkInfo)bookmarkList.get(i);
                connect(sli);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void commandOpenLineEditer() {
        updateFocus();
    }

    /**
     * Clearing the input before updateFocus means a later /exec with an empty line falls through
     * to /pick.
     */
    private void commandCloseLineEditer() {
        inputfield.setText("");
        updateFocus();
    }

    /**
     * Runs the num-th command content, then /cancel. A missing selection (index -1), an index past
     * the end or no active list does nothing.
     */
    private void commandSelectedCommand(int num) {
        if(currentCommandList != null && num >= 0 &&
            currentCommandList.getCommandContents().length > num){
            execCommand(currentCommandList.getCommandContents()[num]);
            execCommand("/cancel");
        }
    }

    /**
     * Handles /exec, /cancel and /open_line_editer locally. /exec runs the selected list entry
     * when a list is active, otherwise the typed line, otherwise it sends /pick. The typed line is
     * cleared before it is run recursively, so typing "/exec" itself clears the field, then finds
     * it empty and sends /pick. /cancel with typed text only clears the field. With an empty field
     * it reaches the panel.
     */
    public void execCommand(String arg) {
        if(arg.equals("/exec")) {
            if(currentCommandList != null) {
                commandSelectedCommand(selecterlist.getSelectedIndex());
                return;
            }
            if(inputfield.getText().length() > 0) {
                String command = inputfield.getText();
                commandCloseLineEditer();
                if(command.length() > 0) {
                    execCommand(command);
                }
                return;
            } else {
                execCommand("/pick");
                return;
            }
        }
        else if(arg.equals("/cancel")) {
            if(inputfield.getText().length() > 0) {
                if(inputfield.getText().equals("")) {
                    commandCloseLineEditer();
                } else {
                    inputfield.setText("");
                }
                return;
            }
        }
        else if(arg.equals("/open_line_editer")) {
            commandOpenLineEditer();
            return;
        }
        clientpanel.execCommand(arg);
    }

    /**
     * The selector takes focus while a command list is active, otherwise the input line does.
     */
    private void updateFocus() {
        if(currentCommandList != null) {
            selecterlist.requestFocusInWindow();
        } else {
            inputfield.requestFocusInWindow();
        }
    }
    /**
     * Prepends arg to whatever is already typed and moves the caret to the end. For example, typed
     * "hello" with arg "/say " becomes "/say hello".
     */
    public void setInputField(String arg) {
        commandOpenLineEditer();
        inputfield.setText(arg + inputfield.getText());
        inputfield.setCaretPosition(inputfield.getText().length());
        updateFocus();
    }

    /**
     * An empty list is treated like null. Selecting index 0 means /exec always has a valid entry
     * to run as soon as a list appears.
     */
    public void setCommandList(CommandList cl) {
        if(cl != null && cl.getSize() != 0) {
            currentCommandList = cl;
        } else {
            currentCommandList = null;
        }
        if(currentCommandList == null) {
            selecterlist.setEnabled(false);
            selecterlist.clearSelection();
            selecterlist.setBackground(getBackground());
            selecterlist.setListData(new String[0]);
        } else {
            selecterlist.clearSelection();
            selecterlist.setBackground(Color.WHITE);
            selecterlist.setListData(currentCommandList.getCommandNames());
            selecterlist.setSelectedIndex(0);
            selecterlist.setEnabled(true);
        }
        updateFocus();
    }

    /**
     * A white background marks a current target. Null clears the field back to the applet's
     * background.
     */
    public void setTargetedCharacterName(String arg) {
        if(arg == null) {
            targetedfield.setText("");
            targetedfield.setBackground(getBackground());
        } else {
            targetedfield.setText(arg);
            targetedfield.setBackground(Color.WHITE);
        }
    }

    /**
     * Standalone start: init and start are never called here, so no parameters are read and no
     * automatic connection is made.
     */
    public static void main( String[] args )
    {
        JFrame f = new JFrame("BrimeTix limited");
        JApplet a = new BrimeTixApplet();
        f.setSize(640, 480);
        f.getContentPane().add(a);
        f.show();
    }
    
    public static String getOptionHelp(){
        return "Option for client \n"
        + "    -w <dir> : working directory <dir>, default is current directory";
    }

    /**
     * Both overloads delegate to languageTranslator. The one-argument form passes no replacement
     * texts.
     */
    public String translate(String key, String[] replaceText)
    {
        return languageTranslator.translate(key, replaceText);
    }
    
    public String translate(String key){
        return languageTranslator.translate(key, null);
    }
    
    /**
     * The dialog is prefilled from the configured link. On cancel, CANCELED is returned and sli is
     * left untouched.
     */
    private int inputServerAddress(ServerLinkInfo sli)
    {
        
        InputServerLinkInfoDialog ihpd = new InputServerLinkInfoDialog();
        ihpd.setServerLinkInfo(config.getServerLinkInfo());
        // Returns CANCELED on cancel and leaves sli untouched. Returns SUCCESS after filling sli from the
        // dialog.
        if(ihpd.showInputDialog() != InputServerLinkInfoDialog.APPROVE_OPTION)
            return CANCELED;
        sli.set(ihpd.getServerLinkInfo());
        
        return SUCCESS;
    }
    
    /**
     * The dialog is modal, so show blocks until the user closes it. The guest flag is prefilled
     * and read back along with the ID and password.
     */
    public int inputIDPass(UserIDPass uip) 
    {
        String id = null;
        String pass = null;
        InputIDPassDialog iipd = new InputIDPassDialog();
        iipd.setModal(true);
        iipd.setID(uip.getID());
        iipd.setGuest(uip.getGuest());
        iipd.show();
        id = iipd.getID();
        pass = iipd.getPassword();
        // An empty ID means the login was abandoned: return CANCELED and leave uip unchanged.
        if(id.length() == 0) return CANCELED;
        uip.setID(id);
        uip.setPassword(pass);
        uip.setGuest(iipd.getGuest());
        return SUCCESS;
    }
    
    public int inputAnswer(int mode, String q) 
    {
        // YESNO returns YES or NO, OKCANCEL returns OK or CANCEL. Any
        // other mode shows a notice and returns OK. showConfirmDialog returns YES_OPTION or OK_OPTION;
        // closing the window counts as no or cancel.
        if( mode == YESNO ){
            if(JOptionPane.showConfirmDialog(this,q, q,  JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                return YES;
            return NO;
        }else if(mode == OKCANCEL){
            if(JOptionPane.showConfirmDialog(this,q, q,  JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
                return OK;
            return CANCEL;
        }
        JOptionPane.showMessageDialog(this, q, q, JOptionPane.INFORMATION_MESSAGE);
        return OK;
    }
    
    /**
     * Moving the caret to the end of the text scrolls the area so the newest line is visible.
     */
    public void outputMessage(String arg)
    {
        if(msgarea != null){
            msgarea.append(arg + "\n");
            msgarea.setCaretPosition(msgarea.getText().length());
        }
    }
    
    /**
     * Level 0 is always shown. Any other level is shown only when the global debug level is at
     * least that high, so level 2 shows at debug level 2 or 3 but not 1. Scrolling uses the
     * scrollbar maximum instead of the caret.
     */
    private void outputMessage(String arg, int debugLevel)
    {
        int d = BrimeTix.getDebugLevel();
        if(debugLevel == 0 || d >= debugLevel ){
            if(msgarea != null){
                msgarea.append(arg + "\n");
                msgpane.getVerticalScrollBar().setValue(msgpane.getVerticalScrollBar().getMaximum());
            }
        }
    }
    
    /**
     * Uses a new selector on each call. Anything but approval returns FAILED and leaves asi
     * untouched. On success, asi takes the selected values.
     */
    public int inputAvatarSourceInfo(AvatarSourceInfo asi)
    {
        
        AvatarManagerTool amt = new AvatarManagerTool(clientpanel.getAMManager(), this, AvatarManagerTool.SELECTER);
        if(amt.showSelectDialog() != AvatarManagerTool.APPROVE_OPTION)
            return FAILED;
        AvatarSourceInfo tmp = amt.getSelectedAvatarSourceInfo();
        asi.set(tmp);
        return SUCCESS;
    }
    
    /**
     * Reflects the latest menu selection, since select_avatar stores its choice into config.
     */
    public AvatarSourceInfo getAvatarSourceInfo()
    {
        return config.getAvatarSourceInfo();
    }
    
    /**
     * A cancelled download, reported as InterruptedIOException, is rethrown as a plain
     * IOException. Callers therefore see it as an ordinary I/O failure with the message "download
     * canceled".
     */
    public void downloadFile(URL url, File file)
        throws IOException
    {
        try{
        	Downloader.downloadFile(this, "downloading " +  url.getFile() , url, file);
        }catch(InterruptedIOException e){
            throw new IOException("download canceled");
        }
    }

    /**
     * Bindings whose key is held and whose released command is still due. Both key handlers read
     * and change this set.
     */
    HashSet pressedKeyBind = new HashSet();
    /**
     * Pressing Shift, Alt or Control first re-maps each held binding under the new modifiers. If
     * one exists, the old released command runs, then the new pressed command, and the new binding
     * is held. For example, with W held for "forward" (release "stop") and Shift+W bound to "run",
     * pressing Shift sends "stop" then "run". Then the key itself is matched. An exact key and
     * modifier match wins and ends the search. Otherwise the last zero-modifier binding for that
     * key is used.
     */
    public void keyPressed(KeyEvent k) {
        if(k.getKeyCode() == KeyEvent.VK_SHIFT || k.getKeyCode() == KeyEvent.VK_ALT || k.getKeyCode() == KeyEvent.VK_CONTROL){
            // The set is copied into an array because the loop removes from and adds to it.
            Object objs[] = pressedKeyBind.toArray();
            for(int i = 0;i < objs.length;i++){
                KeyBind kb = (KeyBind)objs[i];
                KeyBind kb2 = keyBindList.getKeyBind(kb.getKeyCode(), k.getModifiers());
                if(kb2 != null){
                    String command = kb.getReleasedCommand();
                    pressedKeyBind.remove(kb);
                    if(!command.equals("")){
                        execCommand(command);
                    }
                    command = kb2.getPressedCommand();
                    pressedKeyBind.add(kb2);
                    if(!command.equals("")){
                        execCommand(command);
                    }
                }
            }
        }
        KeyBind kbs[] = keyBindList.getKeyBinds();
        KeyBind kb_default = null;
        KeyBind kb_exec = null;
        for(int i = 0;i < kbs.length;i++){
            KeyBind kb = kbs[i];
            if(kb.getKeyCode() == k.getKeyCode()){
                if(kb.getModifiers() == k.getModifiers()){
                    kb_exec = kb;
                    break;
                }else
                if(kb.getModifiers() == 0){
                    kb_default = kb;
                }
            }
        }
        if(kb_exec == null) kb_exec = kb_default;
        if(kb_exec != null){
            String command = kb_exec.getPressedCommand();
            // Only a binding with a released command is still due, so only such a binding is held.
            if(!kb_exec.getReleasedCommand().equals("")) pressedKeyBind.add(kb_exec);
            if(command.equals("")) return;
            execCommand(command);
        }
    }
    
    /**
     * Releasing a modifier re-maps held bindings the same way as in keyPressed, using the
     * modifiers that remain. Then every held binding with this key code is dropped and its
     * released command run, whatever modifiers it was pressed with.
     */
    public void keyReleased(KeyEvent k){
        if(k.getKeyCode() == KeyEvent.VK_SHIFT || k.getKeyCode() == KeyEvent.VK_ALT || k.getKeyCode() == KeyEvent.VK_CONTROL){
            Object objs[] = pressedKeyBind.toArray();
            for(int i = 0;i < objs.length;i++){
                KeyBind kb = (KeyBind)objs[i];
                KeyBind kb2 = keyBindList.getKeyBind(kb.getKeyCode(), k.getModifiers());
                if(kb2 != null){
                    String command = kb.getReleasedCommand();
                    pressedKeyBind.remove(kb);
                    if(!command.equals("")){
                        execCommand(command);
                    }
                    command = kb2.getPressedCommand();
                    pressedKeyBind.add(kb2);
                    if(!command.equals("")){
                        execCommand(command);
                    }
                }
            }
        }
        Object objs[] = pressedKeyBind.toArray();
        for(int i = 0;i < objs.length;i++){
            KeyBind kb = (KeyBind)objs[i];
            if(kb.getKeyCode() == k.getKeyCode()){
                String command = kb.getReleasedCommand();
                pressedKeyBind.remove(kb);
                if(command.equals("")) continue;
                execCommand(command);
            }
        }
    }
    
    public void keyTyped(KeyEvent k){}

    /**
     * Connects automatically only when the "port" parameter is present and numeric. The host is
     * the one the applet's document was loaded from. loginpositionname is read only when areaname
     * is given, and missing values become empty strings.
     */
    public void init(){
        String p = getParameter("port");
        int port;
        if(p == null) return;
        try{
            port = Integer.parseInt(p);
        }catch(NumberFormatException e){
            return;
        }

        
        String areaname = getParameter("areaname");
        String logpos = "";
        if(areaname == null){
            areaname = "";
        }else{
            logpos = getParameter("loginpositionname");
            if(logpos == null) logpos = "";
        }
        String host = getDocumentBase().getHost();
        execCommand("/connect " + host + " " + port + " " +
        areaname + " " + logpos);
        inputfield.requestFocusInWindow();
    }
    /**
     * The renderer runs only between start and stop, following the applet's visibility.
     */
    public void start(){
        super.start();
        clientpanel.getCanvas3D().startRenderer();
    }
    public void stop(){
        super.stop();
        clientpanel.getCanvas3D().stopRenderer();
    }
    /**
     * Ends the panel's session when the applet is discarded.
     */
    public void destroy(){
        super.destroy();
        clientpanel.stopSession();
    }
}
