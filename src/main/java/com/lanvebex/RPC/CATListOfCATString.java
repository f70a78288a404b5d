/*
 * Holds strings in a public array, which the connection's list read replaces.
 */
package com.lanvebex.RPC;

public class    CATListOfCATString {
	public	CATString	list[];
};
