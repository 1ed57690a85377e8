/*
 * Gives container fragments a public reload that always requests refreshed data.
 */
package com.pritalia.ui.fragment.common;

public abstract class URReloadableFragment extends URContainerFragment {
	public void reloadDatas() {
		loadDatas(true);
	}

	protected abstract void loadDatas(boolean refresh);
}
