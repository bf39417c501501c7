/*
 * Listens to initialisation module events and turns a FETCH_ERROR from AgsInitModule into a
 * message on the init presenter. The message is chosen from the integer code the event carries,
 * after which the listener posts FETCH_ERROR_CONTINUE to the application manager. The other
 * callbacks only build trace strings when the log level allows it and have no other effect.
 */
package com.welvelia.android.sfrwifi.init.error;

import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.listener.DefaultModuleListener;
import com.welvelia.android.init.AbstractInitPresenter;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.modules.ags.AgsInitModule;
import com.welvelia.android.util2.Constants;

public final class InitErrorListener extends DefaultModuleListener {

	private final AbstractInitPresenter presenter;
	private final ApplicationManager eventSink;

	public InitErrorListener(final AbstractInitPresenter presenter, final ApplicationManager eventSink) {
		this.presenter = presenter;
		this.eventSink = eventSink;
	}

	@Override
	public void onActionStart(final Module source) {
		// trace message, only built when the log level allows it
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "onModuleStarted(" + source.getClass().getSimpleName() + ")";
		}
	}

	@Override
	public void onPreconditionFailed(final Module source) {
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "onPreconditionFailed(" + source.getClass().getSimpleName() + ")";
		}
	}

	@Override
	public void onModuleEnd(final Module source) {
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "onModuleCompleted(" + source.getClass().getSimpleName() + ")";
		}
	}

	@Override
	public void onModuleEvent(final Module source, final EventName name, final Object... params) {
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "onApplicationModuleEvent(" + source + ", " + params + ")";
		}

		// Events from any other module are ignored.
		if (source instanceof AgsInitModule) {

			if (Constants.LOG_LEVEL >= 4) {
				final String message = "event " + name;
			}

			if (name == AgsInitModule.FETCH_ERROR) {
				// A FETCH_ERROR event must carry its code as an Integer in params[0]; an empty
				// params array or a value of another type makes this line throw.
				final int httpCode = (Integer) params[0];

				if (Constants.LOG_LEVEL > 0) {
					final String message = "Error in SFRWiFiInitModule " + httpCode;
				}

				// Code 500 selects the airplane-mode message, 101 or 106 the not-eligible message,
				// and -2 or -3 the SSL handshake message. Any other code, such as 404, falls
				// through to the generic session error.
				if (httpCode == 500) {
					this.presenter.showMessage(R.string.error_init_airplane_mode_activated);
				} else if (httpCode == 101 || httpCode == 106) {
					this.presenter.showMessage(R.string.error_init_no_eligible_to_sfrwifi);
				} else if (httpCode == -2 || httpCode == -3) {
					this.presenter.showMessage(R.string.error_init_ssl_handshake_error);
				} else {
					this.presenter.showMessage(R.string.event_init_session_error);
				}

				// The message keeps its quit button; the module waiting for this answer ends
				// without credentials.
				this.eventSink.postEvent(AgsInitModule.FETCH_ERROR_CONTINUE);
			}
		}
	}
}
