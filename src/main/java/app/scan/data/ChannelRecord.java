/*
 * Holds one channel's number, name, frequency, bandwidth and filter, as public fields that also
 * have accessors. The three-argument constructor fixes frequency at 0 and bandwidth at 6.
 */
package app.scan.data;

public class ChannelRecord
{
	public int number;
	public String name;
	public int frequency;
	public int bandwidth;
	public int filter;
	
	public ChannelRecord(int num, String n, int flt)
	{
		number = num;
		name = n;
		filter = flt;
		frequency = 0;
		bandwidth = 6;
	}
	
	public ChannelRecord(int num, String n, int freq, int bw, int flt)
	{
		number = num;
		name = n;
		frequency = freq;
		bandwidth = bw;
		filter = flt;
	}

	public int getFilter()
	{
		return filter;
	}

	public String getName()
	{
		return name;
	}

	public int getNumber()
	{
		return number;
	}

	public void setFilter(int f)
	{
		filter = f;
	}

	public void setName(String n)
	{
		name = n;
	}

	public void setNumber(int num)
	{
		number = num;
	}

	public void setFrequency(int freq)
	{
		frequency = freq;
	}
	
	/**
	 * Gives, for example, "Num:5,Name:A,freq:0,bd:6,fil:1" for a record built with the short
	 * constructor.
	 */
	public String toString()
	{
		return "Num:" + number + ",Name:" + name + ",freq:" + frequency + ",bd:" + bandwidth + ",fil:" + filter;
	}
}
