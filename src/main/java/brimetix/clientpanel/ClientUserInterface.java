/*
 * Adds client-side operations to the shared user interface: prompting for login details and avatar
 * source info, setting the input field, the targeted character name and the command list, and
 * translating message strings, with or without substituted values.
 */
package brimetix.clientpanel;

import brimetix.common.AvatarSourceInfo;
import brimetix.common.UserIDPass;
import brimetix.common.UserInterface;

public interface ClientUserInterface extends UserInterface
{
	public AvatarSourceInfo getAvatarSourceInfo();

	public int inputIDPass(UserIDPass idPass);

	public int inputAvatarSourceInfo(AvatarSourceInfo sourceInfo);

	public void setInputField(String s);

	public void setTargetedCharacterName(String name);

	public void setCommandList(CommandList cl);

	public String translate(String before, String[] value);

	public String translate(String before);
}
