/*
 * Key-value cache contract whose method names and argument shapes follow Redis commands, grouped
 * into key, string, hash, list and set operations. Plain values travel as String, results with
 * several members as String arrays, and multi-key or multi-field maps as ACObject. Every method
 * declares Exception, so callers must handle failures on each call.
 */
package com.galbetia.service;

import com.galbetia.common.ACObject;

public interface ACCache {
	// below are key
	public long del(String... key) throws Exception;

	public boolean exists(String key) throws Exception;

	/**
	 * expire takes a relative lifetime in seconds, while expireAt below takes an absolute
	 * timestamp instead.
	 */
	public long expire(String key, long ttlSec) throws Exception;

	public long expireAt(String key, long timestamp) throws Exception;

	public long persist(String key) throws Exception;

	public long ttl(String key) throws Exception;

	public String type(String key) throws Exception;

	// below are string
	public long append(String key, String value) throws Exception;

	public long bitCount(String key, long start, long end) throws Exception;

	public long decr(String key) throws Exception;

	public long decrBy(String key, long value) throws Exception;

	public String get(String key) throws Exception;

	public long getBit(String key, long offset) throws Exception;

	public String getRange(String key, long start, long end) throws Exception;

	public String getSet(String key, String value) throws Exception;

	public long incr(String key) throws Exception;

	public long incrBy(String key, long value) throws Exception;

	/**
	 * The float increment returns a double, unlike the long counters of incr and incrBy.
	 */
	public double incrByFloat(String key, double value) throws Exception;

	/**
	 * Keys go in as varargs, and the values come back together in one ACObject rather than an
	 * array.
	 */
	public ACObject mGet(String... keys) throws Exception;

	/**
	 * Takes the same ACObject key-to-value shape that mGet returns, so a map read with mGet can be
	 * written back with mSet.
	 */
	public void mSet(ACObject keyValues) throws Exception;

	public void set(String key, String value) throws Exception;

	public long setBit(String key, long offset, long value) throws Exception;

	/**
	 * Sets the value and its lifetime in seconds in one call, instead of set followed by expire.
	 */
	public void setEx(String key, String value, long ttlSec) throws Exception;

	/**
	 * Reports its outcome as a long, not a boolean like exists.
	 */
	public long setNx(String key, String value) throws Exception;

	public long strlen(String key) throws Exception;

	// below are hash
	public long hDel(String key, String... field) throws Exception;

	public boolean hExists(String key, String field) throws Exception;

	public String hGet(String key, String field) throws Exception;

	/**
	 * The whole hash comes back as an ACObject of field to value; hKeys and hVals return only one
	 * side each, as arrays.
	 */
	public ACObject hGetAll(String key) throws Exception;

	public long hIncrBy(String key, String field, long value) throws Exception;

	public double hIncrByFloat(String key, String field, double value) throws Exception;

	public String[] hKeys(String key) throws Exception;

	public long hLen(String key) throws Exception;

	public ACObject hMGet(String key, String... field) throws Exception;

	/**
	 * Field-value pairs arrive as an ACObject, the shape hGetAll and hMGet return.
	 */
	public void hMSet(String key, ACObject fieldValues) throws Exception;

	public long hSet(String key, String field, String value) throws Exception;

	public long hSetNx(String key, String field, String value) throws Exception;

	public String[] hVals(String key) throws Exception;

	public long hStrlen(String key, String field) throws Exception;

	// below are list
	public String lIndex(String key, long index) throws Exception;

	/**
	 * pivot is an existing list element; the value goes before it here and after it in
	 * lInsertAfter.
	 */
	public long lInsertBefore(String key, String pivot, String value) throws Exception;

	public long lInsertAfter(String key, String pivot, String value) throws Exception;

	public long lLen(String key) throws Exception;

	public String lPop(String key) throws Exception;

	public long lPush(String key, String... value) throws Exception;

	public long lPushX(String key, String value) throws Exception;

	public String[] lRange(String key, long start, long stop) throws Exception;

	public long lRem(String key, long count, String value) throws Exception;

	public void lSet(String key, long index, String value) throws Exception;

	public void lTrim(String key, long start, long stop) throws Exception;

	public String rPop(String key) throws Exception;

	/**
	 * Two keys: the value is popped from sourceKey and pushed onto destKey.
	 */
	public String rPopLPush(String sourceKey, String destKey) throws Exception;

	public long rPush(String key, String... value) throws Exception;

	public long rPushX(String key, String value) throws Exception;

	// below are set
	public long sAdd(String key, String... member) throws Exception;

	public long sCard(String key) throws Exception;

	public String[] sDiff(String... key) throws Exception;

	/**
	 * In the Store forms the first argument is the destination key and srcs are the sets to
	 * combine, while sDiff, sInter and sUnion take only source keys and return the members.
	 */
	public long sDiffStore(String key, String... srcs) throws Exception;

	public String[] sInter(String... key) throws Exception;

	public long sInterStore(String key, String... srcs) throws Exception;

	public boolean sIsMember(String key, String member) throws Exception;

	public String[] sMembers(String key) throws Exception;

	public long sMove(String sourceKey, String destKey, String member) throws Exception;

	public String sPop(String key) throws Exception;

	/**
	 * count says how many members to draw, and they come back as an array.
	 */
	public String[] sRandMember(String key, long count) throws Exception;

	public long sRem(String key, String... member) throws Exception;

	public String[] sUnion(String... key) throws Exception;

	public long sUnionStore(String key, String... srcs) throws Exception;

}
