/*
 * Wraps the outcome of a film list fetch, either the list or the exception that ended it, for Otto
 * subscribers through EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Film;
import java.util.List;

/**
 * Event for Otto Bus
 */
public class EventFilmList extends EventBase<List<Film>>
{
	/**
	 * Otto dispatches by event class, so this subtype lets subscribers receive only film lists.
	 */
	public EventFilmList(Exception pError, List<Film> pResult)
	{
		super(pError, pResult);
	}
}
