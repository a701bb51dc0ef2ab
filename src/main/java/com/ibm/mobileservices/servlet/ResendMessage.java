/*
 * Rebuilds a binary sync message for resending, starting from a given command.
 * parseAndReWriteMessage first scans the whole buffer with a positional stream. The scan finds the
 * resume command and notes the last table start, message id and config markers before it. It then
 * either copies the tail of the buffer or walks the buffer again with findNextCommand. The cursor
 * that findNextCommand moves is also read by writeBufferSegment. Commands with a negative id carry
 * a two byte length and that many data bytes; other commands are a single byte.
 */
package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.isync.debug.Debug;
import com.ibm.mobileservices.isync.debug.ServletDebug;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;

class ResendMessage {

    /**
     * Cursor of the second walk: pos and commandId describe the current command, and prevPos and
     * prevCommandId describe the one just passed; findNextCommand moves them and
     * writeBufferSegment reads them.
     */
    private int pos, prevPos;		
    private byte commandId, prevCommandId;
	/**
	 * Counts the commands stepped over by findNextCommand and is used only in tracing.
	 */
	private int commandNumber;
    private byte[] msgData;
    private DataOutput dout;
	private int resumeCommandNumber;
	private Log log;

	/**
	 * Set when the resume command is itself a table start; writeBufferSegment then copies commands
	 * 117 and 119 unchanged instead of replacing them with the byte 121.
	 */
	private boolean doNotConvertTableAction = false;
	
    /** Constructor */
    public ResendMessage(byte[] data, int resumeCommandNumber, DataOutput dout, Log log)
    {
        msgData = data;
        this.resumeCommandNumber = resumeCommandNumber;
        this.dout = dout;
    }
  

    private void setStartLocation(int commandNumber, byte startCmd, int startPos)
    {
    	this.commandNumber = commandNumber;
        commandId = startCmd;
        pos = startPos;
    }

    private void setInfo(byte cmd, int curPos)
    {
        prevCommandId = commandId;
        commandId = cmd;
        prevPos = pos;
        pos = curPos;
    }
	
	private byte getCommand()
	{
		return commandId;
	}
	
	private byte getPrevCommand()
	{
		return prevCommandId;
	}
	
	private int getPos()
	{
		return pos;
	}
	
	private int getPrevPos()
	{
		return prevPos;
	}

    /**
     * Locates the resume command in the message and writes the part of the
     * message to be resent.
     *
     * If no table start was found, or a config begin was found without its
     * config end, the message is sent as is from the message id command (from the
     * first command when no message id command precedes the resume point).
     * Otherwise the segments up to the containing table start are written,
     * followed by the remainder from the resume position.
     */
	public void parseAndReWriteMessage() throws ServletException, IOException
    {
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3){
			traceln("parseAndReWriteMessage", "");
		}

		PosBAInputStream bain = new PosBAInputStream(msgData);
		
		int magic = bain.readInt();
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3){
			traceln("parseAndReWriteMessage","got magic " + magic);
		}
		int version = bain.read();
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3){
			traceln("parseAndReWriteMessage","got version "+version);
		}
		bain.read(); // skip the binary id
		byte cmd;
		// Commands are numbered from 1 in buffer order, starting after the header.
		int curCmdNum = 1;
		
		boolean foundTable = false;
		int lastTablePos = -1;
		int msgIdPos = -1;
		int resumeCmdPos = -1;
		boolean gotConfigBegin = false;
		boolean gotConfigEnd = false;
		
		int nextCmdPos = bain.getPos();
		int firstCmdPos = nextCmdPos;
		// The number passed in names the last command already handled, so the search targets the
		// one after it; for example, 5 means resend from command 6.
		resumeCommandNumber++;
		while((cmd = (byte) bain.read()) != -1) {
			if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 4){
				String cmdStr = Debug.getCmdString(cmd);
				traceln("parseAndReWriteMessage",
							"cmd "+curCmdNum+" " +cmdStr + " pos "+nextCmdPos);
			}
			
			// A target with id 116 is not a resume point: the target moves to the next command, so
			// this command falls into the skipping branch below.
			if(resumeCommandNumber == curCmdNum) {
				if(cmd == 116){
					resumeCommandNumber++;
				}
				
			}
							
			if(!(resumeCommandNumber == curCmdNum)){
				switch(cmd){
					case -24:
						lastTablePos = nextCmdPos;
						foundTable = true;
						skipCommand(cmd, bain);
						break;
					case -48:
						gotConfigBegin = true;
						skipCommand(cmd, bain);
						break;
					// Id 103 is non-negative, so it has no data to skip.
					case 103:
						gotConfigEnd = true;
						break;
					case -31:
						msgIdPos = nextCmdPos;
						skipCommand(cmd, bain);
						break;
					default:	
						skipCommand(cmd, bain);
						break;
				}

				nextCmdPos = bain.getPos();
				curCmdNum++;
				continue;
				
			}
			else {
				// Found it!
				if(ServletDebug.RESUME_DEBUG){
					String cmdStr = Debug.getCmdString(cmd);
					traceln("parseAndReWriteMessage",
						"\nfound last command : " + cmdStr+" @ "+nextCmdPos);
				}	
				// When resuming on a table start, that start becomes the containing one.
				if(cmd == -24){
					lastTablePos = nextCmdPos;
					doNotConvertTableAction = true;
				}
				resumeCmdPos = nextCmdPos;
				break;
			}

		} // end loop
		// After a break curCmdNum equals the target, so a mismatch means the stream ended before
		// the target was reached.
		if(resumeCommandNumber != curCmdNum){
			throw new IOException("Could not locate restart command number "+resumeCommandNumber);
		}

        // With no table start before the resume point, or an unclosed config begin, no rebuild is
        // done and the message is copied from the message id (or the first command) onward.
        if (((gotConfigBegin && !gotConfigEnd) || !foundTable)){
			writeRemainderOfMessage(msgIdPos != -1 ? msgIdPos : firstCmdPos);
			return;
		}
			
	    // The second walk starts at the message id command, with commandNumber reset to 1.
	    setStartLocation(1,(byte)-31,msgIdPos);
		
		// write the segments preceding the first table start
        int curPos = msgIdPos;
		// Each step moves the cursor one command on and writes the command just passed, as
		// filtered by writeBufferSegment; the loop stops once the current command is a table
		// start, which is left unwritten.
		do{
			curPos = findNextCommand(msgData);
traceln("parseAndReWriteMessage", "WRITE PUBS INFO");			
			writeBufferSegment(msgData, dout);
		} while(getCommand() != -24);
		
		// skip the segment that was already sent
		while(curPos <= lastTablePos){
			curPos = findNextCommand(msgData);
		}
		// get up to the beginning of the TABLE_START command
		writeBufferSegment(msgData, dout);
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 2){
			traceln("parseAndReWriteMessage",
							"found containing TABLE_START @"+getPrevPos());
		}										
		// write the table start
		curPos = findNextCommand(msgData);
		// Writes the command that follows the containing table start, as filtered by
		// writeBufferSegment.
		writeBufferSegment(msgData, dout);
		// Steps on without writing to the first command at or after resumeCmdPos; commands in
		// between are not resent.
		while(curPos < resumeCmdPos) {
			curPos = findNextCommand(msgData);
		}
		int prevPos = getPrevPos();
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 2){
			traceln("parseAndReWriteMessage",
							"found resume position @"+prevPos);
		}										
		writeRemainderOfMessage(curPos);		
	} // end parseAndReWriteMessage
    
	

	/**
	 * Moves the cursor one command on and returns its new position. Example: a negative id at 10
	 * followed by bytes 0x00 0x05 gives len 5, so the next id is read at 10+3+5=18; prev becomes
	 * 10 and cur becomes 18.
	 */
	private int findNextCommand(byte[] msgData)
	{
        int curCmdPos = getPos();
		
        int savePos = curCmdPos;
		byte cmd = msgData[curCmdPos++];
		commandNumber++;
        if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3) {
			traceln("findNextCommand",
						"current is : "+Debug.getCmdString(cmd)+" @ "+savePos);
		}
		
		// negative command ids carry a two byte length followed by data
		if(cmd<0)
		{
			// The high byte is sign-extended, so a value of 0x80 or more yields a negative len,
			// which the check below rejects.
			int len = msgData[curCmdPos++] << 8 | (msgData[curCmdPos++] & 0xff);

            if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 4) {
				traceln("findNextCommand", "\tlen is "+len);
			}
			// The strict bound keeps at least one byte after the data for the next command id read
			// below.
			if(len < 0 || curCmdPos + len >= msgData.length) {
				throw new IndexOutOfBoundsException("invalid command length "+len+" @ "+savePos);
			}
			curCmdPos += len;
		}
		cmd = msgData[curCmdPos];
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3) {
			traceln("findNextCommand",
						"\tnext cmd ("+commandNumber+"): "+Debug.getCmdString(cmd)+ " @ " + curCmdPos);
		}
	
		setInfo(cmd, curCmdPos);
		return curCmdPos;					
	}
         

        

    /**
     * Writes the bytes from prevPos up to pos, which is the command just stepped over. A previous
     * id of -31 or 118 writes nothing. A previous id of 117 or 119 writes the single byte 121
     * instead, unless doNotConvertTableAction is set.
     */
    void writeBufferSegment(byte[] msgData, DataOutput dout) 
		throws ServletException, IOException
    {
		int prevCmd = getPrevCommand();
		switch(prevCmd){
			case -31:
			case 118:
				return;
			case 117: 
			case 119:
				if(doNotConvertTableAction){
					break;
				}
				if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3){
					traceln("writeBufferSegment", "cmd "+
								Debug.getCmdString(prevCmd)+" Write TABLE_OPEN");
				}
				dout.write(121);
				return ;
			default: 
				break;
		}

		
        int curPos = getPos();
        int prevPos = getPrevPos();
        
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 3){
			traceln("writeBufferSegment", "cmd "+ Debug.getCmdString(prevCmd)+
					" curPos "+curPos+" prevPos "+prevPos);
		}
		// Rejects a range that runs past the buffer or is empty or reversed.
		if(curPos > msgData.length){
			throw new ServletException("positioned beyond end of message buffer: ("+
									   curPos+" > "+msgData.length+")");
		}
		if(prevPos >= curPos){
			throw new ServletException("prevPos ("+prevPos+") >= curPos ("+curPos+")");
		}
		
        dout.write(msgData, prevPos, curPos - prevPos);
        
    }

    /**
     * Applies the same length rule as findNextCommand, but on the stream: non-negative ids have no
     * data.
     */
    void skipCommand(int command, PosBAInputStream bain) 
		throws IOException
    {
        if(command >= 0) return;

        int len = bain.readShort();
        if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 4) {
			traceln("skipCommand", "skip data len: "+len);
		}
        if(len < 0) {
			throw new IOException("skipCommand invalid data length "+len);
		}
        // A short skip means the data ends inside the command.
        long skipped = bain.skip(len);
        if(skipped < len) {
			throw new IOException("skipCommand read past end of stream");
		}
    }
        
    /**
     * Copies from startPos to the end, except the final byte; for example, a length of 100 and a
     * start of 20 writes 79 bytes, indices 20 to 98.
     */
    private void writeRemainderOfMessage(int startPos) throws IOException {
		if(ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 4) {
			traceln("writeRemainder", "from "+startPos+" len "+ (msgData.length - 1 - startPos));
		}
		dout.write(msgData, startPos, msgData.length - 1 - startPos);
    }           
   
    /**
     * Writes a short of 4 and then i high byte first; for example, 0x01020304 gives 00 04 01 02 03
     * 04.
     */
    private void writeBytes(DataOutputStream dout, int i) throws IOException {
    			dout.writeShort(4);
                dout.writeByte((byte)(i>>24));
                dout.writeByte((byte)(i>>16));
                dout.writeByte((byte)(i>>8));
                dout.writeByte((byte)(i&0xff));
    }
	
	/**
	 * Tags each line with ".ResendMessage" and the method name before handing it to Trace.
	 */
	private final void traceln(String method, String msg) {
		Trace.traceln(".ResendMessage", method, msg);
	}
} // end class ResendMessage
