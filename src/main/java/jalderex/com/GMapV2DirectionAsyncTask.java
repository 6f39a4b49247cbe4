package jalderex.com;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;

/**
 * Fetches the directions from start to end in the background and hands the parsed reply to
 * handler as a Message whose obj is the org.w3c.dom.Document. Nothing is sent when the directions
 * could not be had.
 */
public class GMapV2DirectionAsyncTask extends AsyncTask<Void, Void, Document> {

    private final Handler handler;
    private final LatLng start;
    private final LatLng end;
    private final String mode;

    public GMapV2DirectionAsyncTask(Handler handler, LatLng start, LatLng end, String mode) {
        this.handler = handler;
        this.start = start;
        this.end = end;
        this.mode = mode;
    }

    @Override
    protected Document doInBackground(Void... params) {
        return new GMapV2Direction().getDocument(start, end, mode);
    }

    @Override
    protected void onPostExecute(Document doc) {
        if (doc == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = doc;
        handler.sendMessage(msg);
    }
}
