// Stand-in for the jiguang IMUI library (not served): holds the messages (index 0 = newest) and shows each one in a row.
// A photo or voice message uses the layout set in HoldersConfig when there is one, and the row then
// fills the views whose ids are named msg_item_date, msg_item_display_name, msg_item_avatar,
// msg_item_text, msg_item_photo, msg_item_voice_length, msg_item_sending and msg_item_failed (each
// optional). Other messages get a built-in row. A tap plays a voice message and is reported.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IMessage.MessageType;
import cn.jiguang.imui.commons.models.IUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {
    private final String senderId;
    private final HoldersConfig config;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnMsgClickListener<MESSAGE> msgClickListener;
    private RecyclerView recyclerView;
    private MediaPlayer player;

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public static class HoldersConfig {
        private int sendPhotoLayout;
        private int receivePhotoLayout;
        private int sendVoiceLayout;
        private int receiveVoiceLayout;

        public void setSendPhotoLayout(int layout) {
            sendPhotoLayout = layout;
        }

        public void setReceivePhotoLayout(int layout) {
            receivePhotoLayout = layout;
        }

        public void setSendVoiceLayout(int layout) {
            sendVoiceLayout = layout;
        }

        public void setReceiveVoiceLayout(int layout) {
            receiveVoiceLayout = layout;
        }

        int layoutFor(MessageType type) {
            switch (type) {
                case SEND_IMAGE: return sendPhotoLayout;
                case RECEIVE_IMAGE: return receivePhotoLayout;
                case SEND_VOICE: return sendVoiceLayout;
                case RECEIVE_VOICE: return receiveVoiceLayout;
                default: return 0;
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView displayName;
        ImageView avatar;
        TextView text;
        ImageView photo;
        TextView voiceLength;
        View sending;
        View failed;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MsgListAdapter(String senderId, HoldersConfig holdersConfig, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.config = holdersConfig;
        this.imageLoader = imageLoader;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        msgClickListener = listener;
    }

    public List<MESSAGE> getMessageList() {
        return new ArrayList<>(items);
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void addToEnd(List<MESSAGE> messages) {
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    public void updateMessage(MESSAGE message) {
        updateMessage(message.getMsgId(), message);
    }

    public void updateMessage(String oldId, MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMsgId().equals(oldId)) {
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageType type = MessageType.values()[viewType];
        int layout = config.layoutFor(type);
        Context context = parent.getContext();
        if (layout == 0) {
            return builtInRow(context, type);
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.date = find(view, "msg_item_date");
        holder.displayName = find(view, "msg_item_display_name");
        holder.avatar = find(view, "msg_item_avatar");
        holder.text = find(view, "msg_item_text");
        holder.photo = find(view, "msg_item_photo");
        holder.voiceLength = find(view, "msg_item_voice_length");
        holder.sending = find(view, "msg_item_sending");
        holder.failed = find(view, "msg_item_failed");
        return holder;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, String name) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : (V) root.findViewById(id);
    }

    private static ViewHolder builtInRow(Context context, MessageType type) {
        boolean send = type.name().startsWith("SEND");
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(send ? Gravity.END : Gravity.START);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder holder = new ViewHolder(row);
        holder.date = new TextView(context);
        holder.date.setGravity(Gravity.CENTER);
        row.addView(holder.date, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.displayName = new TextView(context);
        row.addView(holder.displayName);
        LinearLayout body = new LinearLayout(context);
        body.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(body);
        holder.sending = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        body.addView(holder.sending);
        TextView failed = new TextView(context);
        failed.setText("!");
        failed.setTextColor(Color.RED);
        holder.failed = failed;
        body.addView(failed);
        switch (type) {
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
            case SEND_VIDEO:
            case RECEIVE_VIDEO:
                holder.photo = new ImageView(context);
                holder.photo.setAdjustViewBounds(true);
                body.addView(holder.photo);
                break;
            case SEND_VOICE:
            case RECEIVE_VOICE:
                holder.voiceLength = new TextView(context);
                body.addView(holder.voiceLength);
                break;
            default:
                holder.text = new TextView(context);
                body.addView(holder.text);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        MessageType type = MessageType.values()[message.getType()];
        if (holder.date != null) {
            holder.date.setText(message.getTimeString());
            holder.date.setVisibility(message.getTimeString() == null ? View.GONE : View.VISIBLE);
        }
        IUser user = message.getFromUser();
        boolean own = user == null || senderId.equals(user.getId());
        if (holder.displayName != null) {
            holder.displayName.setText(own ? null : user.getDisplayName());
            holder.displayName.setVisibility(own ? View.GONE : View.VISIBLE);
        }
        if (holder.avatar != null && user != null) {
            imageLoader.loadAvatarImage(holder.avatar, user.getAvatarFilePath());
        }
        if (holder.text != null) {
            holder.text.setText(message.getText());
        }
        String media = message.getMediaFilePath();
        if (holder.photo != null && media != null) {
            if (type == MessageType.SEND_VIDEO || type == MessageType.RECEIVE_VIDEO) {
                imageLoader.loadVideo(holder.photo, media);
            } else {
                imageLoader.loadImage(holder.photo, media);
            }
        }
        if (holder.voiceLength != null) {
            holder.voiceLength.setText(message.getDuration() + "\"");
        }
        if (holder.sending != null) {
            holder.sending.setVisibility(message.getMessageStatus() == IMessage.MessageStatus.SEND_GOING
                    ? View.VISIBLE : View.GONE);
        }
        if (holder.failed != null) {
            holder.failed.setVisibility(message.getMessageStatus() == IMessage.MessageStatus.SEND_FAILED
                    ? View.VISIBLE : View.GONE);
        }
        final boolean voice = type == MessageType.SEND_VOICE || type == MessageType.RECEIVE_VOICE;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voice) {
                    play(message.getMediaFilePath());
                }
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message);
                }
            }
        });
    }

    private void play(String path) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            player = null;
        }
    }
}
