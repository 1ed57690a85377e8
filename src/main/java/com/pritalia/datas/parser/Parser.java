package com.pritalia.datas.parser;

import com.pritalia.Logger;
import com.pritalia.Utils;
import com.pritalia.ui.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parser général. Utiliser les méthodes protected static pour vous simplifier
 * la vie avec la chaîne parsée.
 * 
 * 
 * 
 * @param <T>
 */
public abstract class Parser<T> {

	/** Logger. */
	protected static Logger logger = Logger.getLogger(Parser.class);

	/**
	 * Point d'entrée qui prend en compte l'InputStream renvoyé par le serveur.
	 * 
	 * @param is
	 *            InputStream
	 * @return T le retour du json parsé dans un objet de type T
	 * @throws JSONException
	 *             si l'exception surgit
	 */
	public T parse(InputStream is) throws JSONException {
		// The whole stream is read into a string and handled by parse(String).
		return parse(Utils.convertStreamToString(is));
	}

	/**
	 * Mise en forme permettant de parser une JSONObject ou un JSONArray. Les
	 * parsers héritant doivent juste implémenter la méthode abstraite
	 * {@link #parse(Object)}.
	 * 
	 * @param json
	 * 
	 * @return T le retour du json parsé dans un objet de type T
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public T parse(String json) throws JSONException {
		Object retour = null;
		// An empty string returns null without calling the subclass parser.
		if (StringUtils.isEmpty(json)) {
			retour = null;
		} else {
			// Récup du json
			Object jso = getJSonObject(json);

			// Parse
			if (jso != null
					&& (jso instanceof JSONObject || jso instanceof JSONArray)) {
				// Only an object or an array reaches the subclass. A bare value or text that
				// cannot be tokenized throws, and the raw JSON is included in the message.
				retour = parse(jso);
			} else {
				throw new JSONException("Invalid JSON for "
						+ this.getClass().getName() + " : '" + json + "'");
			}
		}

		return (T) retour;
	}

	/**
	 * Parse le flux d'erreur du WS. Pas du flux des uses cases !
	 * 
	 * @param json
	 * @return Message du webservice
	 * @throws JSONException
	 */
	public String parseError(String json) throws JSONException {
		// The message is returned only when both code and message keys are present. Any other
		// shape throws a JSONException with an empty message.
		String retour = "";
		Object jso = getJSonObject(json);

		// Parse
		if (jso != null && (jso instanceof JSONObject || jso instanceof JSONArray)) {
			JSONObject jsonobject = (JSONObject) jso;
			if (jsonobject != null && jsonobject.has("code") && jsonobject.has("message")) {
				retour = jsonobject.getString("message");
			} else {
				throw new JSONException("");
			}
		} else {
			throw new JSONException("");
		}

		return retour;
	}

	/**
	 * Retourne la valeur lue par un {@link JSONTokener} sur la chaîne passée en paramètre.
	 * 
	 * @param json
	 * @return Object
	 */
	protected static Object getJSonObject(String json) {
		Object retour = null;
		if (json != null) {
			try {
				// Only the first JSON value in the string is read. Tokenizer errors are logged and
				// give null, which parse(String) then reports as invalid JSON.
				retour = new JSONTokener(json).nextValue();
			} catch (Exception e) {
				logger.e("", e);
			}
		}
		return retour;
	}

	/**
	 * Parse une donnée de type Object.
	 * 
	 * @param json
	 *            Object
	 * @return Classe mettant en forme la conversion
	 * @throws JSONException
	 */
	public abstract T parse(Object json) throws JSONException;

	/**
	 * Retourne une chaîne, à trimer. Par défaut, si pas de valeur :
	 * defaultValue
	 * 
	 * @param jso
	 *            JSONObject
	 * @param key
	 *            String
	 * @param isMandatory
	 *            boolean
	 * @param defaultValue
	 *            String
	 * @return String
	 * @throws JSONException
	 */
	protected static String getString(JSONObject jso, String key,
			boolean isMandatory, String defaultValue) throws JSONException {
		// An absent key gives defaultValue, or throws if mandatory. A present value is trimmed,
		// and a blank mandatory value throws. A blank optional value is returned as an empty
		// string, not as defaultValue. A conversion failure falls back to defaultValue unless the
		// key is mandatory.
		String retour = defaultValue;

		if (!jso.has(key)) {
			if (isMandatory) {
				throw new JSONException("Clé " + key
						+ " absente alors qu'obligatoire. Flux : "
						+ jso.toString());
			}
		} else {
			try {
				retour = jso.getString(key);
				// Si la valeur contient son trim
				if (retour != null) {
					retour = retour.trim();
				}

				if ((retour == null || retour.length() == 0) && isMandatory) {
					throw new JSONException("Clé " + key
							+ " vide alors qu'obligatoire. Flux : "
							+ jso.toString());
				}
			} catch (JSONException e) {
				retour = defaultValue;
				if (isMandatory)
					throw e;
			}
		}

		return retour;
	}

	/**
	 * retourne un boolean.
	 * 
	 * @param jso
	 *            JSONObject
	 * @param key
	 *            String
	 * @param isMandatory
	 *            boolean
	 * @param defaultValue
	 *            boolean
	 * @return boolean
	 * @throws JSONException
	 */
	protected static boolean getBoolean(JSONObject jso, String key,
			boolean isMandatory, boolean defaultValue) throws JSONException {
		boolean retour = defaultValue;

		if (!jso.has(key)) {
			if (isMandatory) {
				throw new JSONException("Clé " + key
						+ " absente alors qu'obligatoire. Flux : "
						+ jso.toString());
			}
		} else {
			try {
				// org.json also accepts the strings "true" and "false", in any case, as booleans.
				retour = jso.getBoolean(key);
			} catch (JSONException e) {
				retour = defaultValue;
				if (isMandatory)
					throw e;
			}
		}

		return retour;
	}

	/**
	 * retourne un int.
	 * 
	 * @param jso
	 *            JSONObject
	 * @param key
	 *            String
	 * @param isMandatory
	 *            boolean
	 * @param defaultValue
	 *            int
	 * @return int
	 * @throws JSONException
	 */
	protected static int getInt(JSONObject jso, String key, boolean isMandatory,
			int defaultValue) throws JSONException {
		int retour = defaultValue;

		if (!jso.has(key)) {
			if (isMandatory) {
				throw new JSONException("Clé " + key
						+ " absente alors qu'obligatoire. Flux : "
						+ jso.toString());
			}
		} else {
			try {
				// getInt also converts other numbers and numeric strings, truncating decimals: 2.7
				// becomes 2.
				retour = jso.getInt(key);
			} catch (JSONException e) {
				retour = defaultValue;
				if (isMandatory)
					throw e;
			}
		}

		return retour;
	}

	/**
	 * retourne un double
	 * 
	 * @param jso
	 *            JSONObject
	 * @param key
	 *            String
	 * @param isMandatory
	 *            boolean
	 * @param defaultValue
	 *            Double
	 * @return Double
	 * @throws JSONException
	 */
	protected static Double getDouble(JSONObject jso, String key,
			boolean isMandatory, Double defaultValue) throws JSONException {
		Double retour = defaultValue;

		if (!jso.has(key)) {
			if (isMandatory) {
				throw new JSONException("Clé " + key
						+ " absente alors qu'obligatoire. Flux : "
						+ jso.toString());
			}
		} else {
			try {
				retour = jso.getDouble(key);
			} catch (JSONException e) {
				retour = defaultValue;
				if (isMandatory)
					throw e;
			}
		}

		return retour;
	}

	/**
	 * Same contract as the other getters: an absent key or a non-array value gives defaultValue,
	 * unless isMandatory is set, in which case it throws.
	 */
	protected static JSONArray getJSONArray(JSONObject jso, String key,
			boolean isMandatory, JSONArray defaultValue) throws JSONException {
		JSONArray retour = defaultValue;

		if (!jso.has(key)) {
			if (isMandatory) {
				throw new JSONException("Clé " + key
						+ " absente alors qu'obligatoire. Flux : "
						+ jso.toString());
			}
		} else {
			try {
				retour = jso.getJSONArray(key);
			} catch (JSONException e) {
				retour = defaultValue;
				if (isMandatory)
					throw e;
			}
		}

		return retour;
	}

}
