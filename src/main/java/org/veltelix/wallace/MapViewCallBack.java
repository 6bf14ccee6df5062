/*
 * Declares what the map view and dialogs report to their host: pan and zoom changes, navigation to
 * site or detail screens, refresh, exit, and dialog results.
 */
package org.veltelix.wallace;

public interface MapViewCallBack {

    void updateScreenData(float x, float y);

    void callDetailScreen(String id, String name, String artistId, String artistName, int highlightInd, int displaySource, int largeImageScale);

    void callSiteMap(String id);

    void refreshScreen();

    /**
     * MapViewDraw calls this with 0 when decoding the map image runs out of memory.
     */
    void exitToHomeScreen(int exitStatus);

    void dialogDownloadFinished(int result, int downloadItemNo);

    void dialogDirFileFinished(int result, String filename);

    void dialogSearchIdFinished(int result, String searchId, String screenId);

    void dialogConfirmFinished(int result);

    void dialogVersionFinished();

    void setScale(float scale);
}
