package com.lanvebex.RPC;

/**
 * Abstract class CATRPCRemoteProxy 
 * Superclass of the remote proxies for the Remote Process Call mechanics
 */
public	abstract	class	CATRPCRemoteProxy extends CATRPCProxy{
		public	CATRPCRemoteConnection connection; 
		/**
		 * 0 means no remote object; DestroyInstance sends nothing for it.
		 */
		protected	int Identifier;

		abstract	protected	String	GetRemoteProxyFactoryName(); 

		/** 
		 * Constructor of class CATRPCRemoteProxy
		 * Create and initialize the private member connection and Identifier
		 * @param The remote client connection used for the message writing/reading
		 */
		public	CATRPCRemoteProxy(CATRPCRemoteConnection conn, int ident) {	
			connection = conn; 
			Identifier = ident; 
		}

		/** 
		 * Constructor of class CATRPCRemoteProxy
		 * No connection and a null identifier
		 */
		public	CATRPCRemoteProxy() {	
			connection = null; 
			Identifier = 0; 
		}

		/**
		 * Public Method DestroyInstance() 
		 * Send a destroy message of the identifier of the proxy
		 */
		public	void DestroyInstance() {
			new CATRPCTrace("In finalize of a remote proxy");
			if	(connection != null && Identifier !=0) {
			connection.SendDestroy(Identifier);
			new CATRPCTrace("Destroying a remote proxy");
			connection.ResumeRead();
			} 
		} 

		/**
		 * Public Method CreateInstance()
		 * Create an instance of the remote server
		 * @return The function return -1 in case of error, 0 otherwise  
		 */
		public	int	CreateInstance() {
			// Reuses the shared connection if one exists, else launches the server. Null when
			// setComRoot was never called or startup failed.
			connection = (new CATRPCPseudoCom()).getConnection();
			if (connection  == null) return	-1;
		
			connection.RemoteCreate(GetRemoteProxyFactoryName());
			// The server replies with the new identifier; 0 means creation failed.
			Identifier = connection.ReadInt(); 
			// RemoteCreate suspended reading; it is restored here on success and on failure.
			connection.ResumeRead();
								 
			if	(Identifier == 0)	return	-1; 
			else	return	0; 
		}


	/**
	 * Public Method Fill(CATRPCRemoteConnection connection)
	 * Get the remote connection and read it
	 */
	public	void	Fill(CATRPCRemoteConnection c) {
			connection = c;
			// The identifier is taken from the stream as the peer wrote it.
			c.Read(this);
	}
	
	/**
	 * Method SendMethod(MethodNum: int)
	 * Sends a method call to the server
	 * Call the remote connection SendMethod method  <br>
	 */
	protected	void	SendMethod(int i) {
		connection.SendMethod(Identifier, i);
	}
}
