/*
 * Registers the app's Android notification channels and their groups, and hands out
 * NotificationCompat builders bound to those channels. createChannels creates four groups and six
 * channels under fixed string IDs, and each builder method passes one of those same IDs to
 * createBuilder. An ID changed in one place must be changed in the other, or notifications go to a
 * channel that was never created. Channels exist only from Android O, so createBuilder drops the
 * ID on older systems.
 */
package app.notify;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tellevel.stealth.R;
import unnamed.GroupChat;
import unnamed.Contact;
import unnamed.PersonalContact;

public class NotificationChannels {
    /**
     * TargetApi only silences the lint check and adds no runtime guard, so callers must check the
     * SDK level first because these channel classes are missing below O.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannels(Context context) {

        // Groups are created before any channel so that every setGroup ID below already names a
        // group; the IDs are internal keys, while the visible titles come from string resources.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // groups
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                "Chat", context.getString(R.string.chat)));
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                "Account", context.getString(R.string.account)));
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                "Status", context.getString(R.string.label_options_status)));
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                "Other", context.getString(R.string.other)));

        // personal message
        NotificationChannel notificationChannel = new NotificationChannel(
                "personal_message_channel", context.getString(R.string.personal_message),
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setGroup("Chat");
        // Personal and group messages get identical settings but separate channels, so the user
        // can silence one kind without the other.
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        // When a channel with this ID already exists, the platform keeps its importance, vibration
        // and light settings and refreshes only name and description.
        notificationManager.createNotificationChannel(notificationChannel);

        // group message
        notificationChannel = new NotificationChannel("group_message_channel",
                context.getString(R.string.group_message), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setGroup("Chat");
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationManager.createNotificationChannel(notificationChannel);

        // account
        notificationChannel = new NotificationChannel("account_channel",
                context.getString(R.string.account), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setGroup("Account");
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationManager.createNotificationChannel(notificationChannel);

        // failure
        notificationChannel = new NotificationChannel("failure_channel",
                context.getString(R.string.failure_notifcation), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setGroup("Other");
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationManager.createNotificationChannel(notificationChannel);

        // foreground service
        notificationChannel = new NotificationChannel("foreground_service_channel",
                context.getString(R.string.foreground_service), NotificationManager.IMPORTANCE_NONE);
        // Everything noisy is turned off here: lowest importance, no badge, sound, vibration or
        // lights.
        notificationChannel.setShowBadge(false);
        notificationChannel
                .setDescription(context.getString(R.string.label_foreground_service_notification));
        notificationChannel.setGroup("Status");
        // A null sound with null audio attributes removes the default notification sound.
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);

        notificationManager.createNotificationChannel(notificationChannel);

        // other
        notificationChannel = new NotificationChannel("other_channel",
                context.getString(R.string.other), NotificationManager.IMPORTANCE_HIGH);
        // Unlike the other high-importance channels, this one hides the launcher badge and leaves
        // vibration and lights at their defaults.
        notificationChannel.setShowBadge(false);
        notificationChannel.setGroup("Other");

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Chooses the channel by the contact's runtime type; null or any other Contact subtype fails
     * both instanceof tests and raises a RuntimeException.
     */
    public static NotificationCompat.Builder builderForContact(Contact contact, Context application) {
        if (contact instanceof PersonalContact) {
            return createBuilder("personal_message_channel", application);
        } else if (contact instanceof GroupChat) {
            return createBuilder("group_message_channel", application);
        } else {
            throw new RuntimeException("error illegal contact, " + contact);
        }
    }

    public static NotificationCompat.Builder accountBuilder(Context application) {
        return createBuilder("account_channel", application);
    }

    public static NotificationCompat.Builder otherBuilder(Context application) {
        return createBuilder("other_channel", application);
    }

    public static NotificationCompat.Builder failureBuilder(Context application) {
        return createBuilder("failure_channel", application);
    }

    public static NotificationCompat.Builder foregroundServiceBuilder(Context application) {
        return createBuilder("foreground_service_channel", application);
    }

    private static NotificationCompat.Builder createBuilder(String channel, Context application) {
        // From O on, the builder carries the channel ID; below O the single-argument constructor
        // ignores it, so sound and priority come only from what the caller sets on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(application, channel);
        } else {
            return new NotificationCompat.Builder(application);
        }
    }
}
