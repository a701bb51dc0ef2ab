package com.ibm.mobileservices.admin;

import com.ibm.mobileservices.admin.common.DSYControlDatabase;

import common.CommonContainer;
import common.Context;
import common.HotKeyFrame;
import common.Retryable;

import calbefen.DB2UDBObject;
import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import navigator.GenericObjectCollection;
import navigator.NavFilterCriteria;
import navigator.NavigatorFrame;

/**
 * The main window of the mobile data administration tool: a DSYNavigator whose tree holds one
 * node per valid control database of the Control Center's host. The host opens it as tool
 * MDAC_CENTER through NavigatorRegistry.
 */
public class DSYCenter extends HotKeyFrame {

    private static DSYCenter singleInstance = null;

    private NavigatorFrame controlCenter;

    private DSYNavigator navigator;

    private JMenuItem refreshItem, closeItem, legendItem, helpItem;

    /** The open window, or null when none was opened yet. */
    public static DSYCenter getInstance() {
        return singleInstance;
    }

    public static synchronized DSYCenter getSingleInstance(NavigatorFrame controlCenter) {
        if (singleInstance == null)
            new DSYCenter(controlCenter);
        return singleInstance;
    }

    private DSYCenter(NavigatorFrame aControlCenter) {
        super(DSYStringPool.get(134), "dsysync/dsyhmdac", "", null);
        // Set first: messages shown while the tree loads look the window up through the registry.
        singleInstance = this;
        controlCenter = aControlCenter;

        navigator = new DSYNavigator(this, new Root());
        getContentPane().add(navigator, BorderLayout.CENTER);
        navigator.treeSelect(0);

        JMenuBar bar = new JMenuBar();
        JMenu center = new JMenu(DSYStringPool.get(134));
        refreshItem = add(center, DSYStringPool.get(294));
        closeItem = add(center, "Close");
        JMenu help = new JMenu(DSYStringPool.get(263));
        legendItem = add(help, "Legend");
        helpItem = add(help, DSYStringPool.get(263));
        helpItem.addActionListener(new DSYCenterHelpAction());
        bar.add(center);
        bar.add(help);
        setJMenuBar(bar);

        setSize(900, 600);
    }

    private JMenuItem add(JMenu menu, String text) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == refreshItem) {
            navigator.setRoot(new Root());
        } else if (e.getSource() == closeItem) {
            setVisible(false);
            dispose();
        } else if (e.getSource() == legendItem) {
            DSYCenterLegendDialog.getSingleInstance(this).setVisible(true);
        }
    }

    public void dispose() {
        singleInstance = null;
        super.dispose();
    }

    public DSYNavigator getDSYNavigator() {
        return navigator;
    }

    public CommonContainer getContainer() {
        return navigator.getContainer();
    }

    /**
     * The hidden tree root: its children are the Control Center's control databases that hold
     * all the DSY tables.
     */
    private class Root extends DB2UDBObject {
        public String getName() {
            return DSYStringPool.get(134);
        }

        public boolean isLeaf() {
            return false;
        }

        public Context loadChildren(NavFilterCriteria criteria, Retryable retry) {
            Context context = new Context();
            Vector children = new Vector();
            Vector databases = DSYControlDatabase.getDSYControlDatabases(controlCenter);
            for (int i = 0; i < databases.size(); i++) {
                DSYControlDatabase cdb = new DSYControlDatabase((Database) databases.elementAt(i));
                if (cdb.isValidDSYCTLDB())
                    children.addElement(cdb);
            }
            objCollection = new GenericObjectCollection(children, context, this);
            return context;
        }
    }
}
