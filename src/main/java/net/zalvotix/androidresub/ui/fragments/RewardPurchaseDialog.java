/*
 * Shows a purchase reward as a borderless, immersive dialog whose token and coin amount come from
 * the arguments bundle set in newInstance. A tap on collect plays a token animation over the
 * layout. After 1500 ms the dialog dismisses itself and hands the purchase token to the host
 * through Listener. The host context must implement Listener, because onAttach casts it. The
 * Handler exists only between onStart and onStop, and onStop drops its pending callbacks.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.NumberFormat;

import net.zalvotix.androidresub.GlideLoaderImage;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AnimationReward;

public class RewardPurchaseDialog extends DialogFragment {

    /**
     * Implemented by the host activity, which gets back the same token passed to newInstance once
     * the collect delay has run.
     */
    public interface Listener {
        void onTakenCoins(String purchaseToken);
    }

    private Listener listener;
    /**
     * Created in onStart, so the collect click, which can only happen while the dialog is shown,
     * always finds it set.
     */
    private Handler handler;

    private static final String PURCHASE_TOKEN_PARAM = "PURCHASE_TOKEN";
    private static final String TOKEN_AMOUNT_PARAM = "TOKEN_AMOUNT";

    private Animator animator;

    String purchaseToken;
    long amountTokens;
    View currentView;

    /**
     * Values go through the arguments bundle rather than fields, so a fragment rebuilt by the
     * fragment manager still has them.
     */
    public static RewardPurchaseDialog newInstance(String purchaseToken, long amountTokens) {
        Bundle bundle = new Bundle();
        bundle.putString(PURCHASE_TOKEN_PARAM, purchaseToken);
        bundle.putLong(TOKEN_AMOUNT_PARAM, amountTokens);
        RewardPurchaseDialog fragment = new RewardPurchaseDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener makes this cast throw ClassCastException.
        this.listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Expects the arguments written by newInstance; they are reread on every view creation.
        Bundle bundle = getArguments();
        purchaseToken = bundle.getString(PURCHASE_TOKEN_PARAM);
        amountTokens = bundle.getLong(TOKEN_AMOUNT_PARAM);

        // The title feature must be requested before the dialog gets its content, which is why
        // this runs in onCreateView before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Hides the status and navigation bars while keeping the layout stable; sticky immersive
        // lets a swipe show the bars briefly without leaving immersive mode.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getDialog().getWindow().getDecorView().setSystemUiVisibility(flags);

        currentView = inflater.inflate(R.layout.fragment_confirmation_purchase, null);

        final ImageView rewardView = currentView.findViewById(R.id.confirmation_purchase_id);
        if (rewardView != null) {
            new GlideLoaderImage(rewardView, Initialize.image_purchase_confirmation_repeat_buy);
        }

        View collect = currentView.findViewById(R.id.button_collect_confirmation_purchase_id);
        collect.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FrameLayout rootView = (FrameLayout) currentView.findViewById(R.id.frame_layout_purchase_confirmation);
                        AnimationReward.playAnimation(SlotsActivity.currentActivity, rootView, R.drawable.animate_token);
                        // The 1500 ms delay lets the token animation play before the dialog
                        // closes; the dialog is dismissed first, then the listener is told.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                        if (listener != null) {
                                            listener.onTakenCoins(purchaseToken);
                                        }
                                    }
                                },
                                1500
                        );

                    }
                }
        );

        // Formats with the default locale's grouping, so 12500 becomes "You got 12,500 coins!" in
        // an English locale.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        ((TextView) currentView.findViewById(R.id.text_reward_purchase_id)).setText("You got " + numberFormat.format(amountTokens) + " coins!");

        return currentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds to the looper of the calling thread, the main thread here, so the delayed runnable
        // can touch the dialog.
        handler = new Handler();
    }

    @Override
    public void onStop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Drops any pending dismiss-and-notify runnable, so a dialog stopped within 1500 ms of the
        // click never calls onTakenCoins.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
