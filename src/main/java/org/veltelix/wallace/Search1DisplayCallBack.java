/*
 * Callbacks through which each dialog reports its result to the host activity; Search1 treats a
 * responseFlag of 2 as OK.
 */
package org.veltelix.wallace;

public interface Search1DisplayCallBack {

    void dialogConfirmFinished(int responseFlag);

    void dialogDirFileFinished(int responseFlag, String fileName);

    void dialogDownloadFinished(int responseFlag, int downloadItemNo);

    void dialogSearchIdFinished(int responseFlag, String searchId, String screenId);

    void dialogVersionFinished();

}
