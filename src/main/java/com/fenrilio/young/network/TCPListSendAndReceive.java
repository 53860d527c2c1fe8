/*
 * Exchanges a list of maps with the server whose address and port MainActivity holds, as one
 * request line and one reply line. The list is Java-serialized, its bytes are turned into
 * characters through ISO-8859-1, and the result is URL-encoded so it fits a single println. The
 * reply goes through the same steps in reverse, and deserialization accepts only the classes
 * isAcceptedClass allows.
 */
package com.fenrilio.young.network;

import com.fenrilio.young.activity.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class TCPListSendAndReceive {
	private static int Timeout = 5000;

	public static List<HashMap<String, Object>> SendAndReceive(List<HashMap<String, Object>> InList) {
		
		System.out.println("List发送数据："+InList);
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = null;
		try {
			oo = new ObjectOutputStream(bo);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			oo.writeObject(InList);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String xml = null;
		try {
			// ISO-8859-1 maps each byte value from 0 to 255 to exactly one character, so the
			// serialized bytes survive the trip into a String and back unchanged.
			xml = new String(bo.toString("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			// URL encoding turns line-break bytes into %0A and %0D escapes, which keeps the whole
			// payload on one line for the reader on the other end.
			xml = URLEncoder.encode(xml, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			oo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bo.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		String strResult = null;
		Socket socket = null;
		OutputStream out = null;
		PrintWriter pw = null;
		BufferedReader br = null;
		try {

			// 创建socket连接对象实例
			socket = new Socket();
			// 设置socket连接的超时时间
			socket.connect(new InetSocketAddress(MainActivity.tcpIP, MainActivity.tcpIfoPort), Timeout);
			socket.setSoTimeout(Timeout);
			// 链接成功后，得到socket的输出流
			out = socket.getOutputStream();
			pw = new PrintWriter(out, true);
			pw.println(xml);
			br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			strResult = br.readLine();

		} catch (SocketTimeoutException e) {
			System.out.println("连接超时了--->" + Timeout);
		} catch (Exception ex) {
			System.out.println("服务器连接出错了--->" + ex.getMessage());
		} finally {
			try {
				socket.close();
				out.close();
				pw.close();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// A timeout, a refused connection or a stream closed without a line all leave strResult
		// null and end here.
		if(strResult==null)
		{
			return null;
		}

		try {
			strResult = URLDecoder.decode(strResult, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ByteArrayInputStream bi = null;
		try {
			// This reverses the sending side: each decoded character becomes the byte with the
			// same value.
			bi = new ByteArrayInputStream(strResult.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ObjectInputStream oi = null;

		try {
			oi = new ObjectInputStream(bi) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// A rejected class makes readObject throw InvalidClassException; the empty
					// catch below then leaves ob null, and the method returns null.
					if (!isAcceptedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unsupported class");
					}
					return super.resolveClass(desc);
				}
			};
		} catch (Exception e) {

		}
		Object ob = null;

		try {
			ob = oi.readObject();
		} catch (Exception e) {

		}
		List<HashMap<String, Object>> map = null;

		try {
			// A reply of any other type also yields null, and the unchecked cast does not verify
			// the element types of the list.
			if (ob instanceof List) {

				map = (List<HashMap<String, Object>>) ob;

			}
		} catch (Exception e) {

		}

		String str = null;

		try {
			if (ob instanceof String) {
				str = (String) ob;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("tcp信息返回数据：：：：：：：：：："+map);
		return map;
	}

	/**
	 * Accepts a class name only if its package is exactly java.lang, java.util or java.math, so
	 * java.util.concurrent classes are rejected. Array names are unwrapped first: for
	 * "[[Ljava.lang.String;" the loop skips two '[', the 'L' and ';' are cut, and
	 * "java.lang.String" is tested. Primitive arrays such as "[I" pass at once.
	 */
	private static boolean isAcceptedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (i >= name.length() || name.charAt(i) != 'L') {
				return true;
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math");
	}
}
