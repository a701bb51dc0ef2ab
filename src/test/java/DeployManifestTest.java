/*
 * Drives DeployManifest through its constructor's argument array in two modes and reads the files
 * it writes back from a temporary folder as UTF-8 text. With -j it takes a jar, an optional -n
 * number, an application name and an output prefix, and writes a JAD file whose name ends in that
 * number. With -m it takes a name, a MIDlet class, an icon and an output path, and writes a
 * manifest.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DeployManifest: JAD files from JadSettings for each client (-j), and a MIDlet manifest (-m). */
public class DeployManifestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Names passed here are relative to the temporary root, where the code under test was told to
     * write.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
    }

    @Test
    public void jadPerClientAndManifest() throws Exception {
        File jar = tmp.newFile("Nurse.jar");
        // Writing 1234 zero bytes fixes the jar's length, which the JAD must report as
        // MIDlet-Jar-Size.
        Files.write(jar.toPath(), new byte[1234]);
        String out = new File(tmp.getRoot(), "app").getPath();
        // With -n 2, the prefix app becomes app2.jad, and the sync user name is the lower-cased
        // application name plus the same number, nurse2.
        new DeployManifest(new String[] {"-j", jar.getPath(), "-n", "2", "Nurse", out});
        String jad = read("app2.jad");
        assertTrue(jad, jad.contains("MIDlet-Jar-Size: 1234") && jad.contains("Db2eSyncUserName: nurse2")
            && jad.contains("Db2eSyncURI: http://localhost:8080"));

        new DeployManifest(new String[] {"-m", "Nurse", "NurseMIDlet", "nurse.png", out + ".mf"});
        assertTrue(read("app.mf").contains("MIDlet-1: Nurse, nurse.png, NurseMIDlet"));
    }

    @Test
    public void jadWithoutOptionalFlags() throws Exception {
        File jar = tmp.newFile("Nurse.jar");
        // The same call without -n yields app1.jad and user nurse1.
        new DeployManifest(new String[] {"-j", jar.getPath(), "Nurse", new File(tmp.getRoot(), "app").getPath()});
        assertTrue(read("app1.jad").contains("Db2eSyncUserName: nurse1"));
    }
}
