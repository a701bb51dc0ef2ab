package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.apache.xerces.utils.Base64;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.DomainSQLException;
import com.ibm.db2ess.metadata.exceptions.IndexAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.CustomSub;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class DBAccess implements XMLToolStrings {

  /**
   * alterReplSub reports this type with the X_MastNtMatch message.
   */
  static class DatabaseSchemaException extends XMLScriptException {

    DatabaseSchemaException (String msg, Node node) {
      super(msg, node, null);
    }
  }

  class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener {
    /**
     * Exceptions that are not XMLScriptException are wrapped with an empty message before being
     * reported.
     */
    public void onException(Exception ex) throws Exception {
      if ( ex instanceof XMLScriptException )
        DBAccess.this.onException( (XMLScriptException)ex );
      else
        DBAccess.this.onException( new XMLScriptException("", ex) );
    }

    public void onProgress(double progress, String msg) {
      DBAccess.this.onProgress(progress, msg);
    }

    public void onSendBackMessage(String msg) {
      DBAccess.this.onSendBackMessage(msg);
    }
  }

  /**
   Alter subscriptions.
   */
  public void alterReplSub(Connection con, Element replSub) throws XMLScriptException, SQLException {
    Connection mirrCon = null;
    DSYDatabase mirrorDb = null;
    try {
      String subName = getAttrib(replSub, "Name");
      try {
        NodeList list = replSub.getElementsByTagName("DproprSubscription");
        // Without a DproprSubscription element, nothing is looked up, changed or committed.
        if (list.getLength() == 0)
          return;

        Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
        check("X_SubId", aSub, subName, replSub);

        if (!aSub.isTypeDPropR())
          throw new XMLScriptException(Messages.getText(Messages.DSYT003E, new String[]{subName}));

        DProprSub rSub = (DProprSub)aSub;

        // assign the old mirror to compare with the new one later
        String oldMirrorDb = ((DataSource)((RDbSub)rSub).getMirror()).getDatabase();
        String oldMirrorDriver = ((DataSource)((RDbSub)rSub).getMirror()).getDriver();

        // we are only demanding DPropR to have one "Updates" element...
        Element updatesNode = (Element)list.item(0);
        initSub(con, rSub, updatesNode);
        initReplSub(con, rSub, updatesNode);

        // The attribute defaults to TRUE. A case-insensitive TRUE clears block-until-replicate,
        // and any other value sets it, so the flag is the inverse of the attribute.
        String replicateAttr = getXMLAttrib(replSub,"Replicate","TRUE");
        if ( "TRUE".equalsIgnoreCase(replicateAttr) )
        {
          ((Sub)rSub).setBlockUntilReplicate(false);
        }
        else
        {
          ((Sub)rSub).setBlockUntilReplicate(true);
        }

        Mirror mirror = ((RDbSub)rSub).getMirror();
        // This uses the subscription name after initSub, which may have replaced it from a Name
        // element.
        mirrorDb = checkMirrorConnectionForSub(mirror, ((Domain)rSub).getName());

        // Included, excluded and altered tables
        NodeList includeTables = updatesNode.getElementsByTagName("AddTable");
        NodeList excludeTables = updatesNode.getElementsByTagName("RemoveTable");
        NodeList alterTables = updatesNode.getElementsByTagName("AlterTable");
        boolean tablesChanged = false;

        // Checking for tables in both the AddTable and RemoveTable lists
        checkIncludeExcludeTableConflicts(includeTables, excludeTables);

        ArrayList mirrorIndexesToCreate = new ArrayList();

        // Removals are applied first, then alterations, then additions. Both initTables calls add
        // to the same mirrorIndexesToCreate list.
        if (excludeTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              excludeTables.getLength() + " " + "RemoveTable" + " tags.");

          excludeTablesFromSub(con, excludeTables, rSub);
          tablesChanged = true;
        }

        // Alter the tables that we need to
        if (alterTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              alterTables.getLength() + " " + "AlterTable" + " tags.");

          initTables(con, alterTables, replSub, rSub, mirrorIndexesToCreate, 2);
          tablesChanged = true;
        }

        // Add tables
        if (includeTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              includeTables.getLength() + " " + "AddTable" + " tags.");

          initTables(con, includeTables, replSub, rSub, mirrorIndexesToCreate, 0);
          tablesChanged = true;
        }

        // The old mirror values were captured before initSub and initReplSub ran, so this compares
        // them with whatever those calls left on the subscription.
        boolean mirrorChanged = !oldMirrorDb.equals(((DataSource)((RDbSub)rSub).getMirror()).getDatabase()) ||
          !oldMirrorDriver.equals(((DataSource)((RDbSub)rSub).getMirror()).getDriver());

        // Any table or mirror change goes through edit with a ProgressMonitor. A pure attribute
        // change only updates the row and commits here.
        if (tablesChanged || mirrorChanged) {
          ((RDbSub)rSub).edit(con, new ProgressMonitor());
        } else {
          rSub.update(con);
          con.commit();
        }

        // The index list was filled by both initTables calls. It is applied to the mirror only
        // after the subscription has been saved on con.
        mirrCon = mirrorDb.getConnection();
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();


      } catch (IndexAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_IndEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (TableAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_TblEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (ColumnAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_ColEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (SubscriptionAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (XMLScriptAlreadyExistsException ex) {
        con.rollback();
        onException(ex);
      } catch (SQLException ex) {
        con.rollback();
        String msg;
        if (ex.getErrorCode() == -803) { // -803: duplicate key
          msg = StrUtil.getTextMessage("X_SubEx");
          onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
        } else {
          msg = StrUtil.getTextMessage("X_AltSub");
          onException(new XMLScriptException(msg, replSub, ex));
        }
      } catch (DatabaseSchemaException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_MastNtMatch");
        onException(new XMLScriptException(msg, replSub, ex));
      } catch (Exception ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_AltSub");
        onException(new XMLScriptException(msg, replSub, ex));
      }
    } finally {
      // mirrorDb is set only once the mirror check has run. mirrCon may still be null if a failure
      // came before the connection was taken.
      if (mirrorDb != null)
          mirrorDb.release(mirrCon);
    }
  }


  /**
   Initialize Sub metadata from the XML tree
   */
  void initSub(Connection con, Sub s, Node updatesNode)
    throws Exception {

    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    // Only element children are read, so text and comment nodes are skipped. Unknown element names
    // are ignored, and a repeated element overwrites the earlier value.
    for (int i = 0; i < count; i++) {

      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {

        String xmlFieldName = aNode.getNodeName();

        if ("Name".equals(xmlFieldName)) {
          ((Domain)s).setName(getValue(aNode));
        } else if ("SubAdapter".equals(xmlFieldName)) {
          String adapterName = getValue(aNode);

          // The adapter is looked up and checked with supportsSubType only when none is set or the
          // name differs. Naming the current adapter keeps it without a recheck.
          if (s.getAdapter() == null ||
              (s.getAdapter() != null && !(((Domain)s.getAdapter()).getName().equals(adapterName)))) {
            Adapter adapter = MetaDataFactory.getAdapterFactory().getAdapterByName(con, adapterName);
            check("X_AdpId", adapter, adapterName, aNode);

            if (!adapter.supportsSubType(s)) {
              throw new XMLScriptException(Messages.getText(Messages.DSYT006E, new String[] {((Domain)s).getName()}));
            }

            s.setAdapter(adapter);
          }
        } else if ("Description".equals(xmlFieldName)) {
          s.setDescription(getValue(aNode));
        } else if ("EncryptionLevel".equals(xmlFieldName)) {
          int encryptLevel = getValueAsInt(aNode,"0");
          // Only encryption level 0 is accepted when LDAP is supported (WEA environment)
          if(encryptLevel > 0 && DSYDatabase.isLDAPSupported()){
            throw new SAXException("Unsupported encyrption level '" + encryptLevel
                + "': The only encryption level supported in the WEA environment is '0'");
          }
          s.setEncryptionLevel(encryptLevel);
        } else if ("Block".equals(xmlFieldName)) {
          // Only the exact value "Y" sets Block. "y", "yes" and a missing value all clear it.
          s.setBlock("Y".equals(getValue(aNode)));
        } else if ("DeviceTypes".equals(xmlFieldName)) {
          s.setDeviceTypes(Device.getNumericDeviceTypes(getValue(aNode)));
        }
      }
    }
  }


  /**
   Initialize FileSub metadata from XML tree
   */
  void initFileSub(Connection con, FileSub fSub, Node updatesNode)
    throws Exception {

    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    for (int i = 0; i < count; i++) {
      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {
        String xmlFieldName = aNode.getNodeName();

        if ("SourceFileName".equals(xmlFieldName)) {
          fSub.setSource(getValue(aNode));
        } else if ("TargetFileName".equals(xmlFieldName)) {
          fSub.setTarget(getValue(aNode));
        } else if ("Reset".equals(xmlFieldName)) {
          // The element's content is ignored. Its presence alone resets the refresh time to now
          // and marks the subscription dirty.
          fSub.setRefreshTimestamp(new Timestamp(System.currentTimeMillis()));
          fSub.setDirty(true);
        }
      }
    }
    // Always recompute the target from the source and the current target.
    fSub.setTarget(FileSub.computeTargetNameFromSource(fSub.getSource(), fSub.getTarget()));
  }

  /**
   Alter file subscription.
   */
  public void alterFileSub(Connection con, Element fileSub) throws XMLScriptException, SQLException {
    boolean blocked = false;
    Sub aSub  = null;
    try {
      NodeList list = fileSub.getElementsByTagName("FileSubscription");
      if (list.getLength() > 0) {
        String name = getAttrib(fileSub, "Name");

        aSub = MetaDataFactory.getSubFactory().getSubByName(con, name, true);
        check("X_SubId", aSub, name, fileSub);

        if (!aSub.isTypeFile())
          throw new XMLScriptException(Messages.getText(Messages.DSYT007E, new String[]{name}));

        // Block the subcription here and unblock it at the end of the method
        FileSub fSub = (FileSub)aSub;
        // blocked records whether the block took effect. The finally clause unblocks only in that
        // case.
        blocked = MetaData.blockSub(((Domain)fSub).getId());

        // we're only demanding FileSub to have one "Updates" element...
        Node updatesNode = list.item(0);
        initSub(con, fSub, updatesNode);
        initFileSub(con, fSub, updatesNode);
        // A missing source file only produces a message. The update and commit still go ahead.
        checkFileExistsAndReportIfNot(fSub.getSource());

        fSub.update(con);
        con.commit();
      }
    } catch (XMLScriptItemDoesNotExistException ex) {
      con.rollback();
      onException(ex);
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(StrUtil.getTextMessage("X_UpdSub"), fileSub, ex));
    } finally {
      // unblock the subcription if needed
      if (aSub != null && blocked) {
        // An unblock failure is reported to the user and traced but not thrown, so the update's
        // own outcome stands.
        try {
          MetaData.unblockSub(((Domain)aSub).getId());
        } catch (Exception ex) {
          onSendBackMessage(Messages.getText(Messages.DSYT008E, new String[] {((Domain)aSub).getName()}));
          DSYUtilities.traceException("DBAccess", "alterFileSub", ex);
        }
      }
    }
  }


  /**
   Send the user a message to indicate that any file subscriptions that use the
   specified file name is not likely to work.
   */
  protected void checkFileExistsAndReportIfNot(String fileName) {
    // A null or empty name sends the message with the text "null" and skips the file check.
    if (fileName == null || fileName.length() == 0) {
      // Just log this as an error -- should not get an empty file name for file subscription
      DSYUtilities.traceError("DBAccess", "checkFileExistsAndReportIfNot", "Invalid file name for file subscription.");
      onSendBackMessage(Messages.getText(Messages.DSYG011E, new String[] {"null"}));
      return;
    }

    File aFile = new File(fileName);
    // A directory counts as a missing file.
    if (!aFile.exists() || aFile.isDirectory())
      onSendBackMessage(Messages.getText(Messages.DSYG011E, new String[] {fileName}));
  }


  /**
   Initialize CustomSub metadata from XML tree
   */
  void initCustomSub(Connection con, CustomSub cSub, Node updatesNode)
    throws Exception {

    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    for (int i = 0; i < count; i++) {
      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {
        String xmlFieldName = aNode.getNodeName();

        if ("Other".equals(xmlFieldName)) {
          String encoding = getXMLAttrib(aNode, "Encoding", null);
          String value = getValue(aNode);
          // Decoding happens only when Encoding is exactly "Base64", which is case-sensitive. The
          // decoded bytes are read as UTF-8, and any other encoding leaves the value unchanged.
          if (value != null && "Base64".equals(encoding)) {
            byte[] bytes = Base64.decode(value.getBytes("UTF-8"));
            value = new String(bytes, "UTF-8");
          }
          cSub.setOther(value);
        }
      }
    }
  }
}
