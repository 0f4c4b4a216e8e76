/*
 * Writes a DataPack as its checksum, its type, then each array prefixed by its length, recursing
 * into nested packs in the same layout that DataPackInputStream reads back.
 */
package datapack;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataPackOutputStream extends DataOutputStream {
    public DataPackOutputStream(OutputStream out) throws IOException {
	super(out);
    }

    public void writeDataPack(DataPack dataPack) throws IOException {
	if (dataPack == null) throw new NullPointerException();

	// DataPack check sum
	writeInt(dataPack.getCheckSum());

	// DataPack type
	writeInt(dataPack.getType());

	// DataPack int array
	writeInt(dataPack.getIntDataLength());
	for (int i = 0; i < dataPack.getIntDataLength(); i++) {
	    writeInt(dataPack.getIntData(i));
	}

	// DataPack double array
	writeInt(dataPack.getDoubleDataLength());
	for (int i = 0; i < dataPack.getDoubleDataLength(); i++) {
	    writeDouble(dataPack.getDoubleData(i));
	}

	// DataPack String array
	writeInt(dataPack.getStringDataLength());
	for (int i = 0; i < dataPack.getStringDataLength(); i++) {
	    // writeUTF stores a two-byte length, so a string over 65535 encoded bytes raises
	    // UTFDataFormatException.
	    writeUTF(dataPack.getStringData(i));
	}

	// DataPack DataPack array
	writeInt(dataPack.getDataPackDataLength());
	for (int i = 0; i < dataPack.getDataPackDataLength(); i++) {
	    // getDataPackData(i) hands back a deep copy, so each child is written from that copy.
	    writeDataPack(dataPack.getDataPackData(i));
	}
    }
}
