/*
 * Builds a Swing and Java 3D window for editing a game map stored as a directory holding a "map"
 * and a "mifs" subdirectory. Opening a directory creates any missing subdirectories, then reads
 * map/MapFileInfo.xml into form fields and a switchable 3D preview, reads
 * mifs/MapInfoForServer.xml into a list of named login positions, and rebuilds the file tree.
 * Toolbar buttons and menu items all go through one action handler, which writes the form back to
 * both XML files, edits files and login positions, and exports two jar archives. A test command
 * copies the map into a temporary directory, merges NPC definitions from both XML files into the
 * copy, and starts a client on it.
 */
package brimetix.tool;

import solvivan.utils.FileSystemOperater;
import solvivan.utils.FileTreeNode;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Locale;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.VirtualUniverse;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import brimetix.client.LanguageTranslator;
import brimetix.client.BrimeTixClient;
import brimetix.clientpanel.AMManager;
import brimetix.clientpanel.ClientXMLConverter;
import brimetix.clientpanel.MapFileInfo;
import brimetix.clientpanel.MapInfo;
import brimetix.common.AngleTool;
import brimetix.common.InvalidStructureException;
import brimetix.common.BrimeTix;
import brimetix.common.MapSourceInfo;
import brimetix.common.XMLConverter;
import brimetix.common.npc.NPCCharacterInfo;
import brimetix.server.LoginPositionInfo;
import brimetix.server.MapInfoForServer;
import brimetix.server.NamedPosition;
import brimetix.server.ServerXMLConverter;

import org.jdesktop.j3d.loaders.vrml97.VrmlLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * マップを作成します。
 */
public class L3DCMapMaker extends JFrame implements ActionListener{
    /**
     * Translator used for every visible label, button, menu item and message key.
     */
    LanguageTranslator lt;
    /**
     * Detachable branch holding the current preview; it is replaced on each reload and detached by
     * close.
     */
    BranchGroup sceneGraph;
    /**
     * Preview switch with three children in fixed order: 0 the full map scene, 1 the visual VRML
     * graph, 2 the geographical VRML graph or an empty placeholder.
     */
    Switch sceneSwitch;
    Canvas3D canvas;
    Locale locale;
    /**
     * Camera transform; the view platform, ambient light and scheduling bounds hang under it, so
     * mouse and key behaviors move all three together.
     */
    TransformGroup viewTrans;
    /**
     * Recreated by updateFileList on every refresh, so any selection in it is lost after a
     * refresh.
     */
    JTree fileList;
    JScrollPane filePane;
    JTextField visualMapVrmlFileF, geographicalMapVrmlFileF, versionF, bgmFileF;
    JRadioButton sceneRB, onlyVRB, onlyGRB;
    /**
     * Shows the names of loginPositionInfo in order, so a selected index here is also an index
     * into that object.
     */
    JList loginPositionInfoList = new JList();
    JPanel mapPanel, mifsPanel;
    JFileChooser jfc;
    JTextField statusF;
    TransformGroup headTG, footTG;

    // current file info
    File workDir;
    File tempDir;
    /**
     * Map root chosen through open; null means nothing is open, and most actions return early
     * then.
     */
    File mapRootDir;//map,mifsまたはmapを含むディレクトリ
    /**
     * Always mapRootDir/map while a map is open; holds MapFileInfo.xml and the assets that go into
     * the main jar.
     */
    File mapDir;
    /**
     * Always mapRootDir/mifs while a map is open; holds MapInfoForServer.xml for the server-side
     * jar.
     */
    File mifsDir;
    String visualMapVrmlFile;
    String geographicalMapVrmlFile;
    String version;
    String bgmFile;
    /**
     * Login positions edited in the right-hand panel; loadMIFS sets it and ensures it holds a
     * position named "default".
     */
    LoginPositionInfo loginPositionInfo;

    /**
     * コンストラクタ
     * @param workdir 作業ディレクトリ
     * @param tempdir テンポラリディレクトリ
     */
    public L3DCMapMaker(File workdir, File tempdir) {
        // Any failure while building the window is printed and rethrown unchecked, so construction
        // either completes or fails.
        super();

        try{
            // Takes the translator from BrimeTix instead of from the caller.
            initialize(workdir, tempdir, BrimeTix.getLanguageTranslator());
        }catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    /**
     * コンストラクタ
     * @param workdir 作業ディレクトリ
     * @param tempdir テンポラリディレクトリ
     */
    public L3DCMapMaker(File workdir, File tempdir, LanguageTranslator lt) {
        super();

        // Unlike the other constructor, failures here propagate unchanged.
        initialize(workdir, tempdir, lt);
    }

    private void initialize(File workdir, File tempdir, LanguageTranslator lt){
        workDir = workdir;
        tempDir = tempdir;
        this.lt = lt;
        // One shared chooser is reused by open, export and import; each action resets its
        // selection mode before showing it.
        jfc = new JFileChooser(this.workDir);

        setTitle("L3CMapMaker");
        // Builds the whole window, wires every control to actionPerformed through an action
        // command string, and finally creates the 3D scene; nothing is loaded until open is
        // called.
        setSize(800, 600);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc;

        // 外観作成
        JLabel mfiL = new JLabel(lt.translate("map_file_info"));
        JLabel visualMapVrmlFileL = new JLabel(lt.translate("visual_graph_vrml_file"));
        JLabel versionL = new JLabel(lt.translate("version"));
        JLabel geographicalMapVrmlFileL = new JLabel(lt.translate("geographic_graph_vrml_file"));
        JLabel bgmFileL = new JLabel(lt.translate("bgm_file"));
        JButton applyB = new JButton(lt.translate("apply"));
        ButtonGroup viewGroup = new ButtonGroup();
        sceneRB = new JRadioButton(lt.translate("show_scene"));
        onlyVRB = new JRadioButton(lt.translate("show_only_visual"));
        onlyGRB = new JRadioButton(lt.translate("show_only_geographical"));
        viewGroup.add(this.sceneRB);
        viewGroup.add(this.onlyVRB);
        viewGroup.add(this.onlyGRB);

        mapPanel = new JPanel();
        visualMapVrmlFileF = new JTextField("");
        versionF = new JTextField("");
        geographicalMapVrmlFileF = new JTextField("");
        bgmFileF = new JTextField("");

        // The map panel is a two-column grid: a heading spanning both columns, then one row per
        // label and field, then the three view radio buttons and the apply button spanning both
        // columns.
        gc = new GridBagConstraints();
        gc.gridx = 0;gc.gridy = 0;gc.weighty = 0;gc.weightx = 0;gc.gridwidth = 2;
        gbl.setConstraints(mfiL, gc);

        gc.fill = GridBagConstraints.HORIZONTAL;gc.gridwidth = 1;
        gc.gridy++;gbl.setConstraints(visualMapVrmlFileL, gc);
        // Only the field column gets horizontal weight, so extra width widens the text fields
        // while labels keep their size.
        gc.gridx++;gc.weightx = 1;gbl.setConstraints(visualMapVrmlFileF, gc);
        gc.gridx--;gc.gridy++;gc.weightx = 0;gbl.setConstraints(geographicalMapVrmlFileL,gc);
        gc.gridx++;gc.weightx = 1;gbl.setConstraints(geographicalMapVrmlFileF,gc);
        gc.gridx--;gc.gridy++;gc.weightx = 0;gbl.setConstraints(versionL, gc);
        gc.gridx++;gc.weightx = 1;gbl.setConstraints(versionF, gc);
        gc.gridx--;gc.gridy++;gc.weightx = 0;gbl.setConstraints(bgmFileL, gc);
        gc.gridx++;gc.weightx = 1;gbl.setConstraints(bgmFileF, gc);
        gc.gridx--;gc.gridy++;gc.weightx = 0;gc.gridwidth = 2;gbl.setConstraints(sceneRB, gc);
        gc.gridy++;gbl.setConstraints(onlyVRB, gc);
        gc.gridy++;gbl.setConstraints(onlyGRB, gc);
        gc.gridy++;gbl.setConstraints(applyB, gc);

        mapPanel.setLayout(gbl);
        mapPanel.add(mfiL);
        mapPanel.add(visualMapVrmlFileL);
        mapPanel.add(geographicalMapVrmlFileL);
        mapPanel.add(versionL);
        mapPanel.add(bgmFileL);
        mapPanel.add(visualMapVrmlFileF);
        mapPanel.add(geographicalMapVrmlFileF);
        mapPanel.add(bgmFileF);
        mapPanel.add(versionF);
        mapPanel.add(sceneRB);
        mapPanel.add(onlyVRB);
        mapPanel.add(onlyGRB);
        mapPanel.add(applyB);
        // The radio commands map to switch children 0, 1 and 2 in actionPerformed.
        sceneRB.setActionCommand("show_scene");
        sceneRB.addActionListener(this);
        onlyVRB.setActionCommand("show_visual");
        onlyVRB.addActionListener(this);
        onlyGRB.setActionCommand("show_geographical");
        onlyGRB.addActionListener(this);

        // The right-hand panel lists login positions; the list row takes all extra height, the
        // buttons sit below it.
        mifsPanel = new JPanel();
        JLabel lpiL = new JLabel(lt.translate("login_position_info"));
        JButton lpi_addB = new JButton(lt.translate("add"));
        JButton lpi_editB = new JButton(lt.translate("edit"));
        JButton lpi_delB = new JButton(lt.translate("delete"));
        JScrollPane lpiPane = new JScrollPane(loginPositionInfoList);

        gbl = new GridBagLayout();
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0; gc.gridy = 0;
        gbl.setConstraints(lpiL, gc);
        gc.fill = GridBagConstraints.BOTH;
        // Weight 1 in both directions lets the scroll pane absorb all spare space in this panel.
        gc.gridy++; gc.weightx = 1; gc.weighty = 1;
        gbl.setConstraints(lpiPane, gc);
        gc.weightx = 0; gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy++;
        gbl.setConstraints(lpi_addB, gc);
        gc.gridy++;
        gbl.setConstraints(lpi_editB, gc);
        gc.gridy++;
        gbl.setConstraints(lpi_delB, gc);

        mifsPanel.setLayout(gbl);
        mifsPanel.add(lpiL);
        mifsPanel.add(lpiPane);
        mifsPanel.add(lpi_addB);
        mifsPanel.add(lpi_editB);
        mifsPanel.add(lpi_delB);

        // The file browser column places the tree in a growing scroll pane with four action
        // buttons below it.
        JPanel browserPane = new JPanel();
        JLabel fileL = new JLabel(lt.translate("file_list"));
        JButton importB = new JButton(lt.translate("import"));
        JButton renameB = new JButton(lt.translate("rename"));
        JButton createdirB = new JButton(lt.translate("create_dir"));
        JButton deleteB = new JButton(lt.translate("delete"));
        filePane = new JScrollPane();
        gbl = new GridBagLayout();
        gc = new GridBagConstraints();
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;gbl.setConstraints(fileL, gc);
        gc.gridy++;gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;gbl.setConstraints(filePane, gc);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy++;
        gc.weightx = 0;
        gc.weighty = 0;gbl.setConstraints(importB, gc);
        gc.gridy++;gbl.setConstraints(createdirB, gc);
        gc.gridy++;gbl.setConstraints(renameB, gc);
        gc.gridy++;gbl.setConstraints(deleteB, gc);
        browserPane.setLayout(gbl);
        browserPane.add(fileL);
        browserPane.add(filePane);
        browserPane.add(importB);
        browserPane.add(createdirB);
        browserPane.add(renameB);
        browserPane.add(deleteB);

        // Canvas created with the configuration SimpleUniverse prefers for this display, though
        // the scene uses its own VirtualUniverse below.
        this.canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        statusF = new JTextField();
        statusF.setEditable(false);
        
        JPanel canvasPane = new JPanel();
        // A zero preferred size stops the heavyweight canvas from demanding space, so the grid
        // weights alone decide how big the 3D view becomes.
        canvasPane.setPreferredSize(new Dimension(0,0));
        gbl = new GridBagLayout();
        gc = new GridBagConstraints();
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;gc.gridy = 0;
        gbl.setConstraints(canvas, gc);
        canvasPane.setLayout(gbl);
        canvasPane.add(canvas);

        JButton resetB = new JButton(lt.translate("reset_view"));
        
        // Main layout: the canvas spans three columns and takes all extra height; the status line
        // and reset button span three columns below it; the bottom row splits width 0.4 to the
        // browser, 0.6 to the map form and none to the login panel.
        gbl = new GridBagLayout();
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.gridx = 0; gc.gridy = 0;gc.gridwidth = 3;
        gbl.setConstraints(canvasPane, gc);
        gc.gridy++;gc.weightx = 1.0;gc.weighty = 0f;
        gbl.setConstraints(statusF, gc);
        gc.gridy++;gc.weightx = 1.0;gc.weighty = 0f;
        gbl.setConstraints(resetB, gc);
        gc.gridwidth = 1;gc.weighty = 0f;gc.gridy++;gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 0.4;gbl.setConstraints(browserPane, gc);
        gc.gridx++;gc.weightx = 0.6;gbl.setConstraints(mapPanel, gc);
        gc.gridx++;gc.weightx = 0;gbl.setConstraints(mifsPanel, gc);
        getContentPane().setLayout(gbl);
        getContentPane().add(this.statusF);
        getContentPane().add(browserPane);
        getContentPane().add(mapPanel);
        getContentPane().add(mifsPanel);
        getContentPane().add(canvasPane);
        getContentPane().add(resetB);

        // Each command string set here must match a branch in actionPerformed; an unmatched string
        // is silently ignored.
        applyB.addActionListener(this);
        applyB.setActionCommand("apply");
        resetB.addActionListener(this);
        resetB.setActionCommand("reset_view");
        importB.addActionListener(this);
        importB.setActionCommand("browser_import");
        createdirB.addActionListener(this);
        createdirB.setActionCommand("create_dir");
        renameB.addActionListener(this);
        renameB.setActionCommand("rename");
        deleteB.addActionListener(this);
        deleteB.setActionCommand("browser_delete");
        lpi_addB.addActionListener(this);
        lpi_addB.setActionCommand("lpi_add");
        lpi_editB.addActionListener(this);
        lpi_editB.setActionCommand("lpi_edit");
        lpi_delB.addActionListener(this);
        lpi_delB.setActionCommand("lpi_del");

        // メニューの作成
        MenuBar menubar = new MenuBar();

        Menu filemenu = new Menu(lt.translate("file"));
        MenuItem open = new MenuItem(lt.translate("open"));
        MenuItem export = new MenuItem(lt.translate("export"));
        MenuItem testmap = new MenuItem(lt.translate("test_map"));
        MenuItem quit = new MenuItem(lt.translate("quit"));

        open.setActionCommand("open");
        export.setActionCommand("export");
        testmap.setActionCommand("testmap");
        quit.setActionCommand("quit");

        open.addActionListener(this);
        export.addActionListener(this);
        testmap.addActionListener(this);
        quit.addActionListener(this);

        filemenu.add(open);
        filemenu.add(export);
        filemenu.add(testmap);
        filemenu.add(quit);

        menubar.add(filemenu);
        setMenuBar(menubar);

        // Must run after the canvas exists, since the view attaches to it.
        createScene();
    }

    /**
     * Canvasの生成
     */
    private void createScene() {
        // Builds the scene graph by hand instead of with SimpleUniverse so the camera transform is
        // directly controllable; map content is added later as a separate branch by
        // loadMapFileInfo.
        VirtualUniverse vu = new VirtualUniverse();
        locale = new Locale(vu);
        BranchGroup root = new BranchGroup();

        // View（視線）周りの設定
        viewTrans = new TransformGroup();
        // Read and write capabilities are required because the transform is read by the status
        // thread and written by behaviors and the reset button after the branch goes live.
        viewTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        viewTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        View view = new View();
        ViewPlatform VP = new ViewPlatform();
        PhysicalBody PB = new PhysicalBody();
        PhysicalEnvironment PE = new PhysicalEnvironment();
        view.attachViewPlatform(VP);
        view.setPhysicalBody(PB);
        view.setPhysicalEnvironment(PE);
        view.addCanvas3D(this.canvas);
        // Near plane at 0.03 and far plane at 1000 give a ratio of about 33000, wide enough to
        // view a whole map while still seeing nearby geometry.
        view.setFrontClipDistance( .03);
        view.setBackClipDistance(1000.0);
        // PI/2 radians gives a 90 degree field of view.
        view.setFieldOfView(Math.PI / 2.0);
        // A minimum cycle of 33 milliseconds caps rendering at about 30 frames per second.
        view.setMinimumFrameCycleTime(33);

        viewTrans.addChild(VP);

        root.addChild(viewTrans);

        // Background thread that every 100 milliseconds copies the camera position and orientation
        // into the status line; it never exits and keeps running for the life of the process.
        Thread thread = new Thread(new Runnable(){
            public void run(){
                while(true){
                    try{
                        // An interrupt only shortens one sleep; the loop carries on.
                        Thread.sleep(100);
                    }catch(InterruptedException ex){
                    }

                    Transform3D t3d = new Transform3D();
                    viewTrans.getTransform(t3d);

                    Vector3d pos = new Vector3d();
                    t3d.get(pos);
                    Matrix3d m3d = new Matrix3d();
                    t3d.getRotationScale(m3d);
                    // AngleTool turns the rotation part into three angles in radians, converted to
                    // degrees below, so a quarter turn shows as 90.0 instead of 1.5707963.
                    Vector3d ang = AngleTool.getAngle(m3d);
                    ang.x = Math.toDegrees(ang.x);
                    ang.y = Math.toDegrees(ang.y);
                    ang.z = Math.toDegrees(ang.z);

                    statusF.setText(""+pos.toString()+ang.toString());
                }
            }
        });
        thread.start();

        AmbientLight al = new AmbientLight();
        // Radius 1000 matches the back clip distance, so lights and behaviors stay active anywhere
        // the viewer can see.
        BoundingSphere lbs = new BoundingSphere(new Point3d(), 1000.0);
        BoundingLeaf lbl = new BoundingLeaf(lbs);

        // Light and bounding leaf are children of the camera transform, so the light region
        // follows the viewer instead of staying at the origin.
        viewTrans.addChild(al);
        viewTrans.addChild(lbl);

        // Behavior（挙動）周りの設定
        MouseRotate mr = new MouseRotate(viewTrans);
        MouseZoom mz = new MouseZoom(viewTrans);
        MouseTranslate mt = new MouseTranslate(viewTrans);
        KeyNavigatorBehavior kn = new KeyNavigatorBehavior(viewTrans);
        mr.setSchedulingBoundingLeaf(lbl);
        mz.setSchedulingBoundingLeaf(lbl);
        mt.setSchedulingBoundingLeaf(lbl);
        kn.setSchedulingBoundingLeaf(lbl);
        root.addChild(mr);
        root.addChild(mz);
        root.addChild(mt);
        root.addChild(kn);

        // Adding the branch makes it live; capabilities set earlier cannot be added after this
        // point.
        locale.addBranchGraph(root);
    }

    /**
     * ファイルの再読込
     */
    private void loadFiles() {
        loadMapFileInfo();
        loadMIFS();
    }
    /**
     * MapFileInfoの再読込
     */
    private void loadMapFileInfo() {
        // Returns without change when no map is open or the root has disappeared, leaving the
        // previous preview in place.
        if (this.mapRootDir == null || !this.mapRootDir.exists()) {
            return;
        }

        // A missing MapFileInfo.xml leaves the old preview and fields untouched.
        File mfi = new File(this.mapDir.getPath() + "/MapFileInfo.xml");
        if(!mfi.exists()){
            return;
        }

        // The old preview is detached before building a new one so two previews never show at
        // once.
        if (this.sceneGraph != null) {
            this.sceneGraph.detach();
        }
        BranchGroup sG = new BranchGroup();
        // ALLOW_DETACH is set so this branch can be removed on the next reload or on close.
        sG.setCapability(BranchGroup.ALLOW_DETACH);

        Switch sS = new Switch(Switch.CHILD_MASK);
        // Switch write capability lets setSwitch change the visible child while the graph is live.
        sS.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sG.addChild(sS);

        Element element;
        try {
            element = XMLConverter.readXML(mfi);

            // Child 0 of the switch is the full scene that AMManager loads from the map directory;
            // if this or the XML read fails, a dialog shows the message and nothing else is
            // loaded.
            MapInfo mapinfo = AMManager.loadMapInfo(mapDir.toURL());
            mapinfo.getScene().getSceneGroup().setCapability(BranchGroup.ALLOW_DETACH);
            sS.addChild(mapinfo.getScene().getSceneGroup());

            this.setVersion(mapinfo.getVersion());
            this.versionF.setText(this.version);
        }catch(Exception ex){
            JOptionPane.showMessageDialog(this, ex.getMessage());
            ex.printStackTrace();
            return;
        }

        NodeList nl = element.getElementsByTagName("SimpleVRMLMapInfo");
        if (nl.getLength()>0) {
            // Attribute fallback: a file written with "VisualMap" is read from that name,
            // otherwise from "VisualGraph", the name applyMapFileInfo writes; the same pattern
            // holds for the geographical attribute.
            String tmp = ((Element) nl.item(0)).getAttribute("VisualMap");
            if (tmp.equals("")) tmp = ((Element) nl.item(0)).getAttribute("VisualGraph");
            setVisualMapVrmlFile(tmp);
            tmp = ((Element) nl.item(0)).getAttribute("GeographicalMap");
            if (tmp.equals("")) tmp = ((Element) nl.item(0)).getAttribute("GeographicalGraph");
            setGeographicalMapVrmlFile(tmp);
            this.visualMapVrmlFileF.setText(visualMapVrmlFile);
            this.geographicalMapVrmlFileF.setText(geographicalMapVrmlFile);
        }
        nl = element.getElementsByTagName("BGMInfo");
        if (nl.getLength()>0) {
            // When no BGMInfo element exists, bgmFile and its field keep the values from before.
            setBGMFile(((Element) nl.item(0)).getAttribute("BGMFileName"));
            this.bgmFileF.setText(this.bgmFile);
        }

        // Scene切り替え用グラフにVrmlFileを追加
        try {
            VrmlLoader vl = new VrmlLoader();
            Scene vg = vl.load(mapDir.getPath() + "/" + visualMapVrmlFile);
            sS.addChild(vg.getSceneGroup());
        } catch (Exception ex) {
            sS.addChild(new BranchGroup());
            ex.printStackTrace();
        }

        // Scene切り替え用グラフにGeographicalVrmlFileを追加
        if (!geographicalMapVrmlFile.equals("")) {
            try {
                VrmlLoader vl = new VrmlLoader();
                Scene gg = vl.load(mapDir.getPath() + "/" + geographicalMapVrmlFile);
                sS.addChild(gg.getSceneGroup());
            } catch (Exception ex) {
                sS.addChild(new BranchGroup());
                ex.printStackTrace();
            }
        } else {
            sS.addChild(new BranchGroup());
        }

        this.sceneGraph = sG;
        this.sceneSwitch = sS;

        // The preview becomes visible only when attached here, after all three children exist; the
        // radio button and switch are then reset to the full scene.
        locale.addBranchGraph(sceneGraph);
        this.sceneRB.setSelected(true);
        this.setSwitch(0);
    }

    /**
     * sceneSwitchの状態を変更
     * @param i 表示する子ノードの番号
     */
    private void setSwitch(int i) {
        if (this.sceneSwitch == null) {
            return;
        }

        BitSet bs = new BitSet(3);
        bs.set(i, true);
        this.sceneSwitch.setChildMask(bs);
    }

    /**
     * MIFSの再読込
     */
    private void loadMIFS() {
        if (this.mapRootDir == null || !this.mapRootDir.exists()) {
            return;
        }

        File mifsfile = new File(this.mifsDir.getPath() + "/MapInfoForServer.xml");
        
        NamedPosition np = new NamedPosition();
        np.setName("default");
        np.setPosition(new double[]{0, 0, 0});
        np.setAngle(new double[]{0, 0, 0});
        
        // Without the file, the list starts with only the default position.
        if(!mifsfile.exists()){
            this.loginPositionInfo = new LoginPositionInfo();
            this.loginPositionInfo.addNamedPosition(np);
            return;
        }

        try{
            Element element = XMLConverter.readXML(mifsfile);
            MapInfoForServer mifs = ServerXMLConverter.createMapInfoForServer(element);
            this.loginPositionInfo = mifs.getLoginPositionInfo();
            // When the file lacks a default position, it is inserted at index 0 so it appears
            // first in the list.
            if(this.loginPositionInfo.getNamedPosition("default")==null){
                this.loginPositionInfo.addNamedPosition(0, np);
            }
        }catch(IOException ex){
            ex.printStackTrace();
            // ファイルの中身壊れてるからしゃーないね
            this.loginPositionInfo = new LoginPositionInfo();
            this.loginPositionInfo.addNamedPosition(np);
        }catch(InvalidStructureException ex){
            ex.printStackTrace();
            // ファイルの中身壊れてるからしゃーないね
            this.loginPositionInfo = new LoginPositionInfo();
            this.loginPositionInfo.addNamedPosition(np);
        }catch(SAXParseException ex){
            ex.printStackTrace();
            // ファイルの中身壊れてるからしゃーないね
            this.loginPositionInfo = new LoginPositionInfo();
            this.loginPositionInfo.addNamedPosition(np);
        }
        
    }

    /**
     * VisualMapVrmlFileを設定
     */
    private void setVisualMapVrmlFile(String arg) {
        this.visualMapVrmlFile = arg;
    }

    /**
     * GeographicalMapVrmlFileを設定
     */
    private void setGeographicalMapVrmlFile(String arg) {
        this.geographicalMapVrmlFile = arg;
    }

    private void setVersion(String arg) {
        this.version = arg;
    }

    private void setBGMFile(String arg) {
        this.bgmFile = arg;
    }

    /**
     * 各種リストの書き換え
     */
    private void updateLists() {
        updateFileList();
        updateLoginPositionInfoList();
    }

    private void updateFileList() {
        // A fresh tree rooted at the map directory is built on each call, so files changed on disk
        // appear after any refresh.
        if (this.mapRootDir != null) {
            this.fileList = new JTree(new FileTreeNode(null, mapRootDir));
            this.filePane.setViewportView(fileList);
        } else {
            this.filePane.setViewport(null);
        }
    }

    /**
     * ログインポジションリストの書き換え
     */
    private void updateLoginPositionInfoList(){
        if(this.mapRootDir != null){
            // Names are copied in order so list index i matches getNamedPositions()[i], which
            // lpi_edit and lpi_del rely on.
            NamedPosition[] nps = this.loginPositionInfo.getNamedPositions();
            String[] args = new String[nps.length];
            for(int i=0;i<nps.length;i++){
                args[i] = nps[i].getName();
            }
            this.loginPositionInfoList.setListData(args);
        }else{
            this.loginPositionInfoList.setListData(new Object[]{});
        }
    }

    /**
     * 各種変更を適用して保存
     */
    private void applyAll() {
        applyMapFileInfo();
        applyMapInfoForServer();
    }

    /**
     * MapFileInfo.xmlファイルの変更を適用して保存
     */
    private void applyMapFileInfo() {
        if (mapRootDir == null) {
            return;
        }

        File mfi;
        Document document;
        NodeList nl;

        setVisualMapVrmlFile(this.visualMapVrmlFileF.getText());
        setGeographicalMapVrmlFile(this.geographicalMapVrmlFileF.getText());
        setVersion(this.versionF.getText());
        setBGMFile(this.bgmFileF.getText());

        mfi = new File(mapDir.getPath() + "/MapFileInfo.xml");

        try{
            // An unreadable or missing file is replaced by a new document whose root is
            // "MapFileInfo".
            document = XMLConverter.readXML(mfi).getOwnerDocument();
        }catch(Exception ex){
            document = XMLConverter.createNewDocument("MapFileInfo");
        }

        Element root = document.getDocumentElement();
        root.setAttribute("MapType", "SimpleVRMLMap");
        root.setAttribute("MapVersion", version);

        // Written under the "VisualGraph" and "GeographicalGraph" names; the geographical
        // attribute is left out entirely when its field is empty.
        Element svmi = document.createElement("SimpleVRMLMapInfo");
        svmi.setAttribute("VisualGraph", visualMapVrmlFile);
        if (geographicalMapVrmlFileF.getText().length() > 0) {
            svmi.setAttribute("GeographicalGraph", geographicalMapVrmlFile);
        }

        // getElementsByTagName also finds nested matches, so only a direct child of the root is
        // replaced; with none, the new element is appended.
        nl = root.getElementsByTagName("SimpleVRMLMapInfo");
        boolean f = true;
        for (int i = 0; i < nl.getLength(); i++) {
            Element el = (Element) nl.item(i);
            if (el.getParentNode() == root) {
                f = false;
                root.replaceChild(svmi, el);
                break;
            }
        }
        if (f) {
            root.appendChild(svmi);
        }

        // BGMInfo is written only for a non-empty field; clearing the field leaves any existing
        // BGMInfo element unchanged, with its type fixed to MIDI.
        if (bgmFileF.getText().length() > 0) {
            Element bgmi = document.createElement("BGMInfo");
            bgmi.setAttribute("BGMType", "MIDI");
            bgmi.setAttribute("BGMFileName", bgmFile);

            nl = root.getElementsByTagName("BGMInfo");
            f = true;
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getParentNode() == root) {
                    f = false;
                    root.replaceChild(bgmi, el);
                    break;
                }
            }
            if (f) {
                root.appendChild(bgmi);
            }
        }

        try {
            // A write failure is only printed; the form values stay in memory.
            XMLConverter.writeXML(mfi, document);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MapInfoForServer.xmlの内容を適用
     */
    public void applyMapInfoForServer(){
        if (mifsDir == null) {
            return;
        }
        NodeList nl;

        boolean f;
        File mifsfile = new File(mifsDir.getPath() + "/MapInfoForServer.xml");
        Document mifsdoc;
        try{
            // A parse or IO failure starts a new document rooted at "MapInfoForServer".
            mifsdoc = XMLConverter.readXML(mifsfile).getOwnerDocument();
        }catch(SAXParseException ex){
            mifsdoc = XMLConverter.createNewDocument("MapInfoForServer");
        }catch(IOException ex){
            mifsdoc = XMLConverter.createNewDocument("MapInfoForServer");
        }
        Element root = mifsdoc.getDocumentElement();

        // MapInfoForServerの要素を更新
        // MapSourceInfoの更新

        MapSourceInfo msi = new MapSourceInfo();
        msi.setMapName("unknown");
        msi.setPath("unknown");
        msi.setVersion(version == null ? "" : version);

        Element lpiel = ServerXMLConverter.createDocument(this.loginPositionInfo).getDocumentElement();
        Element msiel = ServerXMLConverter.createDocument(msi).getDocumentElement();
        // Elements built in separate documents must be imported into this one before they can be
        // inserted into its tree.
        msiel = (Element)mifsdoc.importNode(msiel, true);
        lpiel = (Element)mifsdoc.importNode(lpiel, true);

        // MapSourceInfoのコミット
        nl = root.getElementsByTagName("MapSourceInfo");
        f = true;
        for(int i=0;i<nl.getLength();i++){
            Element el = (Element)nl.item(i);
            if(el.getParentNode()==root){
                f = false;
                root.replaceChild(msiel, el);
                break;
            }
        }
        if(f){
            root.appendChild(msiel);
        }

        // LoginPositionInfoのコミット
        nl = root.getElementsByTagName("LoginPositionInfo");
        f = true;
        for(int i=0;i<nl.getLength();i++){
            Element el = (Element)nl.item(i);
            if(el.getParentNode()==root){
                f = false;
                root.replaceChild(lpiel, el);
                break;
            }
        }
        if(f){
            root.appendChild(lpiel);
        }

        try {
            XMLConverter.writeXML(mifsfile, mifsdoc);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 指定されたjarファイルまたはディレクトリを読み込む
     * @param target 対象
     */
    public void open(File target){
        {
            this.mapRootDir = target;
            this.mapDir = new File(target.getPath() + "/map");
            this.mifsDir = new File(target.getPath() + "/mifs");

            if(!this.mapRootDir.exists()){
                this.mapRootDir.mkdir();
            }else if(!this.mapRootDir.isDirectory()){
                close();
                throw new RuntimeException(mapRootDir.getPath() + " must be directory");
            }

            if(!this.mapDir.exists()){
                this.mapDir.mkdir();
            }else if(!this.mapDir.isDirectory()){
                close();
                throw new RuntimeException(mapDir.getPath() + " must be directory");
            }

            if(!this.mifsDir.exists()){
                this.mifsDir.mkdir();
            }else if(!this.mifsDir.isDirectory()){
                // The path is captured first because close sets mifsDir to null.
                String mifsPath = mifsDir.getPath();
                close();
                throw new RuntimeException(mifsPath + " must be directory");
            }

            // Files are loaded before the lists are rebuilt, since the login list reads
            // loginPositionInfo.
            loadFiles();
            updateLists();
        }
    }
    
    /**
     * 読み込んだマップを閉じる
     */
    public void close(){
        this.mapRootDir = null;
        this.mapDir = null;
        this.mifsDir = null;

        updateLists();

        if(this.sceneGraph!=null){
            this.sceneGraph.detach();
            this.sceneGraph = null;
        }
    }

    /**
     * Dispatches on the command string; most file and position actions refresh only the affected
     * views afterwards.
     */
    public void actionPerformed(ActionEvent evt) {

        //// apply ////
        if (evt.getActionCommand().equals("apply")) {
            // Saves first, then refreshes lists, then reloads so the preview reflects the files
            // just written.
            applyAll();
            updateLists();
            loadFiles();

            //// reset_view ////
        } else if (evt.getActionCommand().equals("reset_view")) {
            // An identity transform puts the camera back at the origin with no rotation.
            viewTrans.setTransform(new Transform3D());

            //// open ////
        } else if (evt.getActionCommand().equals("open")) {
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            jfc.setMultiSelectionEnabled(false);
            if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File target = jfc.getSelectedFile();
            open(target);

            //// export ////
        } else if (evt.getActionCommand().equals("export")) {
            // Export requires an open map and saves pending edits before choosing the target.
            if (this.mapRootDir == null) {
                javax.swing.JOptionPane.showMessageDialog(this, lt.translate("choose_open_from_file_menu"));
                return;
            }
            applyAll();

            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setMultiSelectionEnabled(false);
            if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String targetName = jfc.getSelectedFile().getAbsolutePath();
            try {
                export(targetName);
            } catch (IOException ex) {
                ex.printStackTrace();
                javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
                return;
            }

            //// browser_import ////
        } else if (evt.getActionCommand().equals("browser_import")) {
            if (this.mapRootDir == null) {
                javax.swing.JOptionPane.showMessageDialog(this, lt.translate("choose_open_from_file_menu"));
                return;
            }
            File target;
            try {
                // A missing selection or tree surfaces as a NullPointerException, reported as a
                // prompt to choose a target; selecting the root itself does nothing.
                FileTreeNode ftn = (FileTreeNode) this.fileList.getSelectionPath().getLastPathComponent();
                target = ftn.getFile();
                if (target.equals(this.mapRootDir)) {
                    return;
                }
            } catch (NullPointerException ex) {
                javax.swing.JOptionPane.showMessageDialog(this, lt.translate("choose_target_from_file_list"));
                return;
            }

            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jfc.setMultiSelectionEnabled(true);
            if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Each selected file or directory is copied into the target node's file; one failed
            // copy is printed and the rest continue.
            File[] files = jfc.getSelectedFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    FileSystemOperater.copyFile(files[i], target);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            updateFileList();

            //// browser_delete ////
        } else if (evt.getActionCommand().equals("browser_delete")) {
            if (this.fileList == null) {
                return;
            }
            TreePath[] tm = this.fileList.getSelectionPaths();
            if (tm == null) {
                return;
            }
            for (int i = 0; i < tm.length; i++) {
                FileTreeNode ftn = (FileTreeNode) tm[i].getLastPathComponent();
                // The root, map and mifs directories are never deleted; every other selected node
                // is removed.
                if (ftn.getFile().equals(mapRootDir) || ftn.getFile().equals(mapDir) || ftn.getFile().equals(mifsDir)) {
                    //doNothing
                } else {
                    FileSystemOperater.deleteFile(ftn.getFile(), true);
                }
            }
            updateFileList();
            
            //// lpi_add ////
        } else if (evt.getActionCommand().equals("lpi_add")) {
            if (this.loginPositionInfo == null) {
                return;
            }
            // A confirmed new position is appended to the end and written to MapInfoForServer.xml
            // at once, without going through apply.
            NamedPositionEditor npe = new NamedPositionEditor();
            if(npe.showInputDialog()){
                this.loginPositionInfo.addNamedPosition(npe.getNamedPosition());
                applyMapInfoForServer();
                updateLoginPositionInfoList();
                updateFileList();
            }
            
            //// lpi_edit ////
        } else if (evt.getActionCommand().equals("lpi_edit")) {
            int i = this.loginPositionInfoList.getSelectedIndex();
            if(i>=0){
                NamedPosition[] nps = this.loginPositionInfo.getNamedPositions();
                if(i<nps.length){
                    NamedPositionEditor npe = new NamedPositionEditor();
                    npe.setNamedPosition(nps[i]);
                    if(npe.showInputDialog()){
                        // Removing then inserting at the same index keeps the edited position in
                        // its place in the list.
                        this.loginPositionInfo.remove(i);
                        this.loginPositionInfo.addNamedPosition(i, npe.getNamedPosition());
                        applyMapInfoForServer();
                        updateLoginPositionInfoList();
                        updateFileList();
                    }
                }
            }
            
            //// lpi_del ////
        } else if (evt.getActionCommand().equals("lpi_del")) {
            int i = this.loginPositionInfoList.getSelectedIndex();
            if(i>=0){
                NamedPosition[] nps = this.loginPositionInfo.getNamedPositions();
                if(i<nps.length){
                    this.loginPositionInfo.remove(i);
                    applyMapInfoForServer();
                    updateLoginPositionInfoList();
                    updateFileList();
                }
            }
            
        } else if (evt.getActionCommand().equals("show_scene")) {
            setSwitch(0);
        } else if (evt.getActionCommand().equals("show_visual")) {
            setSwitch(1);
        } else if (evt.getActionCommand().equals("show_geographical")) {
            setSwitch(2);
        } else if (evt.getActionCommand().equals("testmap")) {
            testMap();
        } else if (evt.getActionCommand().equals("rename")) {
            File target;
            try {
                FileTreeNode ftn = (FileTreeNode) this.fileList.getSelectionPath().getLastPathComponent();
                target = ftn.getFile();
                if (ftn.equals(this.mapRootDir)) {
                    return;
                }
            } catch (NullPointerException ex) {
                javax.swing.JOptionPane.showMessageDialog(this, lt.translate("choose_target_from_file_list"));
                return;
            }

            // The root and map directories cannot be renamed; the new name is resolved in the same
            // parent directory.
            if (target.equals(mapRootDir) || target.equals(mapDir)) {
                return;
            }

            String newname = JOptionPane.showInputDialog(this, lt.translate("name"), target.getName());
            if (newname == null) {
                return;
            }
            target.renameTo(new File(target.getParent() + "/" + newname));
            updateFileList();
        } else if (evt.getActionCommand().equals("create_dir")) {
            File target;
            try {
                FileTreeNode ftn = (FileTreeNode) this.fileList.getSelectionPath().getLastPathComponent();
                target = ftn.getFile();
                if (ftn.equals(this.mapRootDir)) {
                    return;
                }
            } catch (NullPointerException ex) {
                javax.swing.JOptionPane.showMessageDialog(this, lt.translate("choose_target_from_file_list"));
                return;
            }

            // New directories are created only inside a selected directory other than the root.
            if (target.equals(mapRootDir) || !target.isDirectory()) {
                return;
            }

            String newname = JOptionPane.showInputDialog(this, lt.translate("name"), "newdir");
            if (newname == null) {
                return;
            }
            File newfile = new File(target.getPath() + "/" + newname);
            newfile.mkdir();
            updateFileList();
        } else if (evt.getActionCommand().equals("quit")) {
            // Quit only hides the window; the status thread keeps running.
            this.setVisible(false);
        }
    }

    /**
     * Launches a client on a temporary copy of the map, after the user picks one login position to
     * start from.
     */
    private void testMap(){
        if (this.mapRootDir == null){
            return;
        }

        // LoginPositionInfoのNamedPosition選択
        NamedPosition[] nps = this.loginPositionInfo.getNamedPositions();
        String[] npsname = new String[nps.length];
        for(int i=0;i<nps.length;i++){
            npsname[i] = nps[i].getName();
        }
        NamedPosition np = null;
        if(nps.length>0){
            // Cancelling the choice aborts the test; with no positions at all, the client starts
            // without setting a position.
            String s = (String)JOptionPane.showInputDialog(
                    this,
                    lt.translate("select_login_position_info"),
                    lt.translate("login_position_info"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    npsname,
                    null);
            if((s==null)){
                return;
            }else{
                for(int i=0;i<nps.length;i++){
                    if(s.equals(npsname[i])){
                        np = nps[i];
                        break;
                    }
                }
            }
        }

        // testmapディレクトリの作成
        File testmapdir;
        // Appends a random number to the name until the path is unused, giving each test its own
        // directory.
        do{
            testmapdir = new File(this.tempDir.getPath() + "/" + "testmap" + Math.random());
        }while(testmapdir.exists());
        testmapdir.mkdir();
        testmapdir.deleteOnExit();

        try {
            // Later code expects the copy at testmapdir/map, so the map directory itself is copied
            // into the temporary directory.
            FileSystemOperater.copyFile(this.mapDir, testmapdir, true);
        } catch (java.io.IOException ex) {
            throw new RuntimeException(ex);
        }

        /* map/MapFileInfo.xmlにnpcCharacterInfoを摘要 */
        try{
            Element e1 = XMLConverter.readXML(new File(this.mapDir.getPath() + "/" + "MapFileInfo.xml"));
            Element e2 = XMLConverter.readXML(new File(this.mifsDir.getPath() + "/" + "MapInfoForServer.xml"));

            MapFileInfo mfi = ClientXMLConverter.createMapFileInfo(e1);
            MapInfoForServer mifs = ServerXMLConverter.createMapInfoForServer(e2);
            NPCCharacterInfo[] mfinpccis = mfi.getNpcCharacterInfos();
            NPCCharacterInfo[] mifsnpccis = mifs.getNpcCharacterInfos();
            // NPCs from the client file come first, then those from the server file; for 2 and 3
            // entries the array holds 5, server ones at indexes 2 to 4.
            NPCCharacterInfo[] npccis = new NPCCharacterInfo[mfinpccis.length + mifsnpccis.length];
            System.arraycopy(mfinpccis, 0, npccis, 0, mfinpccis.length);
            System.arraycopy(mifsnpccis, 0, npccis, mfinpccis.length, mifsnpccis.length);

            // With no NPCs at all, the copied MapFileInfo.xml is written unchanged.
            if (npccis.length>0){
                Element npcel = XMLConverter.createDocument(npccis).getDocumentElement();
                npcel = (Element)e1.getOwnerDocument().importNode(npcel, true);

                NodeList nl = e1.getElementsByTagName("NPCCharacterInfos");
                boolean f = true;
                for(int i=0;i<nl.getLength();i++){
                    Element el = (Element)nl.item(i);
                    if(el.getParentNode()==e1){
                        f = false;
                        e1.replaceChild(npcel, el);
                        break;
                    }
                }
                if(f){
                    e1.appendChild(npcel);
                }
            }

            try {
                // The merged document goes only into the copy; the original MapFileInfo.xml under
                // mapDir is not rewritten.
                File mfifile = new File(testmapdir.getPath() + "/" + "map/MapFileInfo.xml");
                if(!mfifile.exists()){
                    mfifile.createNewFile();
                }
                XMLConverter.writeXML(mfifile, e1.getOwnerDocument());
                mfifile.deleteOnExit();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }catch(InvalidStructureException ex){
            ex.printStackTrace();
            return;
        }catch(IOException ex){
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage());
            return;
        }catch(SAXParseException ex){
            ex.printStackTrace();
            return;
        }

        BrimeTixClient client = new BrimeTixClient(this.workDir);
        client.show();
        // The client gets text commands: load the copied map, then move to the chosen position and
        // angle, the position command also carrying the interlock value.
        client.execCommand("/testmap "+testmapdir.getPath()+"/map");

        if(np!=null){
            double[] dd = np.getPosition();
            client.execCommand("/setposition "+dd[0]+" "+dd[1]+" "+dd[2]+" "+np.getInterlockedWith());
            dd = np.getAngle();
            client.execCommand("/setangle "+dd[0]+" "+dd[1]+" "+dd[2]);
        }
    }

    /**
     * Writes two jars from the map and mifs directories. A trailing ".zip" or ".mifs.jar" is
     * stripped first, so "world.zip", "world.mifs.jar" and "world" all produce "world.jar" and
     * "world.mifs.jar".
     */
    private void export(String targetName) throws IOException {
        if (targetName.length() > 4 && targetName.substring(targetName.length() - 4, targetName.length()).equals(".zip")) {
            targetName = targetName.substring(0, targetName.length() - 4);
        } else if (targetName.length() > 9 && targetName.substring(targetName.length() - 9, targetName.length()).equals(".mifs.jar")) {
            targetName = targetName.substring(0, targetName.length() - 9);
        }

        File mapfile = new File(targetName + ".jar");
        File mifsfile = new File(targetName + ".mifs" + ".jar");

        File[] files;
        // Only the top-level entries of each directory are passed to the compressor.
        files = mapDir.listFiles();
        FileSystemOperater.compressToJar(mapfile, files);
        files = mifsDir.listFiles();
        FileSystemOperater.compressToJar(mifsfile, files);
    }
}
