/*
 * Parses the "list"."shops" array of a response into full Boutique objects, handing each element
 * to one reused BoutiqueParser in array order.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Boutique;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiquesInfoParser extends Parser<List<Boutique>> {

     @Override
     public List<Boutique> parse(Object obj) throws JSONException {
          BoutiqueParser parser = new BoutiqueParser();
          List<Boutique> stores = new ArrayList<Boutique>();
          // A missing level or a failing shop throws out of parse, so there is no partial result.
          JSONArray array = ((JSONObject) obj).getJSONObject("list").getJSONArray("shops");
          for (int i=0; i<array.length(); i++) {
               Boutique store = parser.parse(array.get(i));
               stores.add(store);
          }
          return stores;
     }

}
