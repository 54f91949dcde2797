/*
 * Posts one notification with a title, text and tap intent. On Android O and later it first
 * registers a channel named after the package, and on older releases it uses build() or
 * getNotification() depending on the API level. Each call takes the next value of a static counter
 * as the notification id, so later messages add new notifications instead of replacing earlier
 * ones; synchronized keeps two callers from taking the same id.
 */
package alib;

import air.pool.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class Noter {

public static synchronized void pushMessage( Context context, String content, String title, PendingIntent appMain_ ) {
	try {
		Notification.Builder builder = new Notification.Builder(context)
				.setContentIntent(appMain_)
				.setAutoCancel( true )
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis());

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelId = context.getPackageName();

			NotificationChannel mChannel = new NotificationChannel(channelId, "default", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setShowBadge(true);
			// Creating a channel that already exists with the same values changes nothing, so this
			// can run on every call.
			nm.createNotificationChannel(mChannel);

			builder.setChannelId(channelId);
			notification = builder.build();
		} else if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		// Ids start at 0 and increase by one per call.
		nm.notify( notifyId++, notification);
	} catch(Throwable _t) {
		Patch.trace("pushMessage:%s",_t.toString());
	}
}
	private static int notifyId;

}
