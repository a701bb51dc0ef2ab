/*
 * Maps message ids to message patterns in the MessageFormat syntax, and turns an id plus optional
 * arguments into finished text. The static getText methods load one ResourceBundle for the default
 * locale on first use and keep it in the shared field bundle. They look the id up in that bundle
 * and fill placeholders with MessageFormat, and they can pass the result to
 * DSYUserExitsProperties.handleDSYEvent. The lookup table itself comes from getContents, built
 * once into the shared static array contents. The public static string fields are the lookup keys,
 * each equal to its own name and to the prefix of its text.
 */
package com.ibm.mobileservices.common;

import com.ibm.mobileservices.DSYUserExitsProperties;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is a resource bundle used to store messages.
 */
public class Messages extends ListResourceBundle {
   
    /**
     * A compile-time constant that sits outside the contents table, so no getText call can return
     * it.
     */
    public static final String copyrightNotice = "Licensed Materials -- Property of Acme Ltd.\n" + "(c) Copyright Acme Ltd., 2001.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n" + "Use, duplication or disclosure restricted by\n" + "GSA ADP Schedule Contract with Acme Ltd.";

    ////////////////////////////////////////////////////////
    // context name as written on error message
    public static String DSYA002E = "DSYA002E";
    /**
     * The key fields below keep the same pattern: each value spells its own name, and getContents
     * uses that field as the key of the row whose text starts with the same id. A new message
     * needs both a field and a matching row, because a key with no row takes the missing-key path
     * in getText(String, boolean) and yields null.
     */
    public static String DSYD006E = "DSYD006E";
    public static String DSYD007E = "DSYD007E";
    /**
     * The text takes one argument: the qualifier string named in the message.
     */
    public static String DSYD010E = "DSYD010E";
    /**
     * The text takes three arguments, and the first two print as one dotted name. For example,
     * with {"ADMIN", "ORDERS", "MIRROR1"} the formatted text reads "table 'ADMIN'.'ORDERS' in
     * database 'MIRROR1'".
     */
    public static String DSYD011E = "DSYD011E";
    /**
     * The argument layout matches DSYD011E: schema, table, then database, with the first two
     * joined by a dot.
     */
    public static String DSYD012E = "DSYD012E";
    /**
     * The argument layout matches DSYD011E: schema, table, then database.
     */
    public static String DSYD014E = "DSYD014E";
    public static String DSYD015E = "DSYD015E";
    /**
     * The text takes one argument, the database name, and no others.
     */
    public static String DSYD018E = "DSYD018E";
    public static String DSYD019E = "DSYD019E";
    /**
     * Takes two arguments: the change data table as {0} and the database as {1}.
     */
    public static String DSYD022E = "DSYD022E";
    /**
     * Takes two arguments in the order database, then Apply qualifier.
     */
    public static String DSYD027E = "DSYD027E";
    /**
     * The text uses six placeholders, {0} through {5}: database, schema, table, primary key,
     * device and reason. An array shorter than six leaves the unused placeholders printed
     * literally, such as "{5}".
     */
    public static String DSYD028I = "DSYD028I";
    /**
     * Takes four arguments. The last two are added after the closing period of the sentence, each
     * in single quotes, with no text of their own.
     */
    public static String DSYD029W = "DSYD029W";
    /**
     * The text has no placeholders. Formatting through getText returns it with its wording
     * unchanged.
     */
    public static String DSYD030I = "DSYD030I";
    public static String DSYD031I = "DSYD031I";
    /**
     * Takes three arguments: the look-up table, then the filter owner, then the location that
     * holds it.
     */
    public static String DSYD032E = "DSYD032E";
    /**
     * Takes four arguments: subscription id, device type, device id and user, in that order.
     */
    public static String DSYD033E = "DSYD033E";
    /**
     * Takes two arguments: what is blocked, then the reason text.
     */
    public static String DSYD035E = "DSYD035E";
    public static String DSYD037E = "DSYD037E";
    /**
     * Takes one argument, the server; the count of three attempts is fixed in the text, not a
     * placeholder.
     */
    public static String DSYD038E = "DSYD038E";
    /**
     * Takes five arguments: the value name, group, user, table and database.
     */
    public static String DSYD039E = "DSYD039E";
    /**
     * The text takes no arguments.
     */
    public static String DSYD040E = "DSYD040E";

    /**
     * This row and the rows after it in the G, J and T groups write doubled apostrophes as plain
     * characters, while the other rows use escaped ones. Java reads both the same way, so the
     * patterns MessageFormat receives are identical in either style.
     */
    public static String DSYF000E = "DSYF000E";

    /**
     * Most entries from here to DSYG029E take one argument or none. Those with no placeholder,
     * such as DSYG005E, format to their fixed text whatever array is passed.
     */
    public static String DSYG001E = "DSYG001E";
    public static String DSYG003E = "DSYG003E";
    public static String DSYG004I = "DSYG004I";
    public static String DSYG005E = "DSYG005E";
    /**
     * The single argument is formatted by MessageFormat, so an Integer is written with the
     * grouping of the default locale. For example, 30 prints as '30', and 1500 prints as '1,500'
     * under an English default locale.
     */
    public static String DSYG006I = "DSYG006I";
    public static String DSYG007I = "DSYG007I";
    /**
     * Takes two arguments: the log file name, then the exception text.
     */
    public static String DSYG008I = "DSYG008I";
    /**
     * The single quoted argument ends the text with no period after it.
     */
    public static String DSYG010E = "DSYG010E";
    public static String DSYG011E = "DSYG011E";
    /**
     * Takes one argument, the class name that failed to load.
     */
    public static String DSYG013E = "DSYG013E";
    public static String DSYG014I = "DSYG014I";
    public static String DSYG015I = "DSYG015I";
    public static String DSYG016I = "DSYG016I";
    /**
     * Takes one argument, the text of the loading error.
     */
    public static String DSYG017E = "DSYG017E";
    public static String DSYG018I = "DSYG018I";
    public static String DSYG019I = "DSYG019I";
    /**
     * The entries DSYG020I through DSYG026I take no arguments, so getText(id) or getText(id, null)
     * are enough for them.
     */
    public static String DSYG020I = "DSYG020I";
    public static String DSYG021I = "DSYG021I";
    public static String DSYG022I = "DSYG022I";
    public static String DSYG023I = "DSYG023I";
    public static String DSYG024I = "DSYG024I";
    public static String DSYG025I = "DSYG025I";
    public static String DSYG026I = "DSYG026I";
    /**
     * Takes two arguments: the database first, then the subscription.
     */
    public static String DSYG027E = "DSYG027E";
    /**
     * Takes two arguments: the table first, then the database.
     */
    public static String DSYG028E = "DSYG028E";
    /**
     * Takes two arguments: the subscription, then the root-cause text.
     */
    public static String DSYG029E = "DSYG029E";

    /**
     * The three J entries each take exactly one argument.
     */
    public static String DSYJ000E = "DSYJ000E";
    public static String DSYJ001E = "DSYJ001E";
    public static String DSYJ002E = "DSYJ002E";

    /**
     * The text has no placeholders. Its quoted database name uses single apostrophes, which
     * MessageFormat reads as a quoted section rather than literal characters.
     */
    public static String DSYM000E = "DSYM000E";
    /**
     * Every entry from DSYM001E through DSYM073I takes exactly one argument, except DSYM047E,
     * which takes none. Each single argument names the object the action applied to.
     */
    public static String DSYM001E = "DSYM001E";
    public static String DSYM006E = "DSYM006E";
    public static String DSYM007E = "DSYM007E";
    public static String DSYM008E = "DSYM008E";
    public static String DSYM009E = "DSYM009E";
    public static String DSYM010E = "DSYM010E";
    public static String DSYM011E = "DSYM011E";
    public static String DSYM012E = "DSYM012E";
    public static String DSYM013E = "DSYM013E";
    public static String DSYM014E = "DSYM014E";
    public static String DSYM015E = "DSYM015E";
    public static String DSYM016E = "DSYM016E";
    public static String DSYM017E = "DSYM017E";
    public static String DSYM018E = "DSYM018E";
    public static String DSYM019E = "DSYM019E";
    public static String DSYM020E = "DSYM020E";
    public static String DSYM021E = "DSYM021E";
    public static String DSYM023E = "DSYM023E";
    public static String DSYM024E = "DSYM024E";
    public static String DSYM025E = "DSYM025E";
    public static String DSYM026E = "DSYM026E";
    public static String DSYM028E = "DSYM028E";
    public static String DSYM029E = "DSYM029E";
    public static String DSYM030E = "DSYM030E";
    public static String DSYM031E = "DSYM031E";
    public static String DSYM032E = "DSYM032E";
    public static String DSYM040E = "DSYM040E";
    /**
     * Like DSYM047E below, this group sits inside the one-argument span; only DSYM047E has no
     * placeholder.
     */
    public static String DSYM042E = "DSYM042E";
    public static String DSYM043E = "DSYM043E";
    /**
     * The text has no placeholders. An argument array passed with it is ignored by MessageFormat.
     */
    public static String DSYM045E = "DSYM045E";
    public static String DSYM046E = "DSYM046E";
    public static String DSYM047E = "DSYM047E";
    public static String DSYM048E = "DSYM048E";
    public static String DSYM049E = "DSYM049E";
    public static String DSYM052E = "DSYM052E";
    public static String DSYM053E = "DSYM053E";
    public static String DSYM056E = "DSYM056E";
    public static String DSYM057E = "DSYM057E";
    public static String DSYM058E = "DSYM058E";
    public static String DSYM059E = "DSYM059E";
    public static String DSYM060E = "DSYM060E";
    public static String DSYM061E = "DSYM061E";
    public static String DSYM062E = "DSYM062E";
    public static String DSYM063E = "DSYM063E";
    public static String DSYM064E = "DSYM064E";
    public static String DSYM066E = "DSYM066E";
    public static String DSYM067E = "DSYM067E";
    public static String DSYM070E = "DSYM070E";
    public static String DSYM072E = "DSYM072E";
    public static String DSYM073I = "DSYM073I";
    /**
     * Takes two arguments: the source table first, then the target table.
     */
    public static String DSYM074E = "DSYM074E";
    /**
     * Takes one argument, the exception text, placed in the middle of a longer fixed instruction.
     */
    public static String DSYM075E = "DSYM075E";
    /**
     * Takes one argument, the user name. The passwords themselves are not part of the text.
     */
    public static String DSYM077E = "DSYM077E";
    public static String DSYM079E = "DSYM079E";
    public static String DSYM080E = "DSYM080E";
    /**
     * DSYM082E through DSYM087E each take one argument: the subscription, subscription set or
     * group being assigned.
     */
    public static String DSYM082E = "DSYM082E";
    public static String DSYM083E = "DSYM083E";
    public static String DSYM084E = "DSYM084E";
    public static String DSYM085E = "DSYM085E";
    /**
     * Takes one argument, the name of the adapter.
     */
    public static String DSYM086E = "DSYM086E";
    public static String DSYM087E = "DSYM087E";
    public static String DSYM088E = "DSYM088E";
    public static String DSYM089E = "DSYM089E";
    public static String DSYM090E = "DSYM090E";
    public static String DSYM091E = "DSYM091E";
    public static String DSYM092E = "DSYM092E";
    public static String DSYM093E = "DSYM093E";
    public static String DSYM095E = "DSYM095E";
    public static String DSYM096E = "DSYM096E";
    public static String DSYM098E = "DSYM098E";
    public static String DSYM099E = "DSYM099E";
    /**
     * Takes one argument, the name of the subscription that was created.
     */
    public static String DSYM100I = "DSYM100I";
    public static String DSYM102E = "DSYM102E";
    /**
     * Takes three arguments: database, driver and user id, in that order.
     */
    public static String DSYM104E = "DSYM104E";
    /**
     * Takes three arguments: a limit, the database, and the number of tables shown. Numeric
     * arguments get locale grouping, so an Integer 1000 prints as '1,000' under an English default
     * locale.
     */
    public static String DSYM115W = "DSYM115W";
    public static String DSYM122E = "DSYM122E";
    /**
     * Takes two arguments: the adapter, then the customizer.
     */
    public static String DSYM124E = "DSYM124E";
    /**
     * Takes three arguments: the adapter, the customizer, and the exception text last.
     */
    public static String DSYM125E = "DSYM125E";
    public static String DSYM127E = "DSYM127E";
    /**
     * DSYM127E and DSYM128E take no arguments.
     */
    public static String DSYM128E = "DSYM128E";
    public static String DSYM132E = "DSYM132E";
    /**
     * Takes one argument, the database name.
     */
    public static String DSYM133E = "DSYM133E";
    public static String DSYM134E = "DSYM134E";
    public static String DSYM135E = "DSYM135E";
    public static String DSYM136E = "DSYM136E";
    public static String DSYM137E = "DSYM137E";
    /**
     * Takes one argument, the table; the same message id is not reused by DSYM163E.
     */
    public static String DSYM138E = "DSYM138E";
    public static String DSYM141E = "DSYM141E";
    public static String DSYM142E = "DSYM142E";
    public static String DSYM143E = "DSYM143E";
    public static String DSYM144E = "DSYM144E";
    public static String DSYM145E = "DSYM145E";
    public static String DSYM146E = "DSYM146E";
    /**
     * DSYM149W and DSYM150I take no arguments.
     */
    public static String DSYM149W = "DSYM149W";
    public static String DSYM150I = "DSYM150I";
    /**
     * Takes four arguments: subscription, database, driver and user id.
     */
    public static String DSYM153E = "DSYM153E";
    /**
     * Takes two arguments: the mirror database as {0} and the source database as {1}.
     */
    public static String DSYM155E = "DSYM155E";
    /**
     * The text takes no arguments. The property file names and the entry name inside it are
     * literal text.
     */
    public static String DSYM156E = "DSYM156E";
    public static String DSYM157E = "DSYM157E";
    /**
     * Takes three arguments: server, login, and the exception text last. The embedded line breaks
     * make the formatted message span several lines.
     */
    public static String DSYM158E = "DSYM158E";
    /**
     * The text takes no arguments.
     */
    public static String DSYM159E = "DSYM159E";
    /**
     * Takes one argument, the LDAP server.
     */
    public static String DSYM160W = "DSYM160W";
    /**
     * Takes two arguments: the sync group, then the LDAP server.
     */
    public static String DSYM161W = "DSYM161W";
    /**
     * The text takes no arguments.
     */
    public static String DSYM162W = "DSYM162W";
    /**
     * Takes one argument, the table. The limits 255 and 1024 are literal digits, not placeholders,
     * so they never get locale grouping.
     */
    public static String DSYM163E = "DSYM163E";
    /**
     * The text takes no arguments.
     */
    public static String DSYM165E = "DSYM165E";
    /**
     * Takes one argument, the subscription name.
     */
    public static String DSYM166W = "DSYM166W";
    /**
     * Takes two arguments: the table, then the WHERE clause text.
     */
    public static String DSYM167E = "DSYM167E";
    /**
     * Takes three arguments: user, device id and device type.
     */
    public static String DSYM168I = "DSYM168I";
    /**
     * Takes two arguments: the subscription, then the policy type.
     */
    public static String DSYM169E = "DSYM169E";
    /**
     * Takes two arguments: the table, then a character limit. An Integer limit is formatted with
     * the locale's number format.
     */
    public static String DSYM170E = "DSYM170E";
    /**
     * Takes two arguments: the mirror database, then the reason text.
     */
    public static String DSYM171E = "DSYM171E";
    public static String DSYM172E = "DSYM172E";
    /**
     * Takes two arguments: the subscription, then the reason text.
     */
    public static String DSYM173E = "DSYM173E";
    public static String DSYM174E = "DSYM174E";
    /**
     * Takes three arguments: subscription, target table and reason. DSYM182W uses the same layout,
     * so one argument array suits both.
     */
    public static String DSYM175E = "DSYM175E";
    public static String DSYM176E = "DSYM176E";
    /**
     * Takes two arguments: the table, then a list of column names passed as one string.
     */
    public static String DSYM177I = "DSYM177I";
    public static String DSYM178I = "DSYM178I";
    /**
     * Takes four arguments: database, schema pattern, table pattern and reason.
     */
    public static String DSYM179E = "DSYM179E";
    public static String DSYM180E = "DSYM180E";
    /**
     * Takes two arguments: the subscription first, then the mirror database.
     */
    public static String DSYM181E = "DSYM181E";
    /**
     * Same three arguments as DSYM175E: subscription, target table and reason.
     */
    public static String DSYM182W = "DSYM182W";
    public static String DSYM183E = "DSYM183E";

    /**
     * This text's four arguments start with the operation, then user, session and subscription.
     * DSYS001I, DSYS002E and DSYS006I put the user first.
     */
    public static String DSYS000I = "DSYS000I";
    public static String DSYS001I = "DSYS001I";
    /**
     * Takes four arguments: user, session, subscription, and the failure text as {3}.
     */
    public static String DSYS002E = "DSYS002E";
    public static String DSYS003I = "DSYS003I";
    public static String DSYS004I = "DSYS004I";
    /**
     * Takes two arguments: the database, then the failure text.
     */
    public static String DSYS005E = "DSYS005E";
    public static String DSYS006I = "DSYS006I";
    /**
     * Takes four arguments: user, session, subscription and the state to restart from.
     */
    public static String DSYS007I = "DSYS007I";
    public static String DSYS008I = "DSYS008I";
    public static String DSYS009I = "DSYS009I";
    /**
     * DSYS010I through DSYS014E take no arguments.
     */
    public static String DSYS010I = "DSYS010I";
    public static String DSYS011I = "DSYS011I";
    public static String DSYS012I = "DSYS012I";
    public static String DSYS013I = "DSYS013I";
    public static String DSYS014E = "DSYS014E";
    /**
     * Takes three arguments: user, session and subscription.
     */
    public static String DSYS015W = "DSYS015W";
    /**
     * Takes two arguments: the user, then the table.
     */
    public static String DSYS016I = "DSYS016I";
    public static String DSYS017I = "DSYS017I";
    /**
     * Takes one argument, the user name; DSYS017I and DSYS019I share this layout.
     */
    public static String DSYS018E = "DSYS018E";
    public static String DSYS019I = "DSYS019I";
    /**
     * Takes one argument, the directory path.
     */
    public static String DSYS020E = "DSYS020E";
    /**
     * Takes two arguments: the user, then the group name.
     */
    public static String DSYS021E = "DSYS021E";
    public static String DSYS023E = "DSYS023E";
    /**
     * DSYS024W and DSYS025W take no arguments.
     */
    public static String DSYS024W = "DSYS024W";
    public static String DSYS025W = "DSYS025W";
    /**
     * Takes two arguments: the device, then the group.
     */
    public static String DSYS026W = "DSYS026W";
    /**
     * Takes two arguments: the device first, then the user.
     */
    public static String DSYS027W = "DSYS027W";
    /**
     * Takes two arguments: the user first, then the device, the reverse of DSYS027W.
     */
    public static String DSYS032W = "DSYS032W";

    /**
     * Takes three arguments: user, data filter and group. The doubled apostrophe in the possessive
     * prints as one.
     */
    public static String DSYT001E = "DSYT001E";
    public static String DSYT002E = "DSYT002E";
    public static String DSYT003E = "DSYT003E";
    public static String DSYT004E = "DSYT004E";
    public static String DSYT005E = "DSYT005E";
    public static String DSYT006E = "DSYT006E";
    public static String DSYT007E = "DSYT007E";
    public static String DSYT008E = "DSYT008E";
    public static String DSYT009E = "DSYT009E";
    public static String DSYT010E = "DSYT010E";
    /**
     * Takes two arguments: {0} is the order just found and {1} is the order processed before it.
     * The word in apostrophes at the start of the text is read as a quoted section by
     * MessageFormat.
     */
    public static String DSYT011E = "DSYT011E";
    /**
     * Takes two arguments: the column name, then its data type.
     */
    public static String DSYT012E = "DSYT012E";
    public static String DSYT013E = "DSYT013E";
    /**
     * DSYT014I through DSYT017I each take two arguments, the table and then the subscription,
     * except DSYT016E, which has the same two in the same order.
     */
    public static String DSYT014I = "DSYT014I";
    public static String DSYT015E = "DSYT015E";
    public static String DSYT016E = "DSYT016E";
    public static String DSYT017I = "DSYT017I";
    /**
     * Takes one argument, the join filter value that was not recognised.
     */
    public static String DSYT018E = "DSYT018E";
    /**
     * The text takes no arguments; the tag name in apostrophes is a MessageFormat quoted section.
     */
    public static String DSYT019I = "DSYT019I";
    public static String DSYT020I = "DSYT020I";
    public static String DSYT021I = "DSYT021I";
    public static String DSYT022I = "DSYT022I";
    /**
     * Takes one argument, the source column name.
     */
    public static String DSYT023E = "DSYT023E";
    public static String DSYT024I = "DSYT024I";
    public static String DSYT025I = "DSYT025I";
    /**
     * Takes two arguments: the element name, then the value that was specified.
     */
    public static String DSYT026E = "DSYT026E";
    /**
     * The single argument comes first in the text, as the tag name.
     */
    public static String DSYT027E = "DSYT027E";
    public static String DSYT028E = "DSYT028E";
    /**
     * DSYT029E through DSYT035E take no arguments.
     */
    public static String DSYT029E = "DSYT029E";
    public static String DSYT030E = "DSYT030E";
    public static String DSYT031E = "DSYT031E";
    public static String DSYT032E = "DSYT032E";
    public static String DSYT033E = "DSYT033E";
    /**
     * Formats to the same text as DSYG015I apart from the id prefix.
     */
    public static String DSYT034I = "DSYT034I";
    public static String DSYT035E = "DSYT035E";
    /**
     * Takes one argument, the name given as the sync group.
     */
    public static String DSYT036E = "DSYT036E";
    /**
     * Takes one argument, the group name. The required prefix is literal quoted text.
     */
    public static String DSYT037E = "DSYT037E";

    /**
      * Return text for this messageId using the optional substitution arguments.
    */
    public static String getText(String messageId) {
        // Forwards null arguments and sendToUserExit true, so this form always notifies the user
        // exit. With a null array, MessageFormat leaves each placeholder in place, so DSYG003E
        // returns "... database '{0}'." while its doubled apostrophes still collapse to single
        // ones.
        return getText(messageId, null, true);
    }

    /**
     * Also notifies the user exit. A null element in args is overwritten in the caller's own array
     * before formatting.
     */
    public static String getText(String messageId, Object[] args) {
        return getText(messageId, args, true);
    }

    // flag will tell whether to send the message out to user exit
    public static String getText(String messageId,
                                 Object[] args,
                                 boolean sendToUserExit) {
        // substitute empty strings for null
        if (args != null)
            for (int i = 0; i < args.length; i++) {
                // MessageFormat would print a null argument as the word "null", so an empty string
                // is put in its place. For example, DSYG008I with {"sync.log", null} formats as
                // "Unable to write to log file 'sync.log', exception: ''.".
                if (args[i] == null)
                    args[i] = "";
            }

        // get text
        String msg = getText(messageId, false);
        // The lookup runs with sendToUserExit false, so the exit gets only the formatted text
        // below, not the raw pattern as well. Formatting turns doubled apostrophes into single
        // ones and fills {n} from args[n]. For example, DSYG003E with {"SAMPLE"} gives "DSYG003E
        // Unable to connect to database 'SAMPLE'.".
        String fmt = MessageFormat.format(msg, args);

        // see if message is to be sent out
        if (sendToUserExit) {
            // transfer the message to user exit
            DSYUserExitsProperties.handleDSYEvent(fmt);
        }

        // return text
        return fmt;
    }

    /**
     * Stays null until the first call to getContents. Being static, it is shared by every instance
     * of this class.
     */
    static Object[][] contents = null;

    // Returns the text of a message given a messageId, without argument substitution.
    public static String getText(String messageId, boolean sendToUserExit) {
        // Make sure the appropriate resource bundle is loaded
        String result = null;
        // The bundle is loaded once, on the first lookup, and reused afterwards. The default
        // locale at that moment therefore fixes the language for later calls. No lock guards this
        // check, so threads that race here may each load and assign a bundle.
        if (bundle == null) {
            // A class-loading failure from classForName is an Error, not an Exception, so it
            // passes through the catch below and reaches the caller.
            try {
                // get the correct resources based on user's locale,
                // e.g. Messages_ja for the locale "ja"
                Locale locale = Locale.getDefault();
                // The base name is this class's fully qualified name. getBundle looks for
                // locale-specific variants of it first, and falls back to this class when none
                // exists for the default locale.
                bundle =
                    ResourceBundle.getBundle((messagesClass != null ? messagesClass 
                            : (messagesClass = classForName("com.ibm.mobileservices.common.Messages"))).getName(),
                        locale);
            } catch (Exception ex) {
                // A failed load is only printed to standard output; no exception reaches the
                // caller.
                System.out.println(ex);
                // Prints the base name that could not be loaded, next to the exception above.
                System.out.println((messagesClass != null ? messagesClass 
                        : (messagesClass = classForName("com.ibm.mobileservices.common.Messages"))).getName());
                // Returns before the user exit is reached, and bundle stays null, so the next call
                // tries the load again.
                return null;
            }
        }

        // get message text
        try {
            // getString throws MissingResourceException when neither the chosen bundle nor its
            // parents hold the key. It throws ClassCastException if the value is not a String;
            // every value in contents is a String.
            result = bundle.getString(messageId);
        }catch (Exception ex) {
            // a missing key is reported and null is returned
            System.out.println(ex);
            // Printing the id names the missing key, since the printed exception text may not show
            // it clearly.
            System.out.println(messageId);
        }

        // see if the text is to be sent out
        if (sendToUserExit) {
            // handle user exit
            DSYUserExitsProperties.handleDSYEvent(result);
        }

        // Raw pattern text: doubled apostrophes stay doubled and placeholders stay unfilled,
        // because only the argument-taking overload runs MessageFormat. It is null after a missing
        // key.
        return result;
    }
    
    /**
     * Caches the Class object for this bundle's base name. It is filled by the first expression
     * that finds it null.
     */
    static Class messagesClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked Error, so the ternary expressions
     * in getText can call it without a try block.
     */
    static Class classForName(String name)
    {
      try
      {
         // Class.forName also initializes the class, which sets up the static key fields before
         // the bundle is built.
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex)
      {
         // The message of the original exception is carried over, so the missing class name stays
         // visible in the Error.
         throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    
    /**
     * Public and mutable. Setting it to null makes the next getText call reload the bundle under
     * the then-current default locale.
     */
    public static ResourceBundle bundle = null;
    
    /**
     * ResourceBundle calls this to build the key-to-text lookup of a bundle instance. Each row
     * pairs a key from the static fields with its pattern text.
     */
    public Object[][] getContents()
    {
      // Later calls return the cached array instead of building the table again.
      if (contents != null)
        return contents;

      // Each text is a MessageFormat pattern: {n} takes the n-th argument, a doubled apostrophe
      // prints one apostrophe, and a lone apostrophe starts a quoted section that prints literally
      // without the apostrophe. Row order does not affect lookup. ResourceBundle rejects a null
      // key or value with a NullPointerException.
      contents=
        new Object[][]
        {
                        // message id
           {DSYA002E,           // message text
            "DSYA002E User \'\'{0}\'\' attempt to register device \'\'{1}\'\' failed as the device is already registered to user \'\'{2}\'\'. Action canceled.",
           },

                        // message id
           {DSYD006E,           // message text
            "DSYD006E The MDSS session monitor encountered an exception from the SQL statement: \'\'{0}\'\'.",
           },

                        // message id
           {DSYD007E,           // message text
            "DSYD007E The MDSS connection pool encountered the exception: \'\'{0}\'\'.",
           },

                        // message id
           {DSYD010E,           // message text
            "DSYD010E The DB2 adapter failed to generate a DataPropagator password file for the Apply qualifier \'\'{0}\'\'.",
           },

                        // message id
           {DSYD011E,           // message text
            "DSYD011E The DB2 adapter was unable to create the tables required for synchronizing table \'\'{0}\'\'.\'\'{1}\'\' in database \'\'{2}\'\'.",
           },

                        // message id
           {DSYD012E,           // message text
            "DSYD012E The DB2 adapter was unable to drop the tables required for synchronizing table \'\'{0}\'\'.\'\'{1}\'\' in database \'\'{2}\'\'.",
           },

                        // message id
           {DSYD014E,           // message text
            "DSYD014E The DB2 adapter was unable to access the synchronization mirror table \'\'{0}\'\'.\'\'{1}\'\' in database \'\'{2}\'\'.",
           },

                        // message id
           {DSYD015E,           // message text
            "DSYD015E The DB2 adapter was unable to access the synchronization tables peripheral to mirror table \'\'{0}\'\'.\'\'{1}\'\' in database \'\'{2}\'\'.",
           },

                        // message id
           {DSYD018E,           // message text
            "DSYD018E The DB2 adapter was unable to access the ASN.IBMSNAP_APPLYTRAIL table in database \'\'{0}\'\'.",
           },

                        // message id
           {DSYD019E,           // message text
            "DSYD019E The DB2 adapter was unable to access the ASN.IBMSNAP_UOW table in database \'\'{0}\'\'.",
           },

                        // message id
           {DSYD022E,           // message text
            "DSYD022E The DB2 adapter was unable to access the change data table \'\'{0}\'\' in database \'\'{1}\'\'.",
           },

                        // message id
           {DSYD027E,           // message text
            "DSYD027E The DataPropagator Apply process failed for database \'\'{0}\'\', Apply qualifier \'\'{1}\'\'.",
           },

                        // message id
           {DSYD028I,           // message text
            "DSYD028I A synchronization element for database \'\'{0}\'\', table \'\'{1}\'\'.\'\'{2}\'\', primary key \'\'{3}\'\', from device \'\'{4}\'\' was rejected due to \'\'{5}\'\'.",
           },

                        // message id
           {DSYD029W,           // message text
            "DSYD029W The DB2 Everyplace Sync Server detected a syntax error in the user WHERE clause of the mirror table \'\'{0}\'\' in database \'\'{1}\'\'. \'\'{2}\'\' \'\'{3}\'\'",
           },

                        // message id
           {DSYD030I,           // message text
            "DSYD030I Usage: com.ibm.mobileservices.adapter.rdb.Replicate mirror_database_name",
           },

                        // message id
           {DSYD031I,           // message text
            "DSYD031I A request to initiate replication on database \'\'{0}\'\' was successfully communicated.",
           },

                        // message id
           {DSYD032E,           // message text
            "DSYD032E Look-up table \'\'{0}\'\' is not found in the mirror database, but is mentioned in the user filter of \'\'{1}\'\' in \'\'{2}\'\'.",
           },

                        // message id
           {DSYD033E,           // message text
            "DSYD033E The DB2 adapter received a request for an invalid subscription ID \'\'{0}\'\' for device type \'\'{1}\'\', device ID \'\'{2}\'\', and user \'\'{3}\'\'.",
           },

                        // message id
           {DSYD035E,           // message text
            "DSYD035E Replication of \'\'{0}\'\' is blocked: \'\'{1}\'\'.",
           },

                        // message id
           {DSYD037E,           // message text
            "DSYD037E No table subscription is defined for \'\'{0}\'\'.",
           },

                        // message id
           {DSYD038E,           // message text
            "DSYD038E The last three attempts to communicate with server \'\'{0}\'\' has resulted in communication failure.",
           },

                        // message id
           {DSYD039E,           // message text
            "DSYD039E Default value of \'\'{0}\'\' is undefined in group \'\'{1}\'\' or user \'\'{2}\'\' for table \'\'{3}\'\' in database \'\'{4}\'\'.",
           },

                        // message id
           {DSYD040E,           // message text
            "DSYD040E The JDBC replication infrastructure is incompatible with this installation of DB2 Everyplace Sync Server.",
           },

                        // message id
           {DSYF000E,           // message text
            "DSYF000E MDSS encountered an exception ''{0}''.",
           },

                        // message id
           {DSYG001E,           // message text
            "DSYG001E An unexpected exception occurred: ''{0}''.",
           },

                        // message id
           {DSYG003E,           // message text
            "DSYG003E Unable to connect to database ''{0}''.",
           },

                        // message id
           {DSYG004I,           // message text
            "DSYG004I Connection to database ''{0}'' was successful.",
           },

                        // message id
           {DSYG005E,           // message text
            "DSYG005E A valid license for this product installation was not found.",
           },

                        // message id
           {DSYG006I,           // message text
            "DSYG006I The Evaluation License for this product installation expires in ''{0}'' days.",
           },

                        // message id
           {DSYG007I,           // message text
            "DSYG007I Unable to open log file, exception: ''{0}''.",
           },

                        // message id
           {DSYG008I,           // message text
            "DSYG008I Unable to write to log file ''{0}'', exception: ''{1}''.",
           },

                        // message id
           {DSYG010E,           // message text
            "DSYG010E The DSYCTLDB control database is incompatible with this sync server installation: ''{0}''",
           },

                        // message id
           {DSYG011E,           // message text
            "DSYG011E Unable to read file ''{0}''.",
           },

                        // message id
           {DSYG013E,           // message text
            "DSYG013E Could not load the CustomLogicPolicy subclass ''{0}''.",
           },

                        // message id
           {DSYG014I,           // message text
            "DSYG014I Blocking mirror database ''{0}''.",
           },

                        // message id
           {DSYG015I,           // message text
            "DSYG015I Updating control database.",
           },

                        // message id
           {DSYG016I,           // message text
            "DSYG016I Unblocking mirror database ''{0}''.",
           },

                        // message id
           {DSYG017E,           // message text
            "DSYG017E Cannot edit subscription because there was an error loading the subscription details: ''{0}''",
           },

                        // message id
           {DSYG018I,           // message text
            "DSYG018I Replicating mirror database ''{0}''.",
           },

                        // message id
           {DSYG019I,           // message text
            "DSYG019I There are no changes to apply to control database for subscription ''{0}''.",
           },

                        // message id
           {DSYG020I,           // message text
            "DSYG020I Creating triggers.",
           },

                        // message id
           {DSYG021I,           // message text
            "DSYG021I Creating replication control tables.",
           },

                        // message id
           {DSYG022I,           // message text
            "DSYG022I Setting up join filtering control structures.",
           },

                        // message id
           {DSYG023I,           // message text
            "DSYG023I Requesting replication.",
           },

                        // message id
           {DSYG024I,           // message text
            "DSYG024I Removing join filtering control structures.",
           },

                        // message id
           {DSYG025I,           // message text
            "DSYG025I Removing replication control tables.",
           },

                        // message id
           {DSYG026I,           // message text
            "DSYG026I Removing triggers.",
           },

                        // message id
           {DSYG027E,           // message text
            "DSYG027E Connection to the database ''{0}'' failed therefore it is not possible to fully initialize the subscription ''{1}''.",
           },

                        // message id
           {DSYG028E,           // message text
            "DSYG028E Table ''{0}'' is not found in database ''{1}''.",
           },

                        // message id
           {DSYG029E,           // message text
            "DSYG029E Could not load the tables of subscription ''{0}''. Root cause: ''{1}''",
           },

                        // message id
           {DSYJ000E,           // message text
            "DSYJ000E The database adapter detected a non-insertion operation in a Put subscription: ''{0}''.",
           },

                        // message id
           {DSYJ001E,           // message text
            "DSYJ001E A database error occurred. ''{0}''",
           },

                        // message id
           {DSYJ002E,           // message text
            "DSYJ002E Invalid JDBC driver name ''{0}''.",
           },

                        // message id
           {DSYM000E,           // message text
            "DSYM000E Unable to start the DB2 Everyplace Mobile Devices Administration Center because the required control database \'DSYCTLDB\' does not exist or is invalid.",
           },

                        // message id
           {DSYM001E,           // message text
            "DSYM001E Unable to locate ID for subscription set \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM006E,           // message text
            "DSYM006E Invalid or duplicate subscription set name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM007E,           // message text
            "DSYM007E Update subscription set \'\'{0}\'\' name failed. Action canceled.",
           },

                        // message id
           {DSYM008E,           // message text
            "DSYM008E Update subscription set \'\'{0}\'\' description failed. Action canceled.",
           },

                        // message id
           {DSYM009E,           // message text
            "DSYM009E Update subscription set \'\'{0}\'\' signature failed. Action canceled.",
           },

                        // message id
           {DSYM010E,           // message text
            "DSYM010E Update subscription set \'\'{0}\'\' subscriptions failed. Action canceled.",
           },

                        // message id
           {DSYM011E,           // message text
            "DSYM011E Update subscription set \'\'{0}\'\' groups failed. Action canceled.",
           },

                        // message id
           {DSYM012E,           // message text
            "DSYM012E Unable to locate ID for user \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM013E,           // message text
            "DSYM013E Invalid or duplicate user name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM014E,           // message text
            "DSYM014E Update user \'\'{0}\'\' name failed. Action canceled.",
           },

                        // message id
           {DSYM015E,           // message text
            "DSYM015E Update user \'\'{0}\'\' description failed. Action canceled.",
           },

                        // message id
           {DSYM016E,           // message text
            "DSYM016E Unable to associate group with user \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM017E,           // message text
            "DSYM017E Update user \'\'{0}\'\' password failed. Action canceled.",
           },

                        // message id
           {DSYM018E,           // message text
            "DSYM018E Update user \'\'{0}\'\' enable state failed. Action canceled.",
           },

                        // message id
           {DSYM019E,           // message text
            "DSYM019E Update user \'\'{0}\'\' data filters failed. Action canceled.",
           },

                        // message id
           {DSYM020E,           // message text
            "DSYM020E Unable to remove data filter \'\'{0}\'\' from the user. Action canceled.",
           },

                        // message id
           {DSYM021E,           // message text
            "DSYM021E Unable to remove data filter \'\'{0}\'\' from the group. Action canceled.",
           },

                        // message id
           {DSYM023E,           // message text
            "DSYM023E Unable to locate the ID for group \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM024E,           // message text
            "DSYM024E Invalid or duplicate group name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM025E,           // message text
            "DSYM025E Update group \'\'{0}\'\' name failed. Action canceled.",
           },

                        // message id
           {DSYM026E,           // message text
            "DSYM026E Update group \'\'{0}\'\' description failed. Action canceled.",
           },

                        // message id
           {DSYM028E,           // message text
            "DSYM028E Update group \'\'{0}\'\' enable state failed. Action canceled.",
           },

                        // message id
           {DSYM029E,           // message text
            "DSYM029E Unable to associate user with group \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM030E,           // message text
            "DSYM030E Unable to associate subscription set with group \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM031E,           // message text
            "DSYM031E Update group \'\'{0}\'\' data filters failed. Action canceled.",
           },

                        // message id
           {DSYM032E,           // message text
            "DSYM032E Unable to locate ID for subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM040E,           // message text
            "DSYM040E Update file subscription \'\'{0}\'\' timestamp failed. Action canceled.",
           },

                        // message id
           {DSYM042E,           // message text
            "DSYM042E Update file subscription \'\'{0}\'\' source failed. Action canceled.",
           },

                        // message id
           {DSYM043E,           // message text
            "DSYM043E Update file subscription \'\'{0}\'\' target failed. Action canceled.",
           },

                        // message id
           {DSYM045E,           // message text
            "DSYM045E Invalid source database for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM046E,           // message text
            "DSYM046E Invalid or duplicate table subscription name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM047E,           // message text
            "DSYM047E Invalid or missing DataPropagator subscription. Action canceled.",
           },

                        // message id
           {DSYM048E,           // message text
            "DSYM048E Unable to create source replication properties for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM049E,           // message text
            "DSYM049E Unable to create mirror replication properties for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM052E,           // message text
            "DSYM052E Unable to locate source replication properties id for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM053E,           // message text
            "DSYM053E Unable to locate mirror replication properties id for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM056E,           // message text
            "DSYM056E Update table subscription \'\'{0}\'\' source system failed. Action canceled.",
           },

                        // message id
           {DSYM057E,           // message text
            "DSYM057E Update table subscription \'\'{0}\'\' source instance failed. Action canceled.",
           },

                        // message id
           {DSYM058E,           // message text
            "DSYM058E Update table subscription \'\'{0}\'\' source database failed. Action canceled.",
           },

                        // message id
           {DSYM059E,           // message text
            "DSYM059E Update table subscription \'\'{0}\'\' source user ID failed. Action canceled.",
           },

                        // message id
           {DSYM060E,           // message text
            "DSYM060E Update table subscription \'\'{0}\'\' source password failed. Action canceled.",
           },

                        // message id
           {DSYM061E,           // message text
            "DSYM061E Update table subscription \'\'{0}\'\' mirror database failed. Action canceled.",
           },

                        // message id
           {DSYM062E,           // message text
            "DSYM062E Update table subscription \'\'{0}\'\' mirror user ID failed. Action canceled.",
           },

                        // message id
           {DSYM063E,           // message text
            "DSYM063E Update table subscription \'\'{0}\'\' mirror password failed. Action canceled.",
           },

                        // message id
           {DSYM064E,           // message text
            "DSYM064E Update table subscription \'\'{0}\'\' mirror sync window failed. Action canceled.",
           },

                        // message id
           {DSYM066E,           // message text
            "DSYM066E Update table subscription \'\'{0}\'\' target database failed. Action canceled.",
           },

                        // message id
           {DSYM067E,           // message text
            "DSYM067E Update table subscription \'\'{0}\'\' Apply qualifier failed. Action canceled.",
           },

                        // message id
           {DSYM070E,           // message text
            "DSYM070E Update table subscription \'\'{0}\'\' subtables failed. Action canceled.",
           },

                        // message id
           {DSYM072E,           // message text
            "DSYM072E Unable to create DataPropagator table manager control tables for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM073I,           // message text
            "DSYM073I Unable to update DataPropagator table manager control tables for table subscription \'\'{0}\'\'.",
           },

                        // message id
           {DSYM074E,           // message text
            "DSYM074E The replication subscription using source table \'\'{0}\'\' and target table \'\'{1}\'\' does not contain a target column with a primary key. Action canceled.",
           },

                        // message id
           {DSYM075E,           // message text
            "DSYM075E The DB2 Everyplace Mobile Devices Administration Center encountered an unexpected exception: \'\'{0}\'\'. Attempt to correct the error specified in the exception. If unable to do so, close the DB2 Everyplace Mobile Devices Administration Center and try again.",
           },

                        // message id
           {DSYM077E,           // message text
            "DSYM077E User \'\'{0}\'\' password and verify password are not the same. Action canceled.",
           },

                        // message id
           {DSYM079E,           // message text
            "DSYM079E Table subscription \'\'{0}\'\' source database password and verify password are not the same. Action canceled.",
           },

                        // message id
           {DSYM080E,           // message text
            "DSYM080E Table subscription \'\'{0}\'\' mirror database password and verify password are not the same. Action canceled.",
           },

                        // message id
           {DSYM082E,           // message text
            "DSYM082E Duplicate target table names for table subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM083E,           // message text
            "DSYM083E Duplicate target table names for table subscriptions assigned to subscription set \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM084E,           // message text
            "DSYM084E Duplicate target table names for table subscriptions assigned to subscription sets of the group \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM085E,           // message text
            "DSYM085E Assignment of subscription set \'\'{0}\'\' to one or more selected groups would result in duplicate table subscription target table names. Action canceled.",
           },

                        // message id
           {DSYM086E,           // message text
            "DSYM086E Assignment of the the table subscription \'\'{0}\'\' to one or more selected subscription sets would result in duplicate table subscription target table names. Action canceled.",
           },

                        // message id
           {DSYM087E,           // message text
            "DSYM087E Assignment of one or more subscription sets to group \'\'{0}\'\' would result in duplicate table subscription target table names. Action canceled.",
           },

                        // message id
           {DSYM088E,           // message text
            "DSYM088E Unable to delete the instance of a DSY default adapter \'\'{0}\'\'. Action ignored.",
           },

                        // message id
           {DSYM089E,           // message text
            "DSYM089E Invalid or duplicate adapter name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM090E,           // message text
            "DSYM090E Unable to locate ID for adapter \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM091E,           // message text
            "DSYM091E Update adapter \'\'{0}\'\' name failed. Action canceled.",
           },

                        // message id
           {DSYM092E,           // message text
            "DSYM092E Update adapter \'\'{0}\'\' description failed. Action canceled.",
           },

                        // message id
           {DSYM093E,           // message text
            "DSYM093E Update adapter \'\'{0}\'\' signature failed. Action canceled.",
           },

                        // message id
           {DSYM095E,           // message text
            "DSYM095E Update adapter \'\'{0}\'\' communication attributes failed. Action canceled.",
           },

                        // message id
           {DSYM096E,           // message text
            "DSYM096E Update adapter \'\'{0}\'\' file attributes failed. Action canceled.",
           },

                        // message id
           {DSYM098E,           // message text
            "DSYM098E Unable to associate adapter with subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM099E,           // message text
            "DSYM099E Unable to disassociate adapter from subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM100I,           // message text
            "DSYM100I DataPropagator table subscription \'\'{0}\'\' created successfully. Additional steps may be required before the table subscription can be used for synchronization. Refer to the DB2 Everyplace Sync Server Administration Guide for more information.",
           },

                        // message id
           {DSYM102E,           // message text
            "DSYM102E Unable to delete adapter \'\'{0}\'\' as one or more subscriptions are currently using it. Action ignored.",
           },

                        // message id
           {DSYM104E,           // message text
            "DSYM104E Unable to connect to database \'\'{0}\'\' using driver \'\'{1}\'\', user ID \'\'{2}\'\'.",
           },

                        // message id
           {DSYM115W,           // message text
            "DSYM115W More than \'\'{0}\'\' available tables were found in the master database \'\'{1}\'\'. Only the first \'\'{2}\'\' tables will be displayed. Use the Filter button to limit the available tables result set.",
           },

                        // message id
           {DSYM122E,           // message text
            "DSYM122E Update custom subscription \'\'{0}\'\' other failed. Action canceled.",
           },

                        // message id
           {DSYM124E,           // message text
            "DSYM124E Unable to load adapter \'\'{0}\'\' customizer \'\'{1}\'\'. Action canceled.",
           },

                        // message id
           {DSYM125E,           // message text
            "DSYM125E Unable to load adapter \'\'{0}\'\' customizer \'\'{1}\'\', exception \'\'{2}\'\'. Action canceled.",
           },

                        // message id
           {DSYM127E,           // message text
            "DSYM127E No valid custom adapters found. Action canceled.",
           },

                        // message id
           {DSYM128E,           // message text
            "DSYM128E Unable to locate a local database which could be used as a mirror database.",
           },

                        // message id
           {DSYM132E,           // message text
            "DSYM132E The AS/400 source database \'\'{0}\'\' is not supported for JDBC table subscriptions.",
           },

                        // message id
           {DSYM133E,           // message text
            "DSYM133E Unable to complete custom subscription \'\'{0}\'\' as the custom adapter reported a failure while processing the save request. Action canceled.",
           },

                        // message id
           {DSYM134E,           // message text
            "DSYM134E Update adapter \'\'{0}\'\' class name failed. Action canceled.",
           },

                        // message id
           {DSYM135E,           // message text
            "DSYM135E Duplicate source and mirror databases \'\'{0}\'\' found.",
           },

                        // message id
           {DSYM136E,           // message text
            "DSYM136E Update subscription \'\'{0}\'\' encryption level failed. Action canceled.",
           },

                        // message id
           {DSYM137E,           // message text
            "DSYM137E Table \'\'{0}\'\' does not contain a primary key. Action canceled.",
           },

                        // message id
           {DSYM138E,           // message text
            "DSYM138E Update table subscription \'\'{0}\'\' subcolumns failed. Action canceled.",
           },

                        // message id
           {DSYM141E,           // message text
            "DSYM141E Invalid or duplicate subscription name \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM142E,           // message text
            "DSYM142E Unable to create subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM143E,           // message text
            "DSYM143E Unable to locate ID for subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM144E,           // message text
            "DSYM144E Update subscription \'\'{0}\'\' name failed. Action canceled.",
           },

                        // message id
           {DSYM145E,           // message text
            "DSYM145E Update subscription \'\'{0}\'\' description failed. Action canceled.",
           },

                        // message id
           {DSYM146E,           // message text
            "DSYM146E Update subscription \'\'{0}\'\' adapter failed. Action canceled.",
           },

                        // message id
           {DSYM149W,           // message text
            "DSYM149W One or more user defined indexes were removed as they will result in duplicate default index(es) using primary keys.",
           },

                        // message id
           {DSYM150I,           // message text
            "DSYM150I One or more imported indexes were removed as they would result in duplicate default index(es) using primary keys.",
           },

                        // message id
           {DSYM153E,           // message text
            "DSYM153E Unable to allow table changes to subscription \'\'{0}\'\' as the connection to database \'\'{1}\'\' using driver \'\'{2}\'\' and user ID \'\'{3}\'\' failed. The define subscription button is disabled.",
           },

                        // message id
           {DSYM155E,           // message text
            "DSYM155E Unable to use mirror \'\'{0}\'\' for source \'\'{1}\'\' as the mirror is already used by another subscription with a different source. Two different source databases may not share the same mirror database.",
           },

                        // message id
           {DSYM156E,           // message text
            "DSYM156E Unable to determine if any DB2 Everyplace devices are installed. One or more DB2 Everyplace device types must be installed in order to create or modify a subscription of this type. Check your DSYIdflt.properties file and ensure that you have a DB2e.InstalledDeviceTypes entry or rerun the DB2 Everyplace installation program.",
           },

                        // message id
           {DSYM157E,           // message text
            "DSYM157E One or more Sync Server servers were unable to block subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM158E,           // message text
            "DSYM158E Unable to connect to the LDAP server \'\'{0}\'\' using login \'\'{1}\'\'.\n\nSpecify a valid user name and/or password and try again or modify the DSYLDAP.properties to change the LDAP default connection information.\n\nLDAP exception: \'\'{2}\'\'.",
           },

                        // message id
           {DSYM159E,           // message text
            "DSYM159E Unable to determine the LDAP server to connect to as no WEBSERVICE_SOAP_ROUTER was specified in the file com/ibm/mobileserivces/DSYLDAP.properties. Specify a valid WEBSERIVCE_SOAP_ROUTER in the com/ibm/mobileservices/DSYLDAP.properties file and try again.",
           },

                        // message id
           {DSYM160W,           // message text
            "DSYM160W No groups matching DB2e* were found in the LDAP server \'\'{0}\'\'.",
           },

                        // message id
           {DSYM161W,           // message text
            "DSYM161W No users were found in the sync group \'\'{0}\'\', LDAP server \'\'{1}\'\'.",
           },

                        // message id
           {DSYM162W,           // message text
            "DSYM162W One or more DB2 Everyplace installed device types do not support table encryption. Table data on these devices will not be encrypted.",
           },

                        // message id
           {DSYM163E,           // message text
            "DSYM163E Table \'\'{0}\'\' contains a primary key column with a length exceeding 255 or the total length of all primary key columns exceeds 1024. Action canceled.",
           },

                        // message id
           {DSYM165E,           // message text
            "DSYM165E One or more Sync Server servers were not offline. All sync servers must be marked as offline to create a DataPropagator subscription. Action canceled.",
           },

                        // message id
           {DSYM166W,           // message text
            "DSYM166W The DataPropagator subscription \'\'{0}\'\' is currently read-only. The subscription may be viewed, but any changes made will be ignored because one or more Sync Server servers were not offline. All sync servers must be marked as offline to edit a DataPropagator subscription.",
           },

                        // message id
           {DSYM167E,           // message text
            "DSYM167E Source table \'\'{0}\'\' has a syntax error in the source to mirror where clause text: \'\'{1}\'\'. Action canceled.",
           },

                        // message id
           {DSYM168I,           // message text
            "DSYM168I User \'\'{0}\'\', device id \'\'{1}\'\', device type \'\'{2}\'\' was reset.",
           },

                        // message id
           {DSYM169E,           // message text
            "DSYM169E Update subscription \'\'{0}\'\' custom logic policy type \'\'{1}\'\' failed. Action canceled.",
           },

                        // message id
           {DSYM170E,           // message text
            "DSYM170E One or more column names in table \'\'{0}\'\' exceeds \'\'{1}\'\' characters.",
           },

                        // message id
           {DSYM171E,           // message text
            "DSYM171E DB2 Everyplace Mobile Devices Administration Center could not communicate with one or more servers and did not perform replication on the mirror database \'\'{0}\'\', reason: \'\'{1}\'\'. Action canceled.",
           },

                        // message id
           {DSYM172E,           // message text
            "DSYM172E Unable to delete subscription \'\'{0}\'\'. Action canceled.",
           },

                        // message id
           {DSYM173E,           // message text
            "DSYM173E Unable to delete subscription \'\'{0}\'\', reason: \'\'{1}\'\'. Action canceled.",
           },

                        // message id
           {DSYM174E,           // message text
            "DSYM174E Target table name \'\'{0}\'\' already used by another subscription for mirror \'\'{1}\'\'. Action canceled.",
           },

                        // message id
           {DSYM175E,           // message text
            "DSYM175E Unable to support the Join Filter feature for subscription \'\'{0}\'\', target table \'\'{1}\'\', reason: \'\'{2}\'\'. Action canceled.",
           },

                        // message id
           {DSYM176E,           // message text
            "DSYM176E Unable to locate a local database which could be used as a source database.",
           },

                        // message id
           {DSYM177I,           // message text
            "DSYM177I The source table \'\'{0}\'\' contains one or more columns whose datatypes are not supported. The following columns are unavailable for use in the subscription: \'\'{1}\'\'.",
           },

                        // message id
           {DSYM178I,           // message text
            "DSYM178I DB2 Everyplace Mobile Device Administration Center has detected that DB2 UDB v8.1 is installed. You are now running the UDB v7.2 Control Center which has DB2 Everyplace Sync Server support. Control Center specific objects will be hidden or disabled. Also, DPROPR support will be disabled in the DB2 Everyplace Mobile Device Administration Center. To adminstrate DPROPR, use the Replication Center and the DB2 Everyplace XML Scripting tool.",
           },

                        // message id
           {DSYM179E,           // message text
            "DSYM179E Unable to retrieve a list of tables from source database \'\'{0}\'\' using schema pattern \'\'{1}\'\', table pattern \'\'{2}\'\'. The list of tables to add may be empty. Reason: \'\'{3}\'\'.",
           },

                        // message id
           {DSYM180E,           // message text
            "DSYM180E The source table \'\'{0}\'\' contains one or more columns whose datatypes are not supported and are nullable with no default value specified. The table cannot be used in a table subscription. Action cancelled.",
           },

                        // message id
           {DSYM181E,           // message text
            "DSYM181E Unable to unblock subscription \'\'{0}\'\' until a replication on mirror database \'\'{1}\'\' is completed. Action cancelled.",
           },

                        // message id
           {DSYM182W,           // message text
            "DSYM182W Unable to support the Join Filter feature for subscription \'\'{0}\'\', target table \'\'{1}\'\', reason: \'\'{2}\'\'. Changes were committed.",
           },

                        // message id
           {DSYM183E,           // message text
            "DSYM183E Target table \'\'{0}\'\' is invalid. Action canceled.",
           },

                        // message id
           {DSYS000I,           // message text
            "DSYS000I Complete synchronization request received; \'\'{0}\'\' operation started for user \'\'{1}\'\', session \'\'{2}\'\', for subscription \'\'{3}\'\'.",
           },

                        // message id
           {DSYS001I,           // message text
            "DSYS001I Synchronization ended for user \'\'{0}\'\', session \'\'{1}\'\', for subscription \'\'{2}\'\'.",
           },

                        // message id
           {DSYS002E,           // message text
            "DSYS002E Synchronization failed for user \'\'{0}\'\', session \'\'{1}\'\', for subscription \'\'{2}\'\': \'\'{3}\'\'.",
           },

                        // message id
           {DSYS003I,           // message text
            "DSYS003I Replication started for database \'\'{0}\'\'.",
           },

                        // message id
           {DSYS004I,           // message text
            "DSYS004I Replication ended for database \'\'{0}\'\'.",
           },

                        // message id
           {DSYS005E,           // message text
            "DSYS005E Replication failed for database \'\'{0}\'\': \'\'{1}\'\'.",
           },

                        // message id
           {DSYS006I,           // message text
            "DSYS006I Receiving synchronization request from user \'\'{0}\'\', session \'\'{1}\'\', for subscription \'\'{2}\'\'.",
           },

                        // message id
           {DSYS007I,           // message text
            "DSYS007I Restarting synchronization for user \'\'{0}\'\', session \'\'{1}\'\', for subscription \'\'{2}\'\', from state \'\'{3}\'\'.",
           },

                        // message id
           {DSYS008I,           // message text
            "DSYS008I Synchronization started for user \'\'{0}\'\'.",
           },

                        // message id
           {DSYS009I,           // message text
            "DSYS009I Synchronization completed for user \'\'{0}\'\'.",
           },

                        // message id
           {DSYS010I,           // message text
            "DSYS010I Starting synchronization.",
           },

                        // message id
           {DSYS011I,           // message text
            "DSYS011I Receiving synchronization request for specified subscription.",
           },

                        // message id
           {DSYS012I,           // message text
            "DSYS012I Subscription synchronization in progress.",
           },

                        // message id
           {DSYS013I,           // message text
            "DSYS013I Subscription synchronization completed.",
           },

                        // message id
           {DSYS014E,           // message text
            "DSYS014E Subscription synchronization failed.",
           },

                        // message id
           {DSYS015W,           // message text
            "DSYS015W Previous session was incomplete, performing session cancellation recovery for user \'\'{0}\'\', session \'\'{1}\'\', for subscription \'\'{2}\'\'.",
           },

                        // message id
           {DSYS016I,           // message text
            "DSYS016I User \'\'{0}\'\' will be forced to refresh table \'\'{1}\'\' on its next synchronization request.",
           },

                        // message id
           {DSYS017I,           // message text
            "DSYS017I User \'\'{0}\'\' upgraded device successfully.",
           },

                        // message id
           {DSYS018E,           // message text
            "DSYS018E User \'\'{0}\'\' failed to upgrade device.",
           },

                        // message id
           {DSYS019I,           // message text
            "DSYS019I User \'\'{0}\'\' has begun to upgrade device.",
           },

                        // message id
           {DSYS020E,           // message text
            "DSYS020E The directory specified in DSYDeploy.properties does not exist: \'\'{0}\'\'.",
           },

                        // message id
           {DSYS021E,           // message text
            "DSYS021E User \'\'{0}\'\' is not a member of the required LDAP \'\'{1}\'\' group. Session aborted.",
           },

                        // message id
           {DSYS023E,           // message text
            "DSYS023E User \'\'{0}\'\' belongs to more than one DB2e* LDAP group. Session aborted.",
           },

                        // message id
           {DSYS024W,           // message text
            "DSYS024W The synchronization thread pool has reached maximum capacity.",
           },

                        // message id
           {DSYS025W,           // message text
            "DSYS025W The synchronization connection pool has reached maximum capacity.",
           },

                        // message id
           {DSYS026W,           // message text
            "DSYS026W The device \'\'{0}\'\' in group \'\'{1}\'\' has failed to authenticate because it is not enabled.",
           },

                        // message id
           {DSYS027W,           // message text
            "DSYS027W The device \'\'{0}\'\' for user \'\'{1}\'\' has failed to authenticate because it is not associated with a group.",
           },

                        // message id
           {DSYS032W,           // message text
            "DSYS032W The user \'\'{0}\'\' with device \'\'{1}\'\' cannot synchronize because the subscription is blocked.",
           },

                        // message id
           {DSYT001E,           // message text
            "DSYT001E User ''{0}'' cannot override data filter ''{1}'' because the data filter is not defined for this user''s group ''{2}''.",
           },

                        // message id
           {DSYT002E,           // message text
            "DSYT002E Data filter ''{0}'' is specified more than once.",
           },

                        // message id
           {DSYT003E,           // message text
            "DSYT003E Subscription ''{0}'' is not a jdbc subscription.",
           },

                        // message id
           {DSYT004E,           // message text
            "DSYT004E Could not create index ''{0}'' on table ''{1}'' in mirror database.",
           },

                        // message id
           {DSYT005E,           // message text
            "DSYT005E Subscription ''{0}'' is not an upload subscription.",
           },

                        // message id
           {DSYT006E,           // message text
            "DSYT006E Adapter type does not match subscription type for subscription ''{0}''.",
           },

                        // message id
           {DSYT007E,           // message text
            "DSYT007E Subscription ''{0}'' is not a file subscription.",
           },

                        // message id
           {DSYT008E,           // message text
            "DSYT008E Could not unblock subscription ''{0}''.",
           },

                        // message id
           {DSYT009E,           // message text
            "DSYT009E Subscription ''{0}'' is not a custom subscription.",
           },

                        // message id
           {DSYT010E,           // message text
            "DSYT010E Conflicting include and exclude tags detected.",
           },

                        // message id
           {DSYT011E,           // message text
            "DSYT011E 'Order' tags used in XML scripts must specify ascending order. XML Scripting tool found order ''{0}'' after processing order ''{1}''.",
           },

                        // message id
           {DSYT012E,           // message text
            "DSYT012E Column ''{0}'' with data type ''{1}'' cannot be replicated. Data type is not supported.",
           },

                        // message id
           {DSYT013E,           // message text
            "DSYT013E Subscription ''{0}'' has no tables.",
           },

                        // message id
           {DSYT014I,           // message text
            "DSYT014I Including table ''{0}'' to subscription ''{1}''.",
           },

                        // message id
           {DSYT015E,           // message text
            "DSYT015E Table ''{0}'' already exists in subscription ''{1}''.",
           },

                        // message id
           {DSYT016E,           // message text
            "DSYT016E A table named ''{0}'' does not exist in subscription ''{1}''.",
           },

                        // message id
           {DSYT017I,           // message text
            "DSYT017I Altering table ''{0}'' in subscription ''{1}''.",
           },

                        // message id
           {DSYT018E,           // message text
            "DSYT018E Unexpected join filter value ''{0}''.",
           },

                        // message id
           {DSYT019I,           // message text
            "DSYT019I 'JoinFilter' tag for subscription tables does not apply to upload subscriptions. It will be ignored.",
           },

                        // message id
           {DSYT020I,           // message text
            "DSYT020I Mirror only index is not applicable in this context. Index ''{0}'' is ignored.",
           },

                        // message id
           {DSYT021I,           // message text
            "DSYT021I Excluding source database column ''{0}'' from target table ''{1}''.",
           },

                        // message id
           {DSYT022I,           // message text
            "DSYT022I Setting up synchronization and replication attributes of source column ''{0}''.",
           },

                        // message id
           {DSYT023E,           // message text
            "DSYT023E Source column ''{0}'' is being skipped in the XML script. Column may need to have default value for the table replication to succeed. Source column name will be used for target name.",
           },

                        // message id
           {DSYT024I,           // message text
            "DSYT024I Blocking subscription ''{0}''.",
           },

                        // message id
           {DSYT025I,           // message text
            "DSYT025I Unblocking subscription ''{0}''.",
           },

                        // message id
           {DSYT026E,           // message text
            "DSYT026E The value of the element ''{0}'' should be a valid integer. Specified value is ''{1}''.",
           },

                        // message id
           {DSYT027E,           // message text
            "DSYT027E ''{0}'' tag is not valid when source database is not DB2.",
           },

                        // message id
           {DSYT028E,           // message text
            "DSYT028E Could not block mirror database ''{0}''.",
           },

                        // message id
           {DSYT029E,           // message text
            "DSYT029E Cannot change the name of an LDAP user.",
           },

                        // message id
           {DSYT030E,           // message text
            "DSYT030E There was an error creating an LDAP user and associating it with Sync Server.",
           },

                        // message id
           {DSYT031E,           // message text
            "DSYT031E There was an error creating an LDAP group and associating it with Sync Server.",
           },

                        // message id
           {DSYT032E,           // message text
            "DSYT032E Cannot change the name of an LDAP group.",
           },

                        // message id
           {DSYT033E,           // message text
            "DSYT033E A valid name for the user must be provided.",
           },

                        // message id
           {DSYT034I,           // message text
            "DSYT034I Updating control database.",
           },

                        // message id
           {DSYT035E,           // message text
            "DSYT035E A valid name for the group must be provided.",
           },

                        // message id
           {DSYT036E,           // message text
            "DSYT036E ''{0}'' is not a SyncGroup. A valid SyncGroup name that is specified as a SyncGroup in DSYLDAP.properties file must be provided as the SyncGroup of this user.",
           },

                        // message id
           {DSYT037E,           // message text
            "DSYT037E User''s group name ''{0}'' must start with ''DB2e''.",
           }

        };
      // Returns the shared array itself, so each caller gets the same object.
      return contents;
    }
}
