package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.isync.filterISync.FISyncSubscription;
import com.ibm.mobileservices.isync.filterISync.FilterSSSet;
import com.ibm.mobileservices.isync.filterISync.FilterTableMetaData;
import com.ibm.mobileservices.util.ProtocolIO;

import java.io.DataInput;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpSession;

/**
 * Handles the commands of a device request, one at a time, for the FilterServlet. The default
 * handleCommand takes the message id, the configuration (subscription sets, subscriptions,
 * table definitions) and the publication parameters; other commands are skipped.
 */
public abstract class PublicationRequestHandler {

	protected Log log;

	/** host and port of the sync server, from the servlet's init parameters */
	protected Properties props = new Properties();

	public String getHostAddress() {
		return props.getProperty("host");
	}

	public String getPort() {
		return props.getProperty("port");
	}

	public abstract void init(ServletConfig config);

	public abstract void startRequest(PublicationRequestContext prc, int deviceName) throws IOException;

	public void handleCommand(PublicationRequestContext prc, HttpSession session, int commandId, DataInput in) throws IOException {
		switch (commandId) {
			case -31: { // message id
				byte[] b = new byte[in.readShort()];
				in.readFully(b);
				session.setAttribute("lastMsgId", new Integer(ProtocolIO.convertToInt(b, 0)));
				return;
			}
			case -48: // config begin
				in.skipBytes(in.readShort());
				prc.clearSubscriptionSets();
				return;
			case -47: { // subscription set
				in.readShort();
				int flags = in.readShort();
				int mode = in.readByte();
				String name = (flags & 2) != 0 ? in.readUTF() : null;
				String id = (flags & 4) != 0 ? in.readUTF() : null;
				if ((flags & 0x40) != 0) in.readUTF();
				prc.addSubscriptionSet(new FilterSSSet(name, id, mode, (byte) flags, log));
				return;
			}
			case -46: { // subscription
				in.readShort();
				int flags = in.readShort();
				int mode = in.readShort();
				String name = (flags & 1) != 0 ? in.readUTF() : null;
				String id = (flags & 2) != 0 ? in.readUTF() : null;
				if ((flags & 0x40) != 0) in.readUTF();
				FISyncSubscription sub = new FISyncSubscription(name, id, log);
				sub.setSyncMode(mode);
				prc.addSubscription(sub);
				return;
			}
			case -45: { // table definition
				in.readShort();
				int flags = in.readShort();
				String name = (flags & 1) != 0 ? in.readUTF() : null;
				byte[] schema = null;
				if ((flags & 4) != 0) {
					schema = new byte[in.readShort()];
					in.readFully(schema);
				}
				if ((flags & 0x40) != 0) in.readUTF();
				prc.addTableMetaData(new FilterTableMetaData(name, schema, log, (flags & 8) != 0));
				return;
			}
			case -27: // parameter key, its value follows
				session.setAttribute("PARAM_KEY", in.readUTF());
				return;
			case -26:
				prc.getPublicationParams().setProperty((String) session.getAttribute("PARAM_KEY"), in.readUTF());
				return;
			default:
				if (commandId < 0) in.skipBytes(in.readShort());
		}
	}

	public abstract void completeRequest(PublicationRequestContext prc) throws IOException;

	public abstract void cleanup(PublicationRequestContext prc);
}
