/*
 * Uploads one local file to an FTP server and reports the outcome as "1" when the file was stored,
 * or "0" when connecting, logging in, changing directory or storing fails with a false result or
 * an IOException.
 */
package com.fenrilio.young.network;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUpload {

	public static String ftpUpload(String host, String port, String user, String password, String reFilePath,
			String filePath, String fileName) {
		String iresult = "0";
		FTPClient ftpClient = new FTPClient();
		try {

			ftpClient.connect(host, Integer.parseInt(port));
			boolean loginResult = ftpClient.login(user, password);
			int returnCode = ftpClient.getReplyCode();
			// Both conditions are needed: login must return true and the server's last reply must
			// be a 2xx completion code.
			if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {

				// The result of makeDirectory is ignored, so a remote directory that already
				// exists does not stop the upload.
				ftpClient.makeDirectory(reFilePath);
				ftpClient.changeWorkingDirectory(reFilePath);

				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				// The local path is a plain concatenation, so filePath must end with its own
				// separator: "/sdcard/" plus "a.jpg" gives "/sdcard/a.jpg".
				if (ftpClient.storeFile(fileName, new FileInputStream(filePath + fileName))) {
					iresult = "1";
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iresult;
	}

}
