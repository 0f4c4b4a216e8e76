/*
 * Turns a stream of length-prefixed deflate blocks back into plain bytes, handing them out one at
 * a time. When the current block's bytes run out, read calls fill, which takes the next block from
 * the wrapped stream and inflates all of it into buf_out. The Inflater is reset for each block, so
 * every block must be a complete, self-contained deflate stream. close ends the Inflater and
 * closes the wrapped stream.
 */
package solvivan.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressedInputStream extends InputStream {
	private InputStream in;
	private Inflater inf = new Inflater();

	private ByteArrayOutputStream buf_in = new ByteArrayOutputStream();
	private ByteArrayInputStream buf_out = new ByteArrayInputStream(new byte[] {});
	/**
	 * Scratch space for inflated output; a block that inflates to more than its length is gathered
	 * chunk by chunk in fill.
	 */
	private byte[] bytebuf;;

	public CompressedInputStream(InputStream in) {
		this.in = in;
		bytebuf = new byte[1024];
	}

	public CompressedInputStream(InputStream in, int bufsize) {
		this.in = in;
		bytebuf = new byte[bufsize];
	}

	@Override
	public int read() throws IOException {
		int r;
		r = buf_out.read();
		if (r == -1) {
			try {
				fill();
			} catch (EOFException e) {
				return -1;
			}
			// Recursion covers a block that inflates to nothing: the next read finds buf_out empty
			// again and fetches another block.
			return read();
		} else {
			return r;
		}
	}

	// Reads one block: a 4-byte big-endian length followed by that many deflated bytes.
	private void fill() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// Any byte that hit end of stream is -1, which makes the OR negative, so a missing or
		// short header ends the stream.
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		// Example: header bytes 0, 0, 1, 0 give 256 compressed bytes to read.
		int s = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
		buf_in.reset();
		for (int i = 0; i < s; i++) {
			buf_in.write(in.read());
		}
		byte[] bs = buf_in.toByteArray();
		inf.reset();
		inf.setInput(bs);
		try {
			int ds = inf.inflate(bytebuf);
			if (inf.finished()) {
				// buf_out reads straight from bytebuf; this works because bytebuf is only
				// overwritten by the next fill, after buf_out is drained.
				buf_out = new ByteArrayInputStream(bytebuf, 0, ds);
			} else {
				ByteArrayOutputStream tout = new ByteArrayOutputStream();
				tout.reset();
				tout.write(bytebuf, 0, ds);
				do {
					ds = inf.inflate(bytebuf);
					tout.write(bytebuf, 0, ds);
				} while (!inf.finished() && ds > 0);
				buf_out = new ByteArrayInputStream(tout.toByteArray());
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void close() throws IOException {
		inf.end();
		in.close();
	}
}
