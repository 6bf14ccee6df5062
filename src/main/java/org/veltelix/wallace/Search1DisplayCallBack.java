package org.veltelix.wallace;

/**
 * Implemented by Search1 to receive results from the dialogs it opens.
 */
public interface Search1DisplayCallBack {

    void dialogConfirmFinished(int responseFlag);

    void dialogDirFileFinished(int responseFlag, String mResult);

    void dialogDownloadFinished(int responseFlag, int lv_noItems);

    void dialogSearchIdFinished(int responseFlag, String code, String result);

    void dialogVersionFinished();

}
