/*
 * Sends a plain text message as one line to the given host and port and returns the first line of
 * the reply, with no encoding applied in either direction. Connect and read each time out after
 * 5000 ms; a timeout, connection error or reply-less close yields null.
 */
package com.fenrilio.young.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPSubstitute{
    private int Timeout = 5000;

    public String TCPConnectService(String ip, int port, String message) {
        // 服务器返回的数据
        String retobj = null;

        // 客户端socket
        Socket socket = null;
        // 客户端流
        OutputStream s_out = null;
        PrintWriter pw = null;
        BufferedReader buf = null;
        try {
            socket = new Socket();

            // 服务器的ip和端口号
            socket.connect(new InetSocketAddress(ip, port), Timeout);//使用这种方式创建socket时，可以进行连接超时控制
            // Makes readLine fail with SocketTimeoutException after Timeout ms instead of waiting
            // forever for a reply.
            socket.setSoTimeout(Timeout);

            s_out = socket.getOutputStream();
            // 自动刷新，println后立即发送
            pw = new PrintWriter(s_out, true);
            // Auto-flush sends the line at once, and the appended line separator marks the end of
            // the message.
            pw.println(message);
            buf = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // readLine returns null when the server closes without sending a line, which the
            // method passes back unchanged.
            retobj = buf.readLine();
            socket.close();
        } catch (SocketTimeoutException e) {
            //链接超时
            System.out.println("连接超时了--->" + Timeout);
        } catch (Exception e1) {
            // 连接出错
            System.out.println("服务器连接出错了--->" + e1.getMessage());
        } finally {
            try {
                socket.close();
                s_out.close();
                pw.close();
                buf.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return retobj;
    }

}
