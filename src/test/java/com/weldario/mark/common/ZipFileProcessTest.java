/*
 * Builds small zips in a temporary folder and checks ZipFileProcess.unZip on them. Entries with
 * folder paths must come out as subfolders of the destination. An entry whose path climbs out of
 * the destination must make unZip return false and write nothing beside the destination. A file
 * that is not a zip must also make it return false. FileUtils reads the unpacked files back and
 * writes the broken input.
 */
package com.weldario.mark.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Template, theme and font packs arrive as zips that ZipFileProcess unpacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipFileProcessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in name and content pairs: ("a.txt", "x", "b/c.txt", "y") gives two entries.
     * An odd count throws at index i + 1. No separate folder entries are written, so
     * "style/base.css" arrives without a "style/" entry.
     */
    private File zip(String... namesAndContents) throws Exception {
        File zip = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < namesAndContents.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndContents[i]));
            out.write(namesAndContents[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    @Test
    public void unpacksTemplateWithFolders() throws Exception {
        // The destination is two levels below the root and does not exist yet, so this test only
        // passes if unZip creates the missing folders itself.
        File dest = new File(tmp.getRoot(), "template/spring");
        assertTrue(ZipFileProcess.unZip(zip("index.html", "<html/>", "style/base.css", "body{}"), dest.getPath()));
        assertEquals("<html/>", FileUtils.getFileContent(new File(dest, "index.html").getPath()));
        assertEquals("body{}", FileUtils.getFileContent(new File(dest, "style/base.css").getPath()));
    }

    @Test
    public void refusesEntryLeavingTheFolder() throws Exception {
        File dest = tmp.newFolder("theme");
        // "../evil.txt" resolves to evil.txt directly in the temporary root, next to the theme
        // folder; the following line checks that nothing was written there.
        assertFalse(ZipFileProcess.unZip(zip("../evil.txt", "x"), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void brokenZipFails() throws Exception {
        File notZip = tmp.newFile();
        // The file holds plain text with no zip headers, so unZip cannot read it as an archive.
        FileUtils.saveContentToFile("not a zip", notZip);
        assertFalse(ZipFileProcess.unZip(notZip, tmp.newFolder("out").getPath()));
    }
}
