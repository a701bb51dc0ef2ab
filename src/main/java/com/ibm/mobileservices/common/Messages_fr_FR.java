/*
 * Supplies the French text for each of the server's message keys as a ListResourceBundle, which
 * ResourceBundle.getBundle loads for base name com.ibm.mobileservices.common.Messages and locale
 * fr_FR. The static contents table pairs a key constant taken from Messages with a French string.
 * Each string begins with a message code and may hold numbered placeholders such as {0} and {1}
 * that are filled in when the text is formatted. ListResourceBundle gets the table through
 * getContents the first time a key is looked up and answers later lookups from the map it builds
 * then. If a text goes through java.text.MessageFormat, two apostrophes in a row print as one, and
 * a single apostrophe starts a quoted run in which braces are literal.
 */
package com.ibm.mobileservices.common;

import java.util.ListResourceBundle;

/**
 * This class extends java.util.ListResourceBundle so that we can localize
 * all Sync Server messages.
 *
 */
public class Messages_fr_FR extends ListResourceBundle {
	/**
	 * A string constant of the class that is not a row of contents, so getContents never returns
	 * it and no key lookup through this bundle can give it back.
	 */
	private static final String copyright = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights -\n"
			+ "Use, duplication or disclosure restricted by\n"
			+ "GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Each row pairs a key with its French text. ListResourceBundle requires the key to be a
	 * String and the value to be non-null. Keys are looked up by value, so the order of rows and
	 * the grouping by prefix only help readers. A key left out here is looked up in the parent
	 * bundles that ResourceBundle.getBundle chains to this class for base name
	 * com.ibm.mobileservices.common.Messages and locale fr_FR. If no bundle in that chain has the
	 * key, the lookup throws MissingResourceException.
	 */
	private static Object[][] contents = {
			{
					Messages.DSYA002E,
					"DSYA002E L''utilisateur ''{0}'' tente d''enregistrer l''appareil ''{1}'' qui a échoué car il est "
							+ "déjà enregistré pour l''utilisateur ''{2}''. Action annulée." },
			{
					Messages.DSYD006E,
					"DSYD006E Le moniteur de session MDSS a détecté une exception de l''instruction SQL : ''{0}''." },
			{
					Messages.DSYD007E,
					"DSYD007E Le pool de connexion MDSS a détecté l''exception : ''{0}''." },
			{
					Messages.DSYD010E,
					"DSYD010E L''adaptateur DB2 n''est pas parvenu à générer un fichier de mot de passe DataPropagator pour "
							+ "le qualificatif Apply ''{0}''." },
			{
					Messages.DSYD011E,
					"DSYD011E L''adaptateur DB2 n''est pas parvenu à créer les tables nécessaires pour la synchronisation de "
							+ "la table ''{0}''.''{1}'' dans la base de données ''{2}''." },
			{
					Messages.DSYD012E,
					"DSYD012E L''adaptateur DB2 n''est pas parvenu à supprimer les tables nécessaires pour la synchronisation de "
							+ "la table ''{0}''.''{1}'' dans la base de données ''{2}''." },
			{
					Messages.DSYD014E,
					"DSYD014E L''adaptateur DB2 n''est pas parvenu à accéder à la table miroir de synchronisation ''{0}''.''{1}''"
							+ " dans la base de données ''{2}''." },
			{
					Messages.DSYD015E,
					"DSYD015E L''adaptateur DB2 n''est pas parvenu à accéder aux tables de synchronisation périphériques à la table miroir "
							+ "''{0}''.''{1}'' dans la base de données ''{2}''." },
			{
					Messages.DSYD018E,
					"DSYD018E L''adaptateur DB2 n''est pas parvenu à accéder à la table ASN.IBMSNAP_APPLYTRAIL dans la base de données "
							+ "''{0}''." },
			{
					Messages.DSYD019E,
					"DSYD019E L''adaptateur DB2 n''est pas parvenu à accéder à la table ASN.IBMSNAP_UOW dans la base de données ''{0}''." },
			{
					Messages.DSYD022E,
					"DSYD022E L''adaptateur DB2 n''est pas parvenu à accéder à la table de modification des données ''{0}'' dans la base de "
							+ "données ''{1}''." },
			{
					Messages.DSYD027E,
					"DSYD027E Echec du processus DataPropagator Apply pour la base de données ''{0}'', qualificatif Apply ''{1}''." },
			{
					Messages.DSYD028I,
					"DSYD028I Un élément de synchronisation pour la base de données ''{0}'', la table ''{1}''.''{2}'', "
							+ "la clé primaire ''{3}'', "
							+ "du pilote ''{4}'' a été rejetée à cause de ''{5}''." },
			{
					Messages.DSYD029W,
					"DSYD029W Le DB2 Everyplace Sync Server a détecté une erreur de syntaxe dans la clause utilisateur WHERE de la table miroir "
							+ "''{0}'' de la base de données ''{1}''. ''{2}'' ''{3}''" },
			{
					Messages.DSYD030I,
					"DSYD030I Usage : com.ibm.mobileservices.adapter.rdb.Replicate mirror_database_name" },
			{
					Messages.DSYD031I,
					"DSYD031I Une requête de réplication sur la base de données ''{0}'' a été transmise." },
			{
					Messages.DSYD032E,
					"DSYD032E La table de recherche ''{0}'' est introuvable dans la base de données miroir mais est indiquée dans le "
							+ "filtre utilisateur de ''{1}'' en ''{2}''." },
			{
					Messages.DSYD033E,
					"DSYD033E L''adaptateur DB2 a reçu une demande pour un ID d''abonnement non valide ''{0}'' "
							+ "pour le type d''appareil ''{1}'', ID appareil ''{2}'', utilisateur ''{3}''." },
			{
					Messages.DSYD035E,
					"DSYD035E La réplication de ''{0}'' est bloquée : ''{1}''." },
			{
					Messages.DSYD037E,
					"DSYD037E Aucun abonnement de table n''est défini pour ''{0}''." },
			{
					Messages.DSYD038E,
					"DSYD038E Echec de communication lors des trois dernières tentatives de connexion au serveur ''{0}''." },
			{
					Messages.DSYD039E,
					"DSYD039E La valeur par défaut ''{0}'' n''est pas définie dans le groupe ''{1}'' ou dans l''utilisateur "
							+ "''{2}'' pour la table ''{3}'' dans la base de données ''{4}''." },
			{
					Messages.DSYD040E,
					"DSYD040E The JDBC replication infrastructure is incompatible with this installation of DB2 Everyplace Sync Server." },

			{
					Messages.DSYF000E,
					"DSYF000E MDSS a détecté une exception ''{0}''." },
			{
					Messages.DSYG001E,
					"DSYG001E Une exception inattendue s''est produite : ''{0}''." },
			{
					Messages.DSYG003E,
					"DSYG003E Impossible d''établir la connexion à la base de données ''{0}''." },
			{
					Messages.DSYG004I,
					"DSYG004E Connexion à la base de données établie ''{0}'' établie avec succès." },
			{
					Messages.DSYG005E,
					"DSYG005E Licence valide pour cette installation du produit introuvable." },
			{
					Messages.DSYG006I,
					"DSYG006I La licence d''évaluation accordée pour l''installation de ce produit expire dans ''{0}'' jour(s)." },
			{
					Messages.DSYG007I,
					"DSYG007I Impossible d''ouvrir le fichier journal, exception : ''{0}''." },
			{
					Messages.DSYG008I,
					"DSYG008I Impossible d''écrire sur le fichier journal ''{0}'', exception : ''{1}''." },
			{
					Messages.DSYG010E,
					"DSYG010E La base de données de contrôle DSYCTLDB est incompatible avec cette installation du serveur sync ''{0}''." },
			{
					Messages.DSYG011E,
					"DSYG011E Impossible de lire le fichier ''{0}''." },
			{
					Messages.DSYG013E, // parmID = CustomLogicPolicy subclass
										// name
					"DSYG013E Impossible de charger la sous-classe CustomLogicPolicy ''{0}''." },
			{
					Messages.DSYG014I, // parmID = mirror database
					"DSYG014I Blocage de la base de données miroir ''{0}''." },
			{
					Messages.DSYG015I,
					"DSYG015I Mise à jour de la base de données de contrôle." },
			{
					Messages.DSYG016I, // parmID = mirror database
					"DSYG016I Déblocage de la base de données miroir ''{0}''." },
			{
					Messages.DSYG017E, // parmID = exception message
					"DSYG017E Impossible de modifier l''abonnement en raison d''une "
							+ "erreur de chargement des informations de l''abonnement : ''{0}''" },
			{
					Messages.DSYG018I, // parmID = mirror database name
					"DSYG018I Réplication de la base de données miroir ''{0}''." },
			{
					Messages.DSYG019I, // parmID = subscription name
					"DSYG019I Aucune modification à appliquer à la base de données "
							+ "de contrôle pour l''abonnement ''{0}''." },
			{
					Messages.DSYG020I,
					"DSYG020I Création des déclencheurs." },
			{
					Messages.DSYG021I,
					"DSYG021I Création des tables de contrôle de réplication." },
			{
					Messages.DSYG022I,
					"DSYG022I Configuration des structures de contrôle des filtrages Join." },
			{
					Messages.DSYG023I,
					"DSYG023I Réplication en cours de demande." },
			{
					Messages.DSYG024I,
					"DSYG024I Retrait des structures de contrôle des filtrages Join." },
			{
					Messages.DSYG025I,
					"DSYG025I Retrait des tables de contrôle de réplication." },
			{
					Messages.DSYG026I,
					"DSYG026I Retrait des déclencheurs." },
			{
					Messages.DSYG027E, // parmID = mirror database, subscription
										// name
					"DSYG027E Echec de connexion à la base de données ''{0}''. Il est par conséquent "
							+ "impossible d''initialiser l''abonnement ''{1}''." },
			{
					Messages.DSYG028E,
					"DSYG028E Table ''{0}'' introuvable dans la base de données ''{1}''." },
			{
					Messages.DSYG029E,
					"DSYG029E Impossible de charger les tables pour l''abonnement ''{0}''. Cause racine : ''{1}''" },

			{
					Messages.DSYJ000E,
					"DSYJ000E L''adaptateur de base de données a détecté une opération autre qu''une insertion dans un "
							+ "abonnement Put : ''{0}''." },
			{
					Messages.DSYJ001E,
					"DSYJ001E Une erreur de base de données s''est produite. ''{0}''" },
			{
					Messages.DSYJ002E,
					"DSYJ002E Nom de pilote JDBC incorrect : ''{0}''." },
			{
					Messages.DSYM000E,
					"DSYM000E Impossible de démarrer le centre d'administration des appareils mobiles DB2 "
							+ "Everyplace : la base de données de contrôle requise ''DSYCTLDB'' est introuvable ou incorrecte." },
			{
					Messages.DSYM001E,
					"DSYM001E Impossible de localiser l''ID pour l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM006E,
					"DSYM006E Nom d''ensemble d''abonnements en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM007E,
					"DSYM007E Echec de la mise à jour du nom de l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM008E,
					"DSYM008E Echec de la mise à jour de la description de l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM009E,
					"DSYM009E Echec de la mise à jour de la signature de l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM010E,
					"DSYM010E Echec de la mise à jour des abonnements de l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM011E,
					"DSYM011E Echec de la mise à jour des groupes de l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM012E,
					"DSYM012E Impossible de localiser l''ID pour l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM013E,
					"DSYM006E Nom d''utilisateur en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM014E,
					"DSYM007E Echec de la mise à jour du nom d''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM015E,
					"DSYM008E Echec de la mise à jour de la description de l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM016E,
					"DSYM002E Impossible d''associer un groupe à l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM017E,
					"DSYM017E Echec de la mise à jour du mot de passe de l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM018E,
					"DSYM018E Echec de la mise à jour de l''état d''activation de l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM019E,
					"DSYM019E Echec de la mise à jour des filtres de données de l''utilisateur ''{0}''. Action annulée." },
			{
					Messages.DSYM020E,
					"DSYM020E Impossible de supprimer le filtre de données ''{0}'' de l''utilisateur. Action annulée." },
			{
					Messages.DSYM021E,
					"DSYM021E Impossible de supprimer le filtre de données ''{0}'' du groupe. Action annulée." },
			{
					Messages.DSYM023E,
					"DSYM023E Impossible de localiser l''ID du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM024E,
					"DSYM024E Nom de groupe en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM025E,
					"DSYM025E Echec de la mise à jour du nom du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM026E,
					"DSYM026E Echec de la mise à jour de la description du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM028E,
					"DSYM028E Echec de la mise à jour de l''état d''activation du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM029E,
					"DSYM029E Impossible d''associer l''utilisateur au groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM030E,
					"DSYM030E Impossible d''associer l''ensemble d''abonnements au groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM031E,
					"DSYM031E Echec de la mise à jour des filtres de données du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM032E,
					"DSYM032E Impossible de localiser l''ID pour l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM040E,
					"DSYM040E Echec de la mise à jour de l''horodatage de l''abonnement fichier ''{0}''. Action annulée." },
			{
					Messages.DSYM042E,
					"DSYM042E Echec de la mise à jour de la source de l''abonnement fichier ''{0}''. Action annulée." },
			{
					Messages.DSYM043E,
					"DSYM043E Echec de la mise à jour de la cible de l''abonnement fichier ''{0}''. Action annulée." },
			{
					Messages.DSYM045E,
					"DSYM045E Base de données source incorrecte pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM046E,
					"DSYM046E Nom d''abonnement table en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM047E,
					"DSYM047E Abonnement DataPropagator incorrect ou manquant. Action annulée." },
			{
					Messages.DSYM048E,
					"DSYM048E Impossible de créer les propriétés de réplication source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM049E,
					"DSYM049E Impossible de créer les propriétés de réplication miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM052E,
					"DSYM052E Impossible de localiser l''ID de propriétés de réplication source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM053E,
					"DSYM053E Impossible de localiser l''ID de propriétés de réplication miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM056E,
					"DSYM056E Echec de la mise à jour du système source de l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM057E,
					"DSYM057E Echec de la mise à jour de l''instance source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM058E,
					"DSYM058E Echec de la mise à jour de la base de données source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM059E,
					"DSYM058E Echec de la mise à jour de l''ID utilisateur source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM060E,
					"DSYM060E Echec de la mise à jour du mot de passe source pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM061E,
					"DSYM061E Echec de la mise à jour de la base de données miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM062E,
					"DSYM062E Echec de la mise à jour de l''ID utilisateur miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM063E,
					"DSYM063E Echec de la mise à jour du mot de passe miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM064E,
					"DSYM064E Echec de la mise à jour de la fenêtre de synchronisation miroir pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM066E,
					"DSYM066E Echec de la mise à jour de la base de données cible pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM067E,
					"DSYM054E Echec de la mise à jour du qualificatif Apply de l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM070E,
					"DSYM070E Echec de la mise à jour des sous-tables pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM072E,
					"DSYM072E Impossible de créer les tables de contrôle du gestionnaire de tables DataPropagator pour l''abonnement table ''{0}''. "
							+ "Action annulée." },
			{
					Messages.DSYM073I,
					"DSYM073I Impossible de mettre à jour les tables de contrôle du gestionnaire de tables DataPropagator pour l''abonnement table "
							+ "''{0}''." },
			{
					Messages.DSYM074E,
					"DSYM074E L''abonnement de réplication utilisant les tables source ''{0}'' et cible ''{1}'' ne contient pas de colonne "
							+ "cible dotée d''une clé primaire. Action annulée." },
			{
					Messages.DSYM075E, // parmid=exception
					"DSYM075E Le Centre d''administration des appareils mobiles DB2 Everyplace a détecté une exception inattendue : ''{0}''. "
							+ "Tentative de correction de l'erreur indiquée. Si cette correction est "
							+ "impossible, fermez le Centre d''administration des appareils mobiles DB2 Everyplace et recommencez." },
			{
					Messages.DSYM077E,
					"DSYM077E Le mot de passe et le mot de passe pour vérification de l''utilisateur ''{0}'' sont différents. Action annulée." },
			{
					Messages.DSYM079E,
					"DSYM079E Abonnement table ''{0}'' : les mots de passe de la base de données source et de vérification sont différents. "
							+ "Action annulée." },
			{
					Messages.DSYM080E,
					"DSYM080E Abonnement table ''{0}'' : les mots de passe de la base de données miroir et de vérification sont différents. "
							+ "Action annulée." },
			{
					Messages.DSYM082E,
					"DSYM082E Noms de tables cible en double pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM083E,
					"DSYM083E Noms de tables cible en double pour les abonnements table affectés à l''ensemble d''abonnements ''{0}''. Action annulée." },
			{
					Messages.DSYM084E,
					"DSYM084E Noms de tables cible en double pour les abonnements table affectés aux ensembles d''abonnements du groupe ''{0}''. Action annulée." },
			{
					Messages.DSYM085E,
					"DSYM085E L''affectation de l''ensemble d''abonnements ''{0}'' à un ou plusieurs groupes sélectionnés entraînerait la création de doublons dans "
							+ "les noms de tables cible de l''abonnement table. Action annulée." },
			{
					Messages.DSYM086E,
					"DSYM086E L''affectation de l''abonnement table ''{0}'' à un ou plusieurs ensembles d''abonnements sélectionné(s) entraînerait la création "
							+ "de doublons dans les noms de table cible de l''abonnement table. Action annulée." },
			{
					Messages.DSYM087E,
					"DSYM087E L''affectation d''un ou plusieurs ensemble(s) d''abonnement au groupe ''{0}'' entraînerait la création de doublons dans les noms de "
							+ "table cible de l''abonnement table. Action annulée." },
			{
					Messages.DSYM088E,
					"DSYM088E Impossible de supprimer l''instance d''un adaptateur DSY par défaut ''{0}''. Action ignorée." },
			{
					Messages.DSYM089E,
					"DSYM089E Nom d''adaptateur en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM090E,
					"DSYM032E Impossible de localiser l''ID pour l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM091E,
					"DSYM038E Echec de la mise à jour du nom de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM092E,
					"DSYM008E Echec de la mise à jour de la description de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM093E,
					"DSYM009E Echec de la mise à jour de la signature de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM095E,
					"DSYM095E Echec de la mise à jour des attributs de communication de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM096E,
					"DSYM095E Echec de la mise à jour des attributs de fichier de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM098E,
					"DSYM098E Impossible d''associer l''adaptateur à l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM099E,
					"DSYM034E Impossible de dissocier l''adaptateur de l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM100I,
					"DSYM100I La création de l''abonnement table DataPropagator ''{0}'' a abouti. Des opérations supplémentaires devront peut-être être effectuées "
							+ "avant que l''abonnement table puisse être utilisé pour la synchronisation. Pour plus de détails, reportez-vous au guide d''administration de "
							+ "DB2 Everyplace Sync Server."
			},
			{
					Messages.DSYM102E,
					"DSYM102E Impossible de supprimer l''adaptateur ''{0}'' car il est en cours d''utilisation par un ou plusieurs abonnements. Action ignorée." },
			{
					Messages.DSYM104E,
					"DSYM104E Impossible d''établir la connexion à la base de données ''{0}'' à l''aide du pilote ''{1}'', ID utilisateur ''{2}''." },
			{
					Messages.DSYM115W,
					"DSYM115W Plus de ''{0}'' tables disponibles ont été trouvées dans la base de données principale "
							+ "''{1}''. Seules les ''{2}'' premières tables seront affichées. Utilisez le bouton Filtrer pour limiter le nombre de résultats de tables disponibles." },
			{
					Messages.DSYM122E,
					"DSYM122E Echec de la mise à jour de l''autre dispositif de l''abonnement personnalisé ''{0}''. Action annulée." },
			{
					Messages.DSYM124E,
					"DSYM124E Impossible de charger la fonction de personnalisation ''{1}'' de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM125E,
					"DSYM125E Impossible de charger la fonction de personnalisation ''{1}'' de l''adaptateur ''{0}'', exception ''{2}''. Action annulée." },
			{
					Messages.DSYM127E,
					"DSYM127E Aucun adaptateur personnalisé correct trouvé. Action annulée." },
			{
					Messages.DSYM128E,
					"DSYM128E Impossible de trouver une base de données locale qui pourrait être utilisée comme base de données miroir." },
			{
					Messages.DSYM132E,
					"DSYM132E La base de données source AS/400 ''{0}'' n''est pas prise en charge pour les abonnements table JDBC." },
			{
					Messages.DSYM133E,
					"DSYM133E Impossible de terminer l''abonnement personnalisé ''{0}'' car l'adaptateur personnalisé a détecté une erreur lors du "
							+ "traitement de la requête de sauvegarde. Action annulée." },
			{
					Messages.DSYM134E,
					"DSYM134E Echec de la mise à jour du nom de classe de l''adaptateur ''{0}''. Action annulée." },
			{
					Messages.DSYM135E,
					"DSYM135E Bases de données miroir et source en double ''{0}'' trouvées." },
			{
					Messages.DSYM136E,
					"DSYM136E Echec de la mise à jour du niveau de chiffrement de l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM137E,
					"DSYM137E La table ''{0}'' ne contient aucune clé primaire. Action annulée." },
			{
					Messages.DSYM138E,
					"DSYM138E Echec de la mise à jour des sous-colonnes pour l''abonnement table ''{0}''. Action annulée." },
			{
					Messages.DSYM141E,
					"DSYM141E Nom d''abonnement en double ou incorrect : ''{0}''. Action annulée." },
			{
					Messages.DSYM142E,
					"DSYM142E Impossible de créer l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM143E,
					"DSYM143E Impossible de localiser l''ID pour l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM144E,
					"DSYM144E Echec de la mise à jour du nom de l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM145E,
					"DSYM145E Echec de la mise à jour de la description de l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM146E,
					"DSYM146E Echec de la mise à jour de l''adaptateur de l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM149W,
					"DSYM149W Les indexes définis pour un ou plusieurs utilisateurs ont été supprimés car sinon ils pourraient créer "
							+ "des index en double par défaut utilisant les clés primaires." },
			{
					Messages.DSYM150I,
					"DSYM150I Un ou plusieurs index(es) ont été supprimés car sinon ils auraient générer des indexes par défaut en double utilisant des clés primaires." },
			{
					Messages.DSYM153E,
					// MESSAGE PARMS
					// 0 - TableName
					// 1 - MirrorName
					// 2 - MirrorDriverClass
					// 3 - MirrorDBUser
					"DSYM153E Impossible d''autoriser les modifications de table ''{0}'' en abonnement car la connexion à la "
							+ "base de données ''{1}'' utilisant le pilote ''{2}'' et l''ID utilisateur ''{3}'' a échoué. Le bouton de "
							+ "définition de l''abonnement est désactivé." },
			{
					Messages.DSYM155E,
					// MESSAGE PARMS
					// 0 - Mirror database name
					// 1 - Source database name
					"DSYM155E Impossible d''utiliser le miroir ''{0}'' pour la source ''{1}'' car le miroir "
							+ "est déjà utilisé par un autre abonnement avec une source différente. "
							+ "Deux bases de données sources différentes ne peuvent pas partager la même base de données miroir." },
			{
					Messages.DSYM156E,
					"DSYM156E Impossible de déterminer si un appareil DB2 Everyplace est installé. Un ou plusieurs "
							+ "types d'appareil DB2 Everyplace doivent être installés afin de créer ou modifier un abonnement de ce type. Vérifiez votre "
							+ "fichier DSYIdflt.properties et assurez-vous qu'il contient une entrée DB2e.InstalledDeviceTypes ou relancez le programme "
							+ "d'installation DB2 Everyplace." },
			{
					Messages.DSYM157E,
					"DSYM157E Un ou plusieurs serveurs Sync Server n''ont pas pu bloquer l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM158E,
					"DSYM158E Connexion au serveur LDAP ''{0}'' impossible à l''aide du nom de connexion ''{1}''.\n\n"
							+ "Indiquez un nom d''utilisateur et/ou mot de passe corrects, puis faites une nouvelle tentative, "
							+ "ou modifiez les informations de connexion par défaut LDAP dans le fichier DSYLDAP.properties."
							+ "\n\nException LDAP : ''{2}''." },
			{
					Messages.DSYM159E,
					"DSYM159E Impossible de déterminer le serveur LDAP pour la connexion car aucun routeur WEBSERVICE_SOAP_ROUTER n'a été "
							+ "indiqué dans le fichier com/ibm/mobileserivces/DSYLDAP.properties. Indiquez un routeur WEBSERIVCE_SOAP_ROUTER correct"
							+ " dans le fichier com/ibm/mobileservices/DSYLDAP.properties, puis faites une nouvelle tentative." },
			{
					Messages.DSYM160W, // MESG PARM 0 = LDAP server
					"DSYM160W Aucun groupe correspondant à DB2e* n''a été trouvé dans le serveur LDAP ''{0}''." },
			{
					Messages.DSYM161W, // MESG PARM 0 = LDAP group name
					// MESG PARM 1 = LDAP server
					"DSYM161W Aucun utilisateur n''a été trouvé dans le groupe Sync ''{0}'', serveur LDAP ''{1}''." },
			{
					Messages.DSYM162W,
					"DSYM162W Un ou plusieurs types d'appareil installé DB2 Everyplace ne prennent pas en charge le chiffrement de la table. Les "
							+ "données de table sur ces appareils ne seront pas chiffrées." },
			{
					Messages.DSYM163E, // MESG PARM 0 = table name
					"DSYM163E La table ''{0}'' contient une colonne de clés primaires dont la longueur dépasse 255 ou"
							+ " la longueur totale de toutes les colonnes de clés primaires dépasse 1024. Action annulée." },
			{
					Messages.DSYM165E,
					"DSYM165E Un ou plusieurs serveurs Sync Server n'étaient pas hors ligne. "
							+ "Tous les serveurs de synchronisation doivent être marqués 'hors ligne' pour créer un abonnement DataPropagator. Action annulée." },
			{
					Messages.DSYM166W, // MESG PARM 0 = SUBSCRIPTION NAME
					"DSYM166W L''abonnement DataPropagator ''{0}'' est actuellement en lecture seule. "
							+ "L''abonnement peut être consulté, mais toutes les modifications seront ignorées car un ou plusieurs serveurs Sync Server n''étaient pas hors ligne."
							+ " Tous les serveurs de synchronisation doivent être marqués ''hors ligne'' pour modifier un abonnement DataPropagator." },
			{
					Messages.DSYM167E, // MESG PARM 0 = Table name
										// PARM1 = where clausesource text
					"DSYM167E La table source ''{0}'' a une erreur de syntaxe dans la source du texte de la clause where : ''{1}''. Action annulée." }
			,
			{
					Messages.DSYM168I,
					"DSYM168I Utilisateur ''{0}'', ID appareil ''{1}'', type d''appareil ''{2}'' réinitialisés." },
			{
					Messages.DSYM169E, // MESG PARM 0 = SUBSCRIPTION NAME
										// PARM1 = custom logic policy type
					"DSYM169E Echec de la mise à jour de l''abonnement ''{0}'' type de police de logique de personnalisation ''{1}''. Action annulée." },
			{
					Messages.DSYM170E,
					// PARM 0: Table name
					// PARM 1: The maximum allowed column name length for a
					// table
					// being added to this subscription.
					"DSYM170E Une ou plusieurs colonnes de la table ''{0}'' dépasse ''{1}'' caractères." },
			{
					Messages.DSYM171E, // MESG PARM 0 = MIRROR DATABASE NAME
										// PARM1 = Error Message
					"DSYM171E DB2 Everyplace Mobile Devices Administration Center n''a pas pu communiquer avec un ou "
							+ "plusieurs serveurs et n''a pas pu effectuer de réplication sur la base de données miroir ''{0}'', "
							+ "raison : ''{1}''. Action annulée." },
			{
					Messages.DSYM172E, // MESG PARM 0 = SUBSCRIPTION NAME
					"DSYM172E Impossible de supprimer l''abonnement ''{0}''. Action annulée." },
			{
					Messages.DSYM173E, // MESG PARM 0 = SUBSCRIPTION NAME
										// MESG PARM 1 = root exception message
					"DSYM173E Impossible de supprimer l''abonnement ''{0}'', raison : ''{1}''. Action annulée." },
			{
					Messages.DSYM174E, // MESG PARM 0 = TABLE NAME
										// MESG PARM 1 = MIRROR NAME
					"DSYM174E Nom de table cible ''{0}'' déjà utilisé par un autre abonnement pour le miroir ''{1}''. Action annulée." },
			{
					Messages.DSYM175E, // MESG PARM 0 = Subscription name
										// MESG PARM 1 = Target table name
										// MESG PARM 2 = Root exception message
					"DSYM175E Impossible de prendre en charge la fonction de filtre Join pour l''abonnement ''{0}'', "
							+ "table cible ''{1}'', raison : ''{2}''. Action annulée." },
			{
					Messages.DSYM176E,
					"DSYM176E Impossible de trouver une base de données locale qui pourrait être utilisée comme base de données source." },
			{
					Messages.DSYM177I, // MESG PARM 0 - source table name (jdbc
										// or rdb schema)
										// MESG PARM 1 - source column names
										// separated by comma
					"DSYM177I La table source ''{0}'' contient une ou plusieurs colonnes dont les types de données ne sont pas pris en charge. "
							+ "Les colonnes suivantes ne sont pas disponibles pour une utilisation dans l''abonnement : ''{1}''." },
			{
					Messages.DSYM178I,
					"DSYM178I DB2 Everyplace Mobile Device Administration Center a détecté que DB2 UDB v8.1 n'est pas "
							+ "installé. Vous exécutez le Centre de contrôle UDB v7.2 prenant en charge DB2 Everyplace Sync Server. La prise en charge "
							+ "de DPROPR sera désactivée." },
			{
					Messages.DSYM179E,
					"DSYM179E Impossible d''extraire une liste de tables de la base de données source ''{0}'' à l''aide du modèle "
							+ "de schéma ''{1}'' et du modèle de table ''{2}''. La liste de tables à ajouter peut être vide. Raison : ''{3}''." },
			{
					Messages.DSYM180E, // MESG PARM 0 = source table name (jdbc
										// or rdb schema)
					"DSYM180E La table source ''{0}'' contient une ou plusieurs colonnes dont les types de données ne sont pas pris en charge et "
							+ "sont nuls avec aucune valeur par défaut spécifiée. La table ne peut pas être utilisée dans un abonnement de table. Action annulée." },
			{
					Messages.DSYM181E, // MESG PARM 0 = Subscription name
										// MESG PARM 1 = Mirror name
					"DSYM181E Impossible de débloquer l''abonnement ''{0}'' tant qu''un abonnement sur la base de données miroir ''{1}'' n''est pas "
							+ "terminé. Action annulée." },
			{
					Messages.DSYM182W,
					// MESG PARM 0 - Subscription name
					// MESG PARM 1 - Target table name
					// MESG PARM 2 - Root exception message
					"DSYM182W Impossible de prendre en charge la fonction de filtre Join pour l''abonnement ''{0}'', "
							+ "table cible ''{1}'', raison : ''{2}''. Modifications effectuées." },
			{
					Messages.DSYM183E, // MESG PARM 0 - Target table name
					"DSYM183E Table cible ''{0}'' incorrecte."
							+ " Action annulée." },
			// SYNCHRONIZATION MESSAGES
			{
					Messages.DSYS000I, // Message Params ID
										// 0 = Operation (synchronization)
										// 1 = User ID
										// 2 = Session ID
										// 3 = Subscription ID
					"DSYS000I Requête de synchronisation complète reçue ; démarrage de l''opération "
							+ "''{0}'' pour l''utilisateur ''{1}'', session ''{2}'', pour l''abonnement ''{3}''." },
			{
					Messages.DSYS001I, // Message Params ID
										// 0 = User ID
										// 1 = Session ID
										// 2 = Subscription ID
					"DSYS001I Synchronisation terminée pour l''utilisateur ''{0}'', session ''{1}'', "
							+ "pour l''abonnement ''{2}''." },
			{
					Messages.DSYS002E, // Message Params ID
										// 0 = User ID
										// 1 = Session ID
										// 2 = Subscription ID
										// 3 = Exception message
					"DSYS002E Echec de la synchronisation pour l''utilisateur ''{0}'', session ''{1}'', "
							+ "pour l''abonnement ''{2}'': ''{3}''." },
			{
					Messages.DSYS003I, // Message Params ID
										// 0 = Mirror database name
					"DSYS003I Réplication de la base de données ''{0}'' démarrée." },
			{
					Messages.DSYS004I, // Message Params ID
										// 0 = Mirror database name
					"DSYS004I Réplication de la base de données ''{0}'' terminée." },
			{
					Messages.DSYS005E, // Message Params ID
										// 0 = Mirror database name
										// 1 = Exception message
					"DSYS005E Echec de la réplication de la base de données ''{0}'' : ''{1}''." },
			{
					Messages.DSYS006I, // Message Params ID
										// 0 = User ID
										// 1 = Session ID
										// 2 = Subscription ID
					"DSYS006I Réception de la requête de synchronisation de l''utilisateur ''{0}'', "
							+ "session ''{1}'', pour l''abonnement ''{2}''." },
			{
					Messages.DSYS007I, // Message Params ID
										// 0 = User ID
										// 1 = Session ID
										// 2 = Subscription ID
										// 3 = State to restart from
					"DSYS007I Redémarrage de la synchronisation pour l''utilisateur ''{0}'', session ''{1}'', "
							+ "pour l''abonnement ''{2}'', à partir de l''état ''{3}''." },
			{
					Messages.DSYS008I, // Message Params ID
										// 0 = User ID
					"DSYS008I Synchronisation démarrée pour l''utilisateur ''{0}''." },
			{
					Messages.DSYS009I, // Message Params ID
										// 0 = User ID
					"DSYS009I Synchronisation terminée pour l''utilisateur ''{0}''." },
			{
					Messages.DSYS010I, // No Params
					"DSYS010I Démarrage de la synchronisation." },
			{
					Messages.DSYS011I, // No Params
					"DSYS011I Réception de la demande de synchronisation pour l'abonnement indiqué." },
			{
					Messages.DSYS012I, // No Params
					"DSYS012I Synchronisation de l'abonnement en cours." },
			{
					Messages.DSYS013I, // No Params
					"DSYS013I Synchronisation de l'abonnement terminée." },
			{
					Messages.DSYS014E, // No Params
					"DSYS014E Echec de la synchronisation de l'abonnement." },
			{
					Messages.DSYS015W, // Message Params ID
										// 0 = User ID
										// 1 = Session ID
										// 2 = Subscription ID
					"DSYS015W Session précédente incomplète, reprise de l''annulation de la session pour "
							+ "l''utilisateur ''{0}'', session ''{1}'', pour l''abonnement ''{2}''." },
			{
					Messages.DSYS016I, // Message Params ID
										// 0 = User ID
										// 1 = Table ID
					"DSYS016I L''utilisateur ''{0}'' va être contraint de régénérer la table ''{1}'' lors "
							+ "de sa prochaine demande de synchronisation." },
			{
					Messages.DSYS017I, // Message Params ID
										// 0 = User ID
					"DSYS017I La mise à jour de l''appareil par l''utilisateur ''{0}'' a abouti." },
			{
					Messages.DSYS018E, // Message Params ID
										// 0 = User ID
					"DSYS018E La mise à jour de l''appareil par l''utilisateur ''{0}'' a échoué." },
			{
					Messages.DSYS019I, // Message Params ID
										// 0 = User ID
					"DSYS019I La mise à jour de l''appareil par l''utilisateur ''{0}'' a démarré." },
			{
					Messages.DSYS020E, // Message Params ID
										// 0 = directory name
					"DSYS020E Le répertoire indiqué dans le fichier DSYDeploy.properties n''existe pas : ''{0}''." },
			{
					Messages.DSYS021E, // Message Params ID
										// 0 = User ID
										// 1 = Group name
					"DSYS021E L''utilisateur ''{0}'' n''est pas membre du groupe ''{1}'' LDAP requis. Session abandonnée." },
			{
					Messages.DSYS023E, // Message Params ID
										// 0 = User ID
					"DSYS023E L''utilisateur ''{0}'' appartient à plus d''un groupe LDAP DB2e*. Session abandonnée." },
			{
					Messages.DSYS024W,
					"DSYS024W Le groupe d'unitÚs d'exÚcution de synchronisation a atteint sa capacitÚ maximale." },
			{
					Messages.DSYS025W,
					"DSYS025W Le pool de connexion de synchronisation a atteint sa capacitÚ maximale." },
			{
					Messages.DSYS026W, // MESG PARM 0 - device
										// MESG PARM 1 - group name
					"DSYS026W L''unitÚ ''{0}'' du groupe ''{1}'' a ÚchouÚ lors de l''authentification parce qu''elle n'est pas activÚe." },
			{
					Messages.DSYS027W, // MESG PARM 0 - device ID
										// MESG PARM 1 - user name
					"DSYS027W The device ''{0}'' for user ''{1}'' has failed to authenticate because it is not associated with a group." },
			{
					Messages.DSYS032W, // MESG PARM 0 - user name
										// MESG PARM 1 - device ID
					"DSYS032W The user ''{0}'' with device ''{1}'' cannot synchronize because the subscription is blocked." },

			{
					Messages.DSYT001E,
					"DSYT001E L''utilisateur ''{0}'' ne peut pas écraser le filtre de données ''{1}'' parce que le "
							+ "filtre de données n''est pas défini pour ce groupe d''utilisateurs ''{2}''." },
			{
					Messages.DSYT002E,
					"DSYT002E Le filtre de données ''{0}'' est spécifié plusieurs fois." },
			{
					Messages.DSYT003E,
					"DSYT003E L''abonnement ''{0}'' n''est pas un abonnement jdbc." },
			{
					Messages.DSYT004E,
					"DSYT004E Impossible de créer l''index ''{0}'' sur la table ''{1}'' dans la base de données miroir." },
			{
					Messages.DSYT005E,
					"DSYT005E L''abonnement ''{0}'' n''est pas un abonnement de téléchargement amont." },
			{
					Messages.DSYT006E,
					"DSYT006E Le type d''adaptateur ne correspond pas au type d''abonnement pour l''abonnement ''{0}''." },
			{
					Messages.DSYT007E,
					"DSYT007E L''abonnement ''{0}'' n''est pas un fichier d''abonnement." },
			{
					Messages.DSYT008E,
					"DSYT008E Impossible de débloquer l''abonnement ''{0}''." },
			{
					Messages.DSYT009E,
					"DSYT009E L''abonnement ''{0}'' n''est pas un abonnement personnalisé." },
			{
					Messages.DSYT010E,
					"DSYT010E Balise Include et Exclude en conflit détectées." },
			{
					Messages.DSYT011E,
					"DSYT011E La balise 'Order' utilisées dans les scripts XML doit spécifier un ordre ascendant. "
							+ "L''outil d''écriture XML a trouvé l''ordre ''{0}'' après l''ordre de traitement ''{1}''." },
			{
					Messages.DSYT012E,
					"DSYT012E La colonne ''{0}'' avec le type de données ''{1}'' ne peut pas être répliquée. Type de données non pris en charge." },
			{
					Messages.DSYT013E,
					"DSYT013E L''abonnement ''{0}'' n''a pas de tables." },
			{
					Messages.DSYT014I,
					"DSYT014I Inclusion de la table ''{0}'' dans l''abonnement ''{1}''." },
			{
					Messages.DSYT015E,
					"DSYT015E La table ''{0}'' existe déjà dans l''abonnement ''{1}''." },
			{
					Messages.DSYT016E,
					"DSYT016E Une table nommée ''{0}'' n''existe pas dans l''abonnement ''{1}''." },
			{
					Messages.DSYT017I,
					"DSYT017I Modification de la table ''{0}'' dans l''abonnement ''{1}''." },
			{
					Messages.DSYT018E,
					"DSYT018E Valeur de filtre Join inattendue ''{0}''." },
			{
					Messages.DSYT019I,
					"DSYT019I La balise 'JoinFilter' pour les tables d''abonnements ne s''applique pas aux abonnements "
							+ "de téléchargement amont. Elle sera ignorée." },
			{
					Messages.DSYT020I,
					"DSYT020I L'index miroir n'est pas applicable dans ce contexte. L''index ''{0}'' est ignoré." },
			{
					Messages.DSYT021I,
					"DSYT021I Exclusion de la colonne de base de données source ''{0}'' de la table cible ''{1}''." },
			{
					Messages.DSYT022I,
					"DSYT022I Configuration des attributs de synchronisation et de réplication de la colonne source ''{0}''." },
			{
					Messages.DSYT023E,
					"DSYT023E La colonne source ''{0}'' n''est pas prise en compte dans le script XML. La colonne peut avoir besoin "
							+ "d'une valeur par défaut pour que la table de réplication aboutisse. Le nom de colonne source sera utilisé "
							+ "pour le nom cible." },
			{
					Messages.DSYT024I,
					"DSYT024I Blocage de l''abonnement ''{0}''." },
			{
					Messages.DSYT025I,
					"DSYT025I Déblocage de l''abonnement ''{0}''." },
			{
					Messages.DSYT026E,
					"DSYT026E La valeur de l''élément ''{0}'' doit être un entier correct. La valeur spécifiée est ''{1}''." },
			{
					Messages.DSYT027E,
					"DSYT027E ''{0}'' tag is not valid when source database is not DB2." },
			{
					Messages.DSYT028E,
					"DSYT028E Impossible de bloquer la base de donnÚes miroir ''{0}''." },
			{
					Messages.DSYT029E,
					"DSYT029E Impossible de modifier le nom d'un utilisateur LDAP." },
			{
					Messages.DSYT030E,
					"DSYT030E Une erreur est apparue lors de la crÚation d'un utilisateur LDAP et de son association Ó Sync Server." },
			{
					Messages.DSYT031E,
					"DSYT031E Une erreur est apparue lors de la crÚation d'un groupe LDAP et de son association Ó Sync Server." },
			{
					Messages.DSYT032E,
					"DSYT032E Impossible de modifier le nom d'un groupe LDAP." },
			{
					Messages.DSYT033E,
					"DSYT033E Vous devez fournir un nom correct pour l'utilisateur." },
			{
					Messages.DSYT034I,
					"DSYT034I Mise Ó jour de la base de donnÚes de contr¶le." },
			{
					Messages.DSYT035E,
					"DSYT035E Vous devez fournir un nom correct pour le groupe." },
			{
					Messages.DSYT036E,
					"DSYT036E ''{0}'' n''est pas un groupe de synchronisation. Un nom correct de groupe de synchronisation "
							+ "spÚcifiÚ dans le fichier DSYLDAP.properties doit Ûtre indiquÚ en tant que groupe de synchronisation pour cet utilisateur." },
			{
					Messages.DSYT037E,
					"DSYT037E Le nom de groupe de l''utilisateur ''{0}'' doit commencer par DB2e." },

	};

	/**
	 * Returns the array itself, not a copy, so any caller that gets it can change the rows that
	 * are shared by every use of this class.
	 */
	public Object[][] getContents() {
		// ListResourceBundle reads this array once, when it first builds its lookup map for a
		// bundle instance. It casts each row's first element to String and throws
		// NullPointerException if a row has a null key or a null value. A later row with the same
		// key replaces an earlier one in that map, so a key that appears twice resolves to its
		// last text. Changes made to the array after that map is built do not reach lookups on
		// that instance.
		return contents;
	}
}
