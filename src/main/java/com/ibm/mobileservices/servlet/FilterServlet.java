package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.servlet.filterHandler.FilterHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The MIDP filter proxy: reads a device request (magic, version, structure format, then
 * commands up to PROTOCOL_END) and hands each command to the FilterHandler, which syncs with the
 * sync server and writes its reply. Init parameters: host, port (sync server), logFile.
 */
public class FilterServlet extends HttpServlet {

	private PublicationRequestHandler handler = new FilterHandler();

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String logFile = config.getInitParameter("logFile");
		handler.log = logFile != null ? new Log(logFile) : new Log(System.err);
		Trace.setLog(handler.log);
		if (config.getInitParameter("host") != null) handler.props.setProperty("host", config.getInitParameter("host"));
		if (config.getInitParameter("port") != null) handler.props.setProperty("port", config.getInitParameter("port"));
		handler.init(config);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		DataInputStream in = new DataInputStream(req.getInputStream());
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baout);
		PublicationRequestContextImpl prc = new PublicationRequestContextImpl(req, res, dout, baout);
		if (in.readInt() != 0xdeadbabe) {
			res.sendError(400, "702");
			return;
		}
		in.readByte(); // version
		int deviceName = in.readByte();
		// the reply starts with the same header
		dout.writeInt(0xdeadbabe);
		dout.writeByte(0);
		dout.writeByte(deviceName);
		HttpSession session = req.getSession(true);
		handler.startRequest(prc, deviceName);
		int cmd;
		while ((cmd = in.read()) != -1 && cmd != 0x78) {
			prc.incrementCommandNumber();
			handler.handleCommand(prc, session, (byte) cmd, in);
		}
		handler.completeRequest(prc);
		handler.cleanup(prc);
	}
}
