package com.caldabex.vipre.core.dex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class DexRules {

	private static int[][] _rulesList;
	private final URL _ruleUrl;

	public DexRules(URL ruleUrl) throws IOException {
		/*
		 * On instantiation load the rule list file into memory
		 */
		_ruleUrl = ruleUrl;
		loadDefs();
	}

	private void loadDefs() throws IOException {
		readDexRuleFile();
	}

	private void readDexRuleFile() throws IOException {
		URLConnection urlConn = _ruleUrl.openConnection();
		int size = urlConn.getContentLength();
		InputStream istream = urlConn.getInputStream();
		try {

		ReadableByteChannel channel = Channels.newChannel(istream);
		ByteBuffer bytes = ByteBuffer.allocate(size);
		bytes.order(ByteOrder.LITTLE_ENDIAN);
		int idx = 0;
			while (bytes.hasRemaining() && channel.read(bytes) >= 0);
			if (bytes.position() > 0) {
				bytes.rewind();
				/* read rule count */
				int count = bytes.getInt();

				_rulesList = new int[count][];

				while (bytes.hasRemaining()) {
					/* read rule Id */
					int temp1 = (int) bytes.getShort(); // RULE ID
					if (temp1 == 0) break;
					
					int temp2 = bytes.getInt(); // THREAT ID
					int temp3 = (int) bytes.get(); // NUMBER OF STRING IDS			

					temp3 += 2;
					int[] ruleset = new int[temp3];
					
					ruleset[0] = temp1;
					ruleset[1] = temp2;
					
				  	for (int i = 2; i < temp3; i++){
				  		temp1 = (int) bytes.getShort();
				  		ruleset[i] = temp1;  //STRING TO LOOK FOR
				  	}
					
				  	_rulesList[idx++] = ruleset;
				}
				/* We're done with the channel buffer, flush the data from memory */
				bytes.rewind();
				bytes.clear();
			}
		} finally {
			if (istream != null)
				try {
					istream.close();
				} catch (IOException ignore) {
				}
		}
	}
	
	public int scanRules(byte[] fullStringBlock, BlackString blackstring) {
		int vtduuid = 0;
		
		for (int[] rset: _rulesList){
			if (rset.length>0) {
				boolean hasmatch = false;
				for (int i = 2;i<rset.length;i++) {   //first two items are ruleid and threat id
					hasmatch = blackstring.returnflag(rset[i]);// here we get true or false depending on if this string has a match in the dex
					if (!hasmatch) break;
				}
				if(hasmatch) {
					vtduuid=rset[1];
					break;
				}
			}
		}
		return vtduuid;
	}
}
