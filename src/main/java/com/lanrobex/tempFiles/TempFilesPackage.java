package com.lanrobex.tempFiles;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

import junit.framework.Assert;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps temporary files together under one directory, with generated files
 * placed in a subdirectory of it.
 */
public class TempFilesPackage {
	private File pathFile;
	private boolean killed;
	private File generatedDir;
	private int generatedId;

	private static void clear(final @Nonnull File pFile) {

		// Only plain files pass the filter, so clearing the temp directory leaves the generated
		// subdirectory in place; listFiles gives null when the path is unreadable or not a
		// directory.
		File[] children = pFile.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname
									.isFile();
						}

					});
		if (children != null) {
			for (final File file : children) {
				deleteFile(file);
			}
		}
	}

	private static void deleteFile(final @Nonnull File pFile) {
		pFile.delete();

		Assert.assertFalse(pFile.exists());
	}

	TempFilesPackage(File path) {
		pathFile = path;
		generatedDir = new File(pathFile, "_office_gen");
		generatedDir.mkdirs();
	}

	public File getTempDir() {
		return pathFile;
	}

	/**
	 * Only the create and open calls check this flag.
	 */
	public synchronized void kill() {

		this.killed = true;

	}

	private void checkKilled() throws IOException {
		if (killed) {
			throw new TempFilesManagerDeadException("TempFilesManager is dead");

		}

	}

	public @Nonnull
	File createTempFile() throws IOException {

		// pick the next generated name that is not yet taken

		File result;
		synchronized (this) {
			checkKilled();
			// The counter advances even past names already on disk, e.g. id 26 gives "1a". No file
			// is created here.
			for (;;) {
				result = new File(generatedDir,
						Integer.toHexString(generatedId++));
				if (!result.exists()) {
					break;
				}

			}
		}
		return result;
	}

	public synchronized @Nonnull
	RandomAccessFile createTempFile(final String pName) throws IOException {
		checkKilled();

		final File result = new File(pathFile, pName);
		// Mode "rw" creates a missing file and keeps existing content.
		return new RandomAccessFile(result, "rw");
	}

	/**
	 * Opens an existing file in the temp directory for reading and writing.
	 * 
	 * @param pName name of the file inside the temp directory
	 * @return the opened file, or null if it does not exist
	 * @throws IOException if the package was killed or the file cannot be opened
	 */
	public synchronized @Nullable
	RandomAccessFile openTempFile(final String pName) throws IOException {
		checkKilled();
		final File result = new File(pathFile, pName);
		if (result.exists()) {
			return new RandomAccessFile(result, "rw");
		}
		return null;
	}

	public @Nonnull
	File getFile(final String pName) {

		return new File(pathFile, pName);
	}

	public void deleteFile(String fileName) {
		deleteFile(new File(pathFile, fileName));

		
	}
	
	

	public void clear() {

		clear(generatedDir);
		clear(pathFile);
	}
	
	public void remove() {
		clear();
		// Subdirectories must be empty before File.delete can remove them, so the generated
		// directory goes first and the temp directory, which holds it, goes last.
		generatedDir.delete();
		pathFile.delete();
		pathFile.exists();
	}

	
	private static void fileRecursion(StringBuilder builder, File f){
		builder.append(f.getAbsolutePath());
		builder.append('\n');
		if(f.isDirectory()){
			for(File child: f.listFiles()){
				fileRecursion(builder, child);
			}
		}
	}

}
