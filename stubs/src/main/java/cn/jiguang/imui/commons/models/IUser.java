// Stand-in for the jiguang IMUI library (not served): the sender of a chat message.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
