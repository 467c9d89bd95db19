package startup;

import android.content.Context;
import android.content.Intent;

import com.project.franklin.dcf_new_generation.Transmission.TransmissionServices;

/**
 * Starts the USB service, which the main activity then binds to.
 */
public class AppInitializer {
    public void initialize(Context context) {
        context.startService(new Intent(context, TransmissionServices.class));
    }
}
