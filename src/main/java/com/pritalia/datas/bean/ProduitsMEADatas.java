package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products put forward by the gift finder (CARDI "iphoneGetMEAProduits"): its labels, its trends and its products by id.
 */
public class ProduitsMEADatas implements Serializable {

	private Map<String,String> messagesMap = new HashMap<String,String>();
	private List<Tendance> tendances = new ArrayList<Tendance>();
	private Map<String,Produit> produitsMap = new HashMap<String,Produit>();

	public Map<String,String> getMessagesMap() {
		return messagesMap;
	}

	public void setMessagesMap(Map<String,String> messagesMap) {
		this.messagesMap = messagesMap;
	}

	public List<Tendance> getTendances() {
		return tendances;
	}

	public void setTendances(List<Tendance> tendances) {
		this.tendances = tendances;
	}

	public Map<String,Produit> getProduitsMap() {
		return produitsMap;
	}

	public void setProduitsMap(Map<String,Produit> produitsMap) {
		this.produitsMap = produitsMap;
	}

}
