package org.veltelix.wallace;

/**
 * Callbacks for connecting between the dialogs and the calling activity.
 * An activity implements this interface to process the actions taken when a dialog is dismissed.
 */

public interface EventsDisplayCallBack {

    /**
     * These equal DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), so they compare
     * equal to those button ids.
     */
    public static final int DETAIL_BUTTON = -1;
    public static final int RETURN_BUTTON = -2;

    /**
     * Same signatures as EventVersionCallBack, so one implementation serves both interfaces.
     */
    public void dialogVersionFinished();
    public void dialogConfirmFinished(int buttonClicked);
    public void dialogDownloadFinished(int buttonClicked, int downloadItemNo);
    public void dialogSearchIdFinished(int buttonClicked, String searchId, String screenId);
    public void dialogDirFileFinished(int buttonClicked, String filename);

}
