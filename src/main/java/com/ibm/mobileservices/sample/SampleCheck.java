/*
 * Checks that the sample users, group, subscription set and subscription exist, and writes the
 * findings to the log file named by the single argument. The names come from DSYSampleProperties
 * and are looked up through the MetaDataFactory factories over one connection. A null lookup
 * result logs a "was not created" line and clears success. The success line is written only when
 * all six exist. The finally block then commits and releases the connection, and flushes and
 * closes the log.
 */
package com.ibm.mobileservices.sample;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.Sub;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;

public class SampleCheck 
{
  public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
	"    All Rights Reserved.  " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static String dsyClassName_ = "SampleCheck";
    static String exceptionState;

    public static void main(String[] args)
    {
        BufferedWriter log = null;
        Connection con = null;
        boolean success = true;

        // Exactly one argument, the log path, is accepted, and any other count returns before a
        // connection is opened.
        if (args.length==1)
        {
            try 
            {
                log = new BufferedWriter(new FileWriter(args[0]));
            }
            catch (Exception e1) 
            {
                log = null;
                e1.printStackTrace();
                // Returning here happens before the try that owns the finally block, so no commit
                // or release runs.
                return;
            }
        }
        else
        {
            System.out.println("Invalid number of arguments. Exiting.....");
            return;
        }
        try 
        {
            con = MetaDataFactory.getConnection();

            //Get sample content from property file
            String user1 = DSYSampleProperties.getSingleInstance().getString("user1");
            // If the properties file could not be loaded, getSingleInstance returns null and the
            // call throws NullPointerException, which the catch below prints.
            String user2 = DSYSampleProperties.getSingleInstance().getString("user2");
            String user3 = DSYSampleProperties.getSingleInstance().getString("user3");
            String group1 = DSYSampleProperties.getSingleInstance().getString("GROUP1");
            String app1 = DSYSampleProperties.getSingleInstance().getString("SUBSCRIPTION_SET1");
            String sub1 = DSYSampleProperties.getSingleInstance().getString("JDBCSUB1");

            Client c1 = MetaDataFactory.getClientFactory().getClientByName(con, user1, false);
            Client c2 = MetaDataFactory.getClientFactory().getClientByName(con, user2, false);
            Client c3 = MetaDataFactory.getClientFactory().getClientByName(con, user3, false);

            Group grp = MetaDataFactory.getGroupFactory().getGroupByName(con, group1 , false);

            App app = MetaDataFactory.getAppFactory().getAppByName(con, app1 , false);
            Sub sub = MetaDataFactory.getSubFactory().getSubByName(con, sub1 , true);

            // Each check runs on its own, so every missing object gets a line. For example, if
            // user2 and the group are absent, two lines are written and the success line is
            // skipped.
            if (c1==null) {
                log.write("User " + user1 + " was not created!");
                log.newLine();
                success = false;
            }
            if (c2==null) {
                log.write("User " + user2 + " was not created!");
                log.newLine();
                success = false;
            }
            if (c3==null) {
                log.write("User " + user3 + " was not created!");
                log.newLine();
                success = false;
            }
            if (grp==null) {
                log.write("Group " + group1 + " was not created!");
                log.newLine();
                success = false;
            }
            if (app==null) {
                log.write("Subscription set " + app1 + " was not created!");
                log.newLine();
                success = false;
            }
            if (sub==null) {
                log.write("Subscription " + sub1 + " was not created!");
                log.newLine();
                success = false;
            }
            if (success)
            {
                log.write("Sample application created successfully!");
                log.newLine();
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        finally
        {
            try
            {
                // The commit runs even after an exception above, and its own failure is only
                // printed, so release and log closing still happen.
                con.commit();
            }
            catch (Exception e3)
            {
                e3.printStackTrace();
            }
            MetaDataFactory.release(con);
            try 
            {
                if (log != null) 
                {
                    // Flushing before closing makes sure the buffered lines reach the file. An
                    // exception partway through keeps only the lines written before it.
                    log.flush();
                    log.close();
                }
            }
            catch (IOException e4) 
            {
                e4.printStackTrace();
            }
        }
    }
}
