/*
 * Holds the C2D_MESSAGE permission name for the com.beldano package.
 */
package com.beldano;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.beldano.permission.C2D_MESSAGE";
	}
}
