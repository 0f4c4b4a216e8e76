/*
 * Checks L3DCAuthenticator's challenge check. answer builds the MD5 of the password with the key
 * just as Peer.login does. Only the right password, hashed with the very key given, passes for a
 * reserved name, and only a pass copies the account's HASKICK onto the character.
 */
package brimetix.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import brimetix.common.CharacterInfo;
import brimetix.common.MD5Tool;

class L3DCAuthenticatorTest {

	private static String answer(String password, String key) {
		return MD5Tool.makeString(MD5Tool.makeHash(MD5Tool.makeBytes(password), key.getBytes()));
	}

	@Test
	void authorizesOnlyTheRightAnswerOfAReservedName() {
		L3DCAuthenticator auth = new L3DCAuthenticator();
		auth.addAuthInfo(new AuthInfo("alice", "secret", CharacterInfo.HASKICK));
		CharacterInfo ci = new CharacterInfo();
		ci.setCharacterName("alice");

		assertFalse(auth.authorize(ci, answer("wrong", "k1"), "k1"));
		// The right password answered for another key fails.
		assertFalse(auth.authorize(ci, answer("secret", "k1"), "k2"));
		assertFalse(ci.checkMode(CharacterInfo.HASKICK));
		assertTrue(auth.authorize(ci, answer("secret", "k1"), "k1"));
		assertTrue(ci.checkMode(CharacterInfo.HASKICK));

		CharacterInfo other = new CharacterInfo();
		other.setCharacterName("bob");
		assertFalse(auth.isReserved("bob"));
		assertFalse(auth.authorize(other, answer("secret", "k1"), "k1"));
	}
}
