/*
 * Carries the data for one account-screen row: an int type plus optional name, images,
 * description, stores, news and a requested user. compareTo orders rows by that requested user,
 * putting active users first and then sorting by nickname without regard to case. Any row being
 * sorted therefore needs requestedUser set, through the second constructor or the setter.
 */
package com.pritalia.ui.bean;

import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;
import com.pritalia.datas.bean.Boutique;
import com.pritalia.datas.bean.Utilisateur;

import java.util.List;

/**
 * Comparable is raw, so compareTo casts its argument; comparing with anything other than an
 * AccountRowBean throws ClassCastException.
 */
public class AccountRowBean implements Comparable {

	private int type;
	private String name;
	private String imageUrl;
	private String backgroundImageUrl;
	private String description;
	private Boutique store;
	private List<Boutique> storeList;
	private Actualite actualite;
	private Actualites actualiteList;
	private Utilisateur requestedUser;

	/**
	 * Leaves requestedUser null, so rows built this way cannot be sorted with compareTo.
	 */
	public AccountRowBean(int type) {
		super();
		this.type = type;
	}

	public AccountRowBean(Utilisateur utilisateur, int type) {
		super();
		this.requestedUser = utilisateur;
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String image) {
		this.imageUrl = image;
	}
	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Boutique getStore() {
		return store;
	}
	public void setStore(Boutique store) {
		this.store = store;
	}
	public List<Boutique> getStoreList() {
		return storeList;
	}
	public void setStoreList(List<Boutique> storeList) {
		this.storeList = storeList;
	}
	public Actualite getActualite() {
		return actualite;
	}
	public void setActualite(Actualite actualite) {
		this.actualite = actualite;
	}
	public Actualites getActualiteList() {
		return actualiteList;
	}
	public void setActualiteList(Actualites actualiteList) {
		this.actualiteList = actualiteList;
	}

	public Utilisateur getRequestedUser() {
		return requestedUser;
	}

	public void setRequestedUser(Utilisateur utilisateur) {
		this.requestedUser = utilisateur;
	}

	@Override
	public int compareTo(Object another) {
		// Activity outranks the alphabet. An active "bob" against an inactive "alice" gives -1, so
		// bob comes first. Two active users "Zoe" and "adam" fall through to compareToIgnoreCase,
		// which puts adam first.
		if(requestedUser.isActive() && !((AccountRowBean)another).requestedUser.isActive()){
			return -1;
		} else  if(!requestedUser.isActive() && ((AccountRowBean)another).requestedUser.isActive()){
			return 1;
		} else {
			return requestedUser.getNickname().compareToIgnoreCase(((AccountRowBean)another).requestedUser.getNickname());
		}
	}
}
