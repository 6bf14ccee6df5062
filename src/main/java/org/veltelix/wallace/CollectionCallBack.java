/*
 * Declares one callback method for clearing the selected collection.
 */
package org.veltelix.wallace;

public interface CollectionCallBack {
	
	public void clearCollectionSelected();
}
