/*
 * Empty class with no members in the upload package.
 */
package app.analytics.upload;

class Marker2 {
}
