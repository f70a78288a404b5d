package com.lanvebex.RPC;

import java.io.IOException;
import java.net.InetAddress;

public class   CATRPCPseudoCom implements Runnable {
        /**
         * Shared by all instances: once a connection exists, later constructions reuse it and
         * launch no server.
         */
        protected static    CATRPCRemoteConnection  connection = null;
        protected Process proc;
        
        private static String ComRoot = null;
        
        public static void setComRoot(String ComRootIn) {
           ComRoot = ComRootIn;
        }
        
        /**
         * Does nothing unless setComRoot was called. Otherwise it binds a listening port, launches
         * the server pointed at it and waits for the server to connect back.
         */
        public   CATRPCPseudoCom()    {
            
            int PortMin = 3000;
            int PortMax = 3100;
            
            //Check if connection is still valid
            if (connection == null)  {
                 if (ComRoot == null)    {
                     return;
                 }
                 
                try {
                Runtime runTime = Runtime.getRuntime(); 
        		int port =  PortMin;
        		boolean boucle = true;
        		
        		//Get local adress
			    InetAddress	addr = java.net.InetAddress.getLocalHost(); 
 		         
        		//Parse all authorized ports until we success in creating one
        		while (port < PortMax && boucle ) {
        			    try	
        			    {
        			      	connection = new CATRPCRemoteConnection(addr,port);
        			      	boucle = false;
        			    } catch(IOException e1) {
        			    	// We can fail if the port is already in use or for other reasons
        			    	System.out.println(e1.getMessage());
			      	        connection = null;
			      	        port++;
            		}
        		}
 		                    
                if (connection != null) {
                    	String args[] = new String[5];
	                
						args[0] = ComRoot + java.io.File.separator + "code" + java.io.File.separator + "bin" + java.io.File.separator + "CATVBTRemoteServer.exe";
						// The server is given the host and port to connect back to.
						args[1] = addr.getHostName(); 
						args[2] = String.valueOf(port); 
						args[3] = "-env";	
						args[4] = "CATVBTServer";
						System.out.println(args[0]);
		            proc = runTime.exec(args); 
					
                    if (proc == null) {
                    		System.out.println("Failed to start remote server");
                    		throw(new CATVBTRPCRemoteException("Failed to start remote server"));
                    } else {
						// Define a thread to catch if the server ends prematurely
						// This might happen if there is a problem while executing the exe
						    (new Thread(this)).start();
						
						// initialisation of the remote connection
                        try {
                        	connection.accept();
			                connection.PrepareToReceiveMessages();
                        } catch (NullPointerException e) {
							System.out.println("Connection is dead!!!!");
						} 
	                }	                       	                
                } 
            } catch (Exception e) {
                System.out.println(e.getMessage());
                System.out.println(e);
                // Any failure drops the shared connection, so the next construction starts over.
                try { connection.servSock.close(); } catch (Exception e2) {}
                connection  = null;
            }
         }
        }
    
        //Return the exit value of remote server
        int	ExitValueOfExecutable = 0; 
        public	int	GetComExitValue() { return ExitValueOfExecutable; }
		
		public CATRPCRemoteConnection getConnection() { return connection; }
 
        // Waits for the remote server to end and records its exit value
        public void run()
		{
			int	exit_value = 0; 
			try {
                proc.waitFor();
                exit_value = proc.exitValue();
                connection.servSock.close();	// an accept still waiting for the server fails
			} catch (Exception e) {}
            
			
			proc = null; 
			// Clearing the static connection lets the next CATRPCPseudoCom launch a new server.
			connection  = null;

			// Only a nonzero code is stored, so a later clean exit does not hide an earlier
			// failure.
			if	(exit_value != 0)	ExitValueOfExecutable = exit_value; 
		}

}
