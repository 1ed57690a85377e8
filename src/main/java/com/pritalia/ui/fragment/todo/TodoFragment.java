/*
 * Coming-soon screen: it inflates the fragment_todo layout and sets nothing up after that, so the
 * layout alone holds the content.
 */
package com.pritalia.ui.fragment.todo;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * Screen shown for a menu entry that the app has no screen for: it tells that the content is
 * coming soon.
 */
public class TodoFragment extends URContainerFragment {

	@Override
	protected void afterSetContentView() {
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_todo;
	}
}
