// Stand-in for the app server's JLog class com.ibm.logging.FileHandler: a java.util.logging.FileHandler (appending).
package com.ibm.logging;

import java.util.logging.SimpleFormatter;

public class FileHandler extends Handler {
	private String fileName;

	public FileHandler(String name, String description) {
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	void publish(java.util.logging.LogRecord rec) {
		if (handler == null && fileName != null) {
			try {
				handler = new java.util.logging.FileHandler(fileName, true);
				handler.setFormatter(new SimpleFormatter());
			} catch (java.io.IOException e) {
				fileName = null;
			}
		}
		super.publish(rec);
	}
}
