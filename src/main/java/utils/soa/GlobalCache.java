/*
 * Reads and writes entries in broker global maps, using the default map when the map name is null.
 * The two _old methods store one String per key, choosing update for an existing key and put
 * otherwise, and print each read to standard output. getValue reads the Vector of name/value pairs
 * written by CacheUtil.setValue into children of mbElement[0].
 */
package utils.soa;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbGlobalMap;

import java.util.Vector;

public class GlobalCache {
	
	public static String getValue_old (String strMapName, String strKey)
	{
		String strValue = "";
		MbGlobalMap globalMap = null;
		try
		{
			globalMap = (strMapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap(strMapName));
			// An entry holding a Vector from CacheUtil fails this cast with a ClassCastException,
			// which the MbException catch does not handle.
			strValue = (String) globalMap.get(strKey);
			System.out.println("Global Cached" + "\n" + "MapName = " + strMapName + " Key = " + strKey + " Value = " + strValue);
		}
		catch(MbException mbe)
		{
			System.out.println(mbe.getMessage());
			mbe.printStackTrace();
		}
		return strValue;
	}

	public static Boolean setValue_old (String mapName, String key, String value)
	{
		MbGlobalMap globalMap = null;
		try
		{
			globalMap = (mapName == null ? MbGlobalMap.getGlobalMap() : MbGlobalMap.getGlobalMap(mapName));
			
			if (globalMap.containsKey(key))
				globalMap.update(key, value);
	        else 
	        	globalMap.put(key, value);
		} 
		catch (MbException mbe) 
		{
			System.out.println(mbe.getMessage());
			mbe.printStackTrace();
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Produces the same output as CacheUtil.getValue for lists stored by CacheUtil.setValue, but
	 * also prints the message of any MbException.
	 */
	public static void getValue (String strMapName, String strKey, MbElement [] mbElement)
	{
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
					mbElement[0].createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName(vectorValue.get(i) [0]);
					mbElement[0].getLastChild().setValue(vectorValue.get(i) [1]);
				}
			}
			else
			{
				mbElement = null;
			}
		}
		catch(MbException mbe)
		{
			System.out.println(mbe.getMessage());
			mbe.printStackTrace();
		}
	}
}
