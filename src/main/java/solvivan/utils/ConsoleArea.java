/*
 * A text area that shows the text of input streams. Each stream passed to addInputStream gets its
 * own thread, which decodes it with the platform default charset and appends it one character at a
 * time until the stream ends. setOutputStream wraps a stream in a writer held in stdOut.
 */
package solvivan.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class ConsoleArea extends JTextArea {
	private Writer stdOut;

	public ConsoleArea() {
		super();
	}

	public ConsoleArea(int rows, int columns) {
		super(rows, columns);
	}

	public ConsoleArea(String text) {
		super(text);
	}

	public ConsoleArea(String text, int rows, int columns) {
		super(text, rows, columns);
	}

	public ConsoleArea(Document doc) {
		super(doc);
	}

	public ConsoleArea(Document doc, String text, int rows, int columns) {
		super(doc, text, rows, columns);
	}

	public void setOutputStream(OutputStream out) {
		stdOut = new OutputStreamWriter(out);
	}

	public void addInputStream(InputStream in) {
		// Every call starts a new thread, so several streams can feed the same area at once, and
		// their appends run off the Swing event thread.
		new ReaderThread(in).start();
	}

	class ReaderThread extends Thread {
		InputStreamReader in;
		ReaderThread(InputStream in){
			this.in = new InputStreamReader(in);
		}
		public void run(){
			try {
				int i;
				// An IOException ends the thread quietly, as end of stream does.
				while((i = in.read()) != -1){
					char c = (char)i;
					append(new String(new char[] {c}));
				}
			} catch (IOException e) {
			}
		}
	}
}
