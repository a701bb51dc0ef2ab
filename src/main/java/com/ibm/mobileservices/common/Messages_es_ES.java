/*
 * Supplies the Spanish (Spain) text for the program's numbered messages as a
 * java.util.ListResourceBundle. A two-column table pairs each key from the Messages class with a
 * message pattern, and getContents hands that table to the JDK bundle machinery.
 * ResourceBundle.getBundle picks this class by its name suffix when asked for the es_ES locale
 * under the matching base name. On the first lookup, the JDK calls getContents and indexes the
 * rows by key. A key missing from this table is then looked up in the parent bundle of the locale
 * chain, if one is found.
 */
package com.ibm.mobileservices.common;

import java.util.ListResourceBundle;

/**
 * Only the inherited ListResourceBundle machinery reads this class: getString or getObject on an
 * instance reaches handleGetObject, which builds its key map from getContents the first time it is
 * used. Adding a message therefore needs only a new row in the table below, with a key that the
 * code calling the bundle looks up.
 */
public class Messages_es_ES extends ListResourceBundle
{

   /**
    * Holds a license notice as a compile-time string constant inside the class. It plays no part
    * in message lookup, because ListResourceBundle reads only the array returned by getContents.
    */
   private static final String copyright = "Licensed Materials -- Property of Acme\n" +
      "(c) Copyright Acme, 2000-2003.\n" +
      "All Rights Reserved.\n" +
      "US Government Users Restricted Rights -\n" +
      "Use, duplication or disclosure restricted by\n" +
      "GSA ADP Schedule Contract with Acme.";

   private static Object[][] contents =
   {
      { Messages.DSYA002E,
      "DSYA002E El usuario ''{0}'' no pudo registrar el dispositivo ''{1}'' pues "
       + "el dispositivo ya est\u00E1 registrado para el usuario ''{2}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYD006E,
	   "DSYD006E El supervisor de sesiones MDSS ha encontrado una excepci\u00F3n "
	   + "procedente de la sentencia SQL: ''{0}''." },
      { Messages.DSYD007E,
       "DSYD007E La agrupaci\u00F3n de conexiones MDSS ha encontrado la "
       + "excepci\u00F3n: ''{0}''." },
      { Messages.DSYD010E,
       "DSYD010E El adaptador de DB2 no ha podido generar un archivo de "
       + "contrase\u00F1as de DataPropagator para el calificador de Apply "
       + "''{0}''." },
      { Messages.DSYD011E,
       "DSYD011E El adaptador de DB2 no ha podido crear las tablas necesarias "
       + "para sincronizar la tabla ''{0}''.''{1}'' de la base de datos "
       + "''{2}''." },
      { Messages.DSYD012E,
       "DSYD012E El adaptador de DB2 no ha podido descartar las tablas "
       + "necesarias para sincronizar la tabla ''{0}''.''{1}'' de la base de "
       + "datos ''{2}''." },
      { Messages.DSYD014E,
       "DSYD014E El adaptador de DB2 no ha podido acceder a la tabla de "
       + "r\u00E9plica de sincronizaci\u00F3n ''{0}''.''{1}'' de la base de datos "
       + "''{2}''." },
      { Messages.DSYD015E,
       "DSYD015E El adaptador de DB2 no ha podido acceder a las tablas de "
       + "sincronizaci\u00F3n de la periferia de la tabla de r\u00E9plica ''{0}''.''{1}'' "
       + "de la base de datos ''{2}''." },
      { Messages.DSYD018E,
       "DSYD018E El adaptador de DB2 no ha podido acceder a la tabla "
       + "ASN.IBMSNAP_APPLYTRAIL de la base de datos ''{0}''." },
      { Messages.DSYD019E,
       "DSYD019E El adaptador de DB2 no ha podido acceder a la tabla "
       + "ASN.IBMSNAP_UOW de la base de datos ''{0}''." },
      { Messages.DSYD022E,
       "DSYD022E El adaptador de DB2 no ha podido acceder a la tabla de datos "
       + "de cambios ''{0}'' de la base de datos ''{1}''." },
      { Messages.DSYD027E,
       "DSYD027E El proceso Apply de DataPropagator ha fallado para la base "
       + "de datos ''{0}'', calificador de Apply ''{1}''." },
      { Messages.DSYD028I,
       "DSYD028I Se ha rechazado un elemento de sincronizaci\u00F3n para la base "
       + "de datos ''{0}'', tabla ''{1}''.''{2}'', clave primaria ''{3}'', desde "
       + "el dispositivo ''{4}'' debido a ''{5}''." },
      { Messages.DSYD029W,
       "DSYD029W El Servidor de sincronizaci\u00F3n de DB2 Everyplace ha detectado "
       + "un error de sintaxis en la cl\u00E1usula WHERE del usuario en la tabla "
       + "de r\u00E9plica ''{0}'' de la base de datos ''{1}''. ''{2}'' ''{3}''" },
      { Messages.DSYD030I,
       "DSYD030I Uso: com.ibm.mobileservices.adapter.rdb.Replicate base_datos_r\u00E9plica" },
      { Messages.DSYD031I,
       "DSYD031I La petici\u00F3n para iniciar la duplicaci\u00F3n en la base de datos "
       + "''{0}'' se proces\u00F3 correctamente." },
      { Messages.DSYD032E,
       "DSYD032E La tabla de b\u00FAsqueda ''{0}'' no se encuentra en la base de "
       + "datos de r\u00E9plica, pero se menciona en el filtro de usuario de "
       + "''{1}'' en ''{2}''." },
      { Messages.DSYD033E,
       "DSYD033E El adaptador de DB2 ha recibido una petici\u00F3n para un ID de "
       + "suscripci\u00F3n no v\u00E1lido ''{0}'' para el tipo de dispositivo ''{1}'', "
       + "ID de dispositivo ''{2}'' y usuario ''{3}''." },
      { Messages.DSYD035E,
       "DSYD035E La duplicaci\u00F3n de ''{0}'' est\u00E1 bloqueada: ''{1}''." },
      { Messages.DSYD037E,
       "DSYD037E No hay ninguna tabla de suscripci\u00F3n definida para ''{0}''." },
      { Messages.DSYD038E,
       "DSYD038E Los tres \u00FAltimos intentos de comunicar con el servidor "
       + "''{0}'' han dado como resultado un error de comunicaci\u00F3n." },
      { Messages.DSYD039E,
       "DSYD039E El valor por omisi\u00F3n de ''{0}'' no est\u00E1 definido en el "
       + "grupo ''{1}'' o en el usuario ''{2}'' para la tabla ''{3}'' de la "
       + "base de datos ''{4}''." },
      { Messages.DSYD040E,
       "DSYD040E The JDBC replication infrastructure is incompatible with this installation of DB2 Everyplace Sync Server." },
      { Messages.DSYF000E,
       "DSYF000E MDSS ha encontrado una excepci\u00F3n ''{0}''." },
      { Messages.DSYG001E, "DSYG001E Se ha producido una excepci\u00F3n inesperada: ''{0}''." },
      { Messages.DSYG003E,
       "DSYG003E No se puede conectar con la base de datos ''{0}''." },
      { Messages.DSYG004I,
       "DSYG004I La conexi\u00F3n con la base de datos ''{0}'' ha sido satisfactoria." },
      { Messages.DSYG005E,
       "DSYG005E No se encontr\u00F3 una licencia v\u00E1lida para la instalaci\u00F3n del producto." },
      { Messages.DSYG006I,
       "DSYG006I La licencia de evaluaci\u00F3n para la instalaci\u00F3n del producto caduca "
       + "dentro de ''{0}'' d\u00EDas." },
      { Messages.DSYG007I,
       "DSYG007I No se puede abrir el archivo de anotaciones, excepci\u00F3n: ''{0}''." },
      { Messages.DSYG008I,
       "DSYG008I No se puede escribir en el archivo de anotaciones ''{0}'', "
       + "excepci\u00F3n: ''{1}''." },
      { Messages.DSYG010E,
       "DSYG010E La base de datos de control DSYCTLDB es incompatible con "
       + "esta instalaci\u00F3n del servidor de sincronizaci\u00F3n: ''{0}''" },
      { Messages.DSYG011E,
       "DSYG011E No se puede leer el archivo ''{0}''." },
      { Messages.DSYG013E,
       "DSYG013E No se ha podido cargar la subclase CustomLogicPolicy ''{0}''." },
      { Messages.DSYG014I,
       "DSYG014I Se est\u00E1 bloqueando la base de datos de r\u00E9plica ''{0}''." },
      { Messages.DSYG015I,
       "DSYG015I Se est\u00E1 actualizando la base de datos de control." },
      { Messages.DSYG016I,
       "DSYG016I Se est\u00E1 desbloqueando la base de datos de r\u00E9plica ''{0}''." },
      { Messages.DSYG017E,
       "DSYG017E No se puede editar la suscripci\u00F3n porque ha habido un error "
       + "al cargar los detalles de la suscripci\u00F3n: ''{0}''" },
      { Messages.DSYG018I,
       "DSYG018I Se est\u00E1 duplicando la base de datos de r\u00E9plica ''{0}''." },
      { Messages.DSYG019I,
       "DSYG019I No hay cambios que aplicar en la base de datos de control "
       + "para la suscripci\u00F3n ''{0}''." },
      { Messages.DSYG020I,
       "DSYG020I Se est\u00E1n creando activadores." },
      { Messages.DSYG021I,
       "DSYG021I Se est\u00E1n creando tablas de control de duplicaci\u00F3n." },
      { Messages.DSYG022I,
       "DSYG022I Se est\u00E1n estableciendo estructuras de control de filtrado de uni\u00F3n." },
      { Messages.DSYG023I,
       "DSYG023I Se est\u00E1 solicitando duplicaci\u00F3n." },
      { Messages.DSYG024I,
       "DSYG024I Se est\u00E1n eliminando estructuras de control de filtrado de uni\u00F3n." },
      { Messages.DSYG025I, "DSYG025I Se est\u00E1n eliminando tablas de control de duplicaci\u00F3n." },
      { Messages.DSYG026I, "DSYG026I Se est\u00E1n eliminando activadores." },
      { Messages.DSYG027E,
       "DSYG027E La conexi\u00F3n con la base de datos ''{0}'' ha fallado; "
       + "por lo tanto, no es posible inicializar por completo la suscripci\u00F3n "
       + "''{1}''." },
      { Messages.DSYG028E,
       "DSYG028E La tabla ''{0}'' no se encuentra en la base de datos ''{1}''." },
      { Messages.DSYG029E,
       "DSYG029E No se han podido cargar las tablas de la suscripci\u00F3n ''{0}''. "
       + "Causa ra\u00EDz: ''{1}''" },
      { Messages.DSYJ000E,
       "DSYJ000E El adaptador de base de datos ha detectado una operaci\u00F3n de "
       + "no inserci\u00F3n en una suscripci\u00F3n Put: ''{0}''." },
      { Messages.DSYJ001E,
       "DSYJ001E Se ha producido un error de base de datos. ''{0}''" },
      { Messages.DSYJ002E,
       "DSYJ002E Nombre de controlador de JDBC no v\u00E1lido ''{0}''." },
      { Messages.DSYM000E,
       "DSYM000E No se puede iniciar el Centro de administraci\u00F3n de dispositivos "
       + "port\u00E1tiles de DB2 Everyplace porque la base de control necesaria "
       + "'DSYCTLDB' no existe o no es v\u00E1lida." },
      { Messages.DSYM001E,
       "DSYM001E No se puede localizar el ID del conjunto de suscripci\u00F3n ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM006E,
       "DSYM006E Nombre de conjunto de suscripci\u00F3n ''{0}'' no v\u00E1lido o duplicado. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM007E,
       "DSYM007E No se ha podido actualizar el nombre del conjunto de suscripci\u00F3n "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM008E,
       "DSYM008E No se ha podido actualizar la descripci\u00F3n del conjunto de "
       + "suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM009E,
       "DSYM009E No se ha podido actualizar la signatura del conjunto de suscripci\u00F3n "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM010E,
       "DSYM010E No se han podido actualizar las suscripciones del conjunto de "
       + "suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM011E,
       "DSYM011E No se han podido actualizar los grupos del conjunto de suscripci\u00F3n "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM012E,
       "DSYM012E No se encuentra el ID del usuario ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM013E,
       "DSYM013E Nombre de usuario ''{0}'' no v\u00E1lido o duplicado. Acci\u00F3n cancelada." },
      { Messages.DSYM014E,
       "DSYM014E No se ha podido actualizar el nombre del usuario ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM015E,
       "DSYM015E No se ha podido actualizar la descripci\u00F3n del usuario ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM016E,
       "DSYM016E No se puede asociar el grupo con el usuario ''{0}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM017E,
       "DSYM017E No se ha podido actualizar la contrase\u00F1a del usuario ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM018E,
       "DSYM018E No se ha podido actualizar el estado habilitado del usuario ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM019E,
       "DSYM019E No se han podido actualizar los filtros de datos del usuario "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM020E,
       "DSYM020E No se ha podido eliminar el filtro de datos ''{0}'' del usuario. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM021E,
       "DSYM021E No se ha podido eliminar el filtro de datos ''{0}'' del grupo. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM023E,
       "DSYM023E No se puede localizar el ID para el grupo ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM024E,
       "DSYM024E Nombre de grupo ''{0}'' no v\u00E1lido o duplicado. Acci\u00F3n cancelada." },
      { Messages.DSYM025E,
       "DSYM025E No se ha podido actualizar el nombre del grupo ''{0}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM026E,
       "DSYM026E No se ha podido actualizar la descripci\u00F3n del grupo ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM028E,
       "DSYM028E No se ha podido actualizar el estado habilitado del grupo ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM029E,
       "DSYM029E No se puede asociar el usuario con el grupo ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM030E,
       "DSYM030E No se puede disociar el conjunto de suscripci\u00F3n del grupo ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM031E,
       "DSYM031E No se han podido actualizar los filtros de datos del grupo ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM032E,
       "DSYM032E No se encuentra el ID de la suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM040E,
       "DSYM040E No se ha podido actualizar la indicaci\u00F3n horaria de la "
       + "suscripci\u00F3n de archivo ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM042E,
       "DSYM042E No se ha podido actualizar la fuente de la suscripci\u00F3n de "
       + "archivo ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM043E,
       "DSYM043E No se ha podido actualizar el destino de la suscripci\u00F3n de archivo "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM045E,
       "DSYM045E Base de datos fuente no v\u00E1lida para la suscripci\u00F3n de tabla ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM046E,
       "DSYM046E Nombre de descripci\u00F3n de tabla ''{0}'' no v\u00E1lido o duplicado. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM047E,
       "DSYM047E Falta la suscripci\u00F3n de DataPropagator o no es v\u00E1lida. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM048E,
       "DSYM048E No se pueden crear propiedades de duplicaci\u00F3n de fuente para la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM049E,
       "DSYM049E No se pueden crear propiedades de duplicaci\u00F3n de r\u00E9plica para "
       + "la suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM052E,
       "DSYM052E No se puede localizar el ID de propiedades de duplicaci\u00F3n de fuente "
       + "para la suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM053E,
       "DSYM053E No se puede localizar el ID de propiedades de duplicaci\u00F3n de "
       + "r\u00E9plica para la suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM056E,
       "DSYM056E No se ha podido actualizar el sistema fuente de la suscripci\u00F3n de "
       + "tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM057E,
       "DSYM057E No se ha podido actualizar la instancia fuente de la suscripci\u00F3n "
       + "de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM058E,
       "DSYM058E No se ha podido actualizar la base de datos fuente de la suscripci\u00F3n "
       + "de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM059E,
       "DSYM059E No se ha podido actualizar el ID de usuario fuente de la suscripci\u00F3n "
       + "de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM060E,
       "DSYM060E No se ha podido actualizar la contrase\u00F1a fuente de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM061E,
       "DSYM061E No se ha podido actualizar la base de datos de r\u00E9plica de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM062E,
       "DSYM062E No se ha podido actualizar el ID de usuario de r\u00E9plica de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM063E,
       "DSYM063E No se ha podido actualizar la contrase\u00F1a de r\u00E9plica de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM064E,
       "DSYM064E No se ha podido actualizar la ventana de sincronizaci\u00F3n de "
       + "r\u00E9plica de la suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM066E,
       "DSYM066E No se ha podido actualizar la base de datos de destino de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM067E,
       "DSYM067E No se ha podido actualizar el calificador de Apply de la "
       + "suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM070E,
       "DSYM070E No se han podido actualizar las subtablas de la suscripci\u00F3n "
       + "de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM072E,
       "DSYM072E No se pueden crear tablas de control del gestor de tablas "
       + "DataPropagator para la suscripci\u00F3n de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM073I,
       "DSYM073I No se pueden actualizar las tablas de control del gestor de "
       + "tablas DataPropagator para la suscripci\u00F3n de tabla ''{0}''." },
      { Messages.DSYM074E,
       "DSYM074E La suscripci\u00F3n de duplicaci\u00F3n que utiliza la tabla fuente "
       + "''{0}'' y la tabla de destino ''{1}'' no contiene una columna de destino "
       + "con una clave principal. Acci\u00F3n cancelada." },
      { Messages.DSYM075E,
       "DSYM075E El Centro de administraci\u00F3n de dispositivos port\u00E1tiles de DB2 Everyplace "
       + "ha encontrado una excepci\u00F3n inesperada: ''{0}''. Intente corregir el "
       + "error especificado en la excepci\u00F3n. Si no puede hacerlo, "
       + "cierre el Centro de administraci\u00F3n de dispositivos port\u00E1tiles de DB2 Everyplace y vuelva a "
       + "intentarlo." },
      { Messages.DSYM077E,
       "DSYM077E La contrase\u00F1a y la contrase\u00F1a de confirmaci\u00F3n del usuario ''{0}'' "
       + "no coinciden. Acci\u00F3n cancelada." },
      { Messages.DSYM079E,
       "DSYM079E La contrase\u00F1a y la contrase\u00F1a de confirmaci\u00F3n de la base de "
       + "datos fuente de la suscripci\u00F3n de tabla ''{0}'' no coinciden. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM080E,
       "DSYM080E La contrase\u00F1a y la contrase\u00F1a de confirmaci\u00F3n de la base de "
       + "datos de r\u00E9plica de la suscripci\u00F3n de tabla ''{0}'' no coinciden. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM082E,
       "DSYM082E Nombres de tabla de destino duplicados ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM083E,
       "DSYM083E Nombres de tabla de destino duplicados para suscripciones de tabla "
       + "asignados al conjunto de suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM084E,
       "DSYM084E Nombres de tabla de destino duplicados para suscripciones de tabla "
       + "asignados al conjunto de suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM085E,
       "DSYM085E La asignaci\u00F3n del conjunto de suscripci\u00F3n ''{0}'' a uno o "
       + "varias aplicaciones seleccionadas dar\u00EDa como resultado nombres de tabla "
       + "de destino de suscripci\u00F3n de tabla duplicados. Acci\u00F3n cancelada." },
      { Messages.DSYM086E,
       "DSYM086E La asignaci\u00F3n de la suscripci\u00F3n de tabla ''{0}'' a uno o varios "
       + "conjuntos de suscripci\u00F3n seleccionados dar\u00EDa como resultado nombres de "
       + "tabla de destino de suscripci\u00F3n de tabla duplicados. Acci\u00F3n cancelada." },
      { Messages.DSYM087E,
       "DSYM087E La asignaci\u00F3n de uno o varios conjuntos de suscripci\u00F3n al grupo "
       + "''{0}'' dar\u00EDa como resultado nombres de tabla de destino de "
       + "suscripci\u00F3n de tablas duplicados. Acci\u00F3n cancelada." },
      { Messages.DSYM088E,
       "DSYM088E No se ha podido suprimir la instancia de un adaptador por omisi\u00F3n "
       + "DSY ''{0}''. Acci\u00F3n ignorada." },
      { Messages.DSYM089E,
       "DSYM089E Nombre de adaptador ''{0}'' no v\u00E1lido o duplicado. Acci\u00F3n cancelada." },
      { Messages.DSYM090E,
       "DSYM090E No se encuentra el ID del adaptador ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM091E,
       "DSYM091E No se ha podido actualizar el nombre del adaptador ''{0}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM092E,
       "DSYM092E No se ha podido actualizar la descripci\u00F3n del adaptador ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM093E,
       "DSYM093E No se ha podido actualizar la signatura del adaptador ''{0}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM095E,
       "DSYM095E No se han podido actualizar los atributos de comunicaci\u00F3n del "
       + "adaptador ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM096E,
       "DSYM096E No se han podido actualizar los atributos de archivo del adaptador ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM098E,
       "DSYM098E No se puede asociar el adaptador con la suscripci\u00F3n ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM099E,
       "DSYM099E No se puede disociar el adaptador de la suscripci\u00F3n ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM100I,
       "DSYM100I La suscripci\u00F3n de la tabla DataPropagator ''{0}'' se ha creado "
       + "satisfactoriamente. Puede que tenga que llevar a cabo pasos adicionales "
       + "antes de poder utilizar la tabla de suscripci\u00F3n para sincronizaci\u00F3n. "
       + "Consulte el manual DB2 Everyplace Sync Server Administration Guide para "
       + "obtener m\u00E1s informaci\u00F3n." },
      { Messages.DSYM102E,
       "DSYM102E No se puede suprimir el adaptador ''{0}'' ya que una o varias "
       + "suscripciones lo est\u00E1n utilizando en este momento. Acci\u00F3n ignorada." },
      { Messages.DSYM104E,
       "DSYM104E No se puede conectar con la base de datos ''{0}'' utilizando "
       + "el controlador ''{1}'', el ID de usuario ''{2}''." },
      { Messages.DSYM115W,
       "DSYM115W Se han encontrado m\u00E1s de ''{0}'' tablas disponibles en la "
       + "base de datos maestra ''{1}''. S\u00F3lo se visualizar\u00E1n las primeras "
       + "''{2}'' tablas. Utilice el bot\u00F3n Filtrar para limitar el conjunto de resultados "
       + "de tablas disponibles." },
      { Messages.DSYM122E,
       "DSYM122E No se ha podido actualizar otra suscripci\u00F3n personalizada ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM124E,
       "DSYM124E No se puede cargar el personalizador ''{1}'' de adaptador ''{0}''. Acci\u00F3n "
       + "cancelada." },
      { Messages.DSYM125E,
       "DSYM125E No se puede cargar el personalizador ''{1}'' de adaptador "
       + "''{0}'', excepci\u00F3n ''{2}''. Acci\u00F3n cancelada." },
      { Messages.DSYM127E,
       "DSYM127E No se ha encontrado ning\u00FAn adaptador personalizado v\u00E1lido. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM128E,
       "DSYM128E No se ha podido ubicar una base de datos local que pueda "
       + "utilizarse como base de datos de imagen." },
      { Messages.DSYM132E,
       "DSYM132E No se soporta la base de datos fuente de AS/400 ''{0}'' para "
       + "suscripciones de tabla de JDBC." },
      { Messages.DSYM133E,
       "DSYM133E No se puede completar la suscripci\u00F3n personalizada ''{0}'' "
       + "porque el adaptador personalizado ha informado de una anomal\u00EDa al "
       + "procesar la petici\u00F3n de guardar. Acci\u00F3n cancelada." },
      { Messages.DSYM134E,
       "DSYM134E No se ha podido actualizar el nombre de clase del adaptador "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM135E,
       "DSYM135E Se han encontrado bases de datos fuente y de r\u00E9plica ''{0}'' "
       + "duplicadas." },
      { Messages.DSYM136E,
       "DSYM136E No se ha podido actualizar el nivel de cifrado de la "
       + "suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM137E,
       "DSYM137E La tabla ''{0}'' no contiene una clave primaria. Acci\u00F3n cancelada." },
      { Messages.DSYM138E,
       "DSYM138E No se han podido actualizar las subcolumnas de la suscripci\u00F3n "
       + "de tabla ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM141E,
       "DSYM141E Nombre de suscripci\u00F3n ''{0}'' no v\u00E1lido o duplicado. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM142E,
       "DSYM142E No se puede crear la suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM143E,
       "DSYM143E No se encuentra el ID de la suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM144E,
       "DSYM144E No se ha podido actualizar el nombre de la suscripci\u00F3n ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM145E,
       "DSYM145E No se ha podido actualizar la descripci\u00F3n de la suscripci\u00F3n "
       + "''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM146E,
       "DSYM146E No se ha podido actualizar el adaptador de la suscripci\u00F3n ''{0}''. "
       + "Acci\u00F3n cancelada." },
      { Messages.DSYM149W,
       "DSYM149W Se han eliminado uno o m\u00E1s \u00EDndices definidos por el usuario "
       + "pues dar\u00EDan lugar a \u00EDndices por omisi\u00F3n duplicados al utilizar "
       + "claves primarias." },
      { Messages.DSYM150I,
       "DSYM150I Se han eliminado uno o m\u00E1s \u00EDndices importados pues "
       + "dar\u00EDan lugar a \u00EDndices duplicados al utilizar claves primarias." },
      { Messages.DSYM153E,
       "DSYM153E No se pueden permitir cambios de tabla en la suscripci\u00F3n "
       + "''{0}'' pues ha fallado la conexi\u00F3n con la base de datos ''{1}'' "
       + "utilizando el controlador ''{2}'' y el ID de usuario ''{3}''. El "
       + "bot\u00F3n Definir Suscripci\u00F3n est\u00E1 inhabilitado." },
      { Messages.DSYM155E,
       "DSYM155E No se puede utilizar la r\u00E9plica ''{0}'' para la fuente ''{1}'' "
       + "pues otra suscripci\u00F3n ya utiliza la r\u00E9plica con una fuente diferente. "
       + "Dos bases de datos fuente diferentes no pueden tener la misma base "
       + "de datos de r\u00E9plica." },
      { Messages.DSYM156E,
       "DSYM156E No se puede determinar si cualquiera de los dispositivos DB2 "
       + "Everyplace est\u00E1n instalados. Uno o m\u00E1s de los tipos de dispositivo "
       + "DB2 Everyplace debe estar instalado para poder crear o modificar una "
       + "suscripci\u00F3n de este tipo. Repase el archivo DSYIdflt.properties y "
       + "compruebe que contenga la entrada DB2e.InstalledDeviceTypes o ejecute "
       + "de nuevo el programa de instalaci\u00F3n de DB2 Everyplace." },
      { Messages.DSYM157E,
       "DSYM157E Uno o m\u00E1s servidores del servidor de sincronizaci\u00F3n "
       + "no han podido bloquear la suscripci\u00F3n ''{0}''. Acci\u00F3n cancelada." },
      { Messages.DSYM158E,
       "DSYM158E No se puede conectar con el servidor LDAP ''{0}'' utilizando "
       + "el nombre de conexi\u00F3n ''{1}''.\n\n"
       + "Especifique un nombre de usuario o contrase\u00F1a v\u00E1lidos y pruebe "
       + "de nuevo o modifique DSYLDAP.properties para cambiar la informaci\u00F3n "
       + "de conexi\u00F3n predefinida correspondiente a LDAP.\n\n"
       + "Excepci\u00F3n de LDAP: ''{2}''." },
      { Messages.DSYM159E,
       "DSYM159E No se puede determinar el servidor LDAP con el que conectar, "
       + "pues no se especific\u00F3 una entrada WEBSERVICE_SOAP_ROUTER en el "
       + "archivo com/ibm/mobileserivces/DSYLDAP.properties. Especifique una "
       + "entrada v\u00E1lida WEBSERIVCE_SOAP_ROUTER en el archivo "
       + "com/ibm/mobileservices/DSYLDAP.properties y pruebe de nuevo." },
      { Messages.DSYM160W,
       "DSYM160W No se encontr\u00F3 ning\u00FAn grupo coincidente con DB2e* en "
       + "el servidor LDAP ''{0}''." },
      { Messages.DSYM161W,
       "DSYM161W No se encontr\u00F3 ning\u00FAn usuario en el grupo de "
       + "sincronizaci\u00F3n ''{0}'', servidor LDAP ''{1}''." },
      { Messages.DSYM162W,
       "DSYM162W Uno o m\u00E1s tipos de dispositivo DB2 Everyplace instalados "
       + "no dan soporte al cifrado de tablas. Los datos de las tablas de "
       + "esos dispositivos no se cifrar\u00E1n." },
      { Messages.DSYM163E,
       "DSYM163E La tabla ''{0}'' contiene una clave primaria con una longitud "
       + "superior a 255 o bien la longitud total de todas las claves primarias "
       + "supera a 1024. Acci\u00F3n cancelada." },
      { Messages.DSYM165E,
       "DSYM165E Uno o m\u00E1s servidores del servidor de sincronizaci\u00F3n se "
       + "encontraban fuera de l\u00EDnea. Todos los servidores de sincronizaci\u00F3n "
       + "deben marcarse como fuera de l\u00EDnea para crear una suscripci\u00F3n de "
       + "DataPropagator. Acci\u00F3n cancelada." },
      { Messages.DSYM166W,
       "DSYM166W La suscripci\u00F3n de DataPropagator ''{0}'' est\u00E1 actualmente "
       + "en modalidad de s\u00F3lo lectura. La suscripci\u00F3n se puede ver, pero "
       + "se ignorar\u00E1 cualquier cambio realizado debido a que uno o m\u00E1s "
       + "servidores de sincronizaci\u00F3n no se encontraba fuera de l\u00EDnea. "
       + "Todos los servidores de sincronizaci\u00F3n deben estar marcados en "
       + "modalidad de fuera de l\u00EDnea para editar una suscripci\u00F3n de "
       + "DataPropagator." },
      { Messages.DSYM167E,
       "DSYM167E La tabla fuente ''{0}'' tiene un error de sintaxis en la fuente "
       + "a replicar texto de cl\u00E1usula where: ''{1}''. Acci\u00F3n cancelada." },
      { Messages.DSYM168I,
       "DSYM168I Se ha restablecido el usuario ''{0}'', el ID de dispositivo ''{1}'' "
       + "y el tipo de dispositivo ''{2}''." },
      { Messages.DSYM169E,
        "DSYM169E Ha fallado la actualizaci\u00F3n del tipo de pol\u00EDtica de "
            + "l\u00F3gica personalizada ''{1}'' de la suscripci\u00F3n ''{0}''. "
            + "Acci\u00F3n cancelada." },
      { Messages.DSYM170E,
        "DSYM170E Uno o m\u00E1s nombres de columna en la tabla ''{0}'' excede "
        + "''{1}'' caracteres." },
      { Messages.DSYM171E,
        "DSYM171E El Centro de administraci\u00F3n de dispositivos port\u00E1tiles de DB2 Everyplace no se ha podido comunicar con uno o m\u00E1s "
            + "servidores y no ha realizado la duplicaci\u00F3n en la base de datos de "
            + "r\u00E9plica ''{0}'', raz\u00F3n: ''{1}''. Acci\u00F3n cancelada." },
      { Messages.DSYM172E,
        "DSYM172E No se puede suprimir la suscripci\u00F3n ''{0}''. Acci\u00F3n "
        + "cancelada." },
      { Messages.DSYM173E,
        "DSYM173E No se puede suprimir la suscripci\u00F3n ''{0}'', raz\u00F3n: "
        + "''{1}''. Acci\u00F3n cancelada." },
      { Messages.DSYM174E,
        "DSYM174E El nombre de tabla de destino ''{0}'' ya lo utiliza otra suscripci\u00F3n "
        + "para la r\u00E9plica ''{1}''. Acci\u00F3n cancelada." },
      { Messages.DSYM175E,
        "DSYM175E No se puede dar soporte a la caracter\u00EDstica Unir filtro para la "
        + "suscripci\u00F3n ''{0}'', tabla de destino ''{1}'', raz\u00F3n: ''{2}''. Acci\u00F3n "
        + "cancelada." },
      { Messages.DSYM176E,
            "DSYM176E No se puede localizar una base de datos local que se pueda utilizar como base de datos fuente." },
      { Messages.DSYM177I,
            "DSYM177I La tabla fuente ''{0}'' contiene una o m\u00E1s columnas cuyos tipos de datos no est\u00E1n soportados. "
            + "Las siguientes columnas no est\u00E1n disponibles para su uso en la suscripci\u00F3n: ''{1}''." },
      { Messages.DSYM178I,
            "DSYM178I El Centro de administraci\u00F3n de dispositivos port\u00E1tiles de DB2 Everyplace ha detectado que DB2 UDB v8.1 est\u00E1 "
            + "instalado. Est\u00E1 ejecutando el Centro de control de UDB v7.2 que tiene soporte del Servidor de sincronizaci\u00F3n de DB2 Everyplace. "
            + "Se inhabilitar\u00E1 el soporte de DPROPR." },
      { Messages.DSYM179E,
            "DSYM179E No se puede recuperar una lista de tablas de la base de datos fuente ''{0}'' utilizando el patr\u00F3n de esquema ''{1}'', "
            + "patr\u00F3n de tabla ''{2}''. Puede que la lista de tablas a a\u00F1adir est\u00E9 vac\u00EDa. Raz\u00F3n: ''{3}''." },
      { Messages.DSYM180E,
            "DSYM180E La tabla fuente ''{0}'' contiene una o m\u00E1s columnas cuyos tipos de datos no est\u00E1n soportados y son anulables "
            + "con ning\u00FAn valor por omisi\u00F3n especificado. La tabla no se puede utilizar en una suscripci\u00F3n de tabla. Acci\u00F3n cancelada." },
      { Messages.DSYM181E,
            "DSYM181E No se puede desbloquear la suscripci\u00F3n ''{0}'' hasta que finalice una duplicaci\u00F3n en la base de datos de r\u00E9plica ''{1}''. "
            + "Acci\u00F3n cancelada." },
      { Messages.DSYM182W,
                    "DSYM182W No se puede dar soporte a la caracter\u00EDstica Unir filtro para la suscripci\u00F3n ''{0}'', tabla de destino ''{1}'', "
                    + "raz\u00F3n: ''{2}''. Se han confirmado cambios." },
      { Messages.DSYM183E, "DSYM183E La tabla de destino ''{0}'' no es v\u00E1lida. Acci\u00F3n cancelada." },
      { Messages.DSYS000I,
       "DSYS000I Se ha recibido una petici\u00F3n de sincronizaci\u00F3n completa; "
       + "operaci\u00F3n ''{0}'' iniciada para el usuario ''{1}'', sesi\u00F3n ''{2}'', "
       + "para la suscripci\u00F3n ''{3}''." },
      { Messages.DSYS001I,
       "DSYS001I Ha finalizado la sincronizaci\u00F3n para el usuario ''{0}'', "
       + "sesi\u00F3n ''{1}'', suscripci\u00F3n ''{2}''.." },
      { Messages.DSYS002E,
       "DSYS002I Ha fallado la sincronizaci\u00F3n para el usuario ''{0}'', "
       + "sesi\u00F3n ''{1}'', suscripci\u00F3n ''{2}'': ''{3}''." },
      { Messages.DSYS003I,
       "DSYS003I Se ha iniciado la duplicaci\u00F3n para la base de datos ''{0}''." },
      { Messages.DSYS004I,
       "DSYS004I Ha finalizado la duplicaci\u00F3n para la base de datos "
       + "''{0}''." },
      { Messages.DSYS005E,
       "DSYS005I Ha fallado la duplicaci\u00F3n para la base de datos ''{0}'': "
       + "''{1}''." },
      { Messages.DSYS006I,
       "DSYS006I Se est\u00E1 recibiendo la petici\u00F3n de sincronizaci\u00F3n "
       + "del usuario ''{0}'', sesi\u00F3n ''{1}'', para la suscripci\u00F3n ''{2}''." },
      { Messages.DSYS007I,
       "DSYS007I Se est\u00E1 reiniciando la sincronizaci\u00F3n para el "
       + "usuario ''{0}'', sesi\u00F3n ''{1}'', para la suscripci\u00F3n ''{2}'', "
       + "desde el estado ''{3}''." },
      { Messages.DSYS008I,
       "DSYS008I Sincronizaci\u00F3n iniciada para el usuario ''{0}''." },
      { Messages.DSYS009I,
       "DSYS009I Sincronizaci\u00F3n finalizada para el usuario ''{0}''." },
      { Messages.DSYS010I,
       "DSYS010I Iniciando la sincronizaci\u00F3n." },
      { Messages.DSYS011I,
       "DSYS011I Recibiendo la petici\u00F3n de sincronizaci\u00F3n para la "
       + "suscripci\u00F3n especificada." },
      { Messages.DSYS012I,
       "DSYS012I La sincronizaci\u00F3n de la suscripci\u00F3n est\u00E1 en curso." },
      { Messages.DSYS013I,
       "DSYS013I La sincronizaci\u00F3n de la suscripci\u00F3n ha finalizado." },
      { Messages.DSYS014E,
       "DSYS014E La sincronizaci\u00F3n de la suscripci\u00F3n ha fallado." },
      { Messages.DSYS015W,
       "DSYS015W La sesi\u00F3n anterior estaba inacabada; se est\u00E1 "
       + "realizando la recuperaci\u00F3n despu\u00E9s de la cancelaci\u00F3n de "
       + "la sesi\u00F3n para el usuario ''{0}'', sesi\u00F3n ''{1}'', "
       + "para la suscripci\u00F3n ''{2}''." },
      { Messages.DSYS016I,
       "DSYS016I El usuario ''{0}'' deber\u00E1 renovar la tabla ''{1}'' en "
       + "su pr\u00F3xima petici\u00F3n de sincronizaci\u00F3n." },
      { Messages.DSYS017I,
       "DSYS017I El usuario ''{0}'' ha actualizado satisfactoriamente el "
       + "dispositivo." },
      { Messages.DSYS018E,
       "DSYS018E El usuario ''{0}'' no pudo actualizar el dispositivo." },
      { Messages.DSYS019I,
       "DSYS019I El usuario ''{0}'' ha comenzado a actualizar el dispositivo." },
      { Messages.DSYS020E,
       "DSYS020E El directorio especificado en DSYDeploy.properties no existe: ''{0}''." },
      { Messages.DSYS021E,
       "DSYS021E El usuario ''{0}'' no es un miembro del grupo LDAP ''{1}'' "
       + "necesario. Sesi\u00F3n cancelada." },
      { Messages.DSYS023E,
       "DSYS023E El usuario ''{0}'' pertenece a m\u00E1s de un grupo LDAP de DB2e*. "
       + "Sesi\u00F3n cancelada." },
      { Messages.DSYS024W,
       "DSYS024W La agrupaci\u00F3n de hebras de sincronizaci\u00F3n ha alcanzado la "
       + "capacidad m\u00E1xima." },
      { Messages.DSYS025W,
       "DSYS025W La agrupaci\u00F3n de conexiones de sincronizaci\u00F3n ha alcanzado la "
       + "capacidad m\u00E1xima." },
      { Messages.DSYS026W,
       "DSYS026W Ha fallado la autentificaci\u00F3n del dispositivo ''{0}'' del grupo " +
       "''{1}'' porque no est\u00E1 habilitado." },
       { Messages.DSYS027W,
       "DSYS027W The device ''{0}'' for user ''{1}'' has failed to authenticate because it is not associated with a group." },
      { Messages.DSYS032W,
            "DSYS032W The user ''{0}'' with device ''{1}'' cannot synchronize because the subscription is blocked." },
      { Messages.DSYT001E,
       "DSYT001E El usuario ''{0}'' no puede alterar temporalmente el filtro de "
       + "datos ''{1}'' porque el filtro de datos no est\u00E1 definido para este "
       + "grupo de usuarios ''{2}''." },
      { Messages.DSYT002E,
       "DSYT002E El filtro de datos ''{0}'' se ha especificado m\u00E1s de una vez." },
      { Messages.DSYT003E,
       "DSYT003E La suscripci\u00F3n ''{0}'' no es una suscripci\u00F3n de jdbc." },
      { Messages.DSYT004E,
       "DSYT004E No se ha podido crear el \u00EDndice ''{0}'' en la tabla ''{1}'' "
       + "en la base de datos de r\u00E9plica." },
      { Messages.DSYT005E,
       "DSYT005E La suscripci\u00F3n ''{0}'' no es una suscripci\u00F3n de subida." },
      { Messages.DSYT006E,
       "DSYT006E El tipo de adaptador no coincide con el tipo de suscripci\u00F3n "
       + "para la suscripci\u00F3n ''{0}''." },
      { Messages.DSYT007E,
       "DSYT007E La suscripci\u00F3n ''{0}'' no es una suscripci\u00F3n de archivo." },
      { Messages.DSYT008E,
       "DSYT008E No se ha podido desbloquear la suscripci\u00F3n ''{0}''." },
      { Messages.DSYT009E,
       "DSYT009E La suscripci\u00F3n ''{0}'' no es una suscripci\u00F3n personalizada." },
      { Messages.DSYT010E,
       "DSYT010E Se han detectado distintivos de inclusi\u00F3n y exclusi\u00F3n "
       + "en conflicto." },
      { Messages.DSYT011E,
       "DSYT011E Los distintivos 'Order' utilizados en scripts XML deben "
       + "especificar orden ascendente. La herramienta para realizar scripts XML "
       + "(XML Scripting) ha encontrado el orden ''{0}'' despu\u00E9s de procesar el "
       + "orden ''{1}''." },
      { Messages.DSYT012E,
       "DSYT012E La columna ''{0}'' con el tipo de datos ''{1}'' no se puede "
       + "duplicar. El tipo de datos no est\u00E1 soportado." },
      { Messages.DSYT013E,
       "DSYT013E La suscripci\u00F3n ''{0}'' no tiene tablas." },
      { Messages.DSYT014I,
       "DSYT014I Se est\u00E1 incluyendo la tabla ''{0}'' en la suscripci\u00F3n ''{1}''." },
      { Messages.DSYT015E,
       "DSYT015E La tabla ''{0}'' ya existe en la suscripci\u00F3n ''{1}''." },
      { Messages.DSYT016E,
       "DSYT016E No existe una tabla denominada ''{0}'' en la suscripci\u00F3n ''{1}''." },
      { Messages.DSYT017I,
       "DSYT017I Se est\u00E1 modificando la tabla ''{0}'' en la suscripci\u00F3n ''{1}''." },
      { Messages.DSYT018E,
       "DSYT018E Valor de filtro de uni\u00F3n inesperado ''{0}''." },
      { Messages.DSYT019I,
       "DSYT019I El distintivo 'JoinFilter' para las tablas de suscripci\u00F3n "
       + "no se aplica a suscripciones de subida. Se pasar\u00E1 por alto." },
      { Messages.DSYT020I,
       "DSYT020I El \u00EDndice de s\u00F3lo r\u00E9plica no es aplicable en "
       + "este contexto. El \u00EDndice ''{0}'' se pasar\u00E1 por alto." },
      { Messages.DSYT021I,
       "DSYT021I Se est\u00E1 excluyendo la columna de base de datos fuente ''{0}'' "
       + "de la tabla de destino ''{1}''." },
      { Messages.DSYT022I,
       "DSYT022I Se est\u00E1n estableciendo atributos de sincronizaci\u00F3n y "
       + "duplicaci\u00F3n de la columna fuente ''{0}''." },
      { Messages.DSYT023E,
       "DSYT023E La columna fuente ''{0}'' se est\u00E1 pasando por alto en el "
       + "script XML. Puede que la columna necesite tener un valor por omisi\u00F3n "
       + "para que la duplicaci\u00F3n de tabla sea satisfactoria. Se utilizar\u00E1 "
       + "el nombre de columna fuente para el nombre de destino." },
      { Messages.DSYT024I,
       "DSYT024I Se est\u00E1 bloqueando la suscripci\u00F3n ''{0}''." },
      { Messages.DSYT025I,
       "DSYT025I Se est\u00E1 desbloqueando la suscripci\u00F3n ''{0}''." },
      { Messages.DSYT026E,
       "DSYT026E El valor del elemento ''{0}'' debe ser un entero v\u00E1lido. " +
       "El valor especificado es ''{1}''." },
      { Messages.DSYT027E,
       "DSYT027E ''{0}'' tag is not valid when source database is not DB2." },
      { Messages.DSYT028E,
            "DSYT028E No se pudo bloquear la base de datos de reflejo ''{0}''." },
      { Messages.DSYT029E,
            "DSYT029E No se puede cambiar el nombre de un usuario LDAP." },
      { Messages.DSYT030E,
            "DSYT030E Se produjo un error al crear un usuario LDAP y asociarlo con el servidor de sincronizaci\u00F3n." },
      { Messages.DSYT031E,
            "DSYT031E Se produjo un error al crear un grupo LDAP y asociarlo con el servidor de sincronizaci\u00F3n." },
      { Messages.DSYT032E,
            "DSYT032E No se puede cambiar el nombre de un grupo LDAP." },
      { Messages.DSYT033E,
            "DSYT033E Se debe proporcionar un nombre v\u00E1lido para el usuario." },
      { Messages.DSYT034I,
            "DSYT034I Actualizando la base de datos de control." },
      { Messages.DSYT035E,
      "DSYT035E Se debe proporcionar un nombre v\u00E1lido para el grupo." },
      {Messages.DSYT036E,
            "DSYT036E ''{0}'' no es un SyncGroup. Se debe proporcionar como el SyncGroup de este usuario un nombre v\u00E1lido de SyncGroup que est\u00E9 especificado como SyncGroup en el archivo DSYLDAP.properties." },
      {Messages.DSYT037E,
            "DSYT037E El nombre del grupo de usuario ''{0}'' debe empezar con 'DB2e'." }
   };

   /**
    * Implements the one abstract method of ListResourceBundle. The JDK calls it once per bundle
    * instance, when the key map is first built, and later lookups use that map rather than the
    * array.
    */
   public Object[][] getContents()
   {
      // Hands back the shared static table itself rather than a new array, so every call and every
      // instance of this class sees the same rows.
      return contents;
   }
}
