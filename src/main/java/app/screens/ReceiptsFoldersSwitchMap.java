/*
 * Declares an empty public class with no fields or methods.
 */
package app.screens;

public class ReceiptsFoldersSwitchMap
{
}
