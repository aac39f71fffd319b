/*
 * Package-private class with no fields or methods.
 */
package fr.belrebex.cozmic_zoom;

class PlaceholderClass
{
}
