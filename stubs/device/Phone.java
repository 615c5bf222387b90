// Stand-in for the phone (not a test): starts the app as Android would, under Robolectric, and
// runs simple commands against it, so that the app can be run and looked at from a shell.
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Collects the commands, runs them in PhoneSession and exits with 1 if one failed. */
public final class Phone {
    static final String COMMANDS_PROPERTY = "device.commands";
    /** Set by PhoneSession at restart: the folder where the app's data is kept. */
    static final String RESTART_PROPERTY = "device.restart";
    /** The data to start on, in the process that a restart starts. */
    static final String DATA_PROPERTY = "device.data";
    private static final String END = "";

    static final String USAGE = String.join("\n",
            "Usage: mvn -q test-compile exec:exec -Dphone=\"COMMAND; COMMAND; ...\"",
            "  Commands are separated by ';' or new lines; with -Dphone empty they are read from",
            "  standard input, one a line, up to its end or a pause of 2 s after the first line",
            "  (exec:exec never closes it). Each run starts on fresh data. The Application is",
            "  created first; then the launcher activity starts, before the first command, or at",
            "  'start' when the commands hold one (commands before it run before launch).",
            "  Each command is printed, then its result and [what the phone saw happen]: screens",
            "  and services started and ended, activities started outside the app, toasts. The",
            "  first command that fails stops the run (exit code 1). Coordinates are screen",
            "  pixels, 1080x2340 as in the shots. A tap lasts 50 ms and a swipe moves every 16 ms",
            "  on Robolectric's clock; hold and wait take real time.",
            "",
            "  start                 start the launcher activity (at once when not given)",
            "  tap ID | tap X Y      tap a view by id name in the top window, or a point",
            "  hold X Y MS [X2 Y2]   press, hold MS real milliseconds, (move to X2 Y2,) release",
            "  swipe X1 Y1 X2 Y2 [MS]  move a finger from one point to another (300 ms)",
            "  back                  the back key",
            "  wait MS               real time passes, the UI thread runs, the clock follows",
            "  advance MS            move the clock by MS at once and run what is due",
            "  text                  the shown texts of the top window with their ids",
            "  shot FILE.png         draw the whole screen, dialogs and dim included",
            "  notification          the posted notification: texts, images, clickable ids",
            "  notification ID|open  click that view of the notification, or open it",
            "  intents               activities started outside the app, with their data",
            "  key CODE              a media button (85 or MEDIA_PLAY_PAUSE), down and up",
            "  unplug                headphones out (AUDIO_BECOMING_NOISY)",
            "  datasaver on|off      background data restriction",
            "  setting KEY VALUE     default shared preferences: true/false boolean, else string",
            "  restart               every screen and the service end, the app's process ends;",
            "                        a new one (a new JVM) starts the launcher on the same data",
            "  clipboard             the clipboard text",
            "  toast                 the latest toast text",
            "  help                  this text",
            "");

    private Phone() {
    }

    public static void main(String[] args) throws Exception {
        String text = String.join("\n", args);
        List<String> commands = parse(text.isBlank() ? readInput() : text);
        if (commands.equals(List.of("help")) || commands.isEmpty()) {
            System.out.print(USAGE);
            System.exit(0);
        }
        System.setProperty(COMMANDS_PROPERTY, String.join("\n", commands));
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            if (!String.valueOf(failure.getMessage()).startsWith("command failed"))
                System.out.println(failure.getTrace());
        }
        System.out.flush();
        String data = System.getProperty(RESTART_PROPERTY);
        if (result.wasSuccessful() && data != null)
            System.exit(process("start\n" + System.getProperty(COMMANDS_PROPERTY), "-D" + DATA_PROPERTY + "=" + data)
                    .inheritIO().start().waitFor());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A new process of the phone (a new JVM, with these options) that runs these commands. */
    public static ProcessBuilder process(String commands, String... options) {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(options));
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("robolectric."))
                command.add("-D" + name + "=" + System.getProperty(name));
        }
        command.addAll(List.of("-classpath", System.getProperty("java.class.path"), Phone.class.getName(), commands));
        return new ProcessBuilder(command);
    }

    /**
     * Standard input to its end. exec:exec passes it on but never closes it, so it also ends when
     * no line has come for two seconds after the first one.
     */
    private static String readInput() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line + "\n");
            } catch (IOException e) {
                System.out.println("standard input: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        StringBuilder input = new StringBuilder();
        for (String line = lines.take(); line != null && !line.equals(END); line = lines.poll(2, TimeUnit.SECONDS))
            input.append(line);
        return input.toString();
    }

    /** The commands in a text: split at ';' and new lines, trimmed, empty ones dropped. */
    static List<String> parse(String text) {
        List<String> commands = new ArrayList<>();
        for (String command : text.split("[;\n]")) {
            if (!command.isBlank())
                commands.add(command.trim());
        }
        return commands;
    }
}
