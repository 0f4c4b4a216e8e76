/*
 * Converts client settings to and from DOM documents: phrase dictionaries, configuration,
 * bookmarks and key binds. Each type has a createDocument overload that builds a new document with
 * a fixed root tag, and a create method that checks an element's tag and reads it back. Nested
 * structures are built as separate documents and then deep-copied into the parent with importNode,
 * because DOM will not append a node that belongs to another document. Readers find children with
 * getElementsByTagName, which searches all descendants and not just direct children.
 */
package brimetix.client;

import brimetix.common.InvalidStructureException;
import brimetix.common.ServerLinkInfo;
import brimetix.common.XMLConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyXMLConverter extends XMLConverter {

    /**
     * Writes each key of the translator as a Phrase element whose key and value attributes hold
     * the key and its translation.
     */
    public static Document createDocument(LanguageTranslator lt) {
        Document document = createNewDocument("PhraseDic");
        Element root = document.getDocumentElement();
        String[] keys = lt.getKeys();
        for (int i = 0; i < keys.length; i++) {
            Element element = document.createElement("Phrase");
            element.setAttribute("key", keys[i]);
            element.setAttribute("value", lt.getValue(keys[i]));
            root.appendChild(element);
        }
        return document;

    }

    /**
     * Inverse of the phrase document writer: each Phrase element's key and value attributes are
     * passed to setValue in document order.
     */
    public static LanguageTranslator createLanguageTranslator(Element element)
            throws InvalidStructureException {
        LanguageTranslator lt = new LanguageTranslator();
        if (!element.getTagName().equals("PhraseDic")) {
            throw new InvalidStructureException("this is not PhraseDic");
        }

        NodeList nl = element.getElementsByTagName("Phrase");
        for (int i = 0; i < nl.getLength(); i++) {
            String key = ((Element) nl.item(i)).getAttribute("key");
            String value = ((Element) nl.item(i)).getAttribute("value");
            lt.setValue(key, value);
        }
        return lt;
    }

    /**
     * convert and get configuration information.
     * if this document has a wrong format, throw an exception. 
     * @param element
     * @return configuration information
     * @throws InvalidStructureException
     */
    public static ConfigurationInfo createConfigurationInfo(Element element)
            throws InvalidStructureException {
        // The tag is checked first, so a wrong document fails with InvalidStructureException
        // before any setting is read.
        ConfigurationInfo ci = new ConfigurationInfo();
        String proxyType;
        if (!element.getTagName().equals("ConfigurationInfo")) {
            throw new InvalidStructureException("this is not ConfigurationInfo");
        }
        // ProxyHost, ProxyPort and ProxyType are read from the first matching element with no
        // length check, while the later elements are optional.
        NodeList nl = element.getElementsByTagName("ProxyHost");
        ci.setProxyHost(((Element) nl.item(0)).getAttribute("value"));
        nl = element.getElementsByTagName("ProxyPort");
        try {
            ci.setProxyPort(Integer.parseInt(((Element) nl.item(0))
                    .getAttribute("value")));
        } catch (NumberFormatException e) {
            // A port value that does not parse as an integer falls back to 8100 instead of failing
            // the whole read.
            ci.setProxyPort(8100);
        }
        nl = element.getElementsByTagName("ProxyType");
        proxyType = ((Element) nl.item(0)).getAttribute("value");
        // Inverse of createDocument: SOCKS is PROXY_SOCKS, DEFAULTS is PROXY_DEFAULTS, anything else (including NONE) is
        // PROXY_NONE.
        if (proxyType.equals("SOCKS")) {
            ci.setProxyType(ConfigurationInfo.PROXY_SOCKS);
        } else if (proxyType.equals("DEFAULTS")) {
            ci.setProxyType(ConfigurationInfo.PROXY_DEFAULTS);
        } else {
            ci.setProxyType(ConfigurationInfo.PROXY_NONE);
        }

        // AvatarSourceInfo and ServerLinkInfo are taken only when present; otherwise the new
        // ConfigurationInfo keeps whatever values it was built with.
        nl = element.getElementsByTagName("AvatarSourceInfo");
        if (nl.getLength() > 0) {
            ci.setAvatarSourceInfo(createAvatarSourceInfo((Element) nl.item(0)));
        }

        nl = element.getElementsByTagName("ServerLinkInfo");
        if (nl.getLength() > 0) {
            ci.setServerLinkInfo(createServerLinkInfo((Element) nl.item(0)));
        }

        nl = element.getElementsByTagName("MaximumFrameRate");
        // A frame rate or clip distance that does not parse is ignored, and the field keeps its
        // current value.
        try {
            if (nl.getLength() > 0) {
                ci.setMaxmumFrameRate(Integer.parseInt(((Element) nl.item(0))
                        .getAttribute("value")));
            }
        } catch (NumberFormatException e) {}

        nl = element.getElementsByTagName("BackClipDistance");
        try {
            if (nl.getLength() > 0) {
                ci.setBackClipDistance(Double.parseDouble(((Element) nl.item(0))
                        .getAttribute("value")));
            }
        } catch (NumberFormatException e) {}

        return ci;
    }

    /**
     * create a configuration information document from ConfigurationInfo. 
     * @param ci configuration information
     * @return configuration information document
     */
    public static Document createDocument(ConfigurationInfo ci) {
        // Writes every setting as its own element with a value attribute, in the tag names that
        // createConfigurationInfo looks for.
        Document document = createNewDocument("ConfigurationInfo");
        Element root = document.getDocumentElement();
        Element element;
        Document tmp;

        // create proxy type information element
        element = document.createElement("ProxyType");
        // Types other than PROXY_SOCKS and PROXY_DEFAULTS are written as NONE and read back as PROXY_NONE.
        if (ci.getProxyType() == ConfigurationInfo.PROXY_SOCKS) {
            element.setAttribute("value", "SOCKS");
        } else if (ci.getProxyType() == ConfigurationInfo.PROXY_DEFAULTS) {
            element.setAttribute("value", "DEFAULTS");
        } else {
            element.setAttribute("value", "NONE");
        }
        root.appendChild(element);

        // create proxy host name
        element = document.createElement("ProxyHost");
        element.setAttribute("value", ci.getProxyHost());
        root.appendChild(element);

        // create proxy port number
        element = document.createElement("ProxyPort");
        element.setAttribute("value", String.valueOf(ci.getProxyPort()));
        root.appendChild(element);

        element = document.createElement("MaximumFrameRate");
        element.setAttribute("value", String.valueOf(ci.getMaxmumFrameRate()));
        root.appendChild(element);
        
        // create back clip distance
        element = document.createElement("BackClipDistance");
        element.setAttribute("value", String.valueOf(ci.getBackClipDistance()));
        root.appendChild(element);

        // create AvatarSourceInfo
        tmp = createDocument(ci.getAvatarSourceInfo());
        // The avatar and server link parts come from their own createDocument overloads and are
        // deep-copied in, since a root from another document cannot be appended directly.
        element = (Element) document.importNode(tmp
                .getDocumentElement(), true);
        root.appendChild(element);

        // create ServerLinkInfo
        tmp = createDocument(ci.getServerLinkInfo());
        element = (Element) document.importNode(tmp
                .getDocumentElement(), true);
        root.appendChild(element);

        return document;
    }

    /**
     * convert and get bookmark list.
     * if this document has a wrong format, throw an exception. 
     * @param element
     * @return bookmark list
     * @throws InvalidStructureException
     */
    public static BookmarkList createBookmarkList(Element element) throws InvalidStructureException {
        // Entries that fail to convert are skipped, so a list with one bad entry still loads the
        // rest.
        BookmarkList bl = new BookmarkList();
        if (!element.getTagName().equals("BookmarkList")) {
            throw new InvalidStructureException("this is not BookmarkList");
        }
        NodeList nl = element.getElementsByTagName("BookmarkEntry");
        for (int i = 0; i < nl.getLength(); i++) {
            try {
                BookmarkEntry be = createBookmarkEntry((Element) nl.item(i));
                bl.add(be);
            } catch (InvalidStructureException e) {}
        }
        return bl;
    }

    /**
     * convert and get bookmark entry.
     * if this document has a wrong format, throw an exception. 
     * @param element
     * @return bookmark entry
     * @throws InvalidStructureException
     */
    public static BookmarkEntry createBookmarkEntry(Element element) throws InvalidStructureException {
        BookmarkEntry be = new BookmarkEntry();
        if (!element.getTagName().equals("BookmarkEntry")) {
            throw new InvalidStructureException("this is not BookmarkEntry");
        }
        // The first ServerLinkInfo below the entry supplies the link data, and the Label attribute
        // on the entry itself supplies its label.
        NodeList nl = element.getElementsByTagName("ServerLinkInfo");
        ServerLinkInfo sli = createServerLinkInfo((Element) nl.item(0));
        be.set(sli);
        be.setLabel(element.getAttribute("Label"));
        return be;
    }

    /**
     * create bookmark list document along with format.
     * @param bl list of bookmark
     * @return document
     */
    public static Document createDocument(BookmarkList bl) {
        Document document = createNewDocument("BookmarkList");
        Element root = document.getDocumentElement();

        // Entries are written in list order, so reading the document back keeps their order.
        for (int i = 0; i < bl.size(); i++) {
            BookmarkEntry be = (BookmarkEntry) bl.get(i);
            Document bed = createDocument(be);
            Element element = (Element) document.importNode(bed.getDocumentElement(), true);
            root.appendChild(element);
        }
        return document;
    }

    /**
     * create bookmark entry document along with format.
     * @param be bookmark entry
     * @return document
     */
    public static Document createDocument(BookmarkEntry be) {
        Document document = createNewDocument("BookmarkEntry");
        Element root = document.getDocumentElement();
        Element element;
        root.setAttribute("Label", be.getLabel());
        // The entry is passed through the ServerLinkInfo overload, so its link data is written in
        // the same form createBookmarkEntry reads back.
        Document slid  = createDocument((ServerLinkInfo) be);
        element = (Element) document.importNode(slid.getDocumentElement(), true);
        root.appendChild(element);
        return document;
    }

    /**
     * convert keybind information to document. 
     * @param kbl list of key binds
     * @return document
     */
    public static Document createDocument(KeyBindList kbl) {
        // Each bind becomes a KeyBind element with its key code and modifiers written as decimal
        // strings along with both command strings.
        Document document = createNewDocument("KeyBindList");
        Element root = document.getDocumentElement();

        KeyBind[] kbs = kbl.getKeyBinds();
        for (int i = 0; i < kbs.length; i++) {
            Element element = document.createElement("KeyBind");
            element.setAttribute("keyCode", String.valueOf(kbs[i].getKeyCode()));
            element.setAttribute("modifiers",String.valueOf(kbs[i].getModifiers()));
            element.setAttribute("pressedCommand", kbs[i].getPressedCommand());
            element.setAttribute("releasedCommand", kbs[i].getReleasedCommand());
            root.appendChild(element);
        }
        return document;
    }

    /**
     * convert document to keybind information. 
     * @param element
     * @return list of key binds
     * @throws InvalidStructureException
     */
    public static KeyBindList createKeyBindList(Element element) throws InvalidStructureException {
        // A NullPointerException anywhere in the read is reported as InvalidStructureException, so
        // callers see one exception type for a broken document.
        try {
            KeyBindList kbl = new KeyBindList();

            if (!element.getTagName().equals("KeyBindList")) {
                throw new InvalidStructureException("this is not KeyBindList");
            }
            NodeList nl = element.getElementsByTagName("KeyBind");
            for (int i = 0; i < nl.getLength(); i++) {
                try {
                    // Key code and modifiers must parse as integers; if either does not, only that
                    // bind is dropped and the loop goes on.
                    int keyCode = Integer.valueOf(((Element) nl.item(i)).getAttribute("keyCode"));
                    int modifiers = Integer.valueOf(((Element) nl.item(i)).getAttribute("modifiers"));
                    String releasedCommand = ((Element) nl.item(i)).getAttribute("releasedCommand");
                    String pressedCommand = ((Element) nl.item(i)).getAttribute("pressedCommand");
                    KeyBind kb = new KeyBind();
                    kb.setKeyCode(keyCode);
                    kb.setModifiers(modifiers);
                    kb.setPressedCommand(pressedCommand);
                    kb.setReleasedCommand(releasedCommand);
                    kbl.add(kb);
                } catch (NumberFormatException e) {

                }
            }
            return kbl;

        } catch (NullPointerException e) {
            throw new InvalidStructureException();
        }
    }
}
