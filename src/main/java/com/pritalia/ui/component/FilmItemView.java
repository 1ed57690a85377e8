/*
 * Renders one row of a film list from a Film bean, either as a week separator header or as a full
 * film entry with poster, title, details, next showing, today's showtimes and rating. The
 * constructor inflates the row layout and looks up its child views once. The list adapter then
 * calls bind for each position. bind resets visibility and row height on every call, so a recycled
 * view can switch between the two forms.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Film;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilmItemView extends FrameLayout implements GenericListElementView<Film> {

	////////////////////////////////////////////////////////
	//  PRIVATE
	////////////////////////////////////////////////////////
	private static BitmapDrawable _defaultPic;
	/**
	 * Shared by every row, so all showtimes use the same 24-hour hours:minutes pattern.
	 */
	private static SimpleDateFormat _schedulesFormat = new SimpleDateFormat("HH:mm");
	
	private ImageView _visual;
	private final TextView _title;
	private final TextView _descri;
	private final TextView _next;
	private final TextView _schedule;
	private final RatingWidget _rater;

	
	
	////////////////////////////////////////////////////////
	//  PUBLIC METHODS
	////////////////////////////////////////////////////////

	public FilmItemView(Context ctx) {
		super(ctx);
		
		inflate(ctx, R.layout.film_item, this);
		_visual = (ImageView) findViewById(R.id.visualImageView);
		_title = (TextView) findViewById(R.id.titleTextView);
		_descri = (TextView) findViewById(R.id.descriptionTextView);
		_next = (TextView) findViewById(R.id.nextTextView);
		_schedule = (TextView) findViewById(R.id.scheduleTextView);
		_rater = (RatingWidget) findViewById(R.id.ratingWidget);
		
		// The placeholder bitmap is decoded only on the first construction and then kept in the
		// static field for all later rows.
		if(_defaultPic == null) {
			_defaultPic = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.film_default));
		}
	}

	@Override
	public void bind(Film bean, int position, int selectedPosition) {
		setTag(bean);
		
		// A film whose id is "SEPARATOR" marks a header row: only the week-out label shows, and
		// the row uses the shorter title height instead of the item height.
		if(bean.getFilmId().equals("SEPARATOR")) {
		    findViewById(R.id.WeekOutTextView).setVisibility(View.VISIBLE);
		    findViewById(R.id.visualImageView).setVisibility(View.GONE);
		    findViewById(R.id.linearlayout).setVisibility(View.GONE);
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.film_list_title_height));
		    setLayoutParams(lp);
		} else {
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.film_list_item_height));
		    setLayoutParams(lp);
		    findViewById(R.id.WeekOutTextView).setVisibility(View.GONE);
		    findViewById(R.id.visualImageView).setVisibility(View.VISIBLE);
		    findViewById(R.id.linearlayout).setVisibility(View.VISIBLE);
		    
	        ImageUtils.loadImageIntoView(getContext(), _visual, bean.getVisual(), R.drawable.film_default);
	    
	        // The title goes through Html.fromHtml, so HTML markup or entities in it show as
	        // styled text.
	        _title.setText(Html.fromHtml(bean.getTitle()));
	        _descri.setText(bean.getCategory() + " - " + bean.getDirector() + "\n" + bean.getVersion());
	        _next.setText(bean.getNextScheduleTxt(getContext()));

	        // Today's times are joined with " | " and no trailing separator, e.g. 14:00, 16:30 and
	        // 20:45 give "14:00 | 16:30 | 20:45"; an empty list leaves the text empty.
	        String schedules = "";
	        List<Date> sche = bean.getTodaySchedules();
	        for(int i=0; i<sche.size(); i++) {
	            schedules += _schedulesFormat.format(sche.get(i));
	            if(i < sche.size() - 1) {
	                schedules += " | ";
	            }
	        }
	        _schedule.setText(schedules);
		
	        _rater.setNote(bean.getNoteVote());
		}
	}
	
}
