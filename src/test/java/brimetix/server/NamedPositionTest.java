/*
 * Writes a NamedPosition to XML and reads it back, twice over, so any drift would compound. The
 * 90° turn about y must survive within 1e-9, along with the interlocked name.
 */
package brimetix.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NamedPositionTest {

	@Test
	void angleSurvivesAWriteAndRead() throws Exception {
		NamedPosition np = new NamedPosition();
		np.setName("door");
		np.setAngle(new double[] { 0, Math.PI / 2, 0 });
		np.setInterlockedWith("Guide");
		NamedPosition back = ServerXMLConverter.createNamedPosition(ServerXMLConverter.createDocument(np).getDocumentElement());
		back = ServerXMLConverter.createNamedPosition(ServerXMLConverter.createDocument(back).getDocumentElement());
		assertEquals(Math.PI / 2, back.getAngle()[1], 1e-9);
		assertEquals("Guide", back.getInterlockedWith());
	}
}
