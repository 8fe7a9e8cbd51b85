/*
 * Stores the fetched last location in LocationRequester's static field. A failed task stores null,
 * clearing any earlier value.
 */
package app.camera;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LastLocationListener implements OnCompleteListener<Location> {
    public LastLocationListener(LocationRequester locationRequester) {
    }

    @Override
    public void onComplete(Task<Location> task) {
        LocationRequester.lastLocation = task.isSuccessful() ? task.getResult() : null;
    }
}
