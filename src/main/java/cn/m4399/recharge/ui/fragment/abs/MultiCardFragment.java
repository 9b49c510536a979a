/*
 * Lets the user pick one card payment type from a grid, then moves on to a confirm page. On create
 * it picks a starting card type, either from launch history or from the first card type that
 * matches the order amount. It then loads that type's pay view and controller and lists only the
 * card types that match the amount. Picking another button reloads the data and rebuilds the views
 * for that type, and the next step opens the confirm fragment with the amount.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.core.logic.controller.PayControllerFactory;
import cn.m4399.recharge.core.logic.state.PaymentStore;
import cn.m4399.recharge.core.view.factory.PayViewFactory;
import cn.m4399.recharge.model.CardItem;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.matcher.CardMatcher;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.util.ResourceHelper;

import java.util.ArrayList;

/** Fragment as a 'multichoice' payment type selection, next step is to input card information. */
public class MultiCardFragment extends TypeFragment {
    /** Card type used when no card type matches. */
    private static final int FALLBACK_CARD_TYPE = 68;

    /**
     * Built once in onCreate from PageRules.cardTypes, filtered by the order amount; list
     * positions are the adapter positions.
     */
    protected ArrayList<CardItem> cardItems;
    protected GridView cardGrid; // Related views of the fragment.
    protected CardMatcher cardMatcher = new CardMatcher();

    /** Adapter for the card type buttons. */
    private class CardAdapter extends BaseAdapter {
        /**
         * Stays 0 when no item has payTypeId, for example when the fallback type is not in the
         * list, so the first button shows as selected.
         */
        private int selectedIndex; // The selected item index.

        /**
         * Scans once for the item whose typeId equals payTypeId; with item types [a, b, c] and
         * payTypeId b, selectedIndex becomes 1.
         */
        CardAdapter() {
            // Find the index of the selected button item.
            for (int i = 0; i < cardItems.size(); i++) {
                if (cardItems.get(i).typeId == payTypeId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cardItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cardItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Reuses the row view the grid passes in and inflates the card item layout only when
            // there is none.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getLayoutId("m4399_rec_item_card"), null);
            }

            final Button button = (Button) convertView.findViewById(ResourceHelper.getId("rmd_item"));
            CardItem item = cardItems.get(position);

            // The first button gets its own background drawable.
            if (position == 0) {
                button.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_card_first_btn_bg"));
            }
            button.setText(item.name);

            if (position == selectedIndex) {
                button.setSelected(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected button does nothing; otherwise the previous
                    // button is found by its child index in the grid and cleared before the new
                    // one is marked.
                    if (selectedIndex != position) {
                        Button last = (Button) parent.getChildAt(selectedIndex).findViewById(ResourceHelper.getId("rmd_item"));
                        if (last != null) {
                            last.setSelected(false);
                        }
                        button.setSelected(true);
                        // selectCard rebuilds the grid with a new adapter, so the selectedIndex
                        // update below only changes this old adapter.
                        selectCard(position);
                        selectedIndex = position;
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Switches to the card at position: the activity's current page id becomes the new type id,
     * loadData reloads the pay type, view, controller and order copy, and setupViews redraws for
     * that type.
     */
    private void selectCard(int position) {
        this.payTypeId = cardItems.get(position).typeId;
        listener.setCurrentPageId(payTypeId);
        loadData();
        setupViews();
    }

    /**
     * Clears the views laid out in the previous grid, then looks the grid up again and attaches a
     * fresh adapter, whose constructor recomputes the selected index from payTypeId.
     */
    private void setupGridView() {
        if (cardGrid != null) {
            cardGrid.removeAllViewsInLayout();
        }
        cardGrid = (GridView) findView(ResourceHelper.getId("card_type_gridview"));
        cardGrid.setAdapter(new CardAdapter());
    }

    /**
     * Walks PageRules.cardTypes in order and returns the first type that has a PayType and matches
     * the current order amount; if none matches, FALLBACK_CARD_TYPE is returned.
     */
    private int findFirstAvailableCardType() {
        String money = Order.current().getMoney();
        for (int i = 0; i < PageRules.cardTypes.length; i++) {
            int cardType = PageRules.cardTypes[i];
            PayType pt = PayTypeList.getPayType(cardType);
            if (pt != null && cardMatcher.matches(pt, money)) {
                return cardType;
            }
        }
        return FALLBACK_CARD_TYPE;
    }

    private void goToConfirm() {
        // Start confirm activity.
        Bundle bundle = new Bundle();
        // The amount comes from this fragment's order copy; openFragment keeps the current page on
        // the back stack, so going back returns here.
        bundle.putString("money", order.getMoney());
        MultiCardCfmFragment nextFragment = new MultiCardCfmFragment();
        nextFragment.setArguments(bundle);
        listener.openFragment(nextFragment, payTypeId);
    }

    private void updateNextButton() {
        Button nextBtn = (Button) findView(ResourceHelper.getId("goto_pay"));
        if (nextBtn != null) {
            // Passes a string resource id, so the label is the next-step string.
            nextBtn.setText(ResourceHelper.getStringId("m4399_rec_next_step"));
        }
    }

    /**
     * Uses the same filter as findFirstAvailableCardType, so any non-fallback type it returns
     * appears here, with its short name as the button text.
     */
    protected ArrayList<CardItem> buildCardItems(String money) {
        ArrayList<CardItem> items = new ArrayList<CardItem>();
        for (int i = 0; i < PageRules.cardTypes.length; i++) {
            int payType = PageRules.cardTypes[i];
            PayType pt = PayTypeList.getPayType(payType);
            if (pt != null && cardMatcher.matches(pt, money)) {
                items.add(new CardItem(payType, pt.detail.shortName));
            }
        }
        return items;
    }

    /** {@inheritDoc} **/
    @Override
    protected void loadData() {
        // Works on a clone of Order.current() instead of the shared instance.
        this.order = Order.current().clone();

        // Initialize instance and member variables.
        this.payType = PayTypeList.getPayType(payTypeId);
        this.payView = PayViewFactory.create(getActivity(), payTypeId);
        this.viewType = payView.viewType;

        // Initiate control fields
        this.payController = PayControllerFactory.create();
        this.paymentState = PaymentStore.getInstance();
    }

    /** Sets up the card grid and the next button. */
    @Override
    protected void setupViews() {
        super.setupViews();
        setupGridView();
        updateNextButton();
    }

    /** {@inheritDoc} **/
    @Override
    public void onNextStep() {
        goToConfirm();
    }

    /** {@inheritDoc} **/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // payTypeId is resolved first because loadData reads it; the next line also reads the
        // order that loadData fills.
        payTypeId = resolveCardType();

        super.onCreate(savedInstanceState);
        cardItems = buildCardItems(order.getMoney());
    }

    /**
     * Card type to be used.<br>
     * First, refer to the {@link LaunchHistory#getType()}. Then, use the first matching card type in
     * {@link PageRules#cardTypes}.
     */
    protected int resolveCardType() {
        // Zero recorded launches counts as a first launch, which skips the saved type.
        boolean firstLaunch = (LaunchHistory.getTimes() == 0);
        String money = Order.current().getMoney();
        int cardType = -1;

        if (!firstLaunch) {
            cardType = LaunchHistory.getType();
            // A saved type is reused only if it is allowed and still matches the current amount;
            // otherwise the first matching card type is used.
            if (PageRules.allowedCardTypes.contains(cardType)) {
                PayType pt = PayTypeList.getPayType(cardType);
                if (pt != null && cardMatcher.matches(pt, money)) {
                    return cardType;
                }
            }
        }

        return findFirstAvailableCardType();
    }

}
