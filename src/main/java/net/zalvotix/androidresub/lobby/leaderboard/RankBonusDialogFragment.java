/*
 * Shows a full-screen dialog that lists the rewards of a rank bonus and closes when its claim
 * button is tapped. Callers build it through newInstance, which stores a RankBonusModel in the
 * fragment arguments. onCreate reads the model back, and once the view exists, init turns each
 * positive reward amount into its own text line and styles the leading "+amount" part.
 * RankBonusModel is a Parcelable holding the five reward counts, so it can travel in the argument
 * Bundle and be rebuilt when the fragment is recreated.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.util.NumberUtils;

public class RankBonusDialogFragment extends AppCompatDialogFragment {

    /**
     * Bundle key shared by newInstance, which writes the model, and onCreate, which reads it back.
     */
    private static final String RANK_BONUS_PARAM = "RANK_BONUS";
    private Button mClaimB;
    private TextView mContentTv;
    /**
     * Set once in onCreate from the arguments and read by init; it is non-null after onCreate
     * returns, because requireNonNull throws otherwise.
     */
    private RankBonusModel mRankBonusModel;

    /**
     * This is the only factory that supplies the argument onCreate requires; a fragment made with
     * the bare constructor has no arguments and fails in onCreate.
     */
    public static RankBonusDialogFragment newInstance(RankBonusModel rankBonusModel) {
        final RankBonusDialogFragment fragment = new RankBonusDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(RANK_BONUS_PARAM, rankBonusModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        // Keeps this instance across configuration changes, so the model field survives a rotation
        // without onCreate running again.
        setRetainInstance(true);
        // Throws if the argument is missing, so a dialog without a model fails at creation rather
        // than later inside init.
        mRankBonusModel = Objects.requireNonNull(getArguments().getParcelable(RANK_BONUS_PARAM));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_rank_bonus,
                container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mClaimB = view.findViewById(R.id.rankBonusClaimB);
        // The claim button only dismisses the dialog; nothing in this class records or grants the
        // bonus.
        mClaimB.setOnClickListener(view1 -> dismiss());

        mContentTv = view.findViewById(R.id.rankBonusContentTv);

        // init runs here because it needs mContentTv to be looked up and a Context to load the
        // font and string resources.
        init();
    }

    // Builds one line per non-zero reward and styles the leading "+amount" part of each line.
    private void init() {
        // Loaded on every view creation; only its style value is used below, through a StyleSpan.
        final Typeface typeface = ResourcesCompat.getFont(requireContext(), R.font.ptsans_bold);
        final String goldenScratchesAmount;
        // A reward is shown only when its amount is above zero; zero or negative amounts leave the
        // string null, which later skips both its line and its spans. If every amount is zero or
        // less, the text view ends up empty.
        if (mRankBonusModel.getGoldenScratchesAmount() > 0) {
            goldenScratchesAmount = "+" + NumberUtils.commaSeparatedNumber(mRankBonusModel.getGoldenScratchesAmount());
        } else {
            goldenScratchesAmount = null;
        }
        final String greenScratchesAmount;
        if (mRankBonusModel.getGreenScratchesAmount() > 0) {
            greenScratchesAmount = "+" + NumberUtils.commaSeparatedNumber(mRankBonusModel.getGreenScratchesAmount());
        } else {
            greenScratchesAmount = null;
        }
        final String tokensAmount;
        if (mRankBonusModel.getTokensAmount() > 0) {
            tokensAmount = "+" + NumberUtils.commaSeparatedNumber(mRankBonusModel.getTokensAmount());
        } else {
            tokensAmount = null;
        }
        final String entriesAmount;
        if (mRankBonusModel.getEntriesAmount() > 0) {
            entriesAmount = "+" + NumberUtils.commaSeparatedNumber(mRankBonusModel.getEntriesAmount());
        } else {
            entriesAmount = null;
        }
        final String freeSpinsAmount;
        if (mRankBonusModel.getFreeSpinsAmount() > 0) {
            freeSpinsAmount = "+" + NumberUtils.commaSeparatedNumber(mRankBonusModel.getFreeSpinsAmount());
        } else {
            freeSpinsAmount = null;
        }
        // Start and end offsets of each styled "+amount" run within the final content string; they
        // stay 0 for skipped rewards, whose spans are skipped as well.
        int goldenScratchesAmountStart = 0;
        int goldenScratchesAmountEnd = 0;
        int greenScratchesAmountStart = 0;
        int greenScratchesAmountEnd = 0;
        int tokensAmountStart = 0;
        int tokensAmountEnd = 0;
        int entriesAmountStart = 0;
        int entriesAmountEnd = 0;
        int freeSpinsAmountStart = 0;
        int freeSpinsAmountEnd = 0;
        String contentString = "";
        if (!TextUtils.isEmpty(goldenScratchesAmount)) {
            // Golden scratch cards come first, so their amount starts at offset 0; like the other
            // offsets, this assumes the format string puts the amount at the very start of its
            // line.
            goldenScratchesAmountStart = 0;
            goldenScratchesAmountEnd = goldenScratchesAmount.length();
            contentString = contentString + getString(R.string.rank_bonus_golden_scratch_cards, goldenScratchesAmount);
        }
        if (!TextUtils.isEmpty(greenScratchesAmount)) {
            // A newline goes only between lines and never before the first shown line, so
            // whichever reward comes first starts at offset 0.
            if (contentString.length() > 0) {
                contentString = contentString + "\n";
            }
            // The start is the current length, where the formatted line will begin. Example: a
            // 20-character golden line plus the newline gives length 21, so an amount of "+3"
            // spans offsets 21 to 23.
            greenScratchesAmountStart = contentString.length();
            greenScratchesAmountEnd = greenScratchesAmountStart + greenScratchesAmount.length();
            contentString = contentString + getString(R.string.rank_bonus_green_scratch_cards, greenScratchesAmount);
        }
        if (!TextUtils.isEmpty(tokensAmount)) {
            if (contentString.length() > 0) {
                contentString = contentString + "\n";
            }
            tokensAmountStart = contentString.length();
            tokensAmountEnd = tokensAmountStart + tokensAmount.length();
            contentString = contentString + getString(R.string.rank_bonus_coins, tokensAmount);
        }
        if (!TextUtils.isEmpty(entriesAmount)) {
            if (contentString.length() > 0) {
                contentString = contentString + "\n";
            }
            entriesAmountStart = contentString.length();
            entriesAmountEnd = entriesAmountStart + entriesAmount.length();
            contentString = contentString + getString(R.string.rank_bonus_entries, entriesAmount);
        }
        if (!TextUtils.isEmpty(freeSpinsAmount)) {
            if (contentString.length() > 0) {
                contentString = contentString + "\n";
            }
            freeSpinsAmountStart = contentString.length();
            freeSpinsAmountEnd = freeSpinsAmountStart + freeSpinsAmount.length();
            contentString = contentString + getString(R.string.rank_bonus_free_spins, freeSpinsAmount);
        }
        // Spans are applied only after the full text is built, because the text of a
        // SpannableString cannot change afterwards; each block below reuses the offsets computed
        // above.
        final SpannableString spannableString = new SpannableString(contentString);
        if (!TextUtils.isEmpty(goldenScratchesAmount)) {
            // Each amount gets two spans over the same range: one with the style value reported by
            // the loaded bold typeface and one with Typeface.BOLD.
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), goldenScratchesAmountStart, goldenScratchesAmountEnd, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), goldenScratchesAmountStart, goldenScratchesAmountEnd, 18);
        }
        if (!TextUtils.isEmpty(greenScratchesAmount)) {
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), greenScratchesAmountStart, greenScratchesAmountEnd, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), greenScratchesAmountStart, greenScratchesAmountEnd, 18);
        }
        if (!TextUtils.isEmpty(tokensAmount)) {
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), tokensAmountStart, tokensAmountEnd, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), tokensAmountStart, tokensAmountEnd, 18);
        }
        if (!TextUtils.isEmpty(entriesAmount)) {
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), entriesAmountStart, entriesAmountEnd, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), entriesAmountStart, entriesAmountEnd, 18);
        }
        if (!TextUtils.isEmpty(freeSpinsAmount)) {
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), freeSpinsAmountStart, freeSpinsAmountEnd, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), freeSpinsAmountStart, freeSpinsAmountEnd, 18);
        }
        mContentTv.setText(spannableString);
    }

    /**
     * Immutable holder of the five reward counts; init reads the package-private getters, and the
     * Parcelable methods let the model be stored in the fragment's argument Bundle.
     */
    public static final class RankBonusModel implements Parcelable {
        public static final Creator<RankBonusModel> CREATOR = new Creator<RankBonusModel>() {
            @Override
            public RankBonusModel createFromParcel(Parcel in) {
                return new RankBonusModel(in);
            }

            @Override
            public RankBonusModel[] newArray(int size) {
                return new RankBonusModel[size];
            }
        };
        /**
         * Counts are longs; init treats any value of zero or below as not awarded.
         */
        private final long goldenScratchesAmount;
        private final long greenScratchesAmount;
        private final long tokensAmount;
        private final long entriesAmount;
        private final long freeSpinsAmount;

        public RankBonusModel(long goldenScratchesAmount,
                              long greenScratchesAmount,
                              long tokensAmount,
                              long entriesAmount,
                              long freeSpinsAmount) {
            this.goldenScratchesAmount = goldenScratchesAmount;
            this.greenScratchesAmount = greenScratchesAmount;
            this.tokensAmount = tokensAmount;
            this.entriesAmount = entriesAmount;
            this.freeSpinsAmount = freeSpinsAmount;
        }

        /**
         * Reads the five longs in the same order writeToParcel writes them; changing the order in
         * one place and not the other would swap reward counts after a round trip.
         */
        RankBonusModel(Parcel in) {
            goldenScratchesAmount = in.readLong();
            greenScratchesAmount = in.readLong();
            tokensAmount = in.readLong();
            entriesAmount = in.readLong();
            freeSpinsAmount = in.readLong();
        }

        long getGoldenScratchesAmount() {
            return this.goldenScratchesAmount;
        }

        long getGreenScratchesAmount() {
            return this.greenScratchesAmount;
        }

        long getTokensAmount() {
            return this.tokensAmount;
        }

        long getEntriesAmount() {
            return this.entriesAmount;
        }

        long getFreeSpinsAmount() {
            return this.freeSpinsAmount;
        }

        @Override
        public int describeContents() {
            // No file descriptors or other special objects are written, so no content flags are
            // reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            // The order of these writes defines the parcel layout that CREATOR reads back through
            // the Parcel constructor.
            destination.writeLong(goldenScratchesAmount);
            destination.writeLong(greenScratchesAmount);
            destination.writeLong(tokensAmount);
            destination.writeLong(entriesAmount);
            destination.writeLong(freeSpinsAmount);
        }
    }
}
