/*
 * Extends the general account flow so that the view is closed once an account result arrives with
 * status SUCCESS. If no view is attached at that moment, a CLOSE flag is kept instead. The close
 * is then delivered on the next attach, after the base class has replayed its own pending reward
 * state.
 */
package net.zalvotix.androidresub.facebook;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class FacebookPresenter extends FacebookContract.Presenter {

    private static final int INIT = 0;
    private static final int CLOSE = 1;

    private int state = INIT;

    public FacebookPresenter(InAnalytics analytics,
                             DataSource dataSource,
                             RewardConfirmationAssistant assistant,
                             SetAccountTask setAccountTask,
                             CognitoAuthTask cognitoAuthTask) {
        super(dataSource, assistant, setAccountTask, cognitoAuthTask);
    }

    @Override
    public void attach(FacebookContract.View view) {
        super.attach(view);
        // A deferred close is replayed only once and the flag is reset, so later attaches do not
        // close the view again.
        if (state == CLOSE) {
            state = INIT;
            view.close();
        }
    }

    @Override
    protected void process(SetAccountModel model) {
        super.process(model);
        if (model != null) {
            Status status = model.getStatus();
            // The base class handles the model first, including storing the user id and showing
            // the user; this only adds the close.
            if ("SUCCESS".equals(status.getStatusCode())) {
                if (view != null) {
                    state = INIT;
                    view.close();
                } else {
                    state = CLOSE;
                }
            }
        }
    }
}
