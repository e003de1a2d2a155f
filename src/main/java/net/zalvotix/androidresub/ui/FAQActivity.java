/*
 * Builds the FAQ list during creation from the initialization data. Each section adds a colored
 * title, then a 5 dp spacer and a collapsible question row for every question in it. Each row is a
 * FAQQuestion view holding an arrow, the question text and an answer that starts hidden. One
 * QuestionClickListener attached to both the question and the arrow switches the answer between
 * shown and gone and swaps the arrow image to match.
 */
package net.zalvotix.androidresub.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Faq;
import net.zalvotix.androidresub.model.initialize.FaqSection;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class FAQActivity extends SlotsActivity {

    private static final String TAG = "FAQActivity";

    InitializationData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // The initialization data is used directly, so it must already be loaded before this
        // screen opens.
        data = Initialize.get(true).getData();

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.faq_linear_layout);

        for(FaqSection section : data.getFaqSections()) {
            Log.d("FAQ", "Adding section " + section.getTitle());
            // Section title at 12 pt, with a one-pixel dark shadow at alpha 191 of 255, about 75%
            // opacity.
            TextView titleText = new TextView(this);
            titleText.setTextColor(Color.parseColor("#f3db2c"));
            titleText.setText(section.getTitle());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
            titleText.setShadowLayer(1f, 1f, 1f, Color.argb(191, 0, 0, 0));
            titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearLayout.addView(titleText);

            // DIVIDER_HEIGHT is in dp and is converted to pixels, giving a plain 5 dp gap before
            // each question.
            int DIVIDER_HEIGHT = 5;
            for(Faq question : section.getFaqs()) {
                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPixelsInDPs(DIVIDER_HEIGHT)));
                linearLayout.addView(divider);

                FAQQuestion faqQuestion = new FAQQuestion(this, question);
                linearLayout.addView(faqQuestion);
            }
        }

        // Asks the top-level layout to redraw and measure again after all rows have been added.
        findViewById(R.id.faq_top_level_layout).invalidate();
        findViewById(R.id.faq_top_level_layout).requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void logPageView() {
        // Reports a screen view named after this screen to the app tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("FAQActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Nothing happens after creation; the whole list is built in onCreate.
     */
    public void afterCreate() {

    }

    /**
     * One FAQ entry: a header row with the arrow and the question side by side, and the answer
     * below it, hidden at first.
     */
    private static class FAQQuestion extends LinearLayout {

        TextView question, answer;
        Faq faq;
        FAQActivity parent;
        ImageView arrow;

        /**
         * Needs faq to be set first and the context to be a SlotsActivity, because that activity's
         * getPixelsInDPs converts every dp size here.
         */
        void createQuestion() {
            setOrientation(VERTICAL);
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout questionHolder = new FrameLayout(getContext());
            questionHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(questionHolder);

            arrow = new ImageView(getContext());

            SlotsActivity activity = (SlotsActivity)getContext();
            ImageLoader.create(getContext().getApplicationContext()).getItemByUrlResourceId(R.drawable.carrat_right).getImage(arrow);

            final int IMAGE_SIZE = 16; // dp
            // The arrow is 16 by 16 dp, at the top-left of the header row.
            questionHolder.addView(arrow, activity.getPixelsInDPs(IMAGE_SIZE), activity.getPixelsInDPs(IMAGE_SIZE));

            final int TEXT_WITDH = 390; // dp
            // The question is 390 dp wide and indented 20 dp so it sits to the right of the 16 dp
            // arrow, centered vertically in the row.
            FrameLayout.LayoutParams questionParams = new FrameLayout.LayoutParams(activity.getPixelsInDPs(TEXT_WITDH), ViewGroup.LayoutParams.WRAP_CONTENT);

            question = new TextView(getContext());
            questionParams.setMargins(activity.getPixelsInDPs(20), activity.getPixelsInDPs(0), 0, 0);
            questionParams.gravity = Gravity.CENTER_VERTICAL;
            question.setLayoutParams(questionParams);
            question.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            question.setTextColor(Color.parseColor("#e1e1e1"));
            question.setText(faq.getQuestion());

            question.setClickable(true);

            // The same listener goes on the question and the arrow, so tapping either one switches
            // the answer.
            QuestionClickListener clickListener = new QuestionClickListener(this, getContext().getApplicationContext());
            question.setOnClickListener(clickListener);

            arrow.setClickable(true);
            arrow.setOnClickListener(clickListener);

            questionHolder.addView(question);

            LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(activity.getPixelsInDPs(TEXT_WITDH), ViewGroup.LayoutParams.WRAP_CONTENT);

            answer = new TextView(getContext());
            answerParams.setMargins(activity.getPixelsInDPs(20), activity.getPixelsInDPs(0), 0, 0);
            answer.setLayoutParams(answerParams);
            answer.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            answer.setTextColor(Color.parseColor("#f3db2c"));
            answer.setText(faq.getAnswer());
            // GONE rather than INVISIBLE, so a collapsed answer takes no space in the list.
            answer.setVisibility(GONE);

            addView(answer);
        }

        public FAQQuestion(Context context, Faq question) {
            super(context);
            // The entry is stored before building because createQuestion reads faq.
            faq = question;
            createQuestion();
        }

        public FAQQuestion(Context context,
                           AttributeSet attrs,
                           Faq question) {
            super(context, attrs);
            faq = question;
            createQuestion();
        }

        public FAQQuestion(Context context,
                           AttributeSet attrs,
                           int defStyleAttr,
                           Faq question) {
            super(context, attrs, defStyleAttr);
            faq = question;
            createQuestion();
        }

        public FAQQuestion(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Switches one row's answer and keeps the application context for reloading the arrow images.
     */
    private static class QuestionClickListener implements View.OnClickListener {

        FAQQuestion q;
        Context context;

        public QuestionClickListener(FAQQuestion q, Context context) {
            this.q = q;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A collapsed answer opens with a down arrow; an open one collapses back to the
            // right-pointing arrow.
            if(q.answer.getVisibility() == View.GONE) {
                q.answer.setVisibility(View.VISIBLE);
                ImageLoader.create(context).getItemByUrlResourceId(R.drawable.carrat_down).getImage(q.arrow);
            } else {
                q.answer.setVisibility(View.GONE);
                ImageLoader.create(context).getItemByUrlResourceId(R.drawable.carrat_right).getImage(q.arrow);
            }
        }
    }
}
