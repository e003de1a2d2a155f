/*
 * Pairs a view that can be told to close with an abstract presenter base. The view extends the
 * general view contract, and the presenter is a GeneralPresenter bound to that view whose
 * constructor only forwards its four collaborators to the base class.
 */
package net.zalvotix.androidresub.facebook;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface FacebookContract {

    interface View extends GeneralContract.View {

        void close();
    }

    abstract class Presenter extends GeneralPresenter<View> {

        public Presenter(DataSource dataSource,
                         RewardConfirmationAssistant assistant,
                         SetAccountTask setAccountTask,
                         CognitoAuthTask cognitoAuthTask) {
            super(dataSource, assistant, setAccountTask, cognitoAuthTask);
        }
    }
}
