package com.ibm.db2ess.adapters.rdb;

import java.lang.reflect.Proxy;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.sub.UploadSub;

import lotus.domino.NotesException;

import org.junit.Test;

/**
 * An upload subscription on a Domino source, through the Domino stand-in, which refuses every
 * session.
 */
public class DominoUploaderTest {

    @Test(expected = NotesException.class)
    public void refusedSessionBuildsNoUploader() throws Exception {
        UploadSub sub = new UploadSub() {
            public String getDatabaseUrl() { return "jdbc:domino:/names.nsf/DOMSRV;"; }
            public String getUserid() { return "db2admin"; }
            public String getPassword() { return "db2admin"; }
        };
        SyncSession session = (SyncSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {SyncSession.class}, (proxy, method, args) -> null);
        // an uploader without its database would fail on every row it is given
        new DominoUploader(null, null, session, sub);
    }
}
