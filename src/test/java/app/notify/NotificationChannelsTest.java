/*
 * Robolectric tests checking that the app's startup registers its notification channel groups and
 * channels. They also check that each builder from NotificationChannels posts to one of those
 * channels with the expected group and importance. channelOf looks up a built notification's
 * channel id in the NotificationManager and fails, naming the id, when no such channel exists.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Contact;
import unnamed.GroupChat;
import unnamed.PersonalContact;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theStartCreatesTheChannelsThatContactsPostTo() {
        // Nothing in the test creates channels, so these four groups and six channels must come
        // from the application the runner starts.
        assertEquals(4, manager.getNotificationChannelGroups().size());
        assertEquals(6, manager.getNotificationChannels().size());

        NotificationChannel personal = channelOf(
                NotificationChannels.builderForContact(new PersonalContact(null, null, "Alice"), app).build());
        assertEquals("Personal messages", personal.getName().toString());
        assertEquals("Chat", personal.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, personal.getImportance());
        // A group chat must post to its own channel, told apart by id rather than by name.
        assertEquals("group_message_channel", channelOf(
                NotificationChannels.builderForContact(new GroupChat(null, null, "Team", null, java.util.Set.of()), app).build()).getId());
    }

    @Test
    public void everyBuilderPostsToACreatedChannel() {
        assertEquals("Account", channelOf(NotificationChannels.accountBuilder(app).build()).getGroup());
        assertEquals("Other", channelOf(NotificationChannels.otherBuilder(app).build()).getGroup());
        assertEquals("Other", channelOf(NotificationChannels.failureBuilder(app).build()).getGroup());
        NotificationChannel service = channelOf(NotificationChannels.foregroundServiceBuilder(app).build());
        assertEquals(NotificationManager.IMPORTANCE_NONE, service.getImportance());
        assertEquals("Status", service.getGroup());
    }

    @Test
    public void otherContactsHaveNoChannel() {
        // Both null and an anonymous Contact that is neither personal nor a group chat must throw.
        // fail() raises an AssertionError, which is not a RuntimeException, so the catch does not
        // swallow it.
        for (Contact contact : new Contact[] { null, new Contact(null, null, "Someone") { } }) {
            try {
                NotificationChannels.builderForContact(contact, app);
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    private NotificationChannel channelOf(Notification notification) {
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertNotNull(notification.getChannelId(), channel);
        return channel;
    }
}
