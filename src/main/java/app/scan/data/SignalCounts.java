package app.scan.data;

/**
 * Holds counters that are only ever set to a whole value. Nothing here adds to them.
 */
public class SignalCounts
{
	int scanCount;
	int hitCount;
	int missCount;
	int errorCount;
	
	/**
	 * Every counter starts at zero through reset().
	 */
	public SignalCounts()
	{
		reset();
	}
	
	public int getScanCount()
	{
		return scanCount;
	}
	public int getHitCount()
	{
		return hitCount;
	}
	public int getErrorCount()
	{
		return errorCount;
	}

	public int getMissCount()
	{
		return missCount;
	}

	public void reset()
	{
		scanCount = 0;
		hitCount = 0;
		missCount = 0;
		errorCount = 0;
	}
	
	public void setScanCount(int count)
	{
		scanCount = count;
	}
	
	public void setHitCount(int count)
	{
		hitCount = count;
	}
	
	public void setErrorCount(int count)
	{
		errorCount = count;
	}
	
	public void setMissCount(int count)
	{
		missCount = count;
	}
	
}
