/*
 * Pairs a country name with a mapping index; the one-argument constructor sets the index to -1.
 * Only the name has accessors, and toString prints both fields.
 */
package app.scan.data;

public class CountryMapping
{
	public String countryName;
	public int mappingIndex;
	private int lastIndex = -1;
	
	public CountryMapping(String name, int index)
	{
		countryName = name;
		mappingIndex = index;
	}
	
	public CountryMapping(String name)
	{
		countryName = name;
		mappingIndex = -1;
	}

	public String getCountryName()
	{
		return countryName;
	}

	public void setCountryName(String countryName)
	{
		this.countryName = countryName;
	}
	
	public String toString()
	{
		return "countryName  " + countryName + ",mappingIndex  " + mappingIndex;
	}
	
}
