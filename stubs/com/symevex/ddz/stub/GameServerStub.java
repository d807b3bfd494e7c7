/*
 * 替身（stand-in）：代替游戏的更新公告服务器 lq.update.example 与下载服务器 www.game.example。
 * 进程内的 com.sun.net.httpserver.HttpServer，监听本机回环地址上的空闲端口，
 * 回答调用者给的公告文字与 APK 字节；代码里的地址不变，调用者用
 * http.proxyHost=127.0.0.1 与 http.proxyPort=getPort() 把请求指向这里。
 */
package com.symevex.ddz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServerStub {

    private final HttpServer m_Server;
    //已回答的每个请求的查询串
    private final List<String> m_Queries = new CopyOnWriteArrayList<String>();

    /**
     * @param notices 公告编号(id)到公告文字
     * @param apk 下载的APK内容，null时下载回答404
     */
    public GameServerStub(final Map<String, String> notices, final byte[] apk) throws IOException {
        m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        //下载公告：LanQiuUpdateTT.aspx?id=N
        m_Server.createContext("/LanQiuUpdateTT.aspx", exchange -> {
            String id = null;
            for (String pair : query(exchange).split("&")) {
                if (pair.startsWith("id=")) {
                    id = pair.substring(3);
                }
            }
            String notice = notices.get(id);
            answer(exchange, notice == null ? null : notice.getBytes(StandardCharsets.UTF_8));
        });
        //下载APK：DDZPay/ddzDown.aspx
        m_Server.createContext("/DDZPay/ddzDown.aspx", exchange -> {
            query(exchange);
            answer(exchange, apk);
        });
        m_Server.start();
    }

    private String query(HttpExchange exchange) {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        m_Queries.add(query);
        return query;
    }

    //body为null时回答404
    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return m_Server.getAddress().getPort();
    }

    public List<String> getQueries() {
        return m_Queries;
    }

    public void stop() {
        m_Server.stop(0);
    }
}
