/*
 * Holds one uploaded row as received: its command id, its declared byte length and its raw bytes,
 * which are stored without copying.
 */
package com.ibm.mobileservices.servlet.filterHandler;

public class UploadRow {
    
    private int commandId;
    private int len;
    private byte[] rowData;
    
    public UploadRow(int cmd, int len, byte[] data) {
        commandId = cmd;
        this.len = len;
        rowData = data;
    }
    
    public int getCommandId() {return commandId;}
    public int getLen() {return len;}
    public byte[] getData(){return rowData;}
}
