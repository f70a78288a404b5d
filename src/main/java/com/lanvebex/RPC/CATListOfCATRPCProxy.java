/*
 * Holds proxies in a public array that callers fill and read directly.
 */
package com.lanvebex.RPC;

public class    CATListOfCATRPCProxy {
	public	CATRPCProxy	list[];
};
