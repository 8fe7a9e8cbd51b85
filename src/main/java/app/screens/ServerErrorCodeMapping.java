/*
 * Holds errorCodeIndexes, an int array sized to the length of EnumTables.serverErrorCodeValues()
 * and left zero-filled here.
 */
package app.screens;

import app.data.EnumTables;

public class ServerErrorCodeMapping
{

  public static final int[] errorCodeIndexes = new int[EnumTables.serverErrorCodeValues().length];
}
