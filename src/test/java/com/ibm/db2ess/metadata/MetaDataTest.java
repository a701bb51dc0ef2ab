/*
 * Tests the metadata API against a control database created once for the class. Subscriptions,
 * apps and groups are created through the factories, linked, and written with insert or update on
 * a connection from MetaDataFactory that is released in finally. They are then read back both by
 * SQL and through MetaData. A change made in the DB appears in MetaData's lookups only after
 * updateCacheIfNotUptoDate reports a higher level. The helpers create rows and count rows in the
 * link tables, so the tests can check that links survive an update.
 */
package com.ibm.db2ess.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;

import com.ibm.mobileservices.TestSupport;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: the metadata API loads the control DB; a change made through it is seen in the DB and, after updateCacheIfNotUptoDate, in the cache. */
public class MetaDataTest {

	@BeforeClass
	public static void createControlDb() throws Exception {
		TestSupport.controlDb();
		// Runs after controlDb, so the admin side starts against the newly created control
		// database.
		MetaData.initAdminSide();
	}

	@Test
	public void changeThroughApiReachesDbAndCache() throws Exception {
		Connection con = MetaDataFactory.getConnection();
		try {
			// createSub takes the adapter found by name, and for DSYFILE the result is cast to
			// FileSub.
			FileSub sub = (FileSub) MetaDataFactory.getSubFactory().createSub(MetaData.getAdapterByName(con, "DSYFILE"));
			sub.setName("MDT_S1");
			sub.setSource("in.txt");
			sub.insert(con);
			App app = MetaDataFactory.getAppFactory().createApp();
			app.setName("MDT_A1");
			// The sub is inserted before it is added to the app, and the app before the group, so
			// each child has its id when its parent is inserted.
			app.addSub(sub);
			app.insert(con);
			Group group = MetaDataFactory.getGroupFactory().createGroup();
			group.setName("MDT_G1");
			group.addApp(app);
			group.insert(con);

			// level records the cache level after these inserts; the assertion below uses it to
			// show that the later update moved the level.
			int level = MetaData.updateCacheIfNotUptoDate(con);
			assertEquals("MDT_S1", MetaData.getAppByName(con, "MDT_A1").getSubs()[0].getName());
			assertEquals("MDT_A1", MetaData.getGroupByName(con, "MDT_G1").getApps()[0].getName());

			sub.setDescription("changed");
			sub.update(con);
			// Reads the table directly, so the check does not depend on the cache.
			ResultSet rs = con.createStatement().executeQuery("select description from dsy.subscriptions where name='MDT_S1'");
			rs.next();
			assertEquals("changed", rs.getString(1));
			rs.close();
			// The cache still holds the description from before the update, which is null because
			// none was set at insert.
			assertEquals(null, MetaData.getSubByName(con, "MDT_S1").getDescription());
			// The refresh sees the change, returns a level above the saved one, and the cached sub
			// then carries the new description.
			assertTrue(MetaData.updateCacheIfNotUptoDate(con) > level);
			assertEquals("changed", MetaData.getSubByName(con, "MDT_S1").getDescription());
		} finally {
			MetaDataFactory.release(con);
		}
	}

	/** A group as getGroups lists it holds its apps as ids; an update and an added app keep them linked. */
	@Test
	public void groupListedWithAppIdsKeepsItsApps() throws Exception {
		Connection con = MetaDataFactory.getConnection();
		try {
			App a1 = app(con, "MDT_A3");
			App a2 = app(con, "MDT_A4");
			Group group = MetaDataFactory.getGroupFactory().createGroup();
			group.setName("MDT_G3");
			group.addApp(a1);
			group.insert(con);
			con.commit();
			// listed is a separate object from group, but both share the id that the link count
			// uses.
			Group listed = listed(con, "MDT_G3");
			listed.setDescription("changed");
			listed.update(con);
			// An update that changed only the description must keep the single link to MDT_A3.
			assertEquals("1", links(con, "group_applications", "group_id", group));
			// Lists the group again and adds a2, so the count must grow from 1 to 2 with the old
			// link kept.
			listed = listed(con, "MDT_G3");
			listed.addApp(a2);
			listed.update(con);
			assertEquals("2", links(con, "group_applications", "group_id", group));
		} finally {
			MetaDataFactory.release(con);
		}
	}

	/** An app whose subscriptions are loaded as ids keeps them when it is updated and given another. */
	@Test
	public void appWithSubIdsKeepsItsSubs() throws Exception {
		Connection con = MetaDataFactory.getConnection();
		try {
			App app = app(con, "MDT_A5");
			app.addSub(fileSub(con, "MDT_S5"));
			app.update(con);
			Sub other = fileSub(con, "MDT_S6");
			con.commit();
			// Reloads the app by name into a new object, so the updates below work on what the DB
			// holds and not on app.
			App loaded = MetaDataFactory.getAppFactory().getAppByName(con, "MDT_A5", false);
			loaded.loadSubs(con, false);
			loaded.setDescription("changed");
			loaded.update(con);
			// An update that changed only the description must keep the one application_subs row
			// for MDT_S5.
			assertEquals("1", links(con, "application_subs", "application_id", app));
			loaded = MetaDataFactory.getAppFactory().getAppByName(con, "MDT_A5", false);
			loaded.loadSubs(con, false);
			loaded.addSub(other);
			loaded.update(con);
			assertEquals("2", links(con, "application_subs", "application_id", app));
		} finally {
			MetaDataFactory.release(con);
		}
	}

	/** A JDBC subscription read without its tables answers getTables (attaching master and mirror) instead of re-entering it. */
	@Test(timeout = 20000)
	public void rdbSubReadWithoutTablesAnswersGetTables() throws Exception {
		Connection con = MetaDataFactory.getConnection();
		try {
			// Raw inserts with fixed ids create a subscription that has a master and a mirror but
			// no table rows; the test's timeout bounds the getTables call below.
			con.createStatement().execute("insert into dsy.jdbc_master(id, database, driver) values(x'31000000000000000000000001', 'jdbc:db2:MDTSRC', 'COM.ibm.db2.jdbc.app.DB2Driver')");
			con.createStatement().execute("insert into dsy.jdbc_mirror(id, database, driver) values(x'31000000000000000000000002', 'jdbc:db2:MDTMIR', 'COM.ibm.db2.jdbc.app.DB2Driver')");
			con.createStatement().execute("insert into dsy.subscriptions(id, name, adapter_id) values(x'31000000000000000000000003', 'MDT_R1', x'00000000000000000000000002')");
			con.createStatement().execute("insert into dsy.jdbc_subscriptions(subscription_id, jdbc_master_id, jdbc_mirror_id) values(x'31000000000000000000000003', x'31000000000000000000000001', x'31000000000000000000000002')");
			con.commit();
			RDbSub sub = (RDbSub) MetaDataFactory.getSubFactory().getSubByName(con, "MDT_R1", false);
			// With no tables stored, getTables must return an empty array.
			assertEquals(0, sub.getTables().length);
		} finally {
			MetaDataFactory.release(con);
		}
	}

	/**
	 * Creates and inserts an app with no subscriptions and returns it with its id set.
	 */
	private static App app(Connection con, String name) throws Exception {
		App app = MetaDataFactory.getAppFactory().createApp();
		app.setName(name);
		app.insert(con);
		return app;
	}

	/**
	 * Scans the groups from MetaData.getGroups and returns the first whose name matches, or null
	 * when none does.
	 */
	private static Group listed(Connection con, String name) throws Exception {
		for (Object g : MetaData.getGroups(con))
			if (name.equals(((Group) g).getName()))
				return (Group) g;
		return null;
	}

	/**
	 * Follows the same steps as the first test's subscription: DSYFILE adapter, source in.txt,
	 * inserted on con.
	 */
	private static Sub fileSub(Connection con, String name) throws Exception {
		FileSub sub = (FileSub) MetaDataFactory.getSubFactory().createSub(MetaData.getAdapterByName(con, "DSYFILE"));
		sub.setName(name);
		sub.setSource("in.txt");
		sub.insert(con);
		return sub;
	}

	/**
	 * Counts the rows of dsy.table whose column equals parent.getId() in an x'' literal and
	 * returns the count as text, for example "2" after two links.
	 */
	private static String links(Connection con, String table, String column, Domain parent) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("select count(*) from dsy." + table + " where " + column + "=x'" + parent.getId() + "'");
		rs.next();
		return rs.getString(1);
	}
}
