package com.lanvebex.RPC;

/**
 * class CATString
 * CATRPC representation of a java String
 */
public	class	CATString {
		/**
		 * Public and mutable: reads fill it in place on an object the caller supplies.
		 */
		public	String string;
		/**
	     * Constructor of the class CATString
		 * @param A string that is then used to initialize the string member
		 */
		public	CATString(String x) {string =  x;}

		/**
	     * Constructor of the class CATString
		 * @see com.lanvebex.RPC.CATRPCRemoteConnection#Read(CATString)
		 */
		public	CATString() {string = new String();}

		/**
		 * Public Method	toString()
		 * @return The string member, even if it is of
		 * the type CATString
		 */
		public	String toString() {return string;}
}
