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
    void dialogConfirmFinished(int event_id);
    void dialogDownloadFinished(int event_id, int version);
    void dialogSearchIdFinished(int event_id, String lv_eventId, String lv_eventTitle);
    void dialogDirFileFinished(int event_id, String eventPath);

}
