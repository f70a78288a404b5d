package com.lanvebex.RPC;

import java.util.Hashtable;
import java.util.Random;

/**
 * Abstract class CATRPCLocalProxy
 * Superclass of the local proxies for the Remote Process Call mechanics
 */
public	abstract	class	CATRPCLocalProxy extends CATRPCProxy {

	/**
	 * Fixed seed, so identifiers come out in the same sequence on every run of the process.
	 */
	public	static	Random	IdentifierGenerator = new Random(1);
	
	/**
	 * Maps Integer identifiers to local proxies. It is created by the first AddProxyToTailletable,
	 * so the static lookups below need at least one proxy added first.
	 */
	public	static	Hashtable	tailletable = null;

	/**
	 * Constructor  of class CATRPCLocalProxy
	 */
    public CATRPCLocalProxy()
    {
	    new CATRPCTrace("Generating local Proxy");
    }
	
    /**
    * Abstract method Invoke
    * The concrete implementation will dispatch on the methodnumber
    * provided as a parameter
    */
	abstract public void Invoke(int methodNumber, CATRPCRemoteConnection connection);
	
			  /**
			 * Destructor of class CATRPCLocalProxy <br>
			 * Traps the Java destroyer call
			 */
			protected void finalize()
			{
				new CATRPCTrace("In finalize of a local proxy");
			};
			
			  /**
			 * Static Method Removing a proxy from tailletable 	<br>
			 * @param identifier Identifier of the proxy to remove
			 */ 
			  public	static	void RemoveProxyFromTailletable(int identifier) {
				new CATRPCTrace("Removing proxy from tailletable" + identifier);
			  			  			  
			  	tailletable.remove(new Integer(identifier));
			  } 
			  
			  /**
			 * Static Method Returning a proxy from tailletable  <br>
			 * @param identifier Identifier of the proxy to return
			 * @return The proxy, casted to CATRPCLocalProxy
			 */
		public	static	CATRPCLocalProxy GetProxyFromNum(int identifier) { 
				// An unknown identifier gives null from the table, so null is returned.
				return	(CATRPCLocalProxy) tailletable.get(new Integer(identifier));
			} 

			  /**
			 * Public Method   <br>
			 * Adds a proxy to tailletable
			 * @return The identifier, computed by IdentifierGenerator
			 */
			  public	int  AddProxyToTailletable()
			  {
				if	(tailletable == null) tailletable = new	Hashtable(); 
					

			int identifier = IdentifierGenerator.nextInt(); 
			// Registered so an incoming method call carrying this identifier can reach the proxy.
			tailletable.put(new Integer(identifier),this);
				  
				new CATRPCTrace("Adding proxy from tailletable" + identifier);
			return	identifier;
					
			  };


};
