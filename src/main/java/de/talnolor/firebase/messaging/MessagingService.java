/*
 * Receives push messages and new registration tokens, holding a partial wake lock while each one
 * is handled. For a message, the string extras of the message's intent are copied into a map,
 * minus the keys the messaging service uses itself. The map goes to a PushMessageHandler along
 * with a listener that releases the message lock on success or on error. A new token is stored
 * through the PushRegistrationHandler singleton, and its lock is released as soon as that call
 * returns. Both locks are created on first use and expire on their own after 60 seconds.
 */
package de.talnolor.firebase.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.collection.ArrayMap;

import app.core.LocaleHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.talnolor.notification.messaging.PushMessageHandler;
import de.talnolor.notification.messaging.PushMessageProcessingListener;
import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles incoming push notifications from the "Firebase Cloud Messaging" service.
 */
public class MessagingService extends FirebaseMessagingService
{
	/**
	 * Lets the handler end the message wake lock when processing finishes either way. The isHeld
	 * check matters because release() on a lock that has already timed out or been released
	 * throws.
	 */
	public class WakeLockReleaseListener implements PushMessageProcessingListener
	{

		@Override
		public void onError()
		{
            if (messageWakeLock.isHeld())
            {
                messageWakeLock.release();
            }
		}

		@Override
		public void onSuccess()
		{
		    if (messageWakeLock.isHeld())
            {
                messageWakeLock.release();
            }
		}
	}

	/**
	 * 60 000 ms. Acquiring with this timeout lets a lock lapse by itself if no listener callback
	 * ever releases it.
	 */
	public final static long WAKE_LOCK_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);

	/**
	 * Created once and reused; every incoming message acquires it again with a fresh timeout.
	 */
	public PowerManager.WakeLock messageWakeLock;
	public PowerManager.WakeLock tokenWakeLock;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.applyLocale(base));
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Created lazily because the system service is only reachable once the service has a
		// context.
		if(messageWakeLock == null)
			messageWakeLock = createWakeLock();

		messageWakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS);

	    // Build the data map from the bundle, leaving out the keys used by the messaging service itself.
		final Map<String, String> messageData;
		{
			Bundle bundle = remoteMessage.toIntent().getExtras();
			ArrayMap<String, String> data = new ArrayMap<>();
			// Only String values are kept. For example, "gcm.notification.title" and "from" are
			// skipped, while a custom "title" key is copied.
			for (String key : bundle.keySet())
			{
				Object value = bundle.get(key);
				if (value instanceof String)
				{
					String stringValue = (String) value;
					if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
							&& !key.equals("message_type") && !key.equals("collapse_key"))
						data.put(key, stringValue);
				}
			}
			messageData = data;
		}

		// The listener is an inner instance, so its callbacks release this service's
		// messageWakeLock.
		new PushMessageHandler(getBaseContext(), new WakeLockReleaseListener()).onMessage(messageData);
	}

	@Override
	public void onNewToken(String token) {
		if (tokenWakeLock == null) {
			tokenWakeLock = createWakeLock();
		}
		tokenWakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS);

		PushRegistrationHandler registrationHandler = PushRegistrationHandler.getInstance();
		registrationHandler.setRegistrationId(getBaseContext(), token);
		// Released right after the synchronous call, so this lock only covers setRegistrationId
		// itself.
		tokenWakeLock.release();
	}

	/**
	 * Creates a new partial wake lock for background processes.
	 *
	 * @return A {@link PowerManager.WakeLock} instance
	 */
	public final PowerManager.WakeLock createWakeLock() {
		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
		// The class name serves as the wake lock tag.
		return powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MessagingService.class.getName());
	}
}
