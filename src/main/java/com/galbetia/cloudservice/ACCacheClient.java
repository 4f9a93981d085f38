/*
 * Turns every cache operation of the ACCache interface (strings, keys and expiry, hashes, lists
 * and sets) into one named ACMsg request and sends it through an ACClient to the cache service
 * whose name and version come from the ACConfig. Each method follows the same path: build a fresh
 * message, attach the shared context, set the operation name, add its parameters, send through
 * sendReq, and then either turn an error reply into an ACServiceException or read one typed field
 * from the reply. The only shared state is the three references passed to the constructor, which
 * no method reassigns. Methods that take lists of keys, fields, members or values check them
 * locally before anything is sent. Empty strings are rejected, and an empty list either returns an
 * empty result or, for the push methods, is rejected.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACCache;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state: each operation builds its own request and reads its own reply, so
 * methods can be called in any order. Whether a call succeeded is decided only by the reply's
 * isErr flag, never by local state.
 */
public class ACCacheClient implements ACCache {

	/**
	 * Warnings are logged just before throwing, both for local argument checks and for error
	 * replies, with the operation name and resp.getErr() in the text.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ACCacheClient.class);

	/**
	 * Read on every send for the cache service name and version, and again on the error path so
	 * that each thrown ACServiceException is tagged with that service name.
	 */
	private ACConfig config;
	/**
	 * The single transport used by sendReq; no method calls it directly.
	 */
	private ACClient client;
	/**
	 * Attached to every request before it is sent, so all operations share this one context.
	 */
	private ACContext context;

	/**
	 * Stores the three references as given with no checks. A missing config or client is therefore
	 * not noticed until the first operation reaches sendReq.
	 */
	public ACCacheClient(ACConfig config, ACClient client, ACContext context) {
		this.config = config;
		this.client = client;
		this.context = context;
	}

	/**
	 * Deletes several keys in one request and returns the "count" field of the reply. For example,
	 * del() returns 0 without contacting the service, del("a", "") throws IllegalArgumentException
	 * before sending, and del("a", "b") sends the list [a, b] under "keys".
	 */
	@Override
	public long del(String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("del");
		// The empty check comes after the message is named but before any key is added, so an
		// empty call builds a request that is simply dropped and never sent.
		if (keys.length <= 0) {
			return 0;
		}
		// Keys are appended to the "keys" list in argument order. Validation happens inside the
		// same loop, so a bad key met midway leaves a half-filled request that is discarded
		// unsent. A null element fails at key.length().
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		// Only reached when every key passed the length check, so the service never receives an
		// empty key from this method.
		ACMsg resp = sendReq(req);
		// This is the error path every operation repeats. The error code, message and description
		// are copied into an ACServiceException, the exception is tagged with the cache service
		// name, and it is thrown before any field of the reply is read.
		if (resp.isErr()) {
			logger.warn("del execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		// The number reported back by the service, not the number of keys sent. Deleting two keys
		// of which only one exists would return whatever the service puts in "count".
		return resp.getLong("count");
	}

	/**
	 * Sends the single key without the local length check that the multi-key methods apply. The
	 * result is read from the "exist" field, spelled in the singular.
	 */
	@Override
	public boolean exists(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("exists");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("exists execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getBoolean("exist");
	}
	
	/**
	 * The seconds value is passed through with no range check. The service's "reply" field is
	 * returned as a long.
	 */
	@Override
    public long expire(String key, long seconds) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("expire");
		req.put("key", key);
		req.put("seconds", seconds);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("expire execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
    }
	
	/**
	 * Sends the timestamp exactly as given, with no conversion or validation here, and returns the
	 * long "reply" field.
	 */
	@Override
	public long expireAt(String key, long timestamp) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("expireAt");
		req.put("key", key);
		req.put("timestamp", timestamp);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("expireAt execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
	}

	/**
	 * Only the key is sent. The outcome is the long "reply" field, read in the same way as expire
	 * and expireAt.
	 */
	@Override
	public long persist(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("persist");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("persist execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
	}

	/**
	 * Unlike expire and persist, the result here comes from a field named "seconds", not "reply".
	 */
	@Override
    public long ttl(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("ttl");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("ttl execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("seconds");
    }

	/**
	 * The type comes back as a string through getString.
	 */
	@Override
    public String type(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("type");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("type execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getString("type");
    }

	/**
	 * Sends the key and the text to append, and returns the "length" field of the reply.
	 */
	@Override
    public long append(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("append");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("append execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Both start and end are always sent, since this signature gives no way to leave them out. The
	 * reply's "count" field is returned.
	 */
	@Override
    public long bitCount(String key, long start, long end) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("bitCount");
		req.put("key", key);
		req.put("start", start);
		req.put("end", end);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("bitCount execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * Takes no amount, only the key. The resulting number is read from "value".
	 */
	@Override
    public long decr(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("decr");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("decr execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * The parameter is named increment, but it is sent under the "decrement" field exactly as
	 * given. For example, decrBy("k", 3) sends decrement=3, and the new number is read from
	 * "value".
	 */
	@Override
    public long decrBy(String key, long increment) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("decrBy");
		req.put("key", key);
		req.put("decrement", increment);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("decrBy execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * The value is read with getNullString, the same accessor used by getSet, hGet, lIndex, lPop,
	 * rPop, rPopLPush and sPop.
	 */
	@Override
    public String get(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("get");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("get execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Sends the bit offset as a long and returns the "value" field of the reply as a long.
	 */
	@Override
    public long getBit(String key, long offset) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("getBit");
		req.put("key", key);
		req.put("offset", offset);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getBit execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * Unlike get, the reply's "value" is read with getString rather than getNullString.
	 */
	@Override
    public String getRange(String key, long start, long end) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("getRange");
		req.put("key", key);
		req.put("start", start);
		req.put("end", end);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getRange execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getString("value");
    }

	/**
	 * Sends the new value and returns the "value" field of the reply, read through getNullString
	 * as get does.
	 */
	@Override
    public String getSet(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("getSet");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getSet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Only the key is sent. The number after the change is read from "value".
	 */
	@Override
    public long incr(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("incr");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("incr execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * The amount goes under "increment", whereas decrBy uses "decrement". The result is read from
	 * "value".
	 */
	@Override
    public long incrBy(String key, long increment) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("incrBy");
		req.put("key", key);
		req.put("increment", increment);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("incrBy execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * The double amount is sent under "increment", and the result is read back with getDouble, not
	 * getLong.
	 */
	@Override
    public double incrByFloat(String key, double increment) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("incrByFloat");
		req.put("key", key);
		req.put("increment", increment);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("incrByFloat execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getDouble("value");
    }

	/**
	 * Fetches several keys in one request and returns the "kvs" object from the reply. An empty
	 * call returns a new empty ACObject without sending, and keys are checked as in del.
	 */
	@Override
    public ACObject mGet(String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("mGet");
		if (keys.length <= 0) {
			return new ACObject();
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("mGet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.get("kvs");
    }

	/**
	 * Writes every pair of kvs in one request. Success is judged only by the absence of an error
	 * reply, and nothing is returned.
	 */
	@Override
    public void mSet(ACObject kvs) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("mSet");
		// The map is attached before the size check. An empty kvs still builds a full request,
		// which is then dropped without being sent.
		req.put("kvs", kvs);
		if (kvs.size() <= 0) {
			return;
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("mSet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * Returns nothing. A reply without an error is taken as success, and no field of it is read.
	 */
	@Override
    public void set(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("set");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("set execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * The bit to write is sent as a long under "value", and the reply's "value" field is returned.
	 * So one field name is used both ways.
	 */
	@Override
    public long setBit(String key, long offset, long value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("setBit");
		req.put("key", key);
		req.put("offset", offset);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("setBit execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * Key, value and seconds travel together in one "setEx" request. No reply field is read, so
	 * success is only the absence of an error.
	 */
	@Override
    public void setEx(String key, String value, long seconds) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("setEx");
		req.put("key", key);
		req.put("value", value);
		req.put("seconds", seconds);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("setEx execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * Returns the long "reply" field. The method itself does not interpret its meaning.
	 */
	@Override
    public long setNx(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("setNx");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("setNx execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
    }

	/**
	 * Sends only the key and returns the "length" field.
	 */
	@Override
    public long strlen(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("strlen");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("strlen execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * The key is attached before the empty check, but with no fields the method returns 0 and
	 * nothing is sent. Each field must be non-empty and goes into the "fields" list in argument
	 * order.
	 */
	@Override
    public long hDel(String key, String... fields) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hDel");
		req.put("key", key);
		if (fields.length <= 0) {
			return 0;
		}
		for (String field : fields) {
			if (field.length() <= 0) {
				logger.warn("length of param field must > 0");
				throw new IllegalArgumentException("length of param field must > 0");
			}
			req.add("fields", field);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hDel execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
	}

	/**
	 * Sends one key and one field with no local checks. The answer is the boolean "exist" field,
	 * as in exists.
	 */
	@Override
    public boolean hExists(String key, String field) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hExists");
		req.put("key", key);
		req.put("field", field);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hExists execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getBoolean("exist");
    }

	/**
	 * Looks up one field and reads the answer with getNullString, like get.
	 */
	@Override
    public String hGet(String key, String field) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hGet");
		req.put("key", key);
		req.put("field", field);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hGet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Has no empty shortcut, because it always sends the single key. The whole hash comes back as
	 * the "kvs" ACObject.
	 */
	@Override
    public ACObject hGetAll(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hGetAll");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hGetAll execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.get("kvs");
    }

	/**
	 * The field and the long amount are sent under "field" and "increment". The new number comes
	 * from "value".
	 */
	@Override
    public long hIncrBy(String key, String field, long increment) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hIncrBy");
		req.put("key", key);
		req.put("field", field);
		req.put("increment", increment);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hIncrBy execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("value");
    }

	/**
	 * The floating-point version of hIncrBy. The double is sent under "increment" and the result
	 * is read back with getDouble.
	 */
	@Override
    public double hIncrByFloat(String key, String field, double increment) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hIncrByFloat");
		req.put("key", key);
		req.put("field", field);
		req.put("increment", increment);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hIncrByFloat execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getDouble("value");
    }

	/**
	 * The reply's "fields" list is copied into an array in list order. For example, three names in
	 * the list give a String[3].
	 */
	@Override
    public String[] hKeys(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hKeys");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hKeys execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		// The generic get is assigned straight to List<String>, so element types are not checked
		// at this point.
		List<String> list = resp.get("fields");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Sends the key and returns the "length" field.
	 */
	@Override
    public long hLen(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hLen");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hLen execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Mirrors mGet but within one hash. The key is attached first, an empty field list returns a
	 * new empty ACObject without sending, and the matched pairs come back under "kvs".
	 */
	@Override
    public ACObject hMGet(String key, String... fields) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hMGet");
		req.put("key", key);
		if (fields.length <= 0) {
			return new ACObject();
		}
		for (String field : fields) {
			if (field.length() <= 0) {
				logger.warn("length of param field must > 0");
				throw new IllegalArgumentException("length of param field must > 0");
			}
			req.add("fields", field);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hMGet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.get("kvs");
    }

	/**
	 * Unlike mSet, the size check runs before kvs is attached, so an empty map returns before the
	 * request gets its pairs. Nothing is sent in that case either.
	 */
	@Override
    public void hMSet(String key, ACObject kvs) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hMSet");
		req.put("key", key);
		if (kvs.size() <= 0) {
			return;
		}
		req.put("kvs", kvs);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hMSet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * Sends key, field and value and returns the long "reply" field without interpreting it.
	 */
	@Override
    public long hSet(String key, String field, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hSet");
		req.put("key", key);
		req.put("field", field);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hSet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
    }

	/**
	 * Has the same request shape as hSet with a different operation name. The long "reply" field
	 * is returned.
	 */
	@Override
    public long hSetNx(String key, String field, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hSetNx");
		req.put("key", key);
		req.put("field", field);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hSetNx execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
    }

	/**
	 * Reads the "values" list from the reply and copies it into an array of the same size and
	 * order.
	 */
	@Override
    public String[] hVals(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hVals");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hVals execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("values");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Sends key and field and returns the "length" field.
	 */
	@Override
    public long hStrlen(String key, String field) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("hStrlen");
		req.put("key", key);
		req.put("field", field);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("hStrlen execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * The index is sent as given, with no range check. The element is read with getNullString.
	 */
	@Override
    public String lIndex(String key, long index) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lIndex");
		req.put("key", key);
		req.put("index", index);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lIndex execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Shares the operation name "lInsert" with lInsertAfter. The two differ only in the "position"
	 * string, here "before". The list length after the insert is read from "length".
	 */
	@Override
    public long lInsertBefore(String key, String pivot, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lInsert");
		req.put("key", key);
		req.put("position", "before");
		req.put("pivot", pivot);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lInsertBefore execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Sends the same "lInsert" request as lInsertBefore, except that "position" is "after".
	 */
	@Override
    public long lInsertAfter(String key, String pivot, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lInsert");
		req.put("key", key);
		req.put("position", "after");
		req.put("pivot", pivot);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lInsertAfter execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Sends the key and returns the "length" field.
	 */
	@Override
    public long lLen(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lLen");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lLen execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Removes from the front and returns the element through getNullString.
	 */
	@Override
    public String lPop(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lPop");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lPop execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Unlike del, sAdd or hDel, an empty values list is an error here, not a no-op. For example,
	 * lPush("k") throws IllegalArgumentException with the text "param values is not set" before
	 * sending, and each value must be non-empty.
	 */
	@Override
    public long lPush(String key, String... values) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lPush");
		req.put("key", key);
		if (values.length <= 0) {
			logger.warn("param values is not set");
			throw new IllegalArgumentException("param values is not set");
		}
		for (String value : values) {
			if (value.length() <= 0) {
				logger.warn("length of param value must > 0");
				throw new IllegalArgumentException("length of param value must > 0");
			}
			req.add("values", value);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lPush execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Takes a single value with no length check, unlike lPush. The new length is read from
	 * "length".
	 */
	@Override
    public long lPushX(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lPushX");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lPushX execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * The upper bound is sent as "stop", whereas getRange and bitCount use "end". The elements
	 * come back as the "values" list, converted to an array.
	 */
	@Override
    public String[] lRange(String key, long start, long stop) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lRange");
		req.put("key", key);
		req.put("start", start);
		req.put("stop", stop);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lRange execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("values");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * The count is sent exactly as given, whether zero or negative. The "count" field of the reply
	 * is returned.
	 */
	@Override
    public long lRem(String key, long count, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lRem");
		req.put("key", key);
		req.put("count", count);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lRem execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * Sends key, index and value. Success is only the absence of an error reply, and nothing is
	 * returned.
	 */
	@Override
    public void lSet(String key, long index, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lSet");
		req.put("key", key);
		req.put("index", index);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lSet execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * Has no reply field to read. The start and stop bounds are sent unchecked.
	 */
	@Override
    public void lTrim(String key, long start, long stop) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("lTrim");
		req.put("key", key);
		req.put("start", start);
		req.put("stop", stop);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("lTrim execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
    }

	/**
	 * Mirrors lPop at the other end of the list, again reading through getNullString.
	 */
	@Override
    public String rPop(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("rPop");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("rPop execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Sends the two list keys under "src" and "des" instead of "key". The moved element comes back
	 * through getNullString.
	 */
	@Override
    public String rPopLPush(String src, String des) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("rPopLPush");
		req.put("src", src);
		req.put("des", des);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("rPopLPush execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("value");
    }

	/**
	 * Has the same rules as lPush: an empty values list throws, an empty string throws, and values
	 * are sent in argument order under "values".
	 */
	@Override
    public long rPush(String key, String... values) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("rPush");
		req.put("key", key);
		if (values.length <= 0) {
			logger.warn("param values is not set");
			throw new IllegalArgumentException("param values is not set");
		}
		for (String value : values) {
			if (value.length() <= 0) {
				logger.warn("length of param value must > 0");
				throw new IllegalArgumentException("length of param value must > 0");
			}
			req.add("values", value);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("rPush execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * Has the same request shape as lPushX under the "rPushX" name. The "length" field is
	 * returned.
	 */
	@Override
    public long rPushX(String key, String value) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("rPushX");
		req.put("key", key);
		req.put("value", value);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("rPushX execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("length");
    }

	/**
	 * With no members it returns 0 without sending. Otherwise each member must be non-empty and is
	 * added to "members" in argument order.
	 */
	@Override
    public long sAdd(String key, String... members) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sAdd");
		req.put("key", key);
		if (members.length <= 0) {
			return 0;
		}
		for (String member : members) {
			if (member.length() <= 0) {
				logger.warn("length of param member must > 0");
				throw new IllegalArgumentException("length of param member must > 0");
			}
			req.add("members", member);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sAdd execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * The size is read from "count", whereas the list and hash sizes use "length".
	 */
	@Override
    public long sCard(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sCard");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sCard execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * An empty call returns a new String[0] without sending. Otherwise the keys are checked as in
	 * del, and the "members" list is copied into an array.
	 */
	@Override
    public String[] sDiff(String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sDiff");
		if (keys.length <= 0) {
			return new String[0];
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sDiff execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("members");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * The destination is attached before the empty check and is not length-checked. An empty key
	 * list returns 0 without sending.
	 */
	@Override
    public long sDiffStore(String des, String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sDiffStore");
		req.put("des", des);
		if (keys.length <= 0) {
			return 0;
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sDiffStore execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * Follows the same shape as sDiff under the "sInter" name: empty input gives an empty array,
	 * and the members are read from the reply.
	 */
	@Override
    public String[] sInter(String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sInter");
		if (keys.length <= 0) {
			return new String[0];
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sInter execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("members");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Has the same checks as sDiffStore. Only the source keys are validated, and the stored count
	 * comes from "count".
	 */
	@Override
    public long sInterStore(String des, String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sInterStore");
		req.put("des", des);
		if (keys.length <= 0) {
			return 0;
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sInterStore execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * The answer is read from the boolean "isMember" field, not "exist".
	 */
	@Override
    public boolean sIsMember(String key, String member) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sIsMember");
		req.put("key", key);
		req.put("member", member);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sIsMember execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getBoolean("isMember");
    }

	/**
	 * Copies the reply's "members" list into an array of the same size.
	 */
	@Override
    public String[] sMembers(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sMembers");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sMembers execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("members");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Sends source, destination and member under "src", "des" and "member", and returns the long
	 * "reply" field.
	 */
	@Override
    public long sMove(String src, String des, String member) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sMove");
		req.put("src", src);
		req.put("des", des);
		req.put("member", member);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sMove execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("reply");
    }

	/**
	 * The popped member is read from the "member" field through getNullString.
	 */
	@Override
    public String sPop(String key) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sPop");
		req.put("key", key);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sPop execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getNullString("member");
    }

	/**
	 * The count is sent as given, and the result is an array made from the "members" list.
	 */
	@Override
    public String[] sRandMember(String key, long count) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sRandMember");
		req.put("key", key);
		req.put("count", count);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sRandMember execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("members");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Mirrors sAdd: empty members returns 0 unsent, and each member must be non-empty.
	 */
	@Override
    public long sRem(String key, String... members) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sRem");
		req.put("key", key);
		if (members.length <= 0) {
			return 0;
		}
		for (String member : members) {
			if (member.length() <= 0) {
				logger.warn("length of param member must > 0");
				throw new IllegalArgumentException("length of param member must > 0");
			}
			req.add("members", member);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sRem execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * Follows the same path as sDiff and sInter under the "sUnion" name.
	 */
	@Override
    public String[] sUnion(String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sUnion");
		if (keys.length <= 0) {
			return new String[0];
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sUnion execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		List<String> list = resp.get("members");
		return list.toArray(new String[list.size()]);
    }

	/**
	 * Follows the same path as sDiffStore under the "sUnionStore" name. An empty key list returns
	 * 0 without sending.
	 */
	@Override
    public long sUnionStore(String des, String... keys) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("sUnionStore");
		req.put("des", des);
		if (keys.length <= 0) {
			return 0;
		}
		for (String key : keys) {
			if (key.length() <= 0) {
				logger.warn("length of param key must > 0");
				throw new IllegalArgumentException("length of param key must > 0");
			}
			req.add("keys", key);
		}
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("sUnionStore execute failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getCacheServiceName());
			throw serviceException;
		}
		return resp.getLong("count");
    }

	/**
	 * The only place a request leaves this class. The cache service name and version are read from
	 * config on each call, and the reply is returned as is for the caller to check with isErr. Any
	 * exception thrown by client.send passes straight through, since nothing here catches it.
	 */
	private ACMsg sendReq(ACMsg req) throws Exception {
		return client.send(config.getCacheServiceName(), config.getCacheServiceVersion(), req);
	}
}
