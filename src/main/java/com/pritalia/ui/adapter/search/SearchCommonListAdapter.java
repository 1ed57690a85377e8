/*
 * Binds search results of one SearchType into list rows, using the restaurant layout for
 * restaurant searches and the common layout otherwise. Each row shows the HTML-filtered name
 * (capitalized for restaurants), the level and zone label and a logo. For shop and restaurant
 * searches, getView shows a suggestion header on a row whose name-match flag differs from the row
 * before it, or on a first row that is not a name match. The header shows the count given through
 * setSuggestionCount. When the has_smartmap resource is true, it also shows a map button that
 * updateSmartMapButton builds from the emplacements of the non-matching results in the shared
 * list.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.CustomNetworkImageView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class SearchCommonListAdapter extends SearchListAdapter {
    /**
     * Fixed at construction; it picks the row layout, whether names are capitalized and whether
     * suggestion headers can appear.
     */
    private SearchType type;
    /**
     * Count printed in the suggestion header. It is read only while a header row binds, so it must
     * be set before the list draws for the header to show the current count; it stays 0 until set.
     */
    private int suggestionCount;


    public SearchCommonListAdapter(Context context, List<SearchResultItem> list, SearchType type) {
        super(context, list);
        this.type = type;
    }


    public void setSuggestionCount(int suggestionCount) {
        this.suggestionCount = suggestionCount;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        SearchResultItem row = (SearchResultItem) getItem(i);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            // The layout chosen here stays with the recycled view, which works because type never
            // changes for this adapter.
            if (type == SearchType.UNITypeRechercheResto) {
                v = inflater.inflate(R.layout.search_resto_item, viewGroup, false);
            } else {
                v = inflater.inflate(R.layout.search_common_item, viewGroup, false);
            }

            holder.logo = (CustomNetworkImageView) v.findViewById(R.id.search_common_item_logo);
            holder.title = (TextView) v.findViewById(R.id.search_common_item_txtTitle);
            holder.zone = (TextView) v.findViewById(R.id.search_common_item_txtLevel);
            // header is null when the inflated layout has no suggestion_header; the suggestion
            // block checks for this before using it.
            holder.header = v.findViewById(R.id.suggestion_header);
            holder.headerText = (TextView) v.findViewById(R.id.search_common_header);
            holder.headerButton = (TextView) v.findViewById(R.id.search_common_button);
            v.setTag(holder);
        }

        holder = (ViewHolder) v.getTag();

        String value = StringUtils.filterHtml(row.getValue());
        if (type == SearchType.UNITypeRechercheResto) {
            value = StringUtils.capitalizeString(value);
        }

        holder.title.setText(value);
        holder.zone.setText(Utils.getLevelAndZoneLabel(context, row.getLevel(), row.getZone()));

        ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo());


        if ((type == SearchType.UNITypeRechercheBoutique || type == SearchType.UNITypeRechercheResto)
                && holder.header != null) {
            // the suggestion header is shown where name matches stop and suggestions begin
            boolean isSuggestion = false;
            // Example: name-match flags true, true, false put the header on row 2; if row 0 is
            // already a suggestion, the header appears there.
            if (i > 0) {
                SearchResultItem previousItem = (SearchResultItem) getItem(i - 1);
                if (previousItem.isNameMatch() != row.isNameMatch()) {
                    isSuggestion = true;
                }
            } else {
                if (!row.isNameMatch()) {
                    isSuggestion = true;
                }
            }

            if (isSuggestion) {
                holder.header.setVisibility(View.VISIBLE);
                // Removes any click handler, so taps on the header itself do nothing.
                holder.header.setOnClickListener(null);
                if (i == 0) {
                    // Nothing sits above the first row, so its divider is hidden.
                    holder.header.findViewById(R.id.header_divider).setVisibility(View.GONE);
                }

                // Picks the singular or plural string from the count: 1 gives "1 " plus
                // search_suggestion, and 3 gives "3 " plus search_suggestions.
                if (suggestionCount == 1) {
                    holder.headerText.setText(suggestionCount + " " + context.getString(R.string.search_suggestion));
                } else {
                    holder.headerText.setText(suggestionCount + " " + context.getString(R.string.search_suggestions));
                }


                Context mcontext = holder.headerButton.getContext();
                if (mcontext.getResources().getBoolean(R.bool.has_smartmap)) {
                    updateSmartMapButton(holder.headerButton);
                }

            } else {
                // Hiding is needed for recycled views that showed a header at an earlier position.
                holder.header.setVisibility(View.GONE);
            }
        }

        return v;
    }


    private static class ViewHolder {
        public CustomNetworkImageView logo;
        public TextView title;
        public TextView zone;
        public View header;
        public TextView headerText;
        public TextView headerButton;
    }

    /**
     * Builds a semicolon-terminated string from every non-name-match item in the whole list, not
     * only the visible rows; two suggestions give something like "A12;B03;". It then shows the
     * button and wires it to open the map.
     */
    private void updateSmartMapButton(TextView btn) {
        String emplacementsOfResults = "";
        for (SearchResultItem item : list) {
            if (!item.isNameMatch()) {
                emplacementsOfResults = emplacementsOfResults + item.getEmplacement() + ";";
            }
        }
        btn.setVisibility(View.VISIBLE);

        final String finalEmplacementsOfResults = emplacementsOfResults;
        btn.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {

                                       // The context must be a ContainerActivity, because the
                                       // click casts it to swap the main fragment to the plan,
                                       // passing the emplacement string and the type name as
                                       // arguments.
                                       URContainerFragment frag = new PlanFragment();
                                       Bundle args = new Bundle();
                                       args.putString("MAP_PLACE_KEY", finalEmplacementsOfResults);
                                       args.putString("MAP_PLACE_NAME", type.toString());
                                       if (type == SearchType.UNITypeRechercheService) {
                                           args.putBoolean("MAP_PLACE_PICTO", true);
                                       }
                                       frag.setArguments(args);
                                       ((ContainerActivity) context).changeMainFragment(frag, true, true);
                                   }
                               }
        );
    }
}
