/*
 * Maps server method numbers 1 to 9 onto typed Java calls on the shared connection: SendMethod
 * writes the number, then arguments follow, and the private helpers SendCall, ReadAnswer and
 * ReadString hold the repeated write and read sequences. Greeter is the Java side the server
 * invokes, reading a name and writing a greeting back. main runs each call once against a session
 * under a given com root, then ends it.
 */
package example;

import com.lanvebex.RPC.CATListOfCATString;
import com.lanvebex.RPC.CATRPCLocalProxy;
import com.lanvebex.RPC.CATRPCPseudoCom;
import com.lanvebex.RPC.CATRPCRemoteConnection;
import com.lanvebex.RPC.CATRPCRemoteProxy;
import com.lanvebex.RPC.CATString;

/**
 * class Sample
 * Remote proxy of a Stub.Sample server object, as a caller of the library writes one.
 * Each method sends its number and arguments, reads the answer, then resumes reading.
 * Run: java example.Sample [ComRoot [name [a b [words...]]]]
 */
public	class	Sample extends CATRPCRemoteProxy {

	/**
	 * Name the server uses to create the object behind this proxy.
	 */
	protected	String	GetRemoteProxyFactoryName() { return "Stub.Sample"; }

	public	int	Add(int a, Integer b) {
		SendMethod(1);
		connection.Write(a);
		connection.Write(b);
		return ReadAnswer();
	}

	public	String	Upper(String s) {
		SendMethod(2);
		connection.Write(new CATString(s));
		return ReadString();
	}

	public	CATListOfCATString	Sort(CATListOfCATString list) {
		SendMethod(3);
		connection.Write(list);
		CATListOfCATString sorted = new CATListOfCATString();
		// Read fills the object passed in, so the caller allocates it first.
		connection.Read(sorted);
		connection.ResumeRead();
		return sorted;
	}

	public	Sample	Twin(Sample other) {
		SendMethod(4);
		connection.Write(other);
		Sample twin = new Sample();
		// twin takes the returned server object from the connection before ResumeRead; for a
		// destroyed or null argument its Identifier stays 0.
		twin.Fill(connection);
		connection.ResumeRead();
		return twin;
	}

	public	String	Call(CATRPCLocalProxy target, String s) {
		SendCall(5, target, s);
		return ReadString();
	}

	public	String	LastError() {
		SendMethod(6);
		return ReadString();
	}

	public	CATRPCLocalProxy	Back(CATRPCLocalProxy target) {
		SendMethod(7);
		connection.Write(target);
		// The server sends the local proxy back, and the test expects the very same Java object.
		CATRPCLocalProxy back = connection.ReadLocalProxy();
		connection.ResumeRead();
		return back;
	}

	public	int	Release(CATRPCLocalProxy target) {
		SendMethod(8);
		connection.Write(target);
		return ReadAnswer();
	}

	/**
	 * Answers an int at once; the server calls the target later.
	 */
	public	int	CallLater(CATRPCLocalProxy target, String s) {
		SendCall(9, target, s);
		return ReadAnswer();
	}

	private	void	SendCall(int methodNumber, CATRPCLocalProxy target, String s) {
		SendMethod(methodNumber);
		connection.Write(target);
		connection.Write(new CATString(s));
	}

	private	int	ReadAnswer() {
		int x = connection.ReadInt();
		connection.ResumeRead();
		return x;
	}

	private	String	ReadString() {
		CATString s = new CATString();
		connection.Read(s);
		connection.ResumeRead();
		return s.string;
	}

	/**
	 * class Greeter
	 * Local proxy the server may call: method 1 takes a name and answers a greeting
	 */
	public	static	class	Greeter extends CATRPCLocalProxy {
		public void Invoke(int methodNumber, CATRPCRemoteConnection connection) {
			// Only method 1 is handled; any other number reads and writes nothing.
			if (methodNumber == 1) {
				CATString name = new CATString();
				connection.Read(name);
				connection.Write(new CATString(Greet(name.string)));
			}
		}

		protected	String	Greet(String name) {
			// An empty name throws, and the exception reaches whoever called Call.
			if (name.isEmpty()) throw new IllegalArgumentException("A greeting needs a name");
			return "Hello, " + name;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		CATRPCPseudoCom.setComRoot(args.length > 0 ? args[0] : "stubs");
		String name = args.length > 1 ? args[1] : "Ada";
		// a and b are used only when both are given; with args "stubs Bob 7" there are 3
		// arguments, so a stays 2 and b stays 3.
		int a = args.length > 3 ? Integer.parseInt(args[2]) : 2;
		int b = args.length > 3 ? Integer.parseInt(args[3]) : 3;
		CATListOfCATString words = new CATListOfCATString();
		words.list = new CATString[] { new CATString("pear"), new CATString("apple"), new CATString("fig") };
		// Arguments from the fifth on replace the default word list.
		if (args.length > 4) {
			words.list = new CATString[args.length - 4];
			for (int i = 4; i < args.length; i++) words.list[i - 4] = new CATString(args[i]);
		}

		Sample sample = new Sample();
		// A non-zero result means no server object, and the program exits with status 1.
		if (sample.CreateInstance() != 0) {
			System.out.println("No server object could be created");
			System.exit(1);
		}
		Greeter greeter = new Greeter();
		System.out.println("Add(" + a + ", " + b + ") = " + sample.Add(a, b));
		System.out.println("Upper(" + name + ") = " + sample.Upper(name));
		CATListOfCATString sorted = sample.Sort(words);
		System.out.println("Sort = " + java.util.Arrays.toString(sorted.list));
		Sample twin = sample.Twin(sample);
		System.out.println("Twin(sample).Add(" + a + ", " + a + ") = " + twin.Add(a, a));
		// Destroying twin leaves the session open, since sample is still live.
		twin.DestroyInstance();
		System.out.println("Call(greeter, " + name + ") = " + sample.Call(greeter, name));
		try {
			// The empty name makes Greet throw; its message is printed, and LastError then reports
			// the same error from the server side.
			sample.Call(greeter, "");
		} catch (IllegalArgumentException e) {
			System.out.println("Call(greeter, \"\") threw: " + e.getMessage());
		}
		System.out.println("LastError() = " + sample.LastError());
		System.out.println("Back(greeter) is greeter: " + (sample.Back(greeter) == greeter));
		System.out.println("Release(greeter) = " + sample.Release(greeter));
		System.out.println("CallLater(greeter, " + name + ") = " + sample.CallLater(greeter, name));
		Thread.sleep(2000);	// the server calls the Greeter about a second later
		// Comes after the wait so the session is still open when the callback arrives.
		sample.DestroyInstance();
	}
}
