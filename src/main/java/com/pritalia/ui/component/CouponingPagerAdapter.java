/*
 * Turns the current coupons of one CouponingDatas into a pager of detail fragments, one per
 * coupon, in list order. The pager asks for fragments as pages come near the screen;
 * FragmentStatePagerAdapter keeps the state of pages it drops and builds them again through
 * getItem.
 */
package com.pritalia.ui.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.ui.fragment.couponing.CouponingDetailInnerFragment;

/**
 * One page per current coupon, in the order of getCurrentCoupons(); each page is the coupon's
 * detail card.
 */
public class CouponingPagerAdapter extends FragmentStatePagerAdapter {

	private final CouponingDatas _datas;

	public CouponingPagerAdapter(FragmentManager fm, CouponingDatas datas) {
		super(fm);
		_datas = datas;
	}

	@Override
	public Fragment getItem(int position) {
		CouponingDetailInnerFragment f = new CouponingDetailInnerFragment();
		Bundle args = new Bundle();
		// The page's coupon and the whole data set go in as Serializable arguments, so the
		// fragment can be rebuilt from its arguments alone.
		args.putSerializable("COUPONING_KEY", _datas.getCurrentCoupons().get(position));
		args.putSerializable("COUPONING_DATAS_KEY", _datas);
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		// A null data set or null coupon list shows no pages, so getItem is not called.
		return _datas != null && _datas.getCurrentCoupons() != null ? _datas.getCurrentCoupons().size() : 0;
	}

}
