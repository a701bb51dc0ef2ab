package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.JdbcMirror;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMirror;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.DomainSQLException;
import com.ibm.db2ess.metadata.exceptions.IndexAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.CustomSub;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs XML script commands against the control database. Each insert or alter commits con on
 * success, rolls back on failure and reports through onException instead of throwing. The two
 * subscription inserts never commit con.
 */
class DBAccess implements XMLToolStrings {

/**
 * Carries no cause. The subscription inserts report it as X_MastNtMatch.
 */
static class DatabaseSchemaException extends XMLScriptException {
  DatabaseSchemaException(String msg, Node node) {
    super(msg,node,null);
  }
}

/**
 * Non-null result from executeForObject is read as "a subscription with this name exists";
 * insertJdbcSub and insertReplSub use it to stop before anything is created.
 */
static String SQL_GET_SUB_ID = "select id from dsy.subscriptions where name=?";

  // Forwards progress, messages and exceptions of metadata operations to this DBAccess
  class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener {
    /**
     * Exceptions that are not XMLScriptException are wrapped with an empty message so that
     * onException always gets the same type.
     */
    public void onException(Exception ex) throws Exception {
      if (ex instanceof XMLScriptException) {
        DBAccess.this.onException((XMLScriptException) ex);
      } else {
        DBAccess.this.onException(new XMLScriptException("", ex));
      }
    }

    public void onProgress(double progress, String msg) {
      DBAccess.this.onProgress(progress, msg);
    }

    public void onSendBackMessage(String msg) {
      DBAccess.this.onSendBackMessage(msg);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Initializes a mirror from the child elements of the given node
  // Used for both ReplMirror and JdbcMirror
  void initJdbcOrReplMirror(Mirror jm, Node updatesNode) throws XMLScriptException{
    // Non-element children such as text and comments are skipped, and unknown element names are
    // ignored. A repeated element overwrites the earlier value, so the last one wins.
    NodeList items = updatesNode.getChildNodes();
    int i,count;
    for (i=0,count=items.getLength();i<count;i++)     {
      Node aNode=items.item(i);
      if (aNode.getNodeType()==Node.ELEMENT_NODE){
        String xmlFieldName=aNode.getNodeName();
        //================================================================================
        if ("Database".equals(xmlFieldName))                               
          ((DataSource)jm).setDatabase(getValue(aNode));                                  
        else if ("Driver".equals(xmlFieldName))                            
          ((DataSource)jm).setDriver(getValue(aNode));                                    
        else if ("UserId".equals(xmlFieldName))                            
          ((DataSource)jm).setUserid(getValue(aNode));                                    
        else if ("Password".equals(xmlFieldName))                          
          ((DataSource)jm).setPassword(getValue(aNode));                                  
        else if ("SyncWindow".equals(xmlFieldName))                        
          jm.setSyncWindow(getValueAsInt(aNode,"3600"));                                               

      }
    }

  }

  ////////////////////////////////////////////////////////////////////////////////
  // Alters JdbcMirror in CCD
  public void alterJdbcMirror(Connection con, Element jdbcMirror) 
    throws SQLException, XMLScriptException
  {
    try {      
      // <JdbcMirror/> element
      NodeList list = jdbcMirror.getElementsByTagName("JdbcMirror");
      if (list.getLength()>0) {
        Node updatesNode = list.item(0);
        JdbcMirror jm;
        // Database and Driver are read from the outer element, not from the JdbcMirror child.
        String database=getAttrib(jdbcMirror, "Database");
        String driver  =getAttrib(jdbcMirror, "Driver");
        jm = MetaDataFactory.getMirrorFactory().getJdbcMirror(con,database,driver);
        check("X_JdbcMirrId",jm,database,jdbcMirror);        
        initJdbcOrReplMirror(jm, updatesNode);

        NodeList includeCustomLogicList=jdbcMirror.getElementsByTagName("AddCustomLogic");
        NodeList excludeCustomLogicList=jdbcMirror.getElementsByTagName("RemoveCustomLogic");
        // Conflicts are checked before any include or exclude runs, so the same Name can't be
        // added and removed in one call.
        checkIncludeExcludeConflicts(includeCustomLogicList, excludeCustomLogicList, "Name");        

        includeCustomLogics(con,includeCustomLogicList,jm);
        excludeCustomLogics(con,excludeCustomLogicList,jm);

        jm.update(con);      
        con.commit();        
      }
    } catch (XMLScriptItemDoesNotExistException ex) {
      // A missing item is passed on unwrapped; every other failure is wrapped under X_UpdJdbcMirr.
      con.rollback();
      onException(ex);
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_UpdJdbcMirr"),jdbcMirror,ex));
    }
  }

  
  private String getAdapterIdFromSignature(String signature) {
    String retVal = null;
    // Unlisted names return null, and the adapter then keeps the id the factory gave it.
    if ("DSYJDBC".equals(signature)) {
      retVal = "00000000000000000000000002";
    } else if ("DSYDPROPR".equals(signature)) {
      retVal = "00000000000000000000000001";
    }  else if ("DSYFILE".equals(signature)) {
      retVal = "00000000000000000000000000";
    } 
      
    return retVal;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Inserts Adapter in CCD
  public void insertAdapter(Connection con, Node adapter) 
    throws XMLScriptException, SQLException
  {
    
    String name = getAttrib(adapter, "Name");
    try {      
      Adapter a = MetaDataFactory.getAdapterFactory().createAdapter();
      String id = getAdapterIdFromSignature(name);

      if (id != null) {
        ((Domain)a).setId(id);
      }
      initAdapter(a, adapter);      
      ((Domain)a).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      // Every insert treats error code -803 as "already exists" and reports
      // XMLScriptAlreadyExistsException; any other SQL error becomes a plain insert failure.
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_AdaptEx");
        onException(new XMLScriptAlreadyExistsException(msg,adapter,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InstAdapt");
        onException(new XMLScriptException(msg,adapter,ex));
      }        
    }
  }

  
  ////////////////////////////////////////////////////////////////////////////////
  // Creates JdbcMaster in CCD
  public void insertJdbcMaster(Connection con, Node jdbcMaster) 
    throws SQLException, XMLScriptException
  {
    String driver = getAttrib(jdbcMaster, "Driver");
    try {      
      JdbcMaster m = MetaDataFactory.getMasterFactory().createJdbcMaster(driver);
      initJdbcMaster(m, jdbcMaster);
      ((CustomLogicHolder)m).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_MasterDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcMaster,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMasterDB");
        onException(new XMLScriptException(msg,jdbcMaster,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates ReplMaster in CCD
  public void insertReplMaster(Connection con, Node replMaster) 
    throws SQLException, XMLScriptException
  {
    try {      
      ReplMaster rm = MetaDataFactory.getMasterFactory().createReplMaster();
      initReplMaster(rm, replMaster);
      ((CustomLogicHolder)rm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_MasterDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,replMaster,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMasterDB");
        onException(new XMLScriptException(msg,replMaster,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates JdbcMirror in CCD
  public void insertJdbcMirror(Connection con, Element jdbcMirror) 
    throws SQLException, XMLScriptException
  {
    try {      
      JdbcMirror jm = MetaDataFactory.getMirrorFactory().createJdbcMirror();
      // Unlike alterJdbcMirror, the fields are read straight from this element's children.
      initJdbcOrReplMirror(jm, jdbcMirror);

      NodeList customLogicList=jdbcMirror.getElementsByTagName("AddCustomLogic");
      // Custom logic is attached before insert so that it is written together with the mirror.
      includeCustomLogics(con, customLogicList, jm);
 
      ((CustomLogicHolder)jm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_MirrorDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcMirror,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMirrorDB");
        onException(new XMLScriptException(msg,jdbcMirror,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates ReplMirror in CCD
  public void insertReplMirror(Connection con, Node replMirror) 
    throws SQLException, XMLScriptException
  {
    try {      
      ReplMirror rm = MetaDataFactory.getMirrorFactory().createReplMirror();
      // A ReplMirror gets no custom logic here, only the fields read by initJdbcOrReplMirror.
      initJdbcOrReplMirror(rm, replMirror);
      ((CustomLogicHolder)rm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_MirrorDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,replMirror,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMirrorDB");
        onException(new XMLScriptException(msg,replMirror,ex));
      }

    } 
  }

  ////////////////////////////////////////////////////////
  
  // Insert Group
  public Group insertGroup(Connection con, Element group) 
    throws XMLScriptException, SQLException
  {
    try {
      Group g;
      g = MetaDataFactory.getGroupFactory().createGroup();
      initGroup(g, group);
      // Data filters and included subscription sets are both attached before the single insert and
      // commit.
      NodeList props=group.getElementsByTagName("AddDataFilter");
      
      addDataFilterIntoGroup(props, g);
  
      NodeList apps=group.getElementsByTagName("IncludeSubscriptionSet");
      includeAppIntoGroup(con,apps,g);
      g.insert(con);
      con.commit();
      return g;
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_GrpEx");
        onException(new XMLScriptAlreadyExistsException(msg,group,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsGrp");
        onException(new XMLScriptException(msg,group,ex));
      }            
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsGrp"),group,ex));
    }    
    // Returned only after a failure has been reported; callers must allow for null.
    return null;
  }

  ////////////////////////////////////////////////////////

  // Insert Application
  public void insertApplication(Connection con, Element app) 
    throws XMLScriptException, SQLException
  {
    try {
      App anApp;
      anApp = MetaDataFactory.getAppFactory().createApp();
      initApp(anApp, app);
      NodeList subs=app.getElementsByTagName("IncludeSubscription");
      includeSubIntoApp(con,subs,anApp);
      anApp.insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_SubSetEx");
        onException(new XMLScriptAlreadyExistsException(msg,app,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSubSet");
        onException(new XMLScriptException(msg,app,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSubSet"),app,ex));
    }
  }

  ////////////////////////////////////////////////////////

  public Sub createSub(Connection con, Node sub) throws XMLScriptException, SQLException, Exception {

    // The adapter named in SubAdapter decides which Sub type is built.
    String adapterName = getAttrib(sub,"SubAdapter");
    Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con,adapterName);    
    check("X_AdpId",adp,adapterName,sub);
    Sub aSub = null;
    
    // This id must stay equal to the one getAdapterIdFromSignature gives "DSYJDBC"; only that
    // adapter gets an RDbSub, and every other adapter gets a generic Sub.
    if (((Domain)adp).getId().equals("00000000000000000000000002"))   {       // DSYJDBC        
      // The flag is false only when the element is named AddUploadSubscription; every other
      // element name passes true.
      aSub = MetaDataFactory.getSubFactory().createRDbSub(adp,!sub.getNodeName().equals("AddUploadSubscription"));    
    } else {      
      aSub = MetaDataFactory.getSubFactory().createSub(adp);
    }
    initSub(con, aSub, sub);

    return aSub;
  }

  ////////////////////////////////////////////////////////

  // Inserts a file subscription
  public void insertFileSub(Connection con, Node fileSub) 
    throws XMLScriptException, SQLException
  {
    try {      
      Sub aSub = createSub(con, fileSub);
      // Throws ClassCastException when the adapter does not produce a FileSub; the final catch
      // reports that as X_InsSub.
      FileSub fs = (FileSub) aSub;
      fs.setSource(getAttrib(fileSub, "SourceFileName"));
      fs.setTarget(getAttrib(fileSub, "TargetFileName"));
      // The source file is checked only after the subscription is built and before it is inserted.
      checkFileExistsAndReportIfNot(fs.getSource());

      onSendBackMessage(StrUtil.getTextMessage("X_UpdtCtlDb", ((Domain)aSub).getName()));
      fs.insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,fileSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,fileSub,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),fileSub,ex));
    }
  }

  ////////////////////////////////////////////////////////

  // Inserts a custom subscription
  public void insertCustomSub(Connection con, Node customSub) 
    throws XMLScriptException, SQLException
  {
    try {      
      Sub aSub = createSub(con, customSub);
      initCustomSub(con,(CustomSub) aSub, customSub);
      onSendBackMessage(
        StrUtil.getTextMessage("X_UpdtCtlDb",((Domain)aSub).getName()));
      ((Domain)aSub).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,customSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,customSub,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),customSub,ex));
    }
  }

  ////////////////////////////////////////////////////////

  // Inserts a JDBC subscription
  public void insertJdbcSub(Connection con, Element jdbcSub) 
    throws XMLScriptException, SQLException
  {
    DSYDatabase masterDb=null;
    DSYDatabase mirrorDb=null;
    String subName = getAttrib(jdbcSub,"Name");

    try {
      // fail early if a subscription with this name already exists
      if (executeForObject(con, SQL_GET_SUB_ID, subName)!=null) {
        throw new XMLScriptException(StrUtil.getTextMessage("X_SubEx"));
      }
      
      JdbcSub jSub = (JdbcSub) createSub(con, jdbcSub);
      initJdbcSub(con, jSub, jdbcSub);

      // Replicate defaults to TRUE. Any value other than true, in any letter case, makes the
      // subscription block until replication.
      String replicateAttr = getXMLAttrib(jdbcSub,"Replicate","TRUE");
      if ("TRUE".equalsIgnoreCase(replicateAttr))       
        jSub.setBlockUntilReplicate(false);
      else
        jSub.setBlockUntilReplicate(true);

      Master master = jSub.getMaster();
      Mirror mirror = jSub.getMirror();

      // check connectivity to the master and the mirror
      masterDb = checkMasterConnectionForSub(master, jSub.getName());
      mirrorDb = checkMirrorConnectionForSub(mirror, jSub.getName());


      // indexes to be created in the mirror database are collected here
      ArrayList mirrorIndexesToCreate = new ArrayList();

      // initTables fills mirrorIndexesToCreate, but those indexes are created only after
      // jSub.create has succeeded.
      NodeList includeTables = jdbcSub.getElementsByTagName("AddTable");
      initTables(con, includeTables, jdbcSub, jSub, mirrorIndexesToCreate, 0);

      jSub.create(con, new ProgressMonitor());

      // Indexes are built on a separate mirror connection and committed there on their own, so a
      // later rollback of con does not reach them.
      Connection mirrCon=null;
      try {
        // create the collected indexes in the mirror database
        mirrCon = mirrorDb.getConnection();
        if (mirrCon==null) throw new CannotConnectToDatabaseException(mirror);
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();
      } finally {
        // Runs even when getConnection returned null, so release must accept a null connection.
        mirrorDb.release(mirrCon);
      }

    } catch (IndexAlreadyExistsException ex) {
      // The specific exception catches come before SQLException and Exception so that each gets
      // its own message; every path rolls back con before reporting.
      con.rollback();
      String msg=StrUtil.getTextMessage("X_IndEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (TableAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_TblEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (ColumnAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_ColEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (SubscriptionAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_SubEx");
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (XMLScriptAlreadyExistsException ex) {
      con.rollback();
      onException(ex);
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,jdbcSub,ex));
      }        
    } catch (DatabaseSchemaException ex) {      
      con.rollback();      
      onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),jdbcSub,ex));
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),jdbcSub,ex));
    }
    // !!!!! DO NOT COMMIT!!!!!
  }
  
  public void insertReplSub(Connection con, Element replSub) 
    throws XMLScriptException, SQLException
  {
    // Unlike insertJdbcSub, only the mirror is checked for connectivity; no master database is
    // opened here.
    DSYDatabase mirrorDb=null;

    String subName = getAttrib(replSub,"Name");
    try {
      // fail early if a subscription with this name already exists
      if (executeForObject(con, SQL_GET_SUB_ID, subName)!=null) {
        throw new XMLScriptException(StrUtil.getTextMessage("X_SubEx"));
      }

      DProprSub rSub = (DProprSub) createSub(con, replSub);
      initReplSub(con, rSub, replSub);
     
      // Replicate defaults to TRUE, the same rule as in insertJdbcSub.
      String replicateAttr = getXMLAttrib(replSub,"Replicate","TRUE");
      if ("TRUE".equalsIgnoreCase(replicateAttr))       
        rSub.setBlockUntilReplicate(false);
      else
        rSub.setBlockUntilReplicate(true);

      Mirror mirror = rSub.getMirror();

      // check connectivity to the mirror
      mirrorDb = checkMirrorConnectionForSub(mirror, rSub.getName());

      // indexes to be created in the mirror database are collected here
      ArrayList mirrorIndexesToCreate = new ArrayList();

      NodeList includeTables = replSub.getElementsByTagName("AddTable");
      initTables(con, includeTables, replSub, rSub, mirrorIndexesToCreate, 0);

      rSub.create(con, new ProgressMonitor());

      Connection mirrCon=null;
      try {
        // create the collected indexes in the mirror database

        mirrCon = mirrorDb.getConnection();
        // A null mirror connection is turned into an exception; the finally block still releases
        // it.
        if (mirrCon==null) throw new CannotConnectToDatabaseException(mirror);
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();
      } finally {
        mirrorDb.release(mirrCon);
      }

    } catch (IndexAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_IndEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (TableAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_TblEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (ColumnAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_ColEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (SubscriptionAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_SubEx");
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (XMLScriptAlreadyExistsException ex) {
      con.rollback();
      onException(ex);
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==-803) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,replSub,ex));
      }        
    } catch (DatabaseSchemaException ex) {      
      con.rollback();      
      onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),replSub,ex));
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),replSub,ex));
    }
    // !!!!! DO NOT COMMIT!!!!!
  }

}
