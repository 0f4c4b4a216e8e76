/*
 * Extends the shared character record with a client-side Avatar. Once an avatar is attached, reads
 * and writes of position, angle and ID go to the avatar instead of the inherited fields. setAvatar
 * first copies the inherited values onto the avatar, so the state carries over when the delegate
 * changes. Without an avatar, relative moves and turns fall back to overwriting the inherited
 * value, so movePosition((1,0,0)) stores (1,0,0) instead of adding it.
 */
package brimetix.clientpanel;

import javax.vecmath.Vector3d;

import brimetix.common.CharacterInfo;

public class ClientCharacterInfo extends CharacterInfo
{
	private Avatar avatar;

	private boolean localNPC = false; // これをtrueにすると全てが
	// ローカルになる

	private boolean blist = false; // blistはNPCのみ権限リストに載ってるかどうかをしめす

	public ClientCharacterInfo()
	{
		super();
	}

	public Avatar getAvatar()
	{
		return (avatar);
	}

	/**
	 * The copies must happen before the assignment, because once avatar is set the getters would
	 * read from the avatar itself; passing null throws NullPointerException here.
	 */
	public void setAvatar(Avatar avatar)
	{
		// avatarのプロパティをこのクラスの値と同期する
		avatar.setPosition(getPosition());
		avatar.setAngle(getAngle());
		avatar.setID(getID());

		this.avatar = avatar;
	}

	public void moveAbsolutePosition(Vector3d vec)
	{
		// x,y,zは相対
		Vector3d t = new Vector3d(vec);
		// Without an avatar, the vector becomes the position directly instead of being added to
		// it.
		if (avatar != null)
		{
			avatar.moveAbsolutePosition(t);
		}
		else
		{
			super.setPosition(t);
		}
	}

	public void setAbsolutePosition(Vector3d vec)
	{
		// The avatar or the superclass receives a fresh copy, so later changes the caller makes to
		// vec do not reach the stored position.
		Vector3d t = new Vector3d(vec);
		if (avatar != null)
		{
			avatar.setAbsolutePosition(t);
		}
		else
		{
			super.setPosition(t);
		}
	}

	public Vector3d getAbsolutePosition()
	{
		if (avatar != null)
		{
			return avatar.getAbsolutePosition();
		}
		else
		{
			return super.getPosition();
		}
	}

	// ----------------------------
	// getX,setX は自動的にavatarのと同期する

	public Vector3d getPosition()
	{
		if (avatar != null)
		{
			return avatar.getPosition();
		}
		else
		{
			return super.getPosition();
		}
	}

	public Vector3d getAngle()
	{

		if (avatar != null)
		{
			return (avatar.getAngle());
		}
		else
		{
			return super.getAngle();
		}
	}

	public Vector3d getAbsoluteAngle()
	{

		if (avatar != null)
		{
			return (avatar.getAbsoluteAngle());
		}
		else
		{
			// Without an avatar there is no separate absolute angle, so the plain angle is
			// returned.
			return super.getAngle();
		}
	}

	public void setPosition(Vector3d vec)
	{
		if (avatar != null)
		{
			avatar.setPosition(vec);
		}
		else
		{
			super.setPosition(vec);
		}
	}

	public void movePosition(Vector3d vec)
	{
		if (avatar != null)
		{
			avatar.movePosition(vec);
		}
		else
		{
			// The fallback sets the position rather than adding to it: on an object without an
			// avatar, movePosition((1,0,0)) leaves the position at (1,0,0).
			super.setPosition(vec);
		}
	}

	public void setAngle(Vector3d vec)
	{

		if (avatar != null)
		{
			avatar.setAngle(vec);
		}
		else
		{
			super.setAngle(vec);
		}
	}

	// オーダ系

	public void setAbsoluteAngle(Vector3d vec)
	{
		if (avatar != null)
		{
			avatar.setAbsoluteAngle(vec);
		}
		else
		{
			super.setAngle(vec);
		}
	}

	public void turnAngle(Vector3d vec)
	{
		if (avatar != null)
		{
			avatar.turnAngle(vec);
		}
		else
		{
			super.setAngle(vec);
		}
	}

	public void turnAbsoluteAngle(Vector3d vec)
	{
		if (avatar != null)
		{
			avatar.turnAbsoluteAngle(vec);
		}
		else
		{
			super.setAngle(vec);
		}
	}

	public void setLocalNPC(boolean flag)
	{
		localNPC = flag;
	}

	public boolean getLocalNPC()
	{
		return (localNPC);
	}

	/**
	 * Copies the shared fields through the superclass set and also the local NPC flag; blist and
	 * the avatar are not copied.
	 */
	public void setCharacterInfo(ClientCharacterInfo characterinfo)
	{
		super.set(characterinfo);
		setLocalNPC(characterinfo.getLocalNPC());
	}

	public boolean isBlist()
	{
		return blist;
	}

	public void setBlist(boolean blist)
	{
		this.blist = blist;
	}

	public int getID()
	{

		if (avatar != null)
		{
			return avatar.getID();
		}
		else
		{
			return super.getID();
		}
	}

	public void setID(int id)
	{
		if (avatar != null)
		{
			avatar.setID(id);
		}
		else
		{
			super.setID(id);
		}

	}

}
