package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.db2j.CSIndex;
import com.ibm.mobileservices.isync.db2j.CSTableMetaData;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.filterISync.FISyncSubscription;
import com.ibm.mobileservices.isync.filterISync.FilterTableMetaData;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class JavaCommonISync {
    protected Log log;
    protected Vector allSubSets = new Vector();
    /**
     * Must be non-null whenever gotDifferentialConfig is true. The differential paths add to and
     * search it without a null check.
     */
    protected Vector diffConfigSubSets;
    protected String deviceName;
    protected boolean gotDifferentialConfig;
    TableMetaData lastTableMD;
    private byte[] binarySchema = null;
    
    private ISyncSubscriptionSet processProperties(Hashtable hashTable,
        Vector subSets, ISyncSubscriptionSet subSet, ISyncSubscription currentSub)
        throws IOException {
            
        String func = "processProperties";
       
        // The key dump appears only with protocol debugging at a level above 15.
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
            Enumeration enumeration = hashTable.keys();
            traceln(func, "processProps hashTable contains\t-----");
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String val = (String) hashTable.get(key);
                traceln(func, "\tElem: " + key + "=" + val);
            }
            traceln(func, "\t-----");
        }

        String operation = null;
        
        operation = (String) hashTable.get("operation");

        // In a full (non-differential) load, delete entries are skipped. The set is returned
        // unchanged and this early return does not clear hashTable.
        if (!gotDifferentialConfig && operation != null && operation.equals("D")) {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, "have op=D on REFRESH results");
            }
            return (subSet);
        }
        
        String configDataType = (String) hashTable.get("configDataType");
        
        // Applies the server's trace settings to all subscriptions. Absent keys reach
        // setGlobalStateFlags as null.
        if (configDataType != null &&
            configDataType.equalsIgnoreCase("PROPERTY") == true) {
            
            // We assume there is only one entry with this in the
            // config space!  Set the trace flags from it for all
            // subscriptions!
            String collect = (String) hashTable.get("isync.trace.collect.status");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.trace.collect.status "
                        + collect);
            }

            String up = (String) hashTable.get("isync.trace.upload");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.trace.upload " + up);
            }
            
            String prune = (String) hashTable.get("isync.info.limit.count");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.info.limit.count "
                        + prune);
            }

            setGlobalStateFlags(collect, up, prune);

            // This was a property, not an actual entry added to the
            // config file! Nothing more to do here.
            return (subSet);
        }
        
        // The version cookie is passed inside the subscription.
        
        String cookieVersion = (String) hashTable.get("version");
        // A version cookie belongs to a subscription. With none current, the config's subscription
        // from allSubSets is used.
        if (cookieVersion != null) {
            if (currentSub == null) {
                currentSub = getConfigSubscription(allSubSets);
            }

            setCookies(currentSub, hashTable);

            return (subSet);
        }

        // A current subscription is given: nothing more to add here.
        
        if (currentSub != null) {
            return (subSet);
        }

        
        // Subscription sets can be of the following forms:
        //
        // "target=100&mode=F/R&subscription=/etc/passwd&signature=...
        // .&name=Filter"
        //
        // "target=100&subscription=/etc/passwd&signature=...
        // .&name=All User Tables"
        //
        // "name=User Apps&id=5652-456-00-00"
        //
        // In any case the name is valid!  In addition a FileTransfer object has
        // the following imporant members:
        //
        // "name=/etc/passwd&FileSubscripton=Filter"

        String target   = (String) hashTable.get("target");
        String subscription = (String) hashTable.get("subscription");
        String name     = (String) hashTable.get("name");
        String id       = (String) hashTable.get("id");
        String adapterId = (String) hashTable.get("adapterEntryID");
        String signature = (String) hashTable.get("signature");
        String mode      = (String) hashTable.get("mode");
        
        String schema   = (String) hashTable.get("schema");
        String info     = (String) hashTable.get("info");
        String type     = (String) hashTable.get("type");
        String jobID = (String) hashTable.get("jobID");
        // Both spellings of the key are accepted, and "jobID" wins when both are present.
        if (jobID == null) {
            jobID = (String) hashTable.get("jobId");
        }
        
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
            traceln(func, "\t\tsubset " + subSet + " name " + name + " id " + id +
                    " mode " + mode + " sig " + signature + " info " + info +
                    " schema " + schema + " type " + type + " jobID " + jobID +
                    " subs " + subscription + " op " + operation);
            
        }

        // Entries with neither a name nor a jobID add nothing.
        if (name == null && jobID == null) {
            return(subSet);
        }

        // Default is two-way
        int iMode = 1;
        // Only an absent mode or "R" gives 2. "F" or any other value keeps 1.
        if (mode == null || mode.equals("R") == true) {
            iMode = 2;
        }
        // Entries are classified by key. With no adapterEntryID, target or jobID, the entry is a
        // new subscription set. Otherwise there are four cases: no adapterEntryID and no
        // subscription makes a loose subscription; a subscription key makes a file subscription;
        // type "index" makes an index; type null or "table" makes a table. Any other type adds
        // nothing, but still clears hashTable at the end.
        if (adapterId == null && target == null && jobID == null) {

            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, "New Subscription Set " + name);
            }
            // Create a new subscription set
            subSet = (ISyncSubscriptionSet) getNewSSS(name, id, iMode); 
            
            // The operation is recorded only for differential loads, and the same holds for
            // subscriptions and tables below.
            if (gotDifferentialConfig) {
                if (operation != null) {
                    ((ISSSet) subSet).operation = operation;
                }
            }

            // Add our just created subset to subscriptionSet
            subSets.addElement(subSet);

            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                dumpSubSets(subSets, "Add Subscription Set");
            }
        }
        else {
            // It's either a subscription, a file subscription (because it
            // has a 'subscription' entry), an index or a table
            if (adapterId == null && subscription == null) {
                // Configure 'loosely' coupled subscription that belongs to a
                // resultset
                
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(allSubSets, "Add Subscription allSubSets");
                    }
                }
                // In a differential load with no current set, the set matching jobID is found, or
                // cloned from allSubSets.
                if (gotDifferentialConfig) {
                    subSet = findOrCloneSubSet(subSet, jobID); 
                }
                ISyncSubscription sub = new FISyncSubscription(name, id, log);
                
                if (gotDifferentialConfig) {
                    if (operation != null) {
                        sub.setOperation(operation);
                    }
                }
        
                SSS_addSubscription(sub, subSet);

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(subSets, "new subscription " + name + " added");
                    }
                }
                String comm = (String) hashTable.get("comm");
                // Try to parse the OP subscription type. Default type is 0
                // Features bitmask:
                // 0x01 Set if a deletion of a sync mapping table, rather than the rows
                //      content, should be sent.
                // 0x02 Set if for subscribed rowsets incremental synchronization is 
                //      enabled. It is recommended that this feature default to 'on', 
                //      and possibly be set based on rowset 'write' permission
                // 0x04 If set optimistic locking according to DCS is enabled. Note
                //      this is only allowed for rowsets where DCS constraints are satisfied
                // 0x08 If set incremental mapping (retaining of mapping after deletion)
                //      shall be used. The default is set.

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        traceln(func, "\tsubscription comm is " + comm);
                    }
                }

                if (comm != null) {
                    // Splitting on both ';' and '=' turns "X=1;OP=3" into X, 1, OP, 3, so the
                    // token after OP ("3") becomes the type. Without OP, or with OP as the last
                    // token, the type stays "0".
                    StringTokenizer tok = new StringTokenizer(comm,";=");
                    String val, subType = "0";
                    int subTypeInt = 0;

                    while (tok.hasMoreElements() == true) {
                        val = (String) tok.nextElement();
                        if (val.equals("OP") == true && tok.hasMoreElements() == true) {
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                traceln(func, "found OP");
                            }
                            subType = (String) tok.nextElement();
                            break;
                        }
                    }
                    
                    // The value is parsed as decimal, so "OP=10" gives 10, which is bits 0x02 and
                    // 0x08. A non-numeric value throws NumberFormatException out of this method.
                    subTypeInt = new Integer(subType).intValue();
                    
                    sub.setSubscriptionType(subTypeInt);
                }

                String sync = (String) hashTable.get("sync");
                // "true" sets flag 64 and "false" clears it. Any other value leaves the flag as it
                // was.
                if (sync != null) {
                    if (sync.equalsIgnoreCase("true")) {
                        sub.setFlag(64);
                    } else if (sync.equalsIgnoreCase("false")) {
                        sub.clearFlag(64);
                    }
                }
            } // End of subscription handling
            else
            if (subscription != null) {
                // Configure a file subscription, which holds the source and target
                // filename
                
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " FILE " + jobID + " target " + target);
                }
                String destFileName = target;
                String srcFileName = subscription;
                
                ISyncSubscription fsub = new FileSubscription(id, 
                    destFileName, srcFileName, adapterId);
                        
                if (gotDifferentialConfig) {
                    if (operation != null) {
                        fsub.setOperation(operation);
                    }
                }
        
            // Search for the subscriptionSet whose id matches the jobID
            for (int ss=0; ss < subSets.size(); ss++) {
                ISyncSubscriptionSet tSubSet = 
                    (ISyncSubscriptionSet)subSets.elementAt(ss);
                try {
                    String ssId = tSubSet.getId();
                    if (ssId == null) {
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                            traceln(func, "Skipping subset w/null id " +
                                tSubSet.getName());
                        }
                        continue;
                    }
                    // Have we found the corresponding subSet!
                    if (ssId.equals(jobID) == true) {
                        SSS_addSubscription(fsub, tSubSet);
                        break;
                    }
                } catch (ISyncException se) {
                    traceln(func, "Failed to get Id or Name " + se.toString());
                    continue;
                }
            } // end for
           } // end file xfer processing
           else
           if (type != null && type.equals("index") == true) {
 
               if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, "type is " + type + " name " + name + " info " + info + " adapterId " + adapterId
                        + " op=" + operation);
                }
               CSIndex index = new CSIndex(name, info, operation);

               String indexTableName = index.getTableName();

               if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, "Found table nane for index " + indexTableName);
                }
               // An index attaches to the most recent table built by this method, so index entries
               // must follow their table. Within this method lastTableMD is set but never cleared.
               if (lastTableMD != null) {
                   CSTableMetaData csrs = (CSTableMetaData)lastTableMD;
                   csrs.addCreateIndex(index);
               }
               else {
                   // With no lastTableMD, only a differential load handles the index, looking its
                   // table up by name across allSubSets. "A" adds it. "U" removes the old index by
                   // name or create text and then adds the new one. "D" only removes. In a full
                   // load the index is not recorded.
                   if (gotDifferentialConfig == true) {  
                       boolean exists = false;
                       if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
                           traceln(func, "Search allSubSets");
                       TableMetaData curCsrs = findTableInSubSet(
                           allSubSets, indexTableName);
                       if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
                           traceln(func, "Index: curCsrs " + curCsrs);
                       if (curCsrs != null) {
                            exists = true;
                       }
                                
                       if (curCsrs == null) {
                           if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               traceln(func, "no index CSRS found");
                           }
                       }
                       else if (operation != null) {
                           if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               traceln(func, "found index CSRS");
                           }
                           if (operation.equals("A")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode A, add to curCsrs");
                                }
                                if (curCsrs instanceof CSTableMetaData) {
                                    ((CSTableMetaData)curCsrs).addCreateIndex(index);
                                }
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode A, curCsrs " + curCsrs);
                                }
                            }
                            else if (operation.equals("U")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX:  update ");
                                }
                                if (curCsrs instanceof CSTableMetaData
                                    && deleteCreateIndex(curCsrs, name, info) == true) {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Dropped index " + name);
                                    }
                                }
                                else {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Couldn't Drop index " + name);
                                    }
                                }

                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode U, add to curCsrs");
                                }

                                ((CSTableMetaData)curCsrs).addCreateIndex(index);

                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode U, curCsrs " + curCsrs);
                                }
                            }
                           else if (operation.equals("D")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX:  Delete index " + name);
                                }
                                if (curCsrs instanceof CSTableMetaData
                                    && deleteCreateIndex(curCsrs, name, info) == true) {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Dropped index " + name);
                                    }
                                }
                                else {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Couldn't Drop index " + name);
                                    }
                                }
                            }
                        }
                        else {
                            traceln(func, "index: CSRS null and no operation");
                        }
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               dumpSubSets(diffConfigSubSets, "post addIndex " + name + " added");
                        }
                    }
               }
           } // end index processing
           else
           if (type == null || (type != null && type.equals("table"))) {
                // We have a resultset!
                String attrVal = (String) hashTable.get("attributes");

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " New TableMetaData " + name);
                    if (schema != null) {
                        traceln(func, " schema " + schema);
                    }
                    else
                    if (info != null) {
                         traceln(func, " info " + info);
                    }
                    traceln(func, "attrs " + attrVal);
                }
                // The schema value is only traced. Table metadata is always built with a null
                // schema.
                schema = null;  // schemas are not used yet
                TableMetaData rs;
                if (gotDifferentialConfig == true) {  
                    if (operation != null) {
                        // One-element out-parameter that receives the matched subscription. This
                        // method does not read it back.
                        ISyncSubscription[] ret_sub = new ISyncSubscription[1];
                        // in case of DIFFCONFIG: new sub within existing subSet?
                        subSet = setupSubSetandSub(subSet, adapterId, ret_sub);
                        // A null set means no subscription matches adapterEntryID. For a delete
                        // there is nothing to remove, so the entry is cleared and null becomes the
                        // caller's current set. Other operations go on to build the table.
                        if (subSet == null && operation.equals("D")) {
                            //DELETE subsets and or non-tables
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                traceln(func, " ############### We have something, but it could be an index or a table " + name);
                            }
                            hashTable.clear();
                            return (null);
                        }
                    }
                }
                
                // Only the read-only attribute is handled
                rs = null;
                boolean readOnlyTable = false;
                if (attrVal != null && attrVal.equals("1")) {
                      readOnlyTable = true;
                }
                boolean mapTypes = false;
                
                // deviceName must be non-null here. "10" selects FilterTableMetaData, and "263"
                // turns on type mapping for CSTableMetaData.
                if (deviceName.equals("10") == true) {
                    
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                            traceln(func, " new FilterTableMetaData ");
                        }
                        rs = new FilterTableMetaData(name, binarySchema, log, 
                            readOnlyTable);                
                   
                }
                else {
                    if (deviceName.equals("263")) {
                        mapTypes = true;
                    }
                
                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                        traceln(func, "New CSTableMetaData");
                    }
                
                    int flags = 0;
                    // Only a new entry (no operation) or an add gets flags 3. Updates and deletes
                    // get 0.
                    if (operation == null || operation.equals("A")) {
                        flags = 3;
                    }
                    // CSTableMetaData receives the text returned by mungeCreateStmt, not the raw
                    // info value.
                    info = mungeCreateStmt(info);
                    rs = new CSTableMetaData(mapTypes, name, info, schema, 
                        log, readOnlyTable, adapterId, flags);
                }
                
                if (gotDifferentialConfig == true) {  
                    if (operation != null) {
                        rs.operation = operation;
                    }
                }
                // Recorded so that the index entries that follow attach to this table.
                lastTableMD = rs;

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " Add resultset to sub ");
                }
                addTableInfo(subSets, rs, adapterId);

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(subSets, "post addTableInfo " + name + " added");
                    }
                }
        }
        }

        // Clear hashTable for next parsing cycle
        hashTable.clear();
        // Only this path and the differential delete path clear the table. The earlier returns
        // leave its entries in place.
        return (subSet);
    }
    
    /**
     * Takes the first subscription of the first set as the config's subscription. Both vectors
     * must be non-empty, or elementAt throws ArrayIndexOutOfBoundsException.
     */
    private ISyncSubscription getConfigSubscription(Vector subSets) {
         String func = "getConfigSubscription";
            
         traceln(func,"OFFLINE REFRESH: get config's sub");
         
         // For offline config refresh: set the config's sub 
                            
         if (subSets == null) {
              traceln(func,"No subsets");
              return null;
         }
                            
         ISSSet configSubSet = (ISSSet)subSets.elementAt(0);
                            
         if (configSubSet == null) {
              traceln(func,"No configSubSet");
              return null;
         }
                            
         Vector subs = configSubSet.getSubscriptions();
                            
         if (subs == null) {
              return null;
         }
         ISyncSubscription currentSub = 
             (ISyncSubscription)subs.elementAt(0);
         
         traceln(func,"got currentSub " + currentSub);
         return currentSub;
     
    }

    /**
     * Removes at most one index: the first whose name equals name or whose create statement equals
     * info. Returns false when nothing matched or the table has no indexes. info must be non-null
     * whenever a name does not match.
     */
    private boolean deleteCreateIndex(TableMetaData tab, 
        String name, String info) {
        
        CSTableMetaData csrs = (CSTableMetaData)tab;
        Vector indexes = csrs.getIndexes();
        if (indexes != null && indexes.size() > 0) {
            for (int i=0; i < indexes.size(); i++) {
                CSIndex index = (CSIndex)indexes.elementAt(i);
                String indexName = index.getIndexName();
                String createIndex = index.getCreateStatement();
                if (indexName != null && indexName.equals(name) == true) {
                    indexes.removeElementAt(i);
                    return true;
                }
                else
                if (info.equals(createIndex) == true) {
                    indexes.removeElementAt(i);
                    return true;
                }
            }
        } else {
            return false;
        }
        
        return false;
    }
    
     /**
      * Outside a differential load the caller's set is returned unchanged. Otherwise the
      * subscription for adapterId is looked up, and null is returned when there is none.
      */
     private ISyncSubscriptionSet setupSubSetandSub(ISyncSubscriptionSet subSet, 
         String adapterId, ISyncSubscription []ret_sub) {

         String func = "setupSubSetandSub";
         
         if (gotDifferentialConfig == false) {
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, "No diffconfig, return subSet");
             }
             return (subSet);
         }
         ISyncSubscription sub = findOrCloneSubscription(adapterId);   
                 
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "findOrClone sub " + sub);
         }

         ret_sub[0] = sub;
         // no subscription found
         if (sub == null) {
                  return null;
         }
         // sub found (existing), check for subscription set on diff_equiv list
         subSet = findSubSetContainingSub(diffConfigSubSets, sub);

         // The set is first sought in diffConfigSubSets. On a miss, an empty copy of the set from
         // allSubSets (same name, id and sync mode) is given sub and appended to
         // diffConfigSubSets. The set returned is the one from allSubSets, not the copy.
         if (subSet == null) {
                  if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                      traceln(func, "Can't find subset in diffConfig, " +
                          "clone from all");
                  }
                  // Find and clone subset
                  subSet = findSubSetContainingSub(allSubSets, sub);
                  String ssname = ((ISSSet)subSet).getName();
                  ISSSet clone = (ISSSet)getNewSSS(ssname, ((ISSSet)subSet).getId(), 
                      ((ISSSet)subSet).getSyncMode());
                  SSS_addSubscription(sub, clone);
                  diffConfigSubSets.addElement(clone);
         }
         addIfNeededToSubSet(subSet, sub);

         return subSet;
     }
     /**
      * Adds sub to subSet only when neither diffConfigSubSets nor allSubSets already has a set
      * holding it. Through this path a subscription never lands in two sets.
      */
     private void addIfNeededToSubSet(ISyncSubscriptionSet subSet, ISyncSubscription sub)
     {
         String func = "addIfNeededToSubSet";
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "subSet " + subSet + " sub " + sub);
         }

         ISyncSubscriptionSet ss = findSubSetContainingSub(diffConfigSubSets, sub);
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "diffconfig found ss " + ss);
         }
         if (ss == null) {
             // try one more from allSubSets ...
             ss = findSubSetContainingSub(allSubSets, sub);
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, " tried allSubSets got " + ss);
             }
         }
         if (ss == null) {
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, " Couldn't find sub in diff or all");
             }

             SSS_addSubscription(sub, subSet);
         }
     }
     
     /**
      * A non-null set is returned as is. With a null set and null jobID the result is null.
      */
     protected ISyncSubscriptionSet findOrCloneSubSet(ISyncSubscriptionSet subSet,
         String jobID) {
         
         String func = "findOrCloneSubSet";
         
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "RDB SUBSCRIPTION jobid " + jobID);
         }
         ISSSet foundSubSet = (ISSSet)subSet;
         if (subSet != null) {
             return subSet;
         } 
         else { 
             if (subSet == null && jobID != null) { 
                 int[] ret_values = new int[2]; 
                 if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                     traceln(func, "subSet is null");
                 }
                 // The search checks diffConfigSubSets first and then allSubSets. ret_values is
                 // filled by the lookup but not read here.
                 foundSubSet = findSubSetByID(jobID, 
                     diffConfigSubSets, ret_values);

                 if (foundSubSet == null) {
                     // Search allSubSets
                     foundSubSet = findSubSetByID(jobID, 
                         allSubSets, ret_values);
                         if (foundSubSet == null) { 
                             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                 traceln(func, " NO SUB by jobID " + jobID);
                             }
                             return null;
                         }
                         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                             traceln(func, "\tfound subset " + foundSubSet.getName());
                         }
                         // CLONE SUBSCRIPTION SET IF NEEDED
                         String ssname = foundSubSet.getName();
                         ISSSet clone = (ISSSet)getNewSSS(ssname, foundSubSet.getId(), 
                             foundSubSet.getSyncMode()); 
                         diffConfigSubSets.addElement(clone);
                         foundSubSet = clone;
                 }
                 else if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                     traceln(func, "\tfound subset " + foundSubSet.getName());
                 }
                 subSet = foundSubSet;
             }
         }
         return subSet;

     }
}
