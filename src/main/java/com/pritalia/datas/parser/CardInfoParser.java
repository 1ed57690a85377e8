/*
 * Turns a gift-card info SOAP reply into one CardInfo: readElements flattens the XML into a
 * name-to-text map, and parse checks it for a fault, then for the card number, before copying the
 * five values.
 */
package com.pritalia.datas.parser;

import android.util.Xml;

import com.pritalia.datas.bean.CardInfo;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser de la réponse SOAP consultCardInfo de la carte cadeau (XML, pas JSON) : les éléments
 * cardNumber, balance, currency, expiryDate et status, quel que soit leur préfixe. Une SOAP Fault fait
 * échouer le parsing avec son faultstring.
 */
public class CardInfoParser extends Parser<CardInfo> {

	@Override
	public CardInfo parse(String xml) throws JSONException {
		Map<String, String> values = readElements(xml);
		// The fault check comes first, so a fault reply reports its own text rather than the
		// missing cardNumber.
		if (values.containsKey("faultstring")) {
			throw new JSONException(values.get("faultstring"));
		}
		if (!values.containsKey("cardNumber")) {
			throw new JSONException("Réponse consultCardInfo sans cardNumber");
		}
		CardInfo info = new CardInfo();
		info.setCardNumber(values.get("cardNumber"));
		// Only cardNumber is required; any other element missing from the reply passes null to its
		// setter.
		info.setBalance(values.get("balance"));
		info.setCurrency(values.get("currency"));
		info.setExpiryDate(values.get("expiryDate"));
		info.setStatus(values.get("status"));
		return info;
	}

	@Override
	public CardInfo parse(Object xml) throws JSONException {
		return parse(String.valueOf(xml));
	}

	/**
	 * The text of each leaf element, by local name; a name met twice keeps the last text.
	 */
	static Map<String, String> readElements(String xml) throws JSONException {
		Map<String, String> values = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(xml));
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.TEXT && name != null && parser.getText().trim().length() > 0) {
					values.put(name, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					// Cleared at each end tag so text following a child's closing tag is not filed
					// under that child.
					name = null;
				}
			}
		} catch (Exception e) {
			throw new JSONException("XML illisible : " + e.getMessage());
		}
		return values;
	}
}
