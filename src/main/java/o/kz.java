package o;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvetix.player.R;

/**
 * The stream player's exit prompt: tells that the video closes, which it does however the prompt
 * is closed (the player is already released).
 */
public class kz {

    public interface Callback {
        void onDone();
    }

    /**
     * Returns true when it has prompted; the callback runs when the prompt closes.
     */
    public Boolean ˊ(Context context, final Callback callback) {
        if (!(context instanceof Activity)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.exit_prompt)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onDone();
                    }
                })
                .show();
        return true;
    }
}
