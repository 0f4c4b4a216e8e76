/*
 * One-shot acting that looks up an actor by the first string of its option and hands it to the
 * target actor's setTargetAvatar. setOption rejects the option unless the target actor is a
 * NonPersonCharacterAvatar and the name resolves to a non-null actor. doActing makes the
 * assignment once and then deactivates.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import stage3d.Acting;

public class ActSetTargetAvatar extends Acting {

	private Avatar watchedAvatar;

	private NonPersonCharacterAvatar gate;

	/**
	 * @see stage3d.Acting#setOption(DataPack[])
	 */
	@Override
	public boolean setOption(DataPack[] option) {
		setIsActive(false);
		if (!NonPersonCharacterAvatar.class.isAssignableFrom(getTargetActor().getClass())) {
			return false;
		}
		gate = (NonPersonCharacterAvatar) getTargetActor();
		DataPack datapack = option[0];
		String[] strings = datapack.getStringData();
		if (strings.length < 1) {
			return false;
		}
		// An actor found under this name that is not an Avatar fails the cast with a
		// ClassCastException.
		watchedAvatar = (Avatar) getStage().getActor(strings[0]);
		if (watchedAvatar == null) {
			return false;
		}
		setIsActive(true);
		return true;
	}

	/**
	 * @see stage3d.Acting#doActing()
	 */
	@Override
	public boolean doActing() {
		if (getInterruptedFlag() != 0) {
			setIsActive(false);
			return false;
		}
		gate.setTargetAvatar(watchedAvatar);
		setIsActive(false);
		// Returns false after the single assignment, so the acting does not run again.
		return false;
	}

	/*
	 * @see stage3d.Acting#interrupted(int)
	 */
	public void interrupted(int reason) {
		if (reason != 0) {
			setIsActive(false);
		}
	}
}
