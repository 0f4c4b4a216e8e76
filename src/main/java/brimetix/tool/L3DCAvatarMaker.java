/*
 * Provides a Swing window for editing an avatar folder and packing it into a jar. open() sets a
 * root directory and its avatar subdirectory, loadAvatarFileInfo() fills the text fields from
 * AvatarFileInfo.xml and an AvatarGraph, and applyAll() reads the fields back into shared value
 * fields and writes the XML through createDocument(). Head and foot boards built once by
 * createScene() act as guides in the preview canvas, and only the head board is moved when
 * positions change. Every button and menu item is routed to actionPerformed by its action command
 * string. File actions work on the node selected in the JTree that updateFileList() rebuilds, and
 * export and import first check that a folder is open.
 */
package brimetix.tool;

import solvivan.utils.FileSystemOperater;
import solvivan.utils.FileTreeNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import brimetix.client.LanguageTranslator;
import brimetix.clientpanel.AMManager;
import brimetix.clientpanel.Avatar;
import brimetix.clientpanel.AvatarGraph;
import brimetix.clientpanel.AvatarPreviewCanvas;
import brimetix.common.BrimeTix;
import brimetix.common.XMLConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * アバターを作成するための編集ツールです。
 * このツールにより、ダウンロードされるjarファイルを作ります。
 */
public class L3DCAvatarMaker extends JFrame implements ActionListener{
	/**
	 * Supplies the translated text for every label, button, menu item and message dialog.
	 */
	LanguageTranslator lt;
	
	/**
	 * Its BranchGroup receives the guide boards in createScene and is shown by apc; the loaded
	 * AvatarGraph is attached with setAvatarGraph.
	 */
	Avatar avatar;
	AvatarPreviewCanvas apc;
	JTree fileList;
	JScrollPane filePane;
	JTextField mainVrmlFileF;
	JTextField versionF;
	JTextField namePlateSampleF;
	JTextField namePlatePositionF,headPositionF,footPositionF;
	JTextField scaleF,offsetXF,offsetYF,offsetZF,angleXF,angleYF,angleZF;
	JFileChooser jfc;
	
	/**
	 * Both groups get ALLOW_TRANSFORM_WRITE in createScene, so setHeadPosition can still move
	 * headTG after the graph is shown in apc.
	 */
	TransformGroup headTG,footTG;
	
	/**
	 * Only used as the start directory of the file chooser.
	 */
	File workDir;
	/**
	 * Set by open() to the "avatar" subdirectory of avatarRootDir; it holds AvatarFileInfo.xml and
	 * is the folder whose entries export() packs. Null means no avatar is open.
	 */
	File avatarDir;
	/**
	 * Root of the file tree. Null after close(), which export and import check before doing
	 * anything.
	 */
	File avatarRootDir;
	/**
	 * Values mirrored from the text fields by applyAll and loadAvatarFileInfo, and written out by
	 * createDocument.
	 */
	double namePlatePosition = 0.0;
	double headPosition = 0.0;
	double footPosition = 0.0;
	double scale = 1.0;
	
	String mainVrmlFile;
	String version;
	
	/**
	 * Changed in place by the parse code and written as "x,y,z" text.
	 */
	Vector3d offsetPosition = new Vector3d();
	Vector3d offsetAngle = new Vector3d();
	
	/**
	 * Takes the translator from BrimeTix and rethrows any failure during setup as a
	 * RuntimeException after printing it.
	 */
	public L3DCAvatarMaker( File workdir ) {
		try {
			initialize( workdir, BrimeTix.getLanguageTranslator() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	public L3DCAvatarMaker( File workdir, LanguageTranslator lt ) {
		initialize( workdir, lt );
	}
	/**
	 * Creates the widgets with their default texts, lays them out, wires listeners and the menu,
	 * and calls createScene last, after avatar and apc exist.
	 */
	private void initialize( File workdir, LanguageTranslator lt ){
		workDir = workdir;
		this.lt = lt;
		jfc = new JFileChooser( workDir );
		avatar = new Avatar();
		apc = new AvatarPreviewCanvas();
		filePane = new JScrollPane();
		mainVrmlFileF = new JTextField("");
		versionF = new JTextField("");
		namePlateSampleF = new JTextField( lt.translate("name") );
		namePlatePositionF = new JTextField("0");
		headPositionF = new JTextField("0");
		footPositionF = new JTextField("0");
		scaleF = new JTextField("1");
		offsetXF = new JTextField("0");
		offsetYF = new JTextField("0");
		offsetZF = new JTextField("0");
		angleXF = new JTextField("0");
		angleYF = new JTextField("0");
		angleZF = new JTextField("0");
		
		JLabel fileListL = new JLabel(lt.translate("file_list"));
		JLabel mainVrmlFileL = new JLabel(lt.translate("visual_graph_vrml_file"));
		JLabel versionL = new JLabel(lt.translate("version"));
		JLabel namePlateSampleL = new JLabel(lt.translate("name_plate_sample"));
		JLabel namePlatePositionL = new JLabel(lt.translate("name_plate_position"));
		JLabel headPositionL = new JLabel(lt.translate("head_position"));
		JLabel footPositionL = new JLabel(lt.translate("foot_position"));
		JLabel scaleL = new JLabel(lt.translate("scale"));
		JLabel offsetPositionL = new JLabel(lt.translate("position_offset"));
		JLabel offsetPositionXL = new JLabel("x");
		JLabel offsetPositionYL = new JLabel("y");
		JLabel offsetPositionZL = new JLabel("z");
		JLabel offsetAngleL = new JLabel(lt.translate("angle_offset"));
		JLabel offsetAngleXL = new JLabel("x");
		JLabel offsetAngleYL = new JLabel("y");
		JLabel offsetAngleZL = new JLabel("z");
		
		JButton applyB = new JButton(lt.translate("apply"));
		JButton resetB = new JButton(lt.translate("reset_view"));
		JButton importB = new JButton(lt.translate("import"));
		JButton renameB = new JButton(lt.translate("rename"));
		JButton createdirB = new JButton(lt.translate("create_dir"));
		JButton deleteB = new JButton(lt.translate("delete"));
		
		
		setTitle("L3CAvatarMaker");
		setSize(400,600);
		
		// Three columns: column 0 holds the preview, the file tree and its buttons; column 1 holds
		// the labels; column 2 holds the inputs. Only the preview row has weighty 1.0, so only it
		// grows vertically.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;gc.weighty = 1.0;
		
		gc.gridx = 0;gc.gridy = 0;
		// The preview and the reset button span all three columns.
		gc.gridwidth = 3;
			gbl.setConstraints(apc, gc);
		gc.gridy++;
		gc.weighty = 0.0;
			gbl.setConstraints(resetB, gc);
		gc.gridy++;
		gc.gridwidth = 1;
			gbl.setConstraints(fileListL, gc);
		gc.gridy++;
		gc.weightx = 0.4;
		// The tree starts at row 3 and covers rows 3 to 17, the same rows as the labels in column
		// 1.
		gc.gridheight = 15;
			gbl.setConstraints(filePane, gc);
		gc.gridheight = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// 3 + 15 = 18, so the four buttons take rows 18 to 21.
		gc.gridy+=15;
		gc.weightx = 0.0;
			gbl.setConstraints(importB, gc);
		gc.gridy++;
			gbl.setConstraints(renameB, gc);
		gc.gridy++;
			gbl.setConstraints(createdirB, gc);
		gc.gridy++;
			gbl.setConstraints(deleteB, gc);
		// From row 21, subtracting 19 gives row 2, and the next increment puts the first label in
		// column 1 at row 3, beside the top of the tree.
		gc.gridx++;gc.gridy-=19;
		
		gc.gridy++;
		gc.gridwidth = 1;
		gc.weighty = 0.0;
		gc.weightx = 0.0;
			gbl.setConstraints(mainVrmlFileL, gc);
		gc.gridy++;
			gbl.setConstraints(versionL, gc);
		gc.gridy++;
			gbl.setConstraints(namePlateSampleL, gc);
		gc.gridy++;
			gbl.setConstraints(namePlatePositionL, gc);
		gc.gridy++;
			gbl.setConstraints(headPositionL, gc);
		gc.gridy++;
			gbl.setConstraints(footPositionL, gc);
		gc.gridy++;
			gbl.setConstraints(scaleL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetPositionL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetPositionXL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetPositionYL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetPositionZL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetAngleL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetAngleXL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetAngleYL, gc);
		gc.gridy++;
			gbl.setConstraints(offsetAngleZL, gc);
		gc.gridy++;
			gbl.setConstraints(applyB, gc);
		// applyB sits at row 18, so subtracting 15 gives row 3 in column 2, matching
		// mainVrmlFileL.
		gc.gridx++;gc.gridy-=15;
		gc.weightx = 0.6;
			gbl.setConstraints(mainVrmlFileF, gc);
		gc.gridy++;
			gbl.setConstraints(versionF, gc);
		gc.gridy++;
			gbl.setConstraints(namePlateSampleF, gc);
		gc.gridy++;
			gbl.setConstraints(namePlatePositionF, gc);
		gc.gridy++;
			gbl.setConstraints(headPositionF, gc);
		gc.gridy++;
			gbl.setConstraints(footPositionF, gc);
		gc.gridy++;
			gbl.setConstraints(scaleF, gc);
		gc.gridy++;
		// Row 10 is skipped because the position offset heading label in column 1 has no input;
		// row 14 is skipped below for the angle heading.
		gc.gridy++;
			gbl.setConstraints(offsetXF, gc);
		gc.gridy++;
			gbl.setConstraints(offsetYF, gc);
		gc.gridy++;
			gbl.setConstraints(offsetZF, gc);
		gc.gridy++;
		gc.gridy++;
			gbl.setConstraints(angleXF, gc);
		gc.gridy++;
			gbl.setConstraints(angleYF, gc);
		gc.gridy++;
			gbl.setConstraints(angleZF, gc);
		
		getContentPane().setLayout(gbl);
		getContentPane().add(apc);
		getContentPane().add(filePane);
		getContentPane().add(fileListL);
		getContentPane().add(mainVrmlFileL);
		getContentPane().add(versionL);
		getContentPane().add(namePlateSampleL);
		getContentPane().add(namePlatePositionL);
		getContentPane().add(headPositionL);
		getContentPane().add(footPositionL);
		getContentPane().add(scaleL);
		getContentPane().add(offsetPositionL);
		getContentPane().add(offsetPositionXL);
		getContentPane().add(offsetPositionYL);
		getContentPane().add(offsetPositionZL);
		getContentPane().add(offsetAngleL);
		getContentPane().add(offsetAngleXL);
		getContentPane().add(offsetAngleYL);
		getContentPane().add(offsetAngleZL);
		getContentPane().add(mainVrmlFileF);
		getContentPane().add(versionF);
		getContentPane().add(namePlateSampleF);
		getContentPane().add(namePlatePositionF);
		getContentPane().add(headPositionF);
		getContentPane().add(footPositionF);
		getContentPane().add(scaleF);
		getContentPane().add(offsetXF);
		getContentPane().add(offsetYF);
		getContentPane().add(offsetZF);
		getContentPane().add(angleXF);
		getContentPane().add(angleYF);
		getContentPane().add(angleZF);
		getContentPane().add(applyB);
		getContentPane().add(resetB);
		getContentPane().add(importB);
		getContentPane().add(createdirB);
		getContentPane().add(renameB);
		getContentPane().add(deleteB);
		// Each command string here must match a branch in actionPerformed, or the click does
		// nothing.
		applyB.addActionListener(this);
		applyB.setActionCommand("apply");
		resetB.addActionListener(this);
		resetB.setActionCommand("reset");
		importB.addActionListener(this);
		importB.setActionCommand("import");
		createdirB.addActionListener(this);
		createdirB.setActionCommand("create_dir");
		renameB.addActionListener(this);
		renameB.setActionCommand("rename");
		deleteB.addActionListener(this);
		deleteB.setActionCommand("delete");
	
		
		//MenuBar
		java.awt.MenuBar menubar = new java.awt.MenuBar();
		java.awt.Menu filemenu = new java.awt.Menu( lt.translate("file") );
		MenuItem open = new MenuItem( lt.translate("open"));
		MenuItem export = new MenuItem( lt.translate("export"));
		MenuItem quit = new MenuItem( lt.translate("quit"));
		open.setActionCommand("open");
		export.setActionCommand("export");
		quit.setActionCommand("quit");
		open.addActionListener(this);
		export.addActionListener(this);
		quit.addActionListener(this);
		filemenu.add( open );
		filemenu.add( export );
		filemenu.add( quit );
		menubar.add( filemenu );
		setMenuBar( menubar );
		
		//BranchGraphの作成と表示
		createScene();
		
	}
	/**
	 * BranchGraphの作成と表示<br>
	 * apc(AvatarPreviewCanvas)に追加してLive状態にする
	 */
	private void createScene(){
		
		// Guide boards go into the avatar's own BranchGroup, so they appear in the same scene as
		// the loaded model.
		BranchGroup mainBG = avatar.getBranchGroup();
		
		//板ポリを二つ作って表示。
		headTG = new TransformGroup();
		footTG = new TransformGroup();
		headTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		footTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		// A 2 by 2 square lying flat in the XZ plane at y = 0.
		Point3d[] vertices = new Point3d[4];
		vertices[0] = new Point3d(1,0,1);vertices[1] = new Point3d(1,0,-1);
		vertices[2] = new Point3d(-1,0,-1);vertices[3] = new Point3d(-1,0,1);
		// The second quad uses the same corners in reverse order, so the board shows from above
		// and below under Java 3D's default back-face culling.
		int[] indecies = {0,1,2,3,3,2,1,0};
		// Four vertices and eight indices, making two quads.
		IndexedQuadArray geo = new IndexedQuadArray(vertices.length,IndexedQuadArray.COORDINATES, indecies.length);
		geo.setCoordinates(0, vertices);
		geo.setCoordinateIndices(0,indecies);
		
		
		Shape3D headBoard = new Shape3D(geo);
		// Both boards share one geometry object; footTG gets no transform here, so the foot board
		// stays at the origin of mainBG.
		Shape3D footBoard = new Shape3D(geo);
		headTG.addChild(headBoard);
		footTG.addChild(footBoard);
		mainBG.addChild(headTG);mainBG.addChild(footTG);
		
		avatar.setVisible( true );
		apc.setBranchGraph( avatar.getBranchGroup() );
		
	}
	/**
	 * open()で設定されたavatarDirから<br>
	 * データをロードしてユーザインターフェイスに表示します。
	 */
	private void loadFiles(){
		// Has to run after open() has set avatarDir; otherwise loadAvatarFileInfo returns without
		// changing anything.
		loadAvatarFileInfo();
	}
	/**
	 * AvatarFileInfo.xmlとその指示のモデルを読み込み、ユーザインターフェイス、avatarに表示します。
	 */
	private void loadAvatarFileInfo(){
		// Leaves the UI and the avatar unchanged when nothing is open or the XML file is absent.
		if( avatarDir == null || !avatarDir.exists() ){return;}
		
		File afi = new File( avatarDir.getPath() + "/AvatarFileInfo.xml" );
		if( !afi.exists() ){return;}
		
		Element element;
		AvatarGraph ag;
		try{
			element = XMLConverter.readXML( afi );
			// The XML and the AvatarGraph are both read from avatarDir; a failure in either shows
			// the message and stops before any field is touched.
			ag = AMManager.loadAvatarGraph( avatarDir.toURL() );
		}catch( Exception e ){
			JOptionPane.showMessageDialog( this, e.getMessage() );
			e.printStackTrace();
			return;
		}
		
		// Only the first SimpleVRMLAvatarInfo element is read. A missing attribute yields an empty
		// string from DOM getAttribute, which keeps the previous value below.
		NodeList nl = element.getElementsByTagName("SimpleVRMLAvatarInfo");
		if( nl.getLength() > 0 ){
			setMainVrmlFile( ((Element)nl.item(0)).getAttribute("VisualGraph")  );
			mainVrmlFileF.setText(mainVrmlFile);
			String ops = ((Element)nl.item(0)).getAttribute("PositionOffset");
			String oas = ((Element)nl.item(0)).getAttribute("AngleOffset");
			
			String scalestr = ((Element)nl.item(0)).getAttribute("Scale");
			// An empty Scale keeps the current scale, while text that cannot be parsed resets it
			// to 1.0.
			if( scalestr.length() > 0 ){
				try{
					scale = Double.parseDouble(scalestr);
				}catch( NumberFormatException e ){
					scale = 1.0;
				}
			}
			if( ops.length() > 0 ){
				try{
					// Only exactly three parts are applied; "1,2" leaves the old offset in place.
					// For "1,abc,3", x becomes 1, then the parse of y fails and all three are
					// reset to 0.
					String[] tmp = ops.split(",");
					if( tmp.length == 3 ){
						offsetPosition.x = Double.parseDouble( tmp[0] );
						offsetPosition.y = Double.parseDouble( tmp[1] );
						offsetPosition.z = Double.parseDouble( tmp[2] );
					}
				}catch( NumberFormatException e ){
					offsetPosition.set( 0,0,0 );
				}
				
			}
			if( oas.length() > 0 ){
				try{
					String[] tmp = oas.split(",");
					if( tmp.length == 3 ){
						offsetAngle.x = Double.parseDouble( tmp[0] );
						offsetAngle.y = Double.parseDouble( tmp[1] );
						offsetAngle.z = Double.parseDouble( tmp[2] );
					}
				}catch( NumberFormatException e ){
					offsetAngle.set(0,0,0);
				}
			}
		}
		
		// The foot position must be set before the head position, because setHeadPosition places
		// headTG relative to footPosition.
		setNamePlatePosition( ag.getNamePlatePosition() );
		setFootPosition( ag.getFootPosition() );
		setHeadPosition( ag.getHeadPosition() );
		setVersion( ag.getVersion() );
		
		// The text fields are refreshed from the stored values, so they show the file's values
		// even where the file was missing an attribute.
		versionF.setText( version );
		namePlatePositionF.setText( String.valueOf(namePlatePosition) );
		footPositionF.setText( String.valueOf(footPosition) );
		headPositionF.setText( String.valueOf(headPosition) );
		scaleF.setText( String.valueOf(scale) );
		offsetXF.setText( String.valueOf(offsetPosition.x) );
		offsetYF.setText( String.valueOf(offsetPosition.y) );
		offsetZF.setText( String.valueOf(offsetPosition.z) );
		angleXF.setText( String.valueOf(offsetAngle.x) );
		angleYF.setText( String.valueOf(offsetAngle.y) );
		angleZF.setText( String.valueOf(offsetAngle.z) );
		
		// The name plate string is set after the graph is attached, using whatever is in the
		// sample field.
		avatar.setAvatarGraph( ag );
		setNamePlate(namePlateSampleF.getText());
	}
	/**
	 * visualgraphを設定します。<br>
	 * @param arg メインになるVRMLファイル
	 */
	private void setMainVrmlFile( String arg ){
		mainVrmlFile = arg;
	}
	private void setVersion( String arg ){
		version = arg;
	}
	/**
	 * すぐにavatarのnameplateが設定されます。
	 */
	private void setNamePlate( String arg ){
		// Applies the text right away and sets the near display mode.
		avatar.setNamePlateString(arg);
		avatar.setNamePlateMode( Avatar.NP_NEAR );
	}
	/**
	 * 値を設定して、すぐにavatarに設定されます。
	 */
	private void setNamePlatePosition( double d ){
		// The value is passed to avatar right away.
		namePlatePosition = d;
		Transform3D t3d = new Transform3D();
		
		t3d.setTranslation( new Vector3d(0.0,d,0.0) );
		avatar.setNamePlatePosition( d );

	}
	/**
	 * 値を設定します。
	 */
	private void setFootPosition( double d ){
		// Only stores the value. The head board moves relative to it only on the next
		// setHeadPosition call.
		footPosition = d;
	}
	/**
	 * 値を設定して、headTGをfootPositionからの相対位置に移動します。
	 */
	private void setHeadPosition( double d ){
		headPosition = d;
		Transform3D t3d = new Transform3D();
		
		// The board is placed relative to the foot: head 1.7 and foot 0.2 put it at y = 1.5 in
		// headTG.
		t3d.setTranslation( new Vector3d(0.0,d-footPosition,0.0) );
		headTG.setTransform( t3d );
	}
	/**
	 * fileListを更新して、書き換えます。<br>
	 * FileTreeNodeを用いて描画してしまいます。<br>
	 * 当然表示されるのはavatarRootDirです。
	 */
	private void updateFileList(){
		// A new JTree is built on each call, so any earlier selection and expansion are lost.
		if( avatarRootDir != null ){
			fileList = new JTree( new FileTreeNode(null,avatarRootDir) );
			filePane.setViewportView(fileList);
		}else{
			// With no folder open, the viewport is removed and the tree is hidden.
			filePane.setViewport(null);
		}
		
	}
	/**
	 * UIの値を取り込んでAvatarFileInfo.xmlに書き出します。<br>
	 * 数値として読めない値は既定値に戻します。
	 */
	private void applyAll(){
		// Nothing is read or written while no avatar is open.
		if( avatarDir == null ){
			return;
		}
		
		setMainVrmlFile( mainVrmlFileF.getText() );
		setVersion( versionF.getText() );
		
		try{
			// If a value cannot be parsed, only the text field is set to "0.0" and the stored
			// value stays as it was. The apply action reloads the file afterwards, which
			// overwrites that text again.
			double np = Double.parseDouble( namePlatePositionF.getText() );
			setNamePlatePosition(np);
		}catch( NumberFormatException e ){
			namePlatePositionF.setText("0.0");
		}
		// Foot is parsed and set before head, so headTG is placed against the new foot value.
		try{
			double fp = Double.parseDouble( footPositionF.getText() );
			setFootPosition(fp);
		}catch( NumberFormatException e ){
			footPositionF.setText("0.0");
		}
		try{
			double hp = Double.parseDouble( headPositionF.getText() );
			setHeadPosition(hp);
		}catch( NumberFormatException e ){
			headPositionF.setText("0.0");
		}
		// Unlike the position fields, a bad scale sets the stored value to 1.0 while leaving the
		// text unchanged.
		try{
			scale = Double.parseDouble( scaleF.getText() );
		}catch( NumberFormatException e ){
			scale = 1.0;
		}
		// If any of the three parts fails, the whole offset becomes 0,0,0, including parts already
		// assigned.
		try{
			offsetPosition.x = Double.parseDouble( offsetXF.getText() );
			offsetPosition.y = Double.parseDouble( offsetYF.getText() );
			offsetPosition.z = Double.parseDouble( offsetZF.getText() );
		}catch( NumberFormatException e ){
			offsetPosition.set(0,0,0);
		}
		try{
			offsetAngle.x = Double.parseDouble( angleXF.getText() );
			offsetAngle.y = Double.parseDouble( angleYF.getText() );
			offsetAngle.z = Double.parseDouble( angleZF.getText() );
		}catch( NumberFormatException e ){
			offsetAngle.set(0,0,0);
		}
		// The whole file is replaced with a document built from the stored values, not only the
		// changed fields.
		File afi = new File( avatarDir.getPath() + "/AvatarFileInfo.xml" );
		Document doc = createDocument();
		// createDocument returns null after printing its error, and then nothing is written.
		if( doc == null ){return;}
		try{
			XMLConverter.writeXML(afi, doc);
		}catch( IOException e ){
			e.printStackTrace();
			JOptionPane.showMessageDialog( this, e.getMessage() );
		}
	}
	/**
	 * avatarRootDirとその下の/avatarディレクトリを設定し、無ければ作成します。<br>
	 * すぐにloadFiles()でユーザーインターフェイスの表示も行います。
	 * @param target アバターのルートディレクトリを指定します。
	 */
	public void open( File target ){
		// The avatar folder is always target/avatar, and export packs only that subfolder.
		avatarRootDir = target;
		avatarDir = new File( target.getPath() + "/avatar" );
		// A missing root or avatar directory is created; a path that exists but is not a directory
		// closes the editor and throws.
		if( !avatarRootDir.exists() ){
			avatarRootDir.mkdir();
		}else{
			if( !avatarRootDir.isDirectory() ){
				// close() runs before the throw so no half-open folder is left in avatarRootDir
				// and avatarDir.
				close();
				throw new RuntimeException( avatarRootDir.getPath() + " must be directory" );
			}
		}
		if( !avatarDir.exists() ){
			avatarDir.mkdir();
		}else{
			if( !avatarDir.isDirectory() ){
				close();
				throw new RuntimeException( avatarDir.getPath() + " must be directory" );
			}
		}
		
		// Loading comes before the tree rebuild; both read the directories set above.
		loadFiles();
		updateFileList();
	}
	/**
	 * CloseAvatar<br>
	 * avatarDirをnullにして閉じた状態にします。
	 *
	 */
	public void close(){
		// Clearing both directories makes export, import and applyAll treat the editor as closed.
		avatarRootDir = null;
		avatarDir = null;
		updateFileList();
		
		// Detaches the scene graph of any model loaded earlier, so it leaves the preview.
		AvatarGraph ag = avatar.getAvatarGraph();
		if( ag != null ){
			ag.getGraph().detach();
		}
	}
	public void actionPerformed( ActionEvent event ){
		// Writes the fields to XML, then rebuilds the tree and reloads, so the UI and the preview
		// show what was saved.
		if( event.getActionCommand().equals( "apply") ){
			applyAll();
			updateFileList();
			loadFiles();
		}else if( event.getActionCommand().equals( "reset") ){
			apc.resetView();
		}else if( event.getActionCommand().equals( "open") ){
			//FileChooserの表示。ディレクトリのみ選択可能。
			jfc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			// The same chooser is reused by open, export and import, so each branch resets the
			// selection mode and multi-selection first.
			jfc.setMultiSelectionEnabled( false );

			if( jfc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ){return;}
			
			// Exceptions from open() for non-directory paths are not caught here.
			open( jfc.getSelectedFile() );
			
			
		}else if( event.getActionCommand().equals("export") ){
			
			if( avatarRootDir == null ){
				JOptionPane.showMessageDialog( this, lt.translate("choose_open_from_file_menu"));
				return;
			}
			
			// Saves the current fields first, so the jar holds an AvatarFileInfo.xml that matches
			// the UI.
			applyAll();
			//FileChooserの表示。ファイルのみ選択可能。複数不可。
			jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
			jfc.setMultiSelectionEnabled( false );

			if( jfc.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ){return;}
			
			// The chosen path is passed to export(), which adjusts the extension.
			String targetName = jfc.getSelectedFile().getAbsolutePath();
			try{
				export( targetName );
			}catch( IOException e ){
				e.printStackTrace();
				JOptionPane.showMessageDialog( this, e.getMessage() );
				return;
			}
			
			

		}else if( event.getActionCommand().equals("import") ){
			if( avatarRootDir == null ){
				JOptionPane.showMessageDialog( this, lt.translate("choose_open_from_file_menu"));
				return;
			}
			File target;
			try{
				// The NullPointerException catch covers both a missing tree and an empty
				// selection, and shows the same prompt for either.
				FileTreeNode ftn = (FileTreeNode)fileList.getSelectionPath().getLastPathComponent();
				target = ftn.getFile();
				// Choosing the root node itself cancels the import without any message.
				if( target.equals(avatarRootDir) ){
					return;
				}
			}catch( java.lang.NullPointerException e ){
				JOptionPane.showMessageDialog( this, lt.translate("choose_target_from_file_list") );
				return;
			}
			
			//FileChooserの表示。ファイルとディレクトリを選択可能。複数可能。
			jfc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			// Several files or folders may be picked and copied into the selected node's file.
			jfc.setMultiSelectionEnabled( true );

			if( jfc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ){return;}
			
			File[] files = jfc.getSelectedFiles();
			// A failed copy is printed and the loop moves on to the next file.
			for( int i=0;i<files.length;i++ ){
				try{
					FileSystemOperater.copyFile( files[i], target );
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			updateFileList();
		}else if( event.getActionCommand().equals("delete") ){
			// Several nodes can be deleted at once. The root and avatar directories are skipped,
			// so the folder layout that open() created stays in place.
			if( fileList == null ){return;}
			
			TreePath[] tm = fileList.getSelectionPaths();
			if( tm == null ){return;}
			
			for (int i = 0; i < tm.length; i++) {
				FileTreeNode ftn = (FileTreeNode)tm[i].getLastPathComponent();
				if( !ftn.getFile().equals(avatarRootDir) && !ftn.getFile().equals(avatarDir) ){
					FileSystemOperater.deleteFile( ftn.getFile(), true );
				}
			}
			updateFileList();
			
		}else if( event.getActionCommand().equals("rename") ){
			File target;
			try{
				FileTreeNode ftn = (FileTreeNode)fileList.getSelectionPath().getLastPathComponent();
				target = ftn.getFile();
				if( ftn.equals(avatarRootDir) ){
					return;
				}
			}catch( java.lang.NullPointerException e ){
				JOptionPane.showMessageDialog( this, lt.translate("choose_target_from_file_list") );
				return;
			}
			// The root and the avatar directory cannot be renamed, because avatarRootDir and
			// avatarDir still point to their paths.
			if( target.equals(avatarRootDir) || target.equals(avatarDir) ){
				return;
			}
			// The current name is the default; cancelling returns null and stops here.
			String newname = JOptionPane.showInputDialog(this, lt.translate("name"), target.getName());
			
			if( newname == null ){
				return;
			}
			
			// The new file stays in the same parent directory, and only its last name part
			// changes.
			target.renameTo( new File( target.getParent() + "/" + newname ) );
			
			updateFileList();
		}else if( event.getActionCommand().equals("create_dir") ){

			File target;
			try{
				FileTreeNode ftn = (FileTreeNode)fileList.getSelectionPath().getLastPathComponent();
				target = ftn.getFile();
				if( ftn.equals(avatarRootDir) ){
					return;
				}
			}catch( java.lang.NullPointerException e ){
				JOptionPane.showMessageDialog( this, lt.translate("choose_target_from_file_list") );
				return;
			}
			// New folders can only be created inside a selected directory other than the root, so
			// they always end up beneath it.
			if( target.equals(avatarRootDir) || !target.isDirectory() ){
				return;
			}
			// The suggested name is "newdir", and cancelling the dialog returns null.
			String newname = JOptionPane.showInputDialog(this, lt.translate("name"), "newdir");
			
			if( newname == null ){
				return;
			}

			File newfile = new File( target.getPath() + "/" + newname );
			newfile.mkdir();
			updateFileList();
		}else if( event.getActionCommand().equals("quit") ){
			// Only hides the window; the frame and its scene are not released here.
			setVisible( false );
		}
	}
	/**
	 * Builds the XML from the stored fields, not from the text fields, so applyAll must copy the
	 * fields first. Returns null if building fails.
	 */
	private Document createDocument(){
		try{
			Document document = XMLConverter.createNewDocument("AvatarFileInfo");
			Element root = document.getDocumentElement();

			// The root element carries the positions and the version; the child element carries
			// the model file and transform values.
			root.setAttribute( "AvatarType", "SimpleVRMLAvatar" );
			root.setAttribute( "NamePlatePosition" , String.valueOf( namePlatePosition ) );
			root.setAttribute( "FootPosition", String.valueOf( footPosition ) );
			root.setAttribute( "HeadPosition", String.valueOf( headPosition ) );
			root.setAttribute( "AvatarVersion", version );
			
			//SimpleVRMLAvatarInfoの設定。
			Element element = document.createElement( "SimpleVRMLAvatarInfo" );
			element.setAttribute( "VisualGraph", mainVrmlFile );
			// Doubles are written with Double.toString, for example scale 1.0 becomes "1.0" and a
			// zero offset becomes "0.0,0.0,0.0", which the comma split in loadAvatarFileInfo reads
			// back.
			element.setAttribute( "Scale", "" + scale );
			element.setAttribute( "PositionOffset", "" + offsetPosition.x + "," + offsetPosition.y + "," + offsetPosition.z );
			element.setAttribute( "AngleOffset", "" + offsetAngle.x + "," + offsetAngle.y + "," + offsetAngle.z );

			root.appendChild( element );
			
			return document;
		}catch( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Turns the chosen path into a .jar name and packs the entries listed directly in avatarDir.
	 */
	private void export( String targetName ) throws IOException{
		
		//末尾が .zipか.version.xmlの場合はそれを削除する
		if( targetName.length() > 4 && targetName.substring( targetName.length()-4, targetName.length() ).equals(".zip") ){
			// "/tmp/a.zip" becomes "/tmp/a". The length check needs at least one character before
			// the suffix.
			targetName = targetName.substring( 0, targetName.length()-4 );
		}else if( targetName.length() > 12 && targetName.substring( targetName.length()-12, targetName.length() ).equals(".version.xml") ){
			// "/tmp/a.version.xml" becomes "/tmp/a".
			targetName = targetName.substring( 0, targetName.length()-12 );
		}
		
		// The ".jar" extension is always added after any suffix is removed.
		File jarfile = new File( targetName + ".jar" );
		
		// Only the top-level entries of avatarDir are passed; files kept elsewhere under
		// avatarRootDir are not included.
		File[] files = avatarDir.listFiles();
		
		FileSystemOperater.compressToJar( jarfile,files );
	}
}
