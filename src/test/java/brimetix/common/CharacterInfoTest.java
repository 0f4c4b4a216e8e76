/*
 * Checks that setDataPack takes the sender's mode bits whole: COLLIDABLE cleared by the sender is
 * cleared on the receiver too, while NONAMEPLATE stays set.
 */
package brimetix.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CharacterInfoTest {

	@Test
	void anUpdateTakesTheSendersStatusAsItIs() {
		CharacterInfo sender = new CharacterInfo();
		sender.setID(3);
		sender.enableMode(CharacterInfo.COLLIDABLE | CharacterInfo.NONAMEPLATE);
		CharacterInfo known = new CharacterInfo();
		assertTrue(known.setDataPack(sender.toDataPack()));
		sender.unsetMode(CharacterInfo.COLLIDABLE);
		assertTrue(known.setDataPack(sender.toDataPack()));
		assertFalse(known.checkMode(CharacterInfo.COLLIDABLE));
		assertTrue(known.checkMode(CharacterInfo.NONAMEPLATE));
	}
}
