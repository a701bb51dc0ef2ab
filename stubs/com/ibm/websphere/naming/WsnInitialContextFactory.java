// Stand-in for the app server's JNDI naming (com.ibm.websphere.naming.WsnInitialContextFactory, set in jndi.properties): "jdbc/NAME" is the embedded Derby database NAME in the folder of the system property db2.stub.home (default ./databases).
package com.ibm.websphere.naming;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.derby.jdbc.EmbeddedDataSource;

public class WsnInitialContextFactory implements InitialContextFactory {
	public Context getInitialContext(Hashtable environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (proxy, method, args) -> {
			if (method.getName().equals("close"))
				return null;
			if (!method.getName().equals("lookup") || !(args[0] instanceof String))
				throw new OperationNotSupportedException(method.getName());
			String name = (String) args[0];
			if (!name.startsWith("jdbc/"))
				throw new NameNotFoundException(name);
			EmbeddedDataSource ds = new EmbeddedDataSource();
			ds.setDatabaseName(new File(System.getProperty("db2.stub.home", "databases"), name.substring(5)).getPath());
			return ds;
		});
	}
}
