/*
 * Reads one DataPack in the layout DataPackOutputStream writes: a checksum int, the type, then
 * each array as a count followed by its items, with nested packs read by recursion. The pack is
 * built through its setters, its checksum is recomputed, and a mismatch raises IOException.
 */
package datapack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataPackInputStream extends DataInputStream {
    public DataPackInputStream(InputStream in) throws IOException {
	super(in);
    }

    public DataPack readDataPack() throws IOException {
	DataPack dataPack = new DataPack();
	int cs;
	int l;
	int[] id;
	double[] dd;
	String[] sd;
	DataPack[] dpd;

	cs = readInt();

	// DataPack type
	dataPack.setType(readInt());

	// DataPack int array
	l = readLength();
	List<Integer> il = new ArrayList<Integer>();
	for (int i = 0; i < l; i++) {
	    il.add(readInt());
	}
	id = new int[il.size()];
	for (int i = 0; i < id.length; i++) {
	    id[i] = il.get(i);
	}
	dataPack.setIntData(id);

	// DataPack double array
	l = readLength();
	List<Double> dl = new ArrayList<Double>();
	for (int i = 0; i < l; i++) {
	    dl.add(readDouble());
	}
	dd = new double[dl.size()];
	for (int i = 0; i < dd.length; i++) {
	    dd[i] = dl.get(i);
	}
	dataPack.setDoubleData(dd);

	// DataPack String array
	l = readLength();
	List<String> sl = new ArrayList<String>();
	for (int i = 0; i < l; i++) {
	    sl.add(readUTF());
	}
	sd = sl.toArray(new String[sl.size()]);
	dataPack.setStringData(sd);

	// DataPack DataPack array
	l = readLength();
	List<DataPack> dpl = new ArrayList<DataPack>();
	for (int i = 0; i < l; i++) {
	    dpl.add(readDataPack());
	}
	dpd = dpl.toArray(new DataPack[dpl.size()]);
	dataPack.setDataPackData(dpd);

	// Each child was already checked by its own recursive read, and its sum is folded into this
	// one.
	if (cs != dataPack.getCheckSum()) {
	    throw new IOException("Unknown protocol");
	}
	return dataPack;
    }

    /**
     * A negative count means the bytes are not in this layout, so it is rejected before any list
     * is filled.
     */
    private int readLength() throws IOException {
	int l = readInt();
	if (l < 0) {
	    throw new IOException("Unknown protocol");
	}
	return l;
    }
}
