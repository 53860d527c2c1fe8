/*
 * Uploads a file over TCP on a background thread and reports results through
 * ServiceReturnListener. The worker sends the file name, reads the server's reply, and streams the
 * file contents only if that reply is exactly "FileSendNow"; otherwise it passes the reply to the
 * listener. It then shuts down its output to mark the end of the data, reads the server's final
 * message and hands it to the listener. The listener must be set before clientSend, because the
 * worker calls it on the rejection, result and failure paths, and always from the worker thread.
 */
package com.fenrilio.young.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 通过Tcp连接上传文件
 */
public class TcpUploadFile {
    /**
     * startTime is set in clientSend and endTime at the end of run, so the last printed time
     * covers thread start-up as well as the transfer.
     */
    long startTime, endTime;
    private ServiceReturnListener returnListener;

    /**
     * Returns as soon as the thread starts; outcomes arrive only through the listener.
     */
    public void clientSend(String ip, int port, File file) throws Exception {
        startTime = System.currentTimeMillis();
        Thread sendFileThread = new Thread(new SendFile(file, ip, port));
        sendFileThread.start();
    }


    /**
     * 读取服务器返回的状态信息
     */
    public String servInfoBack(Socket s) throws Exception {

        // 获取服务器发送过来的数据
        InputStream socketIn = s.getInputStream();
        byte[] bytes = new byte[1024];
        int len;
        // A single read returns whatever has arrived, at most 1024 bytes, so the reply is only
        // what the first read delivers.
        len = socketIn.read(bytes);

        // Decoded with the platform default charset; if the server closed without data, read
        // returns -1 and this constructor throws, which run reports as a failure.
        return new String(bytes, 0, len);
    }

    public void setReturnListener(ServiceReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    /**
     * 信息回调接口
     */
    public interface ServiceReturnListener {

        void onReturn(String msg);
    }

    /**
     * As an inner class, SendFile reads the outer returnListener at the moment it calls it, not
     * when the task is created.
     */
    class SendFile implements Runnable {
        String ip;
        int port;
        File file;

        public SendFile(File file, String ip, int port) {
            this.ip = ip;
            this.port = port;
            this.file = file;
        }

        @Override
        public void run() {
            try {
                Socket clientSocket = new Socket(ip, port);

                FileInputStream clientFIS = new FileInputStream(file);
                OutputStream clientOS = clientSocket.getOutputStream();

                // 向服务器传送文件名
                clientOS.write(file.getName().getBytes());

                // 服务器回应是否可以传送
                String isSendTure = servInfoBack(clientSocket);
                // The whole first reply must equal the token exactly; any extra bytes in the same
                // read send control to the rejection branch.
                if (isSendTure.equals("FileSendNow")) {
                    // 服务器返回可以传送文件，执行文件传送
                    byte[] b = new byte[1024*1024];
                    int i;
                    long startTime = System.currentTimeMillis();
                    // 从文件输入流读数据写入输出流
                    while ((i = clientFIS.read(b)) != -1) {
                        clientOS.write(b, 0, i);
                    }
                    long endTime = System.currentTimeMillis();
                    System.out.printf("传时间 : %dms\n",(endTime - startTime));
                } else {
                    // 服务器返回不可以传送文件，显示返回信息
                    returnListener.onReturn("服务器不接收文件：" + isSendTure);
                }

                // 将所有数据发送出去,必须否则一直阻塞
                clientSocket.shutdownOutput();

                // 发送完成后读取服务器传回的信息
                long startTime_info = System.currentTimeMillis();
                // Output has already been shut down, so the server sees end of stream, and this
                // second read picks up its final message.
                returnListener.onReturn("result" + servInfoBack(clientSocket));
                long endTime_info = System.currentTimeMillis();
                System.out.printf("返回最后信息时间 : %dms\n",(endTime_info - startTime_info));

                clientFIS.close();
                clientOS.close();
                clientSocket.close();
                // This is the field, because the local endTime declared inside the if block is out
                // of scope here.
                endTime = System.currentTimeMillis();
                System.out.printf("上传用时 : %dms\n",(endTime - startTime));

            } catch (Exception e) {
                e.printStackTrace();
                // getMessage may be null, in which case the concatenation shows it as "null".
                returnListener.onReturn("发送文件失败：" + e.getMessage());
            }
        }
    }
}
