package com.ibm.mobileservices.isync.db2j;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/* A subscription that transfers a file to a destination file
 through the file adapter, and keeps running totals of the
 bytes read, bytes sent and I/O time.
 */

public class FileSubscription extends ISyncSubscriptionImpl {
	// begin class versioning
	private static final int CLASS_VERSION = 1;
	private int version = 1;

	private static final String FILE_ADAPTER= "FileAdapter";
	private String destinationFile;
	private String adapterId;
	private long bytesRead;
	private long bytesSent;
	// running total of I/O time
	private long ioTime;

	public FileSubscription(String assignedId, String dstfile, String srcFile, String adaptId) {
	// srcfile sets ISyncSubscription.subName
	super(srcFile,assignedId);
	adapterId = adaptId;
	destinationFile = dstfile;

	setSubscriptionType(SUB_FILE);
	}

	public int getSubsType() { 
		return 101;
	}
	// for the adapter
	public String getTarget() {
		return FILE_ADAPTER;	}
	public String getAdapterName() {
		return "CONFIG";
	}
	public String getDestFileName() { return destinationFile;}
	public String getAdapterId() { return adapterId;}
	
	public String toString() {
		String s = "name=" + destinationFile + " id=" + id
		+ " srcFile=" + subName + " adapterId " + adapterId;
		if (getOperation() != null) {
			s = s + " op=" +  getOperation();
		}
		return s;
	}

	public long getBytesRead() { return bytesRead;}
	/**
	 * These setters add to running totals instead of replacing them, so callers pass the amount
	 * for one step.
	 */
	public void setBytesRead(long l) { bytesRead+=l;}
	public long getBytesSent() { return bytesSent;}
	public void setBytesSent(long l) { bytesSent+=l;}
	public long getIOTime() {return ioTime;}
	public void setIOTime(long l) { ioTime += l;}


	/**
	 * Only the version, destination file and adapter id are written. The byte and time totals are
	 * not stored, so they start at zero after reading. The superclass writes its own fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(version);
		out.writeObject(destinationFile);
		out.writeObject(adapterId);

	}
	/**
	 * The read order must match writeObject exactly. The version read from the stream is not used
	 * here.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int t_version = 1;
		version = t_version;
		t_version = in.readInt();
		destinationFile = (String)in.readObject();
		adapterId = (String)in.readObject();
	}
}
