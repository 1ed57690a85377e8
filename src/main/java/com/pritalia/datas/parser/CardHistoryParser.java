/*
 * Walks the XML events once, opening a CardHistory at each operation start tag, filling it from
 * its child texts and adding it to the list at the operation end tag. Every failure leaves as a
 * JSONException, so callers handle a single exception type.
 */
package com.pritalia.datas.parser;

import android.util.Xml;

import com.pritalia.datas.bean.CardHistory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser de la réponse SOAP consultHistory de la carte cadeau (XML, pas JSON) : un élément
 * operation par opération, avec date, label et amount, quel que soit leur préfixe. Une SOAP Fault
 * fait échouer le parsing avec son faultstring.
 */
public class CardHistoryParser extends Parser<List<CardHistory>> {

	@Override
	public List<CardHistory> parse(String xml) throws JSONException {
		List<CardHistory> history = new ArrayList<CardHistory>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(xml));
			CardHistory current = null;
			// The name of the element whose text is being read; reset at every end tag so text
			// after a closing tag is not credited to it.
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
					if ("operation".equals(name)) {
						current = new CardHistory();
					}
				} else if (event == XmlPullParser.TEXT && name != null) {
					String text = parser.getText().trim();
					if ("faultstring".equals(name)) {
						// Thrown inside the try but passed on unchanged by the first catch, so the
						// fault text becomes the message instead of being wrapped.
						throw new JSONException(text);
					} else if (current != null && "date".equals(name)) {
						current.setDate(text);
					} else if (current != null && "label".equals(name)) {
						current.setLabel(text);
					} else if (current != null && "amount".equals(name)) {
						current.setAmount(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("operation".equals(parser.getName()) && current != null) {
						history.add(current);
						current = null;
					}
					name = null;
				}
			}
		} catch (JSONException e) {
			// Rethrown as is; only parser and reader errors reach the general catch below and get
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new JSONException("XML illisible : " + e.getMessage());
		}
		return history;
	}

	@Override
	public List<CardHistory> parse(Object xml) throws JSONException {
		return parse(String.valueOf(xml));
	}
}
