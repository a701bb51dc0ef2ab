package com.ibm.mobileservices.xmlscripting;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for script steps that read values from child elements and run device and subscription
 * operations. All progress callbacks do nothing when no listener is set.
 */
class DBAccess implements XMLToolStrings {
	ProgressListener progressListener;
	NodeValueHandler nodeValueHandler;



	/**
	 * A missing subscription makes check throw. The general catch reports that as a wrapped
	 * exception with an empty message.
	 */
	private void blockSub(Connection con, Element sub) throws XMLScriptException {
		String name = this.getAttrib(sub, "Name");
		try {
			Sub s = MetaData.getSubByName(con, name);
			check("X_SubId", s, name, sub);
			onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] {name}));
			BlockMechanism bm = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());
			bm.blockSubscriptionDBName(name);
		} catch(Exception ex) {
			onException(new XMLScriptException("", sub, ex));
		}
	}

	private void unBlockSub(Connection con, Element sub) throws XMLScriptException {
		String name = this.getAttrib(sub, "Name");
		try {
			Sub s = MetaData.getSubByName(con, name);
			check("X_SubId", s, name, sub);
			onSendBackMessage(Messages.getText(Messages.DSYT025I, new String[] {name}));
			BlockMechanism bm = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());
			bm.unblockSubscriptionDBName(name);
		} catch(Exception ex) {
			onException(new XMLScriptException("", sub, ex));
		}
	}



	/**
	 * A missing group is reported as it is, and any other failure is wrapped. Both paths roll
	 * back.
	 */
	public void resetDevicesForGroup(Connection con, Node group) throws XMLScriptException, SQLException {
		try {
			String groupName = this.getAttrib(group, "Name");
			Group g = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);
			check("X_GrpId", g, groupName, group);			
			int count = g.resetDevices(con);
			onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));
			con.commit();
		} catch(XMLScriptItemDoesNotExistException ex) {
			con.rollback();
			onException(ex);
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), group, ex));
		}
	}



	public void resetDevicesForClient(Connection con, Node client) throws SQLException, XMLScriptException {
		try {
			String clientName = this.getAttrib(client, "Name");
			Client c = MetaDataFactory.getClientFactory().getClientByName(con, clientName, false);
			check("X_UsrId", c, clientName, client);
			// Devices are loaded only when none are cached. The same array is later used to report
			// each reset device.
			if(c.getDevices().length == 0) {
				c.loadDevices(con);
			}
			int count = c.resetDevices(con);
			// Commits before reporting, so the messages describe work that is already stored.
			con.commit();
			Device[] d = c.getDevices();
			for(int i=0; i<d.length; i++) {
				String deviceId = d[i].getId();
				String deviceType = d[i].getType();
				this.onSendBackMessage(Messages.getText(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}));
			}
			onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));	
		} catch(XMLScriptItemDoesNotExistException ex) {
			con.rollback();
			onException(ex);
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), client, ex));
		}
	}



	/**
	 * Each device is reset and then its row is deleted. count totals the deleted rows. All deletes
	 * are committed once, after the loop and after the statements are closed, and any failure
	 * rolls them all back.
	 */
	public void resetDevicesForAll(Connection con, Node resetAll) throws SQLException, XMLScriptException {
		try {
			PreparedStatement ps = null;
			PreparedStatement delDevStmt = null;
			ResultSet 		rs = null;
			try {
				ps = con.prepareStatement(SQL_GET_DEVICES_ALL_CLEANUP);
				delDevStmt = con.prepareStatement("delete from dsy.devices where id=?");
				rs = ps.executeQuery();
				int count = 0;
				while(rs.next()) {
					String deviceId = rs.getString(1);
					String deviceType = rs.getString(2);
					String clientName = rs.getString(3);
					ResetDevice.resetDevice(deviceType, deviceId);				
					delDevStmt.setString(1, deviceId);
					count += delDevStmt.executeUpdate();
					onSendBackMessage(Messages.getText(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}));
					DSYDatabase.getSingleInstance().logUsername(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}, clientName);
				}
				onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));
			} finally {
				DSYUtilities.close(rs);
				DSYUtilities.close(delDevStmt);
				DSYUtilities.close(ps);
			}
			con.commit();			
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), resetAll, ex));
		}
	}

 


	/**
	 * Matches child elements named key, not XML attributes (see getXMLAttrib), and the first match
	 * wins. Null means the child is missing or holds <NULL>.
	 */
	public final String getAttrib(Node node, String key) {
		if(node == null) { return null; }

		NodeList list = node.getChildNodes();  
		Node child;
		int count = list.getLength();
		for(int i = 0; i<count; i++) {
			child = list.item(i);
			if(child.getNodeName().equals(key)) {
				return this.getValue(child);
			}
		}

		return null;
	}


	/**
	 * Looks only at the first child. It returns null for a null node or for a first child that is
	 * a <NULL> element. It returns "" for an empty element or for a first child that is not text
	 * or CDATA. Text and CDATA are returned trimmed. The handler sees only non-null values.
	 */
	public String getValue(Node child) {
		if(child == null) { return null; }

		Node text = child.getFirstChild();
		String returnValue = null;
		if(text != null) {
			returnValue = "";
			if(text.getNodeType() == Node.ELEMENT_NODE && text.getNodeName().equals("NULL")) {
				returnValue = null;

			} else if(text.getNodeType() == Node.TEXT_NODE || text.getNodeType() == Node.CDATA_SECTION_NODE) {
				returnValue = unescape(text.getNodeValue());
			}
		} else {
			returnValue = "";
		}

		if(nodeValueHandler != null) {
			if(returnValue == null) {
				return null;
			} else {
				returnValue = nodeValueHandler.handleValue(child, returnValue);
			}
		}
		return returnValue;
	}


	public final String getAttrib(Node node, String key, String defaultVal) {
		String result = this.getAttrib(node, key);
		if(result == null) {
			return defaultVal;
		} else {
			return result;
		}
	}


	/**
	 * A missing value falls back to defaultVal, and a null default gives 0. An empty element
	 * yields "", which fails to parse and raises XMLScriptException.
	 */
	public final int getAttribAsInt(Node node, String key, String defaultVal) throws XMLScriptException {
		String value = null;
		try {
			value = getAttrib(node, key, defaultVal);
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { key, value }), node, ex);
		}
	}


	public final int getAttribAsInt(Node node, String key) throws XMLScriptException {
		String value = null;
		try {
			value = getAttrib(node, key);
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { key, value }), node, ex);
		}
	}


	public final int getValueAsInt(Node node, String defaultVal) throws XMLScriptException {
		String value = null;
		try {
			value = getValue(node, defaultVal);		
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { node.getNodeName(), value }), node, ex);
		}
	}


	public final int getValueAsInt(Node node) throws XMLScriptException {
		String value = null;
		try {
			value = getValue(node);		
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { node.getNodeName(), value }), node, ex);
		}
	}


	public final String getValue(Node node, String defaultVal) {
		String value = getValue(node);
		if(value != null) {
			return value;
		} else {
			return defaultVal;
		}
	}

	/**
	 * Unlike getAttrib, <NULL> yields "" here and nodeValueHandler is never applied. The node must
	 * not be null.
	 */
	public static final String getStaticAttrib(Node node, String key) {
		NodeList list = node.getChildNodes();  
		Node child;
		int count = list.getLength();
		for(int i = 0; i < count; i++) {
			child = list.item(i);
			if(child.getNodeName().equals(key)) {
				Node text = child.getFirstChild();
				String returnValue;
				if(text != null && (text.getNodeType() == Node.TEXT_NODE || text.getNodeType() == Node.CDATA_SECTION_NODE)) {
					returnValue = unescape(text.getNodeValue());
				} else {
					returnValue = "";
				}
				return returnValue;
			}
		}

		return null;
	}

	public final String getXMLAttrib(Node node, String key, String defVal) {
		if(node == null) { return defVal; }

		NamedNodeMap map = node.getAttributes();
		Node attr = map.getNamedItem(key);
		if(attr != null) {
			return attr.getNodeValue();
		} else {
			return defVal;
		}
	}


	/**
	 * getElementsByTagName searches all descendants in document order, so the result may be a
	 * grandchild and not a direct child.
	 */
	protected final Element getFirstChildByName(Element parent, String child) {
		NodeList list = parent.getElementsByTagName(child);
		if(list.getLength() > 0) {
			return (Element)list.item(0);
		} else {
			return null;
		}
	}


	/**
	 * Only trims. Nothing is escaped here.
	 */
	protected static String escape2(String s) {
		if(s != null && s.length() > 0) { 
			return  s.trim();		
		} else {
			return s;
		}
	}

	protected static String escape(String s) {
		if(s !=  null && s.length() > 0) {
			s = s.trim();
			return escapeNoTrim(s);
		} else {
			return s;
		}
	}


	// Escapes &, <, > and line breaks; returns the same string when nothing needs escaping.
	protected static String escapeNoTrim(String s) {
		// Stays null until the first character that needs escaping, so plain input is returned as
		// is with no copy. Example: "a<b\n" becomes "a&lt;b&#10;", and '\r' becomes "&#13;".
		StringBuffer str = null;
		char[] chr = s.toCharArray();
		int len = chr.length;
		int firstIndexToStart =  0;
		for(int i=0; i<len; i++) {
			char ch = chr[i];
			switch(ch) {
			case '&':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&amp;");
				firstIndexToStart = i + 1;
				break;

			case '<':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&lt;");
				firstIndexToStart = i + 1;
				break;

			case '>':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&gt;");
				firstIndexToStart = i + 1;
				break;

			case '\r':
			case '\n':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&#");
				str.append(Integer.toString((int)ch));
				str.append(';');
				firstIndexToStart = i + 1;
				break;
			}
		}
		if(str == null || len == 0) {
			return s;
		} else {
			// Appends the tail after the last escaped character. Nothing is added when the string
			// ends with one.
			if(firstIndexToStart <= len - 1) {
				str.append(chr, firstIndexToStart, len - firstIndexToStart);
			}

			return str.toString();
		}
	}


	/**
	 * Only trims. Entity decoding is done by unescape2.
	 */
	protected static String unescape(String s) {
		if(s != null && s.length() > 0) { 
			s = s.trim();
		} 
		return s;
	}


	// Replaces the named entities and decimal character references (&#NN;).
	protected static String unescape2(String s) {
		int len;
		if(s != null && (len = s.length())>0) {
			// &lt; and &gt; are decoded before &amp;, so "&amp;lt;" becomes the literal text
			// "&lt;" and not '<'.
			s = StrUtil.replace(s, "&lt;", '<');
			s = StrUtil.replace(s, "&gt;", '>');
			s = StrUtil.replace(s, "&amp;", '&');
			s = StrUtil.replace(s, "&apos;", '\'');
			s = StrUtil.replace(s, "&quot;", '"');
			int index = 0;
			int prevIndex = 0;
			int maxIndex = len - 1;
			if((index = s.indexOf("&#", 0)) > -1) {
				char[] chr = s.toCharArray();
				StringBuffer sb = new StringBuffer(len);
				do {
					// A reference needs at least one character after "&#" before the last
					// character. Otherwise decoding stops and the rest of the string is copied
					// unchanged.
					if(index + 2 < maxIndex) {
						sb.append(chr, prevIndex, index - prevIndex);
						prevIndex = index + 1;
						int end;
						if((end = s.indexOf(';', index + 2)) > -1) {
							prevIndex = end;
							final int ascii;
							try {
								// Example: "a&#65;b" has "65" between "&#" and ';', so the result
								// is "aAb".
								ascii = Integer.parseInt(s.substring(index + 2, prevIndex));
							} catch(NumberFormatException ex) {
								// the rest is copied unchanged after the loop
								prevIndex = index;
								break;
							}
							sb.append((char)ascii);
							// skip the terminating ';'
							prevIndex = end + 1;
						} else {
							prevIndex = index;
							break;
						}
					} else {
						break;
					}
				} while((index = s.indexOf("&#", prevIndex)) > -1);
				sb.append(chr, prevIndex, len - prevIndex);
				return sb.toString();
			}
		} 
		return s;
	}


	private static final char[] space(int len) {
		char[] chars = new char[len];
		for(int i=0; i<len; i++) {
			chars[i] = ' ';
		}
		return chars;
	}


	/**
	 * Consumes the enumeration. Example: elements a and b give "[ a, b ]".
	 */
	public static final String toString(Enumeration enumeration) {
		StringBuffer sb = new StringBuffer("[ ");
		while(enumeration.hasMoreElements()) {
			sb.append(enumeration.nextElement().toString());
			if(enumeration.hasMoreElements()) {
				sb.append(", ");
			}
		}
		sb.append(" ]");
		return sb.toString();
	}




	public static final String toString(Node el) {
		StringBuffer sb = new StringBuffer();
		DOMUtil.toStringBuffer(el, sb, 0);
		return sb.toString();
	}





	/**
	 * Moves the cursor forward and formats only the next row, so that row is consumed. An empty
	 * result gives "[  ]". On an error, the text built so far is returned.
	 */
	public static final String toString(ResultSet rs) {
		if(rs == null) { return ""; }
		StringBuffer sb = new StringBuffer("[ ");

		try {
			if(rs.next()) {
				ResultSetMetaData metaData = rs.getMetaData();
				int count = metaData.getColumnCount();
				for(int i=1; i<=count; i++) {
					Object anObject = rs.getObject(i);
					if(anObject != null) {
						sb.append(anObject.toString());
						if(i<count) { sb.append(", "); }
					} else {
						sb.append("<null>");
						if(i<count) { sb.append(", "); }
					}
				}
			}
		} catch(Exception ex) {
			if(DSYUtilities.tracingException()) {
				DSYUtilities.traceException("static method in DBAccess.java", "toString(ResultSet)", ex);
			}
		}
		sb.append(" ]");

		return sb.toString();
	}


	/**
	 * True when at least one primary key column is reported for the table.
	 */
	private static final boolean hasPrimaryKey(
		DatabaseMetaData metaData,
		String catalog,
		String schema,
		String table) throws SQLException {
		ResultSet rs = metaData.getPrimaryKeys(catalog, schema, table);
		if(rs.next()) {
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}
	}



	protected static final Object check(String key, Object obj, String name, Node aNode) throws XMLScriptItemDoesNotExistException {
		if(obj == null) {
			throw new XMLScriptItemDoesNotExistException(StrUtil.getTextMessage(key, name), aNode, null);
		} else {
			return obj;
		}
	}


	/**
	 * Null entries are skipped. Example: {"A", "B"} gives "[A - B]". A null or empty definition
	 * puts an empty string into the message.
	 */
	protected static final Object check(String key, Object obj, Object[] definition, Node aNode) throws XMLScriptItemDoesNotExistException {
		if(obj == null) {
			StringBuffer sb = new StringBuffer();
			if(definition != null && definition.length>0) {
				sb.append("[");
				for(int i=0; i<definition.length; i++) {

					if(definition[i] != null) {
						sb.append(definition[i].toString());
						if(i < definition.length - 1) {
							sb.append(" - ");
						}
					}
				}
				sb.append("]");
			}
			throw new XMLScriptItemDoesNotExistException(StrUtil.getTextMessage(key, sb.toString()), aNode, null);
		} else {
			return obj;
		}
	}


	public static final void print(ResultSet rs) { System.out.println(toString(rs)); }


	public static final void print(String str) { System.out.println(str); }


	public static final void print(Object[] param) {
		if(param != null) {
			for(int i=0; i<param.length; i++) {
				System.out.print("Value: ");
				System.out.print(param[i]);
				if(param[i] != null) {
					System.out.print("   Class: ");
					System.out.print(param[i].getClass().getName());
				}
			}
		}
	}





	public void setProgressListener(ProgressListener p) {
		progressListener = p;
	}


	public void setNodeValueHandler(NodeValueHandler n) {
		nodeValueHandler = n;
	}



	/**
	 * With no listener set, the exception is dropped and the caller carries on as if it had
	 * succeeded.
	 */
	protected final void onException(XMLScriptException ex) throws XMLScriptException {
		if(progressListener != null) {
			progressListener.onException(ex);
		}
	}


	protected final void onProgress(double progress, String msg) {
		if(progressListener != null) { progressListener.onProgress(progress, msg); }
	}

	protected final void onSendBackMessage(String msg) {
		if(progressListener != null) { progressListener.onSendBackMessage(msg); }
	}


	/**
	 * Feeds metadata callbacks into this object's listener. Exceptions that are not script
	 * exceptions are wrapped with an empty message.
	 */
	class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener {
		public void onException(Exception ex) throws Exception {
			if(ex instanceof XMLScriptException) {
				DBAccess.this.onException((XMLScriptException)ex);
			} else {
				DBAccess.this.onException(new XMLScriptException("", ex));
			}
		}


		public void onProgress(double progress, String msg) {
			DBAccess.this.onProgress(progress, msg);
		}


		public void onSendBackMessage(String msg) {
			DBAccess.this.onSendBackMessage(msg);
		}
	}



	/**
	 * This is an inner join, so devices with no matching client row are neither reset nor deleted.
	 */
	static String SQL_GET_DEVICES_ALL_CLEANUP = "select d.id, d.type, c.name from dsy.devices d, dsy.clients c where c.id=d.client_id";

}
