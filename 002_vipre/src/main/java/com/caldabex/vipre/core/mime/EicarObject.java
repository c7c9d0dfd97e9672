package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The EICAR anti-virus test file. MimeTyper has already matched its whole signature, so a scan
 * always reports it under the core's EICAR threat id.
 */
public class EicarObject extends ScannableObject
{
	EicarObject(File file, EngineDetails engineDetails, VCore vipreCore) throws IOException
	{
		super(file, engineDetails, vipreCore);
		ed.setMimeID(10005);
	}

	EicarObject(InputStream is, long fileLength, EngineDetails engineDetails, VCore vipreCore) throws IOException
	{
		super(is, fileLength, engineDetails, vipreCore);
		ed.setMimeID(10005);
	}

	@Override
	public int getMimeType() throws IOException
	{
		if (!checked)
		{
			checked = true;
			mime = (readBytes(MimeTyper.getBytesRequired()) && MimeTyper.getMimeType(bytes) == 10005) ? 10005 : -1;
		}
		return mime;
	}

	@Override
	public boolean isThisMimeType() throws IOException
	{
		if (!checked)
			getMimeType();
		return mime == 10005;
	}

	@Override
	public void scan() throws IOException
	{
		ed.setThreatId(core.get_eicarThreatId());
		ed.setIsMalware(true);
	}
}
