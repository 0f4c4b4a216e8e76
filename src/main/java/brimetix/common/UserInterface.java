package brimetix.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Result codes 0-3, answer codes 10-13 and dialog types 20-22 occupy separate ranges, so a value
 * from one group never equals one from another.
 */
public interface UserInterface {

	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int BADPROTOCOL = 2;
	public static final int CANCELED = 3;

	public static final int YES = 10;
	public static final int NO = 11;
	public static final int OK = 12;
	public static final int CANCEL = 13;

	public static final int YESNO = 20;
	public static final int OKCANCEL = 21;
	public static final int OKONLY = 22;

	/**
	 * Prompt input dialog
	 * @param type Input dialog type
	 * @param prompt User prompt message
	 */
	public int inputAnswer(int type,String prompt);

	/**
	 * Print message.
	 */
	public void outputMessage(String msg);

	/**
	 * save data to the file
	 * @param url URL of resourse
	 * @param outfile Output file
	 */
	public void downloadFile(URL url,File outfile)
		throws IOException;

}
