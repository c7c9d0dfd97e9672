package com.caldabex.vipre.core.dex;

import com.caldabex.vipre.core.util.PackUnpack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class BlackString {

	/* _flags is the array to keep track of all the strings that has a match in the dex strings we scan */
	private boolean[] 				_flags = null;
	
	/* Each blackstring is assigned an id(_stringId), which we associate with the byte representation of the string data(_stringblock), we also 
	associate a boolean value (_flags[i}) to represent weather a string has been found in the dex target file.*/
	
	private int[] 					_stringIds = null;      /* _stringIds which has a 1 to 1 relationship with _stringBlocks and _flags */
	private byte[][] 				_stringBlocks = null;	/* _stringblocks holds the byte representation of the strings in the current black list */
	private final URL 				defurl2;
	/* for each possible first byte, the indices of the black strings starting with it */
	private int[][] 			blackStringIdx = new int[256][];
	
	public BlackString(URL defurl) throws IOException{
		/* On instantiation load the black list file into memory */
		defurl2=defurl;
		loadtofile();
	}
	
	private void loadtofile() throws IOException{
		URLConnection urlConn=defurl2.openConnection();
		int size=urlConn.getContentLength();
		InputStream istream=urlConn.getInputStream();
		try{
		
		ReadableByteChannel channel = Channels.newChannel(istream);
		ByteBuffer bytes = ByteBuffer.allocate(size); 
		bytes.order(ByteOrder.LITTLE_ENDIAN);
		int idx =0;
			while(bytes.hasRemaining() && channel.read(bytes)>=0);
			if(bytes.position()>0){
				bytes.rewind(); 
				/* read flag count */
				int count=bytes.getInt();
				
				_flags=new boolean[count];
				_stringIds=new int[count];
				_stringBlocks=new byte[count][];
				
				while (bytes.hasRemaining())
				{
					
					/* read string id */
					int temp1=(int)bytes.getShort();
					/* read block length */
					int temp2=(int)bytes.getShort();
					
					if(temp2==0) break;
					_stringIds[idx]=temp1;
					byte[] sBuffer=new byte[temp2];
					byte[] sBuffer2=new byte[temp2];
					byte b=0;
					int ctr2=0;
					b=bytes.get();
					updateIndices(b, idx);
					sBuffer[ctr2++]=b;
					while (ctr2 != temp2) {
						sBuffer[ctr2++]=bytes.get();
					}
					
					sBuffer2 = PackUnpack.Unpack(sBuffer);
					_stringBlocks[idx]=sBuffer2;
					idx++;
				}
				
				/* We're done with the channel buffer, flush the data from memory */
				bytes.rewind(); 
				bytes.clear(); 
			}
		}finally{
			if (istream != null)
				try {
					istream.close();
				} catch (IOException ignore) {
				}
		}
	}
	
	private void updateIndices(byte firstByte, int index) {
		int[] indices = blackStringIdx[firstByte & 0xff];
		if (indices != null){
			int[] indices2 = new int[indices.length+1];
			System.arraycopy(indices, 0, indices2, 0, indices.length);
			indices2[indices2.length-1] = index;
			blackStringIdx[firstByte & 0xff] = indices2;
		}else{
			int[] indices1 = new int[1];
			indices1[0] = index;
			blackStringIdx[firstByte & 0xff] = indices1;
		}
	}
	
	public Boolean tagStringBlock(byte[] fullStringBlock){
		
		Boolean b;
		b=false;
		Boolean thereisone = false;
		
		for(int ctr=0; ctr<_stringIds.length;ctr++) {
			b=SearchStringBlock(fullStringBlock,_stringBlocks[ctr]);// direct search of the dex string block, tagging matches
			if (b) {
				_flags[ctr]=true;
				thereisone = true;
			}
			b=false;
		}
		return thereisone;
	}
	
	public Boolean returnflag(int stringid) {
		return _flags[StringIdIndexOf(stringid)];
	}
	
	private int StringIdIndexOf(int stringid){
		int ctr = 0;
		while (_stringIds[ctr++] != stringid) {
		}
		return ctr-1;
	}
	
	public boolean SearchAndTagStringBlocks(byte[] source){
		int t1;
		int[] indices;

		boolean bHasOne = false;
		
		int max = source.length; //dex file size
		for (int i = 0; i < max; i++){
			t1 = source[i] & 0xff;
			indices = blackStringIdx[source[i] & 0xff];
			if (indices != null){
				for (int index : indices) {
					byte[] blackString = _stringBlocks[index];
					int j = i + 1;
					int end = i+blackString.length;
					
					if (max < end) {
						continue;
					}
					
					for (int k = 1; (j < end) && (source[j] == blackString[k]); j++, k++);
					
					if (j == end){
						_flags[index] = true;
						bHasOne = true;
					}
				}
			}
		}
		return bHasOne;
	}

	private boolean SearchStringBlock(byte[] source, byte[] target){
		boolean ret;
		ret = false;
		
		byte first = target[0];
		
		int max = source.length - target.length;		

		for (int i = 0; i <= max; i++){
			/* Look for first character. */
			if (source[i] != first) {
				while (++i <= max && source[i] != first);
			}
			/* Found first character, now look at the rest of target */
			if (i <= max) {
				int j = i + 1;
				int end = j + target.length - 1;
				
				for (int k = 1; j < end && source[j] == target[k]; j++, k++);
				
				if (j == end) {
					/* Found whole string. */
					return true;
				}else {
					continue;
				}
			}
		}
		return ret;
	}

}
