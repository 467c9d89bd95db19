/*
 * Holds bit flags in one int with no way to clear them; construction sets bits 1 and 67108864.
 */
package app.flags;

public class ReadyFlags
{
		private int bits = 0;
	    public ReadyFlags()
	    {
	    	bits = 0;
	    	addFlag(1);
	    	addFlag(67108864);
	    }
	    public  boolean hasFlag (int flag) { return (bits & flag) != 0;}  
	    public  void addFlag (int flag) { bits |= flag;}
}
