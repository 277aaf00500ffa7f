/*
 * Declares an empty package-private class with no members.
 */
package com.drararia.push.view;

class PlaceholderHolder
{
}
