/*
 * Parses search type counts from JSON into SearchTypeResult beans and drops those whose type is
 * UNITypeRechercheInvalide. The instance parse accepts either an array or a single object, and any
 * JSONException stops it. The static parseSearchTypeResult works on an array, logs and skips bad
 * entries, and returns null instead of an empty list. Both build entries through
 * createResultFromJson.
 */
package com.pritalia.datas.parser;

import android.util.Log;

import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des types de résultats de recherche
 * 
 * <br/>
 * 
 * 
 */
public class SearchTypeResultParser extends Parser<List<SearchTypeResult>> {

	@Override
	public List<SearchTypeResult> parse(Object object) throws JSONException {
		
    	List<SearchTypeResult> retour;

    	if (object == null)
    	    retour = null;
    	else 
    	{ 
    	    retour = new ArrayList<SearchTypeResult>();
    	    // Anything that is not a JSONArray is cast to JSONObject and handled as a single
    	    // result.
    	    if (object instanceof JSONArray) {
    	        JSONArray jsa = (JSONArray) object;
				for (int i = 0; i < jsa.length(); i++) {
    	            JSONObject jso = (JSONObject) jsa.get(i);
    		    	SearchTypeResult result = createResultFromJson(jso);
    		    	// The bean decides the type from the "type" string, and invalid types are
    		    	// filtered here rather than raising an error.
    		    	if (result.getType() != SearchType.UNITypeRechercheInvalide)
    		    		retour.add(result);	
    	        }    	    
    	    } else {
    	        JSONObject jso = (JSONObject) object;
		    	SearchTypeResult result = createResultFromJson(jso);
		    	if (result.getType() != SearchType.UNITypeRechercheInvalide)
		    		retour.add(result);	
    	    }
    	}
    	
		return retour;
	}

	/**
	 * "numFound" is mandatory, so a missing or non-integer value throws. "type" also throws when
	 * missing.
	 */
	private static SearchTypeResult createResultFromJson(JSONObject jso) throws JSONException {
		
		// crée le type ici
		SearchTypeResult s = new SearchTypeResult();
    	s.setNumFound(getInt(jso, "numFound", true, 0));
    	// ici on défini le type à la bonne valeur
    	s.setType(jso.getString("type"));
    	
        return s;
	}
    
    /**
     * Null input, an empty array, or an array where no entry survives all give null.
     */
    public static List<SearchTypeResult> parseSearchTypeResult(JSONArray jsa) {
    	List<SearchTypeResult> res = null;
    	if (jsa != null && jsa.length() > 0) {
    		res = new ArrayList<SearchTypeResult>();
            for (int i = 0; i < jsa.length(); i++) {
                try {
                    JSONObject jso = (JSONObject) jsa.get(i);
		    		SearchTypeResult result = createResultFromJson(jso);
		    		if (result.getType() != SearchType.UNITypeRechercheInvalide)
	                	res.add(result);
                } catch (JSONException e) {
                	Log.e("Error SearchTypeResult Flux Parsing", ""+e);
                }
            }
    	}

        if (res != null && res.isEmpty()) {
        	res = null;
        }
        return res;
    }
    
}
