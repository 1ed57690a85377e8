/*
 * Bus event carrying either the error or the SearchStoresResult of a product search, with no extra
 * fields.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchStoresResult;

/**
 * Event for Otto Bus
 */
public class EventWSSearchProduct extends EventBase<SearchStoresResult>
{
	public EventWSSearchProduct(Exception pError, SearchStoresResult pResult)
	{
		super(pError, pResult);
	}
}
