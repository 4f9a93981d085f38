/*
 * Collects query conditions as an ordered list of ACObject maps, read back through getFilters.
 * Each public where, and or or method picks an operator code and delegates to a private or public
 * add method. That method builds a map with the key, the operator and, when present, the value,
 * adding a connector for and/or entries and a type marker for column-to-column comparisons. The
 * value-taking non-column adders pass the value through checkType first, so a rejected call throws
 * before anything is appended. Every adder returns this, so calls chain and entries keep call
 * order.
 */
package com.galbetia.common;

import com.galbetia.service.ACStore;

import java.util.ArrayList;
import java.util.List;

public class ACFilter {
	// 0: INVALID, 1: EQ, 2: NE, 3: GT, 4: GE, 5: LT, 6: LE, 7: LIKE, 8: NOT_LIKE, 9:BINARY LIKE, 10:BINARY NOT LIKE
	public static long INVALID = 0;
	/**
	 * Codes are stored under OPERATOR in each entry. The comment above covers 0 to 10, and IN,
	 * NOT_IN, IS_NULL and IS_NOT_NULL continue as 11 to 14. The fields are long while the adders
	 * take Long, so each use is autoboxed.
	 */
	public static long EQUAL = 1;
	public static long NOT_EQUAL = 2;
	public static long GREATER = 3;
	public static long GREATER_OR_EQUAL = 4;
	public static long LESS = 5;
	public static long LESS_OR_EQUAL = 6;
	public static long LIKE = 7;
	public static long NOT_LIKE = 8;
	public static long BINARY_LIKE = 9;
	public static long BINARY_NOT_LIKE = 10;
	public static long IN = 11;
	public static long NOT_IN = 12;
	/**
	 * whereIsNull, whereIsNotNull and their and/or forms go through the two-argument adders, which
	 * store no VALUE entry.
	 */
	public static long IS_NULL = 13;
	public static long IS_NOT_NULL = 14;
	
	/**
	 * Of these two, only COLUMN_VALUE is ever written, under TYPE, by the three column adders;
	 * every other entry has no TYPE key at all rather than CONST_VALUE.
	 */
	public static long CONST_VALUE = 0;
	public static long COLUMN_VALUE = 1;

	/**
	 * These are the map keys under which each entry stores its parts, so renaming one changes the
	 * key names in every entry built here.
	 */
	public static final String TYPE = "type";
	public static final String KEY = "key";
	public static final String OPERATOR = "operator";
	public static final String VALUE = "value";
	public static final String CONNECTOR = "connector";
	
	/**
	 * Holds the entries in call order. The constructor creates the list once and nothing reassigns
	 * it, so getFilters always returns this same list.
	 */
	private List<ACObject> filters;
	
	/**
	 * check the type of value to make user input supported type
	 * @param value
	 */
	private void checkType(Object value) {
		// Null is rejected first, so the getClass call in the final branch never sees null.
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}

		// Accepts boxed numbers, String, Boolean, arrays of those boxed types (Byte[] excluded),
		// and java.util.ArrayList. The array tests match the element type exactly, so Byte[], an
		// Object[] and primitive arrays such as int[] throw. A List from Arrays.asList is not a
		// java.util.ArrayList and throws as well. The elements of an accepted ArrayList are not
		// inspected.
		if (value instanceof Byte) {
			// ok
		} else if (value instanceof Short) {
			// ok
		} else if (value instanceof Integer) {
			// ok
		} else if (value instanceof Long) {
			// ok
		} else if (value instanceof Float) {
			// ok
		} else if (value instanceof Double) {
			// ok
		} else if (value instanceof String) {
			// ok
		} else if (value instanceof Boolean) {
			// ok
		} else if (value instanceof Integer[]) {
			// ok
		} else if (value instanceof Short[]) {
			// ok
		} else if (value instanceof Long[]) {
			// ok
		} else if (value instanceof Float[]) {
			// ok
		} else if (value instanceof Double[]) {
			// ok
		} else if (value instanceof String[]) {
			// ok
		} else if (value instanceof Boolean[]) {
			// ok
		} else if (value instanceof ArrayList) {
			// ok
		} else {
			// Example: passing new int[]{1, 2} ends here, and the message shows the JVM class name
			// [I.
			throw new IllegalArgumentException("unsupported type["+value.getClass().getName()+"]");
		}
	}

	public ACFilter() {
		this.filters = new ArrayList<ACObject>();
	}
		
	/**
	 * method to add new filter condition with key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addFilter(String key, Long operator, Object value) {
		// This is the path of the where methods, so its entries carry no CONNECTOR key. checkType
		// runs before the map is built, so a bad value leaves the list untouched.
		this.checkType(value);
		ACObject filter = new ACObject();
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);
		return this;
	}
	
	/**
	 * method to add new filter condition with key, used for IS_NULL/IS_NOT_NULL
	 * @param key
	 * @param operator
	 * @return
	 */
	public ACFilter addFilter(String key, Long operator) {
		// Unlike the value-taking form, this one is public. It stores only KEY and OPERATOR, so
		// any operator code can be added without a value, and neither argument is checked.
		ACObject filter = new ACObject();
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filters.add(filter);

		return this;
	}

	/**
	 * method to add new filter condition with source column key compared to
	 * dest column key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addFilterColumn(String key, Long operator, String value) {
		// VALUE holds the name of another column, marked by TYPE set to COLUMN_VALUE; checkType is
		// not called because the value is already a String.
		ACObject filter = new ACObject();
		filter.put(TYPE, COLUMN_VALUE);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);

		return this;
	}

	/**
	 * method to add new filter condition with AND with key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addAndFilter(String key, Long operator, Object value) {
		// Same as the where path, but the entry also gets CONNECTOR set to ACStore.AND. Nothing
		// here requires an entry without a connector to come first.
		this.checkType(value);
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.AND);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);
		return this;
	}
	
	/**
	 * method to add new filter condition with AND with key
	 * @param key
	 * @param operator
	 * @return
	 */
	public ACFilter addAndFilter(String key, Long operator) {
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.AND);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filters.add(filter);

		return this;
	}

	/**
	 * method to add new filter condition with AND with source column key
	 * compared to dest column key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addAndFilterColumn(String key, Long operator, String value) {
		// Combines the AND connector with the column marker, so the entry holds five keys:
		// CONNECTOR, TYPE, KEY, OPERATOR and VALUE.
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.AND);
		filter.put(TYPE, COLUMN_VALUE);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);

		return this;
	}

	/**
	 * method to add new filter condition with OR with key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addOrFilter(String key, Long operator, Object value) {
		// OR counterpart of the AND adder, with CONNECTOR set to ACStore.OR.
		this.checkType(value);
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.OR);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);
		return this;
	}
	
	/**
	 * method to add new filter condition with OR with key
	 * @param key
	 * @param operator
	 * @return
	 */
	private ACFilter addOrFilter(String key, Long operator) {
		// This adder is private, while the AND two-argument form is public, so it is reached only
		// through orIsNull and orIsNotNull.
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.OR);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filters.add(filter);

		return this;
	}
	
	/**
	 * method to add new filter condition with OR with source column key
	 * compared to dest column key
	 * @param key
	 * @param operator
	 * @param value
	 * @return
	 */
	private ACFilter addOrFilterColumn(String key, Long operator, String value) {
		ACObject filter = new ACObject();
		filter.put(CONNECTOR, ACStore.OR);
		filter.put(TYPE, COLUMN_VALUE);
		filter.put(KEY, key);
		filter.put(OPERATOR, operator);
		filter.put(VALUE, value);
		filters.add(filter);

		return this;
	}

	/**
	 * Each where/and/or group below keeps the same operator code and differs only in the adder it
	 * calls. where stores no connector, the and form stores AND, and the or form stores OR.
	 */
	public ACFilter whereNotEqualTo(String key, Object value) {
		return addFilter(key, NOT_EQUAL, value);
	}

	public ACFilter andNotEqualTo(String key, Object value) {
		return addAndFilter(key, NOT_EQUAL, value);
	}

	public ACFilter orNotEqualTo(String key, Object value) {
		return addOrFilter(key, NOT_EQUAL, value);
	}

	public ACFilter whereGreaterThan(String key, Object value) {
		return addFilter(key, GREATER, value);
	}

	public ACFilter andGreaterThan(String key, Object value) {
		return addAndFilter(key, GREATER, value);
	}

	public ACFilter orGreaterThan(String key, Object value) {
		return addOrFilter(key, GREATER, value);
	}
	
	public ACFilter whereGreaterThanOrEqualTo(String key, Object value) {
		return addFilter(key, GREATER_OR_EQUAL, value);
	}

	public ACFilter andGreaterThanOrEqualTo(String key, Object value) {
		return addAndFilter(key, GREATER_OR_EQUAL, value);
	}

	public ACFilter orGreaterThanOrEqualTo(String key, Object value) {
		return addOrFilter(key, GREATER_OR_EQUAL, value);
	}

	public ACFilter whereEqualTo(String key, Object value) {
		return addFilter(key, EQUAL, value);
	}

	public ACFilter andEqualTo(String key, Object value) {
		return addAndFilter(key, EQUAL, value);
	}

	public ACFilter orEqualTo(String key, Object value) {
		return addOrFilter(key, EQUAL, value);
	}

	/**
	 * Only EQUAL has column forms, and their value is the other column's name rather than a
	 * literal.
	 */
	public ACFilter whereEqualToColumn(String key, String value) {
		return addFilterColumn(key, EQUAL, value);
	}

	public ACFilter andEqualToColumn(String key, String value) {
		return addAndFilterColumn(key, EQUAL, value);
	}

	public ACFilter orEqualToColumn(String key, String value) {
		return addOrFilterColumn(key, EQUAL, value);
	}

	public ACFilter whereLessThan(String key, Object value) {
		return addFilter(key, LESS, value);
	}

	public ACFilter andLessThan(String key, Object value) {
		return addAndFilter(key, LESS, value);
	}

	public ACFilter orLessThan(String key, Object value) {
		return addOrFilter(key, LESS, value);
	}
	
	public ACFilter whereLessThanOrEqualTo(String key, Object value) {
		return addFilter(key, LESS_OR_EQUAL, value);
	}

	public ACFilter andLessThanOrEqualTo(String key, Object value) {
		return addAndFilter(key, LESS_OR_EQUAL, value);
	}

	public ACFilter orLessThanOrEqualTo(String key, Object value) {
		return addOrFilter(key, LESS_OR_EQUAL, value);
	}
	
	/**
	 * The value is stored as given, and checkType accepts non-String values here too.
	 */
	public ACFilter whereLike(String key, Object value) {
		return addFilter(key, LIKE, value);
	}

	public ACFilter andLike(String key, Object value) {
		return addAndFilter(key, LIKE, value);
	}

	public ACFilter orLike(String key, Object value) {
		return addOrFilter(key, LIKE, value);
	}
	
	public ACFilter whereNotLike(String key, Object value) {
		return addFilter(key, NOT_LIKE, value);
	}

	public ACFilter andNotLike(String key, Object value) {
		return addAndFilter(key, NOT_LIKE, value);
	}

	public ACFilter orNotLike(String key, Object value) {
		return addOrFilter(key, NOT_LIKE, value);
	}
	
	public ACFilter whereBinaryLike(String key, Object value) {
		return addFilter(key, BINARY_LIKE, value);
	}

	public ACFilter andBinaryLike(String key, Object value) {
		return addAndFilter(key, BINARY_LIKE, value);
	}

	public ACFilter orBinaryLike(String key, Object value) {
		return addOrFilter(key, BINARY_LIKE, value);
	}
	
	public ACFilter whereBinaryNotLike(String key, Object value) {
		return addFilter(key, BINARY_NOT_LIKE, value);
	}

	public ACFilter andBinaryNotLike(String key, Object value) {
		return addAndFilter(key, BINARY_NOT_LIKE, value);
	}

	public ACFilter orBinaryNotLike(String key, Object value) {
		return addOrFilter(key, BINARY_NOT_LIKE, value);
	}
	
	/**
	 * checkType accepts Integer[], String[] or an ArrayList here, and also a single scalar. An
	 * int[] or a LinkedList throws IllegalArgumentException.
	 */
	public ACFilter whereIn(String key, Object value) {
		return addFilter(key, IN, value);
	}

	public ACFilter andIn(String key, Object value) {
		return addAndFilter(key, IN, value);
	}

	public ACFilter orIn(String key, Object value) {
		return addOrFilter(key, IN, value);
	}
	
	public ACFilter whereNotIn(String key, Object value) {
		return addFilter(key, NOT_IN, value);
	}

	public ACFilter andNotIn(String key, Object value) {
		return addAndFilter(key, NOT_IN, value);
	}

	public ACFilter orNotIn(String key, Object value) {
		return addOrFilter(key, NOT_IN, value);
	}
	
	public ACFilter whereIsNull(String key) {
		return addFilter(key, IS_NULL);
	}

	public ACFilter andIsNull(String key) {
		return addAndFilter(key, IS_NULL);
	}

	public ACFilter orIsNull(String key) {
		return addOrFilter(key, IS_NULL);
	}
	
	public ACFilter whereIsNotNull(String key) {
		return addFilter(key, IS_NOT_NULL);
	}

	public ACFilter andIsNotNull(String key) {
		return addAndFilter(key, IS_NOT_NULL);
	}

	public ACFilter orIsNotNull(String key) {
		return addOrFilter(key, IS_NOT_NULL);
	}
	
	/**
	 * Returns the internal list itself, not a copy. Changes made through it alter this filter, and
	 * later add calls show up in a list fetched earlier.
	 */
	public List<ACObject> getFilters() {
		return filters;
	}

}
