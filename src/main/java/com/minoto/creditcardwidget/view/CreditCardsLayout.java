/*
 * Shows the user's saved payment cards as a vertical list with one selectable card. A load call
 * fetches cards with GetCards on an IO thread and delivers the result on the main thread to a
 * CardsObserver. The observer keeps the cards for the requested gateway and picks the layout-wide
 * gateway. It pre-checks the first kept card, hands the list to the adapter and reports success or
 * error through CardsCallback. The adapter keeps a single selection by clearing every card's
 * checkState before checking the tapped one.
 */
package com.minoto.creditcardwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.DensityUtils;
import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.creditcardwidget.network.GetCards;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;
import com.stripe.creditcardwidget.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CreditCardsLayout extends ZnoFrameLayout {

    /**
     * Gateway the shown cards should be paid through; stays BRAINTREE until a load result
     * reassigns it in handleResult.
     */
    private PaymentGateway gateway = PaymentGateway.BRAINTREE;

    private CreditCardInfoListAdapter adapter;
    /**
     * Kept for the adapter, which inflates rows with it.
     */
    private Context context;
    /**
     * Read live by the adapter on every bind and click, but copied into each CardsObserver when a
     * load starts, so a callback set after loadCards() is not seen by that load's result handling.
     */
    private CardsCallback callback;

    public CreditCardsLayout(Context context) {
        super(context);
        init(context);
    }

    public CreditCardsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the list layout into this frame and attaches a vertical LinearLayoutManager and an
     * initially empty adapter.
     */
    private void init(Context ctx) {
        context = ctx;
        RelativeLayout creditCardsLayout = (RelativeLayout) View.inflate(ctx, R.layout.layout_credit_cards, null);
        this.addView(creditCardsLayout);
        RecyclerView creditCardInfoList = creditCardsLayout.findViewById(R.id.rv_creditCardInfoList);
        adapter = new CreditCardInfoListAdapter();
        creditCardInfoList.setLayoutManager(new LinearLayoutManager(ctx));
        creditCardInfoList.setAdapter(adapter);
    }

    public void setCardsCallback(CardsCallback callback) {
        this.callback = callback;
    }

    /**
     * A null gateway disables filtering in CardsObserver, so cards of every gateway are shown.
     */
    public DisposableObserver loadCards() {
        return loadCardsFor(null);
    }

    public DisposableObserver loadBraintreeCards() {
        return loadCardsFor(PaymentGateway.BRAINTREE);
    }

    /**
     * Returns the subscribed observer so the caller can dispose it, which stops the result from
     * reaching the adapter and callback.
     */
    private DisposableObserver loadCardsFor(PaymentGateway paymentGateway) {
        DisposableObserver<GetCards.Result> observed;
        observed = new CardsObserver(paymentGateway, callback);
        new GetCards()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observed);
        return observed;
    }

    public boolean isBraintree() {
        return gateway == PaymentGateway.BRAINTREE;
    }

    public PaymentGateway getPaymentGateway() {
        return gateway;
    }

    /**
     * Single view type: every row is an item_credit_card view wrapped in ViewHolder.
     */
    class CreditCardInfoListAdapter extends RecyclerView.Adapter {

        /**
         * Null until the first successful load; getItemCount reports 0 until then.
         */
        private List<GetCards.Card> cards;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View parentView = View.inflate(context, R.layout.item_credit_card, null);
            return new ViewHolder(parentView);
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ViewHolder) holder, position);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private ZnoCheckBox checkBox;
            private ZnoImageView logoView;
            private TextView accountText;
            private LinearLayout container;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb_credit_check);
                logoView = itemView.findViewById(R.id.iv_credit_card_logo);
                accountText = itemView.findViewById(R.id.tv_credit_card_account);
                container = itemView.findViewById(R.id.ll_cardContainer);
            }

            /**
             * Reflects the card's checkState; a checked card is reported to the callback on every
             * bind, including the rebinds done by notifyDataSetChanged.
             */
            public void bind(final GetCards.Card card) {

                checkBox.setChecked(card.checkState);
                if (card.checkState && callback != null) {
                    callback.onCardSelected(card);
                }
                logoView.setBackgroundResource(CardBrandPatterns.logoResources.get(card.brand));
                accountText.setText(card.last4Number);


                // Tapping any row makes it the only checked card.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearCheckedStates();
                        card.checkState = true;
                        if (callback != null) {
                            callback.onCardSelected(card);
                        }
                        // Rebinds all rows so the previously checked box is cleared on screen and
                        // the new one drawn checked.
                        notifyDataSetChanged();
                    }

                });
            }

        }

        /**
         * Gives every row except the first a 30dp top gap, so the list starts flush with its top
         * edge.
         */
        public void bindItemView(ViewHolder holder, int position) {

            ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                mlp = (ViewGroup.MarginLayoutParams) lp;
            } else {
                // Wraps layout params that carry no margins, copying their width and height, so
                // topMargin can be set.
                mlp = new ViewGroup.MarginLayoutParams(lp);
            }
            if (position == 0) {
                mlp.topMargin = 0;
            } else {
                mlp.topMargin = (int) DensityUtils.dpToPx(context, 30.0F);
            }
            holder.container.setLayoutParams(mlp);

            holder.bind(cards.get(position));

        }

        @Override
        public int getItemCount() {
            return cards != null ? cards.size() : 0;
        }


        public void setCards(List<GetCards.Card> cards) {
            this.cards = cards;
        }

        private void clearCheckedStates() {
            for (GetCards.Card card : cards) {
                card.checkState = false;
            }
        }
    }

    /**
     * Handles one GetCards result with the gateway filter and the callback fixed when the load
     * started.
     */
    class CardsObserver extends DisposableObserver<GetCards.Result> {

        final CardsCallback callback;
        final PaymentGateway gateway;

        CardsObserver(PaymentGateway gateway, CardsCallback callback) {
            this.gateway = gateway;
            // Falls back to the no-op callback so the handlers below can call it without null
            // checks.
            this.callback = callback == null ? CardsCallback.EMPTY : callback;
        }

        @Override
        public void onNext(GetCards.Result result) {
            handleResult(result);
        }

        /**
         * A null data list is a failed fetch; a list whose filtered result is empty is reported as
         * a missing card.
         */
        public void handleResult(GetCards.Result result) {
            if (result.data != null) {
                List<GetCards.Card> cards = new ArrayList<>();
                // Checked across the whole unfiltered result, not only the kept cards.
                boolean hasBraintreeCard = false;
                for (GetCards.Card card : result.data) {
                    if (card.getPaymentGateway() == PaymentGateway.BRAINTREE) {
                        hasBraintreeCard = true;
                    }
                    if (gateway == null || card.getPaymentGateway() == gateway) {
                        cards.add(card);
                    }
                }
                // Gateway choice: with no kept cards, or any Braintree card in the result,
                // BRAINTREE; otherwise the first kept card's gateway. For example, loadCards()
                // receiving two cards of one non-Braintree gateway sets that gateway.
                if (cards.isEmpty()) {
                    CreditCardsLayout.this.gateway = PaymentGateway.BRAINTREE;
                } else {
                    if (hasBraintreeCard) {
                        CreditCardsLayout.this.gateway = PaymentGateway.BRAINTREE;
                    } else {
                        CreditCardsLayout.this.gateway = cards.get(0).getPaymentGateway();
                    }
                }
                // The first card starts checked, so its first bind also reports it through
                // onCardSelected.
                if (cards.size() > 0) {
                    cards.get(0).checkState = true;
                    adapter.setCards(cards);
                    adapter.notifyDataSetChanged();
                    callback.onCardsLoaded();
                } else {
                    callback.onCardsError(new RuntimeException("card doesn't exist"));
                }
            } else {
                callback.onCardsError(new RuntimeException("getCards failed"));
            }
        }

        /**
         * The error goes to the callback first; the log line uses "Unknown error." when the
         * throwable is null.
         */
        @Override
        public void onError(Throwable e) {
            callback.onCardsError(e);
            ErrorLogger.log("GetCardsObserver result: " + (e == null ? "Unknown error." : e.getMessage()));

        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Receives load outcomes from CardsObserver and selections from the adapter, all on the main
     * thread.
     */
    public interface CardsCallback {

        void onCardsLoaded();

        void onCardSelected(GetCards.Card card);

        void onCardsError(Throwable e);

        /**
         * No-op implementation used when no callback has been set.
         */
        CardsCallback EMPTY = new CardsCallback() {
            @Override
            public void onCardsLoaded() {

            }

            @Override
            public void onCardSelected(GetCards.Card card) {

            }

            @Override
            public void onCardsError(Throwable e) {

            }
        };
    }
}
