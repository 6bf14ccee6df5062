/*
 * Declares an empty public class with no fields or methods.
 */
package org.veltelix.wallace;

public class ViewGroup {
}
