/*
 * Static file utilities: recursive directory deletion, a channel-based stream transfer, MD5
 * hashing, byte-to-hex formatting and a case-insensitive ".apk" suffix test. md5Hex reads the file
 * through digestFile and formats the result with toHex, which AppUpdater also uses for SHA-1.
 */
package com.mirorix.vipre.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHelper {
    public static boolean deleteDirectory( File path ) {
        // A null or nonexistent path counts as success and returns true.
        boolean ret = true;

        if( ( path != null ) && path.exists() ) {
            if( path.isDirectory() ) {
                File[] files = path.listFiles();
                // listFiles returns null on an I/O error; the result stays false, but deleting the
                // directory itself is still attempted.
                ret = false;
                if( files != null ) {
                    ret = true;
                    for( File file : files ) {
                        String name = file.getName();
                        if( ! ".".equals( name ) && ! "..".equals( name ) ) {
                            if( file.isDirectory() ) {
                                // The non-short-circuit & keeps trying every remaining entry after
                                // a failure.
                                ret = ret & deleteDirectory( file );
                            } else {
                                ret = ret & file.delete();
                            }
                        }
                    }
                }
            }
            // A plain file skips the listing and is deleted here; the directory is deleted last
            // because File.delete fails on a non-empty directory.
            ret = path.delete() & ret;
        }

        return ret;
    }

    public static void transferStream( InputStream in, OutputStream out) throws IOException {
        ReadableByteChannel ic = Channels.newChannel( in );
        WritableByteChannel oc = Channels.newChannel( out );
        ByteBuffer buf = ByteBuffer.allocateDirect( 512 );
        try {
            while ( ic.read( buf ) != -1 ) {
                ((Buffer) buf).flip();
                oc.write( buf );
                // compact moves any bytes the write did not consume to the front, so the next read
                // appends after them.
                buf.compact();
            }
            ((Buffer) buf).flip();
            while ( buf.hasRemaining() ) {
                oc.write( buf );
            }
        } finally {
            // Closes both caller-supplied streams.
            ic.close();
            oc.close();
        }
    }



    /**
     * Returns null if the algorithm is unknown, or after an open or read error.
     */
    private static MessageDigest digestFile(File f, DigestMode dm, String algo) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algo);
            int numRead = 0;
            final int bufferSize = 512;
            long totalBytesRead = 0;
            ReadableByteChannel channel = null;
            ByteBuffer bytes = ByteBuffer.allocate(bufferSize);
            try {
                channel = new FileInputStream(f).getChannel();
                while ((numRead = channel.read(bytes)) >= 0)
                {
                    if(dm == DigestMode.PARTIAL) {
                        totalBytesRead += numRead;
                        // partial digests stop after 1 MiB
                        if(totalBytesRead >= 1048576L) {
                            break;
                        }
                    }

                    ((Buffer) bytes).flip();
                    md.update(bytes);
                    ((Buffer) bytes).clear();
                }
            }catch(FileNotFoundException e) {
                // A null return tells md5Hex to produce an empty string.
                md = null;
            }catch(IOException e) {
                md = null;
            }finally{
                if(channel != null)
                    try {
                        channel.close();
                    } catch (IOException e) {
                        // NOP
                    }
            }
        } catch (NoSuchAlgorithmException e) {
            //NOP
        }
        return md;
    }

    /**
     * Returns "" when MD5 is unavailable or the file is missing or cannot be read.
     */
    public static String md5Hex(File f){
        String hex = "";
        MessageDigest digest = digestFile(f,DigestMode.WHOLE,"MD5");
        if(digest != null){
            byte[] byts = digest.digest();
            hex = toHex(byts,HexCase.LOWER);
        }
        return hex;

    }

    public static String toHex(byte[] bytes, HexCase hexCase) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Formatter treats a negative Byte as unsigned, so (byte) -1 becomes "ff"; the output is
        // always two characters per byte.
        String format = hexCase == HexCase.UPPER ? "%02X" : "%02x";

        for (byte b : bytes) {
            sb.append(String.format(format, b));
        }
        return sb.toString();
    }

    public static boolean isApkFileName( String path )
    {
        boolean ret = false;
        // val is the last index, so the last four characters are checked; ".apk" itself passes,
        // and "x.ApK" passes because each letter is tested in both cases.
        if ( ( path != null ) && ( path.length() > 3 ) ) {
            int val = path.length() - 1;
            ret = ( ( path.charAt( val - 3 ) == '.' ) &&
                    ( ( path.charAt( val - 2 ) == 'a' ) || ( path.charAt( val - 2 ) == 'A' ) ) &&
                    ( ( path.charAt( val - 1 ) == 'p' ) || ( path.charAt( val - 1 ) == 'P' ) ) &&
                    ( ( path.charAt( val ) == 'k' ) || ( path.charAt( val ) == 'K' ) ) );
        }
        return ret;
    }
}
