package org.veltelix.wallace;

/**
 * Result methods a host activity implements for the dialog fragments; each dialog casts its
 * activity to this type when its sender value is P_DETAIL_DISPLAY.
 */
public interface DetailDisplayCallBack {
    public void dialogConfirmFinished(int result);
    public void dialogDownloadFinished(int result, int downloadItemNo);
    public void dialogVersionFinished();
    public void dialogUserNotesFinished(int result, String userNotes);
    public void dialogSearchIdFinished(int result, String collId, String screenId);
    public void dialogDirFileFinished(int result, String inputDirFileName);
}
