/*
 * Buffers every written byte in memory and sends nothing until flush. Each flush deflates the
 * whole buffer as one complete deflate stream and writes a 4-byte big-endian length followed by
 * the compressed bytes, which is the block format CompressedInputStream reads. A flush with
 * nothing buffered still writes a block holding an empty deflate stream. close flushes leftover
 * bytes before ending the Deflater.
 */
package solvivan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class CompressedOutputStream extends OutputStream {
	private Deflater def;
	private OutputStream out;
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();
	byte[] bytebuf;

	public CompressedOutputStream(OutputStream out) {
		this.out = out;
		this.bytebuf = new byte[1024];
		def = new Deflater();
	}

	public CompressedOutputStream(OutputStream out, int bufsize) {
		this.out = out;
		this.bytebuf = new byte[bufsize];
		def = new Deflater();
	}

	@Override
	public void write(int b) throws IOException {
		buf.write(b);
	}

	// Writes the buffered data as one block: a 4-byte big-endian length followed by the deflated bytes.
	@Override
	public void flush() throws IOException {
		byte[] org = buf.toByteArray();
		def.reset();
		def.setInput(org);
		def.finish();
		byte[] wbuf;
		int s = def.deflate(bytebuf);
		if (def.finished()) {
			// When one call finishes, the output sits in bytebuf and s is its valid length.
			wbuf = bytebuf;
		} else {
			ByteArrayOutputStream tout = new ByteArrayOutputStream();
			tout.reset();
			tout.write(bytebuf, 0, s);
			do {
				int ds = def.deflate(bytebuf);
				// s sums the chunks so the length header covers the whole compressed block.
				s += ds;
				System.out.println(ds);
				tout.write(bytebuf, 0, ds);
			} while (!def.finished());
			wbuf = tout.toByteArray();
		}
		// Example: s = 300 is written as 0, 0, 1, 44.
		out.write((s >>> 24) & 0xFF);
		out.write((s >>> 16) & 0xFF);
		out.write((s >>> 8) & 0xFF);
		out.write((s >>> 0) & 0xFF);
		out.write(wbuf, 0, s);
		out.flush();
		buf.reset();
		super.flush();
	}

	// Writes what is still buffered, then releases the deflater and the stream.
	@Override
	public void close() throws IOException {
		if (buf.size() > 0) {
			flush();
		}
		def.end();
		out.close();
	}
}
