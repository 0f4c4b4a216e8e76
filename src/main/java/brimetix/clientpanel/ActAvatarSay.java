/*
 * Throws one event carrying the first option pack on the first doActing call after setOption, then
 * deactivates. When pause is set, it also registers itself with the stage's pause list and stays
 * active until unpause clears the flag.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import stage3d.Acting;

public class ActAvatarSay extends Acting implements PauseActing {

	/**
	 *  書き込みモーション
	 */
	public ActAvatarSay() {
		super();
	}

	public static String getDefaultName() {
		return "say";
	}

	private boolean flag;

	private DataPack event;
	
	private boolean pause = false;
	
	/**
	 * @see stage3d.Acting#setOption(DataPack[])
	 */
	@Override
	public boolean setOption(DataPack[] option) {
		setIsActive(false);
		if (option.length < 1) {
			return false;
		}
		DataPack d = option[0];
		d.getStringData();
		event = d;
		// Marks the event as pending, so it is thrown only once for each setOption call.
		flag = true;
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
		if (flag) {
			if (pause) {
				((BrimeTixStage)getStage()).addPauseActing(this);
			}
			throwEvent(event);
			flag = false;
		}
		// A paused acting stays active after throwing; once unpause runs, the next call
		// deactivates it.
		if (!pause) {
			setIsActive(false);
		}
		return true;
	}

	public void unpause() {
		pause = false;
	}
}
