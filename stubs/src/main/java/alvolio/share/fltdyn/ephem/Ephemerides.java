// Stand-in for the flight-dynamics orbit and ephemeris files: the spacecraft velocity relative to
// the solar system barycentre, read from two local text files.
package alvolio.share.fltdyn.ephem;

import alvolio.share.fltdyn.math.Vector3;
import alvolio.share.fltdyn.time.FineTime;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both files hold lines "time vx vy vz" ('#' lines skipped), time in microseconds since 1958 in
 * increasing order, velocity in km/s (J2000): the orbit file the spacecraft velocity relative to
 * the Earth, the ephemeris file the Earth velocity relative to the barycentre. Velocities are
 * interpolated linearly in time and held constant outside the tabulated span.
 */
public class Ephemerides {

    private final List<double[]> orbit;
    private final List<double[]> ephem;

    public Ephemerides(String orbitFile, String ephemFile) {
        orbit = read(orbitFile);
        ephem = read(ephemFile);
    }

    /** The spacecraft velocity relative to the barycentre, km/s. */
    public Vector3 getVelocity(FineTime time) {
        double[] a = interpolate(orbit, time.microsecondsSince1958());
        double[] b = interpolate(ephem, time.microsecondsSince1958());
        return new Vector3(a[0] + b[0], a[1] + b[1], a[2] + b[2]);
    }

    private static double[] interpolate(List<double[]> rows, long t) {
        int i = 0;
        while (i < rows.size() - 2 && rows.get(i + 1)[0] < t) {
            i++;
        }
        double[] r0 = rows.get(i);
        double[] r1 = rows.get(Math.min(i + 1, rows.size() - 1));
        double f = r1[0] == r0[0] ? 0 : Math.max(0, Math.min(1, (t - r0[0]) / (r1[0] - r0[0])));
        return new double[] {r0[1] + f * (r1[1] - r0[1]), r0[2] + f * (r1[2] - r0[2]), r0[3] + f * (r1[3] - r0[3])};
    }

    private static List<double[]> read(String file) {
        List<double[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                rows.add(new double[] {Long.parseLong(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])});
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("No velocities in " + file);
        }
        return rows;
    }
}
