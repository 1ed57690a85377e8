/*
 * Converts an "objects" array of contact requests into ContactHistory entries, oriented relative
 * to the connected user and sorted by ContactHistory's own ordering. A missing "objects" key gives
 * an empty list, while a malformed entry throws out of parse.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactHistoryParser extends Parser<List<ContactHistory>> {
     @Override
     public List<ContactHistory> parse(Object json) throws JSONException {
          JSONObject object = (JSONObject) json;
          List<ContactHistory> contactHistoryList = new ArrayList<>();
          if (object.has("objects")) {
               JSONArray contactRequestArray = object.getJSONArray("objects");
               for(int i = 0; i < contactRequestArray.length(); i++) {
                    JSONObject contactRequest = (JSONObject) contactRequestArray.get(i);
                    ContactHistory h = new ContactHistory();
                    // optLong returns 0 for a missing created, receiverId or senderId.
                    h.setCreated(contactRequest.optLong("created"));

                    long receiverId = contactRequest.optLong("receiverId");
                    long senderId = contactRequest.optLong("senderId");
                    Utilisateur user = ContainerActivity.getConnectedUser();
                    // If the connected user sent the request the two ids are swapped: with user
                    // 42, sender 42 and receiver 7 give senderId 7 and receiverId 42, so senderId
                    // names the other party. Otherwise, or with no connected user, the ids stay as
                    // given.
                    if(user != null && String.valueOf(senderId).equals(user.getCustomerId())) {
                         h.setReceiverId(senderId);
                         h.setSenderId(receiverId);
                    } else {
                         h.setReceiverId(receiverId);
                         h.setSenderId(senderId);
                    }
                    // Nickname and avatar are only read from an optional "content" object;
                    // optString yields an empty nickname when the key is absent.
                    JSONObject content = contactRequest.optJSONObject("content");
                    if(content != null) {
                         h.setNickname(content.optString("nickname"));
                         JSONObject avatar = content.optJSONObject("avatar");
                         if(avatar != null) {
                              Picture picture = Picture.fromJson(avatar);
                              h.setPicture(picture);
                         }
                    }
                    h.setType(contactRequest.optString("type"));
                    contactHistoryList.add(h);
               }
          }
          // Sorting relies on ContactHistory's natural ordering, so it must implement Comparable.
          Collections.sort(contactHistoryList);
          return contactHistoryList;
     }
}
