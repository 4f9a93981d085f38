/*
 * Sends ACMsg requests to a service by HTTP POST through a shared Jetty HttpClient and turns each
 * HTTP reply back into an ACMsg. Every send overload first stamps the message context with
 * developer identity and a fresh signature (setContext), then builds the POST in getJettyClientReq
 * (URL from genFullUrl, body chosen by payload format, context copied into X-Zc headers), and
 * finally decodes the reply in parseJettyClientResp. One overload blocks and returns the reply.
 * The other two send asynchronously and report through a void or payload callback, turning error
 * replies and parse failures into ACServiceException. The config and client are fixed at
 * construction and shared by all calls.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACVoidCallback;
import com.galbetia.utils.ACSignature;
import com.galbetia.utils.ACSigner;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Set;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.client.api.Result;
import org.eclipse.jetty.client.util.BufferingResponseListener;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.util.IO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACServiceClient {
    private static final Logger logger = LoggerFactory.getLogger(ACServiceClient.class);

    private HttpClient client;
    private ACConfig config;


    /**
     * Neither argument is checked here; a null config first fails inside setContext on the first
     * send, and the client is used as given, never started or stopped by this class.
     */
    public ACServiceClient(ACConfig config, HttpClient client) {
        this.config = config;
        this.client = client;
    }

    /**
     * Returns the same instance passed to the constructor.
     */
    public HttpClient getHttpClient(){
        return client;
    }

    /**
     * Must run before getJettyClientReq, because the header-building step reads the identity,
     * timestamp, nonce and signature written here. The signature covers the request's sub-domain
     * and message name, so it is tied to this one message, and any identity values already in the
     * context are overwritten.
     */
    private void setContext(ACMsg req) throws Exception {
        if (req.getContext() == null){
            throw new IllegalArgumentException("no context");
        }

        ACSignature signature = ACSigner.genSignature(config.getDeveloperId(), config.getMajorDomain(), req.getContext().getSubDomainName(),
                req.getName(), config.getAuthSecretKey(), config.getAuthTimeout());

        // Timestamp, timeout and nonce are taken from the same signature object as the signature
        // string, so the headers sent match that object.
        req.getContext().setDeveloperId(config.getDeveloperId());
        req.getContext().setMajorDomainName(config.getMajorDomain());
        req.getContext().setAccessKey(config.getAuthAccessKey());
        req.getContext().setOAuthToken(config.getAuthAccessKey());
        req.getContext().setTimestamp(String.valueOf(signature.getTimestamp()));
        req.getContext().setTimeout(String.valueOf(signature.getTimeout()));
        req.getContext().setSignature(signature.getSignature());
        req.getContext().setNonce(signature.getNonce());
    }

    /**
     * Unlike the callback overloads, an error reply from the service comes back as an ACMsg with
     * its error fields set rather than being thrown; transport failures and parse problems still
     * propagate as exceptions.
     */
    public ACMsg send(String service, int version, String routerAddr, ACMsg req) throws Exception {
        setContext(req);

        Request jettyClientReq = getJettyClientReq(service, version, routerAddr, req);

        logger.info("client send request: " + req.getContext().toString() + " msgName[" + req.getName() + "]");
        // Blocks the calling thread until the whole response is buffered or the request fails.
        ContentResponse jettyClientResp = jettyClientReq.send();

        return parseJettyClientResp(jettyClientResp, jettyClientResp.getContent());
    }

    /**
     * Signing and request building run on the caller's thread, so a missing context or an
     * unsupported payload format throws from this call rather than reaching the callback.
     */
    public void send(String service, int version, String routerAddr, ACMsg req, final ACVoidCallback callback) throws Exception {
        setContext(req);

        Request jettyClientReq = getJettyClientReq(service, version, routerAddr, req);

        logger.info("client send request: " + req.getContext().toString() + " msgName[" + req.getName() + "]");
        // Buffers at most 8388608 bytes (8 MiB) of response body; a larger body aborts the
        // exchange, which then arrives in onComplete as a failed result.
        jettyClientReq.send(new BufferingResponseListener(8388608) {
            @Override
            public void onComplete(Result result) {
                // Connection errors, aborts and oversized bodies reach the callback as a plain
                // Exception, not an ACServiceException.
                if (result.isFailed()) {
                    callback.error(new Exception(result.getFailure()));
                    return;
                }
                Response response = result.getResponse();
                byte[] content = getContent();
                try {
                    ACMsg msg = parseJettyClientResp(response, content);
                    if (!msg.isErr()) {
                        callback.success();
                    } else {
                        // The error code, message and description from the reply are tagged with
                        // the configured cache service name; the throw only routes the exception
                        // to the catch below, which passes it to the callback unchanged.
                        ACServiceException serviceException = new ACServiceException(msg.getErrCode(), msg.getErrMsg(), msg.getErrDesc());
                        serviceException.setServiceName(config.getCacheServiceName());
                        throw serviceException;
                    }
                } catch (ACServiceException e) {
                    callback.error(e);
                }  catch (Exception e) {
                    // Any other parse problem, such as a missing message-name header, an
                    // unsupported Content-Type or an empty body, is reported with code 5000 and
                    // the original message.
                    ACServiceException serviceException = new ACServiceException(5000, e.getMessage());
                    callback.error(serviceException);
                }
            }
        });
    }

    /**
     * Same flow as the void-callback overload, except that success receives the parsed reply
     * message.
     */
    public void send(String service, int version, String routerAddr, ACMsg req, final ACPayloadCallback callback) throws Exception {
        setContext(req);

        Request jettyClientReq = getJettyClientReq(service, version, routerAddr, req);

        logger.info("client send request: " + req.getContext().toString() + " msgName[" + req.getName() + "]");
        jettyClientReq.send(new BufferingResponseListener(8388608) {
            @Override
            public void onComplete(Result result) {
                if (result.isFailed()) {
                    callback.error(new Exception(result.getFailure()));
                    return;
                }
                Response response = result.getResponse();
                byte[] content = getContent();
                try {
                    ACMsg msg = parseJettyClientResp(response, content);
                    if (!msg.isErr()) {
                        callback.success(msg);
                    } else {
                        ACServiceException serviceException = new ACServiceException(msg.getErrCode(), msg.getErrMsg(), msg.getErrDesc());
                        serviceException.setServiceName(config.getCacheServiceName());
                        throw serviceException;
                    }
                } catch (ACServiceException e) {
                    callback.error(e);
                } catch (Exception e) {
                    ACServiceException serviceException = new ACServiceException(5000, e.getMessage());
                    callback.error(serviceException);
                }
            }
        });
    }

    private String genFullUrl(String service, int version, String addr, ACMsg req) {
        String url = addr.trim();
        if (!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }

        url += "/" + service + "/v" + String.valueOf(version) + "/" +  req.getName();

        return url;
    }

    /**
     * The format defaults to "application/x-zc-object" when unset; only that,
     * "application/octet-stream" and "text/json" are accepted.
     */
    private Request getJettyClientReq(String service, int version, String addr, ACMsg req) throws Exception {
        String fullUrl = genFullUrl(service, version, addr, req);

        String payloadFormat = req.getPayloadFormat();

        int length = req.getPayloadSize();
        byte[] payload = req.getPayload();
        if (payloadFormat == null) {
            payloadFormat = "application/x-zc-object";
        }

        // The whole message is serialized, replacing any existing payload and length, and the
        // serialized bytes are stored back on req.
        if (payloadFormat.equals("application/x-zc-object")) {
            payload = ACObjectMarshaller.marshal(req);
            length = payload.length;
            req.setPayload(payload, payloadFormat);
        }

        // Checked after defaulting, so only an explicitly set unknown format fails, and it fails
        // before any HTTP request is created.
        if (!payloadFormat.equals("application/octet-stream") && !payloadFormat.equals("application/x-zc-object") && !payloadFormat.equals("text/json")){
            throw new Exception("wrong request payload format: " + payloadFormat);
        }

        if (payloadFormat.equals("application/octet-stream")) {
            // string attributes of a stream message travel as query parameters
            Set<String> keys = req.getKeys();
            // Only String values are added, URL-encoded as UTF-8, each pair followed by "&"; for
            // example a="x y" and n=5 yield "?a=x+y&". Pair order follows the set returned by
            // getKeys.
            if (!keys.isEmpty()) {
                fullUrl = fullUrl + "?";
                for (String key : keys) {
                    Object value = req.get(key);
                    if (value instanceof String) {
                        fullUrl = fullUrl + key + "=" + URLEncoder.encode(((String) value), "UTF-8") + "&";
                    }
                }
            }

            // A stream payload is read fully into memory; the stream is closed even when reading
            // fails, and the bytes are stored back as the message's payload.
            if (payload == null) {
                InputStream streamPayload = req.getStreamPayload();
                if (streamPayload != null) {
                    try {
                        payload = IO.readBytes(streamPayload);
                    } finally {
                        req.closeStreamPayload();
                    }
                    req.setPayload(payload, "application/octet-stream");
                }
            }
        }

        // Only creates the request on the shared client; nothing is sent until one of the send
        // overloads calls send.
        Request httpReq = client.POST(fullUrl);

        // Without a payload no body is attached, yet the length headers below are still sent.
        if (payload != null) {
            httpReq.content(new BytesContentProvider(new byte[][]{payload}), payloadFormat);
        }

        httpReq.header("Content-Type", payloadFormat);
        // For "text/json" this length is getPayloadSize, while for the object format it is the
        // marshalled byte count.
        httpReq.header("Content-Length", String.valueOf(length));

        httpReq.header("X-Zc-Content-Length", String.valueOf(length));

        // String fields become headers only when non-empty; user id, developer id and method
        // version need only be non-null and are converted with String.valueOf.
        if (req.getContext() != null) {
            if (req.getContext().getMajorDomainName() != null && req.getContext().getMajorDomainName().length() > 0) {
                httpReq.header("X-Zc-Major-Domain", req.getContext().getMajorDomainName());
            }
            if (req.getContext().getSubDomainName() != null && req.getContext().getSubDomainName().length() > 0) {
                httpReq.header("X-Zc-Sub-Domain", req.getContext().getSubDomainName());
            }
            if (req.getContext().getMajorDomainId() != null && req.getContext().getMajorDomainId().length() > 0) {
                httpReq.header("X-Zc-Major-Domain-Id", req.getContext().getMajorDomainId());
            }
            if (req.getContext().getSubDomainId() != null && req.getContext().getSubDomainId().length() > 0) {
                httpReq.header("X-Zc-Sub-Domain-Id", req.getContext().getSubDomainId());
            }

            if (req.getContext().getUserId() != null) {
                httpReq.header("X-Zc-User-Id", String.valueOf(req.getContext().getUserId()));
            }
            if (req.getContext().getDeveloperId() != null) {
                httpReq.header("X-Zc-Developer-Id", String.valueOf(req.getContext().getDeveloperId()));
            }

            if (req.getContext().getTraceId() != null && req.getContext().getTraceId().length() > 0) {
                httpReq.header("X-Zc-Trace-Id", req.getContext().getTraceId());
            }
            if (req.getContext().getTraceStartTime() != null && req.getContext().getTraceStartTime().length() > 0) {
                httpReq.header("X-Zc-Trace-Start-Time", req.getContext().getTraceStartTime());
            }
            if (req.getContext().getAccessKey() != null && req.getContext().getAccessKey().length() > 0) {
                httpReq.header("X-Zc-Access-Key", req.getContext().getAccessKey());
            }
            if (req.getContext().getAccessMode() != null && req.getContext().getAccessMode().length() > 0) {
                httpReq.header("X-Zc-Access-Mode", req.getContext().getAccessMode());
            }
            if (req.getContext().getOAuthToken() != null && req.getContext().getOAuthToken().length() > 0) {
                httpReq.header("X-Zc-OAuth-Access-Token", req.getContext().getOAuthToken());
            }

            if (req.getContext().getTimestamp() != null && req.getContext().getTimestamp().length() > 0) {
                httpReq.header("X-Zc-Timestamp", req.getContext().getTimestamp());
            }
            if (req.getContext().getTimeout() != null && req.getContext().getTimeout().length() > 0) {
                httpReq.header("X-Zc-Timeout", req.getContext().getTimeout());
            }
            if (req.getContext().getNonce() != null && req.getContext().getNonce().length() > 0) {
                httpReq.header("X-Zc-Nonce", req.getContext().getNonce());
            }
            if (req.getContext().getSignature() != null && req.getContext().getSignature().length() > 0) {
                httpReq.header("X-Zc-Developer-Signature", req.getContext().getSignature());
            }

            if (req.getContext().getMethodVersion() != null){
                httpReq.header("X-Zc-Version", String.valueOf(req.getContext().getMethodVersion()));
            }

            if (req.getContext().getOs() != null && req.getContext().getOs().length() > 0) {
                httpReq.header("X-Zc-Device-Os", req.getContext().getOs());
            }

            if (req.getContext().getPhoneId() != null && req.getContext().getPhoneId().length() > 0) {
                httpReq.header("X-Zc-Phone-Id", req.getContext().getPhoneId());
            }

            if (req.getContext().getOpType() != null && req.getContext().getOpType().length() > 0) {
                httpReq.header("X-Zc-Operation-Type", req.getContext().getOpType());
            }

            if (req.getContext().getClientAddr() != null && req.getContext().getClientAddr().length() > 0) {
                httpReq.header("X-Zc-Client-Addr", req.getContext().getClientAddr());
            }

            // The client name and the fixed identity "UDS" are added together, only when the
            // config has a non-empty service name.
            if (config.getServiceName() != null && config.getServiceName().length() > 0) {
                httpReq.header("X-Zc-Client-Name", config.getServiceName());
                httpReq.header("X-Zc-Client-Identity", "UDS");
            }
        }

        return httpReq;
    }

    /**
     * Checks run in order: message-name header, Content-Type, octet-stream attributes, then body.
     * Content-Type must equal one of the three formats exactly, so a value with parameters such as
     * "text/json; charset=utf-8" is rejected.
     */
    private ACMsg parseJettyClientResp(Response response, byte[] content) throws Exception {
        ACMsg resp = new ACMsg();

        String msgName = response.getHeaders().get("X-Zc-Msg-Name");
        if (msgName == null){
            throw new Exception("no msg name");
        }
        resp.setName(msgName);

        String payloadFormat = response.getHeaders().get("Content-Type");
        if (payloadFormat == null || (!payloadFormat.equals("application/octet-stream") && !payloadFormat.equals("application/x-zc-object") && !payloadFormat.equals("text/json"))) {
            logger.warn(payloadFormat);
            throw new Exception("invalid payloadFormat");
        }

        if (payloadFormat.equals("application/octet-stream")) {
            HttpFields headers = response.getHeaders();
            Enumeration<String> keys = headers.getFieldNames();

            while (keys.hasMoreElements()){
                String key = keys.nextElement();
                // The prefix match ignores case, and the attribute name keeps the rest of the
                // header name as received; for example "X-Zc-Msg-Attr_userId: 7" becomes attribute
                // "userId" with String value "7".
                if (key.toLowerCase().startsWith("X-Zc-Msg-Attr_".toLowerCase())){
                    resp.put(key.substring("X-Zc-Msg-Attr_".length()), headers.getStringField(key));
                }
            }
        }

        // Only the exact header value "0" triggers this early return; nothing is unmarshalled, so
        // no error fields are set and the callback overloads treat the reply as success.
        if ("0".equals(response.getHeaders().get("Content-Length"))) {
            resp.setPayload(new byte[0], payloadFormat);
            return resp;
        }

        // Any other reply must carry a body, whatever its Content-Length header says.
        if (content == null || content.length == 0) {
            throw new Exception("invalid payload");
        }

        // For an acknowledgement the raw body is kept as the payload, attributes are filled in
        // only for the object format, and the reply returns without the warning log below.
        if (msgName.equalsIgnoreCase("X-Zc-Ack")) {
            resp.setPayload(content, payloadFormat);
            if (payloadFormat.equals("application/x-zc-object")) {
                ACObjectMarshaller.unmarshal(resp, content);
            }
            return resp;
        } else if (content.length > 0) {
            ACObjectMarshaller.unmarshal(resp, content);
        } else {
            resp.setErr(500, "internel error");
        }


        // Logged at warn level for every non-acknowledgement reply that has a body, including ones
        // whose error fields are not set.
        logger.warn("errorCode[" + resp.getErrCode() + "] errorMsg[" + resp.getErrMsg() + "] errorDesc[" + resp.getErrDesc() + "]" );

        return resp;
    }
}
