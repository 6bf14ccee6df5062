/*
 * Declares five completion callbacks; four carry an int outcome, some with ids, an item number or
 * a file name.
 */
package org.veltelix.wallace;

public interface MainLogCallBack {
    void dialogVersionFinished();
    void dialogSearchIdFinished(int outcome, String searchId, String screenId);
    void dialogConfirmFinished(int outcome);
    void dialogDownloadFinished(int outcome, int downloadItemNo);
    void dialogDirFileFinished(int outcome, String userFilename);

}
