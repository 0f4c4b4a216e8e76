/*
 * The host's part for BrimeTixApplet: parameters and a document base on this machine, init and
 * start in a frame, destroy on close. Usage, after the build (see README):
 *   java --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.awt.X11=ALL-UNNAMED \
 *     -cp <classpath> examples/AppletHost.java port=8100 [areaname=... loginpositionname=...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import brimetix.client.BrimeTixApplet;

/**
 * Serves as both stub and context for the one hosted applet, and getAppletContext hands back this
 * same object.
 */
public class AppletHost implements AppletStub, AppletContext {
	private final Map<String, String> parameters = new HashMap<>();
	private final Applet applet;

	AppletHost(Applet applet, String[] args) {
		this.applet = applet;
		for (String a : args) {
			int i = a.indexOf('=');
			// Each argument is split at its first '=', so "port=8100" maps "port" to "8100" and
			// "a=b=c" maps "a" to "b=c"; a repeated name keeps its last value, and an argument
			// without '=' makes substring throw.
			parameters.put(a.substring(0, i), a.substring(i + 1));
		}
	}

	public static void main(String[] args) throws Exception {
		BrimeTixApplet applet = new BrimeTixApplet();
		AppletHost host = new AppletHost(applet, args);
		// The stub is set before init, because Applet.getParameter and getDocumentBase delegate to
		// it.
		applet.setStub(host);
		JFrame frame = new JFrame("BrimeTix applet");
		frame.getContentPane().add(applet);
		frame.setSize(640, 480);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window runs stop and then destroy, in applet lifecycle order, before
				// the JVM exits.
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		// init and start run once, in lifecycle order, on the main thread after the frame is
		// shown.
		applet.init();
		applet.start();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() {
		try {
			// The document base is the fixed local URL; the constructor's checked exception is
			// rethrown unchecked.
			return new URL("http://localhost/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public URL getCodeBase() { return getDocumentBase(); }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Resize requests are ignored, so the frame keeps whatever size it has.
	 */
	public void appletResize(int width, int height) { }

	/**
	 * No audio, images, streams or other applets are offered: these return null or an empty
	 * iterator, while getApplets lists only the hosted applet.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	/**
	 * Document and status requests are dropped without effect.
	 */
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
