package com.aldavex.liveengine.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton. The application context of the first context passed to with() is kept,
 * so no screen is held after it closes, and later arguments are ignored.
 */
public class RadioManager {
    private static RadioManager instance;
    /**
     * Set only when onServiceConnected runs. playOrPause and isPlaying need it to be non-null.
     */
    private static RadioService service;

    private Context context;
    private boolean serviceBound;
    private Bitmap bitmap;

    private RadioManager(Context context) {
        this.context = context.getApplicationContext();
        serviceBound = false;
    }

    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }

    public static RadioService getService() {
        return service;
    }

    public void playOrPause(String status) {
        service.playOrPause(status);
    }

    public boolean isPlaying() {
        return service.isPlaying();
    }

    public void bind(Radio radio, Bitmap bitmap) {
        try {
            Intent intent = new Intent(context, RadioService.class);
            intent.putExtra("RADIO_EXTRA", radio);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 50 has no effect. The icon travels as bytes in
            // the intent.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            intent.putExtra("RADIO_BITMAP", stream.toByteArray());
            context.startService(intent);
            // No BIND_AUTO_CREATE: the binding does not keep the service alive, so the stop
            // action's stopSelf() ends it.
            context.bindService(intent, serviceConnection, 0);
            serviceBound = true;

            // The status is posted again only if a service has already connected.
            if (service != null) {
                EventBus.getDefault().post(service.getStatus());
            }
        } catch (Exception e) {

        }
    }

    public void unbind() {
        // unbindService throws for a connection that is not registered, so only a binding made
        // by bind() and not yet undone is undone.
        if (serviceBound) {
            serviceBound = false;
            context.unbindService(serviceConnection);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            RadioService.LocalBinder localBinder = (RadioService.LocalBinder) binder;
            service = localBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered and connects again when the service next runs, so
            // unbind() still has to undo it.
        }
    };

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
