/*
 * Converts client data objects to and from DOM documents. Each createDocument overload builds a
 * document whose root is named after the type; the URLInfoList version builds each entry as its
 * own document and imports that document's root. Each create* reader checks the root tag name,
 * reads attributes and child elements, and throws InvalidStructureException on a wrong tag or a
 * missing required value. A NullPointerException raised while reading is also turned into that
 * exception. createMapFileInfo calls createBGMInfo and createNPCCharacterInfos for its child
 * elements.
 */
package brimetix.clientpanel;

import brimetix.common.InvalidStructureException;
import brimetix.common.BrimeTix;
import brimetix.common.XMLConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientXMLConverter extends XMLConverter
{
	public ClientXMLConverter()
	{
		super();
	}

	public static Document createDocument(AvatarsList al)
	{
		Document document = XMLConverter.createNewDocument("AvatarsList");
		Element root = document.getDocumentElement();
		Element element;

		element = document.createElement("ListName");
		// ListName is always written, because createAvatarsList rejects a document that has no
		// ListName element.
		element.setAttribute("value", al.getListName());
		root.appendChild(element);

		AvatarEntry[] avatars = al.getAvatarsList();
		for (int i = 0; i < avatars.length; i++)
		{
			element = document.createElement("Avatar");
			element.setAttribute("Name", avatars[i].getName());
			element.setAttribute("Version", avatars[i].getVersion());
			root.appendChild(element);
		}

		return (document);
	}

	public static Document createDocument(URLInfo ui)
	{
		Document document = XMLConverter.createNewDocument("URLInfo");
		Element root = document.getDocumentElement();

		root.setAttribute("Name", ui.getName());
		root.setAttribute("URL", ui.getURL());
		// Types other than WEB and LOCAL produce no Type attribute, and createURLInfo reads a
		// missing Type back as WEB.
		if (ui.getType() == URLInfo.WEB)
		{
			root.setAttribute("Type", "WEB");
		}
		else if (ui.getType() == URLInfo.LOCAL)
		{
			root.setAttribute("Type", "LOCAL");
		}

		return (document);
	}

	public static Document createDocument(URLInfoList uil)
	{
		Document document = XMLConverter.createNewDocument("URLInfoList");

		Element root = document.getDocumentElement();
		for (int i = 0; i < uil.size(); i++)
		{
			Document doc = createDocument(uil.getURLInfo(i));

			// Each entry's root belongs to a separate document, so it must be imported with a deep
			// copy before it can be appended here.
			Node node = document.importNode(doc.getDocumentElement(),
					true);

			root.appendChild(node);
		}

		return (document);
	}

	public static AvatarsList createAvatarsList(Element element)
			throws InvalidStructureException
	{
		try
		{
			AvatarsList al = new AvatarsList();
			NodeList nl;

			// Invalid Document
			if (!element.getTagName().equals("AvatarsList"))
			{
				throw new InvalidStructureException("this is not AvatarsList");
			}

			// getElementsByTagName searches all descendants, not only direct children, and only
			// the first ListName found is used.
			nl = element.getElementsByTagName("ListName");
			if (nl.getLength() > 0)
			{
				al.setListName(((Element) nl.item(0)).getAttribute("value"));
			}
			else
			{
				throw new InvalidStructureException("ListName is not found");
			}

			nl = element.getElementsByTagName("Avatar");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element e = (Element) nl.item(i);
				// getAttribute returns an empty string for a missing attribute, so an entry is
				// still added when Name or Version is absent.
				String name = e.getAttribute("Name");
				String version = e.getAttribute("Version");
				al.addAvatar(new AvatarEntry(name, version));
			}

			return (al);
		}
		catch (NullPointerException e)
		{
			throw new InvalidStructureException();
		}
	}

	public static URLInfo createURLInfo(Element element)
			throws InvalidStructureException
	{
		try
		{
			URLInfo ui = new URLInfo();
			String tmp;

			// Invalid Document
			if (!element.getTagName().equals("URLInfo"))
			{
				throw new InvalidStructureException("this is not URLInfo");
			}

			ui.setName(element.getAttribute("Name"));
			tmp = element.getAttribute("Type");
			// Any Type other than exactly "LOCAL", including a missing one, yields WEB.
			if (tmp.equals("LOCAL"))
			{
				ui.setType(URLInfo.LOCAL);
			}
			else
			{
				ui.setType(URLInfo.WEB);
			}
			ui.setURL(element.getAttribute("URL"));

			// Rejection is left to URLInfo.isValid, which is checked only after all three fields
			// are set.
			if (!ui.isValid())
			{
				throw new InvalidStructureException("URL is not found");
			}

			return (ui);
		}
		catch (NullPointerException e)
		{
			throw new InvalidStructureException();
		}
	}

	public static URLInfoList createURLInfoList(Element element)
			throws InvalidStructureException
	{
		try
		{
			URLInfoList uil = new URLInfoList();
			NodeList nl;

			// Invalid Document
			if (!element.getTagName().equals("URLInfoList"))
			{
				throw new InvalidStructureException("this is not URLInfo");
			}

			// URLINFO
			nl = element.getElementsByTagName("URLInfo");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// A malformed URLInfo entry is dropped while the rest still load, so the result
				// can hold fewer entries than the document, or none.
				try
				{
					URLInfo ui = createURLInfo((Element) nl.item(i));
					uil.add(ui);
				}
				catch (InvalidStructureException e1)
				{
				}
				;
			}

			return (uil);
		}
		catch (NullPointerException e)
		{
			throw new InvalidStructureException();
		}
	}

	public static AvatarFileInfo createAvatarFileInfo(Element element)
			throws InvalidStructureException
	{

		try
		{

			AvatarFileInfo afi = new AvatarFileInfo();
			String arg; // AttributeValue
			double d;
			NodeList nl;

			// Invalid Document
			if (!element.getTagName().equals("AvatarFileInfo"))
			{
				throw new InvalidStructureException("this is not AvatarFileInfo");
			}

			// AvatarType
			arg = element.getAttribute("AvatarType");
			// getAttribute returns an empty string for a missing attribute, so a length of 0 means
			// AvatarType is absent.
			if (arg.length() == 0)
			{
				throw new InvalidStructureException("AvatarType is not found");
			}
			else
			{
				afi.setAvatarType(arg);
			}

			// AvatarVersion
			arg = element.getAttribute("AvatarVersion");
			// AvatarVersion is optional and may be stored as an empty string.
			afi.setAvatarVersion(arg);

			// NamePlatePosition
			arg = element.getAttribute("NamePlatePosition");
			try
			{
				// A missing attribute arrives as "", which parseDouble rejects, so an absent value
				// and a non-numeric value both end in the catch below; for example, "1.6" parses
				// and "" throws.
				d = Double.parseDouble(arg);
				afi.setNamePlatePosition(d);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidStructureException("NamePlatePosition is not found");
			}

			// FootPosition
			arg = element.getAttribute("FootPosition");
			try
			{
				d = Double.parseDouble(arg);
				afi.setFootPosition(d);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidStructureException("FootPosition is not found");
			}

			// HeadPosition
			arg = element.getAttribute("HeadPosition");
			try
			{
				d = Double.parseDouble(arg);
				afi.setHeadPosition(d);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidStructureException("HeadPosition is not found");
			}

			// Comment
			nl = element.getElementsByTagName("Comment");
			Element el;
			String str;
			for (int i = 0; i < nl.getLength(); i++)
			{
				// 親がelementの場合のみ
				if (nl.item(i).getParentNode() == element)
				{
					el = (Element) nl.item(i);
					str = el.getAttribute("value");
					afi.getCommentList().add(str);
				}
			}

			return afi;
		}
		catch (NullPointerException e)
		{
			throw new InvalidStructureException();
		}

	}

	public static MapFileInfo createMapFileInfo(Element element)
			throws InvalidStructureException
	{

		try
		{
			MapFileInfo mfi = new MapFileInfo();
			String arg; // AttributeValue
			NodeList nl;

			// Invalid Document
			if (!element.getTagName().equals("MapFileInfo"))
			{
				throw new InvalidStructureException("this is not MapFileInfo");
			}

			// MapType
			arg = element.getAttribute("MapType");
			if (arg.length() == 0)
			{
				throw new InvalidStructureException("MapType is not found");
			}
			else
			{
				mfi.setMapType(arg);
			}

			// MapVersion
			arg = element.getAttribute("MapVersion");
			mfi.setMapVersion(arg);

			// Comment
			nl = element.getElementsByTagName("Comment");
			Element el;
			String str;
			for (int i = 0; i < nl.getLength(); i++)
			{
				// 親がelementの場合のみ
				if (nl.item(i).getParentNode() == element)
				{
					el = (Element) nl.item(i);
					str = el.getAttribute("value");
					mfi.getCommentList().add(str);
				}
			}

			// BGMInfo
			nl = element.getElementsByTagName("BGMInfo");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// 親がelementの場合のみ
				if (nl.item(i).getParentNode() == element)
				{
					// A bad BGMInfo is skipped so the map still loads; its stack trace is printed
					// only at debug level 3 or higher.
					try
					{
						BGMInfo bi = createBGMInfo((Element) nl.item(i));
						mfi.getBGMList().add(bi);
					}
					catch (InvalidStructureException e)
					{
						// デバッグレベルが3以上のときだけプリント
						int dl = BrimeTix.getDebugLevel();
						if (dl >= 3)
						{
							e.printStackTrace();
						}
					}
				}
			}

			// NPC
			nl = element.getElementsByTagName("NPCCharacterInfos");
            // Only the first NPCCharacterInfos element that is a direct child is used, and the
            // loop stops after it.
            for (int i = 0; i < nl.getLength(); i++)
            {
                // 親がelementの場合のみ
                if (nl.item(i).getParentNode() == element)
                {
                    el = (Element) nl.item(i);
                    mfi.setNpcCharacterInfos(createNPCCharacterInfos( el));
                    break;
                }
            }
            
			return (mfi);

		}
		catch (NullPointerException e)
		{
			throw new InvalidStructureException();
		}
	}

	public static BGMInfo createBGMInfo(Element element)
			throws InvalidStructureException
	{

		if (!element.getTagName().equals("BGMInfo"))
		{
			throw new InvalidStructureException("this is not BGMInfo");
		}

		BGMInfo bi = new BGMInfo();
		String str;
		str = element.getAttribute("BGMType");
		// DOM getAttribute returns "" rather than null for an absent attribute, so a missing
		// BGMType reaches the equals check below and is rejected as an invalid BGMType.
		if (str == null)
		{
			throw new InvalidStructureException("no BGMType Attribute");
		}

		// MIDI is the only accepted type; for example, BGMType="MIDI" with BGMFileName="a.mid"
		// yields type MIDI and that file name.
		if (str.equals("MIDI"))
		{
			bi.setBGMType(BGMInfo.MIDI);
			str = element.getAttribute("BGMFileName");

			if (str == null)
			{
				throw new InvalidStructureException("no BGMFileName Attribute");
			}
			else
			{
				bi.setBGMFileName(str);
			}
		}
		else
		{
			throw new InvalidStructureException("invalid BGMType");
		}

		return bi;
	}

}
