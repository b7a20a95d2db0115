package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * 在独立线程中异步执行 HTTP GET/POST 请求的组件。
 * <p>通过 {@link #requestGet} 或 {@link #requestPost} 提交 URL，线程取出后执行请求，
 * 成功的响应数据可通过 {@link #getResponse} / {@link #takeResponse} 获取。
 * <p>{@link #useProxy} 为 true 时经由 JAD 设置 Proxy-Gateway 的网关（默认 10.0.0.172:80）代理连接，并通过 X-Online-Host 头指定真实主机。
 */
public final class HttpFetcher implements Runnable {

    /** 当前是否经由代理网关连接 */
    public static boolean useProxy = true;

    /** 代理模式是否已由 {@link #detectProxyMode(String)} 配置 */
    public static boolean proxyConfigured = false;

    /** 线程运行标志 */
    private boolean running = false;

    /** 当前负责处理请求的线程 */
    private Thread thread = null;

    /** 待执行请求的 URL，为 null 表示当前无请求 */
    private String pendingUrl = null;

    /** 请求方式：0 为 GET，1 为 POST */
    private byte requestMethod = 0;

    /** POST 发送的数据 */
    private byte[] postData = null;

    /** 收到的响应数据 */
    private byte[] responseData = null;

    /** 当前的 http 连接 */
    private HttpConnection connection = null;

    /** 缓冲区的大小 */
    private int bufferSize = 10240;
    /** 读取响应用的缓冲区 */
    private byte[] buffer = new byte[bufferSize];

    /**
     * 同时以直连和代理两种方式请求同一地址，先得到响应的方式即被采用
     * @param serverUrl 服务器地址（不含 "http://"）
     * @return 0 代理；1 直连；-1 30 秒内均无响应，默认直连
     */
    public static int detectProxyMode(String serverUrl) {
        // resolveUrl finds the host by searching for "//", so the scheme is added here before any
        // request is made.
        serverUrl = "http://" + serverUrl;

        // Each constructor starts its own polling thread at once. Only a response shorter than the
        // 10240-byte buffer is kept as the probe result.
        HttpFetcher proxyFetcherA = new HttpFetcher(10240); // 直连方式
        HttpFetcher proxyFetcherB = new HttpFetcher(10240); // 代理方式

        // 两个线程分别以不同方式请求，中间等待 1 秒让第一个请求先以直连方式开始
        useProxy = false;
        // apply is false because proxyConfigured is not yet set during detection. useProxy is a
        // static field that each thread reads when it picks up its URL. The one-second pause gives
        // A's thread, which polls every 300 ms, time to open its connection directly before the
        // flag is switched to proxy for B.
        proxyFetcherA.submitRequest(serverUrl, false);
        Geometry.sleep(1000L);
        useProxy = true;
        proxyFetcherB.submitRequest(serverUrl, false);

        // Polls every 100 ms for up to 30 s. A is checked first, so if both have answered by the
        // same poll, direct wins.
        long timerBase = System.currentTimeMillis();
        while (!proxyConfigured && System.currentTimeMillis() - timerBase < 30000L) {
            if (proxyFetcherA.responseData != null) {
                proxyConfigured = true;
                useProxy = false;
                break;
            }
            if (proxyFetcherB.responseData != null) {
                proxyConfigured = true;
                useProxy = true;
                break;
            }
            Geometry.sleep(100L);
        }

        // 不论结果如何都终止两个线程
        proxyFetcherA.running = false;
        // A thread inside a request finishes that request before it sees the flag and exits.
        proxyFetcherB.running = false;

        int connResultStatus = useProxy ? 0 : 1;
        // On timeout the mode still counts as configured, so later POST requests are accepted, and
        // they go out directly.
        if (!proxyConfigured) {
            DebugLog.log("配置失败，默认使用直连！");
            proxyConfigured = true;
            useProxy = false;
            connResultStatus = -1;
        }

        return connResultStatus;
    }


    /**
     * Every instance owns a live thread from construction until stop() is called.
     */
    public HttpFetcher(int buffSize) {
        bufferSize = buffSize;
        buffer = new byte[buffSize];
        startThread();
    }

    private void startThread() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /** 结束请求处理线程 */
    public final void stop() {
        running = false;
    }

    /**
     * GET 方式发起请求
     * @param url the request URL.
     * @return the result of {@link #submitRequest(String, boolean)}.
     */
    public final boolean requestGet(final String url) {
        // Method and data are written before submitRequest publishes the URL, because run reads
        // them once it sees pendingUrl set.
        if (isBusy()) {
            return false;
        }
        requestMethod = 0;  // GET
        postData = null;

        return submitRequest(url, false);
    }

    /**
     * POST 方式发起请求
     * @param url the request URL.
     * @param data the http post data.
     * @return the result of {@link #submitRequest(String, boolean)}.
     */
    public final boolean requestPost(final String url, final byte[] data) {
        requestMethod = 1;  // POST
        postData = data;

        // POST passes true, so a POST is refused until proxy detection has run; GET is not
        // refused.
        return submitRequest(url, true);
    }

    /**
     * 提交一个请求，由线程在 run 中执行
     * @param url the request URL.
     * @param apply whether {@link #proxyConfigured} must already be set.
     * @return submit result.
     */
    private boolean submitRequest(final String url, final boolean apply) {
        // Refuses only when apply is true and proxyConfigured is still false.
        if (!(!apply || proxyConfigured)) {
            DebugLog.log("HTTP启动异常，代理未配置！请调用configAgent方法进行配置！");
            return false;
        }

        // if a request is already pending, then return.
        if (isBusy()) {
            return false;
        }

        // 上一次的响应数据没有被取走
        if (responseData != null) {
            // The old response is dropped, so a failed request does not answer with it.
            DebugLog.log("缓冲数据非空，强制启动新请求！上一次响应数据丢失");
            responseData = null;
        }

        // 线程已停止则重新启动
        if (!running) {
            // A fetcher stopped with stop() is restarted here, so it can be reused.
            startThread();
        }

        // set URL, will be used in 'run'.
        pendingUrl = url;

        // pendingUrl is set last because it is the signal the thread waits for.
        return true;
    }

    /**
     * @return the response (null if n/a)
     */
    public final byte[] getResponse() {
        return responseData;
    }

    /**
     * Returns the response and clears it, so later polls see null until another request succeeds.
     * getResponse leaves the response in place.
     */
    public final byte[] takeResponse() {
        byte[] resp = responseData;
        responseData = null;
        return resp;
    }

    /**
     * 本类开启的线程所执行的循环
     */
    public final void run() {
        while (running && thread == Thread.currentThread()) {
            DataOutputStream outputStream = null;
            DataInputStream is = null;
            try {
                if (pendingUrl == null) {
                    Geometry.idle(300L);
                } else {
                    // 执行待处理的网络请求
                    String url = pendingUrl;
                    byte method = requestMethod;
                    if (useProxy) {
                        String realUrl = resolveUrl(url, true);
                        // 连接代理网关，真实主机放在 X-Online-Host 头中
                        connection = (HttpConnection) Connector.open(realUrl);
                        connection.setRequestProperty("X-Online-Host", resolveUrl(url, false));
                    }
                    else connection = (HttpConnection) Connector.open(url);
                    // proxy or not, the request method not changes
                    connection.setRequestMethod(method == 0 ? "GET" : "POST");

                    // Asks the server to close the connection after one response.
                    connection.setRequestProperty("Connection", "Close");

                    // write request data if POST.
                    if (requestMethod == 1 && postData != null) {
                        outputStream = ((OutputConnection) connection).openDataOutputStream();
                        outputStream.write(postData);
                    }

                    // ignore anything except 200.
                    if (connection.getResponseCode() == 200) {
                        is = ((InputConnection) connection).openDataInputStream();

                        // read response
                        int p = 0;
                        int b;
                        // Reads one byte at a time until end of stream or the buffer is full. p
                        // ends as the total length read.
                        while (p < buffer.length && (b = is.read()) != -1) {
                            buffer[p] = (byte) b;
                            p++;
                        }

                        // assign to response only if total length is less than buffer size
                        if (p < buffer.length) {
                            // A response that fills the whole buffer is not kept, so responseData
                            // stays null.
                            responseData = new byte[p];
                            System.arraycopy(buffer, 0, responseData, 0, responseData.length);
                        }

                        is.close();
                        ((Connection) connection).close();
                    } else {
                        DebugLog.log("HTTP请求得到异常响应码：" + connection.getResponseCode() + " | " + pendingUrl);
                        ((Connection) connection).close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                    // Clearing pendingUrl marks the fetcher idle for isBusy, so the next
                    // submitRequest is accepted.
                    pendingUrl = null;
                }
            } catch (Exception e) {
                // 发生任何异常都设定当前无请求的状态
                DebugLog.log("HTTP连接异常：" + e.toString() + " | " + pendingUrl);
                // Any failure also frees the fetcher, so it can be given a new request.
                pendingUrl = null;
                try {
                    if (is != null) is.close();
                } catch (Exception ignored) {
                }
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
                try {
                    if (connection != null) ((Connection) connection).close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * @return true if a request is pending.
     */
    public final boolean isBusy() {
        if (pendingUrl != null) return true;
        return false;
    }

    /**
     * 从 URL 中取出主机部分，或生成经代理网关访问的 URL
     * @param url request URL.
     * @param applyProxy true 返回代理网关 URL，false 返回主机部分。
     * @return proxy URL or host.
     */
    private static String resolveUrl(String url, boolean applyProxy) {
        // get the start index of "//", the host begins after "//".
        int begin = url.indexOf("//");

        String host;
        int nextSlashIdx;

        String proxyServer = "http://" + ChannelInfo.property("Proxy-Gateway", "10.0.0.172:80");
        if ((nextSlashIdx = url.indexOf('/', begin + 2)) != -1) {
            // with access path
            host = url.substring(begin + 2, nextSlashIdx);
            proxyServer += url.substring(nextSlashIdx);
        } else {
            // without access path
            host = url.substring(begin + 2);
        }

        DebugLog.log("httpUrl = " + (applyProxy ? proxyServer : host));

        return applyProxy ? proxyServer : host;
    }
}
