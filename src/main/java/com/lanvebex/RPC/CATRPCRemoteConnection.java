package com.lanvebex.RPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * class CATRPCRemoteConnection
 * Remote connection of the Remote Process Call mechanics
 */
public	class	CATRPCRemoteConnection implements Runnable {
		protected	Socket		socket; 
		protected	ServerSocket	servSock; 
		protected	OutputStream	output;
		protected	InputStream	input;

		/**
		 * The one thread allowed to read in the background. run stops once this no longer names
		 * it, so setting it to null is how reading stops.
		 */
		private volatile Thread ReadThread;

		public	CATRPCRemoteConnection(InetAddress addr, int port) throws IOException {
			System.out.println("Connecting to server [" + addr + "] on port [" + port + "]");

			// Throws IOException if the port is taken; the caller then tries the next port. A
			// backlog of 0 leaves the queue length to the platform default.
			servSock = new ServerSocket(port, 0, addr);

			System.out.println("Connection done with host [" + servSock.getInetAddress().getHostName() + "]");

			ReadThread = null;
		}

		/**
		 * Public Method PrepareToReceiveMessages()
		 * Create and start the thread ReadThread reading
		 * the messages of the serveur
		 */
		public void PrepareToReceiveMessages()
		{
				// accept must have run first, since the reader uses input.
				ReadThread = new Thread(this);
  				ReadThread.start();
		}
		

		/** 
		 * Public Method  ResumeRead()
		 * Resume the ReadThread reading of remote messages
		 */
		public	void	ResumeRead() 
		{
			// Starts a reader only if none is active, so repeated calls do not create two readers.
			if	( ReadThread == null )
			{
				new CATRPCTrace("Resuming thread");
				System.out.println( "ResumingThread");
				ReadThread = new Thread(this); 
  				ReadThread.start();
			}
		}

		/** 
		 * Public Method SuspendRead() 
		 * Stop the ReadThread reading of remote messages
		 * (after having waited for the end of 
		 * the contents of the message) 
		 */
		public	void	SuspendRead() 
		{
			if	(ReadThread != null)
			{
				new CATRPCTrace("Trying to suspend thread");
				// Loops without sleeping until the reader has taken every byte already received.
				// From here on the calling thread reads replies itself.
				try	{
					while ( input.available() > 0) new CATRPCTrace("Cannot suspend thread, messages waiting to be read");
				} catch (IOException e) {} 
				System.out.println( "SuspendingThread");
				// Until ResumeRead, nothing reads in the background.
				synchronized (this) { ReadThread = null; }	// once a message being dispatched is done
			}
			else new CATRPCTrace("Trying to suspend but ReadThread is null");
		} 

		/**
		 * Public method Write
		 * This method send the identifier of the proxy through the pipe.
		 * If it is a null proxy, it sends a 0.
		 * Specialization for CATRPCRemoteProxy 
		 * @param x The proxy to send
		 */
		public	void	Write(CATRPCRemoteProxy x) {
			if (x == null)	{
				Write(0);
				new CATRPCTrace("Writing a null proxy");
			}
			else	{ 
				Write(x.Identifier);
				new CATRPCTrace("Writing a proxy:", x.Identifier);
			}
		} 

		/** 
		 * Private method InternalWrite(x: int)
		 * This method sends an int through the pipe as four bytes,
		 * lowest byte first.
		 * This method is used internally in the RPC mechanics.
		 * @param x Int to send 
		 */
		private	void	InternalWrite(int x) {
			try	{
			// Little-endian: 0x01020304 goes out as bytes 04 03 02 01.
			output.write(	x				 & 0xff); 
			output.write((x >> 8)  & 0xff); 
			output.write((x >> 16) & 0xff); 
			output.write((x >> 24) & 0xff); 
 
		   } catch (IOException e) {} 

		} 

		/** 
		 * Public method RemoteCreate  <br>
		 * performs a remote creation  <br>
		 * @param st Name of the serveur to contact
		 */
		public	void	RemoteCreate(String st) {
 
			// Stops the background reader so the reply, read by ReadInt in CreateInstance, reaches
			// this thread.
			SuspendRead(); 

			InternalWrite(0);         // 0 means RemoteProxyCreation
			InternalWrite(new CATString(st));
		}
 

		/**
		 * Public method SendMethod
		 * Sends a method call to the serveur through the pipe 
		 * @param The proxy identifier of the object, the method to be executed
		 */
		public	void	SendMethod(int identifier, int methodNum) {
			// Arguments follow through the Write methods; background reading stays off until
			// ResumeRead.
			SuspendRead();

			InternalWrite(2);		 // 2 means METHOD_CALL_MESSAGE
			InternalWrite(identifier); 
			InternalWrite(methodNum); 
		}


		/**
		 * Every argument value is preceded by type 4, which sets it apart from a creation (0),
		 * destroy (1) or call (2).
		 */
		public	void	Write(int x) {
			InternalWrite(4);
			InternalWrite(x);
			new CATRPCTrace("Writing an int:", x);
		} 


		public	void	Write(CATString s) { 
			InternalWrite(4);
			InternalWrite(s);
			new CATRPCTrace("Writing a string:" + s.string);
		}


		private	void	InternalWrite(CATString s) {
			try	{
				// Uses the platform default charset, as InternalRead does; the length sent is in
				// bytes, not characters.
				byte[] bytes = s.string.getBytes();
				InternalWrite(bytes.length);
				int i = 0;
				while (i < bytes.length) {
					output.write(bytes[i]); 
					i++;
				}  
			} catch (IOException e) {} 
			new CATRPCTrace("Writing a string:" + s.string);
		} 


		/**
		 * Messages of any type other than 3 that arrive first, such as calls from the peer, are
		 * dispatched here before the value is read.
		 */
		public	int	ReadInt() { 
			while (AssertExpectedMessage(3));
			int x = InternalReadInt(); 
			new CATRPCTrace( "ReadInt :", x);
			return x;
		} 

		private	int	InternalReadInt() { 
			 int x = 0; 
			 try	{
 				 // Rebuilds the little-endian value: bytes 04 03 02 01 give 0x01020304.
 				 x	=                 (input.read() 		   );
				 x |= (input.read() << 8 ); 
				 x |= (input.read() << 16);
				  x |= (input.read() << 24);
			} catch (IOException e) {}  
				return x; 
		}


		public	void	Read(CATString s) {
			while (AssertExpectedMessage(3));
			InternalRead(s); 
			new CATRPCTrace("Reading a string:" +s . string);
		}


		private	void	InternalRead(CATString s) { 
			try	{
				int len = InternalReadInt();
				byte[] bytes = new byte[len];
				int i = 0;
 				while (i < len) {
					bytes[i] = (byte) input.read(); 
					i++;
				}  
				s.string = new String(bytes);
			} catch (IOException e) {}
		} 
		
    	/**
		 *  Public read method of a remote proxy: <br>
		 *  Get the remote proxy identifier in the pipe
		 */
		public	void	Read(CATRPCRemoteProxy x) {
			while (AssertExpectedMessage(3));
			x.Identifier = InternalReadInt(); 
			new CATRPCTrace("Reading a remote proxy:", x.Identifier);
		} 
 	
	/**
	 *  Public read method of a local proxy: <br>
	 * Get the proxy identifier from the tailletable  <br>
	 * @return p The local proxy @see CATRPCLocalProxy
	 */
		public	CATRPCLocalProxy	ReadLocalProxy() { 
			while (AssertExpectedMessage(3));
			CATRPCLocalProxy p; 
			
			int identifier = InternalReadInt(); 
			// 0 is the wire value for a null proxy, as Write(CATRPCLocalProxy) sends it.
			if (identifier != 0) p =  CATRPCLocalProxy.GetProxyFromNum(identifier);
			
			else p = null;
         
			return p; 
		} 

        /**
		 *  Public write method of a local proxy: <br>
		 * Add the proxy to the tailletable  <br>
		 * @param x The local proxy @see CATRPCLocalProxy
		 */
		public	void	Write(CATRPCLocalProxy x) { 
			InternalWrite(4);			  // This message is not a 2 (METHOD_CALL_MESSAGE)
			if (x != null) 
			{
				// Each write registers the proxy again under a new identifier, so sending the same
				// object twice makes two entries.
				int identifier = x.AddProxyToTailletable();				
				InternalWrite(identifier);
				new CATRPCTrace("Writing a local proxy:", identifier);
			}
			else    
			{
				InternalWrite(0);
				new CATRPCTrace("Writing a null local proxy");
			} 
		} 
		
		
		/**
		 *  Public read method of a list of string: <br>
		 * Reads the list length, then each string of the list. <br>
		 */
		public	void	Read(CATListOfCATString s) { 
			int i;

			while (AssertExpectedMessage(3));
			// One type-3 header covers the count and every string; the strings carry no type code
			// of their own.
			int len = InternalReadInt();
			s .list = new CATString[len];
			for (i = 0; i < len; i++) {
				s .list[i] = new CATString("");
				InternalRead(s.list[i]); 
			} 
		} 



		public	void	Write(CATListOfCATString s) { 
			InternalWrite(4); // This message is not a 2 (METHOD_CALL_MESSAGE)
			int i;
			// Count first, then each string as byte length plus bytes, matching
			// Read(CATListOfCATString).
			InternalWrite(s.list.length);
				for (i = 0; i<s.list.length; i++) 
				{
 
					InternalWrite(s.list[i]); 

				}
		} 
		

		
		public	Integer	Read(Integer x) {
			Integer y;
	
			// The argument is not used; the result is a new Integer holding the value read.
			y = new Integer(ReadInt());
			new CATRPCTrace( "Read integer:", y.intValue());
			return y;
			}
		 
		public	void	Write(Integer x) {
	
			InternalWrite(4);
			InternalWrite(x.intValue());
			new CATRPCTrace( "Writing integer:", x.intValue());
			}
		

		/**
		 * Private method ExceptionWrite(s: CATString, code: int)
		 * Send a exception message through the pipe.
		 * @param s : the string message
		 * @param code the error code of the message
		 */
		private	void	ExceptionWrite(CATString s, int code) {
			SuspendRead();
			
			// Type 3 also marks ordinary replies; the code field tells the two apart, -1 being
			// used for exceptions.
			InternalWrite(3);
			InternalWrite(code);
			InternalWrite(s); 
			
			ResumeRead();
		} 

		/**
		 * Public method SendDestroy(Identifier: int)
		 * Send a destroy message through the pipe
		 * @param identifier The identifier of the proxy to destroy
		 */
		public	void	SendDestroy(int identifier) {
			SuspendRead();
			InternalWrite(1); // 1 means METHOD_DESTRUCT_MESSAGE
			InternalWrite(identifier); 
			// Waits for the acknowledgement; case 1 below shows this side answering with Write(0).
			ReadInt();
		}

		/** 
		 * Public method ReceiverDispatch(messageType: int)
		 * Dispatch the message reception on the message type while decoding the message
		 * For a simple method call, it converts the proxy identifier in the proxy reference and
		 * calls the method with the correct argument
		 * For a destroy it destroys the proxy from the tailletable
		 * @param messageType The message (extracted from the pipe) to dispatch upon.
		 */
		public	void	ReceiverDispatch(int messageType) {
		// Type codes: 0 creation, 1 destroy, 2 method call; 3 is awaited as a reply and 4 marks an
		// argument value.
		switch	(messageType) 
		{
		case 0	:		 // 0 means REMOTE_CREATION_MESSAGE
		{
			// The name is read to consume the message; nothing is created on this side.
			InternalRead(new CATString("")); 	// we read a message
		}
		break; 

		case 1	 :		 // 1 means METHOD_DESTRUCT_MESSAGE
		{	 
			int identifier = InternalReadInt();
			CATRPCLocalProxy.RemoveProxyFromTailletable(identifier);			
			Write(0);   // Acknowledge the destruction
		}
		break; 

		case 2	 :		 // 2 means METHOD_CALL_MESSAGE
		{
			int identifier = InternalReadInt();
 			new CATRPCTrace("Calling a method on object" ,identifier);
 
			// An unknown identifier gives null, so Invoke throws NullPointerException, which is
			// reported to the peer below.
			CATRPCLocalProxy	proxy = CATRPCLocalProxy.GetProxyFromNum(identifier);

			int methodnumber = InternalReadInt(); 
			new CATRPCTrace("Calling method number:", methodnumber );
			try { // Trying to call the method
                proxy.Invoke(methodnumber,this);		
			} catch (RuntimeException e) {
			    // There was a run-time error
				new CATRPCTrace("Exception during Invoke of object", identifier);
			    
			    // We send the exception to the stub in spite of the fact it
			    // will be displayed anyway by Java...
			    ExceptionWrite(new CATString(e.getMessage()),  -1);
			    
			    // Now we rethrow and Java will catch and display it.
			    throw e;			
			} 
		}
		break;

		// Unknown types are skipped without reading any payload.
		default	 :
		break;
		} 
	} 
		
	/** 
		 *  Public method AssertExpectedMessage(mesg: int): Read a message of the pipe,
		 * compare the read message type whith the expected message type
		 * and if not equal, dispatch the message to  <br>
		 * the ReceiverDispatch method.
	 
		 * @param mesg The expected message
		 * @return True if the message was not equal to the expected message
		 * @see com.lanvebex.RPC.CATRPCRemoteConnection#ReceiverDispatch(int)
		 */
		public	boolean AssertExpectedMessage(int mesg) {
			int messageReceived = InternalReadInt();
			if (messageReceived != mesg)
			{
				// Handles calls the peer makes while this side waits, such as callbacks during a
				// method call. The callers loop until the expected type arrives.
				ReceiverDispatch(messageReceived);
				return true;
			} 
			else return false;
		}

		/** 
		 * Public method accept()
		 * Accept a client request from the serveur socket
		 */
		public void accept() throws IOException {
			// Blocks until the launched server connects.
			socket = servSock.accept();
			output = socket.getOutputStream();
			input = socket.getInputStream();
		}

		/**
		 * Public Method	run()
		 * Run the reading
		 * Stops on an IOException or an InterruptedException
		 */
		public void run()
		{
			Thread thisThread = Thread.currentThread(); 
			
			while (ReadThread == thisThread)
			{
				boolean    readmore = true;
				try {
					while ( (readmore) && (ReadThread == thisThread) )
					{
						// Reading and dispatch happen under the monitor SuspendRead also takes.
						// wait(500) releases it and polls again every half second.
						synchronized (this) {
						if ( (ReadThread == thisThread) && (input.available() > 0) )
						{
							int messageType = InternalReadInt(); // this is the message

							// Basic code to end the COM server gently
							if ( messageType == -1 ) {
								// -1 from the peer means shut down: both sockets close and this
								// reader stops.
								readmore = false;
								servSock.close ();
								socket.close ();
							} else {
								ReceiverDispatch(messageType);
							}
						} 
						else wait(500); 
						}
					} 
				} catch (IOException e) {							
							System.out.println("ReadThread finished in IOException");
				} catch (InterruptedException e) {	
						System.out.println("ReadThread finished in InterruptedException");
				}
				// Cleared only if no newer reader has replaced this one.
				if (ReadThread == thisThread) ReadThread = null;         
			}
	} 
};
