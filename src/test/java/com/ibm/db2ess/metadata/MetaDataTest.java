package com.ibm.db2ess.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.FileSub;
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
		MetaData.initAdminSide();
	}

	@Test
	public void changeThroughApiReachesDbAndCache() throws Exception {
		Connection con = MetaDataFactory.getConnection();
		try {
			FileSub sub = (FileSub) MetaDataFactory.getSubFactory().createSub(MetaData.getAdapterByName(con, "DSYFILE"));
			sub.setName("MDT_S1");
			sub.setSource("in.txt");
			sub.insert(con);
			App app = MetaDataFactory.getAppFactory().createApp();
			app.setName("MDT_A1");
			app.addSub(sub);
			app.insert(con);
			Group group = MetaDataFactory.getGroupFactory().createGroup();
			group.setName("MDT_G1");
			group.addApp(app);
			group.insert(con);

			int level = MetaData.updateCacheIfNotUptoDate(con);
			assertEquals("MDT_S1", MetaData.getAppByName(con, "MDT_A1").getSubs()[0].getName());
			assertEquals("MDT_A1", MetaData.getGroupByName(con, "MDT_G1").getApps()[0].getName());

			sub.setDescription("changed");
			sub.update(con);
			ResultSet rs = con.createStatement().executeQuery("select description from dsy.subscriptions where name='MDT_S1'");
			rs.next();
			assertEquals("changed", rs.getString(1));
			rs.close();
			assertEquals(null, MetaData.getSubByName(con, "MDT_S1").getDescription());
			assertTrue(MetaData.updateCacheIfNotUptoDate(con) > level);
			assertEquals("changed", MetaData.getSubByName(con, "MDT_S1").getDescription());
		} finally {
			MetaDataFactory.release(con);
		}
	}
}
