package brimetix.common;

import datapack.DataPack;

import javax.vecmath.Vector3d;

/**
 * This class is the info of Character.
 */
public class CharacterInfo {
	//character id
	private int id=-1;
	private String charactername;
	private String type="Unknown";
	private int mode=0;

	private AvatarSourceInfo avatarsourceinfo=new AvatarSourceInfo();
	private DataPack[] helddata;

	private Vector3d position=new Vector3d();
	private Vector3d angle=new Vector3d();

	private int interlockedWith=-1;

	//character type
	public static final String UNKNOWN="Unknown";
	public static final String PERSONCHARACTER="PersonCharacter";
	public static final String GATECHARACTER="GateCharacter";
	public static final String TELEPORTERCHARACTER="TeleporterCharacter";
	public static final String NONPERSONCHARACTER="NonPersonCharacter";

	//character status
	public static final int NPC=1;
	public static final int NONAMEPLATE=2;
	public static final int NONTARGETABLE=4;
	public static final int NONKICKABLE=8;
	public static final int HASKICK=16;
	public static final int COLLIDABLE=32;
	public static final int TRANSPORTER=64;

	/**
	 * constructor.
	 */
	public CharacterInfo(){
		// Held data starts as an empty array, not null, so setHeldData(DataPack) can read its
		// length straight away.
		this.setID(-1);
		this.setType(UNKNOWN);
		this.setHeldData(new DataPack[0]);
		this.setPosition(new Vector3d());
		this.setAngle(new Vector3d(0,0,0));
	}

	/**
	 * set a CharacterInfo.
	 * @param ci The CharacterInfo.
	 */
	public void set(CharacterInfo ci){
		this.setID(ci.getID());
		this.mode=ci.getMode();
		this.setCharacterName(ci.getCharacterName());
		this.setType(ci.getType());
		// The array is copied, so replacing a held entry on one does not change the other.
		this.setHeldData(ci.getHeldData().clone());
		this.setPosition(ci.getPosition());
		this.setAngle(ci.getAngle());
		this.setAvatarSourceInfo(ci.getAvatarSourceInfo());
		this.setInterlockedWith(ci.getInterlockedWith());
	}

	/**
	 * set AvatarSourceInfo.
	 * @param asi The AvatarSourceInfo.
	 */
	public void setAvatarSourceInfo(AvatarSourceInfo asi){
		this.avatarsourceinfo=new AvatarSourceInfo(asi);
	}

	/**
	 * set the id in the area.
	 * @param id The id.
	 */
	public void setID(int id){
		 this.id=id;
	}

	/**
	 * set the CharacterName.
	 * @param charactername The CharacterName.
	 */
	public void setCharacterName(String charactername){
		 this.charactername=charactername;
	}

	/**
	 * set the type of character.
	 * @param type The type.
	 * @see brimetix.common.CharacterInfo#UNKNOWN
	 * @see brimetix.common.CharacterInfo#PERSONCHARACTER
	 * @see brimetix.common.CharacterInfo#GATECHARACTER
	 */

	public void setType(String type){
		this.type=type;
	}

	/**
	 * set the mode of character.
	 * @param mode The mode.
	 */
	public void setMode(int mode){
		// Bits are OR-ed in and never cleared here; use unsetMode to clear. For example, mode 1
		// followed by setMode(32) gives 33.
		this.mode|=mode;
	}
	
	/**
	 * unset the mode of character.
	 * @param mode The mode.
	 */
	public void unsetMode(int mode){
		// Clears only the given bits. For example, mode 33 followed by unsetMode(1) gives 32.
		this.mode&=~mode;
	}

	/**
	 * set the holdeding data pack.
	 * @param helddata The holdeding data pack.
	 */
	public void setHeldData(DataPack[] helddata){
		this.helddata=helddata;
	}

	/**
	 * set the position.
	 * @param position The position.
	 */
	public void setPosition(Vector3d position){
		// Copies the components into the held vector, so later changes to the argument do not move
		// this character.
		this.position.set(position);
	}

	/**
	 * set the angle.
	 * @param angle The angel.
	 */
	public void setAngle(Vector3d angle){
		this.angle.set(angle);
	}

	/**
	 * get AvatarSourceInfo.
	 * @return AvatarSourceInfo The AvatarSourceInfo.
	 */
	public AvatarSourceInfo getAvatarSourceInfo(){
		return this.avatarsourceinfo;
	}

	/**
	 * get the id in the area.
	 * @return id The id.
	 */
	public int getID(){
		return this.id;
	}
	
	/**
	 * get the CharacterName
	 * @return The CharacterName.
	 */
	public String getCharacterName(){
		return this.charactername;
	}
	
	/**
	 * get the type of character.
	 * @return The type.
	 *
	 * @see brimetix.common.CharacterInfo#UNKNOWN
	 * @see brimetix.common.CharacterInfo#PERSONCHARACTER
	 * @see brimetix.common.CharacterInfo#GATECHARACTER
	 */
	public String getType(){
		return this.type;
	}

	/**
	 * get the mode of Character.
	 * @return The mode.
	 */
	public int getMode(){
		return this.mode;
	}

	/**
	 * get the holdeding data pack.
	 * @return The holdeding data pack.
	 */
	public DataPack[] getHeldData(){
		return this.helddata;
	}

	/**
	 * get the position.
	 * @return The position.
	 */
	public Vector3d getPosition(){
		// Returns a copy, so callers cannot change the stored position through it.
		return new Vector3d(this.position);
	}

	/**
	 * get the angle.
	 * @return The angle.
	 */
	public Vector3d getAngle(){
		return new Vector3d(this.angle);
	}

	/**
	 * check the status.
	 * @param mode The status.
	 * @return If status is enable, return true;
	 */
	public boolean checkMode(int mode){
		// True if any of the given bits is set, not all of them. checkMode(NPC|COLLIDABLE) is true
		// when either one is set.
		if((this.mode&mode)!=0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * enable the status.
	 * @param mode The status.
	 */
	public void enableMode(int mode){
		this.mode|=mode;
	}

	/**
	 * to DataPack.
	 * @return The DataPack.
	 */
	public DataPack toDataPack(){
		DataPack r=new DataPack();
		r.setType(DataPackManager.CHARACTERINFO);
		// Layout read back by setDataPack: ints are id, mode and interlockedWith; doubles are
		// position x,y,z then angle x,y,z; strings are name and type. Keep both methods in step.
		r.setIntData(new int[]{this.getID(),this.getMode(),this.getInterlockedWith()});
		r.setDoubleData(new double[]{this.position.x,this.position.y,this.position.z,this.angle.x,this.angle.y,this.angle.z});
		r.setStringData(new String[]{this.getCharacterName(),this.getType()});
		DataPack ds[];
		// Slot 0 always holds the avatar source info, even with no held data, so setDataPack
		// always finds at least one sub-pack.
		if(this.helddata==null){
			ds=new DataPack[]{this.avatarsourceinfo.toDataPack()};
		}else{
			ds=new DataPack[this.helddata.length+1];
			ds[0]=avatarsourceinfo.toDataPack();
			for(int i=0;i<this.helddata.length;i++){
				ds[i+1]=this.helddata[i];
			}
		}
		r.setDataPackData(ds);
		return r;
	}

	/**
	 * If succeeded in setting from the datapack,return true.
	 * @param datapack a datapack which include character info.
	 * @return Is succeeded in setting?
	 */
	public boolean setDataPack(DataPack datapack){
		int[] ids=datapack.getIntData();
		double[] dds=datapack.getDoubleData();
		String[] sds=datapack.getStringData();
		DataPack[] ds=datapack.getDataPackData();
		// These minimums match what toDataPack writes. On failure nothing is changed, and extra
		// entries are ignored.
		if(ids.length<3||dds.length<6||sds.length<2||ds.length<1){
			return false;
		}
		this.setID(ids[0]);
		// The received mode replaces the current one, so bits the sender cleared go off here too.
		this.mode=ids[1];
		this.setInterlockedWith(ids[2]);
		this.setPosition(new Vector3d(dds[0],dds[1],dds[2]));
		this.setAngle(new Vector3d(dds[3],dds[4],dds[5]));
		this.setCharacterName(sds[0]);
		this.setType(sds[1]);
		
		this.avatarsourceinfo=new AvatarSourceInfo(ds[0]);

		// Everything after slot 0 is held data. Three sub-packs give two held packs; one sub-pack
		// gives an empty array.
		this.helddata=new DataPack[ds.length-1];
		for(int i=1;i<ds.length;i++){
			this.helddata[i-1]=ds[i];
		}
		return true;
	}
	
	/**
	 * set helddata.If a same-named data already exists, it is replaced it.
	 * @param datapack a datapack which is acted or same-named data
	 */
	public void setHeldData(DataPack datapack){
		// ACTING packs are keyed by their first string, and one with the same key replaces the
		// held entry in place. Every held pack must have at least one string. Other types are
		// always appended.
		if(datapack.getType() == DataPackManager.ACTING){
			String[] sd= datapack.getStringData();
			DataPack[] dpd= datapack.getDataPackData();
			// An ACTING pack without a string or a sub-pack is dropped.
			if(sd.length < 1 || dpd.length < 1)
				return;
			for(int i=0; i < helddata.length; i++){
				if(helddata[i].getStringData()[0].equals(sd[0])){
					helddata[i] = datapack;		
					return;
				}
			}
		}
		DataPack[] d = new DataPack[helddata.length+1];
		int i;
		for(i=0;i<helddata.length;i++){
			d[i] = helddata[i];
		}
		d[i] = datapack;
		helddata = d;
	}

	public int getInterlockedWith() {
		return interlockedWith;
	}

	public void setInterlockedWith(int interlockedWith) {
		this.interlockedWith = interlockedWith;
	}

	public String toString(){
		return ("ID=" + id) + 
		",CharacterName=" + getCharacterName() + 
		",Type=" + getType() + 
		",Mode=" + getMode() + 
		",Position=" + getPosition() + 
		",Angle=" + getAngle() +
		",InterlockedWith=" + getInterlockedWith();
	}

}
