/*
 * Scans sample files through VCore's scanPackage and checks the threat details reported, both with
 * the shipped definitions and with a core loaded afresh over definition files the test writes.
 * Those files list a DEX by its CRC8 digest, so the same bytes are named alone and as classes.dex
 * inside a minimal APK, while a whitelist entry for that digest clears them. Each scan is also
 * checked to leave no handle open on the sample.
 */
package com.caldabex.vipre.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bitdefender.antimalware.DefinitionsLoader;
import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.dex.DexParser;
import com.caldabex.vipre.core.mime.MimeTyper;
import com.caldabex.vipre.core.util.CRC8;
import com.caldabex.vipre.core.util.PackUnpack;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCoreTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The DEX magic padded with zeros to 0x70 bytes; the shipped definitions treat it as clean.
     */
    private static final byte[] DEX = Arrays.copyOf(DexParser.MAGIC, 0x70);

    @Test
    public void eicarTestFileIsNamedByTheShippedDefinitions() throws Exception {
        // Read reflectively, with access forced, so the sample is exactly the bytes MimeTyper
        // matches.
        Field signature = MimeTyper.class.getDeclaredField("magicNumEicar");
        signature.setAccessible(true);

        EngineDetails ed = scan(new VCore(), file((byte[]) signature.get(null)));

        assertTrue(ed.isMalware());
        // The id and name come from the shipped definitions, since new VCore() is given no test
        // assets.
        assertEquals(1236, ed.threatId());
        assertEquals("EICAR.Test.File", ed.threatName());
    }

    @Test
    public void listedDexIsNamedAloneAndInsideAnApk() throws Exception {
        Object core = coreListing(DEX, false);

        // The same digest must be found for the bare file and for classes.dex inside the APK.
        for (File sample : new File[] {file(DEX), apk(DEX)}) {
            EngineDetails ed = scan(core, sample);
            assertTrue(ed.isMalware());
            assertEquals(5001, ed.threatId());
            assertEquals("Trojan.AndroidOS.FakeDex", ed.threatName());
            assertEquals("Malware", ed.threatType());
            assertEquals(0, handlesOn(sample));
        }
    }

    @Test
    public void aFileThatOnlyStartsLikeAZipIsLeftClosed() throws Exception {
        // The four-byte ZIP local file header signature plus four bytes, far shorter than a full
        // entry header.
        File truncated = file(new byte[] {0x50, 0x4b, 3, 4, 20, 0, 0, 0});

        assertFalse(scan(new VCore(), truncated).isMalware());
        assertEquals(0, handlesOn(truncated));
    }

    /** How many of this process's open files are the given one, as Linux lists them. */
    private static long handlesOn(File file) throws IOException {
        // Resolved first, because /proc/self/fd links point at real paths and the temporary folder
        // may sit behind a symbolic link.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException e) {
                    return false; // closed meanwhile
                }
            }).count();
        }
    }

    @Test
    public void cleanApkIsNotReported() throws Exception {
        EngineDetails ed = scan(new VCore(), apk(DEX));

        assertFalse(ed.isMalware());
        assertEquals(0, ed.threatId());
        assertEquals("", ed.threatName());
    }

    @Test
    public void whitelistedDigestOutweighsTheThreatList() throws Exception {
        // The digest is in both dex_hash.dat and white_hash.dat, and the whitelist must win.
        assertFalse(scan(coreListing(DEX, true), file(DEX)).isMalware());
    }

    @Test
    public void callFromListedNumberIsBlocked() throws Exception {
        VCore core = new VCore();
        core.start(tmp.newFolder());
        // A call before the list is first saved must not hide the list saved after it.
        assertFalse(core.blockCall("+15550100199").shouldBlock());
        // Written in another format than the number called; the blocked message shows both reduce
        // to the same ten digits.
        core.setPhonenumberBlocklist(Collections.singletonList("(555) 010-0199"));

        EngineDetails listed = core.blockCall("+15550100199");
        assertTrue(listed.shouldBlock());
        assertEquals(0, listed.getBlockReason());
        // The listed number's digits, without the +1 or the punctuation of either form.
        assertEquals("5550100199", listed.getBlockedMessage());
        assertFalse(core.blockCall("+15550100200").shouldBlock());
    }

    private File file(byte[] content) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), content);
        return file;
    }

    private File apk(byte[] dex) throws IOException {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[100]);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        return apk;
    }

    private static EngineDetails scan(Object core, File file) throws Exception {
        // Reflection is needed because coreWith's core is built from a class that
        // DefinitionsLoader loads again, so it can't be typed as this test's VCore.
        return (EngineDetails) core.getClass().getMethod("scanPackage", File.class, boolean.class).invoke(core, file, false);
    }

    /** A core whose definitions list the given DEX as threat 5001, and whitelist it if asked. */
    private Object coreListing(byte[] dex, boolean whitelisted) throws Exception {
        // The digest the hash lists hold, taken over the DEX bytes alone; a false cancelFlag reads
        // to the end.
        byte[] digest = CRC8.getInstance().calculateAsBytes(new ByteArrayInputStream(dex), false, false);
        // A threat record of byte, short and name fields, packed by PackUnpack for
        // threat_data.def.
        byte[] record = PackUnpack.Pack(le((byte) 1, (byte) 1, (byte) 1, (short) 1, (short) 0, "FakeDex"));
        Map<String, byte[]> defs = new HashMap<>();
        // Each hash entry is the 8-byte digest followed by threat id 5001 as a little-endian int.
        defs.put("dex_hash.dat", le(digest, 5001));
        defs.put("white_hash.dat", whitelisted ? digest : new byte[0]);
        // Indexes threat 5001 with 0 and the record's length as a short.
        defs.put("threat_index.def", le(5001, 0, (short) record.length));
        defs.put("threat_data.def", record);
        defs.put("threat_type.def", le((byte) 1, "Malware"));
        defs.put("threat_category.def", le((byte) 1, "Trojan"));
        defs.put("threat_level.def", le((byte) 1, "High"));
        defs.put("threat_platform.def", le((short) 1, "AndroidOS"));
        // These tables give the strings read back later: "Trojan", "AndroidOS" and "FakeDex" make
        // the name "Trojan.AndroidOS.FakeDex".
        return coreWith(defs);
    }

    /**
     * A fresh copy of the core that finds these assets/ files before the shipped ones, as an
     * install carrying those definitions would.
     */
    private Object coreWith(Map<String, byte[]> assets) throws Exception {
        File root = tmp.newFolder();
        for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
            Files.write(new File(root, asset.getKey()).toPath(), asset.getValue());
        }
        // Each call loads the core class again over root and builds it with its no-argument
        // constructor.
        return new DefinitionsLoader(root).loadClass(VCore.class.getName()).getConstructor().newInstance();
    }

    /** Little-endian fields as the definition files hold them; a String is ASCII ending in 0. */
    private static byte[] le(Object... fields) {
        // 64 bytes bound one call; a longer field list makes ByteBuffer throw.
        ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.putInt((Integer) field);
            } else if (field instanceof Short) {
                out.putShort((Short) field);
            } else if (field instanceof Byte) {
                out.put((Byte) field);
            } else if (field instanceof byte[]) {
                out.put((byte[]) field);
            } else {
                // Any other field, String included, becomes its ASCII text plus a 0 byte:
                // "Malware" takes 8 bytes.
                out.put((field + "\0").getBytes(StandardCharsets.US_ASCII));
            }
        }
        // Keeps only the bytes written: le((byte) 1, "Malware") returns 9 bytes.
        return Arrays.copyOf(out.array(), out.position());
    }
}
