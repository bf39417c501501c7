/*
 * Opens the system chooser to share a subject and message through an ACTION_SEND intent,
 * optionally addressed to one recipient taken from a string resource.
 */
package com.welvelia.android.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;

public final class ShareHelper {
    public static boolean shareText(Activity activity, String subject, String messageBody, String mimeType, int recipientRes, int titleRes) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            if ("text/html".equals(mimeType)) {
                // For "text/html" the body is passed as styled text from Html.fromHtml rather than
                // as raw markup.
                intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(messageBody));
            } else {
                intent.putExtra("android.intent.extra.TEXT", messageBody);
            }
            if (recipientRes != 0) {
                intent.putExtra("android.intent.extra.EMAIL", new String[]{activity.getString(recipientRes)});
            }
            activity.startActivity(Intent.createChooser(intent, activity.getText(titleRes)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
