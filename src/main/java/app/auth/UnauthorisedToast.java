/*
 * Runnable that shows a short not-authorised toast with the stored context; SignatureAuth posts it
 * to the main looper after a failed check.
 */
package app.auth;

import android.content.Context;
import android.widget.Toast;

import app.resources.StringIds;

public final class UnauthorisedToast implements Runnable {
    public final Context context;

    public UnauthorisedToast(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(this.context, this.context.getString(StringIds.addon_connection_not_authorised), Toast.LENGTH_SHORT).show();
    }
}
