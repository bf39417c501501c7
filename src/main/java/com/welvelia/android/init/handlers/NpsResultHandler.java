package com.welvelia.android.init.handlers;

import com.welvelia.android.alert.prefs.AlertEvents.NpsPosition;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.listener.NetPromoterScoreListener;
import com.welvelia.android.init.AbstractInitPresenter;

/**
 * Shows or hides the loading screen of the initialization according to net promoter score events.
 * 
 */
public final class NpsResultHandler extends NetPromoterScoreListener {

    protected final AbstractInitPresenter presenter;
    protected final ApplicationManager controller;
    
    /**
     * Construct a new {@code NpsResultHandler} attached to {@code presenter}.
     * 
     * @param presenter The presenter whose host is updated by this handler.
     * @param controller The application manager.
     */
    public NpsResultHandler(final AbstractInitPresenter presenter, final ApplicationManager controller) {
        super();
        this.presenter = presenter;
        this.controller = controller;
    }

    /*
     * NetPromoterScoreListener.
     */

    @Override
    public final void onNpsRequested(final NpsPosition position) {
        // Offer the rating or the survey
        if (position != null && position == NpsPosition.NPS_Y) {
            // The rating dialog is shown only for NPS_Y; null or any other position shows the survey.
            this.presenter.getInitView().showRatingDialog();
        } else {
            this.presenter.getInitView().showSurveyDialog();
        }
    }
}
