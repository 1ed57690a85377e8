/*
 * Renders one coupon in the wishlist as a card that flips between a face and a back. The face has
 * the visual, the offer text and a delete button. The back has the validity dates and conditions.
 * Delete removes the coupon id from the cached "COUPONING" set and removes the row through the
 * list's adapter. Tapping either side of the card runs a flip animation between them.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public class CouponingWishlistItemView extends LinearLayout implements GenericListElementView<Coupon>
{
    /**
     * The list view passed in is used by delete to reach its adapter, which must be a
     * ListBaseAdapter of these views and coupons.
     */
    private Context _context;
    private ListView _lv;
    private CouponingDatas _datas = null;

    private boolean open = false;

    public CouponingWishlistItemView(Context context, ListView lv, CouponingDatas datas) {

        super(context);
        _datas = datas;
        _context = context;
        _lv = lv;
        inflate(context, R.layout.fragment_couponing_wishlist_item, this);

    }

    @Override
    public void bind(final Coupon coupon, final int position, int selectedPosition)
    {

        // A recycled row may have been left flipped, so each bind shows the face and hides the
        // back first.
        this.findViewById(R.id.main_activity_card_face).setVisibility(View.VISIBLE);
        this.findViewById(R.id.main_activity_card_back).setVisibility(View.GONE);

        // The coupon's visual field is turned into a full URL by the web service URL builder
        // before it is loaded.
        String urlImage = WebserviceUrlBuilder.getInstance(getContext()).getCouponVisuelUrl(coupon.getUrlVisuel());
        ImageView couponAsyncImageView = (ImageView) this
                .findViewById(R.id.couponAsyncImageView);
        ImageUtils.loadImageIntoView(this.getContext(),couponAsyncImageView,urlImage);

        TextView offreTextView = (TextView) this
                .findViewById(R.id.offreTextView);
        offreTextView.setText(coupon.getOffre());

        ImageView deleteImageView = (ImageView) this
                .findViewById(R.id.deleteImageView);
        // The listener captures this bind's coupon and position. Because the view is bound again
        // on reuse, each row's button always acts on its current coupon.
        deleteImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Set<String> wishList = null;
                wishList = (Set<String>) URCache.getObject("COUPONING");

                // When nothing is cached yet, an empty set is used, so the removal does nothing
                // and an empty set is stored.
                if (wishList ==null){
                    wishList = new HashSet<String>();
                }
                wishList.remove(coupon.getId());

                URCache.putObject("COUPONING", wishList);

                ListBaseAdapter<CouponingWishlistItemView, Coupon> adapter = (ListBaseAdapter<CouponingWishlistItemView, Coupon>) _lv.getAdapter();
                // The row is removed by its bound position, not by coupon id, so the adapter's
                // order must match the positions handed to bind.
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                _lv.invalidate();

            }
        });

        initFlipCard(coupon);
    }

    /**
     * Both card sides get click listeners on each bind, which replace the earlier ones. The back
     * is filled with the coupon's dates and conditions.
     */
    private void initFlipCard(Coupon coupon){

        View cardFace = this.findViewById(R.id.main_activity_card_face);
        cardFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        View cardBack = this.findViewById(R.id.main_activity_card_back);
        cardBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        TextView datesTextView = (TextView) this
                .findViewById(R.id.datesTextView);
        // The label is used as a format string that receives two arguments, the start date and
        // then the end date, each in day/month/year form, such as 01/03/2015 and 31/03/2015.
        String initialText = _datas.getLabelValue(_context,"couponing.validite.dates");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String dateDebut = format.format(coupon.getDateDebutValidite());
        String dateFin = format.format(coupon.getDateFinValidite());
        datesTextView.setText(String.format(initialText, dateDebut,dateFin));

        TextView conditionsOffreFlipTextView = (TextView) this
                .findViewById(R.id.conditionsOffreFlipTextView);
        conditionsOffreFlipTextView.setText(coupon.getConditionOffre());

        cardBack.setVisibility(View.GONE);


    }

    /**
     * Flips the card around the flip root. The flip is skipped until the face has been measured.
     */
    private void flipCard() {



        View rootLayout = this.findViewById(R.id.flipCardRoot);

        final View cardFace = this.findViewById(R.id.main_activity_card_face);
        final View cardBack = this.findViewById(R.id.main_activity_card_back);

        if  (cardFace.getMeasuredHeight() > 0){


            // The back gets at least the face's height, so the card keeps its size when it flips.
            cardBack.setMinimumHeight(cardFace.getMeasuredHeight());

            FlipAnimation flipAnimation = new FlipAnimation(_context, cardFace, cardBack);

            // When the face is hidden, the back is showing, so the animation is reversed to flip
            // back to the face.
            if (cardFace.getVisibility() == View.GONE) {
                flipAnimation.reverse();
            }
            rootLayout.startAnimation(flipAnimation);


        }

    }

}
