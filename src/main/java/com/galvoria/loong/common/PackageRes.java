package com.galvoria.loong.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An archive with a header of entries (name, offset, length) followed by the data. Its basePath is
 * also added as a search path.
 */
public class PackageRes
{
	private List<PackageItem> items= new ArrayList<PackageItem>();
	private String basePath= "";
	private DataInputStream dis;
	
	public PackageRes(String packageFileName,String basePath)
	{
		this.basePath = basePath;
		FileUtil.inst().addSearchPath(basePath);
		// Read whole, so the mark below holds for an archive of any size.
		byte[] data= FileUtil.inst().getFileData(packageFileName);
		if(data != null)
			dis= new DataInputStream(new ByteArrayInputStream(data));
		init();
	}

	private void init()
	{
		// no package file found: leave the item list empty
		if(dis != null)
			readHead();
	}
	

	private void readHead()
	{
		try{
			int headLength= dis.readInt();
			int fileCount= dis.readInt();
			for(int i=0;i<fileCount;i++)
			{
				String name= dis.readUTF();
				int startPosition= dis.readInt();
				int length= dis.readInt();
				PackageItem item= new PackageItem();
				item.name= name;
				item.startPosition= startPosition;
				item.length= length;
				items.add(item);
			}
			// mark() is set right after the header, so the offsets count from the start of the
			// data.
			dis.mark(headLength);
		}catch(IOException e){
			e.printStackTrace();
		}
		
	}
	
	public byte[] getFileData(String fileName)
	{
		try {
			for(PackageItem item : items) {
				// A stored name is matched after basePath is put in front of it.
				String itemName = basePath + item.name;
				if(itemName.equals(fileName)) {
					// Rewinding to the mark before each read lets files be fetched in any order.
					dis.reset();
					dis.skipBytes(item.startPosition);
					byte b[] = new byte[item.length];
					dis.readFully(b);
					return b;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private class PackageItem
	{
		String name;
		int startPosition;
		int length;
	}
	
}
