/*
 * Checks files against recorded name, length and CRC entries. verifyFile fails only when an entry
 * with the same name has a different length or CRC, so a name that was never recorded passes.
 */
package com.galvoria.loong.common;

import java.util.ArrayList;
import java.util.List;

public class FileVerifier {
	private List<VerifierItemInfo> infos;

	public FileVerifier() {
		infos = new ArrayList<VerifierItemInfo>();
	}

	public void addFileInfo(String fileName, int fileLength, long crc) {
		VerifierItemInfo info = new VerifierItemInfo(fileName, fileLength, crc);
		infos.add(info);
	}

	/**
	 * All entries with the name are checked; for example with ("a",10,5) recorded, ("a",10,6)
	 * fails and ("b",1,1) passes.
	 */
	public boolean verifyFile(String name, int length, long crc) {
		for (VerifierItemInfo info : infos) {
			if (info.fileName.equals(name)) {
				if (info.fileLength != length || info.crc != crc) {
					return false;
				}
			}
		}

		return true;
	}

	private class VerifierItemInfo {
		private String fileName;
		private int fileLength;
		private long crc;
		VerifierItemInfo(String fileName, int fileLength, long crc) {
			super();
			this.fileLength = fileLength;
			this.fileName = fileName;
			this.crc = crc;
		}
	}
}
