/*
 * Writes a tiny street graph as binary files in a temporary folder, points RouteSolver at that
 * folder, and checks the route and steps that buildSteps fills in. In the connected graph, node 0
 * meets node 1 on way 7 and node 1 meets node 2 on way 8. The disconnected graph drops the 1 to 2
 * link, so no route can reach the end.
 */
package com.velbevik.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.guidance.RouteInstruction;
import com.velbevik.mode.Maneuver;
import com.velbevik.mode.TransportMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/** Walking routes over a three-node street graph: north on street 7, then east on street 8. */
@RunWith(RobolectricTestRunner.class)
public class RouteSolverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File writeGraph(boolean connected) throws IOException {
        File dir = folder.newFolder();
        // Each node is two DataOutputStream doubles, latitude then longitude: node 0 at (0, 0),
        // node 1 at (0.001, 0) and node 2 at (0.001, 0.001). The .PNG suffix is only part of the
        // name the solver looks for.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "coord_streets_node_dat.PNG")))) {
            double[][] nodes = {{0.0, 0.0}, {0.001, 0.0}, {0.001, 0.001}};
            for (double[] n : nodes) {
                out.writeDouble(n[0]);
                out.writeDouble(n[1]);
            }
        }
        // Slot nodeId + 1 holds the start of the node's -1-terminated neighbour list.
        int[] adjacency = connected
                ? new int[]{0, 4, 6, 9, 1, -1, 0, 2, -1, 1, -1}
                : new int[]{0, 4, 6, 8, 1, -1, 0, -1, -1};
        // Parallel to adjacency: each neighbour slot holds the way of that edge. Slots 4 and 6
        // hold 7 for the 0 to 1 edge, and slots 7 and 9 hold 8 for the 1 to 2 edge.
        int[] ways = connected
                ? new int[]{0, 0, 0, 0, 7, -1, 7, 8, -1, 8, -1}
                : new int[]{0, 0, 0, 0, 7, -1, 7, -1, -1};
        writeInts(new File(dir, "adj_streets_node_dat.PNG"), adjacency);
        writeInts(new File(dir, "streets_name_dat.PNG"), ways);
        return dir;
    }

    private static void writeInts(File file, int[] values) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int v : values) out.writeInt(v);
        }
    }

    @Test
    public void walksAlongTheStreetsWithAHeadingAndATurn() throws Exception {
        RouteSolver solver = new RouteSolver(writeGraph(true).getPath());
        // 0.0001 degree is about 11 m, so the start lies that far south of node 0 and the end that
        // far east of node 2. This gives the extra start and end points in the route.
        solver.setEndpoints(new GeoPoint(-0.0001, 0.0), new GeoPoint(0.001, 0.0011));
        ArrayList<GeoPoint> route = new ArrayList<>();
        ArrayList<RouteInstruction> steps = new ArrayList<>();

        // A found route returns -1, and no route returns 0 with both lists left empty.
        assertEquals(-1, solver.buildSteps(route, steps));

        // start, the three street nodes, end
        assertEquals(5, route.size());
        assertEquals(0.001, route.get(3).getLatitude(), 1e-9);
        assertEquals(0.001, route.get(3).getLongitude(), 1e-9);
        assertEquals(2, steps.size());
        assertEquals(Maneuver.HEAD, steps.get(0).turn);
        assertEquals(R.string.NORTH, steps.get(0).messageResId);
        assertEquals(TransportMode.WALK, steps.get(0).mode);
        assertEquals(Maneuver.RIGHT, steps.get(1).turn);
        // For the turn step, the expected messageResId is the way number 8 rather than a string
        // resource.
        assertEquals(8, steps.get(1).messageResId);
        assertEquals(111, steps.get(1).distance, 2);
        // about 11 m to the first node, 2 x 111 m of street, 11 m from the last node
        assertEquals(245, solver.travelTime, 5);
    }

    @Test
    public void reportsNoRouteWhenTheStreetsDoNotMeetAndAfterRelease() throws Exception {
        RouteSolver solver = new RouteSolver(writeGraph(false).getPath());
        solver.setEndpoints(new GeoPoint(-0.0001, 0.0), new GeoPoint(0.001, 0.0011));
        ArrayList<GeoPoint> route = new ArrayList<>();
        ArrayList<RouteInstruction> steps = new ArrayList<>();

        assertEquals(0, solver.buildSteps(route, steps));
        assertTrue(route.isEmpty());
        assertTrue(steps.isEmpty());

        // After releaseRoute, buildSteps still returns 0 instead of failing.
        solver.releaseRoute();
        assertEquals(0, solver.buildSteps(route, steps));
    }
}
