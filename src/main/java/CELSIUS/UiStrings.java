/*
 * Maps integer ids to fixed French strings with two switch statements: get returns display labels
 * and messages, and getIdentifier returns error codes, request names and one wait message. The
 * class holds no state, so every instance gives the same results. The two id sets don't overlap:
 * get covers 0 to 132 and 10017 to 10020, and getIdentifier covers 10000 to 10016 and 10021, so no
 * id is answered by both methods.
 */
package CELSIUS;

/**
 * User interface texts and service identifiers, looked up by id.
 */
public final class UiStrings {

	/**
	 * Gets the display label for an id.
	 * 
	 * @param id
	 *            The label id
	 * @return The label, or a placeholder text if the id is unknown
	 */
	public final String get(int id) {
		switch (id) {
		// Ids 0 to 132 form one block with no gaps, so any id in that range returns a real label
		// and never the placeholder.
		case 0:
			return "Erreur";
		case 1:
			return "les professionnels";
		case 2:
			return "un nom, une personne";
		case 3:
			return "Menu";
		case 4:
			return "Quitter";
		case 5:
			return "Accueil";
		case 6:
			return "Annuler";
		case 7:
			return "Retour";
		case 8:
			return "Valider";
		case 9:
			return "Trouver";
		case 10:
			return "Effacer";
		case 11:
			return "Aide";
		case 12:
			return "Infos service";
		case 13:
			return "Aide : Sommaire";
		case 14:
			return "InfoGuide Mobile";
		case 15:
			return "Mise \u00e0 jour";
		case 16:
			return "Une nouvelle version de votre application InfoGuide Mobile est disponible !";
		// The embedded \n characters split this help text into paragraphs; a LineTokenizer built
		// with the '\n' delimiter, as WrappedTextView uses, yields three tokens for it.
		case 17:
			return "Si vous souhaitez l\u2019installer, quittez l'application en cours (en bas \u00e0 gauche) et ouvrez votre navigateur Wap (assurez-vous au pr\u00e9alable que vous \u00eates en zone de couverture r\u00e9seau de votre op\u00e9rateur).\nAllez \u00e0 l'adresse http://www.infoguide.example et cliquez sur le lien correspondant \u00e0 votre mobile.\nLe t\u00e9l\u00e9chargement et l'installation s'effectueront en quelques dizaines de secondes. (tout votre historique et vos favoris seront conserv\u00e9s)";
		case 18:
			return "Favoris";
		case 19:
			return "Historique";
		case 20:
			return "Liste r\u00e9ponse";
		case 21:
			return "Plan";
		case 22:
			return "Adresses";
		case 23:
			return "Contacts";
		case 24:
			return "Plans";
		case 25:
			return "Itin\u00e9raires";
		case 26:
			return "Itin\u00e9raire";
		case 27:
			return "Quoi, qui ?";
		case 28:
			return "Activit\u00e9";
		case 29:
			return "Nom, marque";
		case 30:
			return "Ex: resto,garage,...";
		case 31:
			return "Ex: Dupont,Martin,...";
		case 32:
			return "Qui ?";
		case 33:
			return "Nom";
		case 34:
			return "Pr\u00e9nom (Option)";
		case 35:
			return "Ex: Paul,Pierre,...";
		case 36:
			return "O\u00f9 ?";
		case 37:
			return "Par localit\u00e9";
		case 38:
			return "A c\u00f4t\u00e9 de...";
		case 39:
			return "Localit\u00e9, CP";
		case 40:
			return "Ex: paris, 75009, lyon 2";
		case 41:
			return "D\u00e9partement / R\u00e9gion";
		case 42:
			return "Ex: 92, bretagne ...";
		case 43:
			return "N\u00b0";
		case 44:
			return "Rue";
		case 45:
			return "Ajouter l\u2019adresse aux favoris";
		case 46:
			return "Modifier la recherche";
		case 47:
			return "Ajout contact";
		case 48:
			return "M\u00e9moriser plan";
		case 49:
			return "Vue A\u00e9r.";
		case 50:
			return "En voiture";
		case 51:
			return "A pied";
		case 52:
			return "Situez-moi";
		case 53:
			return "D\u00e9part :";
		case 54:
			return "Arriv\u00e9e :";
		case 55:
			return "De :";
		case 56:
			return "A :";
		case 57:
			return "Distance :";
		case 58:
			return "Dur\u00e9e :";
		// The leading and trailing spaces are part of the label, so putting it between two values
		// keeps them apart: for example, "3" + " sur " + "10" gives "3 sur 10". Id 63 works the
		// same way.
		case 59:
			return " sur ";
		case 60:
			return "M\u00e9moriser itin\u00e9raire";
		// Ids 61 and 62 end with a space, so a value appended directly after them stays separated
		// from the word.
		case 61:
			return "R\u00e9ponses ";
		case 62:
			return "Etapes ";
		case 63:
			return " \u00e0 ";
		case 64:
			return "Liste";
		case 65:
			return "Suite";
		// Ids 66 to 72 are prompts about missing or incomplete form input, while ids 75 to 81, 131
		// and 132 report search, server or connection failures.
		case 66:
			return "Merci de renseigner une activit\u00e9 ou un nom";
		case 67:
			return "Merci de renseigner une localit\u00e9 ou un d\u00e9partement";
		case 68:
			return "Merci de renseigner une adresse ou d'utiliser un favori";
		case 69:
			return "Merci de renseigner le champ nom";
		case 70:
			return "Veuillez remplir au moins un champ !";
		case 71:
			return "R\u00e9ponse du serveur inconnue";
		case 72:
			return "Merci de renseigner les champs n\u00b0, rue, et localit\u00e9";
		case 73:
			return "Adresse ajout\u00e9e aux favoris";
		case 74:
			return "SMS Envoy\u00e9 !";
		case 75:
			return "InfoGuide n'a pas trouv\u00e9 de r\u00e9ponses. Merci de modifier votre recherche.";
		case 76:
			return "Distance \u00e0 parcourir trop longue";
		case 77:
			return "La localit\u00e9 est inconnue";
		case 78:
			return "L'activit\u00e9 est inconnue";
		case 79:
			return "L'adresse est inconnue";
		case 80:
			return "Une erreur est survenue. Merci de retourner \u00e0 la page pr\u00e9c\u00e9dente";
		case 81:
			return "Une erreur est survenue. L'envoie du SMS a \u00e9chou\u00e9";
		case 82:
			return "Vous avez saisi:";
		case 83:
			return "Merci de choisir parmi ...";
		case 84:
			return "Chargement du plan";
		case 85:
			return "Naviguer";
		case 86:
			return "Zoom +";
		case 87:
			return "Zoom -";
		case 88:
			return "Recentrer";
		case 89:
			return "M\u00e9moire insuffusante pour enregistrer de nouveaux favoris";
		case 90:
			return "Plan ajout\u00e9 aux favoris";
		case 91:
			return "Liste vide";
		case 92:
			return "Supprimer";
		case 93:
			return "Ajouter une adresse";
		case 94:
			return "Libell\u00e9";
		case 95:
			return "M\u00e9moriser";
		case 96:
			return "Contact ajout\u00e9 aux favoris";
		case 97:
			return "Itin\u00e9raire ajout\u00e9 aux favoris";
		case 98:
			return "Oui";
		case 99:
			return "Non";
		case 100:
			return "Confirmer la suppression ?";
		case 101:
			return "Confirmer la purge de l'historique ?";
		case 102:
			return "Purger l'historique";
		case 103:
			return "Envoyer par SMS";
		case 104:
			return "Envoyer un d\u00e9tail par SMS";
		case 105:
			return "T\u00e9l.";
		case 106:
			return "Envoyer";
		case 107:
			return "Une adresse InfoGuide";
		case 108:
			return "M\u00e9moriser le plan";
		case 109:
			return "Nom du plan :";
		case 110:
			return "OK";
		case 111:
			return "Se rep\u00e9rer";
		case 112:
			return "Situer";
		case 113:
			return "S\u00e9lect.";
		case 114:
			return "Chercher \u00e0 cot\u00e9 de...";
		case 115:
			return "Mail";
		case 116:
			return "Fax.";
		case 117:
			return "Photo";
		case 118:
			return "Vue a\u00e9rienne";
		case 119:
			return "Vue";
		case 120:
			return "Naviguer  >";
		case 121:
			return "Sortir";
		case 122:
			return "En savoir +";
		case 123:
			return "Prendre la rue ...";
		case 124:
			return "Choix";
		case 125:
			return "Ajout dans carnet du t\u00e9l.";
		case 126:
			return "France";
		case 127:
			return "Contact ajout\u00e9 dans le carnet du t\u00e9l\u00e9phone.";
		case 128:
			return "Rep.";
		case 129:
			return "Utiliser les favoris";
		case 130:
			return "\u00e0 c\u00f4t\u00e9 de";
		case 131:
			return "Votre session a expir\u00e9. Veuillez recommencer la recherche.";
		case 132:
			return "Impossible d'\u00e9tablir la connexion avec le serveur. Merci de retourner \u00e0 la page pr\u00e9c\u00e9dente.";
		// Id 10017 returns the same text as id 11, so both ids display the same label.
		case 10017:
			return "Aide";
		case 10018:
			return "Plus tard";
		case 10019:
			return "Maintenant";
		case 10020:
			return "Jamais";
		// An unknown id, negative ids included, gets a visible placeholder rather than null, so
		// the result can be drawn without a null check.
		default:
			return "*** Libell\u00e9 non trouv\u00e9 ***";
		}
	}

	/**
	 * Gets the error code, service request name or wait message for an id.
	 * 
	 * @param id
	 *            The identifier id
	 * @return The identifier, or null if the id is unknown
	 */
	public final String getIdentifier(int id) {
		// Unlike get, an unknown id returns null here, so callers must check the result before
		// using it: for example, getIdentifier(5) is null while get(5) is a label.
		switch (id) {
		case 10000:
			return "E_NO_RESULT";
		case 10001:
			return "E_TOO_LONG";
		case 10002:
			return "E_LOCALITY";
		case 10003:
			return "E_ACTIVITY";
		case 10004:
			return "E_ADDRESS";
		// Id 10005 returns the literal word "None", which is a non-null value and differs from the
		// null returned for an unknown id.
		case 10005:
			return "None";
		// Ids 10006 to 10015 give the request names; the L4 suffix on each name is part of the
		// returned text.
		case 10006:
			return "WhatWhoLocalityPJL4";
		case 10007:
			return "WhatWhoNearAddressPJL4";
		case 10008:
			return "WhatWhoNearPositionPJL4";
		case 10009:
			return "WhoWherePBL4";
		case 10010:
			return "ItineraryFromAddressPJL4";
		case 10011:
			return "ItineraryFromPositionPJL4";
		case 10012:
			return "GetPicL4";
		case 10013:
			return "GetMapTilesL4";
		case 10014:
			return "CheckAddressL4";
		case 10015:
			return "SendStatsL4";
		// Id 10016 is the only entry in this method that returns French text meant for display,
		// not a code or a request name.
		case 10016:
			return "Veuillez patienter";
		case 10021:
			return "E_SESSION";
		default:
			return null;
		}
	}

}
