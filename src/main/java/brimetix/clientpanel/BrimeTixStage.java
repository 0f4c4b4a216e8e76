/*
 * Lookup contract for displayed avatars: by character name, by character ID, or the one the local
 * client controls. It also provides a way to register PauseActing objects.
 */
package brimetix.clientpanel;

public interface BrimeTixStage{
    /**
     * Characterの名前から、表示用のAvatarを返す。
     */
    public Avatar getAvatarByCharacterName(String name);

    /**
     * CharacterのIDから、表示用のAvatarを返す。
     */
    public Avatar getAvatarByID(int id);

    /**
     * LinkClient操作キャラクタのAvatarを返す。
     */
    public Avatar getLeadingCharacter();

    /**
     * PauseActingを登録する。
     */
    public void addPauseActing(PauseActing pa);
}
