/*
 * Holds a named, ordered list of AvatarEntry objects, with access by index and a linear lookup by
 * name; the list name defaults to "none".
 */
package brimetix.clientpanel;

import java.util.AbstractList;
import java.util.ArrayList;

public class AvatarsList
{
	private String name = "none";

	private AbstractList avatarsList = new ArrayList();

	public AvatarsList()
	{
		super();
	}

	public boolean addAvatar(AvatarEntry ae)
	{
		return (avatarsList.add(ae));
	}

	public AvatarEntry removeAvatar(int i)
	{
		return ((AvatarEntry) avatarsList.remove(i));
	}

	public AvatarEntry getAvatar(int i)
	{
		return ((AvatarEntry) avatarsList.get(i));
	}

	/**
	 * Returns a new array, so resizing or reordering it leaves the list unchanged.
	 */
	public AvatarEntry[] getAvatarsList()
	{
		AvatarEntry[] aes = new AvatarEntry[avatarsList.size()];

		System.arraycopy(avatarsList.toArray(), 0, aes, 0, aes.length);

		return (aes);
	}

	public String getListName()
	{
		return (name);
	}

	public void setListName(String name)
	{
		this.name = name;
	}

	/**
	 * Scans in list order and returns the first entry with a matching name, or null if none
	 * matches; later duplicates are never reached.
	 */
	public AvatarEntry getAvatar(String name)
	{
		for (int i = 0; i < avatarsList.size(); i++)
		{
			AvatarEntry ae = (AvatarEntry) avatarsList.get(i);

			if (ae.getName().equals(name))
			{
				return (ae);
			}
		}

		return (null);
	}

	public boolean contains(String name)
	{
		for (int i = 0; i < avatarsList.size(); i++)
		{
			AvatarEntry ae = (AvatarEntry) avatarsList.get(i);

			if (ae.getName().equals(name))
			{
				return (true);
			}
		}

		return (false);
	}

}
