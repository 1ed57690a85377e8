/*
 * Adds a single duty to URContainerFragment: each subclass must give its tab title.
 */
package com.pritalia.ui.fragment.common;

/**
 * A page of a screen's view pager; its title is the page's tab label.
 */
public abstract class PagerFragment extends URContainerFragment {

	public PagerFragment() {
		super();
	}

	public abstract String getPagerTitle();
}
