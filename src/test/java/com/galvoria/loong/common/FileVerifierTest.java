/*
 * Checks that a registered file passes only when both its length and its CRC match, while a name
 * never registered passes with any values.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileVerifierTest {
	@Test
	public void listedFileMustMatchLengthAndCrcWhileUnlistedPasses() {
		FileVerifier v = new FileVerifier();
		v.addFileInfo("a.png", 10, 1234L);

		assertTrue(v.verifyFile("a.png", 10, 1234L));
		assertFalse(v.verifyFile("a.png", 10, 4321L));
		assertFalse(v.verifyFile("a.png", 11, 1234L));
		assertTrue(v.verifyFile("b.png", 99, 0L));
	}
}
