// Stand-in for the jiguang IMUI library (not served): a file chosen in the chat input.
package cn.jiguang.imui.chatinput.model;

public class FileItem {
    private final String filePath;

    public FileItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
