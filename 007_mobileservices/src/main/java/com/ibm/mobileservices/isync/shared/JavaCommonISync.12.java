package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public abstract class JavaCommonISync
{

	protected Log log;


	protected int     intCodePage = 2252;

	protected String  cp_CodePage = "Cp1252";

	protected String deviceName;

	private byte   inlineBA[];


	private Method tracelnMethod;

	private String traceArgs[];

	private boolean checkedForServletTraceClass = false;




	private String readInlineString(DataInputStream din,
			boolean tossOnFloor) throws IOException
	{
			String func = "readInlineString";
			// When the string is discarded, no buffer is allocated. Once allocated, the 32768-byte
			// buffer is kept and reused by later calls.
			if (!tossOnFloor && inlineBA == null) inlineBA = new byte[32768];
			byte b1;
			// Starts at zero, so in single-byte mode the terminator test depends only on b1.
			byte b2 = 0;
			int i = 0;

			int charSize = 1;
			boolean multibyte = false;
			// These code pages read two bytes per character, and the string ends only on a pair of
			// zero bytes.
			if (intCodePage == 1013 || intCodePage == 1014) 
			{
				multibyte = true;
				charSize = 2;
			}

			do 
			{
				b1 = din.readByte();
				if (multibyte)
					b2 = din.readByte();

				// Bytes are stored only while a full character still fits below the buffer end, so
				// a long string is cut short but still read to its terminator. The stream
				// therefore stays aligned for the next field.
				if (!tossOnFloor && (i+charSize < inlineBA.length) &&
					!(b1 == 0 && b2 == 0)) 
				{
						inlineBA[i++] = b1;
						if (multibyte)
						  inlineBA[i++] = b2;
				}

			} while (b1 != 0 || b2 != 0);

			// The bytes are already consumed, so callers get null but the stream position is
			// correct.
			if (tossOnFloor) 
			{
					if (ServletDebug.PROTO_DEBUG &&
						ServletDebug.PROTO_LEVEL > 30)
							traceln(func,"toss string");
					return null;
			}

			if (i > inlineBA.length) 
				i = inlineBA.length;

			String retVal = new String(inlineBA, 0, i, cp_CodePage);

			if (ServletDebug.PROTO_DEBUG &&
				ServletDebug.PROTO_LEVEL > 15)
					traceln(func,"readInlineString " + retVal);
			return retVal;
	}


	private void addTableInfo(Vector subSets, TableMetaData tab, String adapterEntryID)
	{
			 String func = "addTableInfo";
			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func,tab.getTableName() + "  adapterEntryID: " + adapterEntryID);
			 int ret[] = new int[1];
			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func," calls findsubbyid");
			 // A table joins only the subscription matching adapterEntryID; a miss is always
			 // traced, whatever the debug level.
			 ISyncSubscription curSub = findSubByID(adapterEntryID,subSets,ret);

			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func,"findsubbyid done " + curSub);

			 if (curSub != null)
			 {
					 curSub.addTableMetaData(tab);
					 if (ServletDebug.PROTO_DEBUG &&
					 	ServletDebug.PROTO_LEVEL > 15)
					     traceln(func,"Added table to " + curSub.getName());
					 return;
			 }
			 traceln(func,"Did NOT add table to any subscription");
			 return;
	}




	public void traceln(String msg)
	{
			// deviceName must be set before tracing, or this throws NullPointerException.
			if (deviceName.equals("10"))
				traceln("traceln", msg);
			else
			{
				if (log != null)
					log.log(msg);
				else
					System.out.println(msg);
			}
	}

	public void traceException(String method, Throwable e)
	{
			if (e != null)
			{
					StringWriter sw = new StringWriter(8092);
					PrintWriter ps = new PrintWriter(sw);
					e.printStackTrace(ps);
					traceln(method, sw.getBuffer().toString());
					ps.close();
			}
	}

	public void traceln(String method, String msg)
	{
			// The reflective lookup runs only once. If it fails, every later call goes to log, or
			// is dropped when log is null.
			if (!checkedForServletTraceClass)
			{
				findClassToTraceToDsyLogs();
				checkedForServletTraceClass = true;
			}

			if (tracelnMethod != null)
			{
					if (traceArgs == null)
						traceArgs = new String[3];

					traceArgs[0] = ".JavaCommonISync";
					traceArgs[1] = method;
					traceArgs[2] = msg;

					try
					{
							// A null target means traceln must be static. The one argument array
							// is reused on every call.
							tracelnMethod.invoke(null, (Object[])traceArgs);
					}
					catch (InvocationTargetException ite)
					{
							System.out.println(" ITE: Failed to invoke " +
								ite.toString());
					}
					catch (Throwable t)
					{
							System.out.println(" T: Failed to invoke " +
								t.toString());
					}
			}
			else
			{
					if (log != null)
						log.log("DSYC000I: JavaCommonISync."+method+": "+msg);
			}
	}

	private void findClassToTraceToDsyLogs()
	{
			try
			{
					String className = "com.ibm.mobileservices.servlet.Trace";
					Class traceClass = Class.forName(className);
					Class stringRef = Class.forName("java.lang.String");
					Class classArgs[] = new Class[3];
					classArgs[0] = stringRef;
					classArgs[1] = stringRef;
					classArgs[2] = stringRef;
					tracelnMethod =
							traceClass.getMethod("traceln", classArgs);
			}
			catch (Exception e)
			{ /* Silently fail */ }
	}

	public void dumpSubSets(Vector subscriptionSets, String msg)
	{
		String func = "dss";
		traceln(func, "dumpSubSets: " + msg);

		if (subscriptionSets == null || subscriptionSets.isEmpty())
		{
			traceln(func, "\tNo SubSets");
			return;
		}

		for (int ss=0; ss<subscriptionSets.size(); ss++)
		{
			ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subscriptionSets.elementAt(ss);
			// The exception is discarded so the subscriptions of this set are still listed.
			try {
				traceln(func, subSetToString(subSet));
			} catch (ISyncException never) {}

			Vector subs = ((ISSSet)subSet).getSubscriptions();
			if (subs != null)
			{
				for (int s=0; s<subs.size(); s++)
				{
					ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
					if (sub != null)
						traceln(func, "\t" + sub.toString());
				}
			}
		}
	}
	private static String subSetToString(ISyncSubscriptionSet subSet) throws ISyncException
	{
		String ret = "subSet: " + subSet.getName() + " mode: " +
		((ISSSet)subSet).getSyncMode();
		String id = subSet.getId();
		if (id != null)
			ret += " id: " + id;
		String op = ((ISSSet)subSet).operation;
		if (op != null)
			ret += " op=" + op;

		return ret;
	}
}
