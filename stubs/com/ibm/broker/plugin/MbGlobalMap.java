package com.ibm.broker.plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the integration server's MbGlobalMap, which no registry serves: named maps held in
 * this JVM in place of the server's global cache. put refuses a key that is already there and
 * update one that is not, and get hands back a copy of the stored value, as the server's map does.
 */
public class MbGlobalMap {

	private static final Map<String, MbGlobalMap> MAPS = new HashMap<String, MbGlobalMap>();
	private static final MbGlobalMap DEFAULT_MAP = new MbGlobalMap();

	private final Map<Object, Object> entries = new HashMap<Object, Object>();

	public static MbGlobalMap getGlobalMap() throws MbException {
		return DEFAULT_MAP;
	}

	public static synchronized MbGlobalMap getGlobalMap(String mapName) throws MbException {
		MbGlobalMap map = MAPS.get(mapName);
		if (map == null) {
			map = new MbGlobalMap();
			MAPS.put(mapName, map);
		}
		return map;
	}

	public synchronized Object get(Object key) throws MbException {
		Object value = entries.get(key);
		if (value == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new MbException(e.toString());
		}
	}

	public synchronized boolean containsKey(Object key) throws MbException {
		return entries.containsKey(key);
	}

	public synchronized void put(Object key, Object value) throws MbException {
		if (entries.containsKey(key))
			throw new MbException("Key already in the map: " + key);
		entries.put(key, value);
	}

	public synchronized void update(Object key, Object value) throws MbException {
		if (!entries.containsKey(key))
			throw new MbException("Key not in the map: " + key);
		entries.put(key, value);
	}

	public synchronized Object remove(Object key) throws MbException {
		return entries.remove(key);
	}
}
