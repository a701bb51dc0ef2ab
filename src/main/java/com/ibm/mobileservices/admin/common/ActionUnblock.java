/*
 * Handles an unblock action for one or more selected objects, and acts only on those that are
 * subscriptions. actionPerformed() gathers the target objects and hands each one to doIt(). For
 * each subscription, doIt() either reports why it cannot be unblocked, or, when its block flag is
 * set, calls unblock(), clears the flag on success and then refreshes the object.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import common.ObjectDataInterface;

import calbefen.DB2UDBObject;

import java.awt.event.ActionEvent;
import java.util.Vector;

import navigator.NavAction;
import navigator.NavObject;

public class ActionUnblock extends NavAction {
    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM" + '\n' +
        "(c) Copyright International Business Machines Corporation, 2000-2003." + '\n' +
        "All Rights Reserved." + '\n' +
        "US Government Users Restricted Rights -" + '\n' +
        "Use, duplication or disclosure restricted by" + '\n' +
        "GSA ADP Schedule Contract with IBM Corp.";

    public ActionUnblock(NavObject aObject) {
        super(DSYStringPool.get(417), aObject); }
    public ActionUnblock(ObjectDataInterface[] aObjects){
        super(DSYStringPool.get(417), aObjects); }

    public ActionUnblock(NavObject aObject, String txt) {
        super(txt, aObject); }
    public ActionUnblock(ObjectDataInterface[] aObjects, String txt){
        super(txt, aObjects); }

    public void actionPerformed(ActionEvent e) {
        // The array form wins when present. Otherwise the single object is used, and a null one is
        // skipped later because instanceof is false for null.
        Vector v = new Vector();
        if (super.objects != null) {
            for (int i=0; i < super.objects.length; i++) {
                v.addElement(super.objects[i]);
            }
        } else {
            v.addElement(super.object);
        }

        if (v != null) {
            for (int i=0; i < v.size(); i++) {
                doIt(v.elementAt(i));
            }
        }
        return;
    }

    private void doIt(Object object) {

       if (object instanceof Subscription) {
            Subscription s = (Subscription)object;

            // Such a subscription only gets a message naming it and its mirror database. It is
            // neither unblocked nor refreshed.
            if (s.isBlockUntilReplicate()) { // aborted, no unblock was performed
                String mirrorName = null;
                // The mirror database is reached through the view that matches the subscription's
                // type.
                if (s.isTypeDPropr()) {
                    mirrorName = s.getObjectAsDPropr().getMirror().getDatabase();
                } else {
                    mirrorName = s.getObjectAsJdbc().getMirror().getDatabase();
                }
                DSYUtilGUI.displayDSYMessage(Messages.DSYM181E,
                    new String[] {s.getName(), mirrorName});
                return;
            }

            // The flag is cleared only when unblock() reports success, and the refresh below runs
            // either way.
            if (DSYUtilities.isY(s.getBlock())) {
                boolean successful = s.unblock();
                if (successful) {
                    s.setBlock(DSYUtilities.toYN(false)); }
            }

            ((DB2UDBObject)s).refresh();
        }
        return;
    }

}
