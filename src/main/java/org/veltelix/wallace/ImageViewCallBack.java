package org.veltelix.wallace;

/** This is the call back to allow communication between classes which extends ImageViewDraw and its parent activity
 *
 */

public interface ImageViewCallBack
{
	/**
	 * A percentage: ImageViewDraw divides it by 100, so 100 draws at 1:1.
	 */
	float getScale();
	float getXPoint();
	float getYPoint();

	void setScale(float scale);

	/**
	 * Receives the new pan offsets after each drag step.
	 */
	void updateScreenData(float xpoint, float ypoint);

	void exitToDetailDisplay();

	void dialogSearchIdFinished(int returnValue, String searchId, String screenId);
	void dialogVersionFinished();
	void dialogDownloadFinished(int returnValue, int downloadItemNo);
	void dialogDirFileFinished(int returnValue, String dirFileTitle);
	void dialogConfirmFinished(int returnValue);

	void callSiteMap(String screenId);
	void outputLogEntry(String process, String message);
}
