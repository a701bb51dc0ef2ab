// Stand-in for the administration host's common.SQLExecute (host not available): runs the context's SQL on the context's connection.
package common;

import java.sql.Statement;

public class SQLExecute implements Runnable {
    private Context context;

    public SQLExecute(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            if (context.getConnection() == null)
                throw new java.sql.SQLException("no connection");
            Statement st = context.getConnection().createStatement();
            if (st.execute(context.getSQL()))
                context.setResultSet(st.getResultSet());
            else
                st.close();
        } catch (Exception e) {
            context.setException(e);
        }
    }
}
