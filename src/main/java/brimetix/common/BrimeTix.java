/*
 * Starts the program in one of several modes chosen from command-line flags, and keeps
 * process-wide settings in system properties. main scans the arguments with a small state machine
 * and stores the debug level and the work and temp directories as properties. It then builds and
 * starts a client window, a server process, a tool window or a one-shot map download, or it prints
 * usage. getDebugLevel reads back what setDebugLevel writes. getLanguageTranslator loads a phrase
 * dictionary from the class path, and the usage text gets its build number from a resource bundle.
 */
package brimetix.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Locale;

import javax.swing.WindowConstants;

import brimetix.client.LanguageTranslator;
import brimetix.client.BrimeTixClient;
import brimetix.client.MyXMLConverter;
import brimetix.clientpanel.BrimeTixClientPanel;
import brimetix.server.BrimeTixServer;
import brimetix.tool.L3DCTool;

import org.xml.sax.SAXParseException;

public class BrimeTix {

	/**
	 * Looks for the dictionary of the default locale's language first, e.g. PhraseDic_ja.xml under
	 * a Japanese locale, then falls back to PhraseDic.xml; if neither resource exists it throws an
	 * IOException with no message.
	 */
	public static LanguageTranslator getLanguageTranslator() throws
		InvalidStructureException,IOException,SAXParseException {
		URL in = LanguageTranslator.class.
			getClassLoader().getResource("PhraseDic_"+Locale.getDefault().getLanguage()+".xml");
		if (in == null)
			in = LanguageTranslator.class.getClassLoader().getResource("PhraseDic.xml");
		if (in == null) throw new IOException();
		// readXML returns the document's root element, and MyXMLConverter turns that element into
		// the translator.
		return MyXMLConverter.createLanguageTranslator(XMLConverter.readXML(in));
	}

	public static void setDebugLevel(int level) {
		// Kept as a string system property so that getDebugLevel can read it back anywhere in the
		// process.
		System.getProperties().setProperty("brimetix.debuglevel",String.valueOf(level));
	}

	/**
	 * Returns 0 when a security manager forbids reading the property, when it is unset, or when it
	 * is not an integer.
	 */
	public static int getDebugLevel() {
		String tmp;
		try {
			tmp = System.getProperty("brimetix.debuglevel");
		} catch (final AccessControlException e) {
			return 0;
		}
		if (tmp == null) return 0;
		try {
			return Integer.parseInt(tmp);
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	public static void setWorkDir(String dirpath) {
		System.getProperties().setProperty("brimetix.workdir",dirpath);
	}

	public static void setTempDir(String dirpath) {
		System.getProperties().setProperty("brimetix.tempdir",dirpath);
	}

	/**
	 * main routine of BrimeTix
	 */

	public static void main(String[] args) {
		// -d <debug> -w <working_dir> -t <temp_dir>
		int mode = 0,status=0;
		// Set on any argument error: a second mode flag, an unknown argument, or a non-numeric
		// debug level.
		boolean status_flag=false;
		// Default working directory, used unless -w overrides it.
		String workdir = System.getProperty("user.home")+"/.brimetix";
		String tempdir = System.getProperty("java.io.tmpdir");
		String areaname=null,path=null,mapname=null;
		int i=0;
		for (i=0;i<args.length;i++) {
			// status 0 expects a flag; 1, 2 and 3 expect the value for -d, -w and -t; 4, 5 and 6
			// collect the three -g operands in order.
			if (status==0) {
				if (args[i].equals("-c")) {
					// Each mode flag after the first, e.g. "-c -s", marks an error, which later
					// forces help mode.
					if (mode != 0) {
						status_flag=true;
					}
					mode = 1;
				}
				else if (args[i].equals("-s")) {
					if (mode != 0) {
						status_flag=true;
					}
					mode = 2;
				}
				else if (args[i].equals("-T")) {
					if (mode != 0) {
						status_flag=true;
					}
					mode = 3;
				}
				else if (args[i].equals("-g")) {
					if (mode != 0) {
						status_flag=true;
					}
					mode = 4;
					// The next three arguments are taken as area name, path and map name whatever
					// their text, even if they look like flags.
					status = 4;
				}
				else if (args[i].equals("-h")) {
					if (mode != 0) {
						status_flag=true;
					}
					mode = 5;
				}
				else if (args[i].equals("-d")) status=1;
				else if (args[i].equals("-w")) status=2;
				else if (args[i].equals("-t")) status=3;
				else {
					status_flag=true;
					// break skips the for loop's own increment, so i is advanced here to make
					// args[i-1] in the error message name this argument.
					i++;
					break;
				}
			}
			else if (status==1) {
				try {
					int n = Integer.parseInt(args[i]);
					setDebugLevel(n);
					status = 0;
				} catch (final NumberFormatException e) {
					status_flag=true;
					// Advancing i lets args[i-1] name the bad number; status stays 1, so the check
					// after the loop reports it.
					i++;
					break;
				}
			}
			else if (status==2) {
				workdir = args[i];
				status = 0;
			}
			else if (status==3) {
				tempdir = args[i];
				status = 0;
			}
			else if (status == 4) {
				areaname = args[i];
				++status;
			}
			else if (status == 5) {
				path = args[i];
				++status;
			}
			else if (status == 6) {
				mapname = args[i];
				status = 0;
			}
		}
		// A non-zero status means an option still wanted its value, e.g. a trailing "-w" or "-g"
		// with fewer than three operands; then i equals args.length and args[i-1] is the last
		// argument.
		if (status != 0) {
			System.out.println("Invalid option:"+args[i-1]);
			mode = 5;
		}
		else if (status_flag) {
			System.out.println("Invalid option:"+args[i-1]);
			mode = 5;
		}
		// Both directories are stored even when only the help text will be printed.
		setWorkDir(workdir);
		setTempDir(tempdir);
		// No mode flag selects client mode, as the usage text says.
		if (mode == 0) mode = 1;
		if (mode==1) {
			BrimeTixClient l3dcc = new BrimeTixClient(new File(workdir));
			l3dcc.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			l3dcc.show();
		}
		else if (mode==2) {
			BrimeTixServer l3dcs = new BrimeTixServer(new File(workdir));
			l3dcs.startServerProcess();
		}
		else if (mode==3) {
			// The tool is the only mode that is given the temp directory.
			L3DCTool l3dct = new L3DCTool(new File(workdir),new File(tempdir));
			l3dct.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			l3dct.show();
		}
		else if (mode==4) {
			// All three operands are set here, because an incomplete -g leaves status non-zero and
			// switches to help.
			BrimeTixServer l3dcs = new BrimeTixServer(new File(workdir));
			l3dcs.downloadMapInfoForServer(areaname,path,mapname);
		}
		else if (mode==5) {
			System.out.println(getOptionHelp());
		}
	}

	/**
	 * The usage text includes the build number and the client panel's protocol version.
	 */
	public static String getOptionHelp() {
		return "Usage : BrimeTix [-d <num>] -w <dir1> -t <dir2> -csTg\n"+getVersions()+"\n"+
			"    -d <num> : debug level <num> = 0-5, default is 0\n"+
			"    -w <dir1> : working directory <dir1>, default is {user.home}/.brimetix\n"+
			"    -t <dir2> : temporary directory <dir2>, default is {java.io.tmpdir}\n"+
			"                only for Tool\n"+
			"    -c : Run as client(default)\n"+
			"    -s : Run as server\n"+
			"    -T : Run as tool\n"+
			"    -g <areaname> <path> <mapname> : Run as get MapSourceForServer";
	}

	public static String getVersions() {
		return "Build : "+getBuildNumber()+
			", protocol version : "+BrimeTixClientPanel.getProtocolVersion();
	}

	public static String getBuildNumber() {
		// If the key is missing, VersionBundle returns "!build.number!" instead of throwing.
		return VersionBundle.getString("build.number");
	}

}
