/*
 * Finds, downloads, caches and loads avatar and map archives for a client, either from a work
 * folder on disk or, in applet mode, only from classpath resources under "/client". A list of
 * avatar-set sources is kept in urlInfoList, read from and saved to URLInfoList.xml. Each
 * downloaded set gets its own subfolder named by a hash of its URL, holding AvatarsList.xml and
 * one jar per avatar. Avatars and maps are loaded by reading an info XML from an archive root URL,
 * creating the class it names by reflection and initializing that object from the same XML. Static
 * lock and block maps, shared by all instances, keep downloads and loads of the same path from
 * overlapping.
 */
package brimetix.clientpanel;

import solvivan.utils.FileSystemOperater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.BrokenFileException;
import brimetix.common.InvalidDatainfoException;
import brimetix.common.InvalidStructureException;
import brimetix.common.InvalidTypeException;
import brimetix.common.MapSourceInfo;
import brimetix.common.NoSuchFileException;
import brimetix.common.UserInterface;
import brimetix.common.XMLConverter;
import brimetix.common.npc.NPCManager;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class AMManager
{
	public static final int NO_ERROR = 0;
	public static final int NO_SUCH_FILE = 1;
	public static final int INVALID_STRUCTURE = 2;
	public static final int INVALID_TYPE = 3;
	public static final int INVALID_DATAINFO = 4;
	public static final int DIFFERENT_VERSION = 5;
	public static final int BROKEN_FILES = 6;
	public static final int ERROR = 7;
	public static final int NO_REMOTE_FILE = 8;
	public static final int CANT_CONNECT = 9;
	
	/**
	 * Path and name of the built-in avatar set entry, added to urlInfoList at index 0 when
	 * missing, and the path of the default avatar.
	 */
	public static final String LOCAL = "local";
	/**
	 * Classpath prefix used by applet mode and by LOCAL_AVATAR sources; "avatars/" or "maps/"
	 * folders are appended to it.
	 */
	public static final String RESOURCE_HEADER = "/client";
	
	private UserInterface userinterface;
	
	/**
	 * Work folder path plus a trailing slash, so a hashed set name can be appended directly; left
	 * null in applet mode.
	 */
	private String avatarsArcDir;
	private String mapsArcDir;
	
	/**
	 * Set only by loadURLInfoList during initialize, and an empty list replaces it when reading
	 * fails, so it is non-null afterwards.
	 */
	private URLInfoList urlInfoList;

	/**
	 * The "doll" avatar in the local set, loaded by getDefaultAvatarGraph.
	 */
	private AvatarSourceInfo defaultAvatarSourceInfo;

	/**
	 * Static raw map from a path string to its lock object, guarded by synchronizing on the map;
	 * an entry is created on first request and never removed, so every caller using the same
	 * string gets the same lock.
	 */
	private static HashMap accesskeys = new HashMap();
	/**
	 * Static set of lock objects whose archive is being downloaded; a present key means blocked,
	 * and the stored value is only a marker.
	 */
	private static HashMap blockedlist = new HashMap();

	/**
	 * Set to true only by the constructor without a work folder; every method that writes to disk
	 * then returns false or throws.
	 */
	private boolean applet = false;

	/**
	 * Stand-alone mode: creates the avatars and maps folders with mkdir, so workDir itself must
	 * already exist, then loads the source list.
	 */
	public AMManager ( File workDir, UserInterface userinterface )
	{
		this.avatarsArcDir = workDir.getPath() + "/avatars/";
		this.mapsArcDir = workDir.getPath() + "/maps/";

		File avatarsArcDirFile = new File( this.avatarsArcDir );
		File mapsArcDirFile = new File( this.mapsArcDir );

		if( !avatarsArcDirFile.exists() ){
			avatarsArcDirFile.mkdir();
		}
		if( !mapsArcDirFile.exists() ){
			mapsArcDirFile.mkdir();
		}

		initialize( userinterface );

		try{
			// setDefaultUseCaches changes the default for URL connections opened later, so
			// archives read afterwards through URLs do not use cached copies by default.
			workDir.toURL().openConnection().setDefaultUseCaches( false );
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Applet mode: no work folder, so the source list is read from the classpath and is never
	 * saved.
	 */
	public AMManager ( UserInterface userinterface )
	{
		this.applet = true;
		initialize( userinterface );
	}

	private void initialize( UserInterface userinterface ){
		this.userinterface = userinterface;

		// Must run before the local entry is added, because it replaces urlInfoList.
		loadURLInfoList();

		//インストールされているアバターセットをURLInfoListに追加する
		URLInfo local = new URLInfo(LOCAL, LOCAL, URLInfo.LOCAL);

		// Puts the local entry first only when the loaded list lacks it, so loading a saved list
		// does not duplicate it.
		if( !urlInfoList.contains(local) ){
			urlInfoList.add(0, local);
		}
	
		defaultAvatarSourceInfo = new AvatarSourceInfo();
		defaultAvatarSourceInfo.setAvatarName("doll");
		defaultAvatarSourceInfo.setPath(AMManager.LOCAL);
		defaultAvatarSourceInfo.setType(AvatarSourceInfo.LOCAL_AVATAR);
	}
	
	public URLInfo[] getURLInfos()
	{
		return this.urlInfoList.toArrayURLInfo();
	}

	/**
	 * Applet mode reads /client/avatars/URLInfoList.xml from the classpath; otherwise it reads the
	 * file in the avatars folder. Any failure, such as a missing file, a parse error or a null
	 * resource URL, is printed and yields an empty list.
	 */
	private void loadURLInfoList()
	{
		try{
			if(this.applet){
				URL url = this.getClass().getResource(RESOURCE_HEADER + "/avatars/URLInfoList.xml");
				this.urlInfoList = ClientXMLConverter.createURLInfoList(XMLConverter.readXML(url));
			}else{
				this.urlInfoList = ClientXMLConverter.createURLInfoList(
					XMLConverter.readXML( new File( this.avatarsArcDir + "/URLInfoList.xml" ) ) );

			}
		}catch(Exception e){
			e.printStackTrace();
			this.urlInfoList = new URLInfoList();
		}
		
	}

	/**
	 * Writes the whole list back. Applet mode writes nothing, and errors are only printed, so the
	 * file can lag behind the list in memory.
	 */
	private void saveURLInfoList(){
		if( this.applet ){
			return;
		}
		try{
			XMLConverter.writeXML( new File( this.avatarsArcDir + "/URLInfoList.xml" ),
				ClientXMLConverter.createDocument( this.urlInfoList ));
		}catch (Exception e){
			System.out.println("AMManager.saveURLInfoList:"+e.toString());
		}
	}

	/**
	 * Downloads listurl + "/AvatarsList.xml" into the hashed set folder, then registers or reuses
	 * the WEB entry for that URL and parses the list. Returns false in applet mode, on a download
	 * failure, or when the list cannot be parsed. With an empty name, the entry takes the list's
	 * own name, or stays "unnamed" if parsing fails.
	 */
	public boolean downloadAvatarsList( String listurl, String name ){
		if( this.applet ){
			return false;
		}

		//ディレクトリを作成
		AvatarSourceInfo asi = new AvatarSourceInfo();
		asi.setPath(listurl);

		//Webからファイルをコピー
		File avatarslistfile = getAvatarsListFile(asi);

		File parentfile = avatarslistfile.getParentFile();
		if( parentfile.exists() ){
			//do nothing
		}else if( parentfile.mkdirs() ){
			//do nothing
		}else{
			throw new RuntimeException("can not mkdirs:"+parentfile.toString());
		}

		try{
			URL avatarslistfileurl = new URL( listurl + "/AvatarsList.xml" );
			try{
				this.userinterface.downloadFile(avatarslistfileurl, avatarslistfile);
			}catch( IOException e ){
				return false;
			}
		}catch( IOException e ){
			return false;
		}

		//URL情報を更新
		URLInfo newURLInfo;

		// Looking up an existing entry for the same URL means a repeated download updates that
		// entry instead of adding a second one.
		newURLInfo = this.urlInfoList.getURLInfo( URLInfo.WEB, listurl );
		if( newURLInfo == null ){
			if( name.length() == 0 ){
				newURLInfo = new URLInfo( listurl , "unnamed" , URLInfo.WEB );
			}else{
				newURLInfo = new URLInfo( listurl , name , URLInfo.WEB );
			}
			this.urlInfoList.add( newURLInfo );
		}
		// Drops the cached list so getAvatarsList re-reads the file just downloaded.
		newURLInfo.avatarsList = null;
		AvatarsList al = getAvatarsList(asi);
		if( al == null ){
			// An unreadable list file is removed, but the entry stays and is saved.
			avatarslistfile.delete();
			saveURLInfoList();
			return false;
		}
		if( name.length() == 0 ){
			newURLInfo.setName( al.getListName() );
		}else{
			newURLInfo.setName( name );
		}
		
		saveURLInfoList();
		return true;
	}
	/**
	 * index refers to the order returned by getURLInfos, where the local entry is at 0 unless it
	 * was removed.
	 */
	public synchronized boolean deleteURLInfo( int index ){
		if( this.applet ){
			return false;
		}

		this.urlInfoList.remove( index );
		saveURLInfoList();
		return true;
	}
	
	/**
	 * Returns null when no URLInfo matches the source or its list cannot be read, which is not
	 * cached. A list that is read is cached on the URLInfo.
	 */
	public synchronized AvatarsList getAvatarsList(AvatarSourceInfo asi)
	{
		URLInfo ui = null;
		// LOCAL_AVATAR sources are looked up under URLInfo.LOCAL, the kind the "local" entry uses;
		// WEB_AVATAR sources are looked up under URLInfo.WEB.
		if ( asi.getType() == AvatarSourceInfo.LOCAL_AVATAR ) {
			ui = urlInfoList.getURLInfo(URLInfo.LOCAL, asi.getPath());
		}else if ( asi.getType() == AvatarSourceInfo.WEB_AVATAR ) {
			ui = urlInfoList.getURLInfo(URLInfo.WEB, asi.getPath());
		}
		
		if (ui == null){
			return null;
		}

		//cacheがあるか確認
		if (ui.avatarsList != null)
			return ui.avatarsList;

		AvatarsList al;
		//無かったら読み込み
		try{
			URL listurl = this.getAvatarsListURL(asi);
			al = ClientXMLConverter.createAvatarsList(XMLConverter.readXML(listurl));
		}catch(Exception e){
			return null;
		}
		//cashに登録
		ui.avatarsList = al;

		//appletはローカルから読み込む場合にはここで存在チェックをしなくても例外をcatchすれば良い
		//また、appletではローカルからの読み込みはない。
		//stand aloneでは、AvatarsList.xmlとアバターの実体とに矛盾があるかもしれないので
		//強制的にzipを読み込みAvatarsListを補正する。
		if( !this.applet && asi.getType() == AvatarSourceInfo.WEB_AVATAR ){
			// Stand-alone web sets are checked against their folder: each "name.jar" that is not
			// listed is added with an empty version. For example, a folder holding cat.jar with a
			// list naming only "dog" gains entry "cat". These additions change the cached list
			// itself.
			File dir = this.getAvatarsListFile(asi).getParentFile();
			if( !dir.exists() ){
				return al;
			}
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++){
				String str = files[i].getName();
				// Requiring a length above 4 skips a file named just ".jar", which would leave an
				// empty avatar name.
				if( str.length() > 4 && ".jar".equals( str.substring(str.length()-4,str.length()) ) ){
					str = str.substring( 0,str.length()-4 );
					if( !al.contains( str ) ){
						AvatarEntry ae = new AvatarEntry( str , "" );
						al.addAvatar( ae );
					}
				}
			}
			return al;
		}else{
			return al;
		}
	}

	//アクセスを管理するオブジェクトを生成、もしくは取得
	private static Object getAccessKey(String arg){
		// Lookup and creation happen under one lock, so two threads asking for the same string get
		// the same object.
		synchronized(accesskeys){
			Object key = accesskeys.get(arg);
			if(key == null){
				key = new Object();
				accesskeys.put(arg, key);
			}
			return key;
		}
	}
	//アクセスブロックの設定／解除
	private void setBlock(Object accesskey,boolean block){
		// When blocking and no marker is present, a marker is added; in every other case the
		// marker for accesskey is removed.
		synchronized(blockedlist){
			if( block && blockedlist.get(accesskey) == null){
				blockedlist.put(accesskey,new Object());
			}else{
				blockedlist.remove(accesskey);
			}
		}
	}
	//指定したオブジェクトがブロック中ならtrueを、ブロック中でないならfalseを返す
	private static boolean isBlocked(Object accesskey){
		synchronized(blockedlist){
			Object key = blockedlist.get(accesskey);
			if(key == null) return false;
			return true;
		}
	}
	
	//アバターセットを自ら保存しておくために使用する。
	private File getAvatarsListFile(AvatarSourceInfo asi)
	{
		if( this.applet ){
			throw new RuntimeException("This method do not support applet mode.");
		}
		// Only web (WEB_AVATAR) avatar sets are stored under the work folder; other types are read as
		// resources.
		if( asi.getType() != AvatarSourceInfo.WEB_AVATAR ){
			throw new RuntimeException("This method support only WEB_AVATAR.");
		}
		// For example, the avatars folder + "c21" (the hash of the set URL) + "/AvatarsList.xml".
		return new File( getAvatarRootArcPath() + getAvatarSetPath(asi) + "/" + "AvatarsList.xml");
	}

	/**
	 * LOCAL_AVATAR lists come from the classpath, and the result is null when the resource is
	 * absent. WEB_AVATAR lists come from the classpath in applet mode and otherwise from the
	 * downloaded file as a file URL. Any other type throws.
	 */
	private URL getAvatarsListURL(AvatarSourceInfo asi)
	{
		if(asi.getType() == AvatarSourceInfo.LOCAL_AVATAR){
			String arg = this.RESOURCE_HEADER + "/avatars/" + getAvatarSetPath(asi) + "/" + "AvatarsList.xml";
			return this.getClass().getResource(arg);
		}else if(asi.getType() == AvatarSourceInfo.WEB_AVATAR){
			if( this.applet ){
				return this.getClass().getResource(this.RESOURCE_HEADER + "/avatars/" + getAvatarSetPath(asi) + "/" + "AvatarsList.xml");
			}
			try{
				return getAvatarsListFile(asi).toURL();
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("This method support only WEB_AVATAR and LOCAL_AVATAR.");
	}

	private File getAvatarArcFile(AvatarSourceInfo asi)
	{
		if( this.applet ){
			throw new RuntimeException("This method do not support applet mode.");
		}
		if( asi.getType() != AvatarSourceInfo.WEB_AVATAR ){
			throw new RuntimeException("This method support only WEB_AVATAR.");
		}
		// One jar per avatar, named after the avatar, inside the hashed set folder.
		return new File( getAvatarRootArcPath() + getAvatarPath(asi) + ".jar");
	}

	/**
	 * Returns an archive root to which file names are appended: a classpath folder for local or
	 * applet sources, which is null when absent, or the root inside the downloaded jar. The jar
	 * URL is built even when the jar does not exist.
	 */
	private URL getAvatarArcURL(AvatarSourceInfo asi)
	{
		if(asi.getType() == AvatarSourceInfo.LOCAL_AVATAR){
			String arg = this.RESOURCE_HEADER + "/avatars/" + getAvatarPath(asi) + "/";
			return this.getClass().getResource(arg);
		}else if(asi.getType() == AvatarSourceInfo.WEB_AVATAR){
			if( this.applet ){
				String arg = this.RESOURCE_HEADER + "/avatars/" + getAvatarPath(asi) + "/";
				return this.getClass().getResource(arg);
			}
			File file = getAvatarArcFile(asi);

			try{
				// The "!/" suffix points at the root inside the jar, so appending
				// "AvatarFileInfo.xml" reads that entry of the archive.
				return new URL("jar:" + file.toURL() + "!/");
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException(e);
			}
		}
		
		throw new RuntimeException("This method do not support MAP_AVATAR.");
	}

	private String getAvatarPath(AvatarSourceInfo asi){
		return getAvatarSetPath(asi) + "/" + asi.getAvatarName();
	}

	/**
	 * Web sets are stored under the hex hash of their URL, while local sets use their path
	 * unchanged as a classpath folder name.
	 */
	private String getAvatarSetPath(AvatarSourceInfo asi){
		if( asi.getType() == AvatarSourceInfo.WEB_AVATAR ){
			return makeHashName( asi.getPath() );
		}else if( asi.getType() == AvatarSourceInfo.LOCAL_AVATAR ){
			return asi.getPath();
		}else{
			throw new RuntimeException("This method support only WEB_AVATAR.");
		}
	}
	
	private String getAvatarRootArcPath(){
		return this.avatarsArcDir;
	}	

	public AvatarGraph getDefaultAvatarGraph() throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		BrokenFileException,
		InvalidDatainfoException
	{
		return getAvatarGraph(this.defaultAvatarSourceInfo);
	}
	
	//アバターのシーングラフを読み込んで返す
	public AvatarGraph getAvatarGraph( AvatarSourceInfo asi, MapInfo mi ) throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		BrokenFileException,
		InvalidDatainfoException
	{
		// Map avatars sit under the map's own archive: map path + "avatars/" + name + "/". This
		// relies on the map path ending in a slash, which loadMapInfo ensures. mi is only used in
		// this branch.
		if( asi.getType() == AvatarSourceInfo.MAP_AVATAR ){
			try{
				URL arcURL = new URL(mi.getMapPath() + "avatars/" + asi.getAvatarName() + "/");
				return AMManager.loadAvatarGraph(arcURL);
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException(e);
			}
		}else{
			return getAvatarGraph(asi);
		}
	}

	//アバターのシーングラフを読み込んで返す
	public AvatarGraph getAvatarGraph( AvatarSourceInfo asi ) throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		BrokenFileException,
		InvalidDatainfoException
	{
		// NONE gives a NullAvatarGraph without any I/O. A missing local resource becomes
		// NoSuchFileException here. A missing downloaded jar still yields a URL, and the failure
		// comes from reading AvatarFileInfo.xml instead.
		if( asi.getType() == AvatarSourceInfo.MAP_AVATAR ){
			throw new RuntimeException("this method do not support MAP_AVATAR.");
		}else if( asi.getType() == AvatarSourceInfo.NONE ){
			return new NullAvatarGraph();
		}else if( asi.getType() == AvatarSourceInfo.LOCAL_AVATAR ){
			URL arcURL = getAvatarArcURL(asi);
			
			if( arcURL == null ){
				throw new NoSuchFileException("local avatar is not found.");
			}
			
			return AMManager.loadAvatarGraph(arcURL);
		}else{
			URL arcURL = getAvatarArcURL(asi); 
			if (arcURL == null){
				throw new NoSuchFileException();
			}
			return AMManager.loadAvatarGraph(arcURL);
		}	
	}
	
	private static Class avatarGraphClass;
	/**
	 * Resolves the named class and requires it to be an AvatarGraph subtype. If no class has that
	 * name, the short name "SimpleVRMLAvatar" maps to the package's class, and any other name
	 * throws InvalidTypeException.
	 */
	private static Class getAvatarClass(String avatartypename) throws InvalidTypeException{
		Class avatartype;
		try {
			avatartype = Class.forName(avatartypename);
			
			// Loads the AvatarGraph class on first use and keeps it in avatarGraphClass for later
			// checks.
			if( !(avatarGraphClass != null ? avatarGraphClass : (avatarGraphClass = classOf("brimetix.clientpanel.AvatarGraph"))).isAssignableFrom(avatartype) ){
				throw new InvalidTypeException("Invalid Avatar Type:" + avatartypename);
			}
		}catch(ClassNotFoundException e){
			if( avatartypename.equals("SimpleVRMLAvatar") ){
				return simpleVRMLAvatarClass != null ? simpleVRMLAvatarClass : (simpleVRMLAvatarClass = classOf("brimetix.clientpanel.SimpleVRMLAvatar"));
			}else{
				throw new InvalidTypeException("Invalid Avatar Type:" + avatartypename);
			}
		}
		return avatartype;

	}

	/**
	 * Takes an archive root, adds a trailing slash if missing (for example "file:/x/cat" becomes
	 * "file:/x/cat/"), then reads AvatarFileInfo.xml and builds the graph. A missing file or I/O
	 * error becomes NoSuchFileException, a parse error becomes BrokenFileException, and a type
	 * that cannot be created or cast becomes InvalidTypeException.
	 */
	public static AvatarGraph loadAvatarGraph( URL avatarroot ) throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		InvalidDatainfoException,
		BrokenFileException,
		NullPointerException
	{
		if( avatarroot == null ){
			throw new NullPointerException();
		}
	
		String t = avatarroot.toString();
		if(t.charAt(t.length()-1) != '/'){
			try{
				avatarroot = new URL(t+"/");
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException("invalid avatarroot");
			}
		}

		AvatarGraph avatargraph;
		AvatarFileInfo afi;

		// The key comes from the normalized URL, so roots with and without a trailing slash share
		// one lock. Loads of the same avatar therefore run one at a time, across all instances.
		Object key = getAccessKey(avatarroot.toString());
		synchronized( key ) // lock
		{

			String fileinfo = avatarroot + "AvatarFileInfo.xml";
			try{
				URL fileinfourl = new URL(fileinfo);
				Element element;
				try
				{
					element = XMLConverter.readXML(fileinfourl);
					afi = ClientXMLConverter.createAvatarFileInfo(element);
				}catch(FileNotFoundException e){
					throw new NoSuchFileException("AvatarFileInfo is not found");
				}catch(IOException e){
					throw new NoSuchFileException("AvatarFileInfo is not found");
				}catch(SAXParseException e){
					throw new BrokenFileException("AvatarFileInfo is brokken");
				}
				
				//avatartypeのくらすをロード
				Class avatartype = getAvatarClass(afi.getAvatarType());
				
				//AvatarGraphを初期化
				avatargraph = (AvatarGraph)avatartype.newInstance();
				avatargraph.setAvatarPath(avatarroot);
				
				//バージョン情報をセット
				avatargraph.setVersion(afi.getAvatarVersion());
				
				//シーングラフをセットアップ
				avatargraph.initialize(element);
	
				//AvatarGraphに各種情報をセット
				avatargraph.setNamePlatePosition(afi.getNamePlatePosition());
				avatargraph.setFootPosition(afi.getFootPosition());

				avatargraph.setHeadPosition(afi.getHeadPosition());
				
				// Comments are appended to the graph's existing list rather than replacing it.
				for(int i = 0;i<afi.getCommentList().size();i++){
					String str = (String)afi.getCommentList().get(i);
					avatargraph.getCommentList().add(str);
				}
			}catch( InstantiationException e ){
				System.out.println(e.toString());
				throw new InvalidTypeException("Invalid Avatar Type");
			}catch( IllegalAccessException e ){
				System.out.println(e.toString());
				throw new InvalidTypeException("Invalid Avatar Type");
			}catch( ClassCastException e ){
				System.out.println(e.toString());
				throw new InvalidTypeException("Invalid Avatar Type");
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				System.out.println(e.toString());
				throw new RuntimeException("Invalid Avatar URL");
			}

		}//synchronized( key )

		return avatargraph;

	}

	/**
	 * Stand-alone mode and web avatars only. Before anything is fetched, a name such as "../../x",
	 * whose jar path resolves outside the avatars folder, is rejected with IOException.
	 */
	public void downloadAvatar( AvatarSourceInfo asi ) throws IOException,MalformedURLException
	{
		if( this.applet ){
			throw new IOException("Can not use this method with applet mode.");
		}
		if( asi.getType() != AvatarSourceInfo.WEB_AVATAR ){
			throw new IOException("Only web avatars can be downloaded.");
		}
		if( !isInsideDir( new File( getAvatarRootArcPath() ), getAvatarArcFile(asi) ) ){
			throw new IOException("Invalid avatar name:" + asi.getAvatarName());
		}

		String keyarg = getAvatarArcFile(asi).toString();
		Object key = getAccessKey(keyarg);
		// If another call is already downloading this jar, entering its lock waits until that
		// download finishes, and this call returns without fetching again.
		if(isBlocked(key)){
			synchronized(key){}
			return;
		}

		synchronized(key){
			setBlock(key,true);
			// The block flag is cleared however this ends, so a later call can retry.
			try{

			String dir = asi.getPath();
			String hash = makeHashName(dir);

			//ファイルをDL
			URL jarurl = new URL( asi.getPath() + "/" + asi.getAvatarName() + ".jar" );
			File avatarJarFile = getAvatarArcFile(asi);

			File parentfile = avatarJarFile.getParentFile();
			if( parentfile.exists() ){
				//do nothing
			}else if( parentfile.mkdirs() ){
				//do nothing
			}else{
				throw new RuntimeException("can not mkdirs:"+parentfile.toString());
			}


			// The download goes to a temporary file first and is then copied over the target, so a
			// failed download leaves any existing jar in place. The temporary file is deleted on
			// failure.
			File tmp = File.createTempFile(avatarJarFile.getName(), "tmp");
			
			try{
				this.userinterface.downloadFile(jarurl,tmp);
			}catch( IOException e ){
				tmp.delete();
				throw e;
			}
			FileSystemOperater.copyFile( tmp , avatarJarFile );
			}finally{
				// Runs on success or failure, so the block flag never stays set after the download
				// ends.
				setBlock(key,false);
			}
		}

		// If the set's list cannot be read, for example because it was never fetched, it is
		// downloaded with an empty name so the entry takes the list's own name.
		AvatarsList avtl = getAvatarsList( asi );
		//AvatarsList.xmlを更新しておく
		if( avtl == null ){
			this.downloadAvatarsList( asi.getPath(), "" );
		}
	}

	/**
	 * Loops while the jar is marked as downloading. Each pass enters the key's lock, which the
	 * downloader holds, so the loop blocks until the download releases it. Works only for
	 * stand-alone web sources, since getAvatarArcFile throws for others.
	 */
	public void waitDownloading( AvatarSourceInfo asi ){
		String keyarg = getAvatarArcFile(asi).toString();
		Object key = getAccessKey(keyarg);

		while(isBlocked(key)){
			synchronized(key){
				System.out.println("Downloading");
			}
		}
	}

	/**
	 * Refuses names containing any punctuation, such as "../cat". Holds the same key as
	 * downloadAvatar, so a delete does not run inside a download of the same jar. Returns true
	 * even when no file existed.
	 */
	public boolean deleteAvatar(AvatarSourceInfo asi){
		if( this.applet ){
			return false;
		}
		if( asi.getType() != AvatarSourceInfo.WEB_AVATAR ){
			return false;
		}
		if( !isValidName( asi.getAvatarName() ) ){
			return false;
		}

		String keyarg = getAvatarArcFile(asi).toString();
		Object key = getAccessKey(keyarg);

		synchronized(key){
			File fin = null;
			File zipedfile = null;

			File avatarZipFile = getAvatarArcFile(asi);

			if( avatarZipFile.exists() ){
				avatarZipFile.delete();
			}

		}
		return true;
	}

	/**
	 * Null when the set's list cannot be read or does not name the avatar; entries added from the
	 * jar scan have an empty version.
	 */
	public String getAvatarAvailVersion( AvatarSourceInfo asi ){
		AvatarsList al = this.getAvatarsList(asi);
		if( al == null ){
			return null;
		}
		AvatarEntry ae = al.getAvatar( asi.getAvatarName() );
		if( ae == null ){
			return null;
		}
		return ae.getVersion();
	}



	private File getMapArcFile(MapSourceInfo msi)
	{
		if( this.applet ){
			throw new RuntimeException("This method do not support applet mode.");
		}
		// For example, the maps folder + "c21" (the hash of the map URL) + "/" + map name +
		// ".jar".
		return new File( getMapRootArcPath() + getMapPath(msi) + ".jar" );
	}

	/**
	 * Unlike local avatars, applet maps are also found under the hashed set folder name, for
	 * example /client/maps/<hash>/<name>/.
	 */
	private URL getMapArcURL(MapSourceInfo msi){
		if( this.applet ){
			String arg = RESOURCE_HEADER + "/maps/" + getMapPath(msi) + "/";
			return this.getClass().getResource( arg );
		}else{
			File file = getMapArcFile(msi);
			try{
				return new URL("jar:" + file.toURL() + "!/");
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException(e);
			}
		}
	}
	private String getMapPath(MapSourceInfo msi){
		return getMapSetPath(msi) + "/" + msi.getMapName();
	}

	private String getMapSetPath(MapSourceInfo msi){
		return makeHashName( msi.getPath() );
	}

	private String getMapRootArcPath(){
		return this.mapsArcDir;
	}
	
	/**
	 * In stand-alone mode the URL is never null, so a missing jar surfaces from loadMapInfo
	 * instead.
	 */
	public synchronized MapInfo getMapInfo(MapSourceInfo msi) throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		BrokenFileException,
		InvalidDatainfoException
	{
		URL arcURL = getMapArcURL(msi); 
		if (arcURL == null){
			throw new NoSuchFileException();
		}
		return AMManager.loadMapInfo(arcURL);
	}
	
	private static Class mapInfoClass;
	private static Class simpleVRMLAvatarClass;
	private static Class simpleVRMLMapClass;
	/**
	 * Same resolution as for avatars, with the short name "SimpleVRMLMap" as the only accepted
	 * alias and MapInfo as the required supertype.
	 */
	private static Class getMapClass(String maptypename) throws InvalidTypeException{

		Class maptype;
		try{
			maptype = Class.forName(maptypename);

			if( !(!(mapInfoClass == null) ? mapInfoClass : (mapInfoClass = classOf("brimetix.clientpanel.MapInfo"))).isAssignableFrom(maptype) ){
				throw new InvalidTypeException("Invalid Map Type" + maptypename);
			}
			
		}catch(ClassNotFoundException e){
			if( maptypename.equals("SimpleVRMLMap") ){
				return simpleVRMLMapClass != null ? simpleVRMLMapClass : (simpleVRMLMapClass = classOf("brimetix.clientpanel.SimpleVRMLMap"));
			}else{
				throw new InvalidTypeException("Invalid Map Type:" + maptypename);
			}
		}
		return maptype;
	}

	/**
	 * Normalizes the trailing slash, reads MapFileInfo.xml, creates the named map type, then adds
	 * version, comments, background music and NPCs before calling initialize with the parsed
	 * element. Unlike avatars, there is no per-root lock, and any failure to read or convert the
	 * info file becomes BrokenFileException.
	 */
	public static MapInfo loadMapInfo( URL maproot ) throws
		NoSuchFileException,
		InvalidStructureException,
		InvalidTypeException,
		InvalidDatainfoException,
		BrokenFileException
	{

		URL fileinfourl;
		Element element;
		MapFileInfo mfi;
		MapInfo mapinfo;

		String t = maproot.toString();
		if(t.charAt(t.length()-1) != '/'){
			try{
				maproot = new URL(t+"/");
			}catch( MalformedURLException e ){
				//this.toURL() が MalformedURLExceptionを投げるのは起きてはいけない
				throw new RuntimeException("invalid maproot");
			}
		}

		String fileinfo = maproot + "MapFileInfo.xml";

		try{
			fileinfourl = new URL(fileinfo);
		}catch(MalformedURLException e){
			//URL形式のファイルから読み込まない限り起こるはずがない。
			//つまり、UnsupportedOperationExceptionが発生して然るべきだが。
			throw new RuntimeException();
		}
		try{
			try{
				element = XMLConverter.readXML(fileinfourl);
				mfi = ClientXMLConverter.createMapFileInfo(element);
			}catch( Exception e ){
				//変換時に例外を返すので一括して同じ例外で処理する。
				throw new BrokenFileException( e.getMessage() );
			}

			//maptypeのくらすをロード
			Class maptype = getMapClass(mfi.getMapType());

			//MapInfoを初期化
			mapinfo = (MapInfo)maptype.newInstance();
			mapinfo.setMapPath(maproot);
			
			//バージョン情報をセット
			mapinfo.setVersion(mfi.getMapVersion());

			for(int i = 0;i<mfi.getCommentList().size();i++){
				String str = (String)mfi.getCommentList().get(i);
				mapinfo.getCommentList().add(str);
			}

			// Each track is resolved relative to the map root and decoded as a MIDI sequence. A
			// track that cannot be opened or decoded is skipped, so the map's music list can be
			// shorter than the file's.
			for(int i = 0;i<mfi.getBGMList().size();i++){
				BGMInfo bgminfo = (BGMInfo)mfi.getBGMList().get(i);
				String bgmfile = maproot + bgminfo.getBGMFileName();
				URL bgmfileurl;
				try{
					bgmfileurl = new URL(bgmfile);

					InputStream bgmin = bgmfileurl.openStream();
					Sequence sequence;
					try{
						sequence = MidiSystem.getSequence( bgmin );
					}finally{
						bgmin.close();
					}
					bgminfo.setBGMData(sequence);
					mapinfo.getBGMList().add(bgminfo);
				}catch(IOException e){
					//音楽ファイルが読み込めないだけであり無視
					e.printStackTrace();
				}catch(InvalidMidiDataException e){
					//無視
					e.printStackTrace();
				}
			}

			// Set before initialize, which receives the element last.
			mapinfo.setNonPersonCharacterNPCs(NPCManager.getNonPersonCharacterNPCs(mfi.getNpcCharacterInfos()));

			//シーングラフをセットアップ
			mapinfo.initialize(element);

		}catch( InstantiationException e ){
			throw new InvalidTypeException("Invalid Map Type");
		}catch( IllegalAccessException e ){
			throw new InvalidTypeException("Invalid Map Type");
		}catch( ClassCastException e ){
			throw new InvalidTypeException("Invalid Map Type");
		}
		
		return mapinfo;
	}

	/**
	 * Same steps as downloadAvatar (folder check, temporary file, then copy), but without a lock
	 * or block flag, so concurrent downloads of one map are not coordinated.
	 */
	public void downloadMap( MapSourceInfo msi ) throws IOException,MalformedURLException
	{
		if( this.applet ){
			throw new IOException("Can not use this method with applet mode.");
		}

		File mapfile = getMapArcFile(msi);
		if( !isInsideDir( new File( getMapRootArcPath() ), mapfile ) ){
			throw new IOException("Invalid map name:" + msi.getMapName());
		}

		File parentfile = mapfile.getParentFile();
		if( parentfile.exists() ){
			//do nothing
		}else if( parentfile.mkdirs() ){
			//do nothing
		}else{
			throw new RuntimeException("can not mkdirs:"+parentfile.toString());
		}

		//ファイルをDL
		URL jarurl = new URL( msi.getPath() + "/" + msi.getMapName() + ".jar" );
		
		File tmpfile = File.createTempFile(mapfile.getName(), "tmp");

		try{
			this.userinterface.downloadFile(jarurl,tmpfile);
		}catch( IOException e ){
			tmpfile.delete();
			throw e;
		}

		FileSystemOperater.copyFile( tmpfile,mapfile );
	}

	/**
	 * Requires a map name with no punctuation; returns true even when no jar existed.
	 */
	public boolean deleteMap(MapSourceInfo msi){
		if( this.applet ){
			return false;
		}
		if( !isValidName( msi.getMapName() ) ){
			return false;
		}

		File mapJarFile = getMapArcFile(msi);

		if( mapJarFile.exists() ){
			mapJarFile.delete();
		}

		return true;
	}

	/**
	 * Hex of String.hashCode after removing one trailing slash, so "ab" and "ab/" both hash 3105
	 * to "c21". Negative hashes give eight hex digits, because toHexString treats the value as
	 * unsigned.
	 */
	public static String makeHashName(String arg){
		if( arg.length() == 0 ){
			return Integer.toHexString( arg.hashCode() );
		}
		String h;
		if(arg.substring(arg.length()-1).equals("/")){
			h = arg.substring(0,arg.length()-1);
		}else{
			h = arg;
		}
		return Integer.toHexString( h.hashCode() );
	}	

	/**
	 * Compares canonical paths, with the base path ending in a separator, so "/w/maps2/x" is not
	 * counted as inside "/w/maps". Canonicalizing can throw IOException.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException{
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Rejects empty names and any name with an ASCII punctuation character, including '.', '/',
	 * '-' and '_'. For example, "cat2" passes and "cat_2" fails.
	 */
	private static boolean isValidName(String arg){
		if(arg.length() == 0){
			return false;
		}

		return !arg.matches(".*[\\p{Punct}].*");
	}

	/**
	 * Turns ClassNotFoundException into an Error, so the lazy class lookups above need not declare
	 * it.
	 */
	static Class classOf(String className) {
			try {
					return Class.forName(className);
			} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
			}
	}
}
