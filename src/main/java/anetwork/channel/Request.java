/*
 * Mutable description of one network call: method, URL or host, header Pairs, Header params, a
 * BodyEntry, timeouts, retries, priority, and redirect, compression and sync flags, all set and
 * read through paired accessors.
 */
package anetwork.channel;

import anet.channel.request.BodyEntry;

import java.net.URI;
import java.net.URL;
import java.util.List;

public interface Request {
    /**
     * Returns an array, so several params may share one name.
     */
    public Header[] getParamsByName(String paramName);
    public void addHeader(String headerName, String headerVal);
    public void setBody(BodyEntry body);
    public void setMethod(String method);
    public void setParam(Header param);
    /**
     * Deprecated together with getUri; getUrl is the non-deprecated way to read the address.
     */
    @Deprecated
    public void setUri(URI uri);
    public boolean isRedirectEnabled();
    public boolean isCompressed();
    public void setPriority(int priority);
    public void setParams(List<Header> httpParams);
    public BodyEntry getBody();
    public void setCompressed(boolean isCompressed);
    public void setConnectTimeout(int timeout);
    public void setReadTimeout(int timeout);
    public void setSync(boolean isSync);
    public void setAllowRedirect(boolean isAllowRedirect);
    public void setHeaders(List<Pair> headers);
    public String getHost();
    public boolean isSync();
    public int getPriority();
    public URL getUrl();
    public void setRetryTimes(int retryTimes);
    public int getRetryTimes();
    public List<Header> getParams();
    public void setNamedParam(Header namedParam);
    public String getMethod();
    @Deprecated
    public URI getUri();
    public void setTag(String tag);
    public List<Pair> getHeaders();
    public String getCharset();
    public int getConnectTimeout();
    /**
     * Both payload filter accessors are deprecated together, so setting and getting stay paired.
     */
    @Deprecated
    public void setPayloadFilter(PayloadFilter payloadFilter);
    @Deprecated
    public PayloadFilter getPayloadFilter();
    public void setHost(String host);
    public int getReadTimeout();
}
