/*
 * Holds one background music setting: a type code (NONE or MIDI), a file name and an untyped data
 * object, each set and read through plain accessors that perform no checks.
 */
package brimetix.clientpanel;

//---------------------------
//    BGMInfo
//---------------------------

public class BGMInfo
{
    public static final int NONE = 0;
    public static final int MIDI = 1;
    
    //    データ型
    private int bgmType = NONE;

    private String fileName = "";
    private Object data = null;

    //---------------------------
    //      set/get系メソッド
    //---------------------------

    public void setBGMType(int type){
	bgmType = type;
    }

    public int getBGMType(){
	return bgmType;
    }

    public void setBGMFileName(String fileName){
	this.fileName = fileName;
    }

    public String getBGMFileName(){
	return fileName;
    }

    public void setBGMData(Object data){
	this.data = data;
    }

    public Object getBGMData(){
	return data;
    }
}
