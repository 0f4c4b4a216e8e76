/*
 * Converts the program's data objects to and from DOM XML and reads and writes XML files. Each
 * createDocument overload builds a new document whose root element is named after the object type
 * and holds its fields as attributes. The create* methods go the other way: they check the root
 * tag name and throw InvalidStructureException when it or a required attribute is wrong. readXML
 * parses a URL or file with external entities and external DTD loading switched off and returns
 * the root element, which callers pass to a create* method; writeXML writes a document to a file.
 */
package brimetix.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.vecmath.Vector3d;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import brimetix.common.npc.NPCCharacterInfo;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class XMLConverter {

	public XMLConverter() {
	}

	public static Document createDocument(VersionInfo vi) {
		// Writes a single Version attribute on a VersionInfo root, which createVersionInfo reads
		// back.
		Document document = createNewDocument("VersionInfo");
		Element root = document.getDocumentElement();
		root.setAttribute("Version",vi.getVersion());
		return document;
	}

	public static Document createDocument(MapSourceInfo msi) {
		// createMapSourceInfo reads these attributes back and requires MapName and Path to be
		// non-empty.
		Document document = createNewDocument("MapSourceInfo");
		Element root = document.getDocumentElement();
		root.setAttribute("MapName",msi.getMapName());
		root.setAttribute("Path",msi.getPath());
		root.setAttribute("Version",msi.getVersion());
		return document;
	}

	public static Document createNewDocument(String qualifiedName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			// An empty namespace and a null doctype give a bare root element with the given name;
			// any setup failure becomes an unchecked RuntimeException.
			return domImpl.createDocument("",qualifiedName,null);
		} catch (final Exception e) {
			throw new RuntimeException("createNewDocument:"+e.toString());
		}
	}

	public static CharacterInfo createCharacterInfo(Element element)
		throws InvalidStructureException{
		CharacterInfo ci = new CharacterInfo();
		if (!element.getTagName().equals("CharacterInfo"))
			throw new InvalidStructureException("this is not CharacterInfo");
		// DOM getAttribute returns an empty string for a missing attribute, so a missing or
		// non-numeric ID fails parseInt, is ignored, and leaves the default ID.
		String arg = element.getAttribute("ID");
		try {
			ci.setID(Integer.parseInt(arg));
		} catch (final NumberFormatException e) { ; }
		arg = element.getAttribute("CharacterName");
		// CharacterName is the only attribute whose absence rejects the whole character.
		if (arg.length() == 0)
			throw new InvalidStructureException("attribute CharacterName is not found.");
		ci.setCharacterName(arg);
		//Type
		arg = element.getAttribute("Type");
		ci.setType(arg);
		//AvatarSourceInfo
		NodeList nl = element.getElementsByTagName("AvatarSourceInfo");
		// Only the first AvatarSourceInfo element found anywhere below this one is used; if it is
		// missing or malformed, the character gets an avatar source of type NONE instead of
		// failing.
		if (nl.getLength()>0) {
			try {
				ci.setAvatarSourceInfo(XMLConverter.createAvatarSourceInfo
						   ((Element)nl.item(0)));
			} catch (final InvalidStructureException e) {
				AvatarSourceInfo asi = new AvatarSourceInfo();
				asi.setType(AvatarSourceInfo.NONE);
				ci.setAvatarSourceInfo(asi);
			}
		}
		else {
			AvatarSourceInfo asi = new AvatarSourceInfo();
			asi.setType(AvatarSourceInfo.NONE);
			ci.setAvatarSourceInfo(asi);
		}
		// Mode
		arg = element.getAttribute("Mode");
		// Mode is a comma-separated list of flag names, each enabling one bit. For example,
		// "NPC,HASKICK" enables NPC and HASKICK. Unknown names are ignored.
		if (arg.length() > 0) {
			String[] ss = arg.split("[,]");
			for (int i=0;i<ss.length;i++) {
				if (ss[i].equals("NPC")) ci.enableMode(CharacterInfo.NPC);
				else if (ss[i].equals("NONAMEPLATE")) ci.enableMode(CharacterInfo.NONAMEPLATE);
				else if (ss[i].equals("NONTARGETABLE")) ci.enableMode(CharacterInfo.NONTARGETABLE);
				else if (ss[i].equals("NONKICKABLE")) ci.enableMode(CharacterInfo.NONKICKABLE);
				else if (ss[i].equals("HASKICK")) ci.enableMode(CharacterInfo.HASKICK);
				else if (ss[i].equals("COLLIDABLE")) ci.enableMode(CharacterInfo.COLLIDABLE);
				else if (ss[i].equals("TRANSPORTER")) ci.enableMode(CharacterInfo.TRANSPORTER);
			}
		}
		try {
			// Position
			arg = element.getAttribute("Position");
			// Position is three comma-separated numbers, e.g. "1.5,0,-2" gives (1.5, 0, -2); a
			// missing attribute, fewer than three parts or bad numbers are ignored, and no
			// position is set.
			String[] dd = arg.split("[,]");
			double x = Double.valueOf(dd[0]).doubleValue();
			double y = Double.valueOf(dd[1]).doubleValue();
			double z = Double.valueOf(dd[2]).doubleValue();
			Vector3d vec = new Vector3d(x,y,z);
			ci.setPosition(vec);
		} catch(final Exception e){}
		try {
			// Angle
			arg = element.getAttribute("Angle");
			String[] dd = arg.split("[,]");
			// Angle is given in degrees and stored in radians, e.g. "90,0,180" becomes about
			// (1.571, 0, 3.142); parse failures are ignored as with Position.
			double x = Math.toRadians(Double.valueOf(dd[0]).doubleValue());
			double y = Math.toRadians(Double.valueOf(dd[1]).doubleValue());
			double z = Math.toRadians(Double.valueOf(dd[2]).doubleValue());
			
			Vector3d vec = new Vector3d(x,y,z);
			ci.setAngle(vec);
		} catch(final Exception e){}
		return ci;
	}

	public static Document createDocument(ServerLinkInfo sli) {
		Document document = createNewDocument("ServerLinkInfo");
		Element root = document.getDocumentElement();
		root.setAttribute("HostName",sli.getHostName());
		// The port is written as decimal text, which createServerLinkInfo parses back.
		root.setAttribute("Port",String.valueOf(sli.getPort()));
		root.setAttribute("AreaName",sli.getAreaName());
		root.setAttribute("LoginPositionName",sli.getLoginPositionName());
		return document;
	}

	public static Document createDocument(NPCCharacterInfo[] cis) {
		Document document = createNewDocument("NPCCharacterInfos");
		Element root = document.getDocumentElement();
		for (int i = 0;i<cis.length;i++) {
			// Each NPC's stored element belongs to another document, and DOM refuses to append a
			// node from a different document, so importNode makes a deep copy owned by this
			// document first.
			Element el = (Element)document.importNode(cis[i].getXMLElement(),true);
			root.appendChild(el);
		}
		return document;
	}

	public static ServerLinkInfo createServerLinkInfo(Element element)
		throws InvalidStructureException {
		try {
			ServerLinkInfo sli = new ServerLinkInfo();
			// A null element throws NullPointerException here, which the catch below turns into
			// InvalidStructureException.
			if (!element.getTagName().equals("ServerLinkInfo"))
				throw new InvalidStructureException("this is not ServerLinkInfo.");
			//HostName
			String arg = element.getAttribute("HostName");
			sli.setHostName(arg);
			// Port 
			arg = element.getAttribute("Port");
			// A missing or non-numeric Port keeps the default port; the string attributes are
			// copied even when empty.
			try {
				sli.setPort(Integer.valueOf(arg).intValue());
			} catch (final NumberFormatException e) {};
			// AreaName
			arg = element.getAttribute("AreaName");
			sli.setAreaName(arg);
			//LoginPositionName
			arg = element.getAttribute("LoginPositionName");
			sli.setLoginPositionName(arg);
			return sli;
		} catch (final NullPointerException e) {
			throw new InvalidStructureException();
		}
	}

	/**
	 * Types other than WEB_AVATAR, MAP_AVATAR and LOCAL_AVATAR write NONE.
	 * createAvatarSourceInfo maps the names back to these types.
	 */
	public static Document createDocument(AvatarSourceInfo asi) {
		Document document = createNewDocument("AvatarSourceInfo");
		Element root = document.getDocumentElement();
		if (asi.getType() == AvatarSourceInfo.LOCAL_AVATAR)
			root.setAttribute("Type","LOCAL_AVATAR");
		else if (asi.getType() == AvatarSourceInfo.WEB_AVATAR)
			root.setAttribute("Type","WEB_AVATAR");
		else if (asi.getType() == AvatarSourceInfo.MAP_AVATAR)
			root.setAttribute("Type","MAP_AVATAR");
		else root.setAttribute("Type","NONE");
		root.setAttribute("AvatarName",asi.getAvatarName());
		root.setAttribute("Path",asi.getPath());
		root.setAttribute("Version",asi.getVersion());
		return document;
	}

	public static AvatarSourceInfo createAvatarSourceInfo
		(Element element)
		throws InvalidStructureException {
		try {
			AvatarSourceInfo asi = new AvatarSourceInfo();
			if (!element.getTagName().equals("AvatarSourceInfo")) {
				throw new InvalidStructureException("this is not AvatarSourceInfo");
			}
			String arg = element.getAttribute("Type");
			// Path is read before the type is checked, so even a NONE source keeps its path.
			asi.setPath(element.getAttribute("Path"));
			if (arg.equals("WEB_AVATAR"))
				asi.setType(AvatarSourceInfo.WEB_AVATAR);
			else if (arg.equals("LOCAL_AVATAR"))
				asi.setType(AvatarSourceInfo.LOCAL_AVATAR);
			else if (arg.equals("MAP_AVATAR"))
				asi.setType(AvatarSourceInfo.MAP_AVATAR);
			else if (arg.equals("NONE")) {
				asi.setType(AvatarSourceInfo.NONE);
				return asi;
			}
			else throw new InvalidStructureException("attribute Type is invalid");
			// AvatarName 
			arg = element.getAttribute("AvatarName");
			// The three avatar types need a non-empty AvatarName; Version may be empty.
			if (arg.length() == 0)
				throw new InvalidStructureException("AvatarName is not found");
			asi.setAvatarName(arg);
			arg = element.getAttribute("Version");
			asi.setVersion(arg);
			return asi;
		} catch (final NullPointerException e) {
			throw new InvalidStructureException();
		}
	}

	public static MapSourceInfo createMapSourceInfo
		(Element element)
		throws InvalidStructureException {
		try {
			MapSourceInfo msi = new MapSourceInfo();
			if (!element.getTagName().equals("MapSourceInfo")) {
				throw new InvalidStructureException("this is not MapSourceInfo");
			}
			String arg = element.getAttribute("MapName");
			// MapName and Path are required, while Version is copied even when empty.
			if (arg.length() == 0)
				throw new InvalidStructureException("attribute MapName is not found.");
			msi.setMapName(arg);
			arg = element.getAttribute("Path");
			if (arg.length() == 0)
				throw new InvalidStructureException("attribute Path is not found.");
			msi.setPath(arg);
			arg = element.getAttribute("Version");
			msi.setVersion(arg);
			return msi;
		} catch (final NullPointerException e) {
			throw new InvalidStructureException();
		}
	}

	public static VersionInfo createVersionInfo(Element element)
		throws InvalidStructureException {
		try {
			VersionInfo vi = new VersionInfo();
			if (!element.getTagName().equals("VersionInfo")) {
				throw new InvalidStructureException("this is not VersionInfo");
			}
			String arg = element.getAttribute("Version");
			// A missing Version attribute sets the empty string, replacing VersionInfo's "UNKNOWN"
			// default.
			vi.setVersion(arg);
			return vi;
		} catch (final NullPointerException e) {
			throw new InvalidStructureException();
		}
	}

	public static Element readXML(URL url)
		throws IOException,SAXParseException {
		// Opens the URL and parses its stream; the finally block closes the stream whether or not
		// parsing succeeds.
		URLConnection uc = url.openConnection();
		InputStream in = uc.getInputStream();
		try {
			return readXML(in);
		} finally {
			in.close();
		}
	}

	public static Element readXML(File file)
		throws IOException,SAXParseException {
		try {
			Document document = newParserFactory()
				.newDocumentBuilder().parse(file);
			return document.getDocumentElement();
		} catch (final Exception e) {
			// Every failure, including a SAXParseException, is wrapped in an IOException that
			// names the file, so callers of this method only see IOException.
			throw new IOException("XMLConverter:Invalid file:"+(file));
		}
	}

	private static Element readXML(InputStream in)
		throws IOException,SAXParseException {
		try {
			Document document = newParserFactory()
				.newDocumentBuilder().parse(in);
			return document.getDocumentElement();
		} catch (final Exception e) {
			// Parse failures from a stream also become an IOException, with a fixed message that
			// does not carry the cause.
			throw new IOException("XMLConverter:InputStream error");
		}
	}

	// parser factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newParserFactory() {
		// Each call builds a new factory with the same three features switched off, so no settings
		// are shared between parses.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableFeature(factory,"http://xml.org/sax/features/external-general-entities");
		disableFeature(factory,"http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory,"http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return factory;
	}

	private static void disableFeature(DocumentBuilderFactory factory,String feature) {
		// A parser that does not recognise a feature throws ParserConfigurationException; it is
		// ignored so that parsing still works with the other settings.
		try {
			factory.setFeature(feature,false);
		} catch (final ParserConfigurationException e) { ; }
	}

	public static void writeXML(File file,Document document)
		throws IOException  {
		try {
			TransformerFactory transFactory =
				TransformerFactory.newInstance();
			// A transformer created without a stylesheet copies the DOM unchanged to the output.
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			FileOutputStream out = new FileOutputStream(file);
			try {
				StreamResult result = new StreamResult(out);
				transformer.transform(source,result);
			} finally {
				// The file stream is closed even if the transform fails, and any failure becomes
				// an IOException that carries the original message.
				out.close();
			}
		} catch (final Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Console helper: asks for a root element name, then for pairs of element name and value,
	 * adding each pair as a child with a "value" attribute; an empty name ends input, and the
	 * document overwrites the file named by the first argument.
	 */
	public static void main(String[] args) {
		if (args.length<1) {
			System.out.println("arg1:filename");
			return;
		}
		try {
			BufferedReader in =
				new BufferedReader(new InputStreamReader(System.in));
			File file = new File(args[0]);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			System.out.print("qualifiedName:");
			String qualifiedName = in.readLine();
			Document document = domImpl.createDocument("",qualifiedName,null);
			Element element = document.getDocumentElement();
			for (;;) {
				System.out.print("nodeName:");
				String nodeName = in.readLine();
				if (nodeName.length() == 0) break;
				System.out.print("nodeValue:");
				String nodeValue = in.readLine();
				Element node = document.createElement(nodeName);
				node.setAttribute("value",nodeValue);
				element.appendChild(node);
			}
			TransformerFactory transFactory =
				TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			FileOutputStream out = new FileOutputStream(file);
			try {
				StreamResult result = new StreamResult(out);
				transformer.transform(source,result);
			} finally {
				out.close();
			}
			in.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static NPCCharacterInfo[] createNPCCharacterInfos(Element element)
		throws InvalidStructureException {
		if (!element.getTagName().equals("NPCCharacterInfos"))
			throw new InvalidStructureException("this is not NPCCharacterInfos.");
		NodeList nl = element.getElementsByTagName("CharacterInfo");
		ArrayList al = new ArrayList();
		for (int i = 0;i<nl.getLength();i++) {
			Element el = (Element)nl.item(i);
			NPCCharacterInfo ci;
			// getElementsByTagName searches all descendants, so this keeps only direct children of
			// the root and skips CharacterInfo elements nested deeper.
			if (el.getParentNode() != element) continue;
			try {
				ci = new NPCCharacterInfo();
				ci.set(XMLConverter.createCharacterInfo(el));
			} catch (final Exception e) {
				e.printStackTrace();
				continue;
			}
			// The source element is kept on each NPC; createDocument(NPCCharacterInfo[]) later
			// imports these elements back into a new document.
			ci.setXMLElement(el);
			al.add(ci);
		}
		NPCCharacterInfo[] cis = new NPCCharacterInfo[al.size()];
		// Copies the untyped list into a typed array whose length equals the number of accepted
		// entries, which is 0 if none parsed.
		System.arraycopy(al.toArray(),0,cis,0,cis.length);
		return cis;
	}

}
