/*
 * Avatar for non-person characters that can hold a target avatar, which stays null until set. The
 * constructor registers the acting "setTargetAvatar", loading its class by name once and caching
 * it in a static field.
 */
package brimetix.clientpanel;

public class NonPersonCharacterAvatar extends Avatar{
	private Avatar targetAvatar = null;
	static Class actSetTargetAvatarClass;

	public NonPersonCharacterAvatar(){
		// setTargetAvatar用ActionEntry
        setActing("setTargetAvatar",
        		actSetTargetAvatarClass == null ?
           		actSetTargetAvatarClass = classForName("brimetix.clientpanel.ActSetTargetAvatar") :
           		actSetTargetAvatarClass);
	}

	public void setTargetAvatar(Avatar arg){
		targetAvatar = arg;
	}

	public Avatar getTargetAvatar(){
		return targetAvatar;
	}

	static Class classForName(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// A missing class becomes an Error, so construction fails instead of registering a
			// null acting class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
