package app.scan.data;

/**
 * One port's amplifier and antenna settings, its filter and how many channels it takes. Each is
 * only ever set to a whole value; nothing here adds to them.
 */
public class SignalCounts
{
	int amp;
	int antenna;
	int filter;
	int channelCount;
	
	/**
	 * Every value starts at zero through reset().
	 */
	public SignalCounts()
	{
		reset();
	}
	
	public int getAmp()
	{
		return amp;
	}
	public int getAntenna()
	{
		return antenna;
	}
	public int getChannelCount()
	{
		return channelCount;
	}

	public int getFilter()
	{
		return filter;
	}

	public void reset()
	{
		amp = 0;
		antenna = 0;
		filter = 0;
		channelCount = 0;
	}
	
	public void setAmp(int count)
	{
		amp = count;
	}
	
	public void setAntenna(int count)
	{
		antenna = count;
	}
	
	public void setChannelCount(int count)
	{
		channelCount = count;
	}
	
	public void setFilter(int count)
	{
		filter = count;
	}
	
}
