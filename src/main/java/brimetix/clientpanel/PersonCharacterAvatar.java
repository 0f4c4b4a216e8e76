package brimetix.clientpanel;

/**
 * 人物キャラクタのデフォルトアバタークラス
 */
public class PersonCharacterAvatar extends Avatar{
}
