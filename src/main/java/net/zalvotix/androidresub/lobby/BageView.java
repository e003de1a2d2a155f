/*
 * Badge that loads leaderboard badge data off the main thread and shows the item count padded with
 * spaces, for example " 3 " for three items. On error it clears its text and hides itself.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.apis.Social;

public class BageView extends FrameLayout {

    public static final String BAGE_UI_FORMAT = " %d ";

    private TextView value;

    public BageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.bage_view, this);
        value = (TextView) findViewById(R.id.bage_view_text);
        // Filtering out an empty list turns this into a Maybe that completes without a value. In
        // that case bind is never called and the visibility from the layout stays. bindView
        // disposes the request when the view detaches.
        Single.fromCallable(() -> Social.getLeaderboardBage(getContext()))
                .map(Social.LeaderboardBageResponse::getData)
                .filter((listData) -> !listData.isEmpty())
                .map(List::size)
                .map((v) -> String.format(Locale.getDefault(), BAGE_UI_FORMAT, v))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleAndroid.bindView(this))
                .subscribe(this::bind, throwable -> bind(null));
    }

    /**
     * null clears the text and hides the badge. A value is shown, and the badge becomes VISIBLE
     * only if it was GONE; INVISIBLE is left unchanged.
     */
    public void bind(final String bage) {
        if (bage == null) {
            value.setText(null);
            setVisibility(View.GONE);
        } else {
            value.setText(bage);
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
        }
    }
}
