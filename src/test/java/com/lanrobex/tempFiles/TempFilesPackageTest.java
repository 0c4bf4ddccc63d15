/*
 * JUnit tests of TempFilesPackage in a temporary folder. The constructor makes an _office_gen
 * folder under the given directory. Numbered files skip names already taken, and named files open
 * as RandomAccessFile. clear empties the folder but keeps it, remove deletes the whole directory,
 * and after kill any new file throws TempFilesManagerDeadException.
 */
package com.lanrobex.tempFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

public class TempFilesPackageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsFilesTogetherUntilRemoved() throws Exception {
		File dir = new File(folder.getRoot(), "doc");
		// "doc" does not exist yet; the constructor has to create it along with _office_gen.
		TempFilesPackage pkg = new TempFilesPackage(dir);
		File gen = new File(dir, "_office_gen");
		assertTrue(gen.isDirectory());

		File first = pkg.createTempFile();
		// createTempFile() only picks the name; the test creates the file itself.
		assertEquals(new File(gen, "0"), first);
		assertTrue(first.createNewFile());
		new File(gen, "1").createNewFile();
		// "0" and "1" are taken on disk, so the next name is "2".
		assertEquals(new File(gen, "2"), pkg.createTempFile());

		RandomAccessFile named = pkg.createTempFile("a.bin");
		named.write(42);
		named.close();
		RandomAccessFile opened = pkg.openTempFile("a.bin");
		assertEquals(42, opened.read());
		opened.close();
		// A missing name gives null rather than an exception.
		assertNull(pkg.openTempFile("missing"));

		pkg.deleteFile("a.bin");
		assertFalse(pkg.getFile("a.bin").exists());

		pkg.createTempFile("b.bin").close();
		pkg.clear();
		assertFalse(first.exists());
		assertFalse(pkg.getFile("b.bin").exists());
		assertTrue(gen.isDirectory());

		pkg.remove();
		assertFalse(dir.exists());
	}

	@Test
	public void killedPackageRefusesNewFiles() throws Exception {
		// Unlike the test above, the directory already exists here.
		TempFilesPackage pkg = new TempFilesPackage(folder.newFolder("doc"));
		pkg.kill();
		try {
			pkg.createTempFile("x");
			fail();
		} catch (TempFilesManagerDeadException expected) {
		}
		try {
			pkg.createTempFile();
			fail();
		} catch (TempFilesManagerDeadException expected) {
		}
	}
}
