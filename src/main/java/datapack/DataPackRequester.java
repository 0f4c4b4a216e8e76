/*
 * Extends DataPack with a title, a name for each int, double and string slot, nested requesters
 * and a flexible flag. The name arrays fix how many values the overridden getters report, padding
 * or cutting the stored data to their lengths. toDataPack and inputDataPack convert to and from a
 * plain DataPack that carries the title and names as strings, their counts as ints and the values
 * as child 0.
 */
package datapack;

public class DataPackRequester extends DataPack {
    private String title = "";
    private String[] intdatacom = new String[0];
    private String[] doubledatacom = new String[0];
    private String[] stringdatacom = new String[0];
    private DataPackRequester[] datapack = new DataPackRequester[0];
    private boolean flexible = false;
    
    public DataPackRequester() {
    }

    public DataPackRequester(DataPackRequester dpr) {
	set(dpr);
    }

    public DataPackRequester(DataPack dp) {
	super(dp);
	// All-null arrays sized to the data become default names such as int0 and int1, so the getters
	// report exactly the copied values.
	setIntDataComment(new String[dp.getIntData().length]);
	setDoubleDataComment(new String[dp.getDoubleData().length]);
	setStringDataComment(new String[dp.getStringData().length]);
	// Repeated because super(dp) sent the children through the overriding setDataPackData, but
	// this class's field initializers run after it and reset datapack to empty.
	setDataPackData(dp.getDataPackData());
	setTitle("DataPack");
    }

    public void set(DataPackRequester dpr) {
	super.set(dpr);
	setTitle(dpr.getTitle());
	setIntDataComment(dpr.getIntDataComment());
	setDoubleDataComment(dpr.getDoubleDataComment());
	setStringDataComment(dpr.getStringDataComment());
	setDataPackData(dpr.getDataPackData());
	setFlexible(dpr.getFlexible());
    }

    // Packs title and comments into string data, their counts into int data,
    // and this pack followed by the converted children into the DataPack array.
    private DataPack toDataPack() {
	int s, t;
	s = 1+intdatacom.length+doubledatacom.length+stringdatacom.length;
	String[] sd = new String[s];
	sd[0] = title;
	t=1;
	for (int i = 0; i < intdatacom.length; i++) {
	    sd[t+i] = intdatacom[i];
	}
	t+=intdatacom.length;
	for (int i = 0; i < doubledatacom.length; i++) {
	    sd[t+i] = doubledatacom[i];
	}
	t+=doubledatacom.length;
	for (int i = 0; i < stringdatacom.length; i++) {
	    sd[t+i] = stringdatacom[i];
	}

	int[] id = new int[3];
	id[0] = intdatacom.length;
	id[1] = doubledatacom.length;
	id[2] = stringdatacom.length;

	// Child 0 is this requester copied as a plain DataPack, so it carries the values sized to the
	// name counts. The converted children follow from index 1.
	DataPack[] dps = new DataPack[datapack.length+1];
	dps[0] = this;
	for (int i = 0; i < datapack.length; i++) {
	    dps[i+1] = datapack[i].toDataPack();
	}

	DataPack dp = new DataPack();
	// Type 1 marks a flexible requester; inputDataPack treats any other type as not flexible.
	if (getFlexible()) {
	    dp.setType(1);
	} else {
	    dp.setType(0);
	}
	dp.setIntData(id);
	dp.setStringData(sd);
	dp.setDataPackData(dps);
	return dp;
    }

    /**
     * Inverse of toDataPack. It returns false, without throwing, when there are fewer than 3
     * counts, too few strings for the title and names, or no child 0. Example: counts {2,1,0} need
     * at least 1+2+1+0 = 4 strings.
     */
    public boolean inputDataPack(DataPack dp) {
	int[] id = dp.getIntData();
	String[] sd = dp.getStringData();
	DataPack[] dps = dp.getDataPackData();
	if (id.length < 3) return false;
	int s = 1 + id[0] + id[1] + id[2];
	if (sd.length < s) return false;
	if (dps.length < 1) return false;

	if (dp.getType() == 1) {
	    setFlexible(true);
	} else {
	    setFlexible(false);
	}
	// This also sends dps[0]'s children into datapack through the override; the assignment at the
	// end replaces them with the converted requesters.
	super.set(dps[0]);
	setTitle(sd[0]);

	intdatacom = new String[id[0]];
	doubledatacom = new String[id[1]];
	stringdatacom = new String[id[2]];
	int t = 1;
	for (int i = 0; i < intdatacom.length; i++) {
	    intdatacom[i] = sd[t+i];
	}
	t+=intdatacom.length;
	for (int i = 0; i < doubledatacom.length; i++) {
	    doubledatacom[i] = sd[t+i];
	}
	t+=doubledatacom.length;
	for (int i = 0; i < stringdatacom.length; i++) {
	    stringdatacom[i] = sd[t+i];
	}
	
	DataPackRequester[] dprs = new DataPackRequester[dps.length-1];
	for (int i = 0; i < dprs.length; i++) {
	    DataPackRequester dpr = new DataPackRequester();
	    // A failing child stops with false, leaving this requester's flag, values, title and names
	    // already replaced.
	    if (!dpr.inputDataPack(dps[i+1])) {
		return false;
	    }
	    dprs[i] = dpr;
	}
	datapack = dprs;
	return true;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getTitle() {
	if (title == null) return new String();
	return title;
    }

    /**
     * Null names become positional defaults: index 2 becomes int2. The double and string versions
     * use their own prefixes.
     */
    public void setIntDataComment(String[] stringdata) {
	String[] sd = new String[stringdata.length];
	for (int i = 0; i < stringdata.length; i++) {
	    if (stringdata[i] == null) {
		sd[i] = "int" + i;
	    } else {
		sd[i] = stringdata[i];
	    }
	}

	intdatacom = sd;
    }

    public void setDoubleDataComment(String[] stringdata) {
	String[] sd = new String[stringdata.length];
	for (int i = 0; i < stringdata.length; i++) {
	    if (stringdata[i] == null) {
		sd[i] = "double" + i;
	    } else {
		sd[i] = stringdata[i];
	    }
	}

	doubledatacom = sd;
    }

    public void setStringDataComment(String[] stringdata) {
	String[] sd = new String[stringdata.length];
	for (int i = 0; i < stringdata.length; i++) {
	    if (stringdata[i] == null) {
		sd[i] = "String" + i;
	    } else {
		sd[i] = stringdata[i];
	    }
	}

	stringdatacom = sd;
    }

    public String[] getIntDataComment() {
	String[] sd = new String[intdatacom.length];
	for (int i = 0; i < intdatacom.length; i++) {
	    sd[i] = intdatacom[i];
	}
	return sd;
    }

    public String[] getDoubleDataComment() {
	String[] sd = new String[doubledatacom.length];
	for (int i = 0; i < doubledatacom.length; i++) {
	    sd[i] = doubledatacom[i];
	}
	return sd;
    }

    public String[] getStringDataComment() {
	String[] sd = new String[stringdatacom.length];
	for (int i = 0; i < stringdatacom.length; i++) {
	    sd[i] = stringdatacom[i];
	}
	return sd;
    }

    /**
     * Each entry becomes a requester. A null gets an empty one titled DataPack plus its index, a
     * requester is copied with its title and names, and a plain pack is wrapped with default
     * names.
     */
    public void setDataPackData(DataPack[] args) {
	DataPackRequester[] dpd = new DataPackRequester[args.length];
	for (int i = 0; i < args.length; i++) {
	    if (args[i] == null) {
		dpd[i] = new DataPackRequester();
		dpd[i].setTitle("DataPack"+i);
	    } else if (DataPackRequester.class.isAssignableFrom(args[i].getClass())) {
		dpd[i] = new DataPackRequester((DataPackRequester)args[i]);
	    } else {
		dpd[i] = new DataPackRequester(args[i]);
	    }
	}
	datapack = dpd;
    }

    public DataPack[] getDataPackData() {
	DataPackRequester[] dprd = new DataPackRequester[datapack.length];
	for (int i = 0; i < datapack.length; i++) {
	    dprd[i] = new DataPackRequester(datapack[i]);
	}
	return dprd;
    }

    public DataPackRequester[] getDataPackRequesterData() {
	DataPackRequester[] dprd = new DataPackRequester[datapack.length];
	for (int i = 0; i < datapack.length; i++) {
	    dprd[i] = new DataPackRequester(datapack[i]);
	}
	return dprd;
    }
    
    /**
     * The result length follows the name count, not the stored data. Three names with data {5}
     * give {5, 0, 0}; one name with data {5, 6} gives {5}.
     */
    public int[] getIntData() {
	int[] oid = super.getIntData();
	int[] id = new int[intdatacom.length];

	for (int i = 0; i < id.length; i++) {
	    if (i < oid.length) {
		id[i] = oid[i];
	    } else {
		id[i] = 0;
	    }
	}
	
	return id;
    }

    public double[] getDoubleData() {
	double[] odd = super.getDoubleData();
	double[] dd = new double[doubledatacom.length];

	for (int i = 0; i < dd.length; i++) {
	    if (i < odd.length) {
		dd[i] = odd[i];
	    } else {
		dd[i] = 0;
	    }
	}
	
	return dd;
    }

    public String[] getStringData() {
	String[] osd = super.getStringData();
	String[] sd = new String[stringdatacom.length];

	for (int i = 0; i < sd.length; i++) {
	    if (i < osd.length) {
		sd[i] = osd[i];
	    } else {
		sd[i] = "";
	    }
	}
	
	return sd;
    }

    public void setFlexible(boolean flexible) {
	this.flexible = flexible;
    }

    public boolean getFlexible() {
	return flexible;
    }
}
