package app.flags;

public class ModeFlags
{
		/**
		 * bits is static, so all instances see the same flags and any new instance clears them for
		 * everyone.
		 */
		private static int bits = 0;
	    public ModeFlags()
	    {
	    	bits = 0;
	    }
	    public  boolean hasFlag (int flag) { return (bits & flag) != 0;}  
	    public  void addFlag (int flag) { bits |= flag;}
	    public  void clearFlag (int flag) { bits &= ~flag;}
}
