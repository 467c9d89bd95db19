package app.flags;

public class ReadyFlags
{
		/**
		 * bits is static, so every instance shares one value and each constructor call resets it
		 * for all of them.
		 */
		private static int bits = 0;
	    public ReadyFlags()
	    {
	    	bits = 0;
	    	addFlag(1);
	    	addFlag(67108864);
	    }
	    public  boolean hasFlag (int flag) { return (bits & flag) != 0;}  
	    public  void addFlag (int flag) { bits |= flag;}
}
