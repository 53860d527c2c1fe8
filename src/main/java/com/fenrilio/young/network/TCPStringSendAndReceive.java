/*
 * Sends one string to the server named by the static tcpIP and tcpIfoPort fields of MainActivity
 * and returns its string reply, or null. The string is Java-serialized, each byte is mapped to one
 * character with ISO-8859-1, and the result is URL-encoded so the payload contains no line break
 * and travels as a single text line. The first reply line is decoded by reversing those steps, and
 * it is deserialized through a stream that accepts only String class descriptors. A timeout,
 * connection error, missing reply or non-String object all end in null.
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
import java.util.List;

public class TCPStringSendAndReceive {
    /**
     * Milliseconds, used both as the connect timeout and as the read timeout on the socket.
     */
    private static int Timeout = 5000;

    /**
     * 与服务器连接，发送数据并接收返回的数据
     *
     * @param socketMessage 要发送的字符串
     * @return 返回接收的数据，无法解析为字符串时为null
     */
    public static String SendAndReceive(String socketMessage) {
        System.out.println("发送字符串"+socketMessage);
        // 服务器返回并解析后的字符串
        String retobj = null;

        // 通过流发送数据
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            // The constructor writes the serialization stream header into bos, so the bytes taken
            // below hold the header followed by the string object.
            oos = new ObjectOutputStream(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            oos.writeObject(socketMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String str = null;
        try {
            str = bos.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Encoding turns line breaks and other control bytes into %XX escapes, so println
            // sends the whole payload as one line; e.g. byte 0x0A becomes "%0A", and char 0xAC
            // becomes "%C2%AC", which decoding with UTF-8 turns back into 0xAC.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //关闭流
        try {
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 客户端socket
        Socket socket = null;
        // 客户端流
        OutputStream s_out = null;
        PrintWriter pw = null;
        BufferedReader buf = null;
        // 服务器返回的原始数据
        String response = null;
        try {
            socket = new Socket();

            // 服务器的ip和端口号
            socket.connect(new InetSocketAddress(MainActivity.tcpIP, MainActivity.tcpIfoPort), Timeout);//使用这种方式创建socket时，可以进行连接超时控制
            // Without this, readLine could wait indefinitely; with it, a silent server raises
            // SocketTimeoutException after Timeout ms.
            socket.setSoTimeout(Timeout);

            s_out = socket.getOutputStream();
            // 自动刷新，println后立即发送
            pw = new PrintWriter(s_out, true);
            // The line separator that println appends ends the request for the server, and
            // auto-flush pushes it out before the reply is read.
            pw.println(str);
            buf = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Only the first line is read; readLine returns null if the server closes the
            // connection without sending anything.
            response = buf.readLine();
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

        // response stays null after a timeout, a connection error or an empty reply, so all three
        // return null here.
        if (response == null) {
            return null;
        }
        String decoded = null;
        try {
            // A reply arrived here, so the decode call receives a non-null string.
            decoded = URLDecoder.decode(response,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteArrayInputStream bis = null;
        try {
            // Reverses the ISO-8859-1 mapping used on the request side, giving back the raw
            // serialized bytes of the reply.
            bis = new ByteArrayInputStream(decoded.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ObjectInputStream ois = null;
        try {
            // Any class descriptor other than java.lang.String, and any proxy class, raises
            // InvalidClassException before an object is built; that exception is swallowed at
            // readObject, leaving obj null.
            ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in response");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy class in response");
                }
            };
        } catch (Exception e) {
        }

        Object obj = null;
        try {
            // Failures such as a corrupt stream or a rejected class leave obj null, which gives a
            // null result.
            obj = ois.readObject();
        } catch (Exception e) {
        }

        try {
            if (obj instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) obj;

            }
        } catch (Exception e) {
        }

        try {
            // Only a String reply is returned; any other object leaves retobj null.
            if (obj instanceof String) {
                retobj = (String) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("tcp信息返回数据：：：：：：：：：：" + retobj);
        return retobj;
    }

}
