/*
 * Copies the content of a URL into a file one byte at a time through buffered streams, closing
 * both streams in a finally block. The first overload wraps the input in a Swing
 * ProgressMonitorInputStream and updates its note with progress. The second copies without any UI.
 */
package solvivan.utils;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;

public class Downloader {
	public static void downloadFile(Component parent, String message,
			URL from, File to) throws IOException, InterruptedIOException {
		URLConnection conn = from.openConnection();
		ProgressMonitorInputStream in = new ProgressMonitorInputStream(parent,
				message, new BufferedInputStream(conn.getInputStream()));
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(to));
		ProgressMonitor pm = in.getProgressMonitor();
		// One millisecond for both settings makes the monitor appear almost at once instead of
		// after the default delay.
		pm.setMillisToDecideToPopup(1);
		pm.setMillisToPopup(1);
		int b;
		int i = 0;
		int c = 0;
		// getContentLength gives -1 when the length is unknown; Integer.MAX_VALUE then marks that
		// case, and the note shows a running byte count every 1024 bytes instead of a percentage.
		int s = conn.getContentLength();
		if (s == -1) {
			s = Integer.MAX_VALUE;
		}
		pm.setMaximum(s);
		try {
		pm.setNote(new StringBuffer().append("0%(").append(s).append("byte)")
				.toString());
		if (s == Integer.MAX_VALUE) {
			while ((b = in.read()) != -1) {
				i++;
				if (i % 1024 == 0) {
					pm.setNote(new StringBuffer().append(i).append(
							"byte(unknown)").toString());
				}
				out.write(b);
			}
		} else {
			while ((b = in.read()) != -1) {
				i++;
				// The long cast keeps i * 100 from overflowing on large downloads. Example: s =
				// 2000, i = 20 gives 1, so c rises to 1 and the note is redrawn; it changes only
				// when the whole percentage goes up.
				if (c < (int) ((long) i * 100 / s)) {
					c = (int) ((long) i * 100 / s);
					pm
							.setNote(new StringBuffer().append(c).append("%(")
									.append(s).append("byte)").toString());
				}
				out.write(b);
			}
		}
		} finally {
			out.close();
			in.close();
		}
	}

	public static void downloadFile(URL from, File to) throws IOException,
			InterruptedIOException {
		URLConnection conn = from.openConnection();
		BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to));
		int b;
		int i = 0;
		int c = 0;
		try {
		while ((b = in.read()) != -1) {
			i++;
			out.write(b);
		}
		} finally {
			out.close();
			in.close();
		}
	}
}
