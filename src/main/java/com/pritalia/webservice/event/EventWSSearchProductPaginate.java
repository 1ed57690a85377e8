/*
 * Wraps the outcome of one paginated product search, either the result or the exception that ended
 * it, for Otto subscribers through EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchProductPaginateResult;

/**
 * Event for Otto Bus
 */
public class EventWSSearchProductPaginate extends EventBase<SearchProductPaginateResult>
{
	/**
	 * Otto dispatches by event class, so this subtype lets subscribers receive only paginated product searches.
	 */
	public EventWSSearchProductPaginate(Exception pError, SearchProductPaginateResult pResult)
	{
		super(pError, pResult);
	}
}
