/*
 * Converts server XML elements into configuration objects, and turns login positions back into
 * XML. Each static create method first checks the element's tag name and throws
 * InvalidStructureException on a mismatch. It then reads attributes and hands nested elements to
 * the matching create method: ServerConfigurationInfo reads AreaInfo, and MapInfoForServer reads
 * LoginPositionInfo (which reads NamedPosition), MapSourceInfo and NPCCharacterInfos. The two
 * createDocument overloads do the reverse. Angles are kept in radians but written as degrees,
 * which createNamedPosition converts back. No state is shared between calls.
 */
package brimetix.server;

import javax.vecmath.Vector3d;

import brimetix.common.CharacterInfo;
import brimetix.common.InvalidStructureException;
import brimetix.common.MapSourceInfo;
import brimetix.common.XMLConverter;
import brimetix.common.npc.NPCCharacterInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * サーバ用のXMLを読み込んでアプリ内部で使うクラスに変換するコンバータ。
 *
 */
public class ServerXMLConverter extends XMLConverter{

    /**
     * L3DCAuthenticatorを生成する。
     * @param element
     * @return L3DCAuthenticatorオブジェクト
     */
    public static L3DCAuthenticator createL3DCAuAuthenticator(Element element) throws InvalidStructureException{
        // The object is built before the tag check, but it is only returned when the tag matches.
        L3DCAuthenticator auth = new L3DCAuthenticator();
        if(!element.getTagName().equals("L3DCAuthenticator")){
            throw new InvalidStructureException("this is not L3DCAuthenticator");
        }
        // getElementsByTagName searches every depth below this element, so nested AuthInfo
        // elements are collected too. The first invalid entry stops the whole parse.
        NodeList nl = element.getElementsByTagName("AuthInfo");
        for(int i=0;i<nl.getLength();++i){
            AuthInfo ai = createAuthInfo((Element)nl.item(i));
            auth.addAuthInfo(ai);
        }
        return auth;
    }
    
    /**
     * AuthInfoを生成する。
     * @param element
     * @return AuthInfoオブジェクト
     */
    public static AuthInfo createAuthInfo(Element element) throws InvalidStructureException{
        // Flags are combined by addition, starting from zero. A word must match exactly, so "
        // HASKICK" with a leading space is ignored.
        int mode = 0;
        if(!element.getTagName().equals("AuthInfo")){
            throw new InvalidStructureException("this is not AuthInfo");
        }
        // A missing attribute comes back from DOM as "", so this one length check rejects both an
        // absent ID and an empty one.
        String id = element.getAttribute("ID");
        if(id.length()==0){
            throw new InvalidStructureException("ID is not found.");
        }
        String pw = element.getAttribute("Password");
        if(pw.length()==0){
            throw new InvalidStructureException("Password is not found.");
        }
        String arg = element.getAttribute("Mode");
        // Flags are comma-separated, e.g. "NPC,HASKICK" gives NPC+HASKICK. Unknown words are
        // ignored, and an empty Mode gives 0.
        String[] modes = arg.split("[,]");
        for(int i=0;i<modes.length;++i){
            if(modes[i].equals("NPC")){
                mode+=CharacterInfo.NPC;
            }else if(modes[i].equals("NONAMEPLATE")){
                mode+=CharacterInfo.NONAMEPLATE;
            }else if(modes[i].equals("NONTARGETABLE")){
                mode+=CharacterInfo.NONTARGETABLE;
            }else if(modes[i].equals("NONKICKABLE")){
                mode+=CharacterInfo.NONKICKABLE;
            }else if(modes[i].equals("HASKICK")){
                mode+=CharacterInfo.HASKICK;
            }else if(modes[i].equals("COLLIDABLE")){
                mode+=CharacterInfo.COLLIDABLE;
            }
        }
        
        return new AuthInfo(id, pw, mode);
    }
    
    /**
     * ServerConfigurationInfoを生成する。
     * @param element
     * @return ServerConfigurationInfoオブジェクト
     */
    public static ServerConfigurationInfo createServerConfigurationInfo(Element element) throws InvalidStructureException{
        ServerConfigurationInfo sci = new ServerConfigurationInfo();
        if(!element.getTagName().equals("ServerConfigurationInfo")){
            throw new InvalidStructureException("this is not ServerConfigurationInfo");
        }
        // getElementsByTagName also returns nested matches, so the parent test below keeps only
        // direct children of this element.
        NodeList nl = element.getElementsByTagName("AreaInfo");
        for(int i=0;i<nl.getLength();++i){
            if(nl.item(i).getParentNode()==element){
                AreaInfo ai;
                // A malformed area is printed and skipped, and the rest still load. The
                // default-area check below can still fail if the default area was the one skipped.
                try{
                    ai = createAreaInfo((Element)nl.item(i));
                }catch(InvalidStructureException e){
                    e.printStackTrace();
                    continue;
                }
                sci.addAreaInfo(ai);
            }
        }
        // Each direct LoginMessage child adds its value attribute, in document order. A child
        // without value adds "".
        nl = element.getElementsByTagName("LoginMessage");
        for(int i=0;i<nl.getLength();++i){
            if(nl.item(i).getParentNode()==element){
                String arg = ((Element)nl.item(i)).getAttribute("value");
                sci.getLoginMessageList().add(arg);
            }
        }
        // Takes the first DefaultAreaName at any depth. It must name one of the areas read above.
        nl = element.getElementsByTagName("DefaultAreaName");
        if(nl.getLength()==0){
            throw new InvalidStructureException("DefaultAreaName is not found");
        }
        String arg = ((Element)nl.item(0)).getAttribute("AreaName");
        // A NullPointerException from the setter is rethrown as InvalidStructureException carrying
        // the same message.
        try{
            sci.setDefaultAreaName(arg);
        }catch(NullPointerException e){
            throw new InvalidStructureException(e.getMessage());
        }
        
        // An absent or empty MaxClients leaves the setter uncalled, so the object keeps its own
        // value. Text such as "abc" fails the whole config.
        arg = element.getAttribute("MaxClients");
        try{
            if(!arg.equals("")){
                int maxclients = 50;
                maxclients = Integer.parseInt(arg);
                sci.setMaxClients(maxclients);
            }
        }catch(NumberFormatException e){
            throw new InvalidStructureException("MaxClient is invalid");
        }
        // Port follows the MaxClients rule: empty means untouched, and non-numeric text throws.
        arg = element.getAttribute("Port");
        try{
            if(!arg.equals("")){
                int port = 8100;
                port = Integer.parseInt(arg);
               sci.setPort(port);
            }
        }catch(NumberFormatException e){
            throw new InvalidStructureException("Port is invalid");
        }
        return sci;
    }
    
    /**
     * AreaInfoを生成する。
     * @param element
     * @return AreaInfoオブジェクト
     */
    public static AreaInfo createAreaInfo(Element element) throws InvalidStructureException{
        if(!element.getTagName().equals("AreaInfo")){
            throw new InvalidStructureException("this is not AreaInfo");
        }
        // AreaName is required, because AreaInfo is constructed from it.
        String str = element.getAttribute("AreaName");
        if(str.length()==0){
            throw new InvalidStructureException("AreaName is not found");
        }
        AreaInfo areainfo = new AreaInfo(str);
        // Messages at any depth inside this area are added in document order. A missing value adds
        // "".
        NodeList nl = element.getElementsByTagName("AreaMessage");
        for(int i=0;i<nl.getLength();++i){
            str = ((Element)nl.item(i)).getAttribute("value");
            areainfo.getAreaMessageList().add(str);
        }
        return areainfo;
    }
    
    /**
     * LoginPositionInfoを元にDocumentを生成する。
     * @param lpi
     * @return Documentオブジェクト
     */
    public static Document createDocument(LoginPositionInfo lpi){
        // Each NamedPosition is built as its own Document and deep-copied in with importNode. DOM
        // does not allow appending a node that belongs to another document.
        Document document = createNewDocument("LoginPositionInfo");
        Element root = document.getDocumentElement();
        NamedPosition[] nps = lpi.getNamedPositions();
        for(int i=0;i<nps.length;i++){
            Document tg = createDocument(nps[i]);
            Node node = document.importNode(tg.getDocumentElement(), true);
            root.appendChild(node);
        }
        return document;
    }
    
    /**
     * LoginPositionInfoを生成する。
     * @param element
     * @return LoginPositionInfoオブジェクト
     */
    public static LoginPositionInfo createLoginPositionInfo(Element element) throws InvalidStructureException{
        LoginPositionInfo lpi = new LoginPositionInfo();
        if(!element.getTagName().equals("LoginPositionInfo")){
            throw new InvalidStructureException("this is not LoginPositionInfo");
        }
        // Positions at any depth are read, and the first invalid one aborts the parse.
        NodeList nl = element.getElementsByTagName("NamedPosition");
        for(int i=0;i<nl.getLength();++i){
            NamedPosition np = createNamedPosition((Element)nl.item(i));
            lpi.addNamedPosition(np);
        }
        return lpi;
    }
    
    /**
     * NamedPositionを元にDocumentを生成する。
     * @param npp
     * @return Documentオブジェクト
     */
    public static Document createDocument(NamedPosition npp){
        Document document = createNewDocument("NamedPosition");
        Element root = document.getDocumentElement();
        root.setAttribute("Name", npp.getName());
        double[] v = npp.getPosition();
        // Written as "x,y,z" using Java's double text, e.g. (1, 2.5, 0) becomes "1.0,2.5,0.0".
        root.setAttribute("Position", ""+v[0]+","+v[1]+","+v[2]);
        v = npp.getAngle();
        // Stored in radians, written in degrees as createNamedPosition reads them.
        for(int i=0;i<v.length;i++) v[i] = Math.toDegrees(v[i]);
        root.setAttribute("Angle", ""+v[0]+","+v[1]+","+v[2]);
        // InterlockedWith is written whatever its value, so an empty link is written as an empty
        // attribute.
        root.setAttribute("InterlockedWith", npp.getInterlockedWith());
        return document;
    }
    
    /**
     * NamedPositionを生成する。
     * @param element
     * @return NamedPositionオブジェクト
     */
    public static NamedPosition createNamedPosition(Element element) throws InvalidStructureException{
        NamedPosition np = new NamedPosition();
        if(!element.getTagName().equals("NamedPosition")){
            throw new InvalidStructureException("this is not NamedPosition");
        }
        String arg = element.getAttribute("Name");
        if(arg.length()>0){
            np.setName(arg);
        }else{
            throw new InvalidStructureException("Name is not found");
        }
        
        // The "not found" exception thrown inside this try is caught by the catch below. So every
        // Position failure reaches the caller as "Position is invalid": absent, fewer than three
        // parts, or non-numeric. Parts after the third are ignored, e.g. "1,2,3,4" gives (1,2,3).
        try{
            arg = element.getAttribute("Position");
            if(arg.length()==0){
                throw new InvalidStructureException("Position is not found");
            }
            String[] dd = arg.split("[,]");
            double x = Double.valueOf(dd[0]);
            double y = Double.valueOf(dd[1]);
            double z = Double.valueOf(dd[2]);
            Vector3d vec = new Vector3d(x,y,z);
            np.setPosition(vec);
        }catch(Exception e){
            throw new InvalidStructureException("Position is invalid");
        }
        // Same rules as Position. Each part is in degrees, e.g. "90,0,0" is stored as (≈1.5708, 0,
        // 0).
        try{
            arg = element.getAttribute("Angle");
            if(arg.length()==0){
                throw new InvalidStructureException("Angle is not found");
            }
            String[] dd = arg.split("[,]");
            double x = Math.toRadians(Double.valueOf(dd[0]));
            double y = Math.toRadians(Double.valueOf(dd[1]));
            double z = Math.toRadians(Double.valueOf(dd[2]));
            Vector3d vec = new Vector3d(x,y,z);
            np.setAngle(vec);
        }catch(Exception e){
            throw new InvalidStructureException("Angle is invalid");
        }
        // Optional. When absent it is set to "".
        arg = element.getAttribute("InterlockedWith");
        np.setInterlockedWith(arg);
        return np;
    }

    /**
     * MapInfoForServerオブジェクトを生成する。
     * @param element
     * @return MapInfoForServerオブジェクト
     * @throws InvalidStructureException
     */
    public static MapInfoForServer createMapInfoForServer(Element element) throws InvalidStructureException{
        if(!element.getTagName().equals("MapInfoForServer")){
            throw new InvalidStructureException("this is not MapInfoForServer");
        }
        // Null means "not seen yet". The checks after parsing turn a null into the not-found
        // error.
        LoginPositionInfo lpi = null;
        MapSourceInfo msi = null;
        NPCCharacterInfo[] npccis = null;
        
        // Only the first direct child of each kind is used, and later ones are ignored.
        NodeList nl = element.getElementsByTagName("LoginPositionInfo");
        for(int i=0;i<nl.getLength();++i){
            if(nl.item(i).getParentNode()==element){
                Element el = (Element)nl.item(i);
                lpi = createLoginPositionInfo(el);
                break;
            }
        }
        
        nl = element.getElementsByTagName("MapSourceInfo");
        for(int i=0;i<nl.getLength();++i){
            if(nl.item(i).getParentNode()==element){
                Element el = (Element)nl.item(i);
                msi = createMapSourceInfo(el);
                break;
            }
        }
        
        // The NPC list is optional. When it is absent, the setter is never called.
        nl = element.getElementsByTagName("NPCCharacterInfos");
        for(int i=0;i<nl.getLength();++i){
            if(nl.item(i).getParentNode()==element){
                Element el = (Element)nl.item(i);
                npccis = createNPCCharacterInfos(el);
                break;
            }
        }
        
        // 生成開始
        MapInfoForServer mifs = new MapInfoForServer();
        // The required checks run only after all three parses. An invalid child therefore throws
        // its own error before a missing sibling is reported.
        if(lpi!=null){
            mifs.setLoginPositionInfo(lpi);
        }else{
            throw new InvalidStructureException("LoginPositionInfo is not found.");
        }
        if(msi!=null){
            mifs.setMapSourceInfo(msi);
        }else{
            throw new InvalidStructureException("MapSourceInfo is not found.");
        }
        if(npccis!=null){
            mifs.setNpcCharacterInfos(npccis);
        }
        
        return mifs;
    }
}
