import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.mobileservices.adapter.agent.AgentDBInfo;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The customizer stores the database password of an AgentAdapter subscription encrypted in
 * "other"; the agent servlet's AgentDBInfo reads it back with its own copy of the cipher.
 */
public class AgentAdapterTest {

    @Test
    public void agentDbInfoDecryptsWhatTheCustomizerEncrypts() throws Exception {
        Method encrypt = AgentAdapter.class.getDeclaredMethod("encrypt", String.class);
        encrypt.setAccessible(true);
        String stored = (String) encrypt.invoke(new AgentAdapter(), "s3cret!pw");
        assertNotEquals("s3cret!pw", stored);

        Method decrypt = AgentDBInfo.class.getDeclaredMethod("decrypt", String.class);
        decrypt.setAccessible(true);
        assertEquals("s3cret!pw", decrypt.invoke(new AgentDBInfo(), stored));
    }
}
