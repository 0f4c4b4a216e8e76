/*
 * Parses one Acting DOM element into an ACTING DataPack by dispatching on its ActingName
 * attribute. For actingList it recurses, so a tree of Acting elements becomes a tree of packs.
 * Every other branch reads its own attributes and parses them with createDoubles, Integer.parseInt
 * or Double.parseDouble. It then wraps the values in a single child pack whose int, double and
 * string arrays follow a per-action layout. An unknown name or Mode, or a parse failure in most
 * attributes, ends in InvalidStructureException. Absent attributes read as empty strings, so a
 * numeric one fails to parse unless its branch supplies a default.
 */
package brimetix.common;

import datapack.DataPack;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stage3d.ActMove;
import stage3d.ActSay;
import stage3d.ActTurn;
import stage3d.ActWait;

/**
 * Turns an Acting XML element into an ACTING DataPack. Its first string is the ActingName, and its
 * child packs hold that acting's parameters.
 */
public class ActingXMLConverter {
	/**
	 * Requires the element's tag to be Acting. The pack's type and its single string are set
	 * before dispatch, so each branch only adds child packs; if any branch throws, the half-built
	 * pack is discarded.
	 */
	public static DataPack createActingCommand(Element element)throws InvalidStructureException {
		if(!element.getTagName().equals("Acting"))throw new InvalidStructureException("this is not Acting.");
		String actingname=element.getAttribute("ActingName");
		DataPack datapack=new DataPack();
		datapack.setType(DataPackManager.ACTING);
		datapack.setStringData(new String[] {actingname});

		if(actingname.equals("actingList")) {
			ArrayList al=new ArrayList();
			// getElementsByTagName returns every descendant Acting element in document order, not
			// just the direct children.
			NodeList nl=element.getElementsByTagName("Acting");
			for(int i=0;i<nl.getLength();i++) {
				Element el=(Element)nl.item(i);
				// Only direct children are converted here, because each converted child recurses
				// over its own subtree; without this check a grandchild would appear both nested
				// and again flat at this level. Children keep document order, and no children
				// gives an empty array.
				if(el.getParentNode()==element) al.add(createActingCommand(el));
			}
			DataPack[] dps=new DataPack[al.size()];
			for(int i=0;i<dps.length;i++) dps[i]=(DataPack)al.get(i);
			datapack.setDataPackData(dps);
		}else if(actingname.equals("setPosition")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Position");		
			// A NumberFormatException from createDoubles is not caught in this branch, so it
			// reaches the caller as is; only a list shorter than three is mapped to
			// InvalidStructureException. More than three values pass and are all stored.
			double[] dd=createDoubles(tmp);
			if(dd.length<3) throw new InvalidStructureException("invalid Position");
			dp.setDoubleData(dd);
			datapack.setDataPackData(new DataPack[] {dp});
		}else if(actingname.equals("setAngle")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Angle");		
			double[] dd=createDoubles(tmp);
			if(dd.length<3) throw new InvalidStructureException("invalid Position");
			// The XML gives degrees and the pack holds radians, e.g. Angle "90,0,180" becomes
			// {π/2, 0, π}.
			for(int i=0;i<dd.length;i++) dd[i]=Math.toRadians(dd[i]);
			dp.setIntData(new int[] {stage3d.ActSetAngle.ANGLE});
			dp.setDoubleData(dd);
			datapack.setDataPackData(new DataPack[] {dp});					
		}else if(actingname.equals("say")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Phrase");
			// Only the Phrase string varies. The int triple is always {0,20,ActSay.SAY}.
			dp.setIntData(new int[] {0,20,ActSay.SAY});
			dp.setStringData(new String[] {tmp});			
			datapack.setDataPackData(new DataPack[] {dp});
		}else if(actingname.equals("wait")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Time");
			int t;
			try {
				// Time must be a plain integer: "1.5" or an absent attribute throws. It is stored
				// after the ActWait.TIME tag in the int array.
				t=Integer.parseInt(tmp);
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("Time");
			}
			dp.setIntData(new int[] {ActWait.TIME,t});
			datapack.setDataPackData(new DataPack[] {dp});			
		}else if(actingname.equals("move")) {
			String tmp=element.getAttribute("Mode");
			int mode=0;
			// The mode constant leads the int array in every move and turn layout, and each Mode
			// has its own arrangement of the remaining values.
			if(tmp.equals("POINT_TIME")) {
				DataPack dp=new DataPack();
				mode=ActMove.POINT_TIME;
				tmp=element.getAttribute("Position");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					// An InvalidStructureException is not a NumberFormatException, so it passes
					// through the catch below unchanged.
					if(pos.length!=3) throw new InvalidStructureException("invalid Position");					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Position");
				}
				tmp=element.getAttribute("Time");
				int t;
				try {
					t=Integer.parseInt(tmp);					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Time");
				}
				// Time sits second here, before the ABSOLUTE flag, as in turn's ANGLE_TIME. In
				// turn's POINT_TIME it comes third, after the lock value.
				dp.setIntData(new int[] {mode,t,ActMove.ABSOLUTE});
				dp.setDoubleData(new double[] {pos[0],pos[1],pos[2]});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("POINT_SPEED")) {
				DataPack dp=new DataPack();
				mode=ActMove.POINT_SPEED;
				tmp=element.getAttribute("Position");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					if(pos.length!=3) throw new InvalidStructureException("invalid Position");					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Position");
				}

				tmp=element.getAttribute("Speed");
				double s;
				try {
					s=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");
				}
				dp.setIntData(new int[] {mode,ActMove.ABSOLUTE});
				// Speed is stored as a fourth double after the x, y, z target, so the int array
				// carries only the mode and ABSOLUTE.
				dp.setDoubleData(new double[] {pos[0],pos[1],pos[2],s});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("TARGET")) {
				DataPack dp=new DataPack();
				mode=ActMove.TARGET;
				tmp=element.getAttribute("Speed");
				double s;
				try {
					s=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");
				}
				tmp=element.getAttribute("Distance");
				double d;
				try {
					// Distance is optional: an absent or empty attribute means 0.0, while any
					// other non-numeric text still throws.
					if(tmp.equals("")) d=0.0;
					else d=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Distance");
				}

				tmp=element.getAttribute("Lock");
				// Lock adds LOCK to ABSOLUTE only for the exact text "true". Anything else,
				// including an absent attribute, gives ABSOLUTE alone.
				int lock=ActMove.ABSOLUTE;
				if(tmp.equals("true"))lock=ActMove.ABSOLUTE|ActMove.LOCK;
				dp.setIntData(new int[] {mode,lock});
				dp.setDoubleData(new double[] {s, d});
				// TARGET takes no coordinates; the pack carries the fixed string "<ti>" as its
				// only string.
				dp.setStringData(new String[] {"<ti>"});				
				datapack.setDataPackData(new DataPack[] {dp});
			}else throw new InvalidStructureException("invalid Mode");
		}else if(actingname.equals("turn")) {
			String tmp=element.getAttribute("Mode");
			int mode=0;
			// Unlike move, turn's POINT_SPEED, ANGLE_SPEED and POINT_TIME honour Lock, while
			// VECTOR_SPEED always gets ABSOLUTE alone.
			if(tmp.equals("POINT_SPEED")) {
				DataPack dp=new DataPack();
				mode=ActTurn.POINT_SPEED;
				tmp=element.getAttribute("Point");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					if(pos.length!=3) throw new InvalidStructureException("invalid Point");					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Point");					
				}
				tmp=element.getAttribute("Speed");
				double d;
				try {
					d=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");					
				}
				tmp=element.getAttribute("Lock");
				int lock=ActTurn.ABSOLUTE;
				if(tmp.equals("true")) lock=ActTurn.ABSOLUTE|ActTurn.LOCK;
				dp.setIntData(new int[] {mode,lock});
				dp.setDoubleData(new double[] {pos[0],pos[1],pos[2],d});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("ANGLE_SPEED")) {
				DataPack dp=new DataPack();
				mode=ActTurn.ANGLE_SPEED;
				tmp=element.getAttribute("Angle");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					if(pos.length!=3) throw new InvalidStructureException("invalid Angle");
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Angle");					
				}
				tmp=element.getAttribute("Speed");
				double d;
				try {
					d=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");					
				}
				tmp=element.getAttribute("Lock");
				int lock=ActTurn.ABSOLUTE;
				if(tmp.equals("true")) lock=ActTurn.ABSOLUTE|ActTurn.LOCK;
				dp.setIntData(new int[] {mode,lock});
				// Only the first two angle components are stored, followed by the speed, giving
				// three doubles, even though the Angle attribute must hold exactly three values.
				dp.setDoubleData(new double[] {pos[0],pos[1],d});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("POINT_TIME")) {
				DataPack dp=new DataPack();
				mode=ActTurn.POINT_TIME;
				tmp=element.getAttribute("Point");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					if(pos.length!=3) throw new InvalidStructureException("invalid Point");					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Point");					
				}
				tmp=element.getAttribute("Time");
				int t;
				try {
					t=Integer.parseInt(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Time");
				}
				tmp=element.getAttribute("Lock");
				int lock=ActTurn.ABSOLUTE;
				if(tmp.equals("true")) lock=ActTurn.ABSOLUTE|ActTurn.LOCK;
				dp.setIntData(new int[] {mode,lock,t});
				dp.setDoubleData(new double[] {pos[0],pos[1],pos[2]});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("ANGLE_TIME")) {
				DataPack dp=new DataPack();
				mode=ActTurn.ANGLE_TIME;
				tmp=element.getAttribute("Angle");
				double[] pos;
				try {
					pos=createDoubles(tmp);
					if(pos.length!=3) throw new InvalidStructureException("invalid Angle");
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Angle");					
				}
				tmp=element.getAttribute("Time");
				int t;
				try {
					t=Integer.parseInt(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");					
				}
				tmp=element.getAttribute("Lock");
				int lock=ActTurn.ABSOLUTE;
				if(tmp.equals("true")) lock=ActTurn.ABSOLUTE|ActTurn.LOCK;
				dp.setIntData(new int[] {mode,t,lock});
				dp.setDoubleData(new double[] {pos[0],pos[1],pos[2]});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("VECTOR_SPEED")) {
				DataPack dp=new DataPack();
				mode=ActTurn.VECTOR_SPEED;
				tmp=element.getAttribute("Vector");
				double[] vec;
				try {
					vec=createDoubles(tmp);
					if(vec.length!=3) throw new InvalidStructureException("invalid Vector");					
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Vector");
				}
				tmp=element.getAttribute("Speed");
				double s;
				try {
					s=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");					
				}
				dp.setIntData(new int[] {mode,ActTurn.ABSOLUTE});
				dp.setDoubleData(new double[] {vec[0],vec[1],vec[2],s});
				datapack.setDataPackData(new DataPack[] {dp});
			}else if(tmp.equals("TARGET")) {
				DataPack dp=new DataPack();
				mode=ActTurn.TARGET;
				tmp=element.getAttribute("Speed");
				double s;
				try {
					s=Double.parseDouble(tmp);
				}catch (NumberFormatException e) {
					throw new InvalidStructureException("invalid Speed");					
				}
				tmp=element.getAttribute("Lock");
				// TARGET starts from 0 rather than ABSOLUTE, so Lock="true" gives LOCK alone and
				// anything else gives 0.
				int lock=0;
				if(tmp.equals("true")) lock=ActTurn.LOCK;
				dp.setIntData(new int[] {mode,lock});
				dp.setDoubleData(new double[] {s});
				dp.setStringData(new String[] {"<ti>"});
				datapack.setDataPackData(new DataPack[] {dp});
			}else throw new InvalidStructureException("invalid Mode");
		}else if(actingname.equals("gate")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Size");
			double[] size;
			try {
				size=createDoubles(tmp);
				if(size.length!=3) throw new InvalidStructureException("invalid Size");
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("invalid Size");
			}
			String hostName=element.getAttribute("HostName");
			tmp=element.getAttribute("Port");
			int port;
			try {
				// Port is optional: an empty or absent attribute becomes -1. HostName and AreaName
				// are taken as given and are empty strings when absent.
				if(tmp.equals("")) port=-1;
				else port=Integer.parseInt(tmp);
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("invalid Port");
			}
			String areaName=element.getAttribute("AreaName");
			ServerLinkInfo sli=new ServerLinkInfo();
			sli.setHostName(hostName);
			sli.setPort(port);
			sli.setAreaName(areaName);
			dp.setDoubleData(size);
			// The link details travel as a pack built by ServerLinkInfo.toDataPack, nested under
			// the pack that holds the size triple, so the result is three packs deep.
			dp.setDataPackData(new DataPack[] {sli.toDataPack()});
			datapack.setDataPackData(new DataPack[] {dp});			
		}else if(actingname.equals("teleporter")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Size");
			double[] size;
			try {
				size=createDoubles(tmp);
				if(size.length!=3) throw new InvalidStructureException("invalid Size");
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("invalid Size");
			}
			element.getAttribute("HostName");
			tmp=element.getAttribute("ExitPoint");
			double[] pos;
			try {
				pos=createDoubles(tmp);
				if(pos.length!=3) throw new InvalidStructureException("invalid ExitPoint");					
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("invalid ExitPoint");
			}
			// Size and ExitPoint are flattened into one six-value array, size x, y, z then exit x,
			// y, z; e.g. "2,2,2" and "0,1,5" give {2,2,2,0,1,5}.
			dp.setDoubleData(new double[]{size[0],size[1],size[2],pos[0],pos[1],pos[2]});
			datapack.setDataPackData(new DataPack[] {dp});
		}else if(actingname.equals("transporter")) {
			DataPack dp=new DataPack();
			String tmp=element.getAttribute("Size");
			double[] size;
			try {
				size=createDoubles(tmp);
				if(size.length!=3) throw new InvalidStructureException("invalid Size");
			}catch (NumberFormatException e) {
				throw new InvalidStructureException("invalid Size");
			}
			dp.setDoubleData(size);
			datapack.setDataPackData(new DataPack[] {dp});			
		}else throw new InvalidStructureException("invalid Acting name");		
		return datapack;
	}
	
	/**
	 * Splits on commas only and parses each piece with Double.parseDouble, which ignores
	 * surrounding whitespace: "1, 2.5,-3" gives {1.0, 2.5, -3.0}. An empty string yields one empty
	 * piece and so throws, as does a doubled comma. split drops trailing empty pieces, so "1,2,3,"
	 * still gives three values.
	 */
	public static double[] createDoubles(String arg) throws NumberFormatException{
		String[] t=arg.split("[,]");
		double[] dd=new double[t.length];
		for(int i=0;i<dd.length;i++) dd[i]=Double.parseDouble(t[i]);			
		return dd;
	}
}
