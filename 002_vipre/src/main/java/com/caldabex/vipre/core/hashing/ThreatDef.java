/*
 * Loads threat definitions from six URLs, all read once from the constructor. An index maps each
 * threat id to an offset and size in a packed data resource, and four tables map type, category,
 * level and platform ids to names. getThreatData looks up a threat's slice in the index, reads it
 * from the data resource and unpacks it. It then decodes the ids, risk flags and family name into
 * a ThreatData, resolving the ids through the name maps.
 */
package com.caldabex.vipre.core.hashing;

import com.caldabex.vipre.common.ThreatData;
import com.caldabex.vipre.core.util.PackUnpack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;

public class ThreatDef {
	private final URL _indexUrl;
	private final URL _dataUrl;
	private final URL _typeUrl;
	private final URL _categoryUrl;
	private final URL _levelUrl;
	private final URL _platformUrl;	
	
	/**
	 * Keyed by threat id; each entry says where the threat's packed record starts in the data
	 * resource and how many bytes it has.
	 */
	private final Map<Integer,DataOffsetSize>_indexMap;
	private final Map<Byte,String> _typeMap;
	private final Map<Byte,String> _categoryMap;
	private final Map<Byte,String> _levelMap;
	private final Map<Short,String> _platformMap;
	
	/**
	 * Byte widths of the primitives, used to size fixed records; an index record is 2 * 4 + 2 = 10
	 * bytes.
	 */
	public final static int BYTES_PER_LONG = Long.SIZE / 8;
	public final static int BYTES_PER_INT = Integer.SIZE / 8;
	public final static int BYTES_PER_SHORT = Short.SIZE / 8;
	
	public ThreatDef(URL indexUrl, URL dataUrl, URL typeUrl, URL categoryUrl,
			URL levelUrl, URL platformUrl) throws IOException {
		_indexUrl = indexUrl;
		_dataUrl = dataUrl;
		_typeUrl = typeUrl;
		_categoryUrl = categoryUrl;
		_levelUrl = levelUrl;
		_platformUrl = platformUrl;
		
		_indexMap = new HashMap<Integer,DataOffsetSize>();
		_typeMap = new HashMap<Byte,String>();
		_categoryMap = new HashMap<Byte,String>();
		_levelMap = new HashMap<Byte,String>();
		_platformMap = new HashMap<Short,String>();
		
		// The maps are created above because loadDefs writes into them rather than replacing them.
		loadDefs();
		
	}
	
	/**
	 * Uses put and putAll into the existing maps, so a second call overwrites entries with the
	 * same ids and keeps all others.
	 */
	public void loadDefs() throws IOException {
		readIndexFile();
		_typeMap.putAll(readDefFile(_typeUrl));
		_categoryMap.putAll(readDefFile(_categoryUrl));
		_levelMap.putAll(readDefFile(_levelUrl));
		readPlatformFile();
		
	}
	
	/**
	 * Offset counts bytes from the start of the data resource; Size is a signed short, so a record
	 * is at most 32767 bytes.
	 */
	public class DataOffsetSize{
		int Offset;
		short Size;
	}
	
	/**
	 * Parses little-endian 10-byte records (int id, int offset, short size) in chunks of up to
	 * 10000 bytes. Each pass flips the buffer to decode, then compacts to keep any partial record
	 * for the next read.
	 */
	private void readIndexFile() throws IOException {
		int size = 10000;
		
		InputStream istream = _indexUrl.openStream();
        ReadableByteChannel channel = Channels.newChannel(istream);  
        ByteBuffer bytes = ByteBuffer.allocate(size);
        bytes.order(ByteOrder.LITTLE_ENDIAN);
        try {         
            while ((channel.read(bytes) >= 0)) {  
            	bytes.flip();
                // Decodes only when a whole record is buffered, so a record split across two reads
                // waits for the rest.
                while (bytes.remaining() >= 2 * BYTES_PER_INT + BYTES_PER_SHORT) {
                    int ThreatId = bytes.getInt();
                    // A zero id ends decoding for this chunk; its 4 bytes are consumed and the
                    // bytes after it stay buffered for the next pass.
                    if (ThreatId == 0)
                    	break;
                    DataOffsetSize dos = new DataOffsetSize();
                    dos.Offset = bytes.getInt();
                    dos.Size = bytes.getShort();
                    _indexMap.put(ThreatId, dos);
                  }
                // Moves unread bytes to the front; for example, a 25-byte read decodes two records
                // and carries 5 bytes forward.
                bytes.compact();
            }  
        }finally{
        	
        	// Close errors are swallowed so they never replace an exception thrown while reading.
        	if (istream != null) {
	          try {
	        	  istream.close();
	          } catch (IOException ioe) {}
	        }
        }
	}

	
	/**
	 * Records are one id byte followed by a NUL-terminated name. Each name byte is cast to a char.
	 */
	private HashMap<Byte,String> readDefFile(URL defUrl) throws IOException{
		HashMap<Byte,String> hashMap = new HashMap<Byte,String>(); 
		
		int size = 12000;
		InputStream istream = defUrl.openStream();
        ReadableByteChannel channel = Channels.newChannel(istream);  
        ByteBuffer bytes = ByteBuffer.allocate(size);
        bytes.order(ByteOrder.LITTLE_ENDIAN);
        try {         
            while ((channel.read(bytes) >= 0)) {  
            	bytes.flip();
                // hasRecord guarantees a NUL lies after the id inside the buffer, so the name loop
                // stops before the limit; an incomplete record is compacted and finished after the
                // next read.
                while (hasRecord(bytes, 1)) {
                  byte defId = bytes.get();
                  if (defId == 0)
                	  break;
                  StringBuffer sBuffer = new StringBuffer();                  
                  while (true) {
                	char ch = (char)bytes.get();
                  	if (ch == '\0')
                  		break;
                  	sBuffer.append(ch);
                  }
                  String defName = sBuffer.toString();
                  hashMap.put(defId, defName);
                }
                bytes.compact();
            }  
        }finally{
        	
        	if (istream != null) {
	          try {
	        	  istream.close();
	          } catch (IOException ioe) {}
	        }
        }
        return hashMap;
	}	
	
	/**
	 * Same record scheme as readDefFile, but the id is a little-endian 2-byte short and entries go
	 * straight into _platformMap.
	 */
	private void readPlatformFile() throws IOException{
		int size = 6000;
		InputStream istream = _platformUrl.openStream();
        ReadableByteChannel channel = Channels.newChannel(istream);  
        ByteBuffer bytes = ByteBuffer.allocate(size);
        bytes.order(ByteOrder.LITTLE_ENDIAN);
        try {         
            while ((channel.read(bytes) >= 0)) {  
            	bytes.flip();
                while (hasRecord(bytes, BYTES_PER_SHORT)) {
                  short platformId = bytes.getShort();
                  if (platformId == 0)
                	  break;
                  StringBuffer sBuffer = new StringBuffer();                  
                  while (true) {
                	char c = (char)bytes.get();
                  	if (c == '\0')
                  		break;
                  	sBuffer.append(c);
                  }
                  String platformName = sBuffer.toString();
                  _platformMap.put(platformId, platformName);
                }
                bytes.compact();
            }  
        }finally{
        	
        	if (istream != null) {
	          try {
	        	  istream.close();
	          } catch (IOException ioe) {}
	        }
        }
	}
	
	
	/**
	 * Whether a whole id-plus-name record, up to its NUL, starts at the buffer position.
	 */
	private static boolean hasRecord(ByteBuffer b, int idBytes) {
		// Searching starts past the id bytes, so a zero inside the id is not taken as the
		// terminator; with position 0, idBytes 2 and bytes {5, 0, 'A', 0}, index 3 matches.
		for (int i = b.position() + idBytes; i < b.limit(); i++)
			if (b.get(i) == 0)
				return true;
		return false;
	}

	/**
	 * Returns null both for an id missing from the index and when reading the data resource fails.
	 */
	public byte[] getPackedData(int threatId){
		DataOffsetSize dos =_indexMap.get(threatId);
		if (dos != null) {
			try {
				return readFromPackedFile(dos);
			} catch (IOException ioe) {
				return null;
			}
		} else
			return null;
	}


	/**
	 * These getters return null for ids absent from their tables.
	 */
	public String getTypeName(Byte typeId){
		return _typeMap.get(typeId);
	}

	public String getCategoryName(Byte categoryId){
		return _categoryMap.get(categoryId);
	}

	public String getLevelName(Byte levelId){
		return _levelMap.get(levelId);
	}	

	public String getPlatformName(Short platformId){
		return _platformMap.get(platformId);
	}	

	/**
	 * Reads the whole data resource on every call into a buffer sized by its content length, skips
	 * Offset bytes and copies up to Size bytes.
	 */
	public byte[] readFromPackedFile(DataOffsetSize dos) throws IOException {
		URLConnection urlConn = _dataUrl.openConnection();
		int size = urlConn.getContentLength();
        ByteBuffer bytes = ByteBuffer.allocate(size);
        ByteBuffer bArray = ByteBuffer.allocate(dos.Size);
		InputStream istream = urlConn.getInputStream();
        ReadableByteChannel channel = Channels.newChannel(istream);  
        try {         
            // Loops because one channel read may return fewer bytes than remain.
            while (bytes.hasRemaining() && channel.read(bytes) >= 0) {
            }
            bytes.flip();
                
                //position cursor to offset
                for (int i=0; i<dos.Offset && bytes.hasRemaining(); i++)
                	bytes.get();
                //read until size
              	int counter = dos.Size;
                while (bytes.hasRemaining() && counter > 0){
                	bArray.put(bytes.get());
                	counter --;
                }
        }finally{
      	
        	if (istream != null) {
	          try {
	        	  istream.close();
	          } catch (IOException ioe) {}
	        }
        }
		// The array is always Size bytes long; if the resource ends early, its tail stays zero.
		return bArray.array();		
	}

	/**
	 * Returns null only for id 0; any other id yields a ThreatData carrying the id, with the other
	 * fields set only when packed data was found.
	 */
	public ThreatData getThreatData(int threatId){
		
		ThreatData _threatData;
		if (threatId == 0)
			_threatData = null;
		else{
			_threatData = new ThreatData(threatId);
			byte[] packedData = getPackedData(threatId);
			if (packedData != null) {
				// Unpacked layout: type, category and level bytes, then little-endian short
				// platform id and risk flags (7 fixed bytes), then a NUL-terminated family name.
				byte[] unpackedData = PackUnpack.Unpack(packedData);
				ByteBuffer bBuffer = ByteBuffer.wrap(unpackedData);
				byte _typeId = bBuffer.get();
				byte _categoryId = bBuffer.get();
				byte _levelId = bBuffer.get();
				// Switched only here because single bytes ignore byte order, while the two shorts
				// are stored little-endian, unlike the wrap default.
				bBuffer.order(ByteOrder.LITTLE_ENDIAN);
				short _platformId = bBuffer.getShort();
				short _riskFlags = bBuffer.getShort();
				StringBuffer sBuffer = new StringBuffer();
				while (true) {
	            	char c = (char)bBuffer.get();
	              	if (c == '\0')
	              		break;
	              	sBuffer.append(c);
				}
				String _familyName = sBuffer.toString(); 
				
				// Ids with no entry in the loaded tables give null names.
				_threatData.setTypeName(_typeMap.get(_typeId));
				
				_threatData.setLevelName(_levelMap.get(_levelId));
				
				_threatData.setCategoryName(_categoryMap.get(_categoryId));
				
				_threatData.setPlatformName(_platformMap.get(_platformId));
				
				_threatData.setFamilyName(_familyName);
				
				_threatData.setRiskFlags(_riskFlags);
				
								
			}				
	
		}
		
		return  _threatData;				
	}	
	
}
