package com.pritalia.datas.parser;

import com.pritalia.Const;
import com.pritalia.Utils;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponingDatasParser extends Parser<CouponingDatas> {

	private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public CouponingDatas parse(Object json) throws JSONException {
		CouponingDatas datas = new CouponingDatas();
		// A missing "i18n" throws out of parse, because the catch below only wraps the loop.
		JSONArray labelArray = ((JSONObject) json).getJSONArray("i18n");
		try {
			for (int i = 0; i < labelArray.length(); i++) {
				try {
					JSONObject jsLabel = (JSONObject) labelArray.get(i);
					String labelKey = jsLabel.getString("code");
					String labelValue = jsLabel.getString("libelle");
					labelValue = replaceStringReferences(labelValue);
					datas.setLabelValue(labelKey, labelValue);
				} catch (Throwable t) {
					logger.e("Erreur lors de l'import d'un label.", t);
				}
			}
		} catch (Exception e) {
			logger.e("Attribut \"i18n\" non présent");
		}

		// A missing "offres" throws out of parse too, and the labels read above are lost with it.
		JSONArray couponArray = ((JSONObject) json).getJSONArray("offres");
		try {
			for (int i = 0; i < couponArray.length(); i++) {
				Coupon coupon = new Coupon();
				try {
					JSONObject jsCoupon = (JSONObject) couponArray.get(i);
					coupon.setId(jsCoupon.getString("id"));
					coupon.setOffre(jsCoupon.getString("nom"));
					coupon.setUrlVisuel(jsCoupon.getString("urlVisuel"));
					coupon.setIdBoutique(jsCoupon.getString("idBoutique"));
					coupon.setEnseigne(jsCoupon.getString("enseigne"));
					// A malformed date is only printed. The remaining fields are still read, and
					// the dates may stay unset.
					try {
						coupon.setDateDebutValidite(_dateformat.parse(jsCoupon.getString("dateDebutValidite")));
						coupon.setDateFinValidite(_dateformat.parse(jsCoupon.getString("dateFinValidite")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					coupon.setConditionOffre(jsCoupon.getString("conditionOffre"));
					coupon.setSecteurActivite(jsCoupon.getString("secteurActivite"));
					coupon.setUrlPicto(jsCoupon.getString("urlPicto"));
					coupon.setUrlCodeBarre(jsCoupon.getString("urlCodeBarre"));

					boolean isCouponDateValid = false;
					// Si on est en mode release, on n'autorise l'affichage que si la date du jour du
					// terminal est comprise entre les deux dates de validité du coupon.
					if("release".equals(Const.BuildType.PROD.toString())) {
						if(Utils.isNowBetweenDates(coupon.getDateDebutValidite(), coupon.getDateFinValidite())) {
							isCouponDateValid = true;
						}
					// Sinon, on autorise l'affichage de tous les coupons, quelle que soit la date
					// du terminal par rapport à la période de validité du coupon
					} else {
						isCouponDateValid = true;
					}
					if(isCouponDateValid) {
						datas.getCoupons().add(coupon);
					}
				} catch (Throwable t) {
					logger.e("Erreur lors de l'import d'un coupon.", t);
				}
			}
		} catch (Exception e) {
			logger.e("Attribut \"offres\" non présent");
		}
		return datas;
	}

	/*
	 * Remplace les références du type "%@" par des "%1$s", "%2$s", etc.,
	 * remplace les "<br>" par des retours à la ligne et supprime les espaces en bordure.
	 */
	private String replaceStringReferences(String text) {
		// The padding keeps a "%@" at either end from vanishing, since split drops trailing empty
		// pieces. Example: "Du %@ au %@" becomes "Du %1$s au %2$s" after trim.
		String s =  " " + text + " ";
		String[] splits = s.split(Pattern.quote("%@"));
		if(splits != null && splits.length > 1) {
			s = splits[0];
			for(int i = 1; i < splits.length; i++) {
				// Numbered placeholders for String.format, starting at 1.
				String replace =  "%" + i + "$s";
				s += replace + splits[i];
			}
		}
		return s.replace("<br>", "\n").trim();
	}
}
