/*
 * Sends one text line to a given TCP host and port and returns the first line the server replies
 * with, or null if connecting, writing or reading fails.
 */
package com.fenrilio.young.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCP {
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout, so a silent server
	 * is given up after five seconds.
	 */
	private int Timeout = 5000;

	public String TCPConnectService(String ip, int port, String xml) {
		String strResult = null;
		try {
			// 创建socket连接对象实例
			Socket socket = new Socket();
			// 设置socket连接的超时时间
			socket.connect(new InetSocketAddress(ip, port), Timeout);
			socket.setSoTimeout(Timeout);
			// 链接成功后，得到socket的输出流
			OutputStream out = socket.getOutputStream();
			// Autoflush makes println push the request out at once, before the blocking readLine
			// below waits for the answer.
			PrintWriter pw = new PrintWriter(out, true);

			pw.println(xml);
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			try {
				strResult = br.readLine();
			} catch (Exception e) {
				// 读取失败时直接返回空
				return null;
			}
			socket.close();

		} catch (SocketTimeoutException e) {
			System.out.println("连接超时了--->" + Timeout);
		} catch (Exception ex) {
			System.out.println("服务器连接出错了--->" + ex.getMessage());
		}

		return strResult;
	}

}
