package com.welvelia.android.init;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.status.ProgressScreen;
import com.welvelia.android.theme.status.QuitPanel;

/**
 * Basic interface for the hosts used by {@link AbstractInitPresenter}.
 * 
 */
public interface InitHost {

    /**
     * View the {@link ViewProvider} {@code view}.
     * 
     * @param view The view provider to show.
     */
    void showView(ViewProvider view);

    /**
     * Gets the quit panel used by this host.
     * 
     * @return The quit panel view.
     */
    QuitPanel getQuitPanel();

    /**
     * Gets the progress screen showing initialization progress.
     * 
     * @return The progress screen.
     */
    ProgressScreen getProgressScreen();

}
