/*
 * Holds a city's name and its transport networks as a plain Serializable bean.
 */
package fr.fendelio.android.v2.datas.city;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city served by the urban transport service, with its transport networks.
 */
public class City implements Serializable {

	private String name;
	/**
	 * Starts empty, so getNetworks is not null unless setNetworks passes null.
	 */
	private List<TransportNetwork> networks = new ArrayList<TransportNetwork>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TransportNetwork> getNetworks() {
		return networks;
	}

	public void setNetworks(List<TransportNetwork> networks) {
		this.networks = networks;
	}

}
