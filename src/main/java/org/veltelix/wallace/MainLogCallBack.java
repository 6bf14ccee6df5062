package org.veltelix.wallace;

/**
 * Hooks the dialogs call when they finish, each passing its result back.
 */
public interface MainLogCallBack {
    void dialogVersionFinished();
    void dialogSearchIdFinished(int outcome, String iFindIt, String jField);
    void dialogConfirmFinished(int process);
    void dialogDownloadFinished(int httpOutcome, int process);
    void dialogDirFileFinished(int outcome, String userFilename);

}
