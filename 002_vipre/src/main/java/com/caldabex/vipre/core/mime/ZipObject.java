package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The entry list is filled only by the File constructor. A stream-built ZipObject keeps it empty,
 * so its scan stops before the first member.
 */
public class ZipObject extends ScannableObject {

	private static final byte[] MIME_TYPE = {0x50, 0x4b, 0x03, 0x04};

	private final ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();

	private long memberSize;

	/**
	 * create object from zip File
	 * @param file File
	 * @param ed EngineDetails
	 * @throws IOException
	 */
	ZipObject(File file, EngineDetails ed, VCore core) throws IOException {
		super(file, ed, core);

		// Reads the central directory up front; scan pairs each streamed member with these entries
		// by position.
		ZipFile check;
		try {
			check = new ZipFile(file);
		} catch (IOException e) {
			// a file that only starts like a zip fails here, so its stream is closed first
			close();
			throw e;
		}
		Enumeration<? extends ZipEntry> entryEnum = check.entries();

		while (entryEnum.hasMoreElements()) {
			entries.add(entryEnum.nextElement());
		}

		check.close();

		this.ed.setMimeID(10004);
	}

	/**
	 * create object from InputStream of a zip file
	 * @param stream InputStream
	 * @param ed EngineDetails
	 * @throws IOException
	 */
	ZipObject(InputStream stream, long fileLength, EngineDetails ed, VCore core) throws IOException {
		super(stream, fileLength, ed, core);
		
		this.ed.setMimeID(10004);
	}

	/**
	 * get mime type
	 * @return integer representing mime type
	 * @throws IOException 
	 */
	@Override
	public int getMimeType() throws IOException {
		// The result is cached through checked, so only the first call reads the header.
		if (!checked) {
			mime = -1;
			checked = true;

			if (isZipFile())
				mime = 10004;
		}
		return mime;
	}

	/**
	 * determine if file is a zip file
	 * @return true if zip file
	 */
	public boolean isZipFile() {
		boolean retValue = false;

		// Any IOException while reading the header counts as not a zip.
		try {
			readBytes(MIME_TYPE.length);
			retValue = Arrays.equals(bytes, MIME_TYPE);
		} catch (IOException ioe) {

		}

		return retValue;
	}

	/**
	 * determine if object is the same as the type
	 * @return true if same type
	 * @throws IOException
	 */
	@Override
	public boolean isThisMimeType() throws IOException {
		if (!checked)
			getMimeType();

		return mime == 10004;
	}

	/**
	 * scan and examine the object - throw exceptions if unsuccessful
	 * @throws IOException
	 */
	@Override
	public void scan() throws IOException {
		try {
			// Rewinds so ZipInputStream starts at the archive's first byte, after header sniffing
			// has already consumed bytes.
			resetStream();
			ZipInputStream zipStream = new ZipInputStream(inputStream);

			// index must advance once per streamed entry, directories included, to stay aligned
			// with the entries list. A stream with more entries than the list stops the loop.
			int index = 0;
			ZipEntry member = null;

			//use this input stream to throw objects back into VipreCore to scan
			while ((member = zipStream.getNextEntry()) != null) {

				//break if entry count doesnt match
				if (index >= entries.size())
					break;

				if (!member.isDirectory()) {

					//create an engine details for the member to follow
					EngineDetails virtEd = core.createEngineDetails();

					//get enough bytes to determine the type
					int count = MimeTyper.getBytesRequired();

					// Caps the sniff read at the member's declared size, e.g. a 10-byte member
					// reads only 10 bytes.
					if (count > entries.get(index).getSize())
						count = (int)entries.get(index).getSize();

					byte[] mimeBuffer = new byte[count];
					int got = 0, n;
					while (got < count && (n = zipStream.read(mimeBuffer, got, count - got)) > 0)
						got += n;
					if (got < count)
						mimeBuffer = Arrays.copyOf(mimeBuffer, got);

					//ensure that we will know the type before setting up the input streams to sniff it out, if we
					//cant look at the type, then move right on to the next one...
					if (MimeTyper.getMimeType(mimeBuffer) != -1) {
						// The ScanMember helpers read memberSize to know how many bytes still
						// belong to this member.
						memberSize = entries.get(index).getSize();
						// Members over 100*1024 = 102,400 bytes are copied to a temp file; smaller
						// ones are buffered in memory.
						if (entries.get(index).getSize() > 100*1024)
							this.ScanMemberAsFile(mimeBuffer, zipStream, member.getName(), virtEd);
						else
							this.ScanMemberAsStream(mimeBuffer, zipStream, member.getName(), virtEd);

						// The loop stops at the first malicious member, so its threat id is the
						// one kept in ed.
						ed.setIsMalware(virtEd.isMalware());

						if (virtEd.isMalware()) {
							ed.setThreatId(virtEd.threatId());
							break;
						}
					}
				}

				//next index of entries array...
				index++;

			}
		} catch (ZipException zipe) {
			// Errors are printed and rethrown, and ed keeps whatever the last scanned member set.
			zipe.printStackTrace();
			throw zipe;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * method to scan zip member directly from zip stream
	 * @param mimeBuffer byte[]
	 * @param zipStream ZipInputStream
	 * @param memberName String
	 * @param virtEd EngineDetails
	 * @throws IOException
	 */
	private void ScanMemberAsStream(byte[] mimeBuffer, ZipInputStream zipStream, String memberName, EngineDetails virtEd) throws IOException {
		//read the rest of the data into the byte array 
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		// Starts with the sniffed bytes so the rebuilt member is whole. For example, a 50,000-byte
		// member with 64 sniffed bytes still needs 49,936.
		baoStream.write(mimeBuffer, 0, mimeBuffer.length);
		ReadableByteChannel inputChannel = Channels.newChannel(zipStream);
		ByteBuffer byteBuffer = ByteBuffer.allocate(32768);
		int size = 0;
		long remaining = memberSize - mimeBuffer.length;

		//read the rest of the zip entry stream into the byte array stream, up to the declared entry size
		while (remaining > 0) {
			((Buffer) byteBuffer).limit((int) Math.min(byteBuffer.capacity(), remaining));
			// Each read is capped at min(32768, remaining). A read of 0 or -1 ends the copy early
			// and leaves a shorter buffer.
			if ((size = inputChannel.read(byteBuffer)) <= 0)
				break;
			baoStream.write(byteBuffer.array(), 0, size);
			((Buffer) byteBuffer).clear();
			remaining -= size;
		}

		// The actual byte count, which can be below memberSize if the stream ended early.
		size = baoStream.size();
		ByteArrayInputStream bais = new ByteArrayInputStream(baoStream.toByteArray(), 0, size);

		// The name becomes archive/member and the verdict lands in virtEd. A nested zip takes the
		// stream constructor here, so its own members are not scanned.
		ScannableObject subject = ScannableObjectFactory.getInstance(bais, fileName + "/" + memberName, (long)size, virtEd, core);
		if (subject != null) subject.scan();
	}

	/**
	 * scan zip member by copying to file
	 * @param mimeBuffer byte[]
	 * @param zipStream ZipInputStream
	 * @param memberName String
	 * @param virtEd EngineDetails
	 * @return always false
	 * @throws IOException
	 */
	private boolean ScanMemberAsFile(byte[] mimeBuffer, ZipInputStream zipStream, String memberName, EngineDetails virtEd) throws IOException {

		//write the entry stream to a temp reference file and scan that file
		File safeEntry = File.createTempFile("vipre","tmp");

		// The copy uses the same capped read as the stream path. The temp file is deleted in
		// finally even when scanning throws.
		try {
			long sampleSize = mimeBuffer.length;

			FileOutputStream fileStream = new FileOutputStream(safeEntry);
			try {
			fileStream.write(mimeBuffer);
			ReadableByteChannel inputChannel = Channels.newChannel(zipStream);
			ByteBuffer byteBuffer = ByteBuffer.allocate(32768);

			int size = 0;
			while (sampleSize < memberSize) {
				((Buffer) byteBuffer).limit((int) Math.min(byteBuffer.capacity(), memberSize - sampleSize));
				if ((size = inputChannel.read(byteBuffer)) <= 0)
					break;
				// Write out bytes
				fileStream.write(byteBuffer.array(), 0, size);
				((Buffer) byteBuffer).clear();
				sampleSize += size;
			}

			} finally {
				fileStream.close();
			}

			ScannableObject subject = ScannableObjectFactory.getInstance(safeEntry, virtEd, core);
			if (subject != null) {
				try {
					subject.scan();
				} finally {
					subject.close();
				}
			}
		} finally {
			//make sure this entry is deleted
			safeEntry.delete();
		}
		
		// The result is always false, and scan ignores it.
		return false;
	}
}
