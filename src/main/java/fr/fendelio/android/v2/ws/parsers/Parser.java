package fr.fendelio.android.v2.ws.parsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the urban transport parsers. It joins the application's parser family, so that the
 * same cache loader (URCache.getFlux) reads both: each answer is one JSON object.
 */
public abstract class Parser<T> extends com.pritalia.datas.parser.Parser<T> {

	/** Whether the high definition images are asked for. */
	protected final boolean imageHd;

	public Parser(boolean imageHd) {
		this.imageHd = imageHd;
	}

	public Parser() {
		this(false);
	}

	public abstract T parse(JSONObject jso) throws Exception;

	@Override
	public T parse(Object json) throws JSONException {
		try {
			return parse((JSONObject) json);
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
	}

	protected static String getString(JSONObject jso, String key, boolean isMandatory) throws JSONException {
		return getString(jso, key, isMandatory, null);
	}

	/**
	 * The image key of an entry: "imageHd" when high definition is asked for and given, else
	 * "image".
	 */
	protected String getImage(JSONObject jso, boolean isMandatory) throws JSONException {
		return getString(jso, imageHd && jso.has("imageHd") ? "imageHd" : "image", isMandatory);
	}
}
