/*
 * Represents a folder node under a parent object, named at construction and marked as a container.
 * Its popup actions are whatever has been set in the protected actions array. It shows one of four
 * icons, loaded once for the class, chosen by open or closed state and by whether the folder is
 * prefiltered.
 */
package com.ibm.mobileservices.admin.common;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import javax.swing.Icon;

import navigator.NavAction;

public abstract class CommonFolder extends DB2UDBObject{

   private DB2UDBObject parentObject = null;

   protected NavAction[] actions;

   private String name = null;

   // index values into icon[] for different types of icons returned by
   // getIcon(int)
   protected static final int CLOSE_FOLDER = 0;

   protected static final int OPEN_FOLDER = 1;

   protected static final int CLOSE_FILTER_FOLDER = 2;

   protected static final int OPEN_FILTER_FOLDER = 3;

   // folder icons
   protected static Icon[] icon = new Icon[4];
   static {
      // Loaded once when the class is initialised and shared by all folders; the array is indexed
      // by the four constants above.
      icon[CLOSE_FOLDER] = loadCommonIcon(27);
      icon[OPEN_FOLDER] = loadCommonIcon(29);
      icon[CLOSE_FILTER_FOLDER] = loadCommonIcon(28);
      icon[OPEN_FILTER_FOLDER] = loadCommonIcon(30);
   }

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme\n"
           + "(c) Copyright Acme Software Ltd, 2000-2003.\n"
           + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n"
           + "Use, duplication or disclosure restricted by\n"
           + "GSA ADP Schedule Contract with Acme Ltd.";

   public CommonFolder(DB2UDBObject parentObject, String name) {

      if (DSYUtilities.tracingConstructor())
         DSYUtilities.traceConstructor(getClass().getName(), new Object[] { parentObject,
                 name });
      this.parentObject = parentObject;
      this.name = name;
      setContainer(true);
   }

   public NavAction[] getPopupActions() {
      return actions;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public String getFullName() {
      // The parent has to be a DB2UDBObjectUI for this cast to succeed; a parent whose full name
      // is Parent and a folder named Folder give "Parent - Folder".
      return (((DB2UDBObjectUI) parentObject).getFullName() + " - " + name);
   }

   public Icon getIcon(int state) {
      // State 0 means closed and every other value is treated as open; a prefiltered folder gets
      // the filter variant of either icon.
      if (state == CLOSE_FOLDER)
         if (isPrefiltered())
            return icon[CLOSE_FILTER_FOLDER];
         else
            return icon[CLOSE_FOLDER];
      else if (isPrefiltered())
         return icon[OPEN_FILTER_FOLDER];
      return icon[OPEN_FOLDER];
   }

   public void setDatabase(Database db) {
   }

   public Database getDatabase() {
      return null;
   }

   public boolean isLeaf() {
      return true;
   }

   public void obtainDetails() {
      // Marks details as obtained without loading anything.
      super.gotDetails = true;
   }

   public boolean isParent(DB2UDBObject dbObject) {
      // Null gives false; otherwise the stored parent is compared by equals.
      return (((dbObject != null) && dbObject.equals((DB2UDBObjectUI) parentObject)));
   }
}
