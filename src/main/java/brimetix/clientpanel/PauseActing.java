package brimetix.clientpanel;

/**
 * pauseして処理をとめることを行う行動
 */
public interface PauseActing{
	/**
	 * 行動の停止状態を解除する
	 */
	public void unpause();
}
