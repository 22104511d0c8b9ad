/*
 * Stores MbElement trees through CacheUtil and reads them back into fresh roots. The tests check
 * child order, replacement of an existing key, the layout of a whole-map listing, the removal of a
 * map together with its key index, and GlobalCache's plain string entries. pairs and children
 * convert between alternating name/value strings and an element's children. Each test uses its own
 * map name, so entries from one test do not show up in another.
 */
package utils.soa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.broker.plugin.MbElement;

public class CacheTest {

	/**
	 * Expects an even count, read in pairs: name, value, name, value.
	 */
	private static MbElement pairs(String... namesAndValues) throws Exception {
		MbElement root = new MbElement();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			root.createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName(namesAndValues[i]);
			root.getLastChild().setValue(namesAndValues[i + 1]);
		}
		return root;
	}

	/** The children of element as "name=value" strings, in order. */
	private static List<String> children(MbElement element) throws Exception {
		List<String> list = new ArrayList<String>();
		for (MbElement child = element.getFirstChild(); child != null; child = child.getNextSibling())
			list.add(child.getName() + "=" + child.getValueAsString());
		return list;
	}

	@Test
	public void pairsComeBackIntoTheMessageTree() throws Exception {
		assertTrue(CacheUtil.setValue("Customers", "42", pairs("Name", "Ann", "City", "Oslo")));
		MbElement[] out = { new MbElement() };
		// Results are read from out[0] after the call, and its children must match the stored
		// pairs in order.
		CacheUtil.getValue("Customers", "42", out);
		assertEquals(Arrays.asList("Name=Ann", "City=Oslo"), children(out[0]));
		MbElement[] again = { new MbElement() };
		GlobalCache.getValue("Customers", "42", again);
		assertEquals(children(out[0]), children(again[0]));
		MbElement[] none = { new MbElement() };
		// An absent key leaves the given root without children.
		CacheUtil.getValue("Customers", "absent", none);
		assertNull(none[0].getFirstChild());
	}

	@Test
	public void listsAWholeMap() throws Exception {
		CacheUtil.setValue("Rates", "EUR", pairs("Rate", "1.1"));
		CacheUtil.setValue("Rates", "USD", pairs("Rate", "1.0"));
		// Setting EUR again replaces its tree, so the map still has two entries and EUR now holds
		// Rate=1.2.
		CacheUtil.setValue("Rates", "EUR", pairs("Rate", "1.2"));
		MbElement[] out = { new MbElement() };
		CacheUtil.getAllValue("Rates", out);
		// The listing starts with NumberOfEntry and MapName, then a Key node and a Value node per
		// entry. A Value node has no value of its own; it holds the stored pairs as its children.
		assertEquals(Arrays.asList("NumberOfEntry=2", "MapName=Rates", "Key=EUR", "Value=null", "Key=USD", "Value=null"),
				children(out[0]));
		// The fourth child, after NumberOfEntry, MapName and Key=EUR, is EUR's Value node.
		MbElement eurValue = out[0].getFirstChild().getNextSibling().getNextSibling().getNextSibling();
		assertEquals(Arrays.asList("Rate=1.2"), children(eurValue));
	}

	@Test
	public void removeAllValueEmptiesTheMapAndDropsItsIndex() throws Exception {
		CacheUtil.setValue("Orders", "1", pairs("Item", "pen"));
		assertTrue(CacheUtil.removeAllValue("Orders"));
		// Removing the map drops its key index as well, so getListKey gives null rather than an
		// empty list.
		assertNull(CacheUtil.getListKey("Orders", null));
		MbElement[] out = { new MbElement() };
		CacheUtil.getValue("Orders", "1", out);
		assertNull(out[0].getFirstChild());
	}

	@Test
	public void keepsAnIndexOfKeys() {
		CacheUtil.addUpdateKey("Index", "a");
		CacheUtil.addUpdateKey("Index", "b");
		// A repeated key is not listed twice, and the order of first insertion is kept.
		CacheUtil.addUpdateKey("Index", "a");
		assertEquals(Arrays.asList("a", "b"), CacheUtil.getListKey("Index", null));
		assertTrue(CacheUtil.removeKey("Index", "a"));
		assertEquals(Arrays.asList("b"), CacheUtil.getListKey("Index", null));
		// removeKey reports false for a map that has no index.
		assertFalse(CacheUtil.removeKey("NoIndex", "a"));
	}

	@Test
	public void cachesSingleStrings() {
		assertTrue(GlobalCache.setValue_old("Strings", "greeting", "hello"));
		// Setting an existing key also returns true, and the later value wins.
		assertTrue(GlobalCache.setValue_old("Strings", "greeting", "hi"));
		assertEquals("hi", GlobalCache.getValue_old("Strings", "greeting"));
		assertNull(GlobalCache.getValue_old("Strings", "absent"));
	}
}
