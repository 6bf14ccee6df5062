/*
 * Reports a click on a list position, flagging long clicks.
 */
package org.veltelix.wallace;

import android.view.View;

public interface ItemClickListener
{
	void onClick(View view, int position, boolean isLongClick);
}
