package com.lanvebex.RPC;

/**
 * class CATVBTRPCRemoteException
 * Exception that is to be used when we have a Java-VBT Remote Exception
 */
public class CATVBTRPCRemoteException extends Exception
{
	/**
		Basic constructor that send message to the excpetion
	*/
	CATVBTRPCRemoteException(String reason)
	{
		// Package-private constructor, so only this package creates it; CATRPCPseudoCom throws it
		// when launching the server fails.
		super(reason);
	}
}
