/*
 * Bus event for a search summary, carrying its result or error; the empty constructor leaves both
 * null for later setters.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchSummaryResult;

/**
 * Event for Otto Bus
 */
public class EventWSSearchSummary extends EventBase<SearchSummaryResult>
{
	public EventWSSearchSummary(Exception pError, SearchSummaryResult pResult)
	{
		super(pError, pResult);
	}

	public EventWSSearchSummary()
	{
		super();
	}
}
