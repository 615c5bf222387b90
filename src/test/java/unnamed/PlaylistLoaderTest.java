/*
 * Checks that a playlist fetch overtaken by a newer one cannot undo it when it later fails. A
 * loopback ServerSocket answers both fetches. The first fetch gets headers and a body cut short;
 * the second gets a full playlist. Only then does the first connection close, so its read of the
 * body fails. The loader must stay READY with the second playlist's current track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {
    @Test
    public void aSupersededFetchThatFailsLeavesTheNewerPlaylist() throws Exception {
        // Port 0 takes any free port, with a backlog of 5, bound to the loopback address only.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).edit()
                    .putString(Preferences.SERVER_BASE_URL, "http://127.0.0.1:" + server.getLocalPort()).commit();
            PlaylistLoader playlist = new PlaylistLoader();
            playlist.fetch();
            // Read right after fetch, so it is the first request's thread, joined at the end.
            Thread first = playlist.fetchTask;
            Socket firstRequest = server.accept();
            OutputStream firstAnswer = firstRequest.getOutputStream();
            firstAnswer.write(answer("{\"now\": ").getBytes(StandardCharsets.UTF_8));
            // Waits until the first task is blocked reading the body, so the second fetch
            // overtakes one still in progress.
            StationTest.waitFor(() -> readsTheBody(first), 20000);

            playlist.fetch();
            try (Socket second = server.accept()) {
                second.getOutputStream().write(answer("{\"now\": \"Kettle Harbor - Low Tide Engine\", \"last\": []}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            StationTest.waitFor(() -> playlist.getState() == PlaylistLoader.PlaylistState.READY, 20000);

            // the first answer breaks off in its body
            firstRequest.close();
            // The join is bounded: after 20 s the test goes on even if the thread is alive.
            first.join(20000);
            assertEquals(PlaylistLoader.PlaylistState.READY, playlist.getState());
            assertEquals("Kettle Harbor - Low Tide Engine", playlist.getCurrentTrack().getName());
        }
    }

    private static String answer(String body) {
        return "HTTP/1.0 200 OK\r\nContent-Type: application/json\r\n\r\n" + body;
    }

    /** The task has its answer's headers and waits in its own read of the body. */
    private static boolean readsTheBody(Thread task) {
        // stack[0] is the innermost frame; the loop finds the innermost frame of a class ending in
        // $FetchTask and checks that the method it called is named read. Without such a frame the
        // result is false.
        StackTraceElement[] stack = task.getStackTrace();
        for (int i = 1; i < stack.length; i++)
            if (stack[i].getClassName().endsWith("$FetchTask"))
                return stack[i - 1].getMethodName().equals("read");
        return false;
    }
}
