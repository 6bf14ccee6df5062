package org.veltelix.wallace;

/** This is the call back to allow dialogs to return their results to the parent activity
 *
 */
public interface MainCallBack
{
	/**
	 * MainLog treats returnValue 2 as confirmation and ignores other values.
	 */
	void dialogSearchIdFinished(int returnValue, String searchId, String screenId);
	void dialogVersionFinished();
	void dialogDownloadFinished(int returnValue, int downloadItemNo);
	void dialogDirFileFinished(int returnValue, String dirFileTitle);
	void dialogConfirmFinished(int returnValue);
}
