/*
 * Checks the eight MIDP transform codes against a reference mapping of a point (x, y) with y
 * pointing down, both one code at a time and two codes merged, and checks that an affine transform
 * is written into a 4x4 GL matrix. The map helper is the reference for both loops: Transform.MAPS
 * and mergeTransform must give the same image of the point (1, 2) that map gives.
 */
package com.gl;

import static org.junit.Assert.*;

import org.junit.Test;

public class TransformTest {
	/** Where each MIDP code sends (x, y), y down, as {x', y'} in terms of x and y. */
	private static int[] map(int code, int x, int y) {
		switch (code) {
		case 0: return new int[] { x, y };
		case 1: return new int[] { x, -y };
		case 2: return new int[] { -x, y };
		case 3: return new int[] { -x, -y };
		case 4: return new int[] { y, x };
		case 5: return new int[] { -y, x };
		case 6: return new int[] { y, -x };
		default: return new int[] { -y, -x };
		}
	}

	@Test
	public void codesMapAndMergeAsTheTable() {
		for (int c = 0; c < 8; c++) {
			int[] m = Transform.MAPS[c];
			// Each row is read as the images of the two unit axes, {m0, m1} for x and {m2, m3} for
			// y, so (1, 2) goes to (m0 + 2*m2, m1 + 2*m3). For code 4 that must be (2, 1).
			assertArrayEquals("code " + c, map(c, 1, 2), new int[] { m[0] + m[2] * 2, m[1] + m[3] * 2 });
		}
		// The image's code first, then the draw's.
		for (int i = 0; i < 8; i++) {
			for (int d = 0; d < 8; d++) {
				int[] p = map(i, 1, 2);
				// Merging must equal applying the image's code and then the draw's. For i = d = 5:
				// (1, 2) goes to (-2, 1) and then to (-1, -2), which is code 3, as the next line
				// asserts.
				assertArrayEquals(i + "," + d, map(d, p[0], p[1]), map(Transform.mergeTransform(i, d), 1, 2));
			}
		}
		assertEquals(3, Transform.mergeTransform(5, 5));
		assertEquals(0, Transform.mergeTransform(2, 2));
		assertEquals(0, Transform.mergeTransform(5, 6));
		// The order matters: 2 then 5 sends (1, 2) to (-1, 2) and then to (-2, -1), which is code
		// 7. 5 then 2 sends it to (-2, 1) and then to (2, 1), which is code 4.
		assertEquals(7, Transform.mergeTransform(2, 5));
		assertEquals(4, Transform.mergeTransform(5, 2));
	}

	@Test
	public void affineGoesIntoAColumnMajorGLMatrix() {
		CCAffineTransform t = new CCAffineTransform();
		CCAffineTransform.CCAffineTransformMake(t, 1, 2, 3, 4, 5, 6);
		float[] m = new float[16];
		// The matrix is prefilled with 9 so that any entry the conversion leaves unwritten fails
		// the comparison.
		java.util.Arrays.fill(m, 9);
		TransformUtils.CGAffineToGL(t, m);
		// The first two values land at indices 0 and 1, the next two at 4 and 5, and the last two
		// at 12 and 13. The z axis and w are identity.
		assertArrayEquals(new float[] { 1, 2, 0, 0, 3, 4, 0, 0, 0, 0, 1, 0, 5, 6, 0, 1 }, m, 0);
	}
}
