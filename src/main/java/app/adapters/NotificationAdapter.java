/*
 * Shows notifications with their message and creation time. The server timestamp is parsed with
 * ParseContent's shared isoUtcFormat and printed as the long date followed by the 12-hour time.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.responsemodels.NotificationResponse;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notification rows: the message and when it was sent, in local date and time.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final Context context;
    private final ArrayList<NotificationResponse.Notification> notifications;

    public NotificationAdapter(Context context, ArrayList<NotificationResponse.Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        NotificationResponse.Notification notification = notifications.get(position);
        holder.message.setText(notification.getMessage());
        try {
            // Parses the server's ISO timestamp; a value that does not match the format throws
            // ParseException.
            Date date = ParseContent.getInstance().isoUtcFormat.parse(notification.getCreatedAt());
            // One space separates the date part from the time part.
            holder.date.setText(String.format("%s %s", ParseContent.getInstance().longDateFormat.format(date),
                    ParseContent.getInstance().time12Format.format(date)));
        } catch (ParseException e) {
            // A timestamp that does not parse is only logged; the date view's text is not set on
            // that path.
            LogUtils.logError(NotificationAdapter.class.getName(), e);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    protected static class NotificationViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView message;
        MyFontTextView date;

        NotificationViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tvNotificationMessage);
            date = itemView.findViewById(R.id.tvNotificationDate);
        }
    }
}
