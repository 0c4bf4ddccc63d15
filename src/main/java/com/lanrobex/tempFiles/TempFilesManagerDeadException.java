package com.lanrobex.tempFiles;

import java.io.IOException;

/**
 * Thrown when a temp-files package is used after it was killed.
 */
public class TempFilesManagerDeadException extends IOException {

	public TempFilesManagerDeadException(String message) {
		super(message);
	}
}
