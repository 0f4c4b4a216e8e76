/*
 * Holds a tree of values: an int type tag plus int, double, string and nested-pack arrays, which
 * start empty with type -1. Setters and array getters work on copies, and nested packs are
 * deep-copied through the copy constructor. Copying first calls repair on the source, which nulls
 * child links that lead back to the pack or an ancestor, so the deep copy ends. getCheckSum folds
 * the whole tree into one int that the stream classes write and verify.
 */
package datapack;

import java.io.Serializable;

public class DataPack implements Serializable {
    private int type = -1;
    private int[] intdata = new int[0];
    private double[] doubledata = new double[0];
    private String[] stringdata = new String[0];
    private DataPack[] datapackdata = new DataPack[0];

    public DataPack() {
    }

    public DataPack(int type) {
	this.type = type;
    }

    public DataPack(DataPack source) {
	set(source);
    }

    public void set(DataPack source) {
	// The source is changed in place here, so a pack that contains itself loses that link rather
	// than being copied without end.
	source.repair();
	setType(source.getType());
	setIntData(source.getIntData());
	setDoubleData(source.getDoubleData());
	setStringData(source.getStringData());
	setDataPackData(source.getDataPackData());
    }

    // Clears child references that point back to this pack or an ancestor, breaking cycles.
    public void repair() {
	if (datapackdata == null) {
	    return;
	}
	// Ancestor path for the walk, seeded with this pack. Example: A with children [A, B] nulls
	// entry 0, then checks B's children against [A, B].
	DataPack[] dp = new DataPack[1];

	dp[0] = this;

	for (int i = 0; i < datapackdata.length; i++) {
	    for (int j = 0; j < dp.length; j++) {
		if (datapackdata[i] == dp[j]) {
		    datapackdata[i] = null;
		}
	    }

	    if (datapackdata[i] != null) {
		datapackdata[i].repair(dp);
	    }
	}
    }

    /**
     * dp is the path from the root, and this pack is appended to it. Only identity with a pack on
     * that path counts, so one child reached through two siblings is kept.
     */
    public void repair(DataPack[] dp) {
	if (datapackdata == null) {
	    return;
	}
	DataPack[] dp2 = new DataPack[dp.length + 1];
	int i, j;

	for (i = 0; i < dp.length; i++) {
	    dp2[i] = dp[i];
	}
	dp2[i] = this;

	for (i = 0; i < datapackdata.length; i++) {
	    for (j = 0; j < dp2.length; j++) {
		if (datapackdata[i] == dp2[j]) {
		    datapackdata[i] = null;
		}
	    }

	    if (datapackdata[i] != null) {
		datapackdata[i].repair(dp2);
	    }
	}
    }

    public String toString() {
	String ids = "";
	String dds = "";
	String sds = "";
	String dps = "";

	if (intdata.length > 0) {
	    ids = "\n    intdata:{";
	    for (int i = 0; i < intdata.length; i++) {
		ids += intdata[i] + " ";
	    }
	    ids += "}";
	}
	if (doubledata.length > 0) {
	    dds = "\n    doubledata:{";
	    for (int i = 0; i < doubledata.length; i++) {
		dds += doubledata[i] + " ";
	    }
	    dds += "}";
	}
	if (stringdata.length != 0) {
	    sds = "\n    stringdata:{";
	    for (int i = 0; i < stringdata.length; i++) {
		if (stringdata[i] != null) {
		    sds += stringdata[i] + " ";
		}
	    }
	    sds += "}";
	}
	if (datapackdata.length != 0) {
	    dps = "\n    datapack:{\n";
	    for (int i = 0; i < datapackdata.length; i++) {
		// Each child's text is indented eight spaces by prefixing its first line and replacing
		// every newline.
		dps += ("        " + datapackdata[i].toString()).replaceAll("\n", "\n        ") + "\n";
	    }
	    dps += "    }\n";
	}
	return "DataPack{\n    type:" + type + ids + dds + sds + dps + "\n}";
    }

    public int getType() {
	return type;
    }

    public int[] getIntData() {
	int[] id = new int[intdata.length];
	System.arraycopy(intdata, 0, id, 0, id.length);

	return id;
    }

    public double[] getDoubleData() {
	double[] dd = new double[doubledata.length];
	System.arraycopy(doubledata, 0, dd, 0, dd.length);

	return dd;
    }

    public String[] getStringData() {
	String[] sd = new String[stringdata.length];
	System.arraycopy(stringdata, 0, sd, 0, sd.length);

	return sd;
    }

    public DataPack[] getDataPackData() {
	DataPack[] dpd = new DataPack[datapackdata.length];
	for (int i = 0; i < datapackdata.length; i++) {
	    dpd[i] = new DataPack(datapackdata[i]);
	}

	return dpd;
    }

    public void setType(int type) {
	this.type = type;
    }

    public void setIntData(int[] intdata) {
	int[] id = new int[intdata.length];
	System.arraycopy(intdata, 0, id, 0, id.length);

	this.intdata = id;
    }

    public void setDoubleData(double[] doubledata) {
	double[] dd = new double[doubledata.length];
	System.arraycopy(doubledata, 0, dd, 0, dd.length);

	this.doubledata = dd;
    }

    /**
     * Null entries become empty strings, so getCheckSum and writeUTF never meet a null here.
     */
    public void setStringData(String[] stringdata) {
	String[] sd = new String[stringdata.length];
	for (int i = 0; i < stringdata.length; i++) {
	    if (stringdata[i] == null) {
		sd[i] = new String();
	    } else {
		sd[i] = stringdata[i];
	    }
	}

	this.stringdata = sd;
    }

    public void setDataPackData(DataPack[] dataPacks) {
	DataPack[] dpd = new DataPack[dataPacks.length];
	for (int i = 0; i < dataPacks.length; i++) {
	    if (dataPacks[i] == null) {
		// A null child becomes an empty pack with the default type -1.
		dpd[i] = new DataPack(-1);
	    } else {
		dpd[i] = new DataPack(dataPacks[i]);
	    }
	}
	datapackdata = dpd;
    }

    public int getIntDataLength() {
	return intdata.length;
    }

    public int getDoubleDataLength() {
	return doubledata.length;
    }

    public int getStringDataLength() {
	return stringdata.length;
    }

    public int getDataPackDataLength() {
	return datapackdata.length;
    }

    public int getIntData(int index) throws ArrayIndexOutOfBoundsException {
	return intdata[index];
    }

    public double getDoubleData(int index) throws ArrayIndexOutOfBoundsException {
	return doubledata[index];
    }

    public String getStringData(int index) {
	return stringdata[index];
    }

    public DataPack getDataPackData(int index) {
	return new DataPack(datapackdata[index]);
    }

    /**
     * Starts from type and adds the low 16 bits of each value's hash, with children adding their
     * own sums recursively; int overflow wraps. Example: type 2 with ints {70000} gives 2 + (70000
     * & 0xffff) = 2 + 4464 = 4466.
     */
    public int getCheckSum() {
	int cs = type;
	long v;

	for (int i = 0; i < intdata.length; i++) {
	    cs += intdata[i] & 0xffff;
	}
	for (int i = 0; i < doubledata.length; i++) {
	    v = Double.doubleToLongBits(doubledata[i]);
	    // Folds the 64 bits into 32 the way Double.hashCode does, before masking.
	    cs += ((int)(v ^ (v >>> 32))) & 0xffff;
	}
	for (int i = 0; i < stringdata.length; i++) {
	    cs += stringdata[i].hashCode() & 0xffff;
	}
	for (int i = 0; i < datapackdata.length; i++) {
	    cs += datapackdata[i].getCheckSum() & 0xffff;
	}

	return cs;
    }
}
