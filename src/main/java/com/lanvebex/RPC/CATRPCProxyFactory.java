package com.lanvebex.RPC;

/**
 * Abstract class CATRPCProxyFactory 
 * Superclass of proxies factories
 */
public	abstract	class	CATRPCProxyFactory {
		/**
	  * Abstract method CreateInstance
	  * The concrete implementation must create of the correct 
	  * remote service with respect to the parameter passed as an argument
	  * @param proxyname Name of the remote server to contact 
	  */
		abstract	public	CATRPCProxy	CreateInstance(String proxyname); 
};
