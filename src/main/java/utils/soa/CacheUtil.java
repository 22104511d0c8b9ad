/*
 * Caches lists of name/value pairs in broker global maps, using the default map when the map name
 * is null. A separate global map named "KEY" holds, under each map name, an index of that map's
 * keys, which getAllValue and removeAllValue walk. setValue adds the key to the index through
 * addUpdateKey before writing the data. Readers write the pairs as NAME_VALUE children of
 * mbElement[0]. MbException failures are printed and reported as false or null, not thrown.
 */
package utils.soa;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbGlobalMap;

import java.util.Vector;

public class CacheUtil {

	/**
	 * @param strMapName	Map to retrieve value
	 * @param strKey 	key of data
	 * @param mbElement - 1 element array
	 */
	public static void getValue (String strMapName, String strKey, MbElement [] mbElement)
	{
		// Appends one name/value child to mbElement[0] per stored pair, in stored order. A missing
		// key adds nothing, and a map error is only printed.
		MbGlobalMap globalMap = null;
		try
		{
			globalMap = (strMapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap(strMapName));
			
			Vector <String [] >vectorValue = (Vector <String []> ) globalMap.get(strKey);
			if (vectorValue != null)
			{
				int size = vectorValue.size();
				for (int i=0; i<size; i++)
				{
					String name = vectorValue.get(i) [0];
					String value = vectorValue.get(i) [1];
					mbElement[0].createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName(name);
					mbElement[0].getLastChild().setValue(value);
				}
			}
			else
			{
				mbElement = null;
			}
		}
		catch(MbException mbe)
		{
			mbElement = null;
			mbe.printStackTrace();
		}
	}
	
	/**
	 * Writes a header, then a Key and Value element for each indexed key, with the Value filled by
	 * getValue. Example: index ["a","b"] gives NumberOfEntry=2, MapName, Key=a, Value{pairs},
	 * Key=b, Value{pairs}. With no index, NumberOfEntry is 0.
	 */
	public static void getAllValue (String strMapName, MbElement [] mbElement)
	{
		MbGlobalMap globalMapKey = null;
		try
		{
			globalMapKey = (strMapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap("KEY"));
			Vector <String> vectorValue = (Vector <String> ) globalMapKey.get(strMapName);
			// Both header fields are inserted as first child, so NumberOfEntry ends up before
			// MapName, and its value is set through getFirstChild.
			mbElement[0].createElementAsFirstChild(MbElement.TYPE_NAME_VALUE).setName("MapName");
			mbElement[0].getFirstChild().setValue(strMapName);
			
			mbElement[0].createElementAsFirstChild(MbElement.TYPE_NAME_VALUE).setName("NumberOfEntry");
			if (vectorValue != null)
			{
				mbElement[0].getFirstChild().setValue(vectorValue.size());
				for (String key: vectorValue)
				{
					mbElement[0].createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName("Key");
					mbElement[0].getLastChild().setValue(key);
					mbElement[0].createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName("Value");
					
					// getValue takes a one-element array, so the new Value element is wrapped in
					// one to receive the pairs stored under this key.
					MbElement [] mbElementTmp = new MbElement[1];
					mbElementTmp[0] = mbElement[0].getLastChild(); 
					
					getValue (strMapName, key, mbElementTmp);
				}
			}
			else
				mbElement[0].getFirstChild().setValue(0);
		}
		catch (MbException mbe)
		{
			mbElement = null;
			mbe.printStackTrace();
		}
	}
	
	/**
	 * Stores the direct children of value as [name, value-as-string] pairs under key, replacing
	 * any earlier list; grandchildren are not walked. The key is indexed first, and a false result
	 * from that step stops the write.
	 */
	public static Boolean setValue (String mapName, String key, MbElement value)
	{
		MbGlobalMap globalMap = null;
		Vector<String[]> list = new Vector<String[]>();
		try
		{
			
			for (MbElement item = value.getFirstChild(); item!=null; item = item.getNextSibling())
			{
				String [] arrayTmp = new String[2];
				arrayTmp[0]= item.getName();
				arrayTmp[1]= item.getValueAsString();
				list.add(arrayTmp);
			}
			
			globalMap = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap(mapName));
			if (!addUpdateKey (mapName, key))
				return false;
			if (globalMap.containsKey(key))
				globalMap.update(key, list);
	        else 
	        	globalMap.put(key, list);
		} 
		catch (MbException mbe) 
		{
			mbe.printStackTrace();
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Removes from mapName every key listed in its index, then drops the index entry itself. A map
	 * with no index gives true without removing anything.
	 */
	public static Boolean removeAllValue (String mapName)
	{
		MbGlobalMap globalMapKey = null;
		MbGlobalMap globalMapCache = null;
		try
		{
			globalMapKey = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap("KEY"));
			globalMapCache = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap(mapName));
			Vector <String> vectorKey = (Vector <String>) globalMapKey.get(mapName);
			if (vectorKey == null)
				return true;
			for (String elementKey : vectorKey)
			{
				globalMapCache.remove(elementKey);
			}
			removeKey (mapName, "ALLKEY");
		}
		catch (MbException mbe)
		{
			mbe.printStackTrace();
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Adds valueKey to the index of mapName once; a key already listed leaves the list unchanged
	 * and still gives true.
	 */
	public static Boolean addUpdateKey (String mapName, String valueKey)
	{
		MbGlobalMap globalMap = null;
		try
		{
			globalMap = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap("KEY"));
			Vector <String> vectorKey = (Vector <String>) globalMap.get(mapName);
			if (vectorKey == null)
			{
				vectorKey = new Vector<String>();
			}
			if (!vectorKey.contains(valueKey))
				vectorKey.add(valueKey);
			if (globalMap.containsKey(mapName))
				globalMap.update(mapName, vectorKey);
	        else
	        	globalMap.put(mapName, vectorKey);
		}
		catch (MbException mbe)
		{
			mbe.printStackTrace();
			return Boolean.FALSE;
		}
		return true;
	}
	
	/**
	 * Returns the index list of mapName, or null when there is none or the map cannot be read.
	 */
	public static Vector<String> getListKey (String mapName, String valueKey)
	{
		MbGlobalMap globalMap = null;
		try
		{
			globalMap = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap("KEY"));
			return (Vector <String>) globalMap.get(mapName);
		}
		catch (MbException mbe)
		{
			mbe.printStackTrace();
			return null;
		}
	}
	
/**
 * "ALLKEY" drops the whole index entry for mapName. Otherwise the key is removed from the map's
 * index, and the result tells whether it was there; a map without an index gives false.
 */
public static Boolean removeKey (String mapName, String valueKey)
{
	MbGlobalMap globalMap = null;
	try
	{
		globalMap = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap("KEY"));
		if (globalMap == null)
			return false;
		// Because of this check, a data key literally named "ALLKEY" cannot be removed from an
		// index on its own.
		if (valueKey.equals("ALLKEY"))
		{
			globalMap.remove(mapName);
			return true;
		}
		Vector <String> vectorKey = (Vector <String>) globalMap.get(mapName);
		Boolean result = vectorKey != null && vectorKey.remove(valueKey);
		if (result)
			globalMap.update(mapName, vectorKey);
		return result;
	}
	catch (MbException mbe)
	{
		mbe.printStackTrace();
		return Boolean.FALSE;
	}
}
	
}
