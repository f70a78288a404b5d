package com.lanvebex.RPC;

/**
 * class CATRPCProxy 
 * Superclass of Local and Remote proxies
 */

public	class	CATRPCProxy {

       	/**
	  * Constructor of the class CATRPCProxy
	  */
		CATRPCProxy()
		{
		}
		
};
