package org.veltelix.wallace;

/**
 * Callbacks for connecting between the dialogs and the calling activity.
 * An activity implements this interface to process the actions taken when a dialog is dismissed.
 */

public interface EventVersionCallBack {

    /**
     * Same method set as EventsDisplayCallBack without the button constants. A class implementing
     * both interfaces supplies one body for each method.
     */
    void dialogVersionFinished();
    void dialogConfirmFinished(int buttonClicked);
    void dialogDownloadFinished(int buttonClicked, int downloadItemNo);
    void dialogSearchIdFinished(int buttonClicked, String searchId, String screenId);
    void dialogDirFileFinished(int buttonClicked, String filename);

}
