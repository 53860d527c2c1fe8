package com.fenrilio.young.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDP {
    private int pushPort = 6608;
    private int Timeout = 5000;
    /**
     * UDP协议方式发送命令，并接收返回的数据
     * @param str 服务器ip
     * @param str2 服务器端口
     * @param message 要发送的命令
     * @return 服务器返回的字符串
     */

    public String UDPConnectService(String str, int str2, String message) {



        //接收数据
        byte returnBuffer[] = new byte[1024];
        //定义ip地址
        InetAddress addr = null;
        DatagramSocket client_socket = null;

        try {
            // Binding the fixed local pushPort means a second call made while one socket is still
            // open fails with SocketException; the socket is closed after the reply is received.
            client_socket = new DatagramSocket(pushPort);
            client_socket.setSoTimeout(Timeout);
            //服务器IP

            try {
                addr = InetAddress.getByName(str);
            } catch (UnknownHostException e) {

                e.printStackTrace();
            }

            //DatagramPacket是信使，也就是send和receive中的参数用来装载传输数据

            byte[] msg = message.getBytes();
            int msg_leng = msg.length;

            DatagramPacket dp = new DatagramPacket(msg, msg_leng,addr, str2);

            //比如我发送一个10个字节的数据，这个地方的第二个参数是，数据的字节长度。这个长度不能错
            //第三个参数是接收数据主机的地址。
            //第四个参数是接收数据主机的端口。
            try {
                client_socket.send(dp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        //构建返回
        DatagramPacket returnpack = new DatagramPacket(returnBuffer, returnBuffer.length);
        // 用发送时的socket接收返回数据
        if (client_socket != null) {
            try {
                // receive waits up to Timeout ms for a datagram, then gives up with an exception.
                client_socket.receive(returnpack);
            } catch (IOException e) {
                e.printStackTrace();
            }
            client_socket.close();
        }
        // The whole 1024-byte buffer is converted, not just getLength() bytes, so a short reply is
        // followed by trailing zero chars.
        return new String(returnpack.getData());
    }

}
