package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.factory.AdapterFactory;
import com.ibm.db2ess.metadata.util.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads adapters from the dsy.adapters table. Subclasses can change the query through
 * getLoadAdaptersSQL.
 */
public class DefaultAdapterFactoryImpl implements AdapterFactory
{
	private final static String CLASSNAME = "DefaultAdapterFactoryImpl";

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public DefaultAdapterFactoryImpl()
	{
	}

	/**
	 * Creates an Adapter
	 */
	public Adapter createAdapter()
	{
		Adapter a = new Adapter();
		return a;
	}

	/**
	 * Returns the Adapter with the given name, or null if it cannot be loaded
	 */
	public Adapter getAdapterByName(Connection con, String name)
		throws SQLException
	{
		Adapter target =  createAdapter();
		target.setName(name);
		// A false return from load is reported as null, not as an exception.
		if (target.load(con)) return target;
		else return null;
	}

	/**
	 * Returns the Adapter with the given id, or null if it cannot be loaded
	 */
	public Adapter getAdapterById(Connection con, String id)
		throws SQLException
	{
		Adapter target =  createAdapter();
		target.setId(id);
		if (target.load(con)) return target;
		else return null;
	}

	/**
	 * Returns all the defined adapters at the server.
	 * <P> <B>Note:</B>
	 * The user can override this if the DSLDatabase's Adapter structure is
	 * different than the default structure.
	 * @return A List of Adapter objects.
	 */
	public List getAdapters(Connection conn)
		throws SQLException
	{
		ResultSet adpRS = null;
		Statement adpStmt = null;
		try
		{
			adpStmt = conn.createStatement();
			adpRS = adpStmt.executeQuery(this.getLoadAdaptersSQL());

			// When no rows match, an empty list is returned, never null.
			List result = new ArrayList();

			while (adpRS.next())
			{
				Adapter adapter = this.createAdapter();
				// The columns from getLoadAdaptersSQL must come in the order Adapter.construct
				// reads them, so an override has to keep the same count and order.
				adapter.construct(adpRS, 0);
				result.add(adapter);
			}	// while(adpRS.next())

			return result;
		}	// try {}
		finally
		{
			// The result set is closed before the statement that produced it.
			Util.close(adpRS);
			Util.close( adpStmt );
		}
	}

	/**
	 * This is a hook to allow users to change the database schema table
	 * collums from the default if they need/want to.  Users with a different
	 * schema should pass in advanced queries, and maintain a consistent
	 * set of colums we can use to use the advanced connectors.
	 * */
	protected String getLoadAdaptersSQL()
	{
		// Seven columns, from id to classname. With no where clause, every row of dsy.adapters is
		// returned.
		StringBuffer query = new StringBuffer();

		query.append("select ");
		query.append(" adp.id,");
		query.append(" adp.name,");
		query.append(" adp.description,");
		query.append(" adp.file_attributes,");
		query.append(" adp.comm_attributes,");
		query.append(" adp.signature,");
		query.append(" adp.classname ");
		query.append(" from dsy.adapters adp");

		return query.toString();
	}
}
