/*
 * Search outcome event that also carries the SearchType of the query, letting subscribers tell
 * results of different search types apart.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchType;

/**
 * Event for Otto Bus
 */
public class EventWSSearch extends EventBase<SearchResult>
{
	SearchType type;

	public EventWSSearch(Exception pError, SearchResult pResult, SearchType pType)
	{
		super(pError, pResult);
		type = pType;
	}

	public SearchType getType()
	{
		return type;
	}
}
