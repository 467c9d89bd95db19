/*
 * Holds bit flags in one private int that starts empty; callers test, set and clear them by mask.
 */
package app.flags;

public class ErrorFlags
{
		private int bits = 0;
	    public ErrorFlags()
	    {
	    	bits = 0;
	    }
	    public  boolean hasFlag (int flag) { return (bits & flag) != 0;}  
	    public  void addFlag (int flag) { bits |= flag;}
	    public  void clearFlag (int flag) { bits &= ~flag;}
}
