package org.veltelix.wallace;

/*
This interface is used to allow for the transfer of values back to the main program
   from the call back function
 */

public interface Search2DisplayCallBack {
    void dialogVersionFinished();
    /**
     * Search2 treats option 2 as the user's confirming choice in each handler taking one.
     */
    void dialogConfirmFinished(int option);
    void dialogDirFileFinished(int option, String dirFileName);
    void dialogSearchIdFinished(int option, String searchId, String screenId);
    void dialogDownloadFinished(int option, int downloadItemNo);
}
