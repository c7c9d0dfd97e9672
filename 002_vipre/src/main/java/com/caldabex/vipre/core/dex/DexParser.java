/*
 * Loads a whole dex file into a little-endian buffer, checks its header, and locates the string
 * data section so its raw bytes can be copied out. The constructor fills the buffer, validates
 * magic, header size, endian tag and link fields, then walks the map list from the header's map
 * offset. It records the string data offset and stops at the first debug info or annotation entry,
 * whose offset getStringDataSection then uses as the section's end.
 */
package com.caldabex.vipre.core.dex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class DexParser {
	private static final int LITTLE_ENDIAN = 0x12345678;
	private static final int BIG_ENDIAN = 0x78563412;
	private static final int HEADER_SIZE = 0x70;
	
	/**
	 * Map item type codes from the dex format; the map scan compares only against
	 * TYPE_STRING_DATA_ITEM, TYPE_DEBUG_INFO_ITEM and TYPE_ANNOTATION_ITEM.
	 */
	private static final int TYPE_HEADER_ITEM = 0x0000;
	private static final int TYPE_STRING_ID_ITEM = 0x1;
	private static final int TYPE_TYPE_ID_ITEM = 0x2;
	private static final int TYPE_PROTO_ID_ITEM = 0x3;
	private static final int TYPE_FIELD_ID_ITEM = 0x4;
	private static final int TYPE_METHOD_ID_ITEM = 0x5;
	private static final int TYPE_CLASS_DEF_ITEM = 0x0006;
	private static final int TYPE_MAP_LIST = 0x1000;
	private static final int TYPE_TYPE_LIST = 0x1001;
	private static final int TYPE_ANNOTATION_SET_REF_LIST = 0x1002;
	private static final int TYPE_ANNOTATION_SET_ITEM = 0x1003;
	private static final int TYPE_CLASS_DATA_ITEM = 0x2000;
	private static final int TYPE_CODE_ITEM = 0x2001;
	private static final int TYPE_STRING_DATA_ITEM = 0x2002;
	private static final int TYPE_DEBUG_INFO_ITEM = 0x2003;
	private static final int TYPE_ANNOTATION_ITEM = 0x2004;
	private static final int TYPE_ENCODED_ARRAY_ITEM = 0x2005;
	private static final int TYPE_ANNOTATIONS_DIRECTORY_ITEM = 0x2006;
	
	/* dex header pattern */
	public static final byte[] MAGIC = new byte[] { 0x64, 0x65, 0x78, 0x0A,
			0x30, 0x33, 0x35, 0x00 };

	private ByteBuffer _bytes;
	
	private int _mapSectionOffset;
	private int _stringSectionOffset;
	private int _stringSectionSize;
	private int _typeSectionOffset;
	private int _typeSectionSize;
	private int _protoSectionOffset;
	private int _protoSectionSize;
	private int _fieldSectionOffset;
	private int _fieldSectionSize;
	private int _methodSectionOffset;
	private int _methodSectionSize;
	private int _classSectionOffset;
	private int _classSectionSize;
	private int _annotationOffset;
	private int _debugInfoOffset;

	public DexParser(InputStream is, int fileLength) throws IOException {
		byte[] readMagic = new byte[8];

		ReadableByteChannel channel = Channels.newChannel(is);
		
		this._bytes = ByteBuffer.allocate(fileLength);
		this._bytes.order(ByteOrder.LITTLE_ENDIAN);

		// Parsing starts only once the buffer is full; if the stream ends first, read returns -1
		// and the loop exits with every offset still zero, so getStringDataSection returns null.
		while (channel.read(this._bytes) >= 0) {
			if (this._bytes.hasRemaining()) {
				continue;
			}
			this._bytes.rewind();
			
			while (this._bytes.hasRemaining()) {
				/* DEX HEADER CHECK */
				/* read 8 bytes (header pattern)*/
				this._bytes.get(readMagic);
				/* check header pattern(8 bytes)*/
				for (int i = 0; i < 8; i++) {
					/* byte 6 is the version digit, which differs between dex versions */
					if (i != 6 && MAGIC[i] != readMagic[i]) {
						throw new RuntimeException(
								"The magic value is not the expected value");
					}
				}

				/* skip checksum, signature and file size */
				byte[] checksum = new byte[20];
				// The 20-byte read and the two ints after it skip checksum, signature and file
				// size, 28 bytes in all, leaving the position at offset 36 where header_size lies.
				this._bytes.get(checksum);

				this._bytes.getInt();
				this._bytes.getInt();

				/* header size check */
				if (this._bytes.getInt() != HEADER_SIZE) {
					throw new RuntimeException(
							"The header size is not the expected value (0x70)");
				}

				// Read in little-endian order, a little-endian file yields 0x12345678, while a
				// file written big-endian reads back byte-swapped as 0x78563412.
				int endianTag = this._bytes.getInt();
				if (endianTag == BIG_ENDIAN) {
					throw new RuntimeException(
							"This dex file is big endian. Only little endian is currently supported.");
				} else if (endianTag != LITTLE_ENDIAN) {
					throw new RuntimeException(
							"The endian tag is not 0x12345678 or 0x78563412");
				}

				if (this._bytes.getInt() != 0) {
					throw new RuntimeException(
							"This dex file has a link section, which is not supported");
				}
				
				if (this._bytes.getInt() != 0) {
					throw new RuntimeException(
							"This dex file has a link section, which is not supported");
				}

				this._mapSectionOffset = this._bytes.getInt();
				
				if (this._mapSectionOffset > 0){
					if (this._mapSectionOffset >= this._bytes.limit()) {
						throw new RuntimeException(
								"The map offset is outside the file");
					}
					this._bytes.position(this._mapSectionOffset);
					
					/* scan the map list for the string data item and the section that follows it */
					while (this._bytes.remaining() >= 12){
						// Each step reads one 4-byte word, so a type code (low ushort, unused
						// ushort above it) matches only when the unused half is zero, and counts,
						// sizes and offsets are also compared against the codes.
						int cursor = this._bytes.getInt();
						
						// A map_item holds size before offset; scanning continues past this entry
						// to find the section that ends it.
						if (cursor == TYPE_STRING_DATA_ITEM){
							this._stringSectionSize = this._bytes.getInt();
							this._stringSectionOffset = this._bytes.getInt();
						}else if (cursor == TYPE_DEBUG_INFO_ITEM){
							// Whichever debug info or annotation entry comes first ends the
							// constructor, leaving the position inside the map list; if it comes
							// before the string data entry, _stringSectionOffset stays zero.
							this._bytes.getInt();
							this._debugInfoOffset = this._bytes.getInt();
							return;
						}else if (cursor == TYPE_ANNOTATION_ITEM){
							this._bytes.getInt();
							this._annotationOffset = this._bytes.getInt();
							return;
						}
					}
				}
			}
			// rewind before another read
			this._bytes.rewind();
			this._bytes.clear();
		}
	}

	/**
	 * Copies from the string data offset up to the debug info or annotation offset, e.g. string
	 * data at 0x1000 and debug info at 0x1800 gives 0x800 bytes; at most one of the two is set,
	 * since the constructor returns on the first.
	 */
	public byte[] getStringDataSection(){
		byte[] stringByteBlock = null;

		if (this._stringSectionOffset > 0){
			int nextOffset = 0;
			
			if (this._debugInfoOffset > 0){
				nextOffset = this._debugInfoOffset;
			}else if (this._annotationOffset > 0){
				nextOffset = this._annotationOffset;
			}

			// The boundary must lie after the start and within capacity, so the copy stays inside
			// the buffer and get cannot underflow; otherwise null is returned.
			if (nextOffset > 0
					&& nextOffset > this._stringSectionOffset
					&& nextOffset <= this._bytes.capacity()){
				int length = nextOffset - this._stringSectionOffset;
				stringByteBlock = new byte[length];

				this._bytes.position(this._stringSectionOffset);
				this._bytes.get(stringByteBlock, 0, stringByteBlock.length);
				
				return stringByteBlock;			
			}
		}
		
		return stringByteBlock;
	}
	
	public int get_mapSectionOffset() {
		return _mapSectionOffset;
	}

	public int get_stringSectionOffset() {
		return _stringSectionOffset;
	}

}
