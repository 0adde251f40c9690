package o;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvetix.player.R;

/**
 * The stream player's exit prompt: asks whether to leave the video.
 */
public class kz {

    public interface Callback {
        void onDone();
    }

    /**
     * Returns true when it has asked; the callback runs when the user leaves.
     */
    public Boolean ˊ(Context context, final Callback callback) {
        if (!(context instanceof Activity)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.exit_prompt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDone();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
