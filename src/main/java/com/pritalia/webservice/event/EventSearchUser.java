/*
 * Wraps the outcome of a user search, either the result or the exception that ended it, for Otto
 * subscribers through EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchUsersResult;

/**
 * Event for Otto Bus
 */
public class EventSearchUser extends EventBase<SearchUsersResult>
{
	/**
	 * Otto dispatches by event class, so this subtype lets subscribers receive only user searches.
	 */
	public EventSearchUser(Exception pError, SearchUsersResult pResult)
	{
		super(pError, pResult);
	}
}
