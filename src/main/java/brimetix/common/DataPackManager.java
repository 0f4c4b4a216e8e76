package brimetix.common;

import datapack.DataPack;

import java.util.regex.Matcher;

/**
 * This class is the DataPackManager for client and server.
 */
public class DataPackManager {
	/**
	 * These codes identify pack types on both client and server, so both sides must use the same
	 * values.
	 */
	public static final int REQUEST_LOGIN=0;
	public static final int REQUEST_MAPSOURCEINFO=1;
	public static final int AUTHORIZED=2;
	public static final int ACCEPT=3;
	public static final int REJECT=4;
	public static final int QUIT=6;
	public static final int REQUEST_USERNAME=7;
	public static final int REQUEST_PASSWORD=8;
	public static final int USERNAME=9;
	public static final int PASSWORD=10;
	public static final int UID=12;
	public static final int REQUEST_ALLCHARACTERINFO=13;
	public static final int REQUEST_CHARACTERINFO=14;
	public static final int CHARACTERINFO=15;
	public static final int ERROR_MESSAGE=16;
	public static final int SERVER_MESSAGE=17;
	  public static final int ACTING=18;
	public static final int CLIENT_DATA=19;
	public static final int ONESCHARACTERINFO=20;
	public static final int REQUEST_ONESCHARACTERINFO=21;
	public static final int SERVERINFO=22;
	public static final int REQUEST_SERVERINFO=23;
	public static final int MAPSOURCEINFO=24;
	public static final int CLIENT_LOGIN=26;
	public static final int CLIENT_QUIT=27;
	public static final int AVATARSOURCEINFO=30;
	public static final int AVATARFILEINFO=31;
	public static final int REQUEST_AVATARSOURCEINFO=32;
	public static final int LOGINPOSITION = 33;
	public static final int REQUEST_LOGINPOSITIONNAME = 34;
	public static final int VERSIONINFO = 35;
	public static final int MOVE = 36;
	public static final int TURN = 37;
	public static final int SAY = 38;
	public static final int TELL = 39;
	public static final int REQUEST_GUESTLOGIN = 40;
	public static final int KICK = 41;
	public static final int ASK = 42;
	  public static final int TALK = 43;
	  public static final int AREA_MESSAGE = 44;
	public static final int INTERLOCKEDWITH = 45;
	public static final int ONLYTO = 46;

	public static final String IDENTIFIER_HEADER = "#";
	/**
	 * The constructer.
	 */
	public DataPackManager(){
	}
	/**
	 * check the completeness of the datapack.
	 * @param datapack The DataPack.
	 * @param type The type.
	 * @return If completed,return true.
	 */
	public static boolean checkDataPack(DataPack datapack,int type){
		if(datapack==null){
			return false;
		}
		// A type mismatch fails even if the content would pass.
		if(datapack.getType()!=type){
			return false;
		}
		// Only array lengths are checked, never the values.
		switch(type){
			case REQUEST_LOGIN:
			case REQUEST_MAPSOURCEINFO:
			case ACCEPT:
			case REJECT:
			case QUIT:
			case REQUEST_USERNAME:
			case REQUEST_PASSWORD:
			case REQUEST_CHARACTERINFO:
			case REQUEST_ALLCHARACTERINFO:
			case REQUEST_GUESTLOGIN:
			case REQUEST_ONESCHARACTERINFO:	
				return true;
			case UID:
				if(datapack.getIntDataLength()==0) return false;
				return true;
			case USERNAME:
				if(datapack.getStringDataLength()>0) return true;
				return false;
			case PASSWORD:
				if(datapack.getStringDataLength()>0) return true;
				return false;
			case ACTING:
				return true;
			case ERROR_MESSAGE:
				if(datapack.getStringDataLength()==0) return false;
				return true;
			case SERVER_MESSAGE:
				if(datapack.getStringDataLength()==0) return false;
				return true;
			case CLIENT_DATA:
				if(datapack.getIntDataLength()<1) return false;
				if(datapack.getDataPackDataLength()<1) return false;
				return true;
			case ONESCHARACTERINFO:	
				if(datapack.getIntDataLength()<2) return false;
				if(datapack.getStringDataLength()==0) return false;
				return true;
			case CHARACTERINFO:
				return true;
			case MAPSOURCEINFO:
				if(datapack.getStringDataLength()<2) return false;
				return true;
			case AVATARSOURCEINFO:
				if(datapack.getStringDataLength()<3) return false;
				return true;
			case SERVERINFO:
				if(datapack.getIntDataLength()<1) return false;
				if(datapack.getStringDataLength()<1) return false;
				return true;
			case VERSIONINFO:
				if(datapack.getStringDataLength()<1) return false;
				return true;
			case LOGINPOSITION:
				// Needs at least two strings.
				if(datapack.getStringDataLength() > 1) return true;
				return false;
			case MOVE:
				// Fails only when both the int and the three doubles are missing. Either one alone
				// passes.
				if(datapack.getIntDataLength() < 1 && datapack.getDoubleDataLength() < 3) return false;
				return true;
			case TURN:
				if(datapack.getDoubleDataLength()<3 || datapack.getIntDataLength()<1) return false;
				return true;
			case SAY:
				if(datapack.getStringDataLength()<1) return false;
				return true;
			case TELL:
				if(datapack.getIntDataLength()<1 || datapack.getStringDataLength()<1) return false;
				return true;
			case CLIENT_LOGIN:
				if(datapack.getDataPackDataLength()<1) return false;
				// The first sub-pack must itself be a CHARACTERINFO pack.
				if(datapack.getDataPackData()[0].getType() != CHARACTERINFO) return false;
				return true;
			case CLIENT_QUIT:
				if(datapack.getIntDataLength()<1) return false;
				return true;
			case AVATARFILEINFO:
			case REQUEST_LOGINPOSITIONNAME:
				return true;
			case KICK:
				if(datapack.getIntDataLength()<1) return false;
				return true;
			case ASK:
				return true;
			case TALK:
				if(datapack.getIntDataLength()<1) return false;
				return true;
			case AREA_MESSAGE:
				if(datapack.getStringDataLength() == 0) return false;
				return true;
			case INTERLOCKEDWITH:
				// Passes if either the int or the six doubles are present.
				if(datapack.getIntDataLength()<1 && datapack.getDoubleDataLength() < 6) return false;
				return true;
			// Unknown types are treated as complete.
			default:
				return true;
		}
	}
	/**
	 * check the completeness of the datapack.
	 * @param datapack The DataPack.
	 * @return If completed,return true.
	 */
	public static boolean checkDataPack(DataPack datapack){
		if(datapack==null){
			return false;
		}
		// Only the content rule for the pack's own type applies.
		return checkDataPack(datapack,datapack.getType());
	}
	
	/**
	 * replace the specified string in DataPack.
	 * @param datapack The DataPack.
	 * @param regex a regular expression.
	 * @param replacement a replacement string.
	 * @return new DataPack.
	 */
	public static DataPack replaceDataPackData(DataPack datapack, String regex, String replacement){
		DataPack dp = new DataPack();
		dp.setType(datapack.getType());
		dp.setIntData(datapack.getIntData());
		dp.setDoubleData(datapack.getDoubleData());
		String[] sd = datapack.getStringData();
		// Uses String.replaceAll, so regex is a regular expression; replacement is put in as it is.
		for(int i=0;i<sd.length;i++) sd[i] = sd[i].replaceAll(regex,Matcher.quoteReplacement(replacement));
		dp.setStringData(sd);
		DataPack[] dps = datapack.getDataPackData();
		// Nested packs are processed recursively with the same pattern.
		for(int i=0;i<dps.length;i++) dps[i]=replaceDataPackData(dps[i],regex,replacement);
		dp.setDataPackData(dps);
		return dp;
	}

	/**
	 * create a DataPack of the type with the ints and strings.
	 */
	public static DataPack createDataPack(int type, int[] ints, String[] strings){
		DataPack dp = new DataPack(type);
		dp.setIntData(ints);
		dp.setStringData(strings);
		return dp;
	}

	/**
	 * create the CLIENT_LOGIN DataPack that announces the character.
	 */
	public static DataPack createClientLogin(CharacterInfo ci){
		DataPack dp = new DataPack(CLIENT_LOGIN);
		dp.setDataPackData(new DataPack[]{ci.toDataPack()});
		return dp;
	}

	/**
	 * create the CLIENT_DATA DataPack that carries the pack of the character id.
	 */
	public static DataPack createClientData(int id, DataPack datapack){
		DataPack dp = new DataPack(CLIENT_DATA);
		dp.setIntData(new int[]{id});
		dp.setDataPackData(new DataPack[]{datapack});
		return dp;
	}

	/**
	 * return true if the datapack-type is ClientData.
	 * @param type The DataPack-type to check.
	 * @return if the datapack-type is ClientData, then return true.
	 */
	public static boolean isForClientData(int type){
		if(
			type!=CHARACTERINFO
			&& type!=ACTING
			&& type!=AVATARSOURCEINFO
			&& type!=MOVE
			&& type!=TURN
			&& type!=SAY
			&& type!=INTERLOCKEDWITH
		) return false;
		return true;
	}
	
	/**
	 * return true if the datapack-type is ClientData & progressed between selected characters only.
	 * @param type The DataPack-type to check.
	 * @return if the datapack-type is ClientData & progressed between selected characters only, then return true.
	 */
	
	public static boolean isForSelectedOnlyClientData(int type){
		if(type!=TELL && type!=TALK) return false;
		return true;
	}

	/**
	 * return true if the datapack-type is sent only to a specified target.
	 * @param type The DataPack-type to check.
	 * @return if the datapack-type is sent only to a specified target, then return true.
	 * Note) the datapack-type for returning false is sendable anyone.
	 */
	public static boolean isOnlyTo(int type){
		// Only ACTING packs go to a single target; all other types may be sent to anyone.
		if(	type==ACTING	) return true;
		return false;
	}
}
