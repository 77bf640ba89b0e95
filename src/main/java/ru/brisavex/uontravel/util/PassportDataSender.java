/*
 * Sends one PassportElements object on a background thread with the API key saved in settings,
 * then hands the success flag to an optional listener on the main thread.
 */
package ru.brisavex.uontravel.util;

import android.content.Context;
import android.os.AsyncTask;

import ru.brisavex.uontravel.model.PassportElements;

public class PassportDataSender extends AsyncTask<PassportElements, Void, Boolean> {


    private OnPasportDataSendListener listener;
    private Context context;

    public PassportDataSender(OnPasportDataSendListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(PassportElements... passportElements) {
        // A missing, empty or null first argument gives false without any network call; only the
        // first argument is ever sent and extra ones are ignored.
        if (passportElements == null || passportElements.length <= 0 || passportElements[0] == null) {
            return false;
        }
        return Sender.send(passportElements[0], SettingsHelper.getAPIKey(context));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onDataSend(result);
        }
    }

    public interface OnPasportDataSendListener {
        void onDataSend(boolean result);
    }
}
