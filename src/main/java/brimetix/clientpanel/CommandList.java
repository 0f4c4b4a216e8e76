/*
 * Stores command name and content pairs in insertion order as two-element String arrays, and
 * returns names and contents as parallel arrays whose indexes match.
 */
package brimetix.clientpanel;

import java.util.ArrayList;

public class CommandList
{
	/**
	 * This field is public, so any entry added to it directly must also be a two-element String
	 * array, or the getters fail with a cast or index error.
	 */
	public ArrayList cms;
	
	public CommandList()
	{
		cms=new ArrayList();
	}
	
	public void addCommand( String cmdName,String cmdContent )throws NullPointerException
	{
		// Rejects null before storing, so addCommand never stores a pair with a null half.
		if(cmdName==null || cmdContent==null) throw new NullPointerException();
		
		cms.add( new String[]{cmdName,cmdContent});
	}
	
	public String[] getCommandNames()
	{
		String[] tm=new String [cms.size()];
		
		for(int i=0;i<cms.size();++i) tm[i] = (String) ((Object[])cms.get(i))[0];
		
		return tm;
	}
	
	public String[] getCommandContents()
	{
		String[] tm=new String [cms.size()];
		
		for(int i=0;i<cms.size();++i) tm[i] = (String) ((Object[])cms.get(i))[1];
		
		return tm;
	}
	
	public int getSize(){
		return cms.size();
	}
}
