package projection;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.projection.Point;

import geometry.Point2;

/**
 * The Mercator projection.
 */
public class MercatorProjection {
    // The size of the Mercator world in "world coordinates".
    public final double worldSize;

    public MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * Computes the latitude and longitude corresponding to the given point.
     */
    public LatLng toLatLng(Point2 localPoint) {
        // longitude
        final double longitude = 360.0 * ((localPoint.x / worldSize) - 0.5);
        // latitude
        final double latitude = 90.0 - Math.toDegrees(
                Math.atan(Math.exp(-2.0 * (0.5 - (localPoint.y) / worldSize) * Math.PI)) * 2);
        return new LatLng(latitude, longitude);
    }

    /**
     * Returns the point corresponding to the given latitude and longitude.
     */
    public Point fromLatLng(LatLng latLng) {
        // The longitude is simple.
        final double s = 0.5 + (latLng.longitude / 360.0);

        // Latitude requires a little algebra.
        double y = Math.sin(Math.toRadians(latLng.latitude));
        // At latitude ±90 the ratio reaches 0 or infinity, so y becomes ±infinity. Latitude 0
        // gives t = 0 and y = 0.5.
        final double t = 0.5 * Math.log((1 + y) / (1 - y));
        y = 0.5 + t / (-2.0 * Math.PI);

        return new Point(s * worldSize, y * worldSize);
    }
}
